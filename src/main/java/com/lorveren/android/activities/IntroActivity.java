/*
 * Runs a four-page swipeable intro and then sends the user on. onStart sets up the ViewPager with
 * an IntroFragment per page, giving each the shared PrefHelper, pager and context. It also fetches
 * the country list in the background and stores it in preferences. loadNextActivity goes to
 * EntranceActivity when logged in and to LoginRegisterActivity otherwise. onStop finishes the
 * activity and drops its fields, so it does not outlive being hidden.
 */
package com.lorveren.android.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.AppEventsLogger;
import com.lorveren.android.R;
import com.lorveren.android.fragments.IntroFragment;
import com.lorveren.android.helpers.PrefHelper;
import com.lorveren.android.remote.KindredRemoteInterface;
import com.lorveren.android.remote.NetworkCallback;

import io.branch.referral.Branch;

import org.json.JSONException;
import org.json.JSONObject;

public class IntroActivity extends FragmentActivity {

    PrefHelper pHelper;
    private ViewPager mPager;
    Context context;

    // adapter for slide pager
    private class IntroAdapter extends FragmentPagerAdapter {

        public IntroAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // each page is an IntroFragment set up for its position
            IntroFragment f = new IntroFragment();
            f.setProperties(position, pHelper, mPager, context);
            return f;

        }

        @Override
        public int getCount() {
            // Fixed at four pages, so positions run from 0 to 3.
            return 4;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        setContentView(R.layout.activity_intro);

        context = this;

        // connect to parent controls
        pHelper = new PrefHelper(this);

        mPager = (ViewPager) findViewById(R.id.intro);

        // setup adapter for pager and swipe effects
        IntroAdapter mPagerAdapter = new IntroAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        Branch.getInstance(this).initUserSession();
        Branch.getInstance(this).userCompletedAction("IntroPageView");

        //get latest list of countries from server in background w/o bearing on server response
        Runnable runnable = new Runnable() {
            @Override

            public void run() {
                final KindredRemoteInterface kri = new KindredRemoteInterface();
                kri.download_all_countries(new NetworkCallback() {
                    @Override
                    public void finished(JSONObject serverResponse) {
                        if (serverResponse != null) {
                            try {
                                if (serverResponse.getInt("httpcode") == 200) {
                                    // A new PrefHelper on the application context is used because
                                    // the activity's field is set to null in onStop, and this
                                    // reply may arrive after that.
                                    PrefHelper pHelper = new PrefHelper(getApplicationContext());
                                    pHelper.set_country_list(serverResponse.getString("countries"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        };

        new Thread(runnable).start();

        System.gc();
    }

    @Override
    public void onBackPressed() {
        // From page 2, back goes to page 1; only on page 0 does the default back close the
        // activity.
        if (mPager.getCurrentItem() == 0) {
            // Let close the app
            super.onBackPressed();

        } else {
            // Otherwise, select the previous step.
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }


    /**
     * Both branches strip the pager's views and finish this activity before starting the next one,
     * so the intro is not left on the back stack.
     */
    public void loadNextActivity() {

        if (pHelper.get_logged_in_status()) {
            //send to next activity
            Intent i = new Intent(getApplicationContext(), EntranceActivity.class);
            // kill self
            unbindDrawables(mPager);
            finish();
            startActivity(i);

        } else {
            //send to next activity
            Intent i = new Intent(getApplicationContext(), LoginRegisterActivity.class);
            // kill self
            unbindDrawables(mPager);
            finish();
            startActivity(i);
        }

    }

    @Override
    public void onStop() {
        super.onStop();

        // clean_up runs before the field is cleared. The activity then finishes, so leaving the
        // screen by any route also ends the intro.
        pHelper .clean_up();

        Branch.getInstance(this).closeSession();
        finish();
        mPager = null;
        context = null;
        pHelper = null;
    }

    /**
     * Works depth-first: each view's background drawable has its callback cleared, and each
     * group's children are handled before they are removed, so no drawable keeps a callback
     * reference to a removed view.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
    }

}
