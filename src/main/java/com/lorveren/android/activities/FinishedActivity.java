/*
 * Shows the state of a submitted booklet and keeps its upload going until the server confirms it.
 * onStart marks the booklet as uploading, builds the screen and calls download_booklet_status,
 * which queries the server on a background thread. BookletStatusCallback parses the reply on the
 * UI thread. handle_booklet_callback then either records the booklet as finished or re-flags
 * missing pages and restarts PhotoUploadService, and set_interface_state picks one of three
 * screens. A local uploadFinished broadcast repeats the status check, and a share dialog with its
 * Facebook helper runs alongside.
 */
package com.lorveren.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.lorveren.android.CallBack;
import com.lorveren.android.KindredActivity;
import com.lorveren.android.R;
import com.lorveren.android.customviews.BookletShareDialog;
import com.lorveren.android.helpers.ExistingBookletImporter;
import com.lorveren.android.helpers.PrefHelper;
import com.lorveren.android.helpers.SelectedPhotoArray;
import com.lorveren.android.remote.KindredRemoteInterface;
import com.lorveren.android.remote.NetworkCallback;
import com.lorveren.android.remote.NetworkProgressBar;
import com.lorveren.android.remote.PhotoUploadService;

import io.branch.referral.Branch;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinishedActivity extends KindredActivity {

    Context context;
    PrefHelper pHelper;
    NetworkProgressBar progBar;
    BookletStatusCallback bookletCallback;
    KindredRemoteInterface kri;
    TextView txtTitle;
    TextView txtDescription;
    TextView txtAction;
    ImageView logoView;
    ImageView bgView;
    ImageView shippingView;
    Button cmdDone;
    RelativeLayout rootView;
    /**
     * Set when a status check finds the booklet incomplete and relaunches the upload. It only
     * switches the screen to the poor-connection text, and nothing here clears it.
     */
    boolean uploadFailed;
    /**
     * Read from the just_finished extra on each start. While it is true, the next incomplete
     * status only clears it instead of relaunching the upload.
     */
    boolean justFinished;
    BookletShareDialog shareDialog;
    private UiLifecycleHelper uiHelper;


    /**
     * Handles the get_booklet_status reply. Only an httpcode of 200 reaches
     * handle_booklet_callback, but any non-null reply refreshes the screen and hides the progress
     * bar, including other codes and JSON errors. A null reply changes nothing and leaves the
     * progress bar shown.
     */
    public class BookletStatusCallback implements NetworkCallback {

        @Override
        public void finished(final JSONObject serverResponse) {

            if (serverResponse != null) {

                // parse information here and act upon it
                FinishedActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            progBar.change_message("success!");
                            if (serverResponse.getInt("httpcode") == 200) {
                                int status = serverResponse.getInt("status_code");
                                // Copied into a list of Integers so handle_booklet_callback can
                                // work without JSON types; only its relaunch branch reads it.
                                JSONArray indices = serverResponse.getJSONArray("missing_indices");
                                ArrayList<Integer> missing = new ArrayList<Integer>();
                                for( int i = 0; i < indices.length(); i++) {
                                    missing.add(indices.getInt(i));
                                }
                                handle_booklet_callback(missing, status);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        set_interface_state();
                        progBar.hide();
                    }
                });
            }
        }
    }

     /**
      * Registered in onCreate and removed in onDestroy, so each uploadFinished broadcast in that
      * span triggers another server status check.
      */
     private BroadcastReceiver uploadFinishedMessageReceiver = new BroadcastReceiver() {
         @Override
         public void onReceive(Context context, Intent intent) {
             // we have received a successful upload!
             download_booklet_status();
         }
     };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadFinishedMessageReceiver,
                    new IntentFilter("uploadFinished"));
        // initialize facebook objects
        progBar = new NetworkProgressBar(this);
        // Built in onCreate because uiHelper's session callback is an inner object of this dialog;
        // onStart only shows it.
        shareDialog = new BookletShareDialog(this, progBar);
        uiHelper = new UiLifecycleHelper(this, shareDialog.new FacebookSessionCallback());
        uiHelper.onCreate(savedInstanceState);

        shareDialog.init(uiHelper);
    }

    /**
     * Back does nothing, so this screen is left only through the done button, which appears once
     * the booklet is finished.
     */
    @Override
    public void onBackPressed() {
        // do nothing!
    }

    /**
     * Chooses among three screens. A finished booklet shows a checkmark and the done button;
     * otherwise a relaunched upload shows the red poor-connection screen and a normal upload the
     * thank-you screen, both with the button hidden.
     */
    private void set_interface_state() {
        // change status image and description
        if (pHelper.get_curr_booklet_status().equals("finished")) {

            // import the finished booklet into the past albums
            if(pHelper.get_past_album_download_status()) {
                // When the past-album download preference is on, the finished booklet is fetched
                // into pastkindred, and the empty callback ignores the outcome. This runs on every
                // refresh that sees the finished status.
                ExistingBookletImporter ebi = new ExistingBookletImporter();
                ebi.download_a_book(this, pHelper.get_curr_booklet_id(), "pastkindred", false, new CallBack() {
                    @Override
                    public void callback(int result) {
                    }
                });
            }
            //uploaded successfully
            shippingView.setImageDrawable(getResources().getDrawable(R.drawable.ico_checkmark_green));
            txtTitle.setText("SUCCESS");
            txtDescription.setText("Your booklet has uploaded successfully to the printer.");
            txtAction.setText("Go get started on your next booklet now!");
            cmdDone.setVisibility(View.VISIBLE);
        }
        else  {
            if (uploadFailed) {
                // failed upload
                shippingView.setImageDrawable(getResources().getDrawable(R.drawable.ico_loading_red));
                txtTitle.setText("POOR CONNECTION");
                txtDescription.setText("We had an issue with the connection while uploading your photos.");
                txtAction.setText("Don't worry! We are trying again right now.");
                cmdDone.setVisibility(View.INVISIBLE);
            }
            else {
                // uploading
                shippingView.setImageDrawable(getResources().getDrawable(R.drawable.ico_loading_white));
                txtTitle.setText("THANK YOU");
                txtDescription.setText("Your photos are currently being uploaded to the printer behind the scenes.");
                txtAction.setText("We'll keep you updated as your booklet makes its way to your loved ones.");
                cmdDone.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Used on start and on each uploadFinished broadcast. The request runs on a new thread, and
     * its answer comes back through bookletCallback.
     */
    private void download_booklet_status() {
        progBar.show("checking booklet status..");
        // we should get the status of the current booklet which just finished
        // add thread
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                kri.get_booklet_status(pHelper.get_user_id(),
                        pHelper.get_auth_key(),
                        pHelper.get_curr_booklet_id(), bookletCallback);
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Status 2 means the server has the whole booklet; any other value is treated as incomplete.
     * Example: with just_finished true, a first reply of 1 only clears justFinished, so the screen
     * shows THANK YOU. A later reply of 1 sets uploadFailed, re-flags the missing pages and
     * restarts the service.
     */
    private void handle_booklet_callback(ArrayList<Integer> missingIndices, int status) {

        if (status == 2) {
            // status uploaded
            Log.i(this.getClass().getSimpleName(), "server says book is finished!!");
            pHelper.set_curr_booklet_status("finished");
        }
        else {
            if (!justFinished) {
                Log.i(this.getClass().getSimpleName(), "relaunching upload!");
                uploadFailed = true;
                // try to upload the booklet again!
                SelectedPhotoArray selectedArray = SelectedPhotoArray.getInstance(this);
                // Only indices inside the booklet are re-flagged. With 3 pages and missing [1, 5],
                // page 1 is re-flagged and 5 is skipped.
                Log.i(this.getClass().getSimpleName(), "missing indices = " + missingIndices.toString());
                // reset upload status for missing indices
                for( int i = 0; i < missingIndices.size(); i++)
                    if (missingIndices.get(i) < pHelper.get_curr_pages()) // only pages the booklet has
                        selectedArray.set_upload_status(missingIndices.get(i), true);
                // relaunch the upload!
                Intent service = new Intent(this.getApplicationContext(), PhotoUploadService.class);
                // Started only after the flags above are set, so the re-flagged pages are already
                // marked when the service starts.
                this.getApplicationContext().startService(service);
            }
            else
                justFinished = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Set on each start because onStop replaces the content with a blank view and releases the
        // drawables, so every view reference below is looked up again.
        setContentView(R.layout.activity_finished);


        justFinished = getIntent().getExtras().getBoolean("just_finished");
        pHelper = new PrefHelper(this);
        kri = new KindredRemoteInterface();
        bookletCallback = new BookletStatusCallback();

        // Every start marks the first book as done and resets the booklet to uploading, so the
        // screen shows an upload state until the server reports status 2.
        pHelper.set_finished_first_book(true);
        pHelper.set_curr_booklet_status("uploading");

        rootView = (RelativeLayout) findViewById(R.id.RootView);
        bgView = (ImageView) findViewById(R.id.screenBG);
        logoView = (ImageView) findViewById(R.id.imgLogo);
        shippingView = (ImageView) findViewById(R.id.imgTruck);
        txtTitle = (TextView) findViewById(R.id.txtThanks);
        txtDescription = (TextView) findViewById(R.id.txtOnItsWay);
        txtAction = (TextView) findViewById(R.id.txtCall);

        bgView.setImageDrawable(getResources().getDrawable(R.drawable.screen5_bg));
        logoView.setImageDrawable(getResources().getDrawable(R.drawable.logo_white_large));
        shippingView.setImageDrawable(getResources().getDrawable(R.drawable.img_bg_truck));

        // setup facebook dialog
        shareDialog.show();


        // set up done button
        cmdDone = (Button) findViewById(R.id.cmdDone);
        cmdDone.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.menu_button_text_size));
        // Switches to a blank content view and releases the image drawables, then finishes and
        // opens SplashActivity; this is the only way forward from this screen.
        cmdDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.gc();

                Intent i = new Intent(getApplicationContext(), SplashActivity.class);
                // unbind the drawables
                setContentView(new View(context));
                unbindDrawables(rootView);

                logoView.setImageDrawable(null);
                bgView.setImageDrawable(null);

                FinishedActivity.this.finish();
                startActivity(i);

            }
        });

        // now initiate the booklet status download
        download_booklet_status();

        Branch.getInstance(this).initUserSession();
        Branch.getInstance(this).userCompletedAction("FinishedPageView");
    }

    /**
     * Tears down what onStart rebuilds: the Facebook helper is stopped and the images and layout
     * are released.
     */
    @Override
    public void onStop() {
        super.onStop();

        uiHelper.onStop();

        shippingView.setImageDrawable(null);
        setContentView(new View(this));
        unbindDrawables(rootView);
        rootView.setBackgroundDrawable(null);
        logoView.setImageDrawable(null);
        bgView.setImageDrawable(null);

        Branch.getInstance(this).closeSession();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadFinishedMessageReceiver);
        uiHelper.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both request codes hand the picked Uri to the share dialog, or null when no data
        // came back. All other codes go to the Facebook helper.
        if(requestCode == BookletShareDialog.CONTACT_PICKER_RESULT) {
            Uri result = null;
            if (data != null)
                result = data.getData();

            shareDialog.importCallback(result);

        } else if(requestCode == BookletShareDialog.SMS_MESSAGE_RESULT) {
            Uri result = null;
            if (data != null)
                result = data.getData();

            shareDialog.importCallback(result);

        } else {
            // finishedFBPost gets 0 on error and 1 on success, as EntranceActivity's
            // done_with_fb_share does.
            uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
                @Override
                public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                    shareDialog.finishedFBPost(0);
                    Log.e("Activity", String.format("Error: %s", error.toString()));
                }

                @Override
                public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                    shareDialog.finishedFBPost(1);
                    Log.i("Activity", "Success!");
                }
            });
        }
    }

    // facebook methods
    @Override
    public void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
    }

}
