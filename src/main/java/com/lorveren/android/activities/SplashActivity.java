/*
 * Shows a splash screen while three tasks run at once: a Branch session that may import a shared
 * booklet, a background thread that refreshes the phone picture table, and a server version check.
 * onStart lays out the screen, resets the shared flags and starts all three tasks. The version
 * callback either blocks with an upgrade or connection dialog, or starts a polling timer through
 * load_next_activity. Each timer tick checks the elapsed time and the doneWithPics and
 * doneWithImport flags. Once the minimum time has passed and both flags are set, it routes to a
 * screen chosen from the login and booklet state in PrefHelper, then finishes.
 */
package com.lorveren.android.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.lorveren.android.CallBack;
import com.lorveren.android.KindredActivity;
import com.lorveren.android.R;
import com.lorveren.android.customviews.KindredAlertDialog;
import com.lorveren.android.helpers.ExistingBookletImporter;
import com.lorveren.android.helpers.PictureParser;
import com.lorveren.android.helpers.PrefHelper;
import com.lorveren.android.remote.KindredRemoteInterface;
import com.lorveren.android.remote.NetworkCallback;
import com.lorveren.android.remote.NetworkProgressBar;

import io.branch.referral.Branch;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the main activity for our app.  We will handle navigation
 * and event handling from here.
 *
 */
public class SplashActivity extends KindredActivity {
    /**
     * Set to this activity in onStart, so inner listeners and the picture thread can build dialogs
     * and the parser from it.
     */
    Context context; 
    PrefHelper pHelper;         // pointer to our shared prefs
    RelativeLayout rootView;
    ImageView logoView;
    ImageView imgLogo;
    Timer splashTimer;
    /**
     * Splash time counted in milliseconds; reset to 0 in onStart and advanced by UPDATE_INTERVAL
     * on each timer tick.
     */
    long time;
    /**
     * Set true by the picture thread once the picture table is current; the timer will not route
     * until it is true.
     */
    boolean doneWithPics;
    /**
     * Set true by every path of the Branch init listener, including its catch, so the timer is
     * never held back by a failed import.
     */
    boolean doneWithImport;
    /**
     * Local versionName, sent to the server and compared with the server's version string;
     * "unknown" when the package lookup fails.
     */
    String version;
    
    /**
     * Set when the booklet import callback reports 1, sending the user to PhotoReviewActivity
     * instead of the usual in-progress screen.
     */
    boolean goToReviewPage;
    
    Tracker mTracker;
    
    /** Minimum splash display time (ms) */
    private static final long SPLASH_DISPLAY_TIME = 1500;

    
    /** Interval between splash display polls (ms) */
    private static final long UPDATE_INTERVAL = 500;
    
    /** Goolge Analytics tracking ID */
    private static final String GA_PROPERTY_ID = "UA-00000000-0";
    
    /** The param name for Google Analytics campaigns */
    private static final String CAMPAIGN_SOURCE_PARAM = "utm_source";
    
    /**
     * Shown by the import callback while the review page loads, and hidden in onStop.
     */
    NetworkProgressBar progBar;
    
    /**
     * Only creates the analytics tracker; view setup and background work live in onStart, so they
     * run again each time the activity becomes visible.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        Uri data = intent.getData();
        
    	//Google analytics
    	mTracker = GoogleAnalytics.getInstance(this).getTracker(GA_PROPERTY_ID);
    }
    //////// XXX utility functions /////////////////////////////////////////////////////////////
    private void shift_to_new_activity(){
    	// Runs on the Timer's background thread, not the UI thread. A user who is not logged in
    	// goes to the intro on first boot and to login/register otherwise.
    	if(!pHelper.get_logged_in_status()){ //go to welcome page
    		Branch.getInstance(this).userCompletedAction("splash_not_logged_in");
    		if(pHelper.get_first_bootup_status()){
    			Intent i = new Intent(getApplicationContext(), IntroActivity.class);
            	startActivity(i);
    		}else{
    			Intent i = new Intent(getApplicationContext(), LoginRegisterActivity.class);
    			startActivity(i);
    		}
    	}else{ //logged in: pick the page for the current booklet
    		Branch.getInstance(getApplicationContext()).identifyUser(pHelper.get_user_id());
    		// The order of these checks matters. A "finished" or "none" status always leads to
    		// EntranceActivity, even if goToReviewPage is set, whereas goToReviewPage overrides
    		// the "review" and "uploading" screens. For example, status "review" with
    		// goToReviewPage true opens PhotoReviewActivity at index 0.
    		if(pHelper.get_curr_booklet_status().equals("finished") || pHelper.get_curr_booklet_status().equals("none")){
    			Intent i = new Intent(getApplicationContext(), EntranceActivity.class);
    			startActivity(i);
    		}else if(this.goToReviewPage){
    			Intent i = new Intent(getApplicationContext(), PhotoReviewActivity.class);
    			i.putExtra("index", 0);
    			startActivity(i);
    		}else if(pHelper.get_curr_booklet_status().equals("review")){// on review in progress
    			Intent i = new Intent(getApplicationContext(), RearrangeActivity.class);
    			i.putExtra("activity", "selected");
                startActivity(i);
    		}else if(pHelper.get_curr_booklet_status().equals("uploading")){
    			Intent i = new Intent(getApplicationContext(), FinishedActivity.class);
    			i.putExtra("just_finished", false);
    			startActivity(i);
    		}else{//on streams in progress
    			// Any status not matched above counts as stream selection still in progress.
    			Intent i = new Intent(getApplicationContext(), StreamSelectActivity.class);
                startActivity(i);
    		}
    	}
    	// Closes the splash so it does not remain behind the started activity.
    	finish();
    }
    /**
     * The first tick runs at once and time grows 500, 1000, 1500, 2000. Because the test is
     * strictly greater than 1500, routing can first happen on the fourth tick, about 1.5 s after
     * the timer starts. After that, each later tick re-checks the two flags.
     */
    private void load_next_activity(){
	    splashTimer = new Timer();
		splashTimer.scheduleAtFixedRate(new TimerTask() {
	    	@Override
	        public void run() {
				time += UPDATE_INTERVAL;
				if(time > SPLASH_DISPLAY_TIME ){
	  	              if(doneWithPics && doneWithImport){
	  	            	// Cancelling before routing stops later ticks from starting a second
	  	            	// activity; purge then drops the cancelled task from the timer queue.
	  	            	splashTimer.cancel();
	  	            	shift_to_new_activity();
	  	            	splashTimer.purge();
	  	              }
	  	          }
	    	}
		},0, UPDATE_INTERVAL);
    }
    /**
     * Logs a Base64 SHA digest for each signing certificate of the named package. A missing
     * package or digest algorithm only prints a stack trace.
     */
    public void printHashKey() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.lorveren.android", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md;
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT adds a trailing newline.
                String hashKey = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.i("TEMPTAGHASH KEY:", hashKey);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * All setup happens here, so each return to the foreground rebuilds the layout, resets the
     * timer and flags, and starts new background threads and a new Branch session.
     */
    @Override
    public void onStart(){
        super.onStart();
        
        setContentView(R.layout.activity_splash);
        context = this;
        
        pHelper = new PrefHelper(this);
        // Screen dimensions are stored before get_menu_button_width is read below to size the
        // logo.
        pHelper.init_screen_dimensions(this.getWindowManager());
        
        rootView = (RelativeLayout)findViewById(R.id.RootView);
        logoView = (ImageView)findViewById(R.id.imgLogo);
        
        //TODO: include with other images
    	logoView.getLayoutParams().width = pHelper.get_menu_button_width();
    	
    	rootView.setBackgroundDrawable(getResources().getDrawable(R.drawable.screen0_bg));
    	logoView.setImageDrawable(getResources().getDrawable(R.drawable.logo_grey_large));
         
        // Reset so the minimum display time is counted again from each start.
        time=0;
        
        progBar = new NetworkProgressBar(this);
        
        doneWithImport = false;
        goToReviewPage = false;
    
    	Branch branch = Branch.getInstance(getApplicationContext(), "YOUR_BRANCH_KEY");
    	// The booklet id comes from the launch URI's query first, then from Branch's referring
    	// params. A launch with no data URI makes data null. The resulting exception falls into
    	// the catch, which still marks the import done.
    	branch.initUserSession(new Branch.BranchReferralInitListener() {
    		@Override
    		public void onInitFinished(JSONObject referringParams) {
    			try{
	    	        Uri data = SplashActivity.this.getIntent().getData();
	    	        Log.i("SplashDeepLink","type = " + data.getQueryParameter("type"));
	    	        Log.i("SplashDeepLink","booklet id = " + data.getQueryParameter("booklet_id"));
	    	        
	    	        String booklet_id = data.getQueryParameter("booklet_id");
	    	        if (booklet_id == null){
	    	        	if(referringParams.has("booklet_id")){
	    	        		booklet_id = referringParams.getString("booklet_id");
	    	        	}
	    	        }
	    	        
	    	        if(booklet_id != null){
	    	        	// Importing needs a booklet already in progress. Otherwise the user only
	    	        	// sees a dialog and routing continues normally.
	    	        	if(pHelper.get_curr_booklet_status().equals("finished") || pHelper.get_curr_booklet_status().equals("none")){
	    	        		// must start a book first!
	    	        		KindredAlertDialog kad = new KindredAlertDialog(context,"Please start a book before you " +
	    	        					"import one!", false);
	    	        		kad.show();
	    	        		doneWithImport = true;
	    	        	}else{
	    					ExistingBookletImporter existingBookImporter = new ExistingBookletImporter();
	    					// Both outcomes set doneWithImport. Only a result of 1 also shows the
	    					// progress bar and sets goToReviewPage.
	    					existingBookImporter.download_a_book(context, booklet_id, "kindred", true, new CallBack() {
	    		                @Override
	    		                public void callback(int result) {
	    		                    if (result == 1){
	    		                    	progBar.show("loading review page..");
	    		                    	doneWithImport = true;
	    		                    	goToReviewPage = true;
	    		                    }else{
	    		                    	doneWithImport = true;
	    		                    }
	    		                }
	    		            });
	    	        	}
	    	        }else{
	    	        	doneWithImport = true;
	    	        }
	            }catch(Exception e){
	            	doneWithImport = true;
	            }
    		}
    	}, this.getIntent().getData());
    	
        // Cleared before the thread starts, so the timer waits until this run's picture scan has
        // finished.
        doneWithPics = false;
    	new Thread(new Runnable() {
            public void run() {
                PictureParser picParser = new PictureParser(context);
                // The table is rebuilt only when the parser reports it is stale. The flag is
                // raised before clean_up, so routing can begin while cleanup runs.
                if(picParser.does_table_need_update()){
                	picParser.update_phone_pic_table("_none");
                }
                doneWithPics = true;
                picParser.clean_up();
            }
    	}).start();

    	// When offline, load_next_activity is never called. Dismissing the dialog finishes the
    	// activity without routing anywhere.
    	if(!pHelper.check_enable_online()){
    		KindredAlertDialog kad = new KindredAlertDialog(context, "Kindred requires " +
    				"a stable internet connection for use.\n\nPlease wait until you have better service " +
    				"or connect to wifi.\n\nSorry!", false);
    		kad.setOnDismissListener( new DialogInterface.OnDismissListener() {
    			public void onDismiss(DialogInterface dialog) {
    				Log.i(getClass().getSimpleName(), "DISMISSED");
    				finish();
    			}
    		});
    		kad.show();
    	}else{//Version Check
            // If the lookup fails, version falls back to "unknown", which differs from any other
            // server version string.
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                version = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
            	version = "unknown";
                e.printStackTrace();
            }
            final VersionCheck check = new VersionCheck();
            final KindredRemoteInterface kri = new KindredRemoteInterface();
            // The request runs off the UI thread. VersionCheck gets the response and posts its
            // dialogs through runOnUiThread.
            new Thread(new Runnable() {
                public void run() {
                	kri.download_version(version, check);
                }
        	}).start();
    	}
    	
    	Branch.getInstance(this).userCompletedAction("SplashPageView");
    	
    	//Google analytics
        Intent intent = this.getIntent();
        Uri data = intent.getData();
        // Builds an app-view map from the launch URI's referrer parameters.
        MapBuilder.createAppView().setAll(getReferrerMapFromUri(data));
    }
    
    /**
    * @return map from refering URI
    */
   Map<String, String> getReferrerMapFromUri(Uri uri) {
	   MapBuilder paramMap = new MapBuilder();

      // If no URI, return an empty Map.
      if (uri == null) {
          return paramMap.build();
      }

      // Source is the only required campaign field. No need to continue if not
      // present.
      if (uri.getQueryParameter(CAMPAIGN_SOURCE_PARAM) != null) {
          //
          // MapBuilder.setCampaignParamsFromUrl parses Google Analytics
          // campaign ("UTM") parameters from a string URL into a Map that can
          // be set on a Tracker.
          paramMap.setCampaignParamsFromUrl(uri.toString());

          // If no source parameter, set authority to source and medium to
          // "referral".
      } else if (uri.getAuthority() != null) {
          paramMap.set("medium", "referral");
          paramMap.set("source", uri.getAuthority());
      }

      // Return the map.
      return paramMap.build();
  }
    
    
    //////// XXX Main Lifecycle Functions //////////////////////////////////////////////////////
    @Override
    public void onStop(){
        super.onStop();
        // Clears the drawables and swaps in a blank content view; onStart sets the real layout
        // again.
        progBar.hide();
        
        rootView.setBackgroundDrawable(null);
        logoView.setImageDrawable(null);
        setContentView(new View(this));
        unbindDrawables(rootView);
        
        // Closes the session opened by initUserSession in onStart, keeping open and close paired
        // per start/stop cycle.
        Branch.getInstance(getApplicationContext()).closeSession();
        
    }
    
    @Override
    public void onResume(){
        // Logs activation on every resume, not only on first launch.
        super.onResume();
        
        // Logs 'install' and 'app activate' App Events.
        AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
    }
    
    
    //////// SubClasses //////////////////////////////////////////////////////////////////////
    public class VersionCheck implements NetworkCallback{
        /**
         * A null response does nothing: no dialog and no timer, so the splash stays on screen.
         */
        @Override
        public void finished(JSONObject serverResponse) {
            if(serverResponse!=null){
                try{
                    // A 200 response either forces an upgrade or starts the timer. For example,
                    // local "2.1" against server "2.2" with upgrade 0 passes through to
                    // load_next_activity, while the same strings with upgrade 1 show the upgrade
                    // dialog.
                    if(serverResponse.getInt("httpcode") == 200){
                        final String serverVersion = serverResponse.getString("version");
                        final int forcedUpgrade = serverResponse.getInt("upgrade");
                        
                        JSONObject flurryCode = new JSONObject();
                        flurryCode.put("code", version);
                        // Reports the local version, not the server's, as a Branch action.
                        Branch.getInstance(getApplicationContext()).userCompletedAction("version_code", flurryCode);
                        
                        if(!serverVersion.equals(version) && forcedUpgrade == 1){
                            //we want to prompt upgrade, but let it pass for non-forced ones
                            runOnUiThread(new Runnable(){
                                public void run() {
                                    KindredAlertDialog kad = new KindredAlertDialog(context, "Please upgrade to version " +
                                            serverVersion + ". Click OK to be taken to Google Play.", true);
                                    // Cancelling opens the store listing and finishes. Dismissing
                                    // also finishes, so the user cannot continue past this dialog.
                                    kad.setOnCancelListener(new DialogInterface.OnCancelListener(){
                                        public void onCancel(DialogInterface dialog) {
                                            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=com.lorveren.android"));
                                            startActivity(marketIntent);
                                            finish();
                                        }
                                    });
                                    kad.setOnDismissListener(new DialogInterface.OnDismissListener(){
                                        public void onDismiss(DialogInterface dialog) {
                                            finish();
                                        }
                                    });
                                    kad.show();
                                }
                            });
                        }else{
                            load_next_activity();
                        }
                        
                    }else{
                        // Any non-200 code is handled like being offline: a dialog whose dismissal
                        // finishes the activity.
                        runOnUiThread(new Runnable(){
                            public void run() {
                                KindredAlertDialog kad = new KindredAlertDialog(context, "Kindred requires " +
                                        "a stable internet connection for use.\n\nPlease wait until you have better service " +
                                        "or connect to wifi.\n\nSorry!", false);
                                kad.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    public void onDismiss(DialogInterface dialog) {
                                        Log.i(getClass().getSimpleName(), "DISMISSED");
                                        finish();
                                    }
                                });
                                kad.show();
                            }
                        });
                        
                    }
                } catch(JSONException e){
                    // A missing or mistyped field only prints a stack trace; no timer starts and
                    // the splash stays up.
                    e.printStackTrace();
                }
            }
        }
    }
}
