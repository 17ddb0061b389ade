package com.lorveren.android.activities;

import static com.lorveren.android.activities.ShippingJobTest.address;
import static com.lorveren.android.activities.ShippingJobTest.booklet;
import static com.lorveren.android.activities.ShippingJobTest.post;
import static com.lorveren.android.activities.ShippingJobTest.toShipping;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.lorveren.android.Address;
import com.lorveren.android.Host;
import com.lorveren.android.R;
import com.lorveren.android.helpers.PrefHelper;
import com.lorveren.android.remote.KindredRemoteInterface;
import com.stripe.android.Stripe;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The summary's totals and the checkout, through the card form or the card.io stand-in, to the charges. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutJobTest {
	static final String EXPIRY = String.format("%02d", (Calendar.getInstance().get(Calendar.YEAR) + 2) % 100);

	@After
	public void unpaid() {
		Stripe.setIssuesTokens(false);
	}

	/** Next on the shipping screen, with the copies chosen, to the summary and its totals. */
	static ProductSummaryActivity toSummary(ShippingSelectActivity s) {
		s.findViewById(R.id.cmdNext).performClick();
		ProductSummaryActivity summary = (ProductSummaryActivity) Host.next();
		Host.waitFor(() -> text(summary, R.id.txtTotal).length() > 0, "the totals");
		return summary;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String totals(Activity a) {
		return text(a, R.id.txtTitleMonthly) + " " + text(a, R.id.txtBasePrice) + ", " + text(a, R.id.txtShippingTitle) + " "
				+ text(a, R.id.txtShipping) + ", total " + text(a, R.id.txtTotal);
	}

	static JSONArray orders(int count) {
		return Host.waitFor(() -> {
			JSONArray all = post("payment/list/all/", new JSONObject()).getJSONArray("orders");
			return all.length() == count ? all : null;
		}, count + " orders");
	}

	static void typeCard(View form, String number) {
		String[] fields = { number, "12/" + EXPIRY, "123" };
		for (int i = 0; i < fields.length; i++) {
			((EditText) ((ViewGroup) form).getChildAt(i)).setText(fields[i]);
		}
	}

	@Test
	public void oneTimeBookletPaidWithATypedCard() throws Exception {
		PrefHelper p = booklet();
		address("Bea Ray", "Austin", "United States");
		ProductSummaryActivity summary = toSummary(toShipping());
		assertEquals("1 One-time booklet = $7.99, Local shipping free, total $7.99", totals(summary));

		summary.findViewById(R.id.checkoutButton).performClick();
		ViewAnimator screens = (ViewAnimator) summary.paymentDialog.findViewById(R.id.viewAnimator);
		screens.getCurrentView().findViewById(R.id.cmdManual).performClick();
		View manual = screens.getCurrentView();
		TextView error = (TextView) manual.findViewById(R.id.txtError);
		View form = ((ViewGroup) manual.findViewById(R.id.layer)).getChildAt(0);
		typeCard(form, "4242 4242 4242 4241");
		manual.findViewById(R.id.cmdDone).performClick();
		assertEquals("Invalid card number.", error.getText().toString());

		// billing answers unpaid here, and the dialog says so
		typeCard(form, "4242 4242 4242 4242");
		manual.findViewById(R.id.cmdDone).performClick();
		Host.waitFor(() -> error.getText().toString().equals("Stripe auth error"), "the unpaid answer");
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(false, post("credits/", new JSONObject()).getBoolean("payment_present"));

		Stripe.setIssuesTokens(true);
		manual.findViewById(R.id.cmdDone).performClick();
		Activity finished = Host.next();
		// just finished: the pages are still on their way up
		Host.waitFor(() -> Host.texts(finished.findViewById(R.id.RootView)).startsWith("THANK YOU"), "the finished screen");
		assertTrue(post("credits/", new JSONObject()).getBoolean("payment_present"));
		assertEquals("uploading", p.get_curr_booklet_status());
		JSONObject order = orders(1).getJSONObject(0);
		assertEquals("one", order.getString("product_type"));
		assertEquals("Bea Ray", order.getString("to_name"));
		assertEquals("799", order.getString("price"));
		assertEquals(p.get_curr_booklet_id(), order.getString("booklet_id"));
		// the confirmation goes out once every charge has come back
		Host.waitFor(() -> summary.findViewById(R.id.checkoutButton) == null, "the charges to end");
		assertEquals("[[\"" + order.getString("payment_id") + "\"]]", Host.server().confirmations(p.get_user_id()));
		assertNotNull(shadowOf(Host.app()).getNextStartedService());
	}

	@Test
	public void creditsGoFirstAndForeignCopiesPayShipping() throws Exception {
		PrefHelper p = booklet();
		// a past subscriber with one credit left and a card on file
		post("register/stripe/", new JSONObject().put("stripe_token", "tok_saved"));
		post("subscribe/monthly/", new JSONObject());
		// the unsubscribe page the account screen opens
		assertEquals(200, EntranceJobsTest.get(KindredRemoteInterface.getBaseServer() + "unsubscribe/" + p.get_user_id()));
		address("Bea Ray", "Austin", "United States");
		address("Cy Doe", "Toronto", "Canada");
		ShippingSelectActivity s = toShipping();
		ShippingJobTest.row(s, 1).findViewById(R.id.cmdAddMore).performClick();
		ProductSummaryActivity summary = toSummary(s);
		assertEquals("2 One-time booklets = $7.99, Intl shipping $5.00, total $12.99", totals(summary));

		// the card on file is charged without asking: the credit for the first copy, then the one-time price
		summary.findViewById(R.id.checkoutButton).performClick();
		assertTrue(Host.next() instanceof FinishedActivity);
		JSONArray orders = orders(3);
		assertEquals("credit Bea Ray 0", order(orders.getJSONObject(1)));
		assertEquals("one Cy Doe 1299", order(orders.getJSONObject(2)));
	}

	@Test
	public void aPaidBookletSentOnFromTheSummaryKeepsTheUsersStatus() throws Exception {
		PrefHelper p = booklet();
		post("status/finished/", new JSONObject());
		p.set_curr_booklet_status("uploading");
		Host.start(new Intent(Host.app(), ProductSummaryActivity.class).putExtra("addresses", new ArrayList<Address>()));
		LaunchJobsTest.assertScreen(FinishedActivity.class);
		// the summary's last call sets the page count; the server keeps both in memory only
		Host.waitFor(() -> (Integer) record("booklets", p.get_curr_booklet_id(), "pageCount") > 0, "the page count");
		assertEquals("finished", record("users", p.get_user_id(), "status"));
	}

	/** A field of the replacement server's record of a user or booklet. */
	static Object record(String records, String id, String field) {
		return ReflectionHelpers.getField(((Map<?, ?>) ReflectionHelpers.getField(Host.server(), records)).get(id), field);
	}

	static String order(JSONObject o) throws Exception {
		return o.getString("product_type") + " " + o.getString("to_name") + " " + o.getString("price");
	}

	@Test
	public void cardScannedThroughCardIo() throws Exception {
		booklet();
		address("Bea Ray", "Austin", "United States");
		ProductSummaryActivity summary = toSummary(toShipping());
		Stripe.setIssuesTokens(true);
		summary.findViewById(R.id.checkoutButton).performClick();
		ViewAnimator screens = (ViewAnimator) summary.paymentDialog.findViewById(R.id.viewAnimator);
		screens.getCurrentView().findViewById(R.id.cmdScan).performClick();
		Intent scan = shadowOf(summary).getNextStartedActivityForResult().intent;
		assertEquals(CardIOActivity.class.getName(), scan.getComponent().getClassName());
		assertTrue(scan.getBooleanExtra("io.card.payment.requireCVV", false));

		// no camera here: the scanner offers to type the card in
		Activity scanner = Host.start(scan);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent entry = Host.waitFor(() -> shadowOf(scanner).getNextStartedActivityForResult(), "the card entry").intent;
		Activity typed = Host.start(entry);
		String[] fields = { "4242424242424242", "12", EXPIRY, "123" };
		ViewGroup form = (ViewGroup) ((ViewGroup) typed.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < fields.length; i++) {
			((EditText) form.getChildAt(i)).setText(fields[i]);
		}
		form.getChildAt(fields.length).performClick();
		shadowOf(scanner).receiveResult(entry, shadowOf(typed).getResultCode(), shadowOf(typed).getResultIntent());
		shadowOf(summary).clearNextStartedActivities();
		shadowOf(summary).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

		assertTrue(Host.next() instanceof FinishedActivity);
		assertTrue(post("credits/", new JSONObject()).getBoolean("payment_present"));
		assertEquals("one Bea Ray 799", order(orders(1).getJSONObject(0)));
	}

	@Test
	public void aScannedCardThatFailsItsCheckGoesNoFurther() throws Exception {
		booklet();
		address("Bea Ray", "Austin", "United States");
		ProductSummaryActivity summary = toSummary(toShipping());
		summary.findViewById(R.id.checkoutButton).performClick();
		ViewAnimator screens = (ViewAnimator) summary.paymentDialog.findViewById(R.id.viewAnimator);
		TextView error = ReflectionHelpers.getField(summary.paymentDialog, "txtError");
		int year = 2000 + Integer.parseInt(EXPIRY);
		CreditCard[] cards = { new CreditCard("4242424242424241", 12, year, "123"), new CreditCard("4242424242424242", 1, 2020, "123") };
		String[] says = { "Invalid card number.", "Invalid exp date." };
		for (int i = 0; i < cards.length; i++) {
			screens.getCurrentView().findViewById(R.id.cmdScan).performClick();
			Intent scan = shadowOf(summary).getNextStartedActivityForResult().intent;
			shadowOf(summary).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("io.card.payment.scanResult", cards[i]));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(says[i], error.getText().toString());
		}
	}
}
