/*
 * Shows the account's subscription state and its list of past orders. onCreateView draws the
 * status from stored preferences at once, then asks the remote interface for credits and orders on
 * a background thread. Each callback moves to the UI thread, saves what it got (credit and plan
 * into PrefHelper, orders into orderHistory) and redraws its part. The flags accountStatusReturned
 * and orderHistoryReturned let whichever reply arrives second close the shared progress bar. The
 * unsubscribe control asks for confirmation in a dialog, and a cancel of that dialog opens the
 * server's unsubscribe page in a browser.
 */
package com.lorveren.android.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorveren.android.R;
import com.lorveren.android.activities.EntranceActivity;
import com.lorveren.android.adapters.OrderHistoryAdapter;
import com.lorveren.android.customviews.KindredAlertDialog;
import com.lorveren.android.helpers.PrefHelper;
import com.lorveren.android.remote.KindredRemoteInterface;
import com.lorveren.android.remote.NetworkCallback;
import com.lorveren.android.remote.NetworkProgressBar;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountFragment extends Fragment {
	TextView txtSubStatus;
	TextView txtSubDetails;
	LinearLayout cmdUnsub;
	ListView lvOrders;
	Button cmdAbout;
	OrderHistoryAdapter adapter;
	KindredRemoteInterface kri;
	AccountStatusCallback accountCallback;
	OrderHistoryCallback orderCallback;
	UnsubCallback unsubCallback;
	NetworkProgressBar progBar;
	ArrayList<Hashtable<String,String>> orderHistory;
	PrefHelper pHelper;
	boolean accountStatusReturned;
	boolean orderHistoryReturned;
	FragmentActivity context;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context=getActivity();
		pHelper=new PrefHelper(getActivity().getBaseContext());
		View rootView = inflater.inflate(R.layout.fragment_account,
				container, false);
		//set fields
		txtSubStatus=(TextView)rootView.findViewById(R.id.txtSubscriptionStatus);
		txtSubDetails=(TextView)rootView.findViewById(R.id.txtSubscriptionDetails);
		cmdUnsub=(LinearLayout)rootView.findViewById(R.id.cmdUnsubscribe);
		lvOrders=(ListView)rootView.findViewById(R.id.lvOrders);
		cmdAbout=(Button)rootView.findViewById(R.id.cmdAbout);
		// The about button is made square, using the menu button height for both sides.
		cmdAbout.getLayoutParams().width = pHelper.get_menu_button_height();
		cmdAbout.getLayoutParams().height = pHelper.get_menu_button_height();
		cmdAbout.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.menu_button_text_size));
		cmdAbout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((EntranceActivity)getActivity()).open_drawer();
				
			}
		});
		
		kri=new KindredRemoteInterface();
		accountCallback=new AccountStatusCallback();
		orderCallback=new OrderHistoryCallback();
		unsubCallback=new UnsubCallback();
		orderHistory=new ArrayList<Hashtable<String,String>>();
		accountStatusReturned=false;
		orderHistoryReturned=false;
		cmdUnsub.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				KindredAlertDialog kad=new KindredAlertDialog(context,"Are you sure you want to cancel your subscription?", true);
				// The browser opens only when the dialog reports a cancel. The address is the base
				// server, then "unsubscribe/", then the stored user id.
				kad.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						//Intent to browser
						Intent unsubscribePage = new Intent(Intent.ACTION_VIEW,Uri.parse(KindredRemoteInterface.getBaseServer()+"unsubscribe/"+pHelper.get_user_id()));
						startActivity(unsubscribePage);
					}
				});
				kad.show();
			}
		});
		
		// The bar is shown before the requests start, so it is up while they run; the callbacks
		// change its message and close it.
		progBar=new NetworkProgressBar(getActivity());
		progBar.show("loading order history..");
		//load all the information
		new Thread(new Runnable() {				
				@Override
				public void run() {
					kri.get_current_credits(pHelper.get_user_id(), pHelper.get_auth_key(), accountCallback);
					kri.list_all_orders(pHelper.get_user_id(), pHelper.get_auth_key(), orderCallback);
					
				}
		}).start();
		// Draws from the stored plan right away, so the last known status shows before the server
		// replies; AccountStatusCallback redraws it afterwards.
		update_account_display();
		return rootView;
		
	}
	
	private void update_account_display()
	{
		// A plan of 1 shows the subscribed text and the unsubscribe control. Any other value,
		// including the 0 set by UnsubCallback, shows not-subscribed. INVISIBLE hides the control
		// but keeps its layout space.
		if(pHelper.get_curr_payment_plan()==1)
		{
			txtSubStatus.setText(context.getResources().getString(R.string.account_subscribed_label));
			txtSubStatus.setTextColor(context.getResources().getColor(R.color.green_text));
			txtSubDetails.setText(context.getResources().getString(R.string.account_subscribed_details));
			cmdUnsub.setVisibility(View.VISIBLE);
		}
		else
		{
			txtSubStatus.setText(context.getResources().getString(R.string.account_notsubscribed_label));
			txtSubStatus.setTextColor(context.getResources().getColor(R.color.red_text));
			txtSubDetails.setText(context.getResources().getString(R.string.account_notsubscribed_details));
			cmdUnsub.setVisibility(View.INVISIBLE);
		}
	}
	
	private void load_order_history()
	{
		// A new adapter is built each time over the shared orderHistory list.
		adapter=new OrderHistoryAdapter(context,orderHistory);
		lvOrders.setAdapter(adapter);
	}
	
	public class AccountStatusCallback implements NetworkCallback{

		@Override
		public void finished(final JSONObject serverResponse) {
			// A null reply does nothing, so accountStatusReturned stays false, and the order
			// callback then won't close the bar either.
			if(serverResponse!=null)
			{
				context.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						try {
							// A non-200 code keeps the stored credit and plan. A missing key
							// throws JSONException, which skips the rest of the try but still lets
							// the flag and redraw below run.
							if(serverResponse.getInt("httpcode")==200)
							{
								pHelper.set_curr_book_credit(serverResponse.getInt("credit"));  
								pHelper.set_curr_payment_plan(serverResponse.getInt("payment_plan"));
							} //otherwise do nothing..
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// If the orders came first, this reply closes the bar; otherwise the
						// message changes and OrderHistoryCallback closes it later.
						if(orderHistoryReturned)
						{
							progBar.change_message("success!");
							progBar.hide();
						}
						else
							progBar.change_message("loading order history..");
						accountStatusReturned=true;
						update_account_display();
					}
				});
			}
			
		}
		
	}
	
	public class OrderHistoryCallback implements NetworkCallback{

		@Override
		public void finished(final JSONObject serverResponse) {
			if(serverResponse!=null)
			{
				context.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						try {
							if(serverResponse.getInt("httpcode")==200)
							{
								// Each order becomes a Hashtable of twelve string fields. A
								// missing key throws, ending the loop, and the orders parsed
								// before it stay in the list.
								JSONArray orders=serverResponse.getJSONArray("orders");
								for(int i=0;i<orders.length();i++)
								{
									JSONObject order=orders.getJSONObject(i);
									Hashtable<String,String> orderParsed=new Hashtable<String,String>();
									orderParsed.put("payment_id",order.getString("payment_id"));
									orderParsed.put("address_id",order.getString("address_id"));
									orderParsed.put("booklet_id",order.getString("booklet_id"));
									orderParsed.put("shipment_id",order.getString("shipment_id"));
									orderParsed.put("refunded_status",order.getString("refunded_status"));
									orderParsed.put("date",order.getString("date"));
									orderParsed.put("product_type",order.getString("product_type"));
									orderParsed.put("to_name",order.getString("to_name"));
									orderParsed.put("to_street_address",order.getString("to_street_address"));
									orderParsed.put("to_city",order.getString("to_city"));
									orderParsed.put("price",order.getString("price"));
									orderParsed.put("order_status",order.getString("order_status"));
									// Orders are appended to the list, which onCreateView creates
									// empty.
									orderHistory.add(orderParsed);
								}
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The mirror of the account callback: the second reply to arrive closes
						// the bar, and the first only changes its message.
						if(accountStatusReturned)
						{
							progBar.change_message("success!");
							progBar.hide();
						}
						else
							progBar.change_message("checking account status..");
						orderHistoryReturned=true;
						load_order_history();
					}
				});
			}
		}
		
	}
	
	public class UnsubCallback implements NetworkCallback{
		
		@Override
		public void finished(final JSONObject serverResponse) {
			if(serverResponse!=null)
			{
				context.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						try {
							if(serverResponse.getInt("httpcode")==200)
							{
								// A 200 code stores plan 0, so update_account_display below
								// switches to the not-subscribed text. The bar closes for any
								// non-null reply.
								pHelper.set_curr_payment_plan(0);
								progBar.change_message("success!");
							}
							else
								progBar.change_message("error!");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						update_account_display();
						progBar.hide();						
					}
				});
			}
		}
		
	}
}
