/*
 * Drives the entrance screen through Robolectric against the server from Host.server(). Each test
 * signs a user up and follows the launcher to EntranceActivity. It then taps drawer rows or
 * buttons and checks the page shown, what was written to prefs and what the server holds. The
 * select, waitFor and shown helpers form the shared path: tap a drawer row, then wait until
 * content_frame holds the expected fragment with a view and no progress dialog is showing. The
 * @Before step clears the selection singleton and rebuilds prefs over the current application, so
 * every test starts from an empty selection.
 */
package com.lorveren.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorveren.android.Host;
import com.lorveren.android.MetaImage;
import com.lorveren.android.R;
import com.lorveren.android.adapters.OptionItemAdapter;
import com.lorveren.android.fragments.AccountFragment;
import com.lorveren.android.fragments.EntranceFragment;
import com.lorveren.android.fragments.PricingFragment;
import com.lorveren.android.fragments.ReferralFragment;
import com.lorveren.android.helpers.PrefHelper;
import com.lorveren.android.helpers.SelectedPhotoArray;
import com.lorveren.android.remote.KindredRemoteInterface;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The drawer and Back, a new booklet, prices, the account, for a logged-in user from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class EntranceJobsTest {
	/**
	 * Prefs over the current application, rebuilt before each test; tests read the booklet id,
	 * status and prices through it, and set the auth key or booklet state to steer the app.
	 */
	PrefHelper prefs;

	/**
	 * Nulls the private static instance field by reflection, so the next getInstance builds a
	 * selection bound to this test's application; without this, photos added in one test would
	 * still be selected in the next.
	 */
	@Before
	public void freshSelection() throws Exception {
		// the selection is a singleton that outlives each test's application
		Field instance = SelectedPhotoArray.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		prefs = new PrefHelper(Host.app());
	}

	@Test
	public void drawerSwapsPagesAndBackWalksTheHistory() {
		Host.signUp("Ann");
		EntranceActivity a = launch();
		ListView list = (ListView) a.findViewById(R.id.drawer_list);
		String[] rows = { "Refer a friend", "How it works", "Pricing", "Account", "Home" };
		// Five rows, and the text of each row's view is compared in order, so adding or moving a
		// row breaks the indexes that select uses below.
		assertEquals(rows.length, list.getCount());
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text)).getText().toString());
		}
		// The launch page is an entrance page; the four taps that follow build a history of
		// Referral, Pricing, Account and then Entrance again.
		assertTrue(shown(a) instanceof EntranceFragment);
		select(a, 0, ReferralFragment.class);
		select(a, 2, PricingFragment.class);
		select(a, 3, AccountFragment.class);
		select(a, 4, EntranceFragment.class);
		assertEquals(4, highlighted(a));
		// Row 1 starts IntroActivity while content_frame still holds an entrance page; the back
		// walk shows it also left a history entry, since the first Back returns to an entrance
		// page highlighted at row 4.
		select(a, 1, EntranceFragment.class);
		assertEquals(IntroActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// Page and highlighted row expected after each Back, newest first, down to the launch
		// page; waitFor is used because each swap may reload its page from the server.
		Class<?>[] back = { EntranceFragment.class, AccountFragment.class, PricingFragment.class, ReferralFragment.class, EntranceFragment.class };
		int[] row = { 4, 3, 2, 0, 4 };
		for (int i = 0; i < back.length; i++) {
			a.onBackPressed();
			assertTrue(back[i].getSimpleName(), back[i].isInstance(waitFor(a, back[i])));
			assertEquals(row[i], highlighted(a));
		}
		// With the history used up, one more Back finishes the activity instead of swapping a
		// page.
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void startNewBookCreatesABookletOnTheServerWithACleanSelection() throws Exception {
		Host.signUp("Ann");
		// An earlier booklet's photo and a finished status, so the tap must treat this as no
		// booklet in progress, create a new one and clear the selection.
		SelectedPhotoArray selection = SelectedPhotoArray.getInstance(Host.app());
		selection.init_new_booklet();
		selection.add(new MetaImage("old", "last booklet's photo", "phone"));
		prefs.set_curr_booklet_status("finished");
		EntranceActivity a = launch();

		a.findViewById(R.id.cmdStartNewBook).performClick();
		assertEquals(StreamSelectActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("started", prefs.get_curr_booklet_status());
		// Fetches the booklet under the id the tap saved in prefs; a 200 with the signed-up
		// creator shows the create reached the server as this user.
		JSONObject booklet = post("api/booklets/" + prefs.get_curr_booklet_id() + "/get/", new JSONObject());
		assertEquals(200, booklet.getInt("httpcode"));
		assertEquals("Ann", booklet.getString("creator_name"));
		// Checked through a SelectedPhotoArray built here, not through the singleton that the tap
		// worked on.
		assertEquals(0, new SelectedPhotoArray(Host.app()).selected_photo_count());
	}

	@Test
	public void startNewBookReportsAFailedCreateAndReusesABookletInProgress() {
		Host.signUp("Ann");
		EntranceActivity a = launch();
		// A wrong auth key makes the create fail: the progress box closes on its error text, no
		// screen starts and the status stays none.
		prefs.set_auth_key("not-the-key");
		a.findViewById(R.id.cmdStartNewBook).performClick();
		assertEquals("error!", closedProgress());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("none", prefs.get_curr_booklet_status());

		// With a booklet in progress (status select), the tap keeps its id and status and goes
		// straight to stream selection.
		prefs.set_curr_booklet_id("7");
		prefs.set_curr_booklet_status("select");
		a.findViewById(R.id.cmdStartNewBook).performClick();
		assertEquals(StreamSelectActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("7", prefs.get_curr_booklet_id());
		assertEquals("select", prefs.get_curr_booklet_status());
	}

	@Test
	public void pricingShowsTheServersPrices() {
		Host.signUp("Ann");
		EntranceActivity a = launch();
		View page = select(a, 2, PricingFragment.class).getView();
		// The prices are kept in prefs as whole cents: 799 is shown as $7.99 and 500 as a $5
		// shipping note.
		assertEquals("$7.99", text(page, R.id.txtOneTimeBook));
		assertEquals("$5 extra per booklet for international shipping", text(page, R.id.txtIntlShipping));
		assertEquals(799, prefs.get_curr_one_time_cost());
		assertEquals(500, prefs.get_curr_shipping_cost());
	}

	@Test
	public void pricingReportsAReplyWithoutPrices() {
		Host.signUp("Ann");
		EntranceActivity a = launch();
		// the server can't be reached
		System.setProperty("lorveren.server", "http://127.0.0.1:9/");
		select(a, 2, PricingFragment.class);
		// The failed request still ends with the progress box closed on its failure message, which
		// is what lets select's wait for the pricing page finish.
		assertEquals("connection failed! try again!!", closedProgress());
	}

	@Test
	public void accountShowsCreditsOrdersAndOpensTheRefundAndUnsubscribePages() throws Exception {
		JSONObject user = Host.signUp("Ann");
		String base = KindredRemoteInterface.getBaseServer(), uid = user.getString("user_id");
		String users = "api/users/" + uid + "/", auth = user.getString("auth_key");
		// Builds, straight through the server, everything the account page lists: a card, an
		// address, one booklet bought once, and a monthly subscription.
		post(users + "register/stripe/", new JSONObject().put("auth_key", auth).put("stripe_token", "tok_visa"));
		String address = post(users + "addresses/create/", new JSONObject().put("auth_key", auth).put("name", "Rose Park")
				.put("street1", "1 Elm St").put("city", "Springfield").put("state", "IL").put("zip", "62701")
				.put("country", "United States")).getString("address_id");
		String booklet = post(users + "booklets/create/", new JSONObject().put("auth_key", auth)).getString("booklet_id");
		String payment = post(users + "purchase/one/", new JSONObject().put("auth_key", auth).put("address_id", address)
				.put("booklet_id", booklet)).getString("payment_id");
		post(users + "subscribe/monthly/", new JSONObject().put("auth_key", auth));
		EntranceActivity a = launch();

		View page = account(a);
		assertEquals("Subscribed", text(page, R.id.txtSubscriptionStatus));
		assertEquals(1, prefs.get_curr_book_credit());
		ListView orders = (ListView) page.findViewById(R.id.lvOrders);
		// Two orders; only the first row is checked. Its label is the three-letter US month in
		// upper case, then a space and the year, so the check holds whatever the run date.
		assertEquals(2, orders.getCount());
		View order = orders.getAdapter().getView(0, null, orders);
		String date = text(order, R.id.txtBookletLabel), month = new SimpleDateFormat("MMM", Locale.US).format(new Date()).toUpperCase(Locale.US);
		assertTrue(date, date.startsWith(month) && date.endsWith(" " + Calendar.getInstance().get(Calendar.YEAR)));
		assertEquals("- order received", text(order, R.id.txtBookletStatus));
		assertEquals("Recipient: Rose Park", text(order, R.id.txtRecipients));

		// Refund asks for confirmation; OK starts an intent for the server's refund page for this
		// payment, and the test fetches that page itself so the server records the request.
		confirm(order.findViewById(R.id.cmdRefund));
		String refund = nextStarted().getData().toString();
		assertEquals(base + "refund/" + payment, refund);
		assertEquals(200, get(refund));

		// Unsubscribe works the same way, with a page keyed by the user id instead of the payment.
		confirm(page.findViewById(R.id.cmdUnsubscribe));
		String unsubscribe = nextStarted().getData().toString();
		assertEquals(base + "unsubscribe/" + uid, unsubscribe);
		assertEquals(200, get(unsubscribe));

		// Reopening the account page reloads from the server, so it now reflects both pages
		// fetched above.
		page = account(a);
		assertEquals("Not subscribed", text(page, R.id.txtSubscriptionStatus));
		assertEquals(View.INVISIBLE, page.findViewById(R.id.cmdUnsubscribe).getVisibility());
		orders = (ListView) page.findViewById(R.id.lvOrders);
		order = orders.getAdapter().getView(0, null, orders);
		assertEquals("Refund requested", text(order, R.id.txtStatus));
		assertEquals(View.INVISIBLE, order.findViewById(R.id.cmdRefund).getVisibility());
	}

	@Test
	public void accountRepliesThatComeAfterTheUserLeftCloseTheProgressBox() {
		Host.signUp("Ann");
		ActivityController<EntranceActivity> entrance = Robolectric.buildActivity(EntranceActivity.class).setup();
		// the server is slow: the user leaves the app and comes back while the account loads
		synchronized (Host.server()) {
			ListView list = (ListView) entrance.get().findViewById(R.id.drawer_list);
			list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
			Host.waitFor(() -> shown(entrance.get()) instanceof AccountFragment, "the account page");
			entrance.pause().stop().restart().start().resume();
			Host.waitFor(() -> shown(entrance.get()) instanceof EntranceFragment, "the entrance page");
		}
		// After the lock is released the late reply still closes the progress box with its success
		// message, though the account page is no longer shown.
		assertEquals("success!", closedProgress());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void pageTextsAreTheSizeOfTheirDimensionsOnADenseScreen() {
		Host.signUp("Ann");
		EntranceActivity a = launch();
		// getDimension gives pixels for the xhdpi density and getTextSize is in pixels too, so
		// each size must match exactly, with zero tolerance.
		float menu = a.getResources().getDimension(R.dimen.menu_button_text_size);
		assertEquals(menu, ((TextView) a.findViewById(R.id.cmdStartNewBook)).getTextSize(), 0);
		assertEquals(a.getResources().getDimension(R.dimen.text_detail_text_size), ((TextView) a.findViewById(R.id.txtBody)).getTextSize(), 0);
		assertEquals(menu, ((TextView) select(a, 0, ReferralFragment.class).getView().findViewById(R.id.cmdAbout)).getTextSize(), 0);
	}

	/** Starts the app from the launcher and follows the splash to the entrance. */
	private static EntranceActivity launch() {
		Host.launch(null);
		return (EntranceActivity) Host.next();
	}

	private static View account(EntranceActivity a) {
		// Row 3 is Account; returns the page's root view only after its load and progress box are
		// done.
		return select(a, 3, AccountFragment.class).getView();
	}

	/** Taps the button and OK in the alert that it shows. */
	private static void confirm(View button) {
		// The dialog showing before the tap is passed to Host.dialog, which these tests use to
		// tell a new alert from an earlier one.
		Dialog before = ShadowDialog.getLatestDialog();
		button.performClick();
		Host.dialog(before).findViewById(R.id.cmdOK).performClick();
	}

	/** Taps a drawer row and waits for the page it shows. */
	private static Fragment select(EntranceActivity a, int row, Class<?> page) {
		ListView list = (ListView) a.findViewById(R.id.drawer_list);
		// The row index serves as both position and id of the click.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return waitFor(a, page);
	}

	/** Waits for the page to show and its progress box, if any, to close (the box is modal). */
	private static Fragment waitFor(EntranceActivity a, Class<?> page) {
		// A page's view can exist while its request is still running, so the wait also needs the
		// latest ProgressDialog to be closed; until both hold the lambda gives null and the wait
		// goes on.
		return Host.waitFor(() -> page.isInstance(shown(a)) && shown(a).getView() != null
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()) ? shown(a) : null, page.getSimpleName());
	}

	private static Fragment shown(EntranceActivity a) {
		// The page shown is whatever fragment fills content_frame.
		return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static int highlighted(EntranceActivity a) {
		// Reads the adapter's selectedIndex field, the row the drawer marks, rather than the
		// ListView's own selection.
		return ((OptionItemAdapter) ((ListView) a.findViewById(R.id.drawer_list)).getAdapter()).selectedIndex;
	}

	/** Waits for the progress box to close and answers its last message. */
	private static String closedProgress() {
		// Matches only a ProgressDialog that is no longer showing, so it waits through the whole
		// request before reading the message it ended on.
		Dialog box = Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing()
				? ShadowDialog.getLatestDialog() : null, "the progress box to close");
		return shadowOf((ProgressDialog) box).getMessage().toString();
	}

	private static Intent nextStarted() {
		// Waits, because the start may only come after a server reply.
		return Host.waitFor(() -> shadowOf(Host.app()).getNextStartedActivity(), "a started activity");
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static JSONObject post(String path, JSONObject body) {
		// Posts straight to the server, bypassing the app's screens, for test setup and checks.
		return new KindredRemoteInterface().make_restful_post(body, KindredRemoteInterface.getBaseServer() + path);
	}

	static int get(String page) throws Exception {
		// Returns only the status code; the body is never read, and the connection is closed even
		// when the call throws.
		HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
		try {
			return c.getResponseCode();
		} finally {
			c.disconnect();
		}
	}
}
