/*
 * Hosts the main menu: a side drawer whose list picks which fragment fills the content frame, plus
 * the entry point for starting or resuming a booklet. onStart builds the drawer, helpers and a
 * fresh back stack, then shows either the referral page or the entrance page. selectItem swaps
 * fragments, logs a Branch action and records each position on backQueue so onBackPressed can walk
 * back through them. start_new_book either reuses the current booklet or asks the server for a new
 * one; the reply arrives in BookletCallDone and leads to move_to_select_activity. Facebook
 * lifecycle calls and activity results go to uiHelper, whose session callback belongs to
 * referralFrag.
 */
package com.lorveren.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.lorveren.android.R;
import com.lorveren.android.adapters.OptionItemAdapter;
import com.lorveren.android.fragments.AccountFragment;
import com.lorveren.android.fragments.EntranceFragment;
import com.lorveren.android.fragments.PricingFragment;
import com.lorveren.android.fragments.ReferralFragment;
import com.lorveren.android.helpers.PrefHelper;
import com.lorveren.android.helpers.SelectedPhotoArray;
import com.lorveren.android.remote.KindredRemoteInterface;
import com.lorveren.android.remote.NetworkCallback;
import com.lorveren.android.remote.NetworkProgressBar;

import io.branch.referral.Branch;

import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class EntranceActivity extends FragmentActivity {
    KindredRemoteInterface kri;
    NetworkProgressBar progBar;
    BookletCallDone bookletCallback;
    PrefHelper pHelper;
    RelativeLayout drawer;
    DrawerLayout optionsDrawer;
    ListView optionsList;
    /**
     * Drawer positions in the order they were shown; the top is the page currently visible. It is
     * recreated empty in every onStart.
     */
    Stack<Integer> backQueue;
    /**
     * Fragment last placed in content_frame. onStop removes it, and selecting position 1 leaves it
     * unchanged.
     */
    Fragment currFragment;
    EntranceFragment entranceFrag;
    AccountFragment accountFrag;
    PricingFragment pricingFrag;
    /**
     * Created once in onCreate and reused each time position 0 is selected, because uiHelper's
     * session callback is an inner object of this very instance; the other pages get a new
     * fragment on each selection.
     */
    ReferralFragment referralFrag;
    UiLifecycleHelper uiHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entrance);

        // Must exist before uiHelper, since the session callback is built from this fragment.
        referralFrag = new ReferralFragment();
        // initialize the facebook stuff
        uiHelper = new UiLifecycleHelper(this, referralFrag.new FacebookSessionCallback());
        uiHelper.onCreate(savedInstanceState);

        // set up fb helper
        referralFrag.init(uiHelper);
    }

    /**
     * Shows the page for a drawer position, records it on backQueue and closes the drawer.
     * Positions 0 to 4 also move the adapter's highlight; any other value still shows a new
     * EntranceFragment but leaves the highlight where it was.
     */
    private void selectItem(int position) {

        FragmentManager fragmentManager = getSupportFragmentManager();

        // update the selected item in the drawer adapter

        if (position <= 4 && position >= 0) {
            ((OptionItemAdapter)optionsList.getAdapter()).selectedIndex = position;
            ((OptionItemAdapter)optionsList.getAdapter()).notifyDataSetChanged();
        }

        switch (position) {
            case 0:
                currFragment = referralFrag;
                Branch.getInstance(this).userCompletedAction("ent_view_referral");
                break;
            // Opens the intro screens as a separate activity. currFragment keeps its earlier
            // value, so the replace below re-commits the page already shown, and 1 is still
            // pushed.
            case 1:
                // create intent to IntroActivity
                Branch.getInstance(this).userCompletedAction("ent_view_info");
                Intent i = new Intent(this, IntroActivity.class);
                startActivity(i);
                break;
            case 2:
                Branch.getInstance(this).userCompletedAction("ent_view_pricing");
                currFragment = new PricingFragment();
                break;
            case 3:
                Branch.getInstance(this).userCompletedAction("ent_view_account");
                currFragment = new AccountFragment();
                break;
            case 4:
                Branch.getInstance(this).userCompletedAction("ent_view_entrance");
                currFragment = new EntranceFragment();
                break;
            default:
                currFragment = new EntranceFragment();
                break;
        }

        Log.i(this.getClass().getSimpleName(), "pushed " + position);

        // Pushed for every position, including 1 and out-of-range values, so back navigation
        // replays exactly what was selected.
        backQueue.push(position);

        // update the main content by replacing fragments
        if (currFragment != null) {
            fragmentManager.beginTransaction().replace(R.id.content_frame, currFragment).commit();
        }

        // update selected item, then close the drawer
        optionsList.setItemChecked(position, true);

        close_drawer();
    }


    /**
     * Receives the create_book reply requested in start_new_book. The JSON is handled through
     * runOnUiThread because it updates the progress bar and may start an activity. A null response
     * does nothing, so the progress bar stays on screen.
     */
    public class BookletCallDone implements NetworkCallback {

        @Override
        public void finished(final JSONObject serverResponse) {

            if (serverResponse != null) {

                // parse information here and act upon it
                EntranceActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {

                            // A code of 200 stores the new booklet id and marks it started, and
                            // 400 or more reports an error. Anything else, such as 302, is shown
                            // as a failed connection. A missing key throws JSONException, which is
                            // only printed.
                            if (serverResponse.getInt("httpcode") == 200) {
                                pHelper.set_curr_booklet_id(serverResponse.getString("booklet_id"));
                                pHelper.set_curr_booklet_status("started");
                                // move to select activity
                                move_to_select_activity();
                            }
                            else if (serverResponse.getInt("httpcode") >= 400) {
                                progBar.change_message("error!");
                                progBar.hide();
                            }
                            else {
                                progBar.change_message("connection failed! try again!!");
                                progBar.hide();
                            }

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    public void open_drawer() {
        optionsDrawer.openDrawer(drawer);
    }

    public void close_drawer() {
        optionsDrawer.closeDrawer(drawer);
    }

    /**
     * Requires onStart to have run, since progBar, pHelper and kri are created there.
     */
    public void start_new_book() {
        // we need to create a new booklet if there is currently no booklet OR the booklet is finished
        progBar.show("creating booklet..");

        // A booklet in any other status, such as started or uploading, is resumed as is; only none
        // or finished start a new one. Both branches show the progress bar, and on the reuse path
        // move_to_select_activity hides it at once.
        if (!pHelper.get_curr_booklet_status().equals("none") && !pHelper.get_curr_booklet_status().equals("finished")) {
            // move to select activity
            move_to_select_activity();
        } else {
            // we need to make sure the SelectedPhotoArray is clean at this point
            SelectedPhotoArray photoArray = SelectedPhotoArray.getInstance(this);
            // Clears the previous booklet's photo state before a new one is set up, so old
            // selections don't carry over.
            photoArray.clean_up_booklet();
            photoArray.init_new_booklet();

            //add thread
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The network call runs off the UI thread; its result reaches bookletCallback
                    // instead of returning here.
                    kri.create_book(pHelper.get_user_id(), pHelper.get_auth_key(), bookletCallback);
                }
            };
            new Thread(runnable).start();
        }

    }

    /**
     * Reached both directly for an existing booklet and from BookletCallDone after creation, so it
     * is also where the progress bar is closed.
     */
    public void move_to_select_activity() {

        progBar.change_message("success!");
        progBar.hide();
        // we have a booklet! set status appropriately!
        // fire and forget status setting!
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The server is told started-next once a first book is finished, and first-book
                // otherwise. No callback is passed, so the result is ignored and
                // StreamSelectActivity opens without waiting for it.
                if(pHelper.get_finished_first_book())
                    kri.set_user_status_started_next(pHelper.get_user_id(), pHelper.get_auth_key());
                else
                    kri.set_user_status_first_book(pHelper.get_user_id(), pHelper.get_auth_key());
            }
        }).start();
        // move to next activity
        Intent i = new Intent(this, StreamSelectActivity.class);
        startActivity(i);
    }

    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }


    /**
     * The top of backQueue is the visible page, so it is dropped first; the next entry is then
     * popped and re-selected, which pushes it again. Example: [4, 2, 3] becomes [4, 2] with page 2
     * shown, while from [4] the stack empties and the activity closes.
     */
    @Override
    public void onBackPressed() {

        // drop the position currently shown before going back
        if (!backQueue.isEmpty()) {
            backQueue.pop();
        }

        if (backQueue.isEmpty()) {
            // finish activity
            super.onBackPressed();

        } else {
            selectItem(backQueue.pop());
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new empty stack on each start, so history from before the activity was stopped is
        // discarded; the selectItem call below seeds it.
        backQueue = new Stack<Integer>();

        // set up drawer
        optionsDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        optionsList = (ListView) findViewById(R.id.drawer_list);
        drawer = (RelativeLayout) findViewById(R.id.left_drawer);

        // set up the drawer's list view with items and click listener
        OptionItemAdapter adapter = new OptionItemAdapter(this);
        // Marks the entrance item (4) as selected up front.
        adapter.selectedIndex = 4;
        optionsList.setAdapter(adapter);
        optionsList.setOnItemClickListener(new DrawerItemClickListener());

        bookletCallback = new BookletCallDone();
        pHelper = new PrefHelper(this);
        progBar = new NetworkProgressBar(this);
        kri = new KindredRemoteInterface();

        // The referral page appears only once. On the first start after a book is finished the
        // flag is set, so later starts show the entrance page.
        if (!pHelper.get_referral_show_status() && pHelper.get_finished_first_book()) {
            // need to set up and show referral fragment
            pHelper.set_referral_show_status(true);
            selectItem(0);
        }
        else {
            // create entrance fragment at position 4
            selectItem(4);
        }

        Branch.getInstance(this).initUserSession();
        Branch.getInstance(this).userCompletedAction("EntrancePageView");
    }

    @Override
    public void onStop() {
        super.onStop();

        FragmentManager fragmentManager = getSupportFragmentManager();
        // the manager tears the fragment's view down; state is already saved at stop
        fragmentManager.beginTransaction().remove(currFragment).commitAllowingStateLoss();
        Branch.getInstance(this).closeSession();
    }

    // facebook methods
    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
        uiHelper.onResume();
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
        uiHelper.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The Facebook session receives the raw result first; uiHelper then dispatches it to the
        // dialog callback below.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        // done_with_fb_share gets 0 on error and 1 on success. A successful share re-selects the
        // referral page, which pushes position 0 again.
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                referralFrag.done_with_fb_share(0);
                Log.e("Activity", String.format("Error: %s", error.toString()));
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                referralFrag.done_with_fb_share(1);
                selectItem(0);
                Log.i("Activity", "Success!");
            }
        });
    }

}
