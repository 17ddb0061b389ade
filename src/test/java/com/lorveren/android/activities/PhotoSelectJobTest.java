/*
 * Robolectric tests of the album grid where photos are picked for a booklet. Each test adds phone
 * photos with Host.addPhoto and starts a booklet for a user with
 * StreamSelectJobsTest.startBooklet. It then opens the Camera album from the source list and
 * clicks grid cells, checking the check marks, the selection singleton and the selected strip's
 * count text. The helpers find a photo's cell by its id tag, scroll it into view, and read its
 * check mark and the strip's count.
 */
package com.lorveren.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorveren.android.Host;
import com.lorveren.android.MetaImage;
import com.lorveren.android.R;
import com.lorveren.android.customviews.KindredAlertDialog;
import com.lorveren.android.helpers.PrefHelper;
import com.lorveren.android.helpers.SelectedPhotoArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Selecting photos in an album's grid, the limit, the selected strip; a logged-in user with a booklet in progress. */
@RunWith(RobolectricTestRunner.class)
public class PhotoSelectJobTest {
	/**
	 * The selection singleton, taken after the statics reset so it isn't one left by an earlier
	 * test.
	 */
	SelectedPhotoArray selection;

	@Before
	public void freshStatics() {
		Host.freshStatics();
		// The statics must be reset first, or getInstance could return the last test's selection.
		selection = SelectedPhotoArray.getInstance(Host.app());
	}

	@Test
	public void tapSelectsAndDeselectsAndTheStripCountsAndDeletes() {
		// The returned ids become the cells' tags, as strings.
		long first = Host.addPhoto("10", "Camera", 1000), second = Host.addPhoto("10", "Camera", 2000);
		StreamSelectJobsTest.startBooklet("Ann");
		View select = openAlbum("Camera");
		// The first visit shows help giving the range of 6 to 18 photos.
		assertTrue(Host.texts(select.findViewById(R.id.popUpHelp)).startsWith("Select anywhere from 6 to 18 photos."));
		AbsListView grid = select.findViewById(R.id.gridview);
		View strip = select.findViewById(R.id.selectedStripView);

		View photo = photo(grid, first);
		// The click waits until the thumbnail has loaded.
		Host.waitFor(() -> StreamSelectJobsTest.shows((ImageView) photo), "the thumbnail");
		photo.performClick();
		assertNotNull(check(photo).getDrawable());
		// The number on the cell and the strip's count both show 1 after the first tap.
		assertEquals("1", ((TextView) ((View) photo.getParent()).findViewById(R.id.txtCount)).getText().toString());
		assertEquals("1 selected photo | click next to rearrange them", count(strip));
		// asked twice in a row for its position with other views (as a grid measures, then lays out), each shows it checked
		int at = grid.getPositionForView(photo);
		// The first view is thrown away. The second call, with no view to reuse, must still come
		// back tagged and checked.
		grid.getAdapter().getView(at, null, grid);
		View twice = grid.getAdapter().getView(at, null, grid);
		assertEquals(String.valueOf(first), twice.findViewById(R.id.imgThumb).getTag());
		assertNotNull(((ImageView) twice.findViewById(R.id.imgChecked)).getDrawable());
		photo(grid, second).performClick();
		assertEquals("2 selected photos | click next to rearrange them", count(strip));
		// A second tap on a checked photo takes it out of the selection.
		photo.performClick();
		assertNull(check(photo).getDrawable());
		assertFalse(selection.is_image_id_selected(String.valueOf(first)));
		assertEquals("1 selected photo | click next to rearrange them", count(strip));

		// the strip's delete takes the photo out of the selection and its check off the grid
		ImageView inStrip = strip.findViewWithTag(String.valueOf(second));
		Host.waitFor(() -> StreamSelectJobsTest.shows(inStrip), "the strip's thumbnail");
		((View) inStrip.getParent()).findViewById(R.id.cmdDelete).performClick();
		assertEquals(0, selection.selected_photo_count());
		assertNull(check(photo(grid, second)).getDrawable());
		assertEquals("0 selected photos | click next to rearrange them", count(strip));

		photo(grid, second).performClick();
		// With one photo picked again, Next asks for rearrange with the extra activity set to
		// "selected".
		select.findViewById(R.id.cmdNext).performClick();
		Intent rearrange = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(RearrangeActivity.class.getName(), rearrange.getComponent().getClassName());
		assertEquals("selected", rearrange.getStringExtra("activity"));
		// The booklet status is saved asynchronously, so it is polled until it reads select.
		Host.waitFor(() -> new PrefHelper(Host.app()).get_curr_booklet_status().equals("select"), "the status select");

		// the help shows on the first visit only
		assertEquals("", Host.texts(openAlbum("Camera").findViewById(R.id.popUpHelp)));
	}

	@Test
	public void aFullBookletShowsTheLimitAndKeepsTheSelection() {
		// Nineteen photos, one more than the booklet takes.
		long[] ids = new long[19];
		for (int i = 0; i < ids.length; i++) ids[i] = Host.addPhoto("10", "Camera", 1000 + i);
		StreamSelectJobsTest.startBooklet("Ann");
		View select = openAlbum("Camera");
		AbsListView grid = select.findViewById(R.id.gridview);
		// Eighteen taps fill the booklet: 20 pages, and has_room turns false.
		for (int i = 0; i < 18; i++) photo(grid, ids[i]).performClick();
		assertEquals(20, new PrefHelper(Host.app()).get_curr_pages());
		assertFalse(selection.has_room());

		View last = photo(grid, ids[18]);
		// The nineteenth tap must show the limit dialog and leave the photo unchecked and
		// unselected, so the count stays at 18.
		last.performClick();
		Dialog limit = Host.dialog(null);
		assertTrue(limit instanceof KindredAlertDialog);
		assertEquals("You have reached the limit of photos per booklet", ((TextView) limit.findViewById(R.id.txtMessage)).getText().toString());
		assertNull(check(last).getDrawable());
		assertFalse(selection.is_image_id_selected(String.valueOf(ids[18])));
		assertEquals("18 selected photos | click next to rearrange them", count(select.findViewById(R.id.selectedStripView)));
	}

	/** The album's grid, opened from the source list's phone group. */
	static View openAlbum(String album) {
		// Opens the source list, expands the Phone Camera group and taps the album. The grid opens
		// as the next activity, and its decor view is returned so ids can be found in it.
		ExpandableListView list = StreamSelectJobsTest.openSourceList().findViewById(R.id.lvExpStreams);
		StreamSelectJobsTest.tap(list, "Phone Camera");
		StreamSelectJobsTest.tap(list, album);
		return Host.next().getWindow().getDecorView();
	}

	/** The photo's thumbnail in the grid, scrolled into view. */
	static View photo(AbsListView grid, long id) {
		for (int i = 0; i < grid.getCount(); i++) {
			// Matches the cell by the MetaImage id string and scrolls to it. With no match nothing
			// scrolls, and the wait below times out under the photo's label.
			if (((MetaImage) grid.getItemAtPosition(i)).id.equals(String.valueOf(id))) grid.setSelection(i);
		}
		return Host.waitFor(() -> {
			// A frame is run on each poll so the scroll can lay out the cell before it is searched
			// for.
			StreamSelectJobsTest.frame();
			return grid.findViewWithTag(String.valueOf(id));
		}, "photo " + id);
	}

	static String count(View strip) {
		return ((TextView) strip.findViewById(R.id.txtPhotoCount)).getText().toString();
	}

	static ImageView check(View photo) {
		// The check mark is a sibling of the thumbnail in the cell.
		return ((View) photo.getParent()).findViewById(R.id.imgChecked);
	}
}
