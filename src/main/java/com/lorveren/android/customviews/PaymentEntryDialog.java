/*
 * Implements a title-less dialog that collects a payment card, either typed into a credit card
 * form or scanned with the camera. It turns the card into a Stripe token and registers that token
 * with the app's server. A ViewAnimator slides between an entry screen and a manual screen. Both
 * manual entry and scanned cards end in create_strip_card_and_register, which validates the card,
 * asks Stripe for a token and then calls the server on a new thread; StripeRegCallback moves the
 * reply back to the UI thread. The progress bar shown at each step is hidden by
 * card_collect_failed or by the success branch, and success reports 1 through the caller's
 * callback. The context must be an Activity, because it is cast for inflation, scanning and UI
 * posting.
 */
package com.lorveren.android.customviews;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.devmarvel.creditcardentry.library.CreditCard;
import com.devmarvel.creditcardentry.library.CreditCardForm;
import com.lorveren.android.CallBack;
import com.lorveren.android.R;
import com.lorveren.android.helpers.AnimationHelper;
import com.lorveren.android.helpers.PrefHelper;
import com.lorveren.android.remote.KindredRemoteInterface;
import com.lorveren.android.remote.NetworkCallback;
import com.lorveren.android.remote.NetworkProgressBar;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import io.branch.referral.Branch;
import io.card.payment.CardIOActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentEntryDialog extends Dialog implements android.view.View.OnClickListener {

	// CARDIO
	private static final String CARDIO_APP_TOKEN = "YOUR_CARDIO_APP_TOKEN";
	// STRIPE
	private static final String LIVE_STRIPE_KEY = "YOUR_LIVE_STRIPE_KEY"; 
	private static final String TEST_STRIPE_KEY = "YOUR_TEST_STRIPE_KEY";
	private static final boolean STRIPE_TEST = false;
	// GLOBALS
	Context context;
	NetworkProgressBar progBar;
	PrefHelper pHelper;
	/**
	 * Error codes for card_collect_failed, which also receives server HTTP codes such as 450 and
	 * 452.
	 */
	public static final int INVALID_CARD_NUMBER = 0;
	public static final int INVALID_EXP_DATE = 1;
	public static final int INVALID_CVC = 2;
	public static final int SCAN_CANCELLED = 3;
	public static final int STRIPE_AUTH_ERROR = 4;
	// UI
	ViewAnimator vAnimator;
	View vEntry, vManual, nextView;
	private CreditCardForm form;
	Button cmdExit, cmdViewManual, cmdViewScan, cmdManualFinish, cmdManualCancel;
	TextView txtError;
	AnimationHelper aniHelper;
	/**
	 * currState records the screen last shifted to, either BASE_WINDOW or MANUAL_WINDOW.
	 */
	int nextState, currState;
	LinearLayout linearLayout;
	StripeRegCallback stripeComplete;
	public static final int SCAN_REQUEST_CODE = 12011984;
	CallBack callback;
	public static final int BASE_WINDOW = 0, MANUAL_WINDOW = 1;

	public PaymentEntryDialog(Context context, NetworkProgressBar progBar, CallBack callback) {
		super(context);
		// Globals
		this.context = context;
		this.callback = callback;
		// UI
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_payment_entry);
		vAnimator = (ViewAnimator) findViewById(R.id.viewAnimator);
		// Internals
		this.progBar = progBar;
		pHelper = new PrefHelper(context);
		
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(this.getWindow().getAttributes());
		lp.width = pHelper.get_window_width();
		// The height follows the content while the width comes from the stored window width.
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.horizontalMargin = 0;
		this.getWindow().setAttributes(lp);
		this.getWindow().setBackgroundDrawable(null);
		
		aniHelper = new AnimationHelper();
		// Both screens are built once here; init_manual_view also creates linearLayout, whose
		// window token closeKeyboard uses.
		init_manual_view();
		init_entry_view();
		// Clearing the animator leaves the entry screen as its only child at index 0, which
		// shiftToScreen relies on when it shows the previous view.
		vAnimator.removeAllViews();
		currState = BASE_WINDOW;
		vAnimator.addView(vEntry);
		vAnimator.showNext();
	}

	private void init_entry_view() {
		vEntry = ((Activity) context).getLayoutInflater().inflate(R.layout.entry_payment_entry, null, true);
		cmdExit = (Button) vEntry.findViewById(R.id.cmdCancel);
		cmdViewManual = (Button) vEntry.findViewById(R.id.cmdManual);
		cmdViewScan = (Button) vEntry.findViewById(R.id.cmdScan);
		cmdViewManual.setOnClickListener(this);
		cmdExit.setOnClickListener(this);
		cmdViewScan.setOnClickListener(this);
		
		// Sizes come from stored preferences: with a window width of 1080 px the exit button is
		// 540 px wide, and the manual and scan buttons are 900 px (1080 / 1.2).
		cmdExit.getLayoutParams().width = pHelper.get_window_width() / 2;
		cmdExit.getLayoutParams().height = pHelper.get_menu_button_height();
		cmdExit.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.menu_button_text_size));
		cmdViewManual.getLayoutParams().width = (int)(pHelper.get_window_width() / 1.2);
		cmdViewManual.getLayoutParams().height = pHelper.get_menu_button_height();
		cmdViewManual.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.menu_button_text_size));
		cmdViewScan.getLayoutParams().width = (int) (pHelper.get_window_width() / 1.2);
		cmdViewScan.getLayoutParams().height = pHelper.get_menu_button_height();
		cmdViewScan.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.menu_button_text_size));
		
	}
	
	private void init_manual_view() {
		vManual = ((Activity) context).getLayoutInflater().inflate(R.layout.manual_payment_entry, null, true);
		txtError = (TextView) vManual.findViewById(R.id.txtError);
		cmdManualFinish = (Button) vManual.findViewById(R.id.cmdDone);
		cmdManualCancel = (Button) vManual.findViewById(R.id.cmdCancel);
		cmdManualFinish.setOnClickListener(this);
		cmdManualCancel.setOnClickListener(this);
		// Card
		txtError.setVisibility(View.INVISIBLE);
		linearLayout = (LinearLayout) vManual.findViewById(R.id.layer);
		form = new CreditCardForm(context);
		linearLayout.addView(form);
		
		// Cancel and Done each take half the stored window width, for example 540 px of 1080.
		cmdManualCancel.getLayoutParams().width = pHelper.get_window_width() / 2;
		cmdManualCancel.getLayoutParams().height = pHelper.get_menu_button_height();
		cmdManualCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.menu_button_text_size));
		cmdManualFinish.getLayoutParams().width = pHelper.get_window_width() / 2;
		cmdManualFinish.getLayoutParams().height = pHelper.get_menu_button_height();
		cmdManualFinish.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.menu_button_text_size));
	}
	

	/**
	 * Text methods
	 */
	private void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides any soft keyboard left open by the card form before the screen slides away.
		imm.hideSoftInputFromWindow(linearLayout.getWindowToken(), 0);
	}

	/**
	 * Screen View Shifting
	 */
	private void shiftToScreen(int screen) {
		closeKeyboard();
		boolean shiftToLeft = true;
		View currView = vAnimator.getCurrentView();

		switch (screen) {
		case BASE_WINDOW:
			shiftToLeft = false;
			nextView = vEntry;
			break;
		case MANUAL_WINDOW:
			shiftToLeft = true;
			nextView = vManual;
			break;
		}
		// A forward move appends the manual view after the entry view and shows it. A backward
		// move shows the previous view and then removes the one that was current, so the animator
		// holds either the entry view alone or the entry view followed by the manual view.
		if (shiftToLeft) {
			vAnimator.addView(nextView);
			vAnimator.setInAnimation(aniHelper.inFromRightAnimation());
			vAnimator.setOutAnimation(aniHelper.outToLeftAnimation());
			vAnimator.showNext();
		} else {
			vAnimator.setInAnimation(aniHelper.inFromLeftAnimation());
			vAnimator.setOutAnimation(aniHelper.outToRightAnimation());
			vAnimator.showPrevious();
			// addView throws if the view already has a parent, so the manual view must be removed
			// here before the next forward move adds it again.
			vAnimator.removeView(currView);
		}
		currState = screen;
	}

	/**
	 * Card Collect
	 */
	public void card_collect_failed(int errorCode) {
		// Each call shows the error line and hides the progress bar; a code with no case, such as
		// an unlisted HTTP code, leaves the earlier text in place.
		txtError.setVisibility(View.VISIBLE);
		switch (errorCode) {
		case INVALID_CARD_NUMBER:
			txtError.setText("Invalid card number.");
			break;
		case INVALID_EXP_DATE:
			txtError.setText("Invalid exp date.");
			break;
		case INVALID_CVC:
			txtError.setText("Invalid CVC.");
			break;
		case STRIPE_AUTH_ERROR:
			txtError.setText("Stripe auth error");
			break;
		// 450 and 452 arrive as server httpcode values passed on by StripeRegCallback.
		case 450:
			txtError.setText("Could not register card");
			break;
		case 452:
			txtError.setText("Could not validate card");
			break;
		}
		progBar.hide();
	}

	@Override
	public void onClick(View v) {
		if (v == cmdManualFinish) {
			txtError.setVisibility(View.INVISIBLE);
			// An invalid form is always reported as an invalid card number, whichever field is
			// wrong.
			if (form.isCreditCardValid()) {
				progBar.show("reading card details..");
				CreditCard card = form.getCreditCard();
				// The form's expiry string is split on "/", and its two parts are parsed as month
				// and then year.
				String expDate[] = card.getExpDate().split("/");
				create_strip_card_and_register(card.getCardNumber(),
						Integer.valueOf(expDate[0]), Integer.valueOf(expDate[1]),
						card.getSecurityCode());
			} else
				card_collect_failed(INVALID_CARD_NUMBER);
		} else if (v == cmdManualCancel) {
			shiftToScreen(BASE_WINDOW);
		} else if (v == cmdExit) {
			dismiss();
		} else if (v == cmdViewManual) {
			shiftToScreen(MANUAL_WINDOW);
		} else if (v == cmdViewScan) {
			txtError.setVisibility(View.INVISIBLE);
			progBar.show("preparing camera for scan..");
			// The scanner is told to require both expiry and CVV, which handleScanReturn checks
			// again; the progress bar stays up until a failure or success path hides it.
			Intent scanIntent = new Intent(context, CardIOActivity.class);
			scanIntent.putExtra("io.card.payment.appToken", CARDIO_APP_TOKEN);
			scanIntent.putExtra("io.card.payment.requireExpiry", true);
			scanIntent.putExtra("io.card.payment.requireCVV", true);
			((Activity) context).startActivityForResult(scanIntent, SCAN_REQUEST_CODE);
		}
	}

	public void handleScanReturn(io.card.payment.CreditCard card) {
		progBar.show("securely validating card..");
		// Each failed check calls card_collect_failed, so when expiry and CVV both fail the CVC
		// message replaces the expiry one; registration runs only when both checks pass.
		if (!card.isExpiryValid())
			card_collect_failed(INVALID_EXP_DATE);
		if (card.cvv == null)
			card_collect_failed(INVALID_CVC);
		if (card.isExpiryValid() && card.cvv != null)
			create_strip_card_and_register(card.getFormattedCardNumber(), card.expiryMonth, card.expiryYear, card.cvv);
	}

	public void create_strip_card_and_register(String cardNumber,
			int cardExpMonth, int cardExpYear, String cardCVC) {
		Card card = new Card(cardNumber, cardExpMonth, cardExpYear, cardCVC);
		// Basic Validate
		boolean validation = card.validateCard();
		// Each failing part overwrites the error text, so a card that fails all three checks ends
		// showing the CVC message.
		if (!validation) {
			if (!card.validateNumber())
				card_collect_failed(INVALID_CARD_NUMBER);
			if (!card.validateExpiryDate())
				card_collect_failed(INVALID_EXP_DATE);
			if (!card.validateCVC())
				card_collect_failed(INVALID_CVC);
			return;
		}
		// Register
		progBar.show("securely registering card..");
		String key = LIVE_STRIPE_KEY;
		Stripe stripe = new Stripe();
		// Stripe replies through TokenCallback, and onError reports any failure as
		// STRIPE_AUTH_ERROR.
		stripe.createToken(card, key, new TokenCallback() {
			@Override
			public void onError(Exception error) {
				card_collect_failed(STRIPE_AUTH_ERROR);
			}

			@Override
			public void onSuccess(final Token token) {
				// The server registration runs on its own thread, and its reply comes back through
				// stripeComplete.
				new Thread(new Runnable() {
					@Override
					public void run() {
						stripeComplete = new StripeRegCallback();
						KindredRemoteInterface kri = new KindredRemoteInterface();
						kri.register_user_stripe_token(pHelper.get_user_id(), pHelper.get_auth_key(), token.getId(), stripeComplete);
					}
				}).start();
			}
		});
	}

	/**
	 * Receives the server's reply to token registration, which may arrive on a non-UI thread, and
	 * updates the dialog on the UI thread; a null reply returns before any UI change, so the
	 * progress bar stays shown.
	 */
	public class StripeRegCallback implements NetworkCallback {

		@Override
		public void finished(final JSONObject serverResponse) {
			// Do Nothing if null
			if (serverResponse == null)
				return;
			// Check
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// httpcode 200 stores the payment-saved flag and reports 1 to the caller. A
					// code of 400 or above records a Branch action and passes the code on, so 452
					// shows "Could not validate card". Any other code, such as 302, is shown as a
					// connection failure. A reply without httpcode throws JSONException, which is
					// only printed.
					try {
						// Callback
						if (serverResponse.getInt("httpcode") == 200) {
							progBar.change_message("success!");
							progBar.hide();
							pHelper.set_payment_saved(true);
							callback.callback(1);
						}	
						// Error
						else if (serverResponse.getInt("httpcode") >= 400) {
							Branch.getInstance(context).userCompletedAction("checkout_stripe_failure");
							card_collect_failed(serverResponse.getInt("httpcode"));
							progBar.change_message("error");
							progBar.hide();
						}
						// Connection fail
						else {
							progBar.change_message("connection failed..");
							progBar.hide();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}

	}

}
