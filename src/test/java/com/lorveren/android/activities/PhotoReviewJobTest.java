/*
 * Robolectric tests of the photo review screen, opened by tapping a page's EDIT area in rearrange.
 * They reuse RearrangeJobsTest's booklet setup, selection builder, surface shadow and page
 * helpers. @After ends every drawn surface, so drawing threads from one test stop before the next.
 * The first test takes one review through paging, a caption, a delete, a note and a crop round
 * trip through CropImage. The second checks that a page whose photo file couldn't be read loads on
 * a later visit.
 */
package com.lorveren.android.activities;

import static com.lorveren.android.activities.RearrangeJobsTest.area;
import static com.lorveren.android.activities.RearrangeJobsTest.caption;
import static com.lorveren.android.activities.RearrangeJobsTest.pages;
import static com.lorveren.android.activities.RearrangeJobsTest.served;
import static com.lorveren.android.activities.RearrangeJobsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lorveren.android.Host;
import com.lorveren.android.MetaImage;
import com.lorveren.android.R;
import com.lorveren.android.adapters.BookPagerAdapter;
import com.lorveren.android.customviews.BookPagerContainer;
import com.lorveren.android.helpers.PrefHelper;
import com.lorveren.android.helpers.SelectedPhotoArray;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaStore;

/** The review from rearrange's EDIT: paging, a caption, a deleted page, a note from a blank and a crop. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp", shadows = RearrangeJobsTest.DrawnSurface.class)
public class PhotoReviewJobTest {

	/**
	 * endAll calls surfaceDestroyed on each surface the shadow made and forgets them.
	 */
	@After
	public void closeSurfaces() {
		RearrangeJobsTest.DrawnSurface.endAll();
	}

	@Test
	public void reviewPagesCaptionsDeletesMakesANoteAndCrops() throws Exception {
		// Signs up a user and creates a server booklet that the app holds as in review.
		PrefHelper prefs = RearrangeJobsTest.inReview();
		// a phone photo twice as wide as high: red on the left, blue on the right
		Bitmap photo = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
		// A 60 by 30 photo: red where x is below 30, blue from 30 to 60.
		photo.eraseColor(Color.RED);
		Paint blue = new Paint();
		blue.setColor(Color.BLUE);
		new Canvas(photo).drawRect(30, 0, 60, 30, blue);
		// The PNG is written to the app's files dir so largeurl names a readable file. The stub
		// bitmap answers thumbnail queries.
		File file = new File(Host.app().getFilesDir(), "beach.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ShadowMediaStore.setStubBitmapForThumbnails(photo);
		MetaImage beach = new MetaImage("beach", "", "phone");
		beach.largeurl = file.getPath();
		beach.thumburl = "1";
		// Page 0 is the phone photo, followed by two served pages, with no note.
		RearrangeJobsTest.selection(false, beach, served("k1"), served("k2"));

		RearrangeActivity r = RearrangeJobsTest.openRearrange();
		// Part 1 of area is the EDIT button, so this taps page 0's EDIT.
		RearrangeJobsTest.tap(r.rearrangeView, area(r, 0, 1));
		// The review is built from the intent rearrange started, through a controller, so the test
		// can later pause, stop, restart and resume it around the crop screen.
		ActivityController<PhotoReviewActivity> screen = Robolectric.buildActivity(PhotoReviewActivity.class,
				Host.waitFor(() -> shadowOf(Host.app()).getNextStartedActivity(), "the review")).setup();
		PhotoReviewActivity review = screen.get();
		BookPagerAdapter pages = pages(review);
		ViewPager pager = ((BookPagerContainer) review.findViewById(R.id.pager_container)).getViewPager();
		assertEquals(0, pager.getCurrentItem());
		// the square is cut from the middle of the photo: its left quarter is red
		Host.waitFor(() -> shown(pages.views[0], R.id.imgSelected) != null, "the cover");
		Bitmap cover = shown(pages.views[0], R.id.imgSelected);
		// A centred square of the 60 by 30 photo spans x 15 to 45. Its quarter column falls near x
		// 22, in the red half.
		assertEquals(Color.RED, cover.getPixel(cover.getWidth() / 4, cover.getHeight() / 2));

		// on the next page the cover keeps its gap to it
		pager.setCurrentItem(1);
		// The gap must be positive, so the padding check below can't pass with both at zero.
		assertTrue(prefs.get_horiz_page_gap() > 0);
		assertEquals(prefs.get_horiz_page_gap(), pages.views[0].findViewById(R.id.baseLayout).getPaddingRight());
		caption(review, pages.views[1], "Beach day");
		// A new SelectedPhotoArray reads the saved selection, so this shows the caption was stored
		// and not only displayed.
		assertEquals("Beach day", new SelectedPhotoArray(Host.app()).get(1).userTitle);
		assertEquals("Beach day", ((Button) pages.views[1].findViewById(R.id.cmdEditTitle)).getText().toString());

		// a deleted page turns blank; the blank becomes a note
		pager.setCurrentItem(2);
		// Deleting page 2 keeps the slot as a blank page and leaves the booklet at 8 pages.
		pages.views[2].findViewById(R.id.cmdDelete).performClick();
		assertEquals("kindredblank", new SelectedPhotoArray(Host.app()).get(2).image.source);
		assertEquals(8, prefs.get_curr_pages());
		pages.views[2].findViewById(R.id.imgSelected).performClick();
		// Tapping the blank opens a question dialog whose OK button is labelled Note.
		Dialog ask = Host.dialog(null);
		assertEquals("Note", ((Button) ask.findViewById(R.id.cmdOK)).getText().toString());
		ask.findViewById(R.id.cmdOK).performClick();
		// The blank turns into a note asynchronously, so its source is polled.
		Host.waitFor(() -> "kindrednote".equals(new SelectedPhotoArray(Host.app()).get(2).image.source), "the note");
		assertEquals(View.VISIBLE, pages.views[2].findViewById(R.id.cmdEditTitle).getVisibility());

		// the crop screen covers the review; its frame is dragged to the right end and saved
		pager.setCurrentItem(0);
		review.findViewById(R.id.cmdStartCrop).performClick();
		Intent asked = Host.waitFor(() -> shadowOf(Host.app()).getNextStartedActivity(), "the crop screen");
		assertEquals(CropImage.class.getName(), asked.getComponent().getClassName());
		// getFloatExtra defaults to 0 here, so -1 must come from the intent: the cover has not
		// been cropped yet.
		assertEquals(-1f, asked.getFloatExtra("square_offset", 0), 0);
		// The review is paused and stopped because the crop screen now covers it, as the platform
		// would do.
		screen.pause().stop();
		CropImage crop = Robolectric.buildActivity(CropImage.class, asked).setup().get();
		// The content view's first child. Its child 0 is the crop frame, and its child 1 is a
		// group holding the button clicked below.
		ViewGroup root = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
		View frame = root.getChildAt(0);
		// the screen shows the frame before it is dragged (Robolectric draws no views itself)
		frame.draw(new Canvas(Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888)));
		// The drag runs from x 10 to the frame's full width at mid-height, pushing the frame to
		// the right end.
		RearrangeJobsTest.touch(frame, MotionEvent.ACTION_DOWN, 10, frame.getHeight() / 2);
		RearrangeJobsTest.touch(frame, MotionEvent.ACTION_MOVE, frame.getWidth(), frame.getHeight() / 2);
		((ViewGroup) root.getChildAt(1)).getChildAt(1).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		Intent result = shadowOf(crop).getResultIntent();
		// The saved offset after that drag is 0.5, and the review must store this value.
		assertEquals(0.5f, result.getFloatExtra("square_offset", -1), 1e-6);

		// Restart, then the result, then resume, in the order the platform uses: onActivityResult
		// comes before onResume.
		screen.restart();
		shadowOf(review).receiveResult(asked, Activity.RESULT_OK, result);
		screen.resume();
		assertEquals(0.5f, new SelectedPhotoArray(Host.app()).get(0).squareOffset, 1e-6);
		// the cover is cut again from the offset: all blue now
		BookPagerAdapter again = pages(review);
		Host.waitFor(() -> shown(again.views[0], R.id.imgSelected) != null, "the cropped cover");
		Bitmap cropped = shown(again.views[0], R.id.imgSelected);
		// With the square moved right, over x 30 to 60, its quarter column near x 37 lies in the
		// blue half.
		assertEquals(Color.BLUE, cropped.getPixel(cropped.getWidth() / 4, cropped.getHeight() / 2));
		// The caption typed earlier survives the crop round trip.
		assertEquals("Beach day", ((Button) again.views[1].findViewById(R.id.cmdEditTitle)).getText().toString());
	}

	@Test
	public void aPageThatFailedToLoadLoadsWhenShownAgain() throws Exception {
		RearrangeJobsTest.inReview();
		// the cover's photo file can't be read while the review first opens
		File file = new File(Host.app().getFilesDir(), "late.png");
		Bitmap photo = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		// Thumbnail queries still get a bitmap. Only the large file is missing.
		ShadowMediaStore.setStubBitmapForThumbnails(photo);
		MetaImage late = new MetaImage("late", "", "phone");
		late.largeurl = file.getPath();
		late.thumburl = "1";
		RearrangeJobsTest.selection(false, late, served("k1"));
		RearrangeActivity r = RearrangeJobsTest.openRearrange();
		RearrangeJobsTest.tap(r.rearrangeView, area(r, 0, 1));
		// Host.next returns the review activity that the EDIT tap started.
		PhotoReviewActivity review = (PhotoReviewActivity) Host.next();
		BookPagerAdapter pages = pages(review);
		// the pages load one after another, so the cover's load has failed once page 1 shows
		Host.waitFor(() -> shown(pages.views[1], R.id.imgSelected) != null, "page 1");
		assertNull(shown(pages.views[0], R.id.imgSelected));

		// The file is written only after the failed load, so only a new load can show it.
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ViewPager pager = ((BookPagerContainer) review.findViewById(R.id.pager_container)).getViewPager();
		// Moving away and back shows page 0 again, and that visit must load the photo.
		pager.setCurrentItem(1);
		pager.setCurrentItem(0);
		Host.waitFor(() -> shown(pages.views[0], R.id.imgSelected) != null, "the cover on the next visit");
	}
}
