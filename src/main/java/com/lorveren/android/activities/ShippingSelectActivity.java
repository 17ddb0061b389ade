/*
 * Lets the user pick shipping addresses and a copy count for each, then hands the expanded list to
 * ProductSummaryActivity. onCreate shows a progress bar and, on a background thread, requests all
 * addresses and marks the user as needing shipment. DownloadedShipping builds the address list on
 * the UI thread, appends an entry for adding a new address, restores counts from the "selected"
 * extra and attaches a ShippingAdapter. Results from the contact picker and the text message
 * screen come back through onActivityResult to the address dialog and the adapter.
 */
package com.lorveren.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.facebook.AppEventsLogger;
import com.lorveren.android.Address;
import com.lorveren.android.R;
import com.lorveren.android.adapters.ShippingAdapter;
import com.lorveren.android.customviews.CreateAddressDialog;
import com.lorveren.android.customviews.KindredAlertDialog;
import com.lorveren.android.helpers.PrefHelper;
import com.lorveren.android.remote.KindredRemoteInterface;
import com.lorveren.android.remote.NetworkCallback;
import com.lorveren.android.remote.NetworkProgressBar;

import io.branch.referral.Branch;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShippingSelectActivity extends Activity
{
	Button cmdNext, cmdBack;
	ListView shippingSelectLV;
	KindredRemoteInterface kri;
	PrefHelper pHelper;
	CreateAddressDialog addressDialog;
	ShippingAdapter sAdapter;
	NetworkProgressBar progBar;
    /**
     * Callback passed to the address download; it fills addresses and builds the adapter.
     */
    DownloadedShipping downloadDone;
    Activity context;
    /**
     * Stays null until a 200 response arrives; after that its last element is always the add-new
     * entry.
     */
    ArrayList<Address> addresses;
    /**
     * Addresses chosen earlier, passed back in the "selected" extra. Each occurrence adds one to
     * the matching address's quantity.
     */
    ArrayList<Address> prevSelected;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shipping_select);
        context = this;
        kri = new KindredRemoteInterface();
        pHelper = new PrefHelper(this);
        downloadDone = new DownloadedShipping();
        // With no extras, prevSelected stays null and no earlier choices are restored.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            prevSelected = extras.getParcelableArrayList("selected");
        }

        progBar = new NetworkProgressBar(this);
		progBar.show("retrieving addresses..");

        // Both requests run on one background thread, the shipment status call being issued after
        // the download call returns; its result is not used.
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                kri.download_all_addresses(pHelper.get_user_id(),
                        pHelper.get_auth_key(),
                        downloadDone);
                kri.set_user_status_need_shipment(pHelper.get_user_id(),
                        pHelper.get_auth_key());
            }
        }).start();

		cmdBack = (Button) findViewById(R.id.cmdBack);
		cmdBack.getLayoutParams().width = pHelper.get_menu_button_width();
		cmdBack.getLayoutParams().height = pHelper.get_menu_button_height();
		cmdBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.menu_button_text_size));

		cmdNext = (Button) findViewById(R.id.cmdNext);
		cmdNext.getLayoutParams().width = pHelper.get_menu_button_width();
		cmdNext.getLayoutParams().height = pHelper.get_menu_button_height();
		cmdNext.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.menu_button_text_size));

		shippingSelectLV = (ListView) findViewById(R.id.lvShippingAddresses);

        // One dialog instance is passed to the adapter, and onActivityResult sends contact picker
        // results to this same instance.
        addressDialog = new CreateAddressDialog(this);


		cmdNext.setOnClickListener(new View.OnClickListener() {

		@Override
        public void onClick(View v)
        {
            // Each address is repeated once per unit of quantity. With A at 2, B at 0 and C at 1,
            // selected becomes A, A, C.
            ArrayList<Address> selected = new ArrayList<Address>();
            // addresses stays null until the download has succeeded
            if(addresses != null)
            {
                for(int i = 0; i < addresses.size(); i++)
                {
                    if(addresses.get(i).quantity > 0)
                    {
                        for(int j = 0; j< addresses.get(i).quantity; j++)
                        {
                            selected.add(addresses.get(i));
                        }
                    }
                }
            }
            // An empty selection shows a warning and leaves the user on this screen.
            if(selected.size() == 0)
            {
                KindredAlertDialog kad = new KindredAlertDialog(context, "If you don't select an address, we don't know where to ship it!", false);
                kad.show();
            }
            else
            {
                Intent i = new Intent(getApplicationContext(),ProductSummaryActivity.class);
                i.putExtra("addresses", selected);
                startActivity(i);
            }


        }
		});
		//setup the back button
		cmdBack.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			// Opens RearrangeActivity without an "activity" extra, so its own back navigation goes
			// to photo selection. This activity is not finished.
			Branch.getInstance(getApplicationContext()).userCompletedAction("shipping_back_press");
			Intent i = new Intent(getApplicationContext(),RearrangeActivity.class);
			startActivity(i);
		}
		});
	}
	@Override
	public void onStart()
	{
        super.onStart();
        Branch.getInstance(this).initUserSession();
        Branch.getInstance(this).userCompletedAction("ShippingPageView");
	}
	@Override
	public void onStop()
	{
        super.onStop();
        Branch.getInstance(this).closeSession();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results other than RESULT_OK are only logged.
		if(resultCode == RESULT_OK)
		{
			switch(requestCode)
			{
				// The contact picker hands the returned Uri to the address dialog for import.
				case CreateAddressDialog.CONTACT_PICKER_RESULT:
					// The Uri of the picked contact is passed to the address dialog to fill in its
					// fields.
					Uri result = data.getData();
					addressDialog.importCallback(result);
					break;
				// The text message screen calls the adapter's dialog callback with PHONE_WINDOW. No
				// progress is shown here: only the adapter's own bar is hidden when the server answers.
				case CreateAddressDialog.SMS_MESSAGE_RESULT:
					sAdapter.dialogCallback.callback(CreateAddressDialog.PHONE_WINDOW);
					break;
			}
		}
		else
		{
			Log.w("ShippingSelectResult" , "Warning: activity result not ok");
		}
	}

    @Override
    public void onResume()
    {
        super.onResume();
        AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
    }

    /**
     * Handles the address list response. A null response shows a connection failure, a code of 400
     * or above shows an error, and any other code that is not 200 is treated as a failed
     * connection.
     */
    public class DownloadedShipping implements NetworkCallback
    {
        @Override
        public void finished(final JSONObject serverResponse)
        {
            if(serverResponse != null)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            if(serverResponse.getInt("httpcode") == 200)
                            {
                                // A new list replaces any earlier one, so counts restored from
                                // prevSelected start from the values parsed here.
                                addresses = new ArrayList<Address>();
                                JSONArray addressList = serverResponse.getJSONArray("addresses");
                                for(int i = 0; i < addressList.length(); i++)
                                {
                                    JSONObject obj = (JSONObject) addressList.get(i);
                                    addresses.add(new Address(obj.getString("address_id"),
                                            obj.getString("name"),
                                            obj.getString("street1"),
                                            obj.getString("street2"),
                                            obj.getString("city"),
                                            obj.getString("state"),
                                            obj.getString("zip"),
                                            obj.getString("country"),
                                            obj.getString("email"),
                                            obj.getString("number"),
                                            obj.getBoolean("completed"),
                                            obj.getLong("last_request")));
                                    // Addresses whose country is "waiting" are shown as "United
                                    // States".
                                    if(addresses.get(i).country.equals("waiting"))
                                    {
                                        addresses.get(i).country = "United States";
                                    }
                                }
                                // Appended after the server's addresses with an empty id, so a
                                // list of size 1 means the server returned none.
                                addresses.add(new Address("","Click to add new", "", "", "","","","","","",false,0));

                                if(prevSelected != null)
                                {
                                    for(int i = 0; i < prevSelected.size(); i++)
                                    {
                                        Address ad = prevSelected.get(i);
                                        for(int j = 0; j < addresses.size(); j++)
                                        {
                                            Address servAd = addresses.get(j);
                                            // Matching by id, so an address chosen twice earlier
                                            // gets quantity 2 here.
                                            if(ad.id.equals(servAd.id))
                                            {
                                                servAd.quantity++;
                                                addresses.set(j, servAd);
                                            }
                                        }
                                    }
                                }

                                progBar.change_message("success!");
                                progBar.hide();
                                // The adapter gets half the menu button width and the shared
                                // address dialog.
                                sAdapter = new ShippingAdapter(context, addresses, pHelper.get_menu_button_width()/2, addressDialog);
                                shippingSelectLV.setAdapter(sAdapter);

                                // With no saved addresses, the new-address dialog opens at once.
                                if(addresses.size() == 1){sAdapter.launch_new_shipping_dialog();} //first time, so launch the new shipping dialog

                            }
                            else if(serverResponse.getInt("httpcode") >= 400)
                            {
                                progBar.change_message("error!");
                                progBar.hide();
                            }
                            else
                            {
                                progBar.change_message("connection failed! try again!!");
                                progBar.hide();
                            }
                        }
                        catch(JSONException e)
                        {
                            // A malformed response is logged and shown as an error. addresses keeps
                            // the entries parsed before the failure, but no adapter shows them.
                            e.printStackTrace();
                            progBar.change_message("error!");
                            progBar.hide();
                        }
                    }
                });
            }
            else
            {
                progBar.change_message("connection failed! try again!!");
                progBar.hide();
            }
        }

    }
}
