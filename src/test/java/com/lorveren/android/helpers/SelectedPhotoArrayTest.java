/*
 * Exercises how the selected-photo booklet resizes when photos are added and removed, read through
 * the saved preferences. grown builds a 12-page booklet: 8 photos, 3 blanks and the back cover.
 * saved turns the stored JSON into a short token string, so each test can compare the whole layout
 * at once.
 */
package com.lorveren.android.helpers;

import static org.junit.Assert.assertEquals;

import com.lorveren.android.Host;
import com.lorveren.android.MetaImage;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The booklet's growth and shrinking that rearrange and review rest on. */
@RunWith(RobolectricTestRunner.class)
public class SelectedPhotoArrayTest {
	/**
	 * The preferences object reads the same saved state that the booklet writes, so it can check
	 * the page count and layout.
	 */
	PrefHelper prefs = new PrefHelper(Host.app());

	/** Eight photos in an 8-page booklet without a note: it grows to 12, photos first, back cover last. */
	SelectedPhotoArray grown() {
		SelectedPhotoArray booklet = new SelectedPhotoArray(Host.app());
		booklet.init_new_booklet_no_note();
		// The eighth photo fills the last of 8 pages, so the booklet grows to 12 and the three new
		// pages stay blank.
		for (int i = 0; i < 8; i++) booklet.add(new MetaImage("p" + i, "", "phone"));
		assertEquals(12, prefs.get_curr_pages());
		assertEquals(3, booklet.empty_slots());
		return booklet;
	}

	/** The saved pages: a photo's id, or b (blank), n (note), c (back cover). */
	String saved() throws Exception {
		JSONArray pages = new JSONArray(prefs.get_selected_photo_array());
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < pages.length(); i++) {
			String source = pages.getJSONObject(i).getJSONObject("image").getString("source");
			// The back cover is tested first because its eighth letter would also be "b", like a
			// blank. Other kindred sources are reduced to the letter after their 7-letter prefix.
			out.append(source.equals("kindredbackcover") ? "c" : source.startsWith("kindred") ? source.substring(7, 8) : pages.getJSONObject(i).getString("id")).append(' ');
		}
		return out.toString().trim();
	}

	@Test
	public void emptyLastFiveSlotsShrinkTheBookletByFourWithOneBackCover() throws Exception {
		SelectedPhotoArray booklet = grown();
		assertEquals("p0 p1 p2 p3 p4 p5 p6 p7 b b b c", saved());
		// Removing p7 leaves slots 7 to 11 as four empty pages and the back cover, so the booklet
		// shrinks by four: 12 - 4 = 8.
		booklet.remove_at(7);
		assertEquals(8, prefs.get_curr_pages());
		assertEquals("p0 p1 p2 p3 p4 p5 p6 c", saved());
		assertEquals(0, booklet.empty_slots());
	}

	@Test
	public void aPhotoInTheLastFiveSlotsKeepsTheSize() throws Exception {
		SelectedPhotoArray booklet = grown();
		// p7 remains in the last five slots, so removing p3 only leaves a blank and the size stays
		// 12, with 4 empty slots.
		booklet.remove_at(3);
		assertEquals(12, prefs.get_curr_pages());
		assertEquals("p0 p1 p2 b p4 p5 p6 p7 b b b c", saved());
		assertEquals(4, booklet.empty_slots());
	}

	@Test
	public void aBlankMadeANoteIsNoLongerEmptyAndAPhotoGrowsTheBooklet() throws Exception {
		SelectedPhotoArray booklet = grown();
		// Notes fill all three blanks, so empty_slots reaches 0 before the next add.
		booklet.create_note_at_index(8);
		booklet.create_note_at_index(9);
		booklet.create_note_at_index(10);
		assertEquals(0, booklet.empty_slots());
		// With no blank left, the photo grows the booklet to 16. It takes slot 11, followed by
		// three blanks, with the back cover moving to the end.
		booklet.add(new MetaImage("p8", "", "phone"));
		assertEquals(16, prefs.get_curr_pages());
		assertEquals("p0 p1 p2 p3 p4 p5 p6 p7 n n n p8 b b b c", saved());
	}
}
