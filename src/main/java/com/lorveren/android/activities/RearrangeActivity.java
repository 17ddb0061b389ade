/*
 * Runs the screen where the user rearranges the current booklet's photos and then moves on to
 * shipping. All setup happens in onStart: the layout, a 20-photo cache shared by the rearrange
 * view and the decorations button, and a background thread that marks the booklet as in review.
 * That thread then either downloads decorations, parsed on the UI thread by
 * GetDecorationsCallDone, or shows the button from decoration data saved earlier. Next passes
 * through a blank-note dialog and a blank-slot check (checkBlanks) before opening
 * ShippingSelectActivity. Back returns to photo or stream selection, and onStop finishes the
 * activity.
 */
package com.lorveren.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import com.facebook.AppEventsLogger;
import com.lorveren.android.CallBack;
import com.lorveren.android.Decoration;
import com.lorveren.android.MetaDecoration;
import com.lorveren.android.R;
import com.lorveren.android.adapters.ImageDataAdapter;
import com.lorveren.android.customviews.DecorationsButton;
import com.lorveren.android.customviews.KindredAlertDialog;
import com.lorveren.android.customviews.PopUpHelp;
import com.lorveren.android.customviews.RearrangeView;
import com.lorveren.android.helpers.ImageCache;
import com.lorveren.android.helpers.PrefHelper;
import com.lorveren.android.helpers.SelectedPhotoArray;
import com.lorveren.android.remote.KindredRemoteInterface;
import com.lorveren.android.remote.NetworkCallback;
import com.lorveren.android.remote.NetworkProgressBar;

import io.branch.referral.Branch;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RearrangeActivity extends Activity{

    Button cmdNext,
            cmdBack;
    RearrangeView rearrangeView;
    KindredRemoteInterface kri;
    PrefHelper pHelper;
    /**
     * Holds the "activity" extra; "selected" sends back navigation to PhotoSelectActivity and any
     * other value to StreamSelectActivity.
     */
    String lastActivity;
    /**
     * Set false just before the blank-note dialog is shown and true in its cancel listener, so the
     * dismiss listener can tell whether the user chose to edit the note.
     */
    boolean editNote;
    ImageCache cache;
    DecorationsButton cmdDecorations;
    NetworkProgressBar progBar;
    /**
     * Assigned to this in onStart; listeners and network callbacks created later reach the
     * activity through it.
     */
    Context context;
    ImageDataAdapter ida;
    /**
     * Capacity passed to ImageCache; one cache instance is shared by the rearrange view and the
     * decorations button.
     */
    final static int MAX_CACHE_PHOTOS = 20;

	/**
	 * Does not call super, so the default finish is replaced by an explicit start of the previous
	 * screen followed by finish. It relies on onStart having set lastActivity and rearrangeView.
	 */
	@Override
	public void onBackPressed()
	{
	    rearrangeView.stop_drawing();
		if(lastActivity.equals("selected"))
		{
            Intent i = new Intent(getApplicationContext(),PhotoSelectActivity.class);
            rearrangeView.stop_drawing();
            startActivity(i);
            ((Activity) context).finish();

		}
		else
            {
                Intent i = new Intent(getApplicationContext(), StreamSelectActivity.class);
                rearrangeView.stop_drawing();
                startActivity(i);
                ((Activity) context).finish();
            }
	}

    /**
     * Called from the blank-slot dialog's cancel listener to finish this activity.
     */
    private void finish_activity()
    {
        this.finish();
    }
    /**
     * Because all setup is here rather than in onCreate, the layout, cache, helpers and listeners
     * are rebuilt each time the activity becomes visible.
     */
    @Override
	public void onStart()
	{
        super.onStart();
		this.setContentView(R.layout.activity_rearrange);
        progBar = new NetworkProgressBar(this);
        context = this;
        cache = new ImageCache(MAX_CACHE_PHOTOS);
		// A missing extra falls back to "selected", so the activity opened from the shipping
		// screen's back button returns to photo selection.
		lastActivity = getIntent().getStringExtra("activity");
		if(lastActivity == null)
			{lastActivity = "selected";}
		pHelper = new PrefHelper(this);
		kri = new KindredRemoteInterface();
        cmdDecorations = (DecorationsButton) findViewById(R.id.cmdDecButton);
        PopUpHelp popUp = (PopUpHelp) findViewById(R.id.popUpHelp2);
		rearrangeView = (RearrangeView) findViewById(R.id.rearrangeView);
		rearrangeView.init_view(pHelper.get_two_pic_side(), pHelper.get_window_width(), progBar, popUp, cache);

        // The server call runs off the UI thread. Every view change it leads to is posted back
        // through runOnUiThread, either here or in GetDecorationsCallDone.
        new Thread(new Runnable() {

            @Override
            public void run() {
                kri.set_booklet_status_review(pHelper.get_user_id(),
                        pHelper.get_auth_key(),
                        pHelper.get_curr_booklet_id());
                // The local status becomes "review" whatever the server call returned, since its
                // result is not checked.
                pHelper.set_curr_booklet_status("review");
                // The flag is set true only after a fully parsed 200 response in
                // GetDecorationsCallDone, so every start repeats the download until one succeeds.
                if(!pHelper.get_decoration_download_status())
                {
                    kri.get_current_decorations(new GetDecorationsCallDone());
                }
                else //we've already downloaded decorations for this.
                {
                    // Decoration data saved by an earlier successful download; when it is disabled
                    // the button is neither initialised nor shown.
                    MetaDecoration mDec = pHelper.get_selected_decoration_meta();
                    if(mDec.enabled)
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cmdDecorations.init(context, cache, new CallBack() {
                                    @Override
                                    public void callback(int result) {
                                        // Only result 1 redraws the decoration; other results are
                                        // ignored.
                                        if(result == 1)
                                        {
                                            rearrangeView.change_decoration();
                                        }
                                    }
                                });
                                cmdDecorations.show();
                                // Read after show(), so the view gets the height the button has
                                // once it is shown.
                                rearrangeView.set_decoration_height(cmdDecorations.height);
                            }
                        });

                    }
                }
            }
        }).start();


        cmdNext = (Button) findViewById(R.id.cmdNext);
        cmdNext.getLayoutParams().width = pHelper.get_menu_button_width();
        cmdNext.getLayoutParams().height = pHelper.get_menu_button_height();
        // getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        cmdNext.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.menu_button_text_size));

        cmdNext.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
            SelectedPhotoArray selectedImages = SelectedPhotoArray.getInstance(context);
			if(selectedImages.has_note())                           //there was a note selected
			{
				if(selectedImages.note_blank())						//the note was blank
				{
					// Reset on every click so a value left from an earlier dialog cannot skip the
					// blank check.
					editNote = false;
					KindredAlertDialog kad = new KindredAlertDialog(context, "Your personal note was left blank! Did you want to add a message or replace it with a picture?", "Edit Note", "Continue", true);
					// The cancel path opens PhotoReviewActivity at the note's index so the user
					// can edit it, and finishes this screen.
					kad.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) 
						{
							editNote = true;			
							SelectedPhotoArray selectedImages = SelectedPhotoArray.getInstance(context);
							int noteIndex = selectedImages.note_index();
							Intent intent = new Intent(context, PhotoReviewActivity.class);
							intent.putExtra("index", noteIndex);
							context.startActivity(intent);
                            ((Activity) context).finish();
						}
					});
					// On Android a cancelled dialog is also dismissed, so this listener runs on
					// both paths. editNote being true after a cancel keeps it from also moving on
					// to shipping.
					kad.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) 
						{
							if(!editNote){checkBlanks();}
						}
					});
					kad.show();
				}
				else            //the note was not blank
                {
                    checkBlanks();
                }
			}
			else                //there was no note picture set
                {
                    checkBlanks();
                }

			}
		});


		cmdBack = (Button) findViewById(R.id.cmdBack);
		cmdBack.getLayoutParams().width = pHelper.get_menu_button_width();
		cmdBack.getLayoutParams().height = pHelper.get_menu_button_height();
		cmdBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.menu_button_text_size));
		// Logs the action, then follows the same path as the hardware back key.
		cmdBack.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) 
		{
			Branch.getInstance(getApplicationContext()).userCompletedAction("rearrange_back_press");
			onBackPressed();
		}
		});
        // The session opened here is closed in onStop.
        Branch.getInstance(this).initUserSession();
        Branch.getInstance(this).userCompletedAction("RearrangePageView");
	}
    /**
     * Counts empty photo slots. With 2 empty slots the warning dialog built from
     * get_blank_messaging is shown, and only its cancel path continues to shipping; with 0 the
     * shipping screen opens at once.
     */
    private void checkBlanks()
    {
        SelectedPhotoArray selectedImages = SelectedPhotoArray.getInstance(context);
        int nBlanks = selectedImages.empty_slots();
        if(nBlanks > 0)
        {
            KindredAlertDialog kad = new KindredAlertDialog(context, selectedImages.get_blank_messaging(), true);
            kad.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    Intent i = new Intent(getApplicationContext(), ShippingSelectActivity.class);
                    startActivity(i);
                    // Both this call and the cast context finish the same activity.
                    finish_activity();
                    ((Activity) context).finish();
                }
            });
            kad.show();
        }
        else
        {
            Intent i = new Intent(this, ShippingSelectActivity.class);
            startActivity(i);
            ((Activity) context).finish();
        }
    }
	/**
	 * Finishes the activity whenever it stops, so leaving this screen in any way ends it, and the
	 * next visit runs onStart on a new instance.
	 */
	@Override
	public void onStop()
	{
        super.onStop();
        progBar.cleanup();
        this.finish();
        Branch.getInstance(this).closeSession();
	}

    /**
     * Receives the decoration download result. A null response or a non-200 code leaves the
     * download flag false, so the next start tries again. Parsing runs on the UI thread because it
     * ends by changing views.
     */
    public class GetDecorationsCallDone implements NetworkCallback {
        @Override
        public void finished(final JSONObject serverResponse) {
            if (serverResponse != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (serverResponse.getInt("httpcode") == 200) {
                                MetaDecoration mDec = new MetaDecoration();
                                // Only an integer 1 enables decorations; any other value disables
                                // them.
                                mDec.enabled = serverResponse.getInt("enabled") == 1;
                                mDec.bg_r = serverResponse.getInt("bg_color_r");
                                mDec.bg_g = serverResponse.getInt("bg_color_g");
                                mDec.bg_b = serverResponse.getInt("bg_color_b");
                                mDec.text_r = serverResponse.getInt("text_color_r");
                                mDec.text_g = serverResponse.getInt("text_color_g");
                                mDec.text_b = serverResponse.getInt("text_color_b");
                                mDec.bannerTitle = serverResponse.getString("banner_title");
                                mDec.bannerSTitle = serverResponse.getString("banner_subtitle");
                                mDec.left_url = serverResponse.getString("banner_left_img");
                                mDec.right_url = serverResponse.getString("banner_right_img");
                                // Stored before the loop because each parsed decoration's id is
                                // compared against it.
                                pHelper.set_decoration_no_selection_id(serverResponse.getString("no_dec_id"));
                                pHelper.put_selected_decoration_meta(mDec);

                                ArrayList<Decoration> decsToSave = new ArrayList<Decoration>();

                                // A missing key in any entry throws JSONException. Preferences
                                // already written stay written, but the list and the download flag
                                // are not saved.
                                JSONArray decs = serverResponse.getJSONArray("decorations");
                                for (int i = 0; i < decs.length(); i++) {
                                    JSONObject obj = decs.getJSONObject(i);
                                    Decoration dec = new Decoration();
                                    dec.id = obj.getString("id");
                                    dec.isIAP = obj.getBoolean("iap");
                                    dec.iapCost = obj.getInt("iap_cost");
                                    dec.IAPid = obj.getString("iap_id");
                                    dec.title = obj.getString("title");
                                    dec.subtitle = obj.getString("subtitle");
                                    dec.cover_url_preview = obj.getString("cover_url_preview");
                                    dec.cover_url_thumb = obj.getString("cover_url_thumb");
                                    dec.note_url_preview = obj.getString("note_url_preview");
                                    dec.note_url_thumb = obj.getString("note_url_thumb");
                                    decsToSave.add(dec);
                                    // The decoration whose id matches the stored no-selection id
                                    // is saved as the selected decoration.
                                    if(dec.id.equals(pHelper.get_decoration_no_selection_id()))
                                    {
                                        pHelper.put_selected_decoration(dec);
                                    }
                                }
                                pHelper.put_all_decorations(decsToSave);

                                if(mDec.enabled)
                                {
                                    cmdDecorations.init(context, cache, new CallBack() {
                                        @Override
                                        public void callback(int result) {
                                            if(result == 1)
                                            {
                                                rearrangeView.change_decoration();
                                            }
                                        }
                                    });
                                    cmdDecorations.show();
                                    rearrangeView.set_decoration_height(cmdDecorations.height);
                                }
                                // Set last, so it becomes true only after every field and
                                // decoration has been parsed and saved.
                                pHelper.set_decoration_download_status(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

    }

    /**
     * Reports app activation to the Facebook app events logger each time the screen resumes.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
    }
}
