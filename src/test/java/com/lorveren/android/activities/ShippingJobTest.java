/*
 * Robolectric tests that drive the shipping-address screen against a test server. post() calls the
 * server as the signed-in user, address() creates addresses and addresses() lists them, and
 * booklet() resets shared statics and builds a booklet in review. Each test calls booklet() first,
 * because its sign-up stores the auth key and user id that every post() needs, and then
 * toShipping(). screen(), type() and fill() step through the address dialog's ViewAnimator.
 * Results that reach the server are checked by polling addresses() through waitForAddress(). The
 * Contacts provider answers the app's contact lookups for a single person.
 */
package com.lorveren.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.lorveren.android.Address;
import com.lorveren.android.Host;
import com.lorveren.android.MetaImage;
import com.lorveren.android.R;
import com.lorveren.android.helpers.PrefHelper;
import com.lorveren.android.helpers.SelectedPhotoArray;
import com.lorveren.android.remote.KindredRemoteInterface;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The addresses and their copies on ShippingSelectActivity, and CreateAddressDialog's four ways to add one. */
@RunWith(RobolectricTestRunner.class)
public class ShippingJobTest {
	/** A call of the logged-in user to the server, through the app's KindredRemoteInterface. */
	static JSONObject post(String path, JSONObject body) throws Exception {
		// The auth key goes into the body and the user id into the path, so both must already be
		// stored, as booklet()'s sign-up does.
		PrefHelper p = new PrefHelper(Host.app());
		return new KindredRemoteInterface().make_restful_post(body.put("auth_key", p.get_auth_key()),
				KindredRemoteInterface.getBaseServer() + "api/users/" + p.get_user_id() + "/" + path);
	}

	/**
	 * Creates an address directly on the server, bypassing the dialog. Street, state and zip are
	 * fixed, and email and number are sent as empty strings rather than left out.
	 */
	static JSONObject address(String name, String city, String country) throws Exception {
		return post("addresses/create/", new JSONObject().put("name", name).put("street1", "1 Elm St").put("street2", "")
				.put("city", city).put("state", "ST").put("zip", "12345").put("country", country).put("email", "").put("number", ""));
	}

	/**
	 * Reads the addresses as the server holds them, which is how the tests check what the dialog
	 * actually sent.
	 */
	static JSONArray addresses() throws Exception {
		return post("addresses/list/", new JSONObject()).getJSONArray("addresses");
	}

	/** A logged-in user with a booklet in review: a web photo, a note, a phone photo, three web photos, a blank, the back cover. */
	static PrefHelper booklet() throws Exception {
		// the selection, the database and the local broadcasts are statics that outlive each test's application
		Host.freshStatics();
		// Clearing the singleton makes the next getInstance build a manager for this test's
		// application, so receivers from an earlier test's instance are not reused.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		Host.signUp("Ann");
		PrefHelper p = new PrefHelper(Host.app());
		// The booklet id comes from the server's create reply, so the booklet exists server-side
		// before the status and selection are set locally.
		p.set_curr_booklet_id(post("booklets/create/", new JSONObject()).getString("booklet_id"));
		p.set_curr_booklet_status("review");
		SelectedPhotoArray a = SelectedPhotoArray.getInstance(Host.app());
		// The selection is emptied and reinitialised before any image is added, so images left
		// over from another test cannot shift the positions used below.
		a.clean_up_booklet();
		a.init_new_booklet();
		File photo = new File(Host.app().getFilesDir(), "photo1.png");
		// Copies the PNG test resource into the app's files dir, so the phone image below points
		// at a real file path.
		try (InputStream in = ShippingJobTest.class.getResourceAsStream("/server/data/page.png")) {
			Files.write(photo.toPath(), in.readAllBytes());
		}
		// Five images are added in order: w0, then the phone image at index 1 in place of w1, then
		// w2, w3 and w4.
		for (int i = 0; i < 5; i++) {
			MetaImage image = new MetaImage("w" + i, "web" + i, 0, "image/png", 1000, "facebook");
			// Both URLs of each web image point at the test server's copy of the same PNG.
			image.largeurl = image.thumburl = Host.server().baseUrl() + "data/page.png";
			if (i == 1) {
				image = new MetaImage("1", "photo1", 0, "image/png", 1000, "phone");
				// The phone image's large URL is a local file path, and its thumb URL repeats its
				// id "1".
				image.largeurl = photo.getPath();
				image.thumburl = "1";
			}
			a.add(image);
		}
		a.entitle(1, "Happy birthday");
		return p;
	}

	/** The shipping screen, started as RearrangeActivity's Next starts it, once its addresses are in. */
	static ShippingSelectActivity toShipping() {
		ShippingSelectActivity s = (ShippingSelectActivity) Host.start(new Intent(Host.app(), ShippingSelectActivity.class));
		// waitFor polls until sAdapter is non-null. The adapter is only set once the address list
		// has loaded, so rows can be read safely after this returns.
		Host.waitFor(() -> s.sAdapter, "the addresses");
		return s;
	}

	static View row(ShippingSelectActivity s, int i) {
		ListView list = (ListView) s.findViewById(R.id.lvShippingAddresses);
		// Passing a null convertView builds a new row view on every call. To click a row and then
		// read its changed state, the caller must keep the same view, as the tests do with bea and
		// cy.
		return list.getAdapter().getView(i, null, list);
	}

	static String name(ShippingSelectActivity s, int i) {
		return ((TextView) row(s, i).findViewById(R.id.txtNameLabel)).getText().toString();
	}

	/** The address dialog's screen in view, after clicking the button given on the screen before. */
	static View screen(int button) {
		// The latest dialog is the one whose current screen holds the button. Clicking it advances
		// the animator, and the screen now in view is returned, so buttons must be given in the
		// order the screens appear.
		ViewAnimator screens = (ViewAnimator) ShadowDialog.getLatestDialog().findViewById(R.id.viewAnimator);
		screens.getCurrentView().findViewById(button).performClick();
		return screens.getCurrentView();
	}

	static void type(View screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static void fill(View manual, String name, String street, String country) {
		type(manual, R.id.etxtName, name);
		type(manual, R.id.etxtAddress, street);
		type(manual, R.id.etxtCity, "Leeds");
		type(manual, R.id.etxtState, "WY");
		type(manual, R.id.etxtZip, "LS1");
		Spinner countries = (Spinner) manual.findViewById(R.id.spinCountry);
		// Selects by matching item text. With no match the selection stays unchanged, and if the
		// text appears twice the last match wins.
		for (int i = 0; i < countries.getCount(); i++) {
			if (countries.getItemAtPosition(i).equals(country)) countries.setSelection(i);
		}
	}

	static JSONObject waitForAddress(String name) {
		// Returns the first server address with the name, or null to keep waitFor polling until it
		// appears.
		return Host.waitFor(() -> {
			JSONArray all = addresses();
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getString("name").equals(name)) return all.getJSONObject(i);
			}
			return null;
		}, name + " at the server");
	}

	@Test
	public void copiesPerAddressAndNextWithNoneRefused() throws Exception {
		booklet();
		address("Bea Ray", "Austin", "United States");
		address("Cy Doe", "Toronto", "Canada");
		ShippingSelectActivity s = toShipping();
		assertEquals("Bea Ray", name(s, 0));
		assertEquals("Cy Doe", name(s, 1));
		assertEquals("Click to add new", name(s, 2));
		// the first address starts with one copy; − takes it away, and the row shows unselected
		View bea = row(s, 0);
		assertEquals("1", ((TextView) bea.findViewById(R.id.txtQuantity)).getText().toString());
		// Two presses starting from 1 end at 0, which shows that − stops at zero instead of going
		// negative.
		bea.findViewById(R.id.cmdSubtract).performClick();
		bea.findViewById(R.id.cmdSubtract).performClick();
		TextView quantity = (TextView) bea.findViewById(R.id.txtQuantity);
		assertEquals("0", quantity.getText().toString());
		int unselected = s.getResources().getColor(R.color.stream_unselected);
		assertEquals(unselected, quantity.getCurrentTextColor());
		assertEquals(unselected, ((TextView) bea.findViewById(R.id.txtNameLabel)).getCurrentTextColor());

		s.findViewById(R.id.cmdNext).performClick();
		Dialog refused = Host.dialog(null);
		assertEquals("If you don't select an address, we don't know where to ship it!",
				((TextView) refused.findViewById(R.id.txtMessage)).getText().toString());
		// No activity is started while no address has copies.
		assertEquals(null, shadowOf(s).getNextStartedActivity());
		refused.findViewById(R.id.cmdOK).performClick();

		View cy = row(s, 1);
		// Cy starts at 0, because only the first address begins with one copy, so two presses give
		// 2.
		cy.findViewById(R.id.cmdAddMore).performClick();
		cy.findViewById(R.id.cmdAddMore).performClick();
		assertEquals("2", ((TextView) cy.findViewById(R.id.txtQuantity)).getText().toString());
		assertEquals(s.getResources().getColor(R.color.stream_selected), ((TextView) cy.findViewById(R.id.txtQuantity)).getCurrentTextColor());
		s.findViewById(R.id.cmdNext).performClick();
		Intent summary = shadowOf(s).getNextStartedActivity();
		assertEquals(ProductSummaryActivity.class.getName(), summary.getComponent().getClassName());
		ArrayList<Address> copies = summary.getParcelableArrayListExtra("addresses");
		// One Address is sent per copy, so Cy's two copies give two entries, and Bea at 0 gives
		// none.
		assertEquals(2, copies.size());
		assertEquals("Cy Doe", copies.get(1).name);
		assertEquals("Canada", copies.get(1).country);
	}

	@Test
	public void addressTypedInAndEditedWithItsCountry() throws Exception {
		PrefHelper p = booklet();
		// an empty entry in the country list must not shift the country chosen
		p.set_country_list("United States,,Canada,Mexico");
		ShippingSelectActivity s = toShipping();
		// no address yet: the dialog opens by itself
		View manual = screen(R.id.cmdManual);
		// The name is blank while every other field is filled, so the refusal can only come from
		// the missing name.
		fill(manual, "", "2 Oak Rd", "Canada");
		manual.findViewById(R.id.cmdDone).performClick();
		assertTrue("a missing name is refused in the dialog", ShadowDialog.getLatestDialog().isShowing());
		// a street of spaces passes the dialog, and the server refuses it (431)
		fill(manual, "Dee Fox", "   ", "Canada");
		manual.findViewById(R.id.cmdDone).performClick();
		Host.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> Host.texts(d.getWindow().getDecorView()).contains("error!")), "the refusal");
		// Nothing was stored, so the refused street left no partial address on the server.
		assertEquals(0, addresses().length());

		// The last row is always the "Click to add new" row, and clicking it reopens the dialog.
		row(s, s.sAdapter.getCount() - 1).performClick();
		manual = screen(R.id.cmdManual);
		fill(manual, "Dee Fox", "2 Oak Rd", "Canada");
		manual.findViewById(R.id.cmdDone).performClick();
		JSONObject dee = waitForAddress("Dee Fox");
		assertEquals("Canada", dee.getString("country"));
		// The new row replaces its temporary entry with the id the server returned.
		Host.waitFor(() -> dee.getString("address_id").equals(s.sAdapter.addresses.get(0).id), "the list to take the new id");

		// The row icon opens the dialog pre-filled for editing that address.
		row(s, 0).findViewById(R.id.imgIcon).performClick();
		manual = screen(R.id.cmdManual);
		assertEquals("Canada", ((Spinner) manual.findViewById(R.id.spinCountry)).getSelectedItem());
		assertEquals("2 Oak Rd", ((EditText) manual.findViewById(R.id.etxtAddress)).getText().toString());
		type(manual, R.id.etxtCity, "York");
		manual.findViewById(R.id.cmdDone).performClick();
		Host.waitFor(() -> waitForAddress("Dee Fox").getString("city").equals("York"), "the edit");
		assertEquals("Canada", waitForAddress("Dee Fox").getString("country"));
		// One address remains, so the edit updated Dee Fox instead of creating a second address.
		assertEquals(1, addresses().length());
	}

	@Test
	public void addNewRowsEnvelopeStartsANewAddressThatTheListHearsOf() throws Exception {
		// booklet() returns the PrefHelper, so the country list can be set before the screen
		// starts.
		booklet().set_country_list("United States,Canada");
		address("Bea Ray", "Austin", "United States");
		ShippingSelectActivity s = toShipping();
		// With one address listed, row 1 is the add-new row, and its icon also starts a new
		// address.
		row(s, 1).findViewById(R.id.imgIcon).performClick();
		View manual = screen(R.id.cmdManual);
		// a street of spaces, which the server refuses
		fill(manual, "Dee Fox", "   ", "Canada");
		manual.findViewById(R.id.cmdDone).performClick();
		Host.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> Host.texts(d.getWindow().getDecorView()).contains("error!")), "the refusal");
		// After the refusal the add-new row is still last, and the adapter and ListView counts
		// agree, so no stray row was added or left.
		assertEquals("Click to add new", name(s, s.sAdapter.getCount() - 1));
		assertEquals(s.sAdapter.getCount(), ((ListView) s.findViewById(R.id.lvShippingAddresses)).getCount());
	}

	@Test
	public void addressAskedForByEmailAndByTextMessage() throws Exception {
		booklet();
		ShippingSelectActivity s = toShipping();
		// "Unknown" leads to a screen that offers email or text message, and the second call picks
		// the email screen.
		screen(R.id.cmdUnknown);
		View email = screen(R.id.cmdEmail);
		type(email, R.id.etxtName, "Eve Lin");
		type(email, R.id.etxtEmail, "eve@example.com");
		email.findViewById(R.id.cmdDone).performClick();
		JSONObject eve = waitForAddress("Eve Lin");
		assertEquals("eve@example.com", eve.getString("email"));
		Host.waitFor(() -> eve.getString("address_id").equals(s.sAdapter.addresses.get(0).id), "the list to take the new id");

		row(s, s.sAdapter.getCount() - 1).performClick();
		screen(R.id.cmdUnknown);
		View phone = screen(R.id.cmdPhone);
		type(phone, R.id.etxtName, "Finn Oak");
		type(phone, R.id.etxtPhone, "5550100");
		phone.findViewById(R.id.cmdDone).performClick();
		// The SMS app is started for a result, so its intent is read from the pending for-result
		// starts.
		Intent sms = Host.waitFor(() -> shadowOf(s).getNextStartedActivityForResult(), "the text message").intent;
		JSONObject finn = waitForAddress("Finn Oak");
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("5550100", sms.getStringExtra("address"));
		// The body ends with a link built from the id the server gave Finn's address.
		assertTrue(sms.getStringExtra("sms_body").endsWith(" shop.example/addresses/" + finn.getString("address_id")));
		// sent: the server hears that the request went out
		shadowOf(s).receiveResult(sms, Activity.RESULT_OK, null);
		Host.waitFor(() -> waitForAddress("Finn Oak").optBoolean("sent"), "the request marked sent");
		Host.waitFor(() -> finn.getString("address_id").equals(s.sAdapter.addresses.get(0).id), "the list to take the new id");
		// listed once, and no box left over the list
		assertEquals(3, s.sAdapter.getCount());
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		assertEquals("Finn Oak", name(s, 0));
		assertEquals("Eve Lin", name(s, 1));
	}

	@Test
	public void addressFilledFromAContact() throws Exception {
		booklet();
		// Registering under the ContactsContract authority routes the activity's contact queries
		// to the Contacts class below.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		ShippingSelectActivity s = toShipping();
		View manual = screen(R.id.cmdManual);
		manual.findViewById(R.id.cmdImportContacts).performClick();
		Intent pick = shadowOf(s).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picked URI ends in contact id 7, the only id the provider returns rows for.
		shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals("Gil Moss", ((EditText) manual.findViewById(R.id.etxtName)).getText().toString());
		manual.findViewById(R.id.cmdDone).performClick();
		JSONObject gil = waitForAddress("Gil Moss");
		assertEquals("9 Pine Way", gil.getString("street1"));
		assertEquals("Cork", gil.getString("city"));
		assertEquals("Ireland", gil.getString("country"));
		assertEquals("gil@example.com", gil.getString("email"));
		assertEquals("5550177", gil.getString("number"));
	}

	/** The phone's contacts: one person, id 7, as the contact picker and ContactsContract queries see them. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Data queries filter on the contact id in their selection args, while the picked
			// contact's URI carries the id as its last segment.
			String id = args != null ? args[0] : uri.getLastPathSegment();
			// With args, the kind is the last segment (…/data/emails gives "emails"). Without
			// args, it is the second-to-last (…/contacts/7 gives "contacts", with id "7").
			String kind = uri.getPathSegments().get(uri.getPathSegments().size() - (args != null ? 1 : 2));
			String[][] rows = {
				{ "emails", ContactsContract.CommonDataKinds.Email.DATA, "gil@example.com" },
				{ "phones", ContactsContract.CommonDataKinds.Phone.NUMBER, "5550177" },
				{ "contacts", ContactsContract.Contacts.DISPLAY_NAME, "Gil Moss" } };
			MatrixCursor c;
			if (kind.equals("postals")) {
				// These are the StructuredPostal street, city, region, postcode and country
				// columns.
				c = new MatrixCursor(new String[] { "data4", "data7", "data8", "data9", "data10" });
				// Any id but 7 gets an empty cursor with the same columns, so a lookup finds
				// nothing instead of failing.
				if (id.equals("7")) c.addRow(new Object[] { "9 Pine Way", "Cork", "Munster", "T12", "Ireland" });
				return c;
			}
			for (String[] r : rows) {
				if (r[0].equals(kind)) {
					c = new MatrixCursor(new String[] { r[1] });
					if (id.equals("7")) c.addRow(new Object[] { r[2] });
					return c;
				}
			}
			// A kind that is not handled gets a null cursor.
			return null;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded, so queries reach it.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
