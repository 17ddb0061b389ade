/*
 * A multi-pane dialog that collects a recipient's name, email, phone or full postal address into a
 * shared Address object. The constructor only sizes the window, so init_dialog must run before the
 * dialog is shown: it stores the Address and callback, inflates all five panes and puts only the
 * entry pane into the ViewAnimator. Every button routes through onClick, which either calls
 * shiftToScreen to slide between panes or validates with check_errors, copies the fields into
 * currAddress, reports the pane to the callback and dismisses. importCallback fills the form
 * fields from a picked contact URI. The phone path also asks the server for an address id on a
 * background thread and then opens the messaging app.
 */
package com.lorveren.android.customviews;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.lorveren.android.Address;
import com.lorveren.android.R;
import com.lorveren.android.adapters.ShippingAdapter;
import com.lorveren.android.helpers.AnimationHelper;
import com.lorveren.android.helpers.PrefHelper;
import com.lorveren.android.remote.KindredRemoteInterface;
import com.lorveren.android.remote.NetworkCallback;
import com.lorveren.android.remote.NetworkProgressBar;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAddressDialog extends Dialog implements View.OnClickListener {

	/**
	 * Pane indices used by shiftToScreen, check_errors and the callback. Their order matters:
	 * shiftToScreen compares currState with UNKNOWN_WINDOW, so BASE and MANUAL count as lying
	 * before the unknown pane, and EMAIL and PHONE as lying after it.
	 */
	public static final int BASE_WINDOW = 0;
	public static final int MANUAL_WINDOW = 1;
	public static final int UNKNOWN_WINDOW = 2;
	public static final int EMAIL_WINDOW = 3;
	public static final int PHONE_WINDOW = 4;
	/**
	 * Request codes passed to the host Activity's startActivityForResult for the contact picker
	 * and the SMS screen.
	 */
	public static final int CONTACT_PICKER_RESULT = 1001;
	public static final int SMS_MESSAGE_RESULT = 1002;

	/**
	 * Pane roots. init_dialog nulls them and inflates them anew each time, so widgets from an
	 * earlier address are never reused.
	 */
	View vEntry, vUnknown, vEmail, vPhone, vManual, vline2;

    EditText editEName, editEEmail,editPName, editPPhone, editMName, editMEmail, editMAddress, editMCity, editMState,
            editMZip;
	EditText[] requiredViews = { editMName, editMAddress, editMCity, editMState, editMZip };

	Spinner editCountry;
	Button cmdExit, cmdViewUnknown, cmdViewManual, cmdEmailRequest, cmdPhoneRequest, cmdManualCancel, cmdManualFinish,
			cmdPhoneCancel, cmdEmailCancel, cmdPhoneFinish, cmdUnknownCancel, cmdEmailFinish;

	/**
	 * Shared by the panes, the finish handlers and the phone path's background thread. It must be
	 * set before any init_*_view runs, because those methods read it to prefill fields.
	 */
	public Address currAddress;
	/**
	 * Index of the pane now shown. shiftToScreen reads it before overwriting it, to choose the
	 * slide direction when going to the unknown pane.
	 */
	int currState;
	AnimationHelper aniHelper;
	Context context;
	ViewAnimator vAnimator;
	View nextView;
	/**
	 * Backing list of dataAdapter. importCallback may append to it, so it must be the same list
	 * instance the adapter was built with.
	 */
	ArrayList<String> countries;
	ArrayAdapter<String> dataAdapter;

	NetworkProgressBar progBar;
	PrefHelper pHelper;

	ShippingAdapter.DialogCallback callback;

    int nextState;

	/**
	 * The window width comes from PrefHelper and the height wraps the content. Clearing the
	 * background drawable leaves only the inflated layouts visible. No pane exists yet at this
	 * point.
	 */
	public CreateAddressDialog(Context ctx) {
		super(ctx);
		context = ctx;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_shipping);

		vAnimator = (ViewAnimator) findViewById(R.id.viewAnimator);

		progBar = new NetworkProgressBar(context);
		pHelper = new PrefHelper(context);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = pHelper.get_window_width();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.horizontalMargin = 0;
        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawable(null);
	}

	/**
	 * The cast requires the dialog's Context to be an Activity. Cancel gets half the window width
	 * and the two choice buttons get width/1.2. For a 600 px window that gives 300 and 500 px.
	 */
	private void init_entry_view() {
		vEntry = ((Activity) context).getLayoutInflater().inflate(R.layout.main_edit_shipping, null, true);
		cmdExit = (Button) vEntry.findViewById(R.id.cmdCancel);
		cmdViewManual = (Button) vEntry.findViewById(R.id.cmdManual);
		cmdViewUnknown = (Button) vEntry.findViewById(R.id.cmdUnknown);

		cmdViewManual.setOnClickListener(this);
		cmdExit.setOnClickListener(this);
		cmdViewUnknown.setOnClickListener(this);

        cmdExit.getLayoutParams().width = pHelper.get_window_width() / 2;
        cmdExit.getLayoutParams().height = pHelper.get_menu_button_height();
        cmdExit.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.menu_button_text_size));

        cmdViewManual.getLayoutParams().width = (int)((double)pHelper.get_window_width() / 1.2);
        cmdViewManual.getLayoutParams().height = pHelper.get_menu_button_height();
        cmdViewManual.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.menu_button_text_size));

        cmdViewUnknown.getLayoutParams().width = (int)((double)pHelper.get_window_width() / 1.2);
        cmdViewUnknown.getLayoutParams().height = pHelper.get_menu_button_height();
        cmdViewUnknown.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.menu_button_text_size));
	}

	/**
	 * Same sizing rules as the entry pane. Its cancel button returns to BASE_WINDOW and its two
	 * request buttons lead to the email and phone panes.
	 */
	private void init_unknown_view() {
		vUnknown = ((Activity) context).getLayoutInflater().inflate(R.layout.unknown_edit_shipping, null, true);
		cmdUnknownCancel = (Button) vUnknown.findViewById(R.id.cmdCancel);
		cmdPhoneRequest = (Button) vUnknown.findViewById(R.id.cmdPhone);
		cmdEmailRequest = (Button) vUnknown.findViewById(R.id.cmdEmail);

		cmdUnknownCancel.setOnClickListener(this);
		cmdPhoneRequest.setOnClickListener(this);
		cmdEmailRequest.setOnClickListener(this);

        cmdPhoneRequest.getLayoutParams().width = (int)((double)pHelper.get_window_width() / 1.2);
        cmdPhoneRequest.getLayoutParams().height = pHelper.get_menu_button_height();
        cmdPhoneRequest.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.menu_button_text_size));

        cmdUnknownCancel.getLayoutParams().width = pHelper.get_window_width() / 2;
        cmdUnknownCancel.getLayoutParams().height = pHelper.get_menu_button_height();
        cmdUnknownCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.menu_button_text_size));

        cmdEmailRequest.getLayoutParams().width = (int)((double)pHelper.get_window_width() / 1.2);
        cmdEmailRequest.getLayoutParams().height = pHelper.get_menu_button_height();
        cmdEmailRequest.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.menu_button_text_size));

	}

	/**
	 * The import button gets its own listener instead of this dialog's onClick, so it never
	 * reaches the onClick dispatch.
	 */
	private void init_phone_view() {
		vPhone = ((Activity) context).getLayoutInflater().inflate(R.layout.phone_edit_shipping, null, true);
		Button cmdImportContact = (Button) vPhone.findViewById(R.id.cmdImportContacts);
		cmdPhoneCancel = (Button) vPhone.findViewById(R.id.cmdCancel);
		cmdPhoneFinish = (Button) vPhone.findViewById(R.id.cmdDone);
		editPName = (EditText) vPhone.findViewById(R.id.etxtName);
		editPPhone = (EditText) vPhone.findViewById(R.id.etxtPhone);

		cmdPhoneFinish.setOnClickListener(this);
		cmdPhoneCancel.setOnClickListener(this);

		cmdImportContact.setOnClickListener(new ImportContactClickResponse());

		// An empty id marks an address that has not been saved, which leaves the fields blank. The
		// literal text "null" is treated like a missing value, so it is never shown. id itself
		// must not be null, or equals throws.
		if (!currAddress.id.equals("")) {
			if (currAddress.number != null && !currAddress.number.equals("null")) {
				editPPhone.setText(currAddress.number);
			}

			if (currAddress.name != null && !currAddress.name.equals("null")) {
                editPName.setText(currAddress.name);
			}
		}

        cmdImportContact.getLayoutParams().width = (int)((double)pHelper.get_window_width() / 1.2);
        cmdImportContact.getLayoutParams().height = pHelper.get_menu_button_height();
        cmdImportContact.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.menu_button_text_size));


        cmdPhoneCancel.getLayoutParams().width = pHelper.get_window_width() / 2;
        cmdPhoneCancel.getLayoutParams().height = pHelper.get_menu_button_height();
        cmdPhoneCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.menu_button_text_size));

        cmdPhoneFinish.getLayoutParams().width = pHelper.get_window_width() / 2;
        cmdPhoneFinish.getLayoutParams().height = pHelper.get_menu_button_height();
        cmdPhoneFinish.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.menu_button_text_size));

        // Inputs are 90% of the configured input height, truncated. A height of 105 gives 94.
        editPName.getLayoutParams().height = (int)((double)pHelper.get_input_text_height() * 0.9);
        editPPhone.getLayoutParams().height = (int)((double)pHelper.get_input_text_height() * 0.9);
	}

	/**
	 * Mirrors the phone pane, prefilling email and name for a saved address with the same null and
	 * "null" filtering.
	 */
	private void init_email_view() {
		vEmail = ((Activity) context).getLayoutInflater().inflate(R.layout.email_edit_shipping, null, true);
		Button cmdImportContact = (Button) vEmail.findViewById(R.id.cmdImportContacts);
		cmdEmailCancel = (Button) vEmail.findViewById(R.id.cmdCancel);
		cmdEmailFinish = (Button) vEmail.findViewById(R.id.cmdDone);
		editEName = (EditText) vEmail.findViewById(R.id.etxtName);
		editEEmail = (EditText) vEmail.findViewById(R.id.etxtEmail);

		cmdEmailCancel.setOnClickListener(this);
		cmdEmailFinish.setOnClickListener(this);
		cmdImportContact.setOnClickListener(new ImportContactClickResponse());

		if (!currAddress.id.equals("")) {
			if (currAddress.email != null && !currAddress.email.equals("null")) {
				editEEmail.setText(currAddress.email);
			}

			if (currAddress.name != null && !currAddress.name.equals("null")) {
                editEName.setText(currAddress.name);
			}
		}

        cmdImportContact.getLayoutParams().width = (int)((double)pHelper.get_window_width() / 1.2);
        cmdImportContact.getLayoutParams().height = pHelper.get_menu_button_height();
        cmdImportContact.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.menu_button_text_size));


        cmdEmailCancel.getLayoutParams().width = pHelper.get_window_width() / 2;
        cmdEmailCancel.getLayoutParams().height = pHelper.get_menu_button_height();
        cmdEmailCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.menu_button_text_size));

        cmdEmailFinish.getLayoutParams().width = pHelper.get_window_width() / 2;
        cmdEmailFinish.getLayoutParams().height = pHelper.get_menu_button_height();
        cmdEmailFinish.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.menu_button_text_size));

        editEName.getLayoutParams().height = (int)((double)pHelper.get_input_text_height() * 0.9);
        editEEmail.getLayoutParams().height = (int)((double)pHelper.get_input_text_height() * 0.9);
	}

	/**
	 * Besides building the widgets, this sets up the country spinner and prefills a saved address.
	 * It must run before importCallback, which writes into countries and dataAdapter.
	 */
	private void init_manual_view() {
		vManual = ((Activity) context).getLayoutInflater().inflate(R.layout.manual_edit_shipping, null, true);
		Button cmdImportContact = (Button) vManual.findViewById(R.id.cmdImportContacts);
		editMName = (EditText) vManual.findViewById(R.id.etxtName);
		editMEmail = (EditText) vManual.findViewById(R.id.etxtEmail);
		editMAddress = (EditText) vManual.findViewById(R.id.etxtAddress);
		editMCity = (EditText) vManual.findViewById(R.id.etxtCity);
		editMState = (EditText) vManual.findViewById(R.id.etxtState);
		editMZip = (EditText) vManual.findViewById(R.id.etxtZip);
		editCountry = (Spinner) vManual.findViewById(R.id.spinCountry);

		cmdImportContact.setOnClickListener(new ImportContactClickResponse());

        cmdImportContact.getLayoutParams().width = (int)((double)pHelper.get_window_width() / 1.2);
        cmdImportContact.getLayoutParams().height = pHelper.get_menu_button_height();
        cmdImportContact.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.menu_button_text_size));


		// Enter on key-down moves focus through the fields in the order name, address, city,
		// state, zip. Returning false lets the default editor handling still run.
		editMName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						editMAddress.requestFocus();
					}
				}
				return false;
			}
		});

		editMAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						editMCity.requestFocus();
					}
				}
				return false;
			}
		});

		editMCity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						editMState.requestFocus();
					}
				}
				return false;
			}
		});

		editMState.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						editMZip.requestFocus();
					}
				}
				return false;
			}
		});

        vline2 = vManual.findViewById(R.id.vline2);

		// currAddress.country must not be null here, or equals throws. "waiting" and the empty
		// string are both replaced by "United States", and the default is written back into
		// currAddress too.
		String country = currAddress.country;

		if (country.equals("waiting") || country.equals("")) {
			country = "United States";
			currAddress.country = "United States";
		}

		// The country list is one comma-separated string from PrefHelper.
		String[] list = pHelper.get_country_list().split(",");

		countries = new ArrayList<String>();

		// Stays -1 when no list entry matches the country. Empty entries produced by split, such
		// as the one between two adjacent commas, are not added to the spinner, so the index is
		// the position in countries, not in list.
		int selectedIndex = -1;

		// When a name appears more than once, the last match wins because selectedIndex is
		// overwritten. For "Canada,,United States" and country "United States", countries becomes
		// [Canada, United States] and selectedIndex is 1.
		for (int i = 0; i < list.length; i++) {
			if (list[i].length() > 0) {
				countries.add(list[i]);
				if (country.length() > 0) {
					if (list[i].equals(country)) {
						selectedIndex = countries.size() - 1;
					}
				} else {
					if (list[i].equals("United States")) {
						selectedIndex = countries.size() - 1;
					}
				}
			}
		}

		dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, countries);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		editCountry.setAdapter(dataAdapter);
		editCountry.setSelection(selectedIndex);

		// Unlike the email and phone panes, name, street, city, state and zip are set without the
		// null or "null" checks; only email is filtered.
		if (!currAddress.id.equals("")) {
			editMName.setText(currAddress.name);
			if (currAddress.email != null && !currAddress.email.equals("null")) {
				editMEmail.setText(currAddress.email);
			}
			editMAddress.setText(currAddress.street1);
			editMCity.setText(currAddress.city);
			editMState.setText(currAddress.state);
			editMZip.setText(currAddress.zip);
		}

		cmdManualFinish = (Button) vManual.findViewById(R.id.cmdDone);
		cmdManualCancel = (Button) vManual.findViewById(R.id.cmdCancel);

		cmdManualFinish.setOnClickListener(this);
		cmdManualCancel.setOnClickListener(this);

        cmdManualFinish.getLayoutParams().width = pHelper.get_window_width() / 2;
        cmdManualFinish.getLayoutParams().height = pHelper.get_menu_button_height();
        cmdManualFinish.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.menu_button_text_size));

        cmdManualCancel.getLayoutParams().width = pHelper.get_window_width() / 2;
        cmdManualCancel.getLayoutParams().height = pHelper.get_menu_button_height();
        cmdManualCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.menu_button_text_size));

        editMName.getLayoutParams().height = (int)((double)pHelper.get_input_text_height() * 0.9);
        editMEmail.getLayoutParams().height = (int)((double)pHelper.get_input_text_height() * 0.9);
        editMAddress.getLayoutParams().height = (int)((double)pHelper.get_input_text_height() * 0.9);
        editMCity.getLayoutParams().height = (int)((double)pHelper.get_input_text_height() * 0.9);
        editMState.getLayoutParams().height = (int)((double)pHelper.get_input_text_height() * 0.9);
        editMZip.getLayoutParams().height = (int)((double)pHelper.get_input_text_height() * 0.9);
        editCountry.getLayoutParams().height = (int)((double)pHelper.get_input_text_height() * 0.9);

        // City and zip share one width, and state and country share another, so the four fields
        // line up in two columns.
        editMCity.getLayoutParams().width = pHelper.get_address_city_width();
        editMState.getLayoutParams().width = pHelper.get_address_state_width();
        editMZip.getLayoutParams().width = pHelper.get_address_city_width();
        editCountry.getLayoutParams().width = pHelper.get_address_state_width();

        vline2.getLayoutParams().height = (int)((double)pHelper.get_input_text_height() * 0.9);
	}

	/**
	 * Uses the window token of one field from each of the three form panes. It throws unless
	 * init_dialog has already created those fields.
	 */
	private void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editMName.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(editEName.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(editPName.getWindowToken(), 0);
	}

	/**
	 * Order matters: callback and address are stored before the init_*_view calls read them.
	 * removeAllViews drops panes from a previous use. Only the entry pane is added, and the others
	 * are added when shiftToScreen moves to them.
	 */
	public void init_dialog(Address address, ShippingAdapter.DialogCallback cb) {
		callback = cb;
		currAddress = address;
		aniHelper = new AnimationHelper();
        vAnimator.removeAllViews();
		vEmail = null;
		vEntry = null;
		vManual = null;
		vPhone = null;
		vUnknown = null;
		init_entry_view();
		init_manual_view();
		init_unknown_view();
		init_email_view();
		init_phone_view();
		currState = BASE_WINDOW;
        vAnimator.addView(vEntry);
        vAnimator.showNext();
	}

	/**
	 * Each lookup keeps only the first matching row, so a contact with several emails, phones or
	 * postal addresses contributes just one of each. Values it cannot find stay as empty strings.
	 */
	public void importCallback(Uri contactData) {
		// The last path segment of the picked contact URI is the contact id. It is used as the
		// CONTACT_ID selection argument for the email, phone and postal tables.
		String id = contactData.getLastPathSegment();
		String name = "";
		String email = "";
		String phone = "";
		String street = "";
		String city = "";
		String state = "";
		String zip = "";
		String country = "";

		Cursor cursor = context.getContentResolver().query(Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?",
				new String[] { id }, null);
		if (cursor.moveToFirst()) {
			int emailIdx = cursor.getColumnIndex(Email.DATA);
			email = cursor.getString(emailIdx);
		}
		cursor.close();

		cursor = context.getContentResolver().query(Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
				new String[] { id }, null);
		if (cursor.moveToFirst()) {
			int phoneIdx = cursor.getColumnIndex(Phone.DATA);
			phone = cursor.getString(phoneIdx);
		}
		cursor.close();

		// The display name is read from the picked contact URI itself, not from a data table.
		cursor = context.getContentResolver().query(contactData, null, null, null, null);
		if (cursor.moveToFirst()) {
			int nameIdx = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			name = cursor.getString(nameIdx);
		}
		cursor.close();

		cursor = context.getContentResolver().query(StructuredPostal.CONTENT_URI, null,
				ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + "=?", new String[] { id }, null);
		if (cursor.moveToFirst()) {
			int streetIdx = cursor.getColumnIndex(StructuredPostal.STREET);
			int cityIdx = cursor.getColumnIndex(StructuredPostal.CITY);
			int stateIdx = cursor.getColumnIndex(StructuredPostal.REGION);
			int zipIdx = cursor.getColumnIndex(StructuredPostal.POSTCODE);
			int countryIdx = cursor.getColumnIndex(StructuredPostal.COUNTRY);

			street = cursor.getString(streetIdx);
			city = cursor.getString(cityIdx);
			state = cursor.getString(stateIdx);
			zip = cursor.getString(zipIdx);
			country = cursor.getString(countryIdx);
		}

		cursor.close();

        // The same contact data goes into all three panes, whichever pane the import was started
        // from.
        editEName.setText(name);
        editPName.setText(name);
		editMName.setText(name);

        editEEmail.setText(email);
		editMEmail.setText(email);

        editPPhone.setText(phone);

		editMAddress.setText(street);
		editMCity.setText(city);
		editMState.setText(state);
		editMZip.setText(zip);


		// add a country the list doesn't know yet so it can be selected
		int index = countries.indexOf(country);
		// getString may return null for a missing column value, so null and empty countries are
		// neither added nor selected, and the spinner keeps its earlier selection.
		if (index < 0 && country != null && !country.equals("")) {
			countries.add(country);
			index = countries.size() - 1;
			dataAdapter.notifyDataSetChanged();
		}

		if (index >= 0) {
			editCountry.setSelection(index);
		}
	}

	/**
	 * Returns true when any required field on the given pane is empty. It first paints every field
	 * white, so red marks from an earlier failed attempt, even on another pane, are cleared.
	 * Screen values other than MANUAL, EMAIL and PHONE check nothing and return false.
	 */
	private boolean check_errors(int screen) {

		boolean errors = false;


        editMName.setBackgroundColor(Color.WHITE);
        editPName.setBackgroundColor(Color.WHITE);
        editEName.setBackgroundColor(Color.WHITE);

        editMEmail.setBackgroundColor(Color.WHITE);
        editEEmail.setBackgroundColor(Color.WHITE);
        editPPhone.setBackgroundColor(Color.WHITE);

        editMAddress.setBackgroundColor(Color.WHITE);
        editMCity.setBackgroundColor(Color.WHITE);
        editMState.setBackgroundColor(Color.WHITE);
        editMZip.setBackgroundColor(Color.WHITE);
        editCountry.setBackgroundColor(Color.WHITE);

		switch (screen) {
		case MANUAL_WINDOW:
			// Emptiness is tested on the raw text, before the trim the finish handlers apply.
			if (editMName.getText().toString().length() == 0) {
				errors = true;
                editMName.setBackgroundColor(Color.RED);
			}

			if (editMAddress.getText().toString().length() == 0) {
				errors = true;
                editMAddress.setBackgroundColor(Color.RED);
			}

			if (editMCity.getText().toString().length() == 0) {
				errors = true;
                editMCity.setBackgroundColor(Color.RED);
			}

			if (editMState.getText().toString().length() == 0) {
				errors = true;
                editMState.setBackgroundColor(Color.RED);
			}

			if (editMZip.getText().toString().length() == 0) {
				errors = true;
                editMZip.setBackgroundColor(Color.RED);
			}

			// In the manual pane every field is required except email.
			if (editCountry.getSelectedItem().toString().length() == 0) {
				errors = true;
                editCountry.setBackgroundColor(Color.RED);
			}
			break;

		case EMAIL_WINDOW:

			if (editEEmail.getText().toString().length() == 0) {
				errors = true;
                editEEmail.setBackgroundColor(Color.RED);
			}

			if (editEName.getText().toString().length() == 0) {
				errors = true;
                editEName.setBackgroundColor(Color.RED);
			}

			break;

		case PHONE_WINDOW:

			if (editPPhone.getText().toString().length() == 0) {
				errors = true;
                editPPhone.setBackgroundColor(Color.RED);
			}

			if (editPName.getText().toString().length() == 0) {
				errors = true;
                editPName.setBackgroundColor(Color.RED);
			}

			break;
		}

		return errors;
	}

	/**
	 * The ViewAnimator is used as a stack. Moving forward appends the target pane and shows it;
	 * moving back shows the previous child and removes the one being left. For example, entry →
	 * unknown → phone gives children [entry, unknown, phone]. Phone cancel targets UNKNOWN while
	 * currState is 4, so it slides right, shows unknown and removes phone.
	 */
	private void shiftToScreen(int state) {
		closeKeyboard();

        boolean shiftToLeft = true;
        // Captured before any switching, because after showPrevious getCurrentView returns the new
        // pane and the wrong view would be removed.
        View currView = vAnimator.getCurrentView();

		switch (state) {
		case BASE_WINDOW:
			nextView = vEntry;
            shiftToLeft = false;
			break;
		case EMAIL_WINDOW:
			nextView = vEmail;
            shiftToLeft = true;
			break;
		case PHONE_WINDOW:
			nextView = vPhone;
            shiftToLeft = true;
			break;
		case MANUAL_WINDOW:
			nextView = vManual;
            shiftToLeft = true;
			break;
		case UNKNOWN_WINDOW:
			nextView = vUnknown;
            // Coming from BASE (0) or MANUAL (1) the unknown pane is new and is pushed. Coming
            // from EMAIL (3) or PHONE (4) it is already the previous child, so the slide goes
            // back.
            if (currState < UNKNOWN_WINDOW) {
                shiftToLeft = true;
            } else {
                shiftToLeft = false;
            }
			break;
		}

        if (shiftToLeft) {
            vAnimator.addView(nextView);
            vAnimator.setInAnimation(aniHelper.inFromRightAnimation());
            vAnimator.setOutAnimation(aniHelper.outToLeftAnimation());
            vAnimator.showNext();
        } else {
            vAnimator.setInAnimation(aniHelper.inFromLeftAnimation());
            vAnimator.setOutAnimation(aniHelper.outToRightAnimation());
            vAnimator.showPrevious();
            vAnimator.removeView(currView);
        }

		// Updated last, so the UNKNOWN case above sees the pane being left.
		currState = state;
	}

	/**
	 * Launches the system contact picker through the host Activity. The result goes to that
	 * Activity under CONTACT_PICKER_RESULT, not to this dialog; importCallback takes the picked
	 * contact URI.
	 */
	public class ImportContactClickResponse implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Perform action on click
			Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			((Activity) context).startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);
		}
    }

    /**
     * The message body ends with currAddress.id, so this must run only after the server response
     * has set the id. The recipient is currAddress.number.
     */
    private void initiateTextMessage() {
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        smsIntent.putExtra("sms_body","Hey! I want to send you a gift! Can you fill your mailing address in here? shop.example/addresses/" + currAddress.id);
        smsIntent.putExtra("address", currAddress.number);
        smsIntent.putExtra("exit_on_sent", true);
        smsIntent.setType("vnd.android-dir/mms-sms");
        ((Activity) context).startActivityForResult(smsIntent, SMS_MESSAGE_RESULT);
    }


	/**
	 * Dispatches by comparing the clicked view with each button field.
	 */
	@Override
	public void onClick(View v) {
		if (v == cmdManualFinish) {
			if (!check_errors(MANUAL_WINDOW)) {
				currAddress.name = editMName.getText().toString().trim();
				currAddress.email = editMEmail.getText().toString().trim();
                // The phone number always comes from the phone pane's field, which holds only what
                // was prefilled, imported or typed there.
                currAddress.number = editPPhone.getText().toString().trim();
				currAddress.street1 = editMAddress.getText().toString().trim();
				currAddress.city = editMCity.getText().toString().trim();
				currAddress.state = editMState.getText().toString().trim();
				currAddress.zip = editMZip.getText().toString().trim();
				currAddress.country = editCountry.getSelectedItem().toString().trim();

                // A quantity of 0 is raised to 1 before the address is reported.
                if (currAddress.quantity == 0) {
                    currAddress.quantity = 1;
                }

                // The callback runs before dismiss, while currAddress holds the values just saved.
                callback.callback(MANUAL_WINDOW);

                dismiss();
			}
		} else if (v == cmdManualCancel) {
			shiftToScreen(BASE_WINDOW);
		} else if (v == cmdExit) {
			dismiss();
		} else if (v == cmdViewUnknown) {
			shiftToScreen(UNKNOWN_WINDOW);
		} else if (v == cmdViewManual) {
			shiftToScreen(MANUAL_WINDOW);
		} else if (v == cmdEmailRequest) {
			shiftToScreen(EMAIL_WINDOW);
		} else if (v == cmdPhoneRequest) {
			shiftToScreen(PHONE_WINDOW);
		} else if (v == cmdPhoneCancel) {
			shiftToScreen(UNKNOWN_WINDOW);
		} else if (v == cmdEmailCancel) {
			shiftToScreen(UNKNOWN_WINDOW);
		} else if (v == cmdUnknownCancel) {
			shiftToScreen(BASE_WINDOW);
		} else if (v == cmdEmailFinish) {
			if (!check_errors(EMAIL_WINDOW)) {

				currAddress.name = editEName.getText().toString().trim();
				currAddress.email = editEEmail.getText().toString().trim();
                // Like the manual path, the email path stores the phone pane's number and forces
                // the country to "United States".
                currAddress.number = editPPhone.getText().toString().trim();
				currAddress.country = "United States";

                callback.callback(EMAIL_WINDOW);
                dismiss();
			}
		} else if (v == cmdPhoneFinish) {
			if (!check_errors(PHONE_WINDOW)) {
				// The progress bar stays up until the server answers, because the background
				// request calls hide or hands off to the UI thread.
				progBar.show("retrieving link from server..");
                currAddress.name = editPName.getText().toString().trim();
                // The email comes from the email pane's field, not from the phone pane.
                currAddress.email = editEEmail.getText().toString().trim();
                currAddress.number = editPPhone.getText().toString().trim();
				currAddress.country = "United States";

				// The request runs off the UI thread. The result handling reaches UI work through
				// runOnUiThread.
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						KindredRemoteInterface kri = new KindredRemoteInterface();
						kri.create_empty_address_request(pHelper.get_user_id(), pHelper.get_auth_key(), currAddress.name,
								currAddress.email, currAddress.number, new NetworkCallback() {
									@Override
									public void finished(JSONObject serverResponse) {

										// A null response, a non-200 code or a JSON error all end
										// at the hide call below. Only a 200 response returns
										// early, because its UI runnable hides the bar itself.
										if (serverResponse != null) {
											try {
												int code = serverResponse.getInt("httpcode");

												if (code == 200) {
													// The id is written into the shared currAddress
													// before the SMS screen is opened, since
													// initiateTextMessage puts it into the message body.
													currAddress.id = serverResponse.getString("address_id");
													((Activity) context).runOnUiThread(new Runnable() {
														@Override
														public void run() {
															progBar.change_message("success!");
                                                            initiateTextMessage();
                                                            progBar.change_message("sent to SMS!");
                                                            progBar.hide();
														}
													});
													return;
												} else {
													progBar.change_message("failed!");
												}

											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
										progBar.hide();
									}
								});
					}

				});

				t.start();
                // Runs right after the thread starts, without waiting for the server. The callback
                // may therefore see currAddress before its id has been set, and the dialog is
                // dismissed while the request is still in flight.
                callback.callback(PHONE_WINDOW);
                dismiss();
			}
		}
	}
}
