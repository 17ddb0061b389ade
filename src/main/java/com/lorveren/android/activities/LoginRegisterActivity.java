/*
 * Lets the user register, log in, or connect through Facebook, then stores the account details in
 * preferences and moves on to EntranceActivity. The two buttons set fbLogin and call
 * init_network_call. That method reads the three fields and either starts a background thread for
 * the register or login request, or hands off to FacebookHelper. Every path reports to the same
 * ServerCallDone, which switches to the UI thread before touching views or preferences. A 421
 * answer from registration sets login and sends the same details again as a login.
 */
package com.lorveren.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.lorveren.android.KindredActivity;
import com.lorveren.android.R;
import com.lorveren.android.helpers.FacebookHelper;
import com.lorveren.android.helpers.PrefHelper;
import com.lorveren.android.remote.CloudMessaging;
import com.lorveren.android.remote.KindredRemoteInterface;
import com.lorveren.android.remote.NetworkCallback;
import com.lorveren.android.remote.NetworkProgressBar;

import io.branch.referral.Branch;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRegisterActivity extends KindredActivity implements TextWatcher  {

	/**
	 * Set when a request starts; onStart shows a "loading.." bar if it is still set, then clears
	 * it.
	 */
	boolean networkInProgress;
	KindredRemoteInterface kri;
	NetworkProgressBar progBar;
	ServerCallDone serverCallDone;

	/**
	 * False means the next request is a registration. Only handle_error's 421 case sets it true,
	 * and the login branch clears it again, so each switch to login lasts for one request.
	 */
	private boolean login;

	/**
	 * Chosen by the button clicked: true for the Facebook button, false for the login/register
	 * button.
	 */
	private boolean fbLogin;

	PrefHelper pHelper;
	RelativeLayout rootView;
	ImageView logoView;
	ImageView bgView;
	TextView txtError;

	TextView txtOrReg;
	TextView regTitle;
	EditText etxtEmail;
	EditText etxtName;
	EditText etxtPassword;
	View line1;
	Button cmdFacebookLogin;
	Button cmdLoginRegister;
	Activity activity;

	ImageView imgName;

	FacebookHelper fbHelper;

	/**
	 * Called from the two click handlers and again from handle_error on a 421 retry. It uses
	 * whatever login and fbLogin hold at that moment.
	 */
	private void init_network_call() {

		// hide the keyboard
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		// The field values are copied into final locals so the background Runnables below can use
		// them without reading the views.
		final String email = etxtEmail.getText().toString();
		final String password = etxtPassword.getText().toString();
		final String name = etxtName.getText().toString();

		networkInProgress = true;
		if (!fbLogin) {
			if (!login) {
				Branch.getInstance(this).userCompletedAction("login_reg_attempt");
				progBar.show("registering account..");
				Runnable runnable  = new Runnable() {
					@Override
					public void run() {
						// Runs off the UI thread. The answer comes back through
						// serverCallDone.finished, which posts its work to the UI thread.
						kri.create_user(email, password, name, serverCallDone);
					}
				};
				(new Thread(runnable)).start();
			} else {
				// login attempt
				login = false;
				Branch.getInstance(this).userCompletedAction("login_login_attempt");
				progBar.show("logging in..");
				Runnable runnable =  new Runnable() {
					@Override
					public void run() {
						kri.login_user(email, password, serverCallDone);
					}
				};
				(new Thread(runnable)).start();
			}	
		} else {
			// facebook login attempt
			Branch.getInstance(this).userCompletedAction("login_fb_login_attempt");
			progBar.show("connecting with Facebook..");
			// The Facebook path starts no thread here; FacebookHelper is given the same callback
			// as the other two paths.
			fbHelper = FacebookHelper.getInstance(activity);
			fbHelper.loginWithFacebook(serverCallDone);
		}
	}

	/**
	 * Shows txtError and sends a "login_error" event carrying the code, then maps codes 421 to 429
	 * to messages. For example, 426 shows "Passwords must be > 6 characters." Any other code, such
	 * as 500, gets the generic connection message.
	 */
	private void handle_error(int errorCode) {
		txtError.setVisibility(View.VISIBLE);
		JSONObject flurryCode = new JSONObject();
		try {
			// If put fails, the event is still sent with an empty JSON object.
			flurryCode.put("code", String.valueOf(errorCode));
		} catch (JSONException e) { }
		Branch.getInstance(this).userCompletedAction("login_error", flurryCode);
		switch (errorCode) {
		case 421:
			// 421 is not shown as an error. The entered email, password and name are sent again
			// through the login branch, and the progress bar switches to "logging in..".
			txtError.setVisibility(View.INVISIBLE);
			// user already exists
			login = true;
			this.init_network_call();
			break;
		case 422:
			txtError.setText("Please enter an email.");
			break;
		case 423:
			txtError.setText("Please enter a valid email.");
			break;
		case 424:
			txtError.setText("Please enter a password.");
			break;
		case 425:
			txtError.setText("No spaces in passwords please.");
			break;
		case 426:
			txtError.setText("Passwords must be > 6 characters.");
			break;
		case 427:
			txtError.setText("Password is too obvious.");
			break;
		case 428:
			txtError.setText("That email does not exist!");
			break;
		case 429:
			txtError.setText("That password does not match.");
			break;
		default:
			txtError.setText("Could not connect. Unknown error.");
			break;
		}		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Rebuilds the Facebook session from the saved bundle when one exists. onSaveInstanceState
		// writes it through saveSession.
		if (FacebookHelper.isThereASession()) {
			// restore the session
			fbHelper = FacebookHelper.restoreInstance(this, savedInstanceState);
		} else {
			// new session
			fbHelper = FacebookHelper.getInstance(this);
		}
		networkInProgress = false;
	}

	@Override
	public void onStart() {
		super.onStart();

		// The layout is inflated on every start because onStop swaps in a blank View and strips
		// the drawables.
		setContentView(R.layout.activity_login_register);

		kri = new KindredRemoteInterface();
		fbLogin = false;
		login = false;
		activity = this;

		pHelper = new PrefHelper(this);
		progBar = new NetworkProgressBar(this);
		serverCallDone = new ServerCallDone();

		if (networkInProgress) {
			progBar.show("loading..");
		}
		networkInProgress = false;

		// Reaching this screen clears the first-bootup flag in preferences.
		pHelper.set_first_bootup_status(false);

		rootView = (RelativeLayout)findViewById(R.id.RootView);
		logoView = (ImageView)findViewById(R.id.imgLogo);
		bgView = (ImageView)findViewById(R.id.screenBG);
		logoView.setImageDrawable(getResources().getDrawable(R.drawable.logo_white_large));

		txtError = (TextView)findViewById(R.id.txtError);
		txtError.setVisibility(View.GONE);

		imgName = (ImageView)findViewById(R.id.imgName);
		txtOrReg = (TextView)findViewById(R.id.txtOrRegister);
		regTitle = (TextView)findViewById(R.id.txtTitle);
		etxtEmail = (EditText)findViewById(R.id.etxtEmail);
		etxtPassword = (EditText)findViewById(R.id.etxtPassword1);
		etxtName = (EditText)findViewById(R.id.etxtName);
		// The activity watches all three fields, so typing in any of them re-runs setButtonColor
		// through afterTextChanged.
		etxtEmail.addTextChangedListener(this);
		etxtPassword.addTextChangedListener(this);
		etxtName.addTextChangedListener(this);
		line1 = findViewById(R.id.line1);

		cmdFacebookLogin = (Button)findViewById(R.id.cmdFacebookLogin);
		cmdFacebookLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.menu_button_text_size));
		RelativeLayout relFacebookLogin = (RelativeLayout)findViewById(R.id.relFBholder);
		// The Facebook holder and the login/register button both take their height from the stored
		// menu button height.
		relFacebookLogin.getLayoutParams().height = pHelper.get_menu_button_height();

		cmdLoginRegister = (Button)findViewById(R.id.cmdLoginRegister);
		cmdLoginRegister.getLayoutParams().height = pHelper.get_menu_button_height();
		cmdLoginRegister.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.menu_button_text_size));
    	txtOrReg.setText("or type login details");
    	cmdLoginRegister.setText(getResources().getString(R.string.cmd_register));
		// Sets the starting background. The fields are empty after inflation, so it starts with
		// cmd_cancel.
		setButtonColor();

		cmdFacebookLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				txtError.setVisibility(View.GONE);
				fbLogin = true;
				init_network_call();
				return;
			}			
		});

		cmdLoginRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				txtError.setVisibility(View.GONE);
				fbLogin = false;
				init_network_call();
				return;
			}			
		});				

		// The Branch session opened here is closed in onStop.
		Branch.getInstance(this).initUserSession();
		Branch.getInstance(this).userCompletedAction("LoginPageView");
	}

	@Override
	public void onStop() {
		super.onStop();
		pHelper.clean_up();
		progBar.hide();
		
		// release views and drawables
		setContentView(new View(this));
	    unbindDrawables(rootView);
	    rootView.setBackgroundDrawable(null);
	    bgView.setImageDrawable(null);
	    logoView.setImageDrawable(null);

		Branch.getInstance(this).closeSession();

	}

	@Override
	public void onResume() {
		super.onResume();
		
		AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		fbHelper.saveSession(outState);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes every activity result on to the Facebook helper.
		fbHelper.returnToActivity(requestCode, resultCode, data);
	}

	/**
	 * The button gets the cmd_next background only when all three fields are non-empty, and
	 * cmd_cancel otherwise.
	 */
	private void setButtonColor() {
		if (etxtEmail.getText().toString().length() > 0 &&
				etxtName.getText().toString().length() > 0 &&
				etxtPassword.getText().toString().length() > 0) {
			// This only changes how the button looks; its click handler still fires when fields
			// are empty.
			cmdLoginRegister.setBackgroundDrawable(getResources().getDrawable(R.drawable.cmd_next));
		} else {
			cmdLoginRegister.setBackgroundDrawable(getResources().getDrawable(R.drawable.cmd_cancel));
		}
	}
	
	@Override
	public void afterTextChanged(Editable arg0) {
		setButtonColor();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}


	/**
	 * Receives the result of a register, login or Facebook request. A null response is dropped
	 * with no change to the UI.
	 */
	public class ServerCallDone implements NetworkCallback {

		@Override
		public void finished(final JSONObject serverResponse) {
			if (serverResponse != null) {
				LoginRegisterActivity.this.runOnUiThread(new Runnable () {
					@Override
					public void run() {
						try {
							Log.i("LoginRegActivity", "callback with http code = " + serverResponse.getInt("httpcode"));
							// A 200 is a success and a 421 retries as a login. Any other code of
							// 400 or more is an error message. Anything else, for example 0 or
							// 302, shows "connection failed! try again!!".
							if (serverResponse.getInt("httpcode") == 200) {
								// successful completion
								pHelper.set_first_name(serverResponse.getString("name"));
								pHelper.set_user_email(serverResponse.getString("email"));
								pHelper.set_auth_key(serverResponse.getString("auth_key"));
								pHelper.set_user_id(serverResponse.getString("user_id"));
								// Each getString or getBoolean throws JSONException if its key is
								// missing. The catch below only prints the stack trace.
								pHelper.set_payment_saved(serverResponse.getBoolean("credit_card_saved"));
								Branch.getInstance(getApplicationContext()).identifyUser(pHelper.get_user_id());
								pHelper.set_logged_in_status(true);
								// An "is_fb" key marks a Facebook account. Friend birthdays are
								// uploaded only while the friend upload flag is unset.
								if (serverResponse.has("is_fb")) {
									if (!pHelper.get_fb_friend_upload_status()) {
										// upload fb friend birthdays
										FacebookHelper.getInstance(activity).retrieveAndUploadBirthdays();
									}
									pHelper.set_fb_id_upload_status(true);
								}
								// Push notification registration runs after every successful
								// sign-in, before this activity finishes.
								CloudMessaging cMessaging = new CloudMessaging(getApplicationContext());
								cMessaging.register_for_notifs();
								System.gc();
								Intent i1 = new Intent(getApplicationContext(), EntranceActivity.class);
								finish(); // end LoginRegisterActivity
								startActivity(i1);
								progBar.change_message("success!");
								progBar.hide();
							} else if (serverResponse.getInt("httpcode") == 421) {
								// user already registered
								handle_error(serverResponse.getInt("httpcode"));

							} else if (serverResponse.getInt("httpcode") >= 400) {
								// For example, 429 shows "error!", hides the bar, and then sets
								// txtError to "That password does not match."
								progBar.change_message("error!");
								progBar.hide();
								handle_error(serverResponse.getInt("httpcode"));
							} else {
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
}
