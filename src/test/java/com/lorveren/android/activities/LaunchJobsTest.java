/*
 * Checks where the splash sends the app at launch: by first start, login and booklet status, by
 * the server's version reply and the network state, and by a booklet link. It also covers the
 * phone photo index that a launch writes into the album and image tables, and the intro pager's
 * Next and Back. Most tests set prefs, call Host.launch with or without a link, then assertScreen,
 * which waits for the next started activity and checks its class. Dialogs are found with
 * Host.dialog and read through message. Before each test freshStatics resets static state and
 * rebuilds prefs over the new application.
 */
package com.lorveren.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.lorveren.android.Host;
import com.lorveren.android.MetaAlbum;
import com.lorveren.android.MetaImage;
import com.lorveren.android.R;
import com.lorveren.android.SelectedMetaImage;
import com.lorveren.android.adapters.AlbumDataAdapter;
import com.lorveren.android.adapters.ImageDataAdapter;
import com.lorveren.android.helpers.PrefHelper;
import com.lorveren.android.helpers.SelectedPhotoArray;
import com.lorveren.android.remote.KindredRemoteInterface;
import com.lorveren.android.remote.PhotoUploadService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Launch and routing, a booklet link, the phone photo index, the intro tour; from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobsTest {
	/**
	 * Only the start of the alert text is compared, so the rest of the message can change freely.
	 */
	static final String NO_CONNECTION = "Kindred requires a stable internet connection";
	PrefHelper prefs;

	@Before
	public void fresh() {
		prefs = freshStatics();
	}

	/** The selection and the database connection are statics that outlive each test's application. */
	static PrefHelper freshStatics() {
		Host.freshStatics();
		return new PrefHelper(Host.app());
	}

	@Test
	public void firstStartShowsIntroThenLoggedOutShowsLogin() {
		launchTo(IntroActivity.class);
		// Once first boot is marked done, a logged-out launch goes to login instead of the intro.
		prefs.set_first_bootup_status(false);
		launchTo(LoginRegisterActivity.class);
	}

	@Test
	public void loggedInUserGoesToTheScreenOfTheBookletStatus() {
		prefs.set_first_bootup_status(false);
		prefs.set_logged_in_status(true);
		// Parallel arrays: each status is set in turn and its screen checked; none and finished
		// both land on the entrance.
		String[] status = { "none", "finished", "started", "review", "uploading" };
		Class<?>[] screen = { EntranceActivity.class, EntranceActivity.class, StreamSelectActivity.class, RearrangeActivity.class, FinishedActivity.class };
		for (int i = 0; i < status.length; i++) {
			prefs.set_curr_booklet_status(status[i]);
			Intent next = launchTo(screen[i]);
			if (screen[i] == RearrangeActivity.class) assertEquals("selected", next.getStringExtra("activity"));
			// The default of true makes this fail when the extra is missing, not only when it is
			// true.
			if (screen[i] == FinishedActivity.class) assertFalse(next.getBooleanExtra("just_finished", true));
		}
	}

	@Test
	public void newerVersionPassesUnlessForcedThenTheUpgradePromptOpensTheStore() {
		try {
			// The second argument decides whether the newer version is forced: with 0 launch
			// passes on to the intro, with 1 the upgrade prompt shows.
			Host.server().setVersion("2.0", 0);
			launchTo(IntroActivity.class);
			Host.server().setVersion("2.0", 1);
			Activity splash = Host.launch(null);
			Dialog prompt = Host.dialog(null);
			assertEquals("Please upgrade to version 2.0. Click OK to be taken to Google Play.", message(prompt));
			prompt.findViewById(R.id.cmdOK).performClick();
			Intent store = Host.waitFor(() -> shadowOf(Host.app()).getNextStartedActivity(), "the store");
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertEquals("http://market.android.com/details?id=com.lorveren.android", store.getDataString());
			// The splash finishes as the store opens.
			assertTrue(splash.isFinishing());
		} finally {
			// Restores the server's version, so later tests don't meet a newer one.
			Host.server().setVersion("1.0", 0);
		}
	}

	@Test
	public void failedVersionReplyOrNoNetworkShowsTheConnectionAlertAndCloses() {
		String base = Host.server().baseUrl();
		Activity splash;
		try {
			System.setProperty("lorveren.server", base + "gone/"); // every call answers 404
			splash = Host.start(new Intent(Host.app(), SplashActivity.class));
			closeConnectionAlert(splash);
		} finally {
			// Restores the server address even if the alert check fails.
			System.setProperty("lorveren.server", base);
		}
		ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network: the same alert shows and the splash closes.
		shadowOf(cm).setActiveNetworkInfo(null);
		closeConnectionAlert(Host.launch(null));
	}

	@Test
	public void bookletLinkReplacesTheBookletInProgressAndOpensTheReview() throws Exception {
		String base = Host.server().baseUrl();
		JSONObject ada = Host.signUp("Ada");
		String uid = ada.getString("user_id"), auth = ada.getString("auth_key");
		KindredRemoteInterface kri = new KindredRemoteInterface();
		// A booklet created at the server for a first user; two pages are then sent to it through
		// the app's own upload call.
		String bid = kri.make_restful_post(new JSONObject().put("auth_key", auth), base + "api/users/" + uid + "/booklets/create/").getString("booklet_id");
		// the upload writes a page's URL to a file in the service's folder, as PhotoUploadService does
		PhotoUploadService service = Robolectric.setupService(PhotoUploadService.class);
		// A facebook photo with a title and a zero square offset, and a note page with only a
		// title; all of these must come back through the import.
		MetaImage photo = new MetaImage("fb7", "", 0, "image/png", 1400000000L, "facebook");
		photo.largeurl = photo.thumburl = base + "data/page.png";
		SelectedMetaImage page0 = new SelectedMetaImage(photo, 0);
		page0.userTitle = "At the beach";
		page0.squareOffset = 0f;
		SelectedMetaImage page1 = new SelectedMetaImage(new MetaImage("", "", 0, "", 1400000000L, "kindrednote"), 1);
		page1.userTitle = "Happy birthday";
		assertEquals(200, kri.send_image_to_server(uid, auth, bid, null, page0, service).getInt("httpcode"));
		assertEquals(200, kri.send_image_to_server(uid, auth, bid, null, page1, service).getInt("httpcode"));
		kri.set_booklet_page_count(uid, auth, bid, "none", 2);

		// A second user signs up with a booklet in progress, so the link must ask before replacing
		// it.
		Host.signUp("Bea");
		prefs.set_first_bootup_status(false);
		prefs.set_curr_booklet_id("own");
		prefs.set_curr_booklet_status("started");
		SelectedPhotoArray selection = SelectedPhotoArray.getInstance(Host.app());
		selection.init_new_booklet();
		String link = "lorveren://booklet?booklet_id=" + bid;

		// Cancel keeps the booklet in progress and goes on to its screen
		Host.launch(link);
		Dialog replace = Host.dialog(null);
		assertTrue(message(replace).startsWith("Importing a booklet will overwite any work you have in progress."));
		replace.findViewById(R.id.cmdCancel).performClick();
		assertScreen(StreamSelectActivity.class);
		// init_new_booklet left a blank page at index 0, and Cancel keeps it there.
		assertEquals("kindredblank", selection.get(0).image.source);

		Host.launch(link);
		// Host.dialog is given the first prompt so it waits for the new one.
		Dialog again = Host.dialog(replace);
		again.findViewById(R.id.cmdOK).performClick();
		Intent review = assertScreen(PhotoReviewActivity.class);
		assertEquals(0, review.getIntExtra("index", -1));
		SelectedMetaImage first = selection.get(0), second = selection.get(1);
		// Imported photos come back with source kindred and the server's page URL, keeping title
		// and offset, while the note keeps its own source.
		assertEquals("kindred", first.image.source);
		assertEquals(base + "data/page.png", first.image.largeurl);
		assertEquals("At the beach", first.userTitle);
		assertEquals(0f, first.squareOffset, 0);
		assertEquals("kindrednote", second.image.source);
		assertEquals("Happy birthday", second.userTitle);
		// the booklet is also kept as an album of its photos, the note left out
		AlbumDataAdapter albums = new AlbumDataAdapter(Host.app());
		albums.openForRead();
		MetaAlbum album = albums.getAlbumForId(bid);
		// The album's name starts with the first user's name, so the import carries the creator
		// along.
		assertTrue(album.albumName, album.albumName.startsWith("Ada's booklet on "));
		ImageDataAdapter images = new ImageDataAdapter(Host.app());
		images.openForRead();
		assertEquals(1, images.getImagesForAlbum(bid).size());
		albums.close();
	}

	@Test
	public void linkWithNoBookletInProgressOrNoBookletIdMovesOn() {
		prefs.set_first_bootup_status(false);
		prefs.set_logged_in_status(true);
		Host.launch("lorveren://booklet?booklet_id=1");
		// Without a booklet in progress the link is refused with a message, then routing goes on
		// to the entrance.
		assertEquals("Please start a book before you import one!", message(Host.dialog(null)));
		assertScreen(EntranceActivity.class);

		prefs.set_curr_booklet_status("started");
		// A link without a booklet_id is ignored, and routing follows the started status.
		Host.launch("lorveren://booklet?type=share");
		assertScreen(StreamSelectActivity.class);
	}

	@Test
	public void phonePhotosReachTheDatabaseAtLaunchAndNewerOnesAtTheNext() {
		long now = System.currentTimeMillis();
		// Three phone photos a second apart: the first two in album 101, the last in album 202.
		long beach = Host.addPhoto("101", "Beach", now - 3000);
		Host.addPhoto("101", "Beach", now - 2000);
		long home = Host.addPhoto("202", "Home", now - 1000);
		launchTo(IntroActivity.class);

		ImageDataAdapter images = new ImageDataAdapter(Host.app());
		images.openForRead();
		MetaImage a = images.getImageForId(String.valueOf(beach));
		assertEquals("phone", a.source);
		assertEquals("101", a.albumid);
		Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, beach);
		Cursor c = Host.app().getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		c.moveToFirst();
		assertEquals(c.getString(0), a.largeurl);
		c.close();
		// taken is the time the photo was added, in milliseconds.
		assertEquals(now - 3000, a.taken);
		assertEquals("image/png", a.mimetype);
		assertEquals("202", images.getImageForId(String.valueOf(home)).albumid);
		images.close();
		// Each album counts its photos and takes its newest photo's time: 101 has two, newest at
		// now minus 2000; 202 has one.
		assertAlbum("101", "Beach", 2, now - 2000);
		assertAlbum("202", "Home", 1, now - 1000);

		// a later photo in a stored album: counted in, and the album takes its date
		long later = System.currentTimeMillis() + 60000;
		Host.addPhoto("101", "Beach", later);
		launchTo(IntroActivity.class);
		// The second launch adds the newer photo, so album 101 goes from 2 to 3 and takes its
		// time.
		assertAlbum("101", "Beach", 3, later);
	}

	@Test
	public void aReaderOpeningWhileTheIndexWritesLeavesTheWritersConnectionOpen() {
		// A writer opens and begins a transaction, and a reader opens and closes in between. The
		// image written afterwards must still be stored, so closing the reader must leave the
		// connection the writer holds open.
		ImageDataAdapter writer = new ImageDataAdapter(Host.app());
		writer.openForWrite();
		writer.beginTransactions();
		AlbumDataAdapter reader = new AlbumDataAdapter(Host.app());
		reader.openForRead();
		reader.getAlbumForId("101");
		reader.close();
		MetaImage photo = new MetaImage("7", "", 0, "image/png", 1000, "phone");
		photo.albumid = "101";
		writer.createOrUpdateImage(photo);
		writer.endTransactions();
		writer.close();
		ImageDataAdapter images = new ImageDataAdapter(Host.app());
		images.openForRead();
		assertEquals("101", images.getImageForId("7").albumid);
		images.close();
	}

	@Test
	public void introTourPagesWithNextAndBackThenLoginAndPrefetchesCountries() {
		// launchTo returns the intro's intent, which Host.start runs as an activity.
		FragmentActivity intro = (FragmentActivity) Host.start(launchTo(IntroActivity.class));
		ViewPager pager = (ViewPager) intro.findViewById(R.id.intro);
		// The pages shown go 0, 1, 2, 1, 2, 3: each Next moves on one page and Back returns one.
		int[] taps = { 1, 1, -1, 1, 1 }; // Next, Next, Back, Next, Next
		int page = 0;
		for (int tap : taps) {
			if (tap > 0) next(intro, page);
			else intro.onBackPressed();
			page += tap;
			// Copied into a final local so the lambda can use it.
			int shown = page;
			Host.waitFor(() -> pager.getCurrentItem() == shown, "page " + shown);
		}
		// The country list is fetched while the tour runs and stored as one text with commas.
		Host.waitFor(() -> prefs.get_country_list().contains(","), "the country list");
		assertTrue(prefs.get_country_list().contains("United States"));
		// Next on the last page, 3, goes to login and finishes the tour.
		next(intro, 3);
		assertScreen(LoginRegisterActivity.class);
		assertTrue(intro.isFinishing());

		// logged in (the drawer's "How it works" opens it) the tour ends at the entrance
		prefs.set_logged_in_status(true);
		FragmentActivity again = (FragmentActivity) Host.start(new Intent(Host.app(), IntroActivity.class));
		ViewPager pager2 = (ViewPager) again.findViewById(R.id.intro);
		for (int i = 0; i < 4; i++) {
			next(again, i);
			// Four Next taps: the fourth is on page 3, which stays shown, min(4, 3), and this time
			// leads to the entrance because the user is logged in.
			int shown = Math.min(i + 1, 3);
			Host.waitFor(() -> pager2.getCurrentItem() == shown, "page " + shown);
		}
		assertScreen(EntranceActivity.class);
	}

	@Test
	public void countriesArriveAfterTheIntroIsLeft() {
		// the server answers the prefetch only once the tour is left
		synchronized (Host.server()) {
			Robolectric.buildActivity(IntroActivity.class).setup().pause().stop();
		}
		// Once the lock is released the reply still stores the list, though the intro was already
		// stopped.
		Host.waitFor(() -> prefs.get_country_list().contains(","), "the country list");
	}

	/** Taps Next on the intro page shown. */
	static void next(FragmentActivity intro, int page) {
		// The tag FragmentPagerAdapter gives each page's fragment, built from the pager's id and
		// the position.
		String tag = "android:switcher:" + R.id.intro + ":" + page;
		intro.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.cmdNext).performClick();
	}

	static Intent launchTo(Class<?> expected) {
		Host.launch(null);
		return assertScreen(expected);
	}

	/** Waits for the app to start its next screen and checks that it is the one expected. */
	static Intent assertScreen(Class<?> expected) {
		// Waits, because routing may hang on server replies; returns the intent so callers can
		// check its extras.
		Intent next = Host.waitFor(() -> shadowOf(Host.app()).getNextStartedActivity(), expected.getSimpleName());
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	static String message(Dialog d) {
		return ((TextView) d.findViewById(R.id.txtMessage)).getText().toString();
	}

	static void closeConnectionAlert(Activity splash) {
		Dialog alert = Host.dialog(null);
		assertTrue(message(alert).startsWith(NO_CONNECTION));
		alert.findViewById(R.id.cmdOK).performClick();
		Host.waitFor(() -> splash.isFinishing(), "the splash to close");
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
		// Clears the recorded dialogs so an alert from this check can't be read by the next one.
		ShadowDialog.reset();
	}

	static void assertAlbum(String id, String name, int count, long modified) {
		// Reads the stored album row and checks its source, photo count and newest photo time.
		AlbumDataAdapter albums = new AlbumDataAdapter(Host.app());
		albums.openForRead();
		MetaAlbum album = albums.getAlbumForId(id);
		albums.close();
		assertEquals(name, album.albumName);
		assertEquals("phone", album.source);
		assertEquals(count, album.count);
		assertEquals(modified, album.modified);
	}
}
