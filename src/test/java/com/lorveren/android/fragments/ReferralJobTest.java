/*
 * Checks the referral page that opens on the first start after the first finished booklet. The
 * link shown must equal the one the server builds from the user's referral id and must load with
 * 200. It is then shared three ways: a send chooser whose text contains it, the clipboard with a
 * toast, and a Facebook share. The Facebook account and the list of posts persist between tests,
 * so both are reset afterwards.
 */
package com.lorveren.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.widget.FacebookDialog;
import com.lorveren.android.Host;
import com.lorveren.android.R;
import com.lorveren.android.activities.EntranceActivity;
import com.lorveren.android.helpers.PrefHelper;
import com.lorveren.android.remote.KindredRemoteInterface;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The referral link, shown and shared by email, clipboard and Facebook (the stand-in's account file). */
@RunWith(RobolectricTestRunner.class)
public class ReferralJobTest {
	@After
	public void noFacebookAccount() {
		System.clearProperty("facebook.graph.file");
		// The posted list is static and outlives the test, so it is emptied here.
		FacebookDialog.posted.clear();
	}

	@Test
	public void referralLinkIsSharedByEmailClipboardAndFacebook() throws Exception {
		JSONObject user = Host.signUp("Ann");
		PrefHelper prefs = new PrefHelper(Host.app());
		// A finished status together with the first-book flag is what routes this start to the
		// referral page.
		prefs.set_curr_booklet_status("finished");
		prefs.set_finished_first_book(true);
		Host.launch(null);
		EntranceActivity a = (EntranceActivity) Host.next();

		// the first start after the first booklet opens on the referral page
		assertTrue(prefs.get_referral_show_status());
		TextView link = (TextView) a.findViewById(R.id.txtReferralLink);
		// The link fills in asynchronously, so the view is polled until it has text.
		String url = Host.waitFor(() -> link.getText().length() > 0 ? link.getText().toString() : null, "the referral link");
		// The expected referral id is fetched from the server independently, so the link can be
		// checked against it.
		String referral = new KindredRemoteInterface().make_restful_post(new JSONObject().put("auth_key", user.getString("auth_key")),
				KindredRemoteInterface.getBaseServer() + "api/user/" + user.getString("user_id") + "/get/referral/").getString("referral_id");
		assertEquals(KindredRemoteInterface.getBaseServer() + "referral/" + referral, url);
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, page.getResponseCode());
		page.disconnect();

		a.findViewById(R.id.cmdShareMail).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual send intent as its extra.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(url));

		a.findViewById(R.id.cmdCopyText).performClick();
		ClipboardManager clipboard = Host.app().getSystemService(ClipboardManager.class);
		assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("copied to clipboard", ShadowToast.getTextOfLatestToast());

		// The share account file makes the Facebook share succeed and record its post.
		System.setProperty("facebook.graph.file", new File(getClass().getResource("/facebook-share.json").toURI()).getPath());
		assertEquals("success", shareByFacebook(a));
		assertEquals(1, FacebookDialog.posted.size());
		// The post carries exactly the referral link.
		assertEquals(url, FacebookDialog.posted.get(0).getString("link"));

		// signed in already, so the share dialog opens at once; with no account it posts nothing
		System.clearProperty("facebook.graph.file");
		assertEquals("cancelled", shareByFacebook(a));
		assertEquals(1, FacebookDialog.posted.size());
	}

	/** Taps the Facebook button, runs the share dialog it opens, hands its result back and answers the progress box's last message. */
	private static String shareByFacebook(EntranceActivity a) {
		a.findViewById(R.id.cmdShareFB).performClick();
		// Polls for the share screen started for a result.
		IntentForResult share = Host.waitFor(() -> shadowOf(a).getNextStartedActivityForResult(), "the share dialog");
		// The share screen is run, and its result code and data are handed back to the referral
		// page as the platform would.
		Activity dialog = Host.start(share.intent);
		shadowOf(a).receiveResult(share.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		// Polls until the latest dialog is no longer showing, then returns its last message,
		// "success" or "cancelled".
		Dialog box = Host.waitFor(() -> ShadowDialog.getLatestDialog().isShowing() ? null : ShadowDialog.getLatestDialog(), "the progress box to close");
		return shadowOf((ProgressDialog) box).getMessage().toString();
	}
}
