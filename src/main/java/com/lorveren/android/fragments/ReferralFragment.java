/*
 * Fetches the user's referral id on a background thread, shows the referral link, and offers
 * sharing through a Facebook share dialog, an email chooser or the clipboard. referral_id starts
 * as "none" and every share path builds its link from it at tap time, so a share before the fetch
 * succeeds carries "none". Facebook sharing either posts at once with an open write session or
 * opens one, and FacebookSessionCallback resumes the post only when the button set clickFBshare.
 * init must supply the UiLifecycleHelper before a post, and done_with_fb_share closes the progress
 * bar afterwards.
 */
package com.lorveren.android.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.lorveren.android.R;
import com.lorveren.android.activities.EntranceActivity;
import com.lorveren.android.helpers.FacebookHelper;
import com.lorveren.android.helpers.PrefHelper;
import com.lorveren.android.remote.KindredRemoteInterface;
import com.lorveren.android.remote.NetworkCallback;
import com.lorveren.android.remote.NetworkProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferralFragment extends Fragment {
	PrefHelper pHelper;
	FacebookHelper fbHelper;
	Button cmdShareFB, cmdShareMail, cmdCopy, cmdAbout;
	Button cmdDismiss;
	Activity mActivity;
	TextView txtReferral;
	NetworkProgressBar progBar;
	String referral_id;
    UiLifecycleHelper uiHelper;
    /**
     * Set only by the Facebook button, so the session callback acts just for a login started here;
     * cleared on the first OPENED or CLOSED_LOGIN_FAILED.
     */
    boolean clickFBshare;
    
    /**
     * Needed before any post: init_fb_post hands the dialog call to this helper.
     */
    public void init(UiLifecycleHelper uiHelper_in) {
    	this.uiHelper = uiHelper_in;
    }
    
    public class FacebookSessionCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// States other than OPENED and CLOSED_LOGIN_FAILED leave the bar as it is.
			if (state == SessionState.OPENED) { // login success!
				Log.i(this.getClass().getName(), "LOGIN SUCCEEDED");
				if (clickFBshare) {
					clickFBshare = false;
					progBar.change_message("success!");
					init_fb_post();
				}
			} else if( state == SessionState.CLOSED_LOGIN_FAILED) {
				Log.i(this.getClass().getName(), "LOGIN FAILED");
				if (clickFBshare) {
					clickFBshare = false;
					progBar.change_message("failed!");
					progBar.hide();
				}
			}
		}
    }
    
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.pHelper = new PrefHelper(this.getActivity().getBaseContext());
		this.fbHelper = FacebookHelper.getInstance(this.getActivity());
		this.progBar = new NetworkProgressBar(this.getActivity());
		
        View rootView = inflater.inflate(R.layout.fragment_referral, container, false);
        this.cmdDismiss = (Button) rootView.findViewById(R.id.cmdDone);
        this.cmdShareFB = (Button) rootView.findViewById(R.id.cmdShareFB);
        this.cmdCopy = (Button) rootView.findViewById(R.id.cmdCopyText);
        this.cmdShareMail = (Button) rootView.findViewById(R.id.cmdShareMail);
        this.txtReferral = (TextView) rootView.findViewById(R.id.txtReferralLink);
        // Reset on each view creation so a stale click from an earlier view doesn't trigger a
        // post.
        clickFBshare = false;
        
        cmdShareFB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickFBshare = true;
				share_to_fb();
			}
		});
		
		cmdShareMail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share_via_email();
			}
		});
		
		cmdCopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				copy_to_clipboard();
			}
		});
		
		cmdDismiss.setVisibility(View.INVISIBLE);
		
		// Sentinel that stays in place on a null response, a non-200 code or a missing key.
		referral_id = "none";
		progBar.show("retrieving referral link..");
		new Thread(new Runnable(){
			public void run() {
				final KindredRemoteInterface kri = new KindredRemoteInterface();
				kri.get_referral_id(pHelper.get_user_id(), pHelper.get_auth_key(), new NetworkCallback() {
					@Override
					public void finished(JSONObject serverResponse) {
						try {
							// A JSONException from a missing key is logged and the UI update below
							// still runs.
							if (serverResponse != null && serverResponse.getInt("httpcode") == 200) {
								referral_id = serverResponse.getString("referral_id");
							}
						} catch (JSONException e) {
							Log.w("ReferralFragment",e.getLocalizedMessage());
						}
						
						// Spins until onAttach has stored the activity, since runOnUiThread needs
						// it.
						while (mActivity == null){
							Log.i("ReferralFragment","activity is null!!");
						}
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The bar is hidden on every outcome; with "none" the link view
								// keeps its layout text.
								progBar.hide();
								if (!referral_id.equals("none")) {
									// E.g. id "ab12" gives base server + "referral/ab12".
									txtReferral.setText(KindredRemoteInterface.getBaseServer()+"referral/"+referral_id);
								}
							}
						});
					}
					
				});
			}
		}).start();
		
        cmdAbout = (Button) rootView.findViewById(R.id.cmdAbout);
		this.cmdAbout.getLayoutParams().width = pHelper.get_menu_button_height();
		this.cmdAbout.getLayoutParams().height = pHelper.get_menu_button_height();
		cmdAbout.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.menu_button_text_size));
		this.cmdAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EntranceActivity activity = (EntranceActivity)getActivity();
				activity.open_drawer();
			}
		});
		
        return rootView;
    }
	
	/**
	 * Status 1 reports success, any other value "cancelled"; the bar hides either way.
	 */
	public void done_with_fb_share(int status) {
		if (status == 1) {
			this.progBar.change_message("success");
		} else {
			this.progBar.change_message("cancelled");
		}
		this.progBar.hide();
	}
	
	
	private void share_to_fb() {
		progBar.show("checking for active session..");
		// With write access already open the post starts now; otherwise login runs and
		// FacebookSessionCallback continues it.
		if (this.fbHelper.isSessionOpenForWrite()) {
			init_fb_post();
		} else {
			this.fbHelper.openFacebookSessionForWrite(new FacebookSessionCallback());
		}
	}
	
	private void init_fb_post() {
		progBar.show("preparing post..");
		FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this.getActivity())
				.setLink(KindredRemoteInterface.getBaseServer()+"referral/"+referral_id).build();
        // Tracking the pending call lets uiHelper route the dialog's result back when the activity
        // receives it.
        uiHelper.trackPendingDialogCall(shareDialog.present());
	}
	
	
	private void share_via_email() {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("plain/text");
		i.putExtra(android.content.Intent.EXTRA_EMAIL, "");
		i.putExtra(Intent.EXTRA_SUBJECT, "Awesome photo booklets by Kindred");
		i.putExtra(Intent.EXTRA_TEXT, "Hey!\n\n" +
									"I just made a beautiful photo book using the Kindred app. If you sign up your email at " +
									"the link below, you'll be sent instructions on how to download the app. Then, if you order a booklet, " +
									"I get one free!" +
									"" +
									"\n\n" +
									"Try it out!\n" + KindredRemoteInterface.getBaseServer()+"referral/"+referral_id + "\n\n" +
									"Thanks!");
		// Extra key passed as given to the chosen email app.
		i.putExtra("exit_on_sent", true);
		startActivity(Intent.createChooser(i, "Send email"));
	}
	
	@SuppressLint("NewApi")
	private void copy_to_clipboard() {
		// HONEYCOMB is API 11, which has android.content.ClipboardManager; older devices only get
		// a toast.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				PackageInfo pInfo = this.getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager)this.getActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
				// Compares the app's own versionCode from the package manager with 11: at 11 or
				// above a ClipData is set, otherwise the plain setText call is used.
				if (pInfo.versionCode >= 11) {
					android.content.ClipData clip = android.content.ClipData.newPlainText("label", KindredRemoteInterface.getBaseServer()+"referral/"+referral_id);
					clipboard.setPrimaryClip(clip);
				} else {
					clipboard.setText(KindredRemoteInterface.getBaseServer()+"referral/"+referral_id);
				}
				Toast.makeText(this.getActivity().getApplicationContext(),"copied to clipboard",Toast.LENGTH_LONG).show();
			} catch (PackageManager.NameNotFoundException e) {
				Log.w("ReferralFragment", e.getLocalizedMessage());
			}
		} 
		else {
			Toast.makeText(this.getActivity().getApplicationContext(),"Your Android version is too old to use the clipboard :(",Toast.LENGTH_LONG).show();
		}
	}
	
	
}
