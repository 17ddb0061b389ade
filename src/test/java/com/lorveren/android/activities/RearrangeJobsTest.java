/*
 * Robolectric tests of the rearrange screen, its decoration chooser and its Next flow, for a
 * signed-up user whose booklet the app holds in review. The DrawnSurface shadow gives each
 * SurfaceView a real bitmap, so the drawing thread's output can be read pixel by pixel. area()
 * builds a page's screen rectangle from the thread's own hit tests, and tap and touch send events
 * there. Pages and colours are polled for because drawing runs off the main thread.
 * PhotoReviewJobTest and other tests reuse the static helpers, and the @After step ends every
 * surface so drawing threads stop between tests.
 */
package com.lorveren.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorveren.android.Decoration;
import com.lorveren.android.Host;
import com.lorveren.android.MetaImage;
import com.lorveren.android.R;
import com.lorveren.android.adapters.BookPagerAdapter;
import com.lorveren.android.adapters.DecorationAdapter;
import com.lorveren.android.customviews.BookPagerContainer;
import com.lorveren.android.customviews.EditImageThread;
import com.lorveren.android.customviews.PopUpHelp;
import com.lorveren.android.helpers.ImageCache;
import com.lorveren.android.helpers.PrefHelper;
import com.lorveren.android.helpers.SelectedPhotoArray;
import com.lorveren.android.remote.KindredRemoteInterface;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** Rearrange, decorations and Next, for a logged-in user whose booklet is in review, from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp", shadows = RearrangeJobsTest.DrawnSurface.class)
public class RearrangeJobsTest {
	/**
	 * The ARGB colours the tests expect at sample points: the badge at a plain cover's centre, the
	 * winter cover and note fills, and the plain note's colour near its corner.
	 */
	static final int BADGE = 0xffffb300, WINTER_COVER = 0xffaed6f1, WINTER_NOTE = 0xffd6eaf8, NOTE = 0xff292929;

	/** The platform's surface: made once the view is laid out, drawn into a bitmap, ended when the app closes. */
	@Implements(SurfaceView.class)
	public static class DrawnSurface extends ShadowSurfaceView {
		/**
		 * Every frame that got a bitmap, kept so endAll can end them. It is static and is cleared
		 * only by endAll.
		 */
		static final List<Frame> made = new ArrayList<Frame>();
		/**
		 * The real SurfaceView this shadow stands beside.
		 */
		@RealObject SurfaceView view;
		/**
		 * Each shadowed view gets its own frame, and getHolder returns it.
		 */
		final Frame frame = new Frame();

		@Implementation
		protected SurfaceHolder getHolder() {
			return frame;
		}

		@Implementation
		protected void onAttachedToWindow() {
			// The bitmap is created on the first layout where the view has a width. Then
			// surfaceCreated and surfaceChanged follow, in that order.
			view.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
				// The width check skips layouts before measuring. The null check keeps a later
				// layout from replacing a bitmap that is already being read.
				if (frame.bitmap == null && view.getWidth() > 0) {
					frame.bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
					made.add(frame);
					for (SurfaceHolder.Callback c : frame.getCallbacks()) c.surfaceCreated(frame);
					frame.emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
				}
			});
		}

		static Bitmap of(View view) {
			// Null until the view's first sized layout.
			return ((DrawnSurface) Shadow.extract(view)).frame.bitmap;
		}

		/** Ends the surfaces, as closing the app does. */
		static void endAll() {
			// Every callback of every frame gets surfaceDestroyed. The list is then cleared so the
			// next test starts empty.
			for (Frame f : made) for (SurfaceHolder.Callback c : f.getCallbacks()) c.surfaceDestroyed(f);
			made.clear();
		}
	}

	/**
	 * A holder whose canvas draws into the frame's bitmap.
	 */
	static class Frame extends ShadowSurfaceView.FakeSurfaceHolder {
		/**
		 * The drawing thread reads this field while a test thread sets or clears it, so it is
		 * volatile.
		 */
		volatile Bitmap bitmap;

		@Override
		public Canvas lockCanvas(Rect dirty) {
			// the platform answers null while the surface is not there
			return bitmap == null ? null : new Canvas(bitmap);
		}
	}

	/**
	 * Set before every test by bookletInReview.
	 */
	PrefHelper prefs;

	@Before
	public void bookletInReview() throws Exception {
		prefs = inReview();
	}

	@After
	public void closeSurfaces() {
		DrawnSurface.endAll();
	}

	/** A fresh selection, a logged-in user and a booklet on the server that the app has as "review". */
	static PrefHelper inReview() throws Exception {
		// Clears the singleton through reflection, so getInstance builds a fresh selection.
		ReflectionHelpers.setStaticField(SelectedPhotoArray.class, "instance", null);
		JSONObject user = Host.signUp("Rae");
		PrefHelper prefs = new PrefHelper(Host.app());
		// The booklet is created by posting the user's auth key to the user's create path. The
		// returned booklet_id becomes the current booklet.
		JSONObject booklet = new KindredRemoteInterface().make_restful_post(new JSONObject().put("auth_key", user.getString("auth_key")),
				KindredRemoteInterface.getBaseServer() + "api/users/" + user.getString("user_id") + "/booklets/create/");
		prefs.set_curr_booklet_id(booklet.getString("booklet_id"));
		prefs.set_curr_booklet_status("review");
		return prefs;
	}

	/** The booklet as SelectedPhotoArray builds it: blanks (and a note) filled by the photos in turn. */
	static void selection(boolean note, MetaImage... photos) {
		SelectedPhotoArray selection = SelectedPhotoArray.getInstance(Host.app());
		// Clears the booklet and starts a new one with or without a note. Each add then fills the
		// next blank.
		selection.clean_up_booklet();
		if (note) selection.init_new_booklet();
		else selection.init_new_booklet_no_note();
		for (MetaImage photo : photos) selection.add(photo);
	}

	/** A photo that the server serves by URL. */
	static MetaImage served(String id) {
		MetaImage photo = new MetaImage(id, "", "kindred");
		// Every served photo uses the same server image, and its id in the query string keeps each
		// URL distinct.
		photo.largeurl = photo.thumburl = KindredRemoteInterface.getBaseServer() + "data/page.png?" + id;
		return photo;
	}

	static RearrangeActivity openRearrange() {
		// Launches the app. The next activity is rearrange, whose surface, progress bar and
		// decoration banner are then waited for.
		Host.launch(null);
		RearrangeActivity r = (RearrangeActivity) Host.next();
		Host.waitFor(() -> DrawnSurface.of(r.rearrangeView) != null && !r.progBar.is_open() && r.cmdDecorations.getChildCount() > 0, "the pages");
		return r;
	}

	/** Where page index is drawn (part 0), or its EDIT (1) or delete (2) button, as the drawing thread hit-tests. */
	static Rect area(RearrangeActivity r, int index, int part) {
		// The view's drawing thread, read through reflection, answers the hit tests.
		EditImageThread pages = ReflectionHelpers.getField(r.rearrangeView, "drawingThread");
		Rect area = new Rect();
		// The view is scanned every 2 px, and each matching point is added to one bounding
		// rectangle.
		for (int x = 0; x < r.rearrangeView.getWidth(); x += 2) {
			for (int y = 0; y < r.rearrangeView.getHeight(); y += 2) {
				int edit = pages.edit_index_at_point(x, y), del = pages.del_index_at_point(x, y);
				// Part 1 takes the EDIT index. Part 2 takes the delete index unless the point is
				// on an EDIT. Part 0 takes the page index unless the point is on either button. So
				// a point on page 3's EDIT counts for (3, 1) and for neither (3, 0) nor (3, 2).
				int hit = part == 1 ? edit : edit > -1 ? -1 : part == 2 ? del : del > -1 ? -1 : pages.index_at_point(x, y);
				if (hit == index) area.union(new Rect(x, y, x + 1, y + 1));
			}
		}
		// An empty area means the page or button is not on screen, and the test fails there.
		assertTrue("page " + index + " part " + part + " on screen", !area.isEmpty());
		return area;
	}

	static void touch(View view, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// A single event at the current uptime. It is recycled once dispatched.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	static void tap(View view, Rect area) {
		// Down and up come with no pause between them, so the press stays a tap and never a
		// pick-up.
		touch(view, MotionEvent.ACTION_DOWN, area.centerX(), area.centerY());
		touch(view, MotionEvent.ACTION_UP, area.centerX(), area.centerY());
	}

	static int pixel(RearrangeActivity r, int x, int y) {
		return DrawnSurface.of(r.rearrangeView).getPixel(x, y);
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static BookPagerAdapter pages(PhotoReviewActivity review) {
		BookPagerAdapter pages = (BookPagerAdapter) ((BookPagerContainer) review.findViewById(R.id.pager_container)).getViewPager().getAdapter();
		// Waits until the adapter has made its last page view and the progress bar is closed.
		Host.waitFor(() -> pages.views[pages.views.length - 1] != null && !review.progBar.is_open(), "the review's pages");
		return pages;
	}

	static Bitmap shown(View page, int id) {
		Drawable d = ((ImageView) page.findViewById(id)).getDrawable();
		// Null for any drawable that isn't a bitmap, and for no drawable.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	/** Types a caption on a review page: EDIT, the text, Done. */
	static void caption(PhotoReviewActivity review, View page, String caption) {
		page.findViewById(R.id.cmdEditTitle).performClick();
		// the focus that the platform reports from getCurrentFocus (Robolectric keeps it apart)
		shadowOf(review).setCurrentFocus(review.getWindow().getDecorView().findFocus());
		((TextView) page.findViewById(R.id.editTitle)).setText(caption);
		page.findViewById(R.id.cmdDone).performClick();
	}

	/** The page ids as SelectedPhotoArray saved them. */
	static void assertOrder(String... ids) {
		// Reads the saved selection afresh. Only the first ids.length pages are compared.
		SelectedPhotoArray saved = new SelectedPhotoArray(Host.app());
		for (int i = 0; i < ids.length; i++) assertEquals("page " + i, ids[i], saved.get(i).id);
	}

	static void chooseDecoration(View banner, int row) {
		banner.performClick();
		Dialog chooser = Host.dialog(null);
		ListView rows = (ListView) chooser.findViewById(R.id.lvDecorations);
		// The chooser fills its rows asynchronously, and two rows are expected: plain at 0 and
		// winter at 1.
		Host.waitFor(() -> rows.getChildCount() == 2, "the decorations");
		// Selects the row by position before Next confirms the choice.
		rows.performItemClick(rows.getChildAt(row), row, 0);
		chooser.findViewById(R.id.cmdNext).performClick();
	}

	@Test
	public void rearrangeDragsDeletesFillsABlankAndEdits() throws Exception {
		// Eight photos with no note give a 12-page booklet.
		selection(false, served("k0"), served("k1"), served("k2"), served("k3"), served("k4"), served("k5"), served("k6"), served("k7"));
		assertEquals(12, prefs.get_curr_pages());
		RearrangeActivity r = openRearrange();
		assertEquals("review", Host.server().bookletStatus(prefs.get_curr_booklet_id()));
		assertEquals("review", prefs.get_curr_booklet_status());
		assertEquals("Press and drag to rearrange \nor press EDIT to add titles!\n", Host.texts(r.findViewById(R.id.popUpHelp2)));
		assertTrue(prefs.get_rearrange_popup_status());
		// every photo was fetched once, so the "importing your photos!" count ends at nought
		Thread.sleep(900);
		assertEquals(0, ReflectionHelpers.<AtomicInteger>getField(ReflectionHelpers.getField(r.rearrangeView, "drawingThread"), "outstandingImageDownloads").get());

		View view = r.rearrangeView;
		// The drag picks page 1 up and drops it on page 4.
		Rect from = area(r, 1, 0), to = area(r, 4, 0);
		touch(view, MotionEvent.ACTION_DOWN, from.centerX(), from.centerY());
		// Held for 1.3 s, the press lasts long enough to pick the page up. Then it moves in four
		// equal steps.
		Thread.sleep(1300);
		for (int i = 1; i <= 4; i++) {
			touch(view, MotionEvent.ACTION_MOVE, from.centerX() + (to.centerX() - from.centerX()) * i / 4, from.centerY() + (to.centerY() - from.centerY()) * i / 4);
		}
		touch(view, MotionEvent.ACTION_UP, to.centerX(), to.centerY());
		// k1 lands at index 4 and k2 to k4 each move back one.
		assertOrder("k0", "k2", "k3", "k4", "k1", "k5", "k6", "k7", "", "", "", "");

		// deleting k7 empties the last five slots: four pages go, one back cover stays last
		Rect gone = area(r, 9, 0);
		tap(view, area(r, 7, 2));
		assertEquals(8, prefs.get_curr_pages());
		JSONArray saved = new JSONArray(prefs.get_selected_photo_array());
		assertEquals(8, saved.length());
		// Splitting with limit -1 keeps trailing pieces, so n matches give n + 1 pieces. This
		// counts exactly one back cover.
		assertEquals(1, saved.toString().split("kindredbackcover", -1).length - 1);
		assertOrder("k0", "k2", "k3", "k4", "k1", "k5", "k6", "");
		tap(view, gone);

		// a deleted page leaves a blank, which offers a note or more photos
		tap(view, area(r, 1, 2));
		tap(view, area(r, 1, 0));
		Dialog ask = Host.dialog(null);
		assertEquals("Would you like to add a note or more photos?", text(ask, R.id.txtMessage));
		// Cancel here opens the photo picker for slot 1.
		ask.findViewById(R.id.cmdCancel).performClick();
		Intent pick = Host.waitFor(() -> shadowOf(Host.app()).getNextStartedActivity(), "the photo picker");
		assertEquals(PhotoSelectActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(1, pick.getIntExtra("index", -1));
		tap(view, area(r, 1, 0));
		Host.dialog(ask).findViewById(R.id.cmdOK).performClick();
		Host.waitFor(() -> "kindrednote".equals(new SelectedPhotoArray(Host.app()).get(1).image.source), "the note");
		// Choosing the note starts no activity.
		assertNull(shadowOf(Host.app()).getNextStartedActivity());

		tap(view, area(r, 4, 1));
		PhotoReviewActivity review = (PhotoReviewActivity) Host.next();
		// EDIT on page 4 opens the review at item 4.
		assertEquals(4, ((BookPagerContainer) review.findViewById(R.id.pager_container)).getViewPager().getCurrentItem());
	}

	@Test
	public void chosenDecorationRedrawsRearrangeAndReview() throws Exception {
		// With a note, page 0 is the cover and page 1 the note.
		selection(true, served("k0"), served("k1"));
		RearrangeActivity r = openRearrange();
		assertEquals("Decorate your booklet\nPick a cover and note style\n", Host.texts(r.cmdDecorations));
		Rect cover = area(r, 0, 0), note = area(r, 1, 0);
		// The cover must start below the banner, or the banner would hide its sampled pixels.
		assertTrue("the cover is below the banner", cover.top >= r.cmdDecorations.height);
		Host.waitFor(() -> pixel(r, cover.centerX(), cover.centerY()) == BADGE && pixel(r, note.left + 3, note.bottom - 3) == NOTE, "the plain pages");

		// Row 1 is winter, and the new colours are polled until the thread redraws.
		chooseDecoration(r.cmdDecorations, 1);
		assertEquals("winter", prefs.get_selected_decoration().id);
		Host.waitFor(() -> pixel(r, cover.centerX(), cover.centerY()) == WINTER_COVER && pixel(r, note.left + 3, note.bottom - 3) == WINTER_NOTE,
				"the winter pages");

		tap(r.rearrangeView, area(r, 0, 1));
		PhotoReviewActivity review = (PhotoReviewActivity) Host.next();
		BookPagerAdapter pages = pages(review);
		Host.waitFor(() -> shown(pages.views[0], R.id.imgDecoration) != null && shown(pages.views[1], R.id.imgDecoration) != null, "the winter review");
		assertEquals(WINTER_COVER, shown(pages.views[0], R.id.imgDecoration).getPixel(5, 5));
		assertEquals(WINTER_NOTE, shown(pages.views[1], R.id.imgDecoration).getPixel(5, 5));

		// Choosing plain again removes the decoration images from the open review's pages.
		chooseDecoration(review.cmdDecorations, 0);
		assertEquals("plain", prefs.get_selected_decoration().id);
		assertNull(shown(pages.views[0], R.id.imgDecoration));
		assertNull(shown(pages.views[1], R.id.imgDecoration));
	}

	@Test
	public void aRecycledDecorationRowShowsItsOwnThumbnail() throws Exception {
		selection(true, served("k0"));
		RearrangeActivity r = openRearrange();
		ArrayList<Decoration> decorations = prefs.get_all_decorations();
		// Row 2 has no thumbnail, so its load comes back empty.
		decorations.add(new Decoration()); // no thumbnail: its load comes back empty
		DecorationAdapter rows = new DecorationAdapter(r, decorations, decorations.get(0), null);
		// each load runs as it starts; its result still waits for the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Row 1 is winter, and its first load puts the thumbnail on screen.
		View row = rows.getView(1, null, null);
		ImageView thumb = row.findViewById(R.id.imgPreview);
		Bitmap winter = Host.waitFor(() -> shown(row, R.id.imgPreview), "winter's thumbnail");
		// a row still loading plain's thumbnail, or the empty one, is rebound to winter's cached one
		for (int pending : new int[] { 0, 2 }) {
			// The row is rebound to a pending row and then back to winter. After idling, the late
			// result of the first load must not replace winter's thumbnail.
			rows.getView(pending, row, null);
			rows.getView(1, row, null);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(View.VISIBLE, thumb.getVisibility());
			assertSame(winter, shown(row, R.id.imgPreview));
		}
		// a row hidden by the empty load shows winter's again
		rows.getView(2, row, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, thumb.getVisibility());
		rows.getView(1, row, null);
		assertEquals(View.VISIBLE, thumb.getVisibility());
	}

	@Test
	public void nextAsksAboutTheBlankNoteAndTheEmptySlotsThenShips() throws Exception {
		selection(true, served("k0"), served("k1"));
		RearrangeActivity r = openRearrange();
		String blankNote = "Your personal note was left blank! Did you want to add a message or replace it with a picture?";
		String emptySlots = "You will have 4 blank pages if you don't select photos to fill them!";

		// The first Next asks about the blank note. Continue leads to the empty slots question,
		// and Cancel there starts nothing.
		r.cmdNext.performClick();
		Dialog note = Host.dialog(null);
		assertEquals(blankNote, text(note, R.id.txtMessage));
		assertEquals("Edit Note", text(note, R.id.cmdOK));
		assertEquals("Continue", text(note, R.id.cmdCancel));
		note.findViewById(R.id.cmdCancel).performClick();
		Dialog slots = Host.dialog(note);
		assertEquals(emptySlots, text(slots, R.id.txtMessage));
		slots.findViewById(R.id.cmdCancel).performClick();
		Host.waitFor(() -> !slots.isShowing(), "the empty slots question to close");
		assertNull(shadowOf(Host.app()).getNextStartedActivity());

		r.cmdNext.performClick();
		// The second Next is answered OK on the empty slots question. That opens the review at
		// page 1, the note.
		Host.dialog(slots).findViewById(R.id.cmdOK).performClick();
		PhotoReviewActivity review = (PhotoReviewActivity) Host.next();
		assertEquals(1, ((BookPagerContainer) review.findViewById(R.id.pager_container)).getViewPager().getCurrentItem());
		View page = pages(review).views[1];
		caption(review, page, "Happy birthday, Gran!");

		// The review's own Next asks about the empty slots again, and OK goes on to shipping.
		review.findViewById(R.id.cmdNext).performClick();
		Dialog last = Host.dialog(null);
		assertEquals(emptySlots, text(last, R.id.txtMessage));
		last.findViewById(R.id.cmdOK).performClick();
		assertTrue(Host.next() instanceof ShippingSelectActivity);
	}

	@Test
	public void aPhonePhotoIsCachedUnderItsMarkedKeyAndADeletedOneStopsNothing() throws Exception {
		long id = Host.addPhoto("10", "Camera", 1000);
		MetaImage photo = new MetaImage(String.valueOf(id), "", 0, "image/png", 1000, "phone");
		photo.thumburl = String.valueOf(id);
		// Looks up the added photo's file path in the MediaStore's DATA column.
		try (Cursor c = Host.app().getContentResolver().query(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id),
				new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			c.moveToFirst();
			photo.largeurl = c.getString(0);
		}
		// and one that was deleted from the phone after it was chosen
		MetaImage gone = new MetaImage("999", "", 0, "image/png", 2000, "phone");
		gone.thumburl = "999";
		// Same path with 1000 swapped for 2000, a file that does not exist.
		gone.largeurl = photo.largeurl.replace("1000", "2000");
		selection(false, photo, gone);
		// the pages show, with the deleted photo's page left empty
		RearrangeActivity r = openRearrange();
		// The drawing thread's image cache, read through reflection.
		ImageCache cache = ReflectionHelpers.getField(ReflectionHelpers.getField(r.rearrangeView, "drawingThread"), "cache");
		// The photo must be cached under its thumburl key.
		Host.waitFor(() -> cache.hasKey(photo.thumburl), "the photo under its thumbnail key");
	}

	@Test
	public void aSlowScrollUpOrLeftPicksNoPageUp() throws Exception {
		// With the popup already marked shown, the help stays empty.
		prefs.set_rearrange_popup_status(true);
		selection(true, served("k0"), served("k1"), served("k2"), served("k3"));
		RearrangeActivity r = openRearrange();
		assertEquals("", Host.texts(r.findViewById(R.id.popUpHelp2)));
		// Up, then left.
		for (int[] way : new int[][] { { 0, -1 }, { -1, 0 } }) {
			Rect page = area(r, 4, 0);
			touch(r.rearrangeView, MotionEvent.ACTION_DOWN, page.centerX(), page.centerY());
			// A 15 px move comes before the pick-up delay and a 150 px move after it. Neither may
			// pick page 4 up.
			touch(r.rearrangeView, MotionEvent.ACTION_MOVE, page.centerX() + 15 * way[0], page.centerY() + 15 * way[1]);
			Thread.sleep(1300);
			touch(r.rearrangeView, MotionEvent.ACTION_MOVE, page.centerX() + 150 * way[0], page.centerY() + 150 * way[1]);
			touch(r.rearrangeView, MotionEvent.ACTION_UP, page.centerX() + 150 * way[0], page.centerY() + 150 * way[1]);
			// The order is unchanged after each direction: the note stays at index 1.
			assertOrder("k0", "", "k1", "k2", "k3");
		}
	}

	/** A Timer that has been cancelled takes no more tasks. */
	static void assertCancelled(Timer timer) {
		// java.util.Timer throws IllegalStateException when a cancelled timer is given a task.
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
			public void run() {
			}
		}, 60000));
	}

	@Test
	@Config(qualifiers = "+xhdpi")
	public void helpAndDecorationButtonsTakeTheirTextSizeOnceOnADenseScreen() throws Exception {
		selection(true, served("k0"), served("k1"));
		RearrangeActivity r = openRearrange();
		// At xhdpi the dimension comes out in pixels. The help text and both chooser buttons must
		// match it.
		float size = r.getResources().getDimension(R.dimen.menu_button_text_size);
		assertEquals(size, ((TextView) ((ViewGroup) r.findViewById(R.id.popUpHelp2)).getChildAt(0)).getTextSize(), 0.01);
		r.cmdDecorations.performClick();
		Dialog chooser = Host.dialog(null);
		assertEquals(size, ((Button) chooser.findViewById(R.id.cmdBack)).getTextSize(), 0.01);
		assertEquals(size, ((Button) chooser.findViewById(R.id.cmdNext)).getTextSize(), 0.01);
	}

	@Test
	public void closingOrShowingTheHelpAgainCancelsItsPendingHide() throws Exception {
		selection(true, served("k0"), served("k1"));
		PopUpHelp help = openRearrange().findViewById(R.id.popUpHelp2);
		// Idling 400 ms lets the help's first show start its timer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		Timer first = ReflectionHelpers.getField(help, "showTimer");
		// Showing the help again must cancel the first timer.
		help.show(new AnimationSet(false));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertCancelled(first);
		Timer second = ReflectionHelpers.getField(help, "showTimer");
		// A click on the help's child 1 must cancel the second timer.
		help.getChildAt(1).performClick();
		assertCancelled(second);
	}

	@Test
	public void aPressSoonAfterATapPicksNoPhotoUpEarly() throws Exception {
		prefs.set_rearrange_popup_status(true);
		selection(true, served("k0"), served("k1"), served("k2"), served("k3"));
		RearrangeActivity r = openRearrange();
		Rect from = area(r, 2, 0), to = area(r, 4, 0);
		tap(r.rearrangeView, from);
		// The 700 ms here plus the 450 ms below pass the tap's pick-up time, while the new press
		// is only 450 ms old.
		Thread.sleep(700);
		// the tap's pick-up time passes while this press is still short of its own
		touch(r.rearrangeView, MotionEvent.ACTION_DOWN, from.centerX(), from.centerY());
		Thread.sleep(450);
		for (int i = 1; i <= 4; i++) {
			touch(r.rearrangeView, MotionEvent.ACTION_MOVE, from.centerX() + (to.centerX() - from.centerX()) * i / 4, from.centerY() + (to.centerY() - from.centerY()) * i / 4);
		}
		touch(r.rearrangeView, MotionEvent.ACTION_UP, to.centerX(), to.centerY());
		// Page 2 is not picked up, so the order is unchanged.
		assertOrder("k0", "", "k1", "k2", "k3");
	}

	@Test
	public void pagesAreDrawnAgainOnceTheSurfaceIsBack() throws Exception {
		selection(true, served("k0"), served("k1"));
		RearrangeActivity r = openRearrange();
		Rect cover = area(r, 0, 0);
		Host.waitFor(() -> pixel(r, cover.centerX(), cover.centerY()) == BADGE, "the pages");
		Frame frame = ((DrawnSurface) Shadow.extract(r.rearrangeView)).frame;
		EditImageThread pages = ReflectionHelpers.getField(r.rearrangeView, "drawingThread");

		// no surface for a moment while drawing goes on
		Bitmap surface = frame.bitmap;
		// For 0.9 s lockCanvas returns null. The drawing thread must keep running.
		frame.bitmap = null;
		Thread.sleep(900);
		assertTrue(pages.isAlive());
		// The surface is wiped before it is restored, so a badge seen afterwards must come from a
		// new draw.
		surface.eraseColor(0);
		frame.bitmap = surface;
		Host.waitFor(() -> pixel(r, cover.centerX(), cover.centerY()) == BADGE, "the pages again");

		// the surface ends (the app goes to the background) and is made again
		for (SurfaceHolder.Callback c : frame.getCallbacks()) c.surfaceDestroyed(frame);
		pages.join(5000);
		assertCancelled(ReflectionHelpers.getField(pages, "redrawTimer"));
		surface.eraseColor(0);
		// The surface is created again on the same wiped bitmap, and the pages must be drawn once
		// more.
		for (SurfaceHolder.Callback c : frame.getCallbacks()) c.surfaceCreated(frame);
		frame.emitSurfaceChanged(PixelFormat.RGBA_8888, surface.getWidth(), surface.getHeight());
		Host.waitFor(() -> pixel(r, cover.centerX(), cover.centerY()) == BADGE, "the pages after the surface is back");
	}
}
