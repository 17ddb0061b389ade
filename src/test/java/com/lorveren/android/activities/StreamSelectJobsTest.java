/*
 * Drives the source-selection screen end to end under Robolectric. Each test signs a user up,
 * starts a booklet on the server, launches the app and works the expandable list of sources (phone
 * albums, Facebook, past booklets, imported booklets) by tapping rows. The tap, row and frame
 * helpers advance the paused main looper so that layouts and asynchronous loads settle before
 * anything is asserted. Facebook is switched on by a system property that points at a graph file,
 * so the set-up and tear-down methods clear that property and the static sessions. Other tests
 * reuse the static helpers.
 */
package com.lorveren.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Session;
import com.lorveren.android.Host;
import com.lorveren.android.MetaAlbum;
import com.lorveren.android.MetaImage;
import com.lorveren.android.R;
import com.lorveren.android.SelectedMetaImage;
import com.lorveren.android.adapters.AlbumDataAdapter;
import com.lorveren.android.adapters.ExpandableStreamAdapter;
import com.lorveren.android.adapters.StreamObject;
import com.lorveren.android.customviews.KindredAlertDialog;
import com.lorveren.android.helpers.FacebookHelper;
import com.lorveren.android.helpers.PrefHelper;
import com.lorveren.android.helpers.SelectedPhotoArray;
import com.lorveren.android.remote.KindredRemoteInterface;
import com.lorveren.android.remote.PhotoUploadService;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** The source list, Facebook albums, my past booklets; a logged-in user with a booklet in progress. */
@RunWith(RobolectricTestRunner.class)
public class StreamSelectJobsTest {

	@Before
	public void freshStatics() {
		// the selection, the database connection and the Facebook session outlive each test's application
		Host.freshStatics();
		// FacebookHelper keeps its session in a static field, so both it and the library's active
		// session are cleared; otherwise a session from an earlier test would be reused here.
		ReflectionHelpers.setStaticField(FacebookHelper.class, "fbSession", null);
		Session.setActiveSession(null);
	}

	@After
	public void noFacebookAccount() {
		// With the property cleared, the next test has no Facebook account unless it calls
		// facebookAccount.
		System.clearProperty("facebook.graph.file");
		ReflectionHelpers.setStaticField(FacebookHelper.class, "fbSession", null);
		Session.setActiveSession(null);
	}

	@Test
	public void sourceListShowsGroupsAndCoversOpensAnAlbumAndNextRearranges() {
		// Camera gets two photos and Walks gets one, so the phone group reads "2 albums" and
		// Camera reads "2 photos"; newest is the one expected on Camera's cover.
		long oldest = Host.addPhoto("10", "Camera", 1000), newest = Host.addPhoto("10", "Camera", 3000);
		Host.addPhoto("20", "Walks", 2000);
		startBooklet("Ann");
		StreamSelectActivity a = openSourceList();
		String texts = Host.texts(a.getWindow().getDecorView());
		// Groups appear in a fixed order: phone, Facebook, own booklets, imported booklets. Their
		// sub-labels are counts once loaded and hints until then.
		assertTrue(texts, texts.contains("Phone Camera\n2 albums\nFacebook\nClick to import Facebook\n"
				+ "My Booklets\nClick to view past booklets\nImported Booklets\n0 booklets\n"));
		// Next stays disabled because the booklet started above holds no photos yet.
		assertFalse(a.findViewById(R.id.cmdNext).isEnabled());

		ExpandableListView list = a.findViewById(R.id.lvExpStreams);
		tap(list, "Phone Camera");
		assertEquals("click to refresh pictures from phone", subLabel(row(list, "Refresh Albums")));
		assertEquals("2 photos", subLabel(row(list, "Camera")));
		assertEquals("1 photos", subLabel(row(list, "Walks")));
		ImageView cover = row(list, "Camera").findViewById(R.id.imgPreview);
		// The cover loads asynchronously, and its tag records which image the row asked for.
		Host.waitFor(() -> shows(cover), "the cover");
		assertEquals(String.valueOf(newest), cover.getTag());

		// Opening an album finishes the source list and starts the photo grid. Choosing a photo
		// and going back yields a fresh list whose Next is enabled.
		tap(list, "Camera");
		assertTrue(a.isFinishing());
		PhotoSelectActivity select = (PhotoSelectActivity) Host.next();
		PhotoSelectJobTest.photo(select.findViewById(R.id.gridview), oldest).performClick();
		select.findViewById(R.id.cmdBack).performClick();
		StreamSelectActivity again = (StreamSelectActivity) Host.next();
		assertTrue(again.findViewById(R.id.cmdNext).isEnabled());
		again.findViewById(R.id.cmdNext).performClick();
		// Next starts the rearrange screen and tells it which screen it came from.
		Intent rearrange = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(RearrangeActivity.class.getName(), rearrange.getComponent().getClassName());
		assertEquals("stream", rearrange.getStringExtra("activity"));
	}

	@Test
	public void aRecycledAlbumRowShowsItsOwnCover() {
		Host.addPhoto("10", "Camera", 1000);
		Host.addPhoto("30", "Trips", 3000);
		long gone = Host.addPhoto("20", "Walks", 2000);
		// Walks' only photo has left the phone, so its cover fails to load
		try (Cursor c = Host.app().getContentResolver().query(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gone),
				new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			c.moveToFirst();
			assertTrue(new File(c.getString(0)).delete());
		}
		startBooklet("Ann");
		ExpandableListView list = openSourceList().findViewById(R.id.lvExpStreams);
		ExpandableStreamAdapter albums = (ExpandableStreamAdapter) list.getExpandableListAdapter();
		int camera = child(albums, "Camera"), trips = child(albums, "Trips"), walks = child(albums, "Walks");
		// each load runs as it starts; its result still waits for the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// With a null convert view, the adapter inflates a new row; the loop below then reuses
		// this one row, as a scrolling list recycles it.
		View row = albums.getChildView(0, camera, false, null, list);
		ImageView cover = row.findViewById(R.id.imgPreview);
		Host.waitFor(() -> shows(cover), "Camera's cover");
		Bitmap cameraCover = ((BitmapDrawable) cover.getDrawable()).getBitmap();
		// a row still loading Trips' or Walks' cover is rebound to Camera, whose cover is cached
		for (int pending : new int[] { trips, walks }) {
			albums.getChildView(0, pending, false, row, list);
			albums.getChildView(0, camera, false, row, list);
			// This frame delivers any pending result, so the assertions show that a late load for
			// the other album does not overwrite the cached Camera bitmap.
			frame();
			assertEquals(View.VISIBLE, cover.getVisibility());
			assertSame(cameraCover, ((BitmapDrawable) cover.getDrawable()).getBitmap());
		}
		// a row hidden by Walks' failed load shows Camera's cover again
		albums.getChildView(0, walks, false, row, list);
		frame();
		assertEquals(View.GONE, cover.getVisibility());
		// No frame is run before the visibility check, so the rebind alone must undo the GONE left
		// by the failed load.
		albums.getChildView(0, camera, false, row, list);
		assertEquals(View.VISIBLE, cover.getVisibility());
	}

	@Test
	public void refreshAlbumsIndexesNewPhoneAlbums() {
		Host.addPhoto("10", "Camera", 1000);
		startBooklet("Ann");
		ExpandableListView list = openSourceList().findViewById(R.id.lvExpStreams);
		tap(list, "Phone Camera");
		// The new photos are given a time one minute past the current clock, after the list has
		// been opened.
		long later = System.currentTimeMillis() + 60000;
		Host.addPhoto("30", "Trips", later);
		Host.addPhoto("10", "Camera", later);
		tap(list, "Refresh Albums");
		assertEquals("2 albums", subLabel(row(list, "Phone Camera")));
		// The new album is indexed asynchronously after the refresh, so its row is polled for.
		assertEquals("1 photos", subLabel(Host.waitFor(() -> row(list, "Trips"), "the new album")));
		assertEquals("2 photos", subLabel(row(list, "Camera")));
	}

	@Test
	public void facebookSignsInListsAlbumsAndTheTaggedAlbumAndLoadsMore() throws Exception {
		startBooklet("Ann");
		ExpandableListView list = openSourceList().findViewById(R.id.lvExpStreams);
		tap(list, "Facebook"); // no account: the sign-in fails and the group stays shut
		// Waiting for the latest dialog to close marks the end of the sign-in attempt.
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), "the sign-in");
		// Group 1 is Facebook, by the fixed group order.
		assertFalse(list.isGroupExpanded(1));
		assertEquals("Click to import Facebook", subLabel(row(list, "Facebook")));

		facebookAccount();
		tap(list, "Facebook");
		Host.waitFor(() -> list.isGroupExpanded(1), "the albums");
		// This scrolls the Facebook header to the top so that it and its album rows are among the
		// laid-out children that row and Host.texts read.
		list.setSelection(1);
		// The count includes the tagged-photos album along with Summer and Winter.
		assertEquals("3 albums", subLabel(row(list, "Facebook")));
		String texts = Host.texts(list);
		assertTrue(texts, texts.contains("Refresh Albums\nclick to refresh pictures from Facebook\nYour Tagged Photos\n"
				+ "Photos you are tagged in\nSummer\n12 photos\nWinter\n2 photos\n"));

		// 9 photos come with the album; the grid's end asks for 60 more from there
		tap(list, "Summer");
		AbsListView grid = Host.next().findViewById(R.id.gridview);
		Host.waitFor(() -> {
			// Each poll runs a frame so that the grid can lay out, reach its end and request the
			// next page.
			frame();
			return grid.getCount() == 12;
		}, "the next page");
		frame();
		assertEquals(12, grid.getCount());
		// 69 is the 9 photos that came with the album plus the 60 requested, saved as the album's
		// paging value in the database.
		assertEquals("69", album("5001_1").paging);

		grid.getRootView().findViewById(R.id.cmdBack).performClick();
		ExpandableListView again = Host.next().findViewById(R.id.lvExpStreams);
		tap(again, "Facebook");
		tap(again, "Your Tagged Photos");
		AbsListView tagged = Host.next().findViewById(R.id.gridview);
		assertEquals(1, tagged.getCount());
		assertEquals("f1", ((MetaImage) tagged.getItemAtPosition(0)).id);
	}

	@Test
	public void scrollingWhileFacebookReconnectsLoadsTheNextPageOnce() throws Exception {
		startBooklet("Ann");
		facebookAccount();
		ExpandableListView list = openSourceList().findViewById(R.id.lvExpStreams);
		tap(list, "Facebook");
		Host.waitFor(() -> list.isGroupExpanded(1), "the albums");
		// Closing the session forces the grid's request for more photos to reopen it first.
		Session.getActiveSession().close();
		tap(list, "Summer");
		AbsListView grid = Host.next().findViewById(R.id.gridview);
		grid.scrollListBy(1); // a second scroll event while the session opens
		// The wait ends only when the count is exactly 12, the album's total.
		Host.waitFor(() -> {
			frame();
			return grid.getCount() == 12;
		}, "the next page");
	}

	@Test
	public void bestPhotosRankByLikesAndCommentsAndKeepTheAlbumsPhotos() throws Exception {
		startBooklet("Ann");
		facebookAccount();
		StreamSelectActivity a = openSourceList();
		a.findViewById(R.id.cmdShowBest).performClick();
		// The best-photos grid mixes albums in the order w2, w1, f1.
		assertEquals(Arrays.asList("w2", "w1", "f1"), ids(Host.next().findViewById(R.id.gridview)));

		// the albums hold the same photos, each album its own rows
		Host.launch(null);
		ExpandableListView list = Host.next().findViewById(R.id.lvExpStreams);
		tap(list, "Facebook");
		Host.waitFor(() -> list.isGroupExpanded(1), "the albums");
		tap(list, "Winter");
		assertEquals(Arrays.asList("w2", "w1"), ids(Host.next().findViewById(R.id.gridview)));
		Host.launch(null);
		Host.next().findViewById(R.id.cmdShowBest).performClick();
		// After Winter has been browsed, the best view still returns the same three photos in the
		// same order, with none repeated.
		assertEquals(Arrays.asList("w2", "w1", "f1"), ids(Host.next().findViewById(R.id.gridview)));
	}

	@Test
	public void aSessionOpenOnlyForSharingIsReplacedToRefreshAlbumsAndShowBest() throws Exception {
		startBooklet("Ann");
		facebookAccount();
		StreamSelectActivity a = openSourceList();
		ExpandableListView list = a.findViewById(R.id.lvExpStreams);
		tap(list, "Facebook");
		Host.waitFor(() -> list.isGroupExpanded(1), "the albums");
		FacebookHelper fb = FacebookHelper.getInstance(a);
		// Leaves a write session open in place of the read session that the albums need.
		fb.openFacebookSessionForWrite((session, state, e) -> {}); // as a share leaves it
		Host.waitFor(() -> fb.isSessionOpenForWrite(), "the sharing session");
		tap(list, "Refresh Albums");
		// Refresh Albums has to swap the write session for a read one before it queries.
		Host.waitFor(() -> fb.isSessionOpenForRead(), "the reading session");
		// The write session is restored so that Show Best has to make the same swap.
		fb.openFacebookSessionForWrite((session, state, e) -> {});
		Host.waitFor(() -> fb.isSessionOpenForWrite(), "the sharing session");
		a.findViewById(R.id.cmdShowBest).performClick();
		assertEquals(Arrays.asList("w2", "w1", "f1"), ids(Host.next().findViewById(R.id.gridview)));
	}

	@Test
	public void aFailedAlbumQueryEndsTheWait() throws Exception {
		startBooklet("Ann");
		facebookAccount();
		StreamSelectActivity a = openSourceList();
		FacebookHelper fb = FacebookHelper.getInstance(a);
		// With a read session already open, tapping Facebook goes straight to the album query.
		fb.openFacebookSessionForRead((session, state, e) -> {}); // as the Facebook login leaves it
		Host.waitFor(() -> fb.isSessionOpenForRead(), "the sign-in");
		System.clearProperty("facebook.graph.file"); // Facebook answers every request with an error
		tap(a.findViewById(R.id.lvExpStreams), "Facebook");
		// The test passes only if the progress dialog closes even though the query failed.
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), "the end of the wait");
	}

	@Test
	public void myBookletsListsPastBookletsAndImportsOneForReview() throws Exception {
		pastBooklet(startBooklet("Ann"));
		String base = KindredRemoteInterface.getBaseServer();
		ExpandableListView list = openSourceList().findViewById(R.id.lvExpStreams);
		tap(list, "My Booklets");
		Host.waitFor(() -> list.isGroupExpanded(2), "my booklets");
		assertEquals("1 booklets", subLabel(row(list, "My Booklets")));
		String name = bookletName("Ann");
		// pastBooklet uploads three pages: a photo, a note and the back cover.
		assertEquals("3 pages", subLabel(row(list, name)));
		ImageView cover = row(list, name).findViewById(R.id.imgPreview);
		Host.waitFor(() -> shows(cover), "the cover");
		// The cover is the first page's image URL on the test server.
		assertEquals(base + "data/page.png", cover.getTag());

		tap(list, name);
		Intent review = replaceAndReview();
		// Review opens at the first page.
		assertEquals(0, review.getIntExtra("index", -1));
		SelectedPhotoArray selection = SelectedPhotoArray.getInstance(Host.app());
		// Only the photo counts as selected; the note still sits at index 1 of the selection.
		assertEquals(1, selection.selected_photo_count());
		assertEquals("kindred", selection.get(0).image.source);
		assertEquals(base + "data/page.png", selection.get(0).image.largeurl);
		assertEquals("At the beach", selection.get(0).userTitle);
		assertEquals("kindrednote", selection.get(1).image.source);
		assertEquals("Hello", selection.get(1).userTitle);
	}

	@Test
	public void aBookletImportedByLinkStaysListedWhenImportedAgainFromMyBooklets() throws Exception {
		String booklet = pastBooklet(startBooklet("Ann"));
		// The launch link imports the booklet, which then appears under Imported Booklets.
		Host.launch("lorveren://booklet?booklet_id=" + booklet);
		replaceAndReview();
		ExpandableListView list = openSourceList().findViewById(R.id.lvExpStreams);
		assertEquals("1 booklets", subLabel(row(list, "Imported Booklets")));
		tap(list, "My Booklets");
		Host.waitFor(() -> list.isGroupExpanded(2), "my booklets");
		tap(list, bookletName("Ann"));
		replaceAndReview();
		String texts = Host.texts(openSourceList().getWindow().getDecorView());
		// Importing the same booklet again from My Booklets leaves each group at one booklet, with
		// no duplicate and no removal.
		assertTrue(texts, texts.contains("My Booklets\n1 booklets\nImported Booklets\n1 booklets\n"));
	}

	/** A logged-in user with a booklet in progress, as "start new book" leaves it. */
	static JSONObject startBooklet(String name) {
		// Host.signUp returns the user's JSON; user_id and auth_key are read from it here and by
		// callers.
		JSONObject user = Host.signUp(name);
		try {
			JSONObject reply = new KindredRemoteInterface().make_restful_post(new JSONObject().put("auth_key", user.getString("auth_key")),
					KindredRemoteInterface.getBaseServer() + "api/users/" + user.getString("user_id") + "/booklets/create/");
			PrefHelper prefs = new PrefHelper(Host.app());
			// The stored id and status make the app treat this as the booklet in progress.
			prefs.set_curr_booklet_id(reply.getString("booklet_id"));
			prefs.set_curr_booklet_status("started");
		} catch (Exception e) {
			// Checked failures are rethrown unchecked so that callers need not declare them.
			throw new IllegalStateException(e);
		}
		SelectedPhotoArray selection = SelectedPhotoArray.getInstance(Host.app());
		// The shared selection is emptied and set up as a new booklet, so nothing carries over
		// from earlier work.
		selection.clean_up_booklet();
		selection.init_new_booklet();
		return user;
	}

	static StreamSelectActivity openSourceList() {
		Host.launch(null);
		// The cast holds when the launch routes to the source list, as it does after startBooklet
		// in these tests.
		return (StreamSelectActivity) Host.next();
	}

	/** The position of the album of the name in the phone group. */
	static int child(ExpandableListAdapter adapter, String name) {
		// Only group 0, the phone albums, is searched; a missing name gives -1.
		for (int c = 0; c < adapter.getChildrenCount(0); c++) {
			if (((MetaAlbum) adapter.getChild(0, c)).albumName.equals(name)) return c;
		}
		return -1;
	}

	/** Taps the group or album row of the label, scrolled into view first, as a finger would. */
	static void tap(ExpandableListView list, String label) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		long packed = -1;
		// The search stops at the first match, checking each group's own label before its albums.
		for (int g = 0; g < adapter.getGroupCount() && packed == -1; g++) {
			if (((StreamObject) adapter.getGroup(g)).getLabel().equals(label)) packed = ExpandableListView.getPackedPositionForGroup(g);
			// Children are searched only in expanded groups, because a collapsed group's albums
			// have no flat list position.
			for (int c = 0; list.isGroupExpanded(g) && c < adapter.getChildrenCount(g) && packed == -1; c++) {
				if (((MetaAlbum) adapter.getChild(g, c)).albumName.equals(label)) packed = ExpandableListView.getPackedPositionForChild(g, c);
			}
		}
		int flat = list.getFlatListPosition(packed);
		// Scrolls the row into view, then polls until it has been laid out before clicking it.
		list.setSelection(flat);
		View row = Host.waitFor(() -> row(list, label), label);
		list.performItemClick(row, flat, list.getItemIdAtPosition(flat));
	}

	/** The row of the label that the list shows after the next frame, or null. */
	static View row(ExpandableListView list, String label) {
		// The frame runs first so that a pending layout or scroll is applied. Only rows currently
		// on screen are scanned, and each is expected to carry a label view.
		frame();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = list.getChildAt(i).findViewById(R.id.txtStreamLabel);
			if (text.getText().toString().equals(label)) return list.getChildAt(i);
		}
		return null;
	}

	/** Gives the Facebook stand-in the account of the graph file, whose photos the server serves. */
	static void facebookAccount() throws IOException {
		// The "{base}" placeholder in the resource is replaced with the test server's address so
		// that the graph's photo URLs resolve there. The file is temporary and removed on exit.
		String graph = new String(StreamSelectJobsTest.class.getResourceAsStream("/facebook-albums.json").readAllBytes(), StandardCharsets.UTF_8);
		File file = File.createTempFile("facebook", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), graph.replace("{base}", KindredRemoteInterface.getBaseServer()).getBytes(StandardCharsets.UTF_8));
		System.setProperty("facebook.graph.file", file.getPath());
	}

	/** A finished booklet of the user on the server: a Facebook photo, a note and the back cover. */
	static String pastBooklet(JSONObject user) throws Exception {
		String base = KindredRemoteInterface.getBaseServer(), uid = user.getString("user_id"), auth = user.getString("auth_key");
		KindredRemoteInterface kri = new KindredRemoteInterface();
		// This creates a second booklet on the server, separate from the one in progress.
		String booklet = kri.make_restful_post(new JSONObject().put("auth_key", auth), base + "api/users/" + uid + "/booklets/create/").getString("booklet_id");
		// send_image_to_server takes the upload service as an argument, so a Robolectric-built
		// instance is supplied.
		PhotoUploadService service = Robolectric.setupService(PhotoUploadService.class);
		MetaImage photo = new MetaImage("fb7", "", 0, "image/png", 1400000000L, "facebook");
		photo.largeurl = photo.thumburl = base + "data/page.png";
		SelectedMetaImage[] pages = { new SelectedMetaImage(photo, 0),
				new SelectedMetaImage(new MetaImage("", "", 0, "", 1400000000L, "kindrednote"), 1),
				new SelectedMetaImage(new MetaImage("", "", 0, "", 1400000000L, "kindredbackcover"), 2) };
		pages[0].userTitle = "At the beach";
		pages[1].userTitle = "Hello";
		for (SelectedMetaImage page : pages) {
			// Every page upload must answer 200, or the booklet would be incomplete.
			assertEquals(200, kri.send_image_to_server(uid, auth, booklet, null, page, service).getInt("httpcode"));
		}
		// Records the booklet's page count as three, matching the uploads.
		kri.set_booklet_page_count(uid, auth, booklet, "none", pages.length);
		return booklet;
	}

	/** The name the list gives a booklet of today. */
	static String bookletName(String creator) {
		Calendar today = Calendar.getInstance();
		// Calendar months count from 0, hence the +1; on 5 March the name would end "on 3/5".
		return creator + "'s booklet on " + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.DAY_OF_MONTH);
	}

	/** OK on the prompt to replace the booklet in progress; answers the review then started. */
	static Intent replaceAndReview() {
		// Polls until the latest dialog is a showing KindredAlertDialog, skipping progress
		// dialogs.
		Dialog prompt = Host.waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d instanceof KindredAlertDialog && d.isShowing() ? d : null;
		}, "the prompt");
		assertTrue(((TextView) prompt.findViewById(R.id.txtMessage)).getText().toString().startsWith("Importing a booklet will overwite any work"));
		prompt.findViewById(R.id.cmdOK).performClick();
		// After OK, the import runs and then starts review; the intent is polled for.
		Intent review = Host.waitFor(() -> shadowOf(Host.app()).getNextStartedActivity(), "the review");
		assertEquals(PhotoReviewActivity.class.getName(), review.getComponent().getClassName());
		return review;
	}

	static MetaAlbum album(String id) {
		AlbumDataAdapter albums = new AlbumDataAdapter(Host.app());
		// The album database is opened for reading, the album is looked up by id and the database
		// is closed before returning.
		albums.openForRead();
		MetaAlbum album = albums.getAlbumForId(id);
		albums.close();
		return album;
	}

	/** The photo ids of a grid, in its order. */
	static List<String> ids(AbsListView grid) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < grid.getCount(); i++) ids.add(((MetaImage) grid.getItemAtPosition(i)).id);
		return ids;
	}

	/** Lets the clock run to the next frame, which lays out what changed. */
	static void frame() {
		// Advances the paused main looper's clock by 20 ms, running whatever falls due, including
		// layout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Whether the view shows a decoded picture. */
	static boolean shows(ImageView view) {
		// Placeholders of other drawable types, or a BitmapDrawable without a bitmap, do not
		// count.
		return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
	}

	static String subLabel(View row) {
		// The second line of a list row, holding either a count or a hint.
		return ((TextView) row.findViewById(R.id.txtNewPhotoCount)).getText().toString();
	}
}
