/*
 * Shows the pricing screen and refreshes current prices from the server. onCreateView shows a
 * progress bar and starts a background thread that calls get_current_prices with a
 * PriceRequestComplete callback. The callback hops to the UI thread through the activity stored in
 * onAttach, saves prices into PrefHelper and fills the labels. The progress bar is static, so
 * every instance shares the most recently created one. onDestroyView drops the images set in
 * onCreateView and unbinds the view tree.
 */
package com.lorveren.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorveren.android.R;
import com.lorveren.android.activities.EntranceActivity;
import com.lorveren.android.helpers.PrefHelper;
import com.lorveren.android.remote.KindredRemoteInterface;
import com.lorveren.android.remote.NetworkCallback;
import com.lorveren.android.remote.NetworkProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

public class PricingFragment extends Fragment {

	View rootView;
	PriceRequestComplete pricingComplete;
	PrefHelper pHelper;
	Button cmdAbout;
	ImageView logoView;
	View mainView;
	Activity mActivity;
	/**
	 * Static: each onCreateView replaces it, and the callback hides whichever bar is current.
	 */
	static NetworkProgressBar progBar;
	TextView txtIntlShipping, txtOneTimeBook;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		pHelper = new PrefHelper(this.getActivity().getBaseContext());
		
        rootView = inflater.inflate(R.layout.fragment_pricing, container, false);
        this.mainView = rootView.findViewById(R.id.screenBG);
        this.logoView = (ImageView) rootView.findViewById(R.id.imgLogo);
        this.txtOneTimeBook = (TextView) rootView.findViewById(R.id.txtOneTimeBook);
        this.txtIntlShipping = (TextView) rootView.findViewById(R.id.txtIntlShipping);
        
        this.cmdAbout = (Button) rootView.findViewById(R.id.cmdAbout);
		// Both sides use the menu button height, so the button is square.
		this.cmdAbout.getLayoutParams().width = pHelper.get_menu_button_height();
		this.cmdAbout.getLayoutParams().height = pHelper.get_menu_button_height();
		cmdAbout.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.menu_button_text_size));
		this.cmdAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Assumes the host is EntranceActivity; another host makes this cast throw.
				EntranceActivity activity = (EntranceActivity)getActivity();
				activity.open_drawer();
			}
		});
		
		mainView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.screen5_bg));
		this.logoView.setImageDrawable(this.getResources().getDrawable(R.drawable.logo_white_large));
		
		// The network call runs on its own thread so the UI stays responsive; the result arrives
		// in finished() on that thread.
		progBar = new NetworkProgressBar(this.getActivity());
		progBar.show("updating pricing..");
		pricingComplete = new PriceRequestComplete();
		final KindredRemoteInterface kri = new KindredRemoteInterface();
		new Thread(new Runnable(){
			public void run() {
				kri.get_current_prices(pricingComplete);  	
			}
		}).start();
        return rootView;
    }
	
	
	public class PriceRequestComplete implements NetworkCallback {
		@Override
		public void finished(final JSONObject serverResponse) {
			// A null response is ignored entirely, so the progress bar stays shown.
			if (serverResponse != null) {
				// Spins until onAttach has stored the activity, since runOnUiThread needs it.
				while (mActivity == null){
					Log.i("PricinglFragment","activity is null!!");
				}
				// Labels, prefs updates and the bar are handled on the UI thread.
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						try {
							// Only a 200 response updates the stored prices and the labels. Any other
							// code carries no prices: the bar shows "error!" for 400 and above, else
							// the connection message, and closes. A missing key on 200 throws before
							// hide(), leaving the bar up.
							if (serverResponse.getInt("httpcode") == 200) {
								pHelper.set_curr_monthly_cost(serverResponse.getInt("monthly_cost"));
								pHelper.set_curr_monthly_addl_cost(serverResponse.getInt("monthly_additional_cost"));
								pHelper.set_curr_one_time_cost(serverResponse.getInt("one_time"));
								pHelper.set_curr_shipping_cost(serverResponse.getInt("international_cost"));
							} else {
								progBar.change_message(serverResponse.getInt("httpcode") >= 400 ? "error!" : "connection failed! try again!!");
								progBar.hide();
								return;
							}
							// Prices arrive in cents: one_time 1999 shows "$19.99";
							// international_cost 550 shows "$6" because %.0f rounds to whole
							// dollars.
							txtOneTimeBook.setText(String.format("$%.2f", (serverResponse.getInt("one_time")/100.0)));
							txtIntlShipping.setText(String.format("$%.0f", (serverResponse.getInt("international_cost")/100.0))+" extra per booklet for international shipping");
							
							progBar.hide();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				});
			}
		}
	}
	
	
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i=0; i<((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaching these drawables lets the bitmaps be released with the view.
		mainView.setBackgroundDrawable(null);
		logoView.setImageDrawable(null);
		this.unbindDrawables(this.rootView);
	}
	
	
	
}
