/*
 * Supplies the list rows for a user's shipping addresses, each with a quantity that the plus and
 * minus buttons change in place on the shared Address objects. A row named "Click to add new" is
 * drawn as an add-address entry and opens the address dialog instead. Tapping a thumbnail or that
 * row stores an address in addressBeingUpdated and shows the dialog, whose status codes reach
 * DialogCallback. DialogCallback may put a new address at the top of the list and starts a worker
 * thread that calls the remote interface with uploadDone. UploadedShipping then copies the
 * server's reply into that same addressBeingUpdated object on the UI thread and refreshes the
 * list.
 */
package com.lorveren.android.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorveren.android.Address;
import com.lorveren.android.CallBack;
import com.lorveren.android.R;
import com.lorveren.android.customviews.CreateAddressDialog;
import com.lorveren.android.helpers.PrefHelper;
import com.lorveren.android.remote.KindredRemoteInterface;
import com.lorveren.android.remote.NetworkCallback;
import com.lorveren.android.remote.NetworkProgressBar;

import io.branch.referral.Branch;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShippingAdapter extends BaseAdapter {
	
	Activity context;
	/**
	 * The constructor stores the caller's list itself rather than a copy, so the caller and the
	 * adapter see the same objects, and changes on either side show after notifyDataSetChanged.
	 */
	public ArrayList<Address> addresses;
	int picWidth;
	Drawable addAddressC;
	Drawable chkSelectedD;
	/**
	 * Address rows pick one of these five icons by position modulo 5, so row 7 gets index 2, the
	 * blue one.
	 */
	Drawable[] envelopesD;
	CreateAddressDialog dialog;
	/**
	 * This is the one address that the dialog, DialogCallback and UploadedShipping all act on. A
	 * new tap replaces it, and an unknown dialog status sets it to null.
	 */
	Address addressBeingUpdated;
	KindredRemoteInterface kri;
	NetworkProgressBar progBar;
	PrefHelper pHelper;
	/**
	 * This one callback instance is passed to every remote call this adapter starts.
	 */
	UploadedShipping uploadDone;
	public DialogCallback dialogCallback;
	
	//this adapter returns a view for each shipping address for a user
	public ShippingAdapter(Activity _context, ArrayList<Address> _addresses, int _picWidth, CreateAddressDialog _dialog) {
		context=_context;
		picWidth=_picWidth;
		addresses=_addresses;
		dialog = _dialog;
		addAddressC = context.getResources().getDrawable(R.drawable.ico_new_address);
		chkSelectedD = context.getResources().getDrawable(R.drawable.ico_checkmark_white);

		envelopesD = new Drawable[5];		//use this to trick out pics in list
		envelopesD[0] = context.getResources().getDrawable(R.drawable.ico_envelope_yellow_wedit);
		envelopesD[1] = context.getResources().getDrawable(R.drawable.ico_envelope_pink_wedit);
		envelopesD[2] = context.getResources().getDrawable(R.drawable.ico_envelope_blue_wedit);
		envelopesD[3] = context.getResources().getDrawable(R.drawable.ico_envelope_green_wedit);
		envelopesD[4] = context.getResources().getDrawable(R.drawable.ico_envelope_grey_wedit);
		kri = new KindredRemoteInterface();
		progBar = new NetworkProgressBar(context);
		pHelper = new PrefHelper(context);
		uploadDone = new UploadedShipping();
		dialogCallback = new DialogCallback();
	}

	public int getCount(){
		return addresses.size();
	}

	public Object getItem(int position){
		return addresses.get(position);
	}

	public long getItemId(int position){
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parentView) {

		// A recycled row keeps the tags and visibility of the row it last showed, so both branches
		// below set every tag and visibility they use.
		View streamView = convertView;
		if (convertView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			streamView = inflater.inflate(R.layout.address_view, null, true);
		}


		//setup views & respond to click events
		final ImageView cmdAdd = (ImageView) streamView.findViewById(R.id.cmdAddMore);
		final ImageView cmdSubtract = (ImageView) streamView.findViewById(R.id.cmdSubtract);
		final TextView txtQuantity = (TextView) streamView.findViewById(R.id.txtQuantity);
		final TextView txtLabel = (TextView) streamView.findViewById(R.id.txtNameLabel);
		final TextView txtAddress = (TextView) streamView.findViewById(R.id.txtAddressLabel);
		final ImageView imgThumb = (ImageView) streamView.findViewById(R.id.imgIcon);
		
		//decide if we need to draw the AddNewAddress or Address
		if (addresses.get(position).name.equals("Click to add new")) {
			//set up the add new address view
			cmdAdd.setTag(-1);
			cmdSubtract.setTag(-1);
			// The row's click listener opens the new-address dialog only for tag -1. Address rows
			// carry their position, which that listener ignores.
			streamView.setTag(-1);
			cmdSubtract.setVisibility(View.GONE);
			cmdAdd.setVisibility(View.GONE);
			txtQuantity.setVisibility(View.GONE);
			txtAddress.setVisibility(View.GONE);
			imgThumb.setImageDrawable(addAddressC);
		}
		else {
			
			//make sure the first address starts with quantity 1
			if (position == 0 && addresses.get(position).quantity == 0) {
				// Only row 0 gets this default, and it is written into the shared Address as the
				// row is drawn, not when the list is built.
				addresses.get(position).quantity = 1;
			}
			
			streamView.setTag(position);
			cmdAdd.setTag(position);
			cmdSubtract.setTag(position);
			
			cmdSubtract.setVisibility(View.VISIBLE);
			cmdAdd.setVisibility(View.VISIBLE);
			txtQuantity.setVisibility(View.VISIBLE);
			txtAddress.setVisibility(View.VISIBLE);
			
			// For example, row 6 gets 6 % 5 = 1, the pink envelope.
			imgThumb.setImageDrawable(envelopesD[position%envelopesD.length]);
		}
		

		// Both kinds of row tag the thumbnail with its position, so its listener can look up the
		// row and check for the add-new name.
		imgThumb.setTag(position);
		set_selected_state(txtQuantity, cmdAdd, cmdSubtract, txtLabel, txtAddress, position);
		txtQuantity.setText(String.valueOf(addresses.get(position).quantity));
		Log.i("ShippingAdapter", "quantity = "+addresses.get(position).quantity+" and street "+addresses.get(position).street1);
		txtLabel.setText(addresses.get(position).name);
		txtAddress.setText(addresses.get(position).street1);
	
		//attach handlers for each of the widgets
		imgThumb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The add-new row's thumbnail starts a new address, as a tap on that row does.
				if (addresses.get((Integer)v.getTag()).name.equals("Click to add new")) {
					launch_new_shipping_dialog();
					return;
				}
				// A Branch "shipping_edit" event is recorded before the dialog opens for an
				// existing address.
				Branch branch = Branch.getInstance(context);
				branch.userCompletedAction("shipping_edit");
				
				int index = (Integer)v.getTag();
				//prep to move to edit an address
				addressBeingUpdated = addresses.get(index);
				
				// The dialog gets the same Address object the list holds, along with
				// dialogCallback, whose callback method handles the CreateAddressDialog status
				// codes.
				dialog.init_dialog(addressBeingUpdated, dialogCallback);
				dialog.show();
			}
		});		
		
		streamView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Address rows hold a position of 0 or more here, so a tap on them does nothing.
				int tagValue = (Integer)v.getTag();
				if (tagValue == -1) {
					launch_new_shipping_dialog();
				}
			}});
		
		cmdAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener uses the position captured when the row was drawn. getView attaches
				// fresh listeners each time a view is reused, so that position matches the row on
				// screen. The quantity has no upper limit.
				Address temp = addresses.get(position);
				temp.quantity++;
				// temp is the same object already in the list, so this stores it back unchanged
				// after the increment has modified it.
				addresses.set(position, temp);
				set_selected_state(txtQuantity, cmdAdd, cmdSubtract, txtLabel, txtAddress, position);
				txtQuantity.setText(String.valueOf(addresses.get(position).quantity));

			}});

		cmdSubtract.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Address temp = addresses.get(position);
				// Clamped at zero: a quantity of 0 gives max(-1, 0) = 0.
				temp.quantity = Math.max(temp.quantity-1, 0);
				addresses.set(position, temp);
				set_selected_state(txtQuantity, cmdAdd, cmdSubtract, txtLabel, txtAddress, position);
				txtQuantity.setText(String.valueOf(addresses.get(position).quantity));
			}});

		return streamView;
	}
	/* this function sets the text colors of the views for the selected state*/
	private void set_selected_state(TextView txtQuantity, ImageView cmdAdd, ImageView cmdSub, TextView txtLabel, TextView txtAddress, int position) {
		// The add-new row always uses the selected colour. An address row does so only while its
		// quantity is above zero.
		if (addresses.get(position).quantity > 0 || addresses.get(position).name.equals("Click to add new")) {
			txtQuantity.setTextColor(context.getResources().getColor(R.color.stream_selected));
			txtLabel.setTextColor(context.getResources().getColor(R.color.stream_selected));
			txtAddress.setTextColor(context.getResources().getColor(R.color.stream_selected));

		}
		else {
			// The quantity, name and street all show as unselected.
			txtQuantity.setTextColor(context.getResources().getColor(R.color.stream_unselected));
			txtLabel.setTextColor(context.getResources().getColor(R.color.stream_unselected));
			txtAddress.setTextColor(context.getResources().getColor(R.color.stream_unselected));
		}
	}
	
	/**
	 * Records a Branch "shipping_add" event, then opens the dialog on a blank Address.
	 * DialogCallback treats an address whose id is empty as new.
	 */
	public void launch_new_shipping_dialog() {
		
		Branch branch = Branch.getInstance(context);
		branch.userCompletedAction("shipping_add");
		
		//make an empty address
		addressBeingUpdated = new Address("", "", "", "","","","", "", "", "",true, 0L);		
		dialog.init_dialog(addressBeingUpdated, dialogCallback);
		dialog.show();
	}
	
	
	/**
	 * Handles the server's reply to any address call. A null reply is ignored. On httpcode 200 it
	 * copies the returned fields into addressBeingUpdated and refreshes the list. A code of 400 or
	 * more shows "error!", and any other code, such as 302, shows the connection message.
	 */
	public class UploadedShipping implements NetworkCallback {
		
		@Override
		public void finished(final JSONObject serverResponse) {
			
			if (serverResponse != null) {
				// The remote calls are started from worker threads, so this work is posted to the
				// UI thread, where the list, the progress bar and addressBeingUpdated are handled.
				context.runOnUiThread(new Runnable() {
	
					@Override
					public void run() {
						
						try {
							if (serverResponse.getInt("httpcode") == 200) {
								
								// For a new address, this object was already inserted at index 0,
								// so its row updates in place. A missing key throws JSONException,
								// which is caught below and skips the remaining fields and
								// progress messages.
								addressBeingUpdated.id = serverResponse.getString("address_id");
								addressBeingUpdated.name = serverResponse.getString("name");
								addressBeingUpdated.street1 = serverResponse.getString("street1");
								addressBeingUpdated.street2 = serverResponse.getString("street2");
								addressBeingUpdated.city = serverResponse.getString("city");
								addressBeingUpdated.state = serverResponse.getString("state");
								addressBeingUpdated.zip = serverResponse.getString("zip");
								addressBeingUpdated.country = serverResponse.getString("country");
								// A country value of "waiting" is shown as "United States".
								if (addressBeingUpdated.country.equals("waiting")) {
									addressBeingUpdated.country = "United States";
								}
								
								addressBeingUpdated.email = serverResponse.getString("email");
								addressBeingUpdated.number = serverResponse.getString("number");
								addressBeingUpdated.completed = serverResponse.getBoolean("completed");
								addressBeingUpdated.last_request = serverResponse.getLong("last_request");
								
								
								//refresh the list with the updated address
								context.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										ShippingAdapter.this.notifyDataSetChanged();
									}});
								progBar.change_message("success!");
								progBar.hide();
		
							} else if (serverResponse.getInt("httpcode") >= 400) {
								
								progBar.change_message("error!");
								progBar.hide();

							} else {
								
								progBar.change_message("connection failed! try again!!");
								progBar.hide();

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}});
			}
		}	
	}

	/**
	 * Turns the dialog's status into list changes and one background remote call. The calls read
	 * addressBeingUpdated when the thread runs.
	 */
	public class DialogCallback implements CallBack {

		@Override
		public void callback(int status) {
			
			// MANUAL_WINDOW saves a full address, EMAIL_WINDOW requests an address from one person by
			// name, email and number, and PHONE_WINDOW sends an update for another person's request
			// with the flag set to true.
			if (status == CreateAddressDialog.MANUAL_WINDOW) {
				
				// Only the manual case shows the progress bar, which UploadedShipping hides again.
				progBar.show("updating list..");
				// A new address is listed here, on the UI thread that the list reads from.
				if (addressBeingUpdated.id.equals("")) {
					// The new address is inserted before the thread starts, so it is listed at
					// once, ahead of the server's reply.
					addresses.add(0, addressBeingUpdated);
					notifyDataSetChanged();
				}
				
				//launch a thread for each option
				new Thread(new Runnable() {
					public void run() {
						// The same empty-id test as above picks between creating and updating.
						if (addressBeingUpdated.id.equals("")) {
							//add a new address
							kri.create_new_address(pHelper.get_user_id(), pHelper.get_auth_key(),
									addressBeingUpdated.name, addressBeingUpdated.street1, addressBeingUpdated.street2,
									addressBeingUpdated.city, addressBeingUpdated.state, addressBeingUpdated.zip,
									addressBeingUpdated.country, addressBeingUpdated.email, addressBeingUpdated.number, 
									uploadDone);
						} else {
							//update existing address
							kri.update_address(pHelper.get_user_id(), pHelper.get_auth_key(),addressBeingUpdated.id,  
								addressBeingUpdated.name, addressBeingUpdated.street1, addressBeingUpdated.street2,
								addressBeingUpdated.city, addressBeingUpdated.state, addressBeingUpdated.zip,
								addressBeingUpdated.country, addressBeingUpdated.email, addressBeingUpdated.number, 
								uploadDone);
						}
					}}).start();
					
			//request new address (needs name, email, number)
			} else if (status == CreateAddressDialog.EMAIL_WINDOW) {
				
				// This follows the manual case but sends only name, email and number, and shows no
				// progress bar.
				if (addressBeingUpdated.id.equals("")) {
					addresses.add(0, addressBeingUpdated);
					notifyDataSetChanged();
				}
				new Thread(new Runnable() {
					public void run() {
						//request completely new address from a single person
						if (addressBeingUpdated.id.equals("")) {
							kri.create_new_address_request(pHelper.get_user_id(), pHelper.get_auth_key(),
								addressBeingUpdated.name, addressBeingUpdated.email, addressBeingUpdated.number, uploadDone);
						//updating existing address entry
						} else {
							kri.update_address_request(pHelper.get_user_id(), pHelper.get_auth_key(), addressBeingUpdated.id,  
									addressBeingUpdated.name, addressBeingUpdated.email, addressBeingUpdated.number, uploadDone);
						}
					}}).start();

			} else if (status == CreateAddressDialog.PHONE_WINDOW) {

				// PHONE_WINDOW comes when the text is started and again when it was sent; the address
				// is listed once.
				if (!addresses.contains(addressBeingUpdated)) {
					addresses.add(0, addressBeingUpdated);
					notifyDataSetChanged();
				}
				Thread t = new Thread(new Runnable() {
					public void run() {
						// This thread builds its own KindredRemoteInterface instead of using the
						// shared kri field.
						KindredRemoteInterface kri = new KindredRemoteInterface();
						kri.update_other_address_request(pHelper.get_user_id(), pHelper.get_auth_key(),
								addressBeingUpdated.id,
								addressBeingUpdated.name, addressBeingUpdated.email, addressBeingUpdated.number , true, uploadDone);
					}
				});
				
				t.start();
				
			//any other status clears the address being edited
			} else {
				// After this, a tap or launch_new_shipping_dialog must set a new address before
				// the next dialog status is handled.
				addressBeingUpdated = null;
			}
		}
		
	}
	
}
