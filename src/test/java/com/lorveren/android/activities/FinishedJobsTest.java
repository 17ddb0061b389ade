/*
 * Covers the end of a booklet: the PhotoUploadService run that sends its pages, the
 * FinishedActivity screen that watches it, and the share dialog. Booklets come from
 * ShippingJobTest's booklet and post helpers. uploading marks one as paid for and stuck
 * mid-upload, launch follows the launcher to the finished screen, runUploads runs the service the
 * app started, and countUploadsFinished counts the service's uploadFinished broadcasts. Tests then
 * compare the screen's text, the status in prefs and the server's record of the booklet. The
 * @After step clears the Facebook state a share leaves behind.
 */
package com.lorveren.android.activities;

import static com.lorveren.android.activities.ShippingJobTest.booklet;
import static com.lorveren.android.activities.ShippingJobTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;

import com.lorveren.android.Decoration;
import com.lorveren.android.Host;
import com.lorveren.android.R;
import com.lorveren.android.helpers.FacebookHelper;
import com.lorveren.android.helpers.PrefHelper;
import com.lorveren.android.helpers.SelectedPhotoArray;
import com.lorveren.android.remote.KindredRemoteInterface;
import com.lorveren.android.remote.PhotoUploadService;
import com.facebook.Session;
import com.facebook.widget.FacebookDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** The upload and the finished screen, and the share dialog. */
@RunWith(RobolectricTestRunner.class)
public class FinishedJobsTest {
	/**
	 * Clears the graph file property, the posted list and both static sessions, so a share in one
	 * test leaves no open session for the next.
	 */
	@After
	public void noAccount() {
		System.clearProperty("facebook.graph.file");
		FacebookDialog.posted.clear();
		// the share opened a publish session, which the Facebook helper keeps in a static
		ReflectionHelpers.setStaticField(FacebookHelper.class, "fbSession", null);
		Session.setActiveSession(null);
	}

	/** A booklet paid for (the summary set its page count) whose upload was under way when the app closed. */
	static PrefHelper uploading(int serverPages) throws Exception {
		// Sets the server's page count with no decoration, as the summary step would; the server
		// then expects serverPages pages and reports any it lacks as missing.
		PrefHelper p = booklet();
		p.set_curr_booklet_status("uploading");
		post("booklets/" + p.get_curr_booklet_id() + "/set/page/count/", new JSONObject().put("page_count", serverPages).put("decoration_id", "none"));
		return p;
	}

	/** From the launcher to the finished screen, once it shows the state the booklet's status gives. */
	static FinishedActivity launch(String state) {
		Host.launch(null);
		FinishedActivity f = (FinishedActivity) Host.next();
		// Polls until the root view's texts begin with the state, so the screen is read only after
		// the status check has settled it.
		Host.waitFor(() -> screen(f).startsWith(state), state);
		return f;
	}

	static String screen(Activity a) {
		return Host.texts(a.findViewById(R.id.RootView));
	}

	/** Runs the upload service that the app started. */
	static void runUploads() {
		// Waits for the start intent and runs the service with it by hand; Robolectric records
		// service starts without running them.
		Intent service = Host.waitFor(() -> shadowOf(Host.app()).getNextStartedService(), "the upload service");
		Robolectric.buildService(PhotoUploadService.class, service).create().startCommand(0, 1);
	}

	@Test
	public void pagesLostAtTheServerAreSentAgainThenDoneGoesToTheSplash() throws Exception {
		PrefHelper p = uploading(8);
		// the app had sent every page, but the server has none of them
		for (int i = 0; i < 8; i++) {
			SelectedPhotoArray.getInstance(Host.app()).set_upload_status(i, false);
		}
		AtomicInteger finished = countUploadsFinished();
		// POOR CONNECTION is what the screen shows while pages are missing at the server, and Done
		// stays hidden until the upload ends.
		FinishedActivity f = launch("POOR CONNECTION");
		assertEquals(View.INVISIBLE, f.findViewById(R.id.cmdDone).getVisibility());

		runUploads();
		Host.waitFor(() -> screen(f).startsWith("SUCCESS"), "the upload");
		assertEquals("finished", p.get_curr_booklet_status());
		// one "finished" once the last page is in, and nothing sent again
		assertEquals(1, finished.get());
		assertNull(shadowOf(Host.app()).getNextStartedService());

		JSONObject book = new KindredRemoteInterface().make_restful_post(new JSONObject(),
				KindredRemoteInterface.getBaseServer() + "api/booklets/" + p.get_curr_booklet_id() + "/get/");
		JSONArray pages = book.getJSONArray("images");
		StringBuilder sources = new StringBuilder();
		for (int i = 0; i < pages.length(); i++) {
			sources.append(pages.getJSONObject(i).getString("source")).append(' ');
		}
		// The server's pages follow the booklet's order, eight in all to match the page count,
		// ending with the blank and back cover pages.
		assertEquals("facebook kindrednote phone facebook facebook facebook kindredblank kindredbackcover ", sources.toString());
		assertEquals("Happy birthday", pages.getJSONObject(1).getString("caption"));
		// The facebook page keeps its remote URL, while the phone page at index 2 is served back
		// from the upload.
		assertEquals(Host.server().baseUrl() + "data/page.png", pages.getJSONObject(0).getString("large_url"));
		// the phone photo went up as its file
		HttpURLConnection photo = (HttpURLConnection) new URL(pages.getJSONObject(2).getString("large_url")).openConnection();
		assertEquals("image/jpeg", photo.getContentType());
		assertTrue(photo.getInputStream().readAllBytes().length > 0);

		ShadowDialog.getLatestDialog().dismiss();
		// Done finishes the screen and starts the splash.
		f.findViewById(R.id.cmdDone).performClick();
		assertTrue(f.isFinishing());
		assertEquals(SplashActivity.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aMissingIndexPastTheBookletIsNotResent() throws Exception {
		// The server is told twelve pages while the booklet has eight.
		PrefHelper p = uploading(12);
		// the booklet's eight pages are in; the server still counts twelve
		for (int i = 0; i < 8; i++) {
			SelectedPhotoArray.getInstance(Host.app()).set_upload_status(i, false);
			post("booklets/" + p.get_curr_booklet_id() + "/nonimage/add/", new JSONObject().put("index", i).put("taken_date", 0)
					.put("location", "kindredblank").put("title", "kindredblank").put("source", "kindredblank"));
		}
		FinishedActivity f = launch("POOR CONNECTION");
		// Indices 8 to 11 stay missing at the server, so the screen still starts the upload
		// service.
		assertNotNull(shadowOf(Host.app()).getNextStartedService());
	}

	@Test
	public void aClosedFinishedScreenNoLongerHearsUploads() throws Exception {
		uploading(8);
		// Built with just_finished false, then taken through pause, stop and destroy.
		Robolectric.buildActivity(FinishedActivity.class, new Intent().putExtra("just_finished", false)).setup().pause().stop().destroy();
		// LocalBroadcastManager.sendBroadcast returns false when no receiver matches, so the
		// screen's uploadFinished receiver must be gone once it is destroyed.
		assertFalse(LocalBroadcastManager.getInstance(Host.app()).sendBroadcast(new Intent("uploadFinished")));
	}

	@Test
	public void pagesThatFailAndASecondStartStillEndTheUploadOnce() throws Exception {
		PrefHelper p = uploading(8);
		String booklet = p.get_curr_booklet_id();
		// the phone photo was deleted after it was chosen
		assertTrue(new File(Host.app().getFilesDir(), "photo1.png").delete());
		AtomicInteger finished = countUploadsFinished();
		// a booklet that the server doesn't have: each page is refused once, then the run ends
		p.set_curr_booklet_id("gone");
		// A service built without an intent and run once; countUploadsFinished must see one end
		// even though every page was refused.
		Robolectric.buildService(PhotoUploadService.class).create().startCommand(0, 1);
		Host.waitFor(() -> finished.get() == 1, "the end of the refused upload");

		// the next run, started again while its first two pages go up: no more go up at once
		p.set_curr_booklet_id(booklet);
		List<Runnable> going = new ArrayList<Runnable>();
		// Captures the AsyncTasks the service starts instead of running them, so the second
		// startCommand arrives while the first run's tasks are still pending.
		ShadowPausedAsyncTask.overrideExecutor(going::add);
		Robolectric.buildService(PhotoUploadService.class).create().startCommand(0, 1).startCommand(0, 2);
		ShadowPausedAsyncTask.overrideExecutor(null);
		// Only two tasks are queued across both starts, so the second start added no parallel
		// uploads.
		assertEquals(2, going.size());
		// Runs the captured tasks in order on the serial executor; the run carries on from there
		// until it ends.
		going.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
		// the photo that can't be read is left for the run after, which the finished screen starts
		Host.waitFor(() -> finished.get() == 2, "the end of the upload");
		// Only index 2, the photo without a file, is still missing, and its needUpload flag stays
		// set for the next run.
		assertEquals("[2]", post("booklets/" + booklet + "/status/", new JSONObject()).getJSONArray("missing_indices").toString());
		assertTrue(SelectedPhotoArray.getInstance(Host.app()).get(2).needUpload);
	}

	@Test
	public void shareDialogShowsTheCoverAndSharesTheLinkByEmailTextAndFacebook() throws Exception {
		PrefHelper p = uploading(8);
		// A decoration whose preview cover the test server serves, saved as the booklet's selected
		// one.
		Decoration winter = new Decoration();
		winter.id = "winter";
		winter.cover_url_preview = Host.server().baseUrl() + "data/winter_cover.png";
		p.put_selected_decoration(winter);
		post("booklets/" + p.get_curr_booklet_id() + "/nonimage/add/", new JSONObject().put("index", 0).put("taken_date", 0)
				.put("location", "kindredblank").put("title", "kindredblank").put("source", "kindredblank"));
		// The contacts provider from ShippingJobTest answers the text share's lookup of the picked
		// contact.
		Robolectric.setupContentProvider(ShippingJobTest.Contacts.class, ContactsContract.AUTHORITY);
		System.setProperty("facebook.graph.file", FinishedJobsTest.class.getResource("/facebook-share.json").getPath());
		FinishedActivity f = launch("POOR CONNECTION");
		// shareDialog is read from the activity's field; it is already showing when the screen
		// opens.
		Dialog share = f.shareDialog;
		assertTrue(share.isShowing());
		// Both images load after the dialog shows, so each is waited for.
		Host.waitFor(() -> ((ImageView) share.findViewById(R.id.imgBookletCover)).getDrawable(), "the cover");
		Host.waitFor(() -> ((ImageView) share.findViewById(R.id.imgBookletDecoration)).getDrawable(), "the decoration");

		share.findViewById(R.id.cmdShareMail).performClick();
		// Email goes out through a chooser whose EXTRA_INTENT holds the ACTION_SEND intent with
		// the link in its text.
		Intent chooser = Host.waitFor(() -> shadowOf(f).getNextStartedActivity(), "the email");
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertLink(p, email.getStringExtra(Intent.EXTRA_TEXT));

		share.findViewById(R.id.cmdShareText).performClick();
		Intent pick = Host.waitFor(() -> shadowOf(f).getNextStartedActivityForResult(), "the contact picker").intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answers the pick with contact 7; the screen then starts an SMS intent to that contact's
		// number from the provider.
		shadowOf(f).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		Intent sms = shadowOf(f).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("5550177", sms.getStringExtra("address"));
		assertLink(p, sms.getStringExtra("sms_body"));

		share.findViewById(R.id.cmdShareFB).performClick();
		Intent post = Host.waitFor(() -> shadowOf(f).getNextStartedActivityForResult(), "the Facebook share").intent;
		// Host.start runs the Facebook share intent as an activity, and its result code and intent
		// are handed back to the finished screen.
		Activity facebook = Host.start(post);
		shadowOf(f).receiveResult(post, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
		assertEquals(1, FacebookDialog.posted.size());
		JSONObject action = FacebookDialog.posted.get(0).getJSONObject("action");
		assertEquals("kindredprints:create", action.getString("type"));
		assertLink(p, action.getJSONObject("booklet").getString("url"));
	}

	static void assertLink(PrefHelper p, String text) {
		// Takes the text from the booklet link's scheme up to the next whitespace and compares its
		// booklet_id parameter with the current booklet; substring throws if the text has no link
		// at all.
		String link = text.substring(text.indexOf("lorveren://booklet?")).split("\\s")[0];
		assertEquals(p.get_curr_booklet_id(), Uri.parse(link).getQueryParameter("booklet_id"));
	}

	/** Counts the upload service's end messages. */
	static AtomicInteger countUploadsFinished() {
		// An AtomicInteger, so the count can be bumped inside the receiver and read by the test's
		// waits.
		AtomicInteger finished = new AtomicInteger();
		// Registered on the application's LocalBroadcastManager and never unregistered, so it
		// counts every end until the test finishes.
		LocalBroadcastManager.getInstance(Host.app()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finished.incrementAndGet();
			}
		}, new IntentFilter("uploadFinished"));
		return finished;
	}
}
