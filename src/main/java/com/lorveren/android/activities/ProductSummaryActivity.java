/*
 * Shows a checkout summary for a booklet sent to a list of addresses, then places one order per
 * address. Each time the activity starts, it re-inflates the layout and counts the addresses
 * outside the United States. It also fires two background requests. Their callbacks store prices
 * and credit data in PrefHelper, and both feed handle_callback, which redraws the totals only
 * after the second response arrives. Checkout either charges at once or first collects a card
 * through PaymentEntryDialog. charge_user then sends the orders one at a time through a one-permit
 * semaphore that ChargeCallback releases, and a confirmation email goes out once every order has
 * returned 200.
 */
package com.lorveren.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.lorveren.android.Address;
import com.lorveren.android.CallBack;
import com.lorveren.android.KindredActivity;
import com.lorveren.android.R;
import com.lorveren.android.customviews.PaymentEntryDialog;
import com.lorveren.android.customviews.PopUpHelp;
import com.lorveren.android.helpers.PrefHelper;
import com.lorveren.android.remote.KindredRemoteInterface;
import com.lorveren.android.remote.NetworkCallback;
import com.lorveren.android.remote.NetworkProgressBar;
import com.lorveren.android.remote.PhotoUploadService;

import io.branch.referral.Branch;
import io.card.payment.CreditCard;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductSummaryActivity extends KindredActivity {

	KindredRemoteInterface kri;
	NetworkProgressBar progBar;
	PrefHelper pHelper;
	PopUpHelp popUp;
	
	TextView txtShipping;
	TextView txtShippingTitle;
	TextView txtBasePrice;
	TextView txtBaseTitle;
	TextView txtTotal;
	TextView txtAdditional;
	TextView txtAdditionalTitle;
	TextView txtToSubscribe;
	TextView txtError;
	TextView txtFinePrint;
	
	PricingRequestComplete pricingComplete;
	CreditRequestComplete requestComplete;
	/**
	 * Dollar amounts rebuilt by update_pricing_display. basePrice sums the booklets not covered by
	 * credit, extraPrice is the monthly fee when a subscription is added, and shippingPrice is the
	 * international shipping.
	 */
	double basePrice, shippingPrice, extraPrice;
	/**
	 * Number of addresses, counted from index 0, that update_pricing_display covers with credit.
	 * execute_charge_to_user sends these as fill_monthly_order requests instead of paid orders.
	 */
	double creditsUsed;
	/**
	 * Addresses whose country string is anything other than "United States"; each one adds the
	 * per-address shipping cost.
	 */
	int foreignAddresses;
	/**
	 * False until the first of the two startup responses reaches handle_callback.
	 */
	boolean pricingSet;
	Context context;
	ImageView bgView, imgLogo;
	boolean willSubscribe;
	boolean serverSubFirst;
	Button cmdBack, cmdNext;
	RelativeLayout cmdCheckout, cmdSwitch;
	RelativeLayout rootView;
	
	ConfirmationEmail emailComplete;
	ChargeCallback chargeComplete;
	
	ArrayList<Address> selectedAddresses;
	ArrayList<String> returnedPaymentIds;
	/**
	 * Starts at the address count, plus one when a subscription is bought. Each 200 response in
	 * ChargeCallback lowers it, and zero triggers the confirmation email.
	 */
	int numPaymentsOutstanding;
	/**
	 * One permit, so at most one charge request is in flight at a time.
	 */
	Semaphore sema;
	
	PaymentEntryDialog paymentDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Resets the totals and recomputes them from cent values stored in PrefHelper, dividing by 100
	 * for display.
	 */
	private void update_pricing_display() {
		basePrice = 0;
		extraPrice = 0;
		creditsUsed = 0;
		shippingPrice = 0;
		// Local copy of the credit balance, adjusted for the plan choice below and then spent
		// across the addresses.
		int tempCredits = pHelper.get_curr_book_credit();
		double monthlyFee = (double) pHelper.get_curr_monthly_cost() / 100d;
		double monthlyPrice = (double) pHelper.get_curr_monthly_addl_cost() / 100d;
		double oneTimePrice = (double) pHelper.get_curr_one_time_cost() / 100d;
		double bookletPrice = 0;
		String mainTitle = "";
		
		txtFinePrint.setText("*We will charge your card $"+String.format("%.2f",monthlyFee) + " " +
			"for your membership to " + "$"+String.format("%.2f",monthlyPrice)+" booklets");
		
		
		// Plan 0 chooses between a one-time booklet and subscribing. Plan 1 prices every booklet
		// at the monthly rate with no membership fee. Any other plan leaves bookletPrice at 0 and
		// the title empty, so every booklet shows as free.
		if(pHelper.get_curr_payment_plan() == 0) {
			if(!willSubscribe) {
				txtAdditionalTitle.setVisibility(View.INVISIBLE);
				txtAdditional.setVisibility(View.INVISIBLE);
				txtFinePrint.setVisibility(View.INVISIBLE);
				txtToSubscribe.setText("Click here to subscribe to monthly booklets");
				mainTitle = "One-time booklet";
				bookletPrice = oneTimePrice;
				extraPrice = 0;
				
				// For a user who has never subscribed, a one-time order uses up one credit first;
				// for example, 2 credits leave 1 to spread over the addresses.
				if(!pHelper.get_past_subscriber_status()) {
					tempCredits--;
				}
					

			} else {
				txtAdditionalTitle.setVisibility(View.VISIBLE);
				txtAdditional.setVisibility(View.VISIBLE);
				txtFinePrint.setVisibility(View.VISIBLE);
				txtToSubscribe.setText("Click here to send a one-time booklet");
				txtAdditionalTitle.setText("Monthly membership* =");
				txtAdditional.setText("$" + String.format("%.2f",monthlyFee));
				mainTitle = "Monthly booklet";
				bookletPrice = monthlyPrice;
				extraPrice = monthlyFee;
				
				// Subscribing gives a never-subscribed user one extra credit. For example, 0
				// credits become 1, so the first address is covered and only the rest pay
				// monthlyPrice, on top of monthlyFee.
				if(!pHelper.get_past_subscriber_status()) {
					tempCredits++;
				}
								
			}
		} else if(pHelper.get_curr_payment_plan() == 1) {
			txtAdditionalTitle.setVisibility(View.INVISIBLE);
			txtAdditional.setVisibility(View.INVISIBLE);
			txtFinePrint.setVisibility(View.INVISIBLE);
			mainTitle = "Monthly booklet";
			bookletPrice = monthlyPrice;
					
		}
		
		// Credits go to the first addresses in order. With 1 credit, 3 addresses and a one_time
		// cost of 999 cents, creditsUsed is 1 and basePrice is 2 × 9.99 = 19.98.
		for(int i=0;i<selectedAddresses.size();i++) {
			if(tempCredits > 0) {
				tempCredits--;
				creditsUsed++;
			} else {
				basePrice = basePrice + bookletPrice;
			}
					
		}
			
			
		if(basePrice == 0) {
			txtBasePrice.setText("free");
		} else {
			txtBasePrice.setText("$"+String.format("%.2f",basePrice));
		}
		
		// Produces titles such as "1 One-time booklet =" or "3 Monthly booklets =".
		if(selectedAddresses.size() > 1) {
			mainTitle = mainTitle + "s =";
		} else {
			mainTitle = mainTitle + " =";
		}
		
		mainTitle = selectedAddresses.size() + " " + mainTitle;
		txtBaseTitle.setText(mainTitle);
		
		
			
		// For example, 2 foreign addresses at 500 cents each give 10.00. With no foreign
		// addresses, the shipping row reads local and free.
		shippingPrice = ((double) foreignAddresses) * pHelper.get_curr_shipping_cost() / 100d;
		
		if(shippingPrice > 0) {
			txtShippingTitle.setText("Intl shipping");
			txtShipping.setText("$" + String.format("%.2f",shippingPrice));
		} else {
			txtShippingTitle.setText("Local shipping");
			txtShipping.setText(String.format("free"));
		}
		
		// For example, 19.98 + 0 + 10.00 shows as $29.98.
		txtTotal.setText("$" + String.format("%.2f",(basePrice + extraPrice + shippingPrice)));

	}
	
	// only acts once both the pricing and the credit requests have come back
	private void handle_callback(int statusCode) {
		// The first response only sets the flag. The second hides the progress bar, and only a 200
		// from that second response redraws the pricing. Codes below 400 other than 200 are
		// reported as a failed connection.
		if(pricingSet) {
			
			if(statusCode == 200) {
				progBar.change_message("success!");
				progBar.hide();
				update_pricing_display();
			} else if(statusCode >= 400) {
				progBar.change_message("error!");
				progBar.hide();
			} else {
				progBar.change_message("connection failed! try again!!");
				progBar.hide();
			}
		} else
			pricingSet = true;
	}
	
	private class CheckoutOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			txtError.setVisibility(View.GONE);
			
			// No card is asked for when a payment method is already saved, or when booklets plus
			// membership fee come to zero.
			if(pHelper.get_payment_saved() || (basePrice + extraPrice) == 0) {
				charge_user();
			} else {		
				paymentDialog = new PaymentEntryDialog(context,progBar,new CallBack() {
					public void callback(int threadID) {
						
						// threadID 1 means the card was accepted. The booklet is marked uploading
						// before charging, and the status update runs on its own thread so the
						// click handler does not wait on the network. Any other value only hides
						// the progress bar.
						if(threadID == 1) {
							
							pHelper.set_finished_first_book(true);
							pHelper.set_curr_booklet_status("uploading");
							
							new Thread(new Runnable() {
								@Override
								public void run() {
									kri.set_user_status_book_finished(pHelper.get_user_id(),pHelper.get_auth_key());

								}
							}).start();
							
							charge_user();
						} else {
							progBar.hide();
						}
					}
				});
					
				paymentDialog.show();

				
			}
			
			
			
		}
		
	}

	public class CreditRequestComplete implements NetworkCallback {

		@Override
		public void finished(final JSONObject serverResponse) {
			// A null response returns without reaching handle_callback, so pricingSet is not
			// advanced.
			if(serverResponse == null)  { 
				return;
			}
			
			// The PrefHelper writes and handle_callback run on the UI thread, so the two startup
			// responses are handled one after the other.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					try {
						if(serverResponse.getInt("httpcode") == 200) {
							pHelper.set_curr_book_credit(serverResponse.getInt("credit"));
							pHelper.set_curr_payment_plan(serverResponse.getInt("payment_plan"));
							pHelper.set_past_subscriber_status(serverResponse.getBoolean("past_subscriber"));
							pHelper.set_payment_saved(serverResponse.getBoolean("payment_present"));
							serverSubFirst = serverResponse.getInt("subscribe_first") == 1;
						}

						handle_callback(serverResponse.getInt("httpcode"));

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		 
		}
		
		
	}
	
	public class PricingRequestComplete implements NetworkCallback {

		@Override
		public void finished(final JSONObject serverResponse) {
			if(serverResponse == null)  { 
				return;
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					try {
						if(serverResponse.getInt("httpcode") == 200) {
							pHelper.set_curr_monthly_cost(serverResponse.getInt("monthly_cost"));
							pHelper.set_curr_monthly_addl_cost(serverResponse.getInt("monthly_additional_cost"));
							pHelper.set_curr_one_time_cost(serverResponse.getInt("one_time"));
							pHelper.set_curr_shipping_cost(serverResponse.getInt("international_cost"));
							
							int checkoutMessageIndex = serverResponse.getInt("checkout_id");
							String message = serverResponse.getString("checkout_message");
							
							// The popup appears only when the server's checkout_id differs from
							// the last stored one, so each message shows once per id.
							if(checkoutMessageIndex != pHelper.get_checkout_pop_index()) {
								popUp.set_message(message, 300);
								popUp.show(new AnimationSet(false));
								pHelper.set_checkout_pop_index(checkoutMessageIndex);
							}
							
						}

						handle_callback(serverResponse.getInt("httpcode"));

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		 
		}
		
		
	}
	
	public class ConfirmationEmail implements NetworkCallback {

		@Override
		public void finished(JSONObject serverResponse) {
			try {
				if(serverResponse == null) {
				} else {
					if(serverResponse.getInt("httpcode") != 200)
						serverResponse.getInt("httpcode");
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	public class ChargeCallback implements NetworkCallback {

		@Override
		public void finished(JSONObject serverResponse) {
			if(serverResponse == null) {
				sema.release();
				return;
			}
			
			// Released before parsing so the next queued request in charge_user can go out even if
			// this response is not a success or fails to parse. A null response releases too, and
			// counts as a failed charge.
			sema.release();
			
			try {
				
				// Only a 200 response counts. Its payment_id is kept for the confirmation email,
				// including the one returned for subscribe_monthly.
				if(serverResponse.getInt("httpcode") == 200) {
					returnedPaymentIds.add(serverResponse.getString("payment_id"));
					numPaymentsOutstanding--;
				}
				
				// Reaches zero only when every request has returned 200; for example, 3 addresses
				// plus a subscription need four successes.
				if(numPaymentsOutstanding == 0) {
					kri.send_confirmation_email(pHelper.get_user_id(), pHelper.get_auth_key(), returnedPaymentIds, emailComplete);
					
					// Blanks the screen and unbinds the layout's drawables after success, posted
					// with runOnUiThread since it changes views.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progBar.change_message("success!");
							progBar.hide();
							setContentView(new View(context));
							unbindDrawables(rootView);
						}
					});
				}

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		
	}
	
	private void execute_charge_to_user(int addressIndex) {
		// if we haven't used the credits yet, then we have to do them
		if(addressIndex < creditsUsed) {
			kri.fill_monthly_order(pHelper.get_user_id(), pHelper.get_auth_key(), pHelper.get_curr_booklet_id(),
					selectedAddresses.get(addressIndex).id, addressIndex, chargeComplete);
		} else {
		
			// These branches mirror update_pricing_display, so the order types sent match the
			// prices shown. For a plan other than 0 or 1, no request is made for paid addresses.
			if(pHelper.get_curr_payment_plan() == 0) {
				if(!willSubscribe) {
					kri.buy_one_time_booklet(pHelper.get_user_id(), pHelper.get_auth_key(), pHelper.get_curr_booklet_id(),
							selectedAddresses.get(addressIndex).id, addressIndex, chargeComplete);
				} else {
					kri.order_extra(pHelper.get_user_id(), pHelper.get_auth_key(), pHelper.get_curr_booklet_id(),
							selectedAddresses.get(addressIndex).id, addressIndex, chargeComplete);
				}
			} else if(pHelper.get_curr_payment_plan() == 1) {
				kri.order_extra(pHelper.get_user_id(), pHelper.get_auth_key(), pHelper.get_curr_booklet_id(),
						selectedAddresses.get(addressIndex).id, addressIndex, chargeComplete);
			}

		
		}

	}
	
	/**
	 * Relies on creditsUsed from update_pricing_display; if pricing was never drawn, it is 0 and
	 * every address is sent as a paid order.
	 */
	private void charge_user() {
		progBar.show("printing your booklet..");
		
		returnedPaymentIds.clear();
		
		// requests go out one at a time; ChargeCallback releases the semaphore
		new Thread(new Runnable() {
			public void run() {
				// Counting and acquiring happen off the UI thread because acquire blocks until the
				// previous request's callback releases the permit.
				numPaymentsOutstanding = selectedAddresses.size();
				
				// On plan 0 with a subscription, the subscribe request goes first and must return
				// before the first address order is sent.
				if(pHelper.get_curr_payment_plan() == 0 && willSubscribe) {
					numPaymentsOutstanding++;
					try {
						sema.acquire();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					kri.subscribe_monthly(pHelper.get_user_id(),pHelper.get_auth_key(), chargeComplete);
				} 
				
				for(int i=0;i<selectedAddresses.size();i++) {
					try {
						sema.acquire();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					execute_charge_to_user(i);
				}
				
				
			}
		}).start();
		
		System.gc();
		
		// Runs right after the thread starts, without waiting for the charges; FinishedActivity is
		// told just_finished is true.
		Intent service = new Intent(getApplicationContext(),PhotoUploadService.class);
		getApplicationContext().startService(service);
		Intent i = new Intent(getApplicationContext(), FinishedActivity.class);
		i.putExtra("just_finished", true);
		startActivity(i);
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == 12011984) {
			// it's a card.io scan
			if(data != null && data.hasExtra("io.card.payment.scanResult")) {
				// A scan result is handed to paymentDialog. No data or no scan extra records a
				// Branch action and reports the failure to the dialog.
				CreditCard scanResult = data
						.getParcelableExtra("io.card.payment.scanResult");
				paymentDialog.handleScanReturn(scanResult);
			} else {
				Branch.getInstance(this).userCompletedAction("checkout_cardio_failure");
				paymentDialog.card_collect_failed(3);
			}
		}
		
		
	}

	
	/**
	 * Pressing the back key does nothing; leaving goes through cmdBack instead.
	 */
	@Override
	public void onBackPressed() {

	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The layout is set here rather than in onCreate because onStop swaps the content for an
		// empty View, so each return to the activity needs fresh views.
		setContentView(R.layout.activity_product_summary);
		
		context = this;
		// Reset so that handle_callback again waits for both new responses.
		pricingSet = false;
		
		kri = new KindredRemoteInterface();
		progBar = new NetworkProgressBar(this);
		pHelper = new PrefHelper(this);
		popUp = (PopUpHelp) findViewById(R.id.popUpHelp);
		basePrice = 0;
		extraPrice = 0;
		
		emailComplete = new ConfirmationEmail();
		pricingComplete = new PricingRequestComplete();
		requestComplete = new CreditRequestComplete();
		chargeComplete = new ChargeCallback();
		returnedPaymentIds = new ArrayList<String>();
		sema = new Semaphore(1);
		
		
		foreignAddresses = 0;
		
		// Addresses come from the "addresses" extra of the launching intent; the credit split,
		// shipping and order count all depend on this list.
		selectedAddresses = getIntent().getExtras().getParcelableArrayList("addresses");
		
		for(int i=0;i<selectedAddresses.size();i++) {
			if(!selectedAddresses.get(i).country.equals("United States")) {
				foreignAddresses++;
			}
		}
		
		progBar.show("updating pricing..");
		
		willSubscribe = false;
		txtToSubscribe = (TextView) findViewById(R.id.txtToSubscribe);  

		cmdSwitch = (RelativeLayout) findViewById(R.id.cmdSwitch);        
		cmdSwitch.setVisibility(View.INVISIBLE);
		
		txtFinePrint = (TextView) findViewById(R.id.txtFinePrint);
		
		cmdCheckout = (RelativeLayout) findViewById(R.id.checkoutButton);
		cmdBack = (Button) findViewById(R.id.cmdBack);
		cmdBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Branch.getInstance(getApplicationContext()).userCompletedAction("checkout_back_pressed");
				Intent i = new Intent(getApplicationContext(),ShippingSelectActivity.class);
				// The current addresses are passed back under "selected".
				i.putExtra("selected", selectedAddresses);
				startActivity(i);
			}
		});
		
		cmdNext = (Button) findViewById(R.id.cmdNext);
		cmdNext.setClickable(false);
		
		bgView = (ImageView) findViewById(R.id.screenBG);
		
		imgLogo = (ImageView) findViewById(R.id.imgLogo);
		imgLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_white_large));
		
		rootView = (RelativeLayout) findViewById(R.id.RootView);
		
		txtError = (TextView) findViewById(R.id.txtError);
		txtError.setVisibility(View.GONE);
		
		
		txtShippingTitle = (TextView) findViewById(R.id.txtShippingTitle);
		txtShipping = (TextView) findViewById(R.id.txtShipping);
		txtBaseTitle = (TextView) findViewById(R.id.txtTitleMonthly);
		txtBasePrice = (TextView) findViewById(R.id.txtBasePrice);
		txtAdditional = (TextView) findViewById(R.id.txtAdditional);
		txtAdditionalTitle = (TextView) findViewById(R.id.txtTitleAdditional);
		txtTotal = (TextView) findViewById(R.id.txtTotal);
		
		// All four requests run in order on one background thread; the pricing and credit results
		// come back through pricingComplete and requestComplete.
		new Thread(
				new Runnable() {
					@Override
					public void run() {
						kri.get_current_prices(pricingComplete);
						kri.get_current_credits(pHelper.get_user_id(), pHelper.get_auth_key(), requestComplete);
						// set user status, unless the booklet is paid for and this screen sends it on below
						if(!pHelper.get_curr_booklet_status().equals("uploading") && !pHelper.get_curr_booklet_status().equals("finished"))
							kri.set_user_status_need_payment(pHelper.get_user_id(),pHelper.get_auth_key());
						Log.i("ProductSummaryActivity","page count = " + pHelper.get_curr_pages());
						kri.set_booklet_page_count(pHelper.get_user_id(), pHelper.get_auth_key(),pHelper.get_curr_booklet_id(),
								pHelper.get_selected_decoration().id,pHelper.get_curr_pages());
					}
				}
		).start(); 
		
		cmdCheckout.setOnClickListener(new CheckoutOnClickListener());
		
		cmdSwitch.setVisibility(View.INVISIBLE);
		
		// A booklet already uploading or finished skips ahead to FinishedActivity with
		// just_finished false, while the requests above still run.
		if(pHelper.get_curr_booklet_status().equals("uploading") || pHelper.get_curr_booklet_status().equals("finished")) {
			Intent i = new Intent(getApplicationContext(),FinishedActivity.class);
			i.putExtra("just_finished", false);
			startActivity(i);
		} 
		
		Branch.getInstance(this).initUserSession();
		Branch.getInstance(this).userCompletedAction("CheckoutPageView");
		

	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Saves willSubscribe, which onStart resets to false each time.
		pHelper.set_subscription_preference(willSubscribe);
		// The content is swapped for an empty View before the old root's drawables are unbound and
		// its images cleared.
		setContentView(new View(this));
		unbindDrawables(rootView);
		rootView.setBackgroundDrawable(null);
		imgLogo.setImageDrawable(null);
		bgView.setImageDrawable(null);
		
		Branch.getInstance(this).closeSession();
	}
	
	@Override
	public void onResume() {
		super.onResume();	
		// Reports an app activation to the Facebook SDK on every resume.
		AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
	}

	

}
