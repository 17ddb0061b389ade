/*
 * Builds and refreshes the pages of a photo book shown in a ViewPager: a cover at position 0, then
 * alternating left (odd) and right (even) pages, each backed by an entry in the shared
 * SelectedPhotoArray. Pages are inflated in instantiateItem and kept in the views array, and
 * shift_to_new_position then sets page padding and calls shift_image_center, which loads bitmaps
 * for the selected page and its two neighbours and clears every other page. Caption editing,
 * deleting, cropping and adding photos or a note all change the selected array and then shift
 * again so the visible pages redraw. Bitmaps are shared through the ImageCache, whose pending
 * marks stop one key from being decoded twice.
 */
package com.lorveren.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorveren.android.Decoration;
import com.lorveren.android.R;
import com.lorveren.android.SelectedImageLoaderPackage;
import com.lorveren.android.SelectedMetaImage;
import com.lorveren.android.activities.PhotoSelectActivity;
import com.lorveren.android.customviews.BookPagerContainer;
import com.lorveren.android.customviews.KindredAlertDialog;
import com.lorveren.android.helpers.ImageCache;
import com.lorveren.android.helpers.ImageFormatting;
import com.lorveren.android.helpers.PrefHelper;
import com.lorveren.android.helpers.SelectedPhotoArray;
import com.lorveren.android.remote.NetworkProgressBar;

import eu.janmuller.android.simplecropimage.CropImage;

import io.branch.referral.Branch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Paging adapter whose page count is read from PrefHelper on every getCount call, so removals that
 * change that stored count are seen after notifyDataSetChanged.
 */
public class BookPagerAdapter extends PagerAdapter {

	int pageSide;

	BookPagerContainer container;

	Activity context;
	PrefHelper pHelper;
	/** Cache for selected image, decoration, note image*/
	ImageCache cache;
	/**
	 * When true, the next shift_image_center first clears the bitmaps of the three pages it
	 * reloads, so changed content such as a new crop offset or shifted entries is drawn again; it
	 * is reset to false after each such pass.
	 */
	boolean redraw;
	Decoration selectedDecoration;
	SelectedPhotoArray selectedArray;

	/**
	 * Page views indexed by pager position, with one slot per page counted when the array is made;
	 * a slot stays null until instantiateItem fills it, and destroyItem does not clear it.
	 */
	public View[] views;

	/**
	 * Position of the page currently centred; start_crop and finish_crop_with_offset act on this
	 * entry.
	 */
	int currSelectedIndex;
	NetworkProgressBar progBar;

	/**
	 * Reference to this adapter itself.
	 */
	BookPagerAdapter adapter;
	private StaticLayout txtLayout;
	private TextPaint txtPaint;

	public BookPagerAdapter(Activity context, BookPagerContainer container, int currIndex, NetworkProgressBar progBar, ImageCache incache) {

		this.context = context;
		pHelper = new PrefHelper(context);
		cache = incache;
		this.container = container;
		
		redraw = false;
		selectedDecoration = pHelper.get_selected_decoration();
		selectedArray = SelectedPhotoArray.getInstance(context);

		// The array is sized from the stored page count and later truncated by DeleteImageClick
		// when that count shrinks.
		views = new View[pHelper.get_curr_pages()];
		currSelectedIndex = currIndex;
		// On a new array every slot is null, so this call changes nothing; instantiateItem repeats
		// it once the last page has been created.
		shift_to_new_position(currIndex);

		this.progBar = progBar;
		adapter = this;
		txtPaint = new TextPaint();
		
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// Position 0 uses the cover layout, odd positions the left page layout and even positions
		// above 0 the right page layout, so position 3 is a left page and position 4 a right page.
		LayoutInflater inflater = context.getLayoutInflater();
		final View view;
		if (position == 0) {
			view = inflater.inflate(R.layout.book_cover_page, null, true);
		}

		else if (position % 2 == 1) {
			view = inflater.inflate(R.layout.book_left_page, null, true);
		}
		else {
			view = inflater.inflate(R.layout.book_right_page, null, true);
		}
		// The view is recorded in views so that the click handlers and the shift methods can find
		// its child views by position later.
		container.addView(view);
		views[position] = view;

		final Button cmdDelete = (Button) view.findViewById(R.id.cmdDelete);
		final Button cmdEntitle = (Button) view.findViewById(R.id.cmdEditTitle);
		final EditText editText = (EditText) view.findViewById(R.id.editTitle);
		final Button cmdDone = (Button) view.findViewById(R.id.cmdDone);

		ImageView imgSelected = (ImageView) view.findViewById(R.id.imgSelected);

		imgSelected.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				start_crop();
			}
		});

		cmdDelete.setVisibility(View.VISIBLE);
		cmdEntitle.setVisibility(View.VISIBLE);
		
		// The position is stored as each control's tag, which the shared click classes read back
		// to know which page and which selected entry to act on.
		cmdDelete.setTag(position);
		cmdDelete.setOnClickListener(new DeleteImageClick());
		cmdEntitle.setTag(position);
		cmdEntitle.setOnClickListener(new EditTitleClick());
		cmdEntitle.setTextColor(context.getResources().getColor(R.color.white_font));
		editText.setTag(position);
		cmdDone.setTag(position);
		cmdDone.setOnClickListener(new DoneTitleClick());

		// Blank and back cover pages carry no caption or delete controls; note pages get the
		// full-page caption layout and photo pages the bottom band.
		if (selectedArray.get(position).image.source.equals("kindredblank") || selectedArray.get
				(position).image.source.equals("kindredbackcover")) {
			setViewsLayout(cmdEntitle, false);
			cmdDelete.setVisibility(View.GONE);
			cmdEntitle.setVisibility(View.GONE);
			cmdDone.setVisibility(View.GONE);
		}

		else {
			if (selectedArray.get(position).image.source.equals("kindrednote")) {
				setViewsLayout(cmdEntitle, true);
			}

			else {
				setViewsLayout(cmdEntitle, false);
			}

			view.invalidate();

			SelectedMetaImage image = selectedArray.get(position);

			// A page with a caption shows it on the darker band; one without shows the lighter
			// band, and a note page under an active decoration keeps a transparent background in
			// both cases so the decoration stays visible.
			if (image.userTitle.length() > 0) {
				cmdEntitle.setText(image.userTitle);
				// Here the caption size is a flat 4% of the scroll height, for example 40px at a
				// height of 1000; later redraws use getProperTextSize instead.
				cmdEntitle.setTextSize((float) (0.04 * (float) pHelper.get_horiz_scroll_height()));
				if (image.image.source.equals("kindrednote") && (selectedDecoration.isDecoration(pHelper))) {
					cmdEntitle.setBackgroundColor(Color.TRANSPARENT);
				}
				else {
					cmdEntitle.setBackgroundColor(context.getResources().getColor(R.color.band_bg));
				}
			}
			else {
				if (image.image.source.equals("kindrednote") && (selectedDecoration.isDecoration(pHelper))) {
					cmdEntitle.setBackgroundColor(Color.TRANSPARENT);
				}
				else {
					cmdEntitle.setBackgroundColor(context.getResources().getColor(R.color.band_light_bg));
				}
			}
		}

		// Once the last page exists, the shift that the constructor could not perform is run for
		// the saved index, which sets margins and loads the first images.
		if (position == views.length - 1) {
			shift_to_new_position(currSelectedIndex);
		}

		// The progress bar opened by the caller is closed when the final page has been inflated.
		if (position == this.getCount() - 1) {
			progBar.change_message("done!");
			progBar.hide();
		}
		
		return view;
	}

	/**
	 * Swaps the caption button for the text field and done button of the same page, fills the
	 * field with the current title fully selected so typing replaces it, and opens the soft
	 * keyboard.
	 */
	private class EditTitleClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			//pull edit text up
			//get views
			View viewParent = views[index];
			EditText editText = (EditText) viewParent.findViewById(R.id.editTitle);
			Button cmdDone = (Button) viewParent.findViewById(R.id.cmdDone);

			cmdDone.setVisibility(View.VISIBLE);		
			editText.setVisibility(View.VISIBLE);
			v.setVisibility(View.GONE);

			//pop up bottom keyboard
			editText.setText(selectedArray.get(index).userTitle);
			editText.requestFocus();
			editText.setSelection(0, selectedArray.get(index).userTitle.length());

			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(editText, 0);
		}
	}

	/**
	 * Closes the keyboard using the window token of whatever view has focus, saves the typed title
	 * into the selected array, and restores the caption button with either the new title or the
	 * placeholder text.
	 */
	private class DoneTitleClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);

			int index = (Integer) v.getTag();

			//get views
			View viewParent = views[index];

			Button cmdEdit = (Button) viewParent.findViewById(R.id.cmdEditTitle);
			EditText editText = (EditText) viewParent.findViewById(R.id.editTitle);
			Button cmdDone = (Button) viewParent.findViewById(R.id.cmdDone);

			editText.setVisibility(View.GONE);
			cmdDone.setVisibility(View.GONE);
			//modify the text
			String newTitle = editText.getText().toString();
			selectedArray.entitle(index, newTitle);

			if (newTitle.length() > 0) {
				cmdEdit.setText(newTitle);
				// Caption size is fitted to the scroll height with a padding of 11% of it, so long
				// titles get smaller text.
				cmdEdit.setTextSize(getProperTextSize(newTitle,(int) (0.11f * pHelper.get_horiz_scroll_height())));
				if (selectedArray.get(index).image.source.equals("kindrednote") && (selectedDecoration.isDecoration(pHelper))) {
					cmdEdit.setBackgroundColor(Color.TRANSPARENT);
				}
				else {
					cmdEdit.setBackgroundColor(context.getResources().getColor(R.color.band_bg));
				}
			}
			else {
				cmdEdit.setText("Click to add caption");
				if (selectedArray.get(index).image.source.equals("kindrednote") && (selectedDecoration.isDecoration(pHelper))) {
					cmdEdit.setBackgroundColor(Color.TRANSPARENT);
				}
				else {
					cmdEdit.setBackgroundColor(context.getResources().getColor(R.color.band_light_bg));
				}
			}
			cmdEdit.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Removes the entry at the tagged position, truncates views when the stored page count drops,
	 * hides the dropped trailing views, and re-centres on the same position or, if that is now
	 * past the end, on the new last page.
	 */
	private class DeleteImageClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Branch.getInstance(context).userCompletedAction("review_delete_photo");
			int index = (Integer) v.getTag();
			// The page count is read before and after the removal because only a change in that
			// stored count decides whether views and the pager must be shrunk.
			int oldSize = pHelper.get_curr_pages();
			selectedArray.remove_at(index);
			int newSize = pHelper.get_curr_pages();
			Log.i("BookPagerAdapter", "old size = " + oldSize + " new size = " + newSize + " within index " + index);

			if (newSize != oldSize) {
				View[] oldViews = views;
				views = new View[newSize];
				// Views below the new size are reused as they are; their content is refreshed by
				// the shift below, which runs with redraw set.
				for (int i = 0; i < newSize; i++) {
					views[i] = oldViews[i];
				}
				for (int i = newSize; i < oldViews.length; i++) {
					oldViews[i].setVisibility(View.INVISIBLE);
				}
				notifyDataSetChanged();
			}
			redraw = true;
			Log.i("BookPagerAdapter", "about to shift to " + index);
			// For example, with 5 pages and the last one (index 4) deleted, the count becomes 4,
			// so 4 is no longer valid and the shift goes to index 3.
			if (index >= pHelper.get_curr_pages()) {
				shift_to_new_position(pHelper.get_curr_pages() - 1);
			}
			else {
				shift_to_new_position(index);
			}
		}
	}

	/**
	 * Uses the window token of the first page, as every page sits in the same window; with no
	 * pages nothing is done.
	 */
	private void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (views.length > 0) {
			imm.hideSoftInputFromWindow(views[0].getWindowToken(), 0);
		}
	}	

	/**
	 * Set in the dialog's cancel listener so that the dismiss listener, which Android also runs
	 * after a cancel, does not open the photo picker.
	 */
	boolean selectNote;

	/**
	 * Click handler for the image on blank pages; the tag holds the entry's order index as a
	 * string, which is parsed and used as the position in selectedArray and views.
	 */
	private class ImageClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				final int index = Integer.valueOf(String.valueOf(v.getTag()));
				final SelectedMetaImage image = selectedArray.get(index);
				if (selectedArray.is_blank(image)) {
					// With no note in the book yet, the user is asked whether to add a note or
					// photos; cancelling the dialog creates a note at this position and redraws,
					// while any other dismissal opens the photo picker.
					if (!selectedArray.has_note()) {
						selectNote = false;
						KindredAlertDialog kad = new KindredAlertDialog(context, "Would you like to add a note or more photos?", "Note", "Photos", true);
						kad.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								selectNote = true;
								selectedArray.create_note_at_index(index);
								redraw = true;
								shift_image_center(index);
							}
						});
						kad.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								if (!selectNote) {
									Branch.getInstance(context).userCompletedAction("review_click_plus_to_add");
									Intent i = new Intent(context, PhotoSelectActivity.class);
									context.startActivity(i);
								}
							}
						});
						kad.show(); 
					}
					else {
						// With a note already present, the photo picker opens directly, and this
						// activity releases its page drawables and cache and finishes.
						Branch.getInstance(context).userCompletedAction("review_click_plus_to_add");
						Intent i = new Intent(context, PhotoSelectActivity.class);
						container.setBackgroundDrawable(null);
						cleanUpResources();
						context.startActivity(i);
						context.finish();
					}
				}
				else {
					// For a non-blank page, the click is passed on to the caption button, which
					// opens the title editor.
					Button cmdEntitle = (Button) views[index].findViewById(R.id.cmdEditTitle);
					cmdEntitle.performClick();
				}
			}
			catch (NumberFormatException e) {
				Log.w(this.getClass().getSimpleName(), "Exception: " + e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Reloads the decoration choice, drops the cached note and cover decoration bitmaps so they
	 * are fetched again for the new decoration, and clears and reapplies the decoration image on
	 * every page.
	 */
	public void changeDecoration() {
		selectedDecoration = pHelper.get_selected_decoration();
		cache.delete("note_hash_key");
		cache.delete("cover_hash_key");
		for (int i = 0; i < views.length; i++) {
			((ImageView) views[i].findViewById(R.id.imgDecoration)).setImageBitmap(null);
			set_image_dec_at_index(i);
		}
	}

	public final static String TEMP_PHOTO_FILE_NAME = "crop_temp_photo.jpg";
	/**
	 * Request code passed to startActivityForResult for the crop screen, so the activity's result
	 * handler can tell the crop result apart.
	 */
	public final static int REQUEST_CODE_CROP_IMAGE = 0x3;

	/**
	 * Opens the crop screen for the centred page; note, back cover and blank pages are skipped,
	 * and everything else runs on a background thread.
	 */
	public void start_crop() {
		final String source = selectedArray.get(currSelectedIndex).image.source;

		if (source.equals("kindrednote") || source.equals("kindredbackcover") || source.equals("kindredblank")) {
			return;
		}
		else {
			progBar.show("loading crop screen..");
			new Thread(new Runnable() {
				public void run() {
					String largeurl = selectedArray.get(currSelectedIndex).image.largeurl;
					// Cropping only starts once the page's large image is in the cache; otherwise
					// a message is shown on the UI thread and the progress bar is hidden.
					if (cache.hasKey(largeurl)) {
						// The centred index is written into the activity's own intent extras so it
						// can still be read when the crop result comes back.
						Bundle extras = context.getIntent().getExtras();
						extras.putInt("index", currSelectedIndex);
						context.getIntent().putExtras(extras);
						File file;
						try {
							InputStream inStream;
							// These remote sources are read over a URL connection, while any other
							// source treats largeurl as a local file path.
							if (source.equals("facebook") || source.equals("dropbox") || source.equals("pastkindred") || source.equals("kindred")) {
								URL url = new URL(largeurl);
								inStream = url.openConnection().getInputStream();
							}
							else {
								inStream = new FileInputStream(new File(largeurl));
							}

							String selectedPath = context.getExternalFilesDir(
									Environment.DIRECTORY_PICTURES).getAbsolutePath()
									+ "/";
							// The image is copied to a fixed temporary file in the app's external
							// pictures directory, and that file is overwritten on every crop.
							file = new File(selectedPath,TEMP_PHOTO_FILE_NAME);
							FileOutputStream fOut = new FileOutputStream(file);
							try {
								copyStream(inStream, fOut);
							}
							finally {
								fOut.close();
								inStream.close();
							}
						}
						catch (Exception e) {
							Log.w("BookPagerAdapter", "crop copy failed: " + e.getLocalizedMessage());
							context.runOnUiThread(new Runnable() {
								public void run() {
									KindredAlertDialog kad = new KindredAlertDialog(context, "The image couldn't be opened for cropping!", false);
									kad.show();
									progBar.hide();
								}
							});
							return;
						}
						// The crop screen receives the copied file, the entry's stored square
						// offset and orientation, and a fixed 1:1 aspect ratio.
						Intent intent_crop = new Intent(context, CropImage.class);
						intent_crop.putExtra("image-path", file.getPath());
						intent_crop.putExtra("scale", false);
						intent_crop.putExtra("square_offset", selectedArray.get(currSelectedIndex).squareOffset);
						intent_crop.putExtra("orientation", selectedArray.get(currSelectedIndex).image.orient);
						intent_crop.putExtra("aspectX", 1);
						intent_crop.putExtra("aspectY", 1);
						context.startActivityForResult(intent_crop, REQUEST_CODE_CROP_IMAGE);
					}
					else {
						context.runOnUiThread(new Runnable() {
							public void run() {
								KindredAlertDialog kad = new KindredAlertDialog(context, "The image hasn't loaded yet!", false); 
								kad.show();
								progBar.hide();
							}
						});
					}
				}
			}).start();
		}
	}
	
	/**
	 * The cached bitmap is dropped (and recycled) so the page is decoded again with the new
	 * offset; the shift clears it from the page first and loads it again.
	 */
	public void finish_crop_with_offset(float offset) {
		selectedArray.set_offset(currSelectedIndex, offset);
		cache.delete(selectedArray.get(currSelectedIndex).image.largeurl);
		notifyDataSetChanged();
		redraw = true;
		shift_to_new_position(currSelectedIndex);
	}

	/**
	 * Copy all data from the input stream to the output stream.
	 */
	public static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		// Reads in 1024-byte chunks and writes only the bytes actually read, so a final chunk of
		// 300 bytes writes 300, not 1024; read returning -1 ends the loop, and closing the streams
		// is left to the caller.
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Sets the caption button's size, colours, gravity and padding from the scroll height h: a
	 * full page caption fills the page, left-aligned with 17% side padding, while a band is 11.5%
	 * of h tall, right-aligned with 11% padding, for example 115px tall with 110px padding at h =
	 * 1000.
	 */
	public void setViewsLayout(Button cmdEntitle, boolean fullPage) {
		ViewGroup.LayoutParams lp = cmdEntitle.getLayoutParams();
		if (fullPage) {
			int side = (int) ((float) pHelper.get_horiz_scroll_height() * 0.17);
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			cmdEntitle.setBackgroundColor(Color.TRANSPARENT);
			cmdEntitle.setTextColor(Color.WHITE);
			cmdEntitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			cmdEntitle.setPadding(side, 0, side, 0);
		}
		else {
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = (int) (0.115 * (float) pHelper.get_horiz_scroll_height());
			cmdEntitle.setBackgroundColor(context.getResources().getColor(R.color.band_bg));
			cmdEntitle.setTextColor(Color.WHITE);
			cmdEntitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			cmdEntitle.setPadding((int) ((float) pHelper.get_horiz_scroll_height() * 0.11), 0,(int) ((float) pHelper.get_horiz_scroll_height() * 0.11), 0);
		}
		cmdEntitle.setLayoutParams(lp);
	}

	/**
	 * Nothing happens until the view at newIndex exists. The selected page gets no padding, and
	 * each neighbour gets the page gap on its side, the cover included.
	 */
	public void shift_to_new_position(int newIndex) {
		if (views[newIndex] != null) {
			adjust_margins(newIndex);

			if (newIndex - 1 >= 0) adjust_margins_left(newIndex - 1);
			if (newIndex + 1 < views.length) adjust_margins_right(newIndex + 1);

			shift_image_center(newIndex);

			currSelectedIndex = newIndex;
		}
	}

	/**
	 * Only non-empty titles are written, so a page whose title is empty keeps whatever its caption
	 * button already shows.
	 */
	public void refresh_captions() {
		for (int i = 0; i < views.length; i++) {
			Button cmdEntitle = (Button) views[i].findViewById(R.id.cmdEditTitle);
			SelectedMetaImage image = selectedArray.get(i);
			if (image.userTitle.length() > 0) {
				cmdEntitle.setText(image.userTitle);
			}
		}
	}

	/**
	 * When a decoration is active, note pages show the note decoration and the cover page
	 * (position 0, when not blank or a note) shows the cover decoration, while other pages are
	 * cleared; with no decoration active the image view is not touched.
	 */
	private void set_image_dec_at_index(int index) {
		ImageView imgDec = (ImageView) views[index].findViewById(R.id.imgDecoration); 
		String source = selectedArray.get(index).image.source;
		if (selectedDecoration.isDecoration(pHelper)) {
			if (source.equals("kindrednote")) {
				// A cached bitmap is shown at once; otherwise the key is marked pending before the
				// download starts, so later calls made before it finishes do not start a second
				// download.
				if (cache.hasKey("note_hash_key")) {
					imgDec.setImageBitmap(cache.getImage("note_hash_key"));
				}
				else if (!cache.willHaveKey("note_hash_key")) {
					cache.preLoadKey("note_hash_key");
					setImageAsync("note_hash_key",selectedDecoration.note_url_preview,imgDec);
				}
			}
			else {
				if (index == 0 && !source.equals("kindredblank") && !source.equals("kindrednote")) {
					if (cache.hasKey("cover_hash_key")) {
						imgDec.setImageBitmap(cache.getImage("cover_hash_key"));
					}
					else if (!cache.willHaveKey("cover_hash_key")) {
						cache.preLoadKey("cover_hash_key");
						setImageAsync("cover_hash_key",selectedDecoration.cover_url_preview,imgDec);
					}
				}	
				else {
					imgDec.setImageBitmap(null);
				}
			}
		}
	}

	/**
	 * Runs only once the target view exists; it closes the keyboard, reapplies decorations on
	 * every page, and fills only positions newIndex - 1 to newIndex + 1, clearing the image on all
	 * others so only three pages hold page bitmaps.
	 */
	private void shift_image_center(int newIndex) {
		if (views[newIndex] != null) {
			closeKeyboard(); // close the keyboard first

			for (int i = 0; i < views.length; i++) {
				final String source = selectedArray.get(i).image.source;
				set_image_dec_at_index(i);
				ImageView imgSelected = (ImageView) views[i].findViewById(R.id.imgSelected);
				if (i == newIndex - 1 || i == newIndex || i == newIndex + 1) {
					if (redraw) {
						imgSelected.setImageBitmap(null);
					}
					Button cmdDelete = (Button) views[i].findViewById(R.id.cmdDelete);
					Button cmdEntitle = (Button) views[i].findViewById(R.id.cmdEditTitle);

					if (source.equals("kindredblank")) {
						imgSelected.setOnClickListener(new ImageClick());
					}

					// Stores the order index as the tag that ImageClick parses back into a
					// position.
					imgSelected.setTag(String.valueOf(selectedArray.get(i).orderIndex));

					String url = "";

					// Photo sources are keyed in the cache by their large URL and get caption and
					// delete controls, back cover and blank pages are keyed by the source name
					// itself, and note pages get the full-page caption.
					if (source.equals("facebook") || source.equals("dropbox") || source.equals("pastkindred") || source.equals("kindred") || source.equals("phone")) {
						url = selectedArray.get(i).image.largeurl;
						cmdDelete.setVisibility(View.VISIBLE);
						cmdEntitle.setVisibility(View.VISIBLE);
						setViewsLayout(cmdEntitle, false);
					}
					else if (source.equals("kindredbackcover") || source.equals("kindredblank")) {
						url = source;
						cmdDelete.setVisibility(View.GONE);
						cmdEntitle.setVisibility(View.GONE);
					}
					else if (source.equals("kindrednote")) {
						cmdDelete.setVisibility(View.VISIBLE);
						cmdEntitle.setVisibility(View.VISIBLE);
						setViewsLayout(cmdEntitle, true);
					}

					// check to make sure you only decode once for the view
					if (cache.hasKey(url)) {
						imgSelected.setImageBitmap(cache.getImage(url));
					}
					else if (!cache.willHaveKey(url)) {
						cache.preLoadKey(url);
						// The loader package carries the entry and its image view; GetPicAsync
						// works out the cache key again from the entry's source.
						new GetPicAsync().execute(new SelectedImageLoaderPackage(selectedArray.get(i),imgSelected,null));
					}

					if (selectedArray.get(i).userTitle.length() > 0) {
						cmdEntitle.setText(selectedArray.get(i).userTitle);
						cmdEntitle.setTextSize(getProperTextSize(selectedArray.get(i).userTitle,(int) (0.11f * pHelper.get_horiz_scroll_height())));
						if (selectedArray.get(i).image.source.equals("kindrednote") && (selectedDecoration.isDecoration(pHelper))) {
							cmdEntitle.setBackgroundColor(Color.TRANSPARENT);
						}
						else {
							cmdEntitle.setBackgroundColor(context.getResources().getColor(R.color.band_bg));
						}
					}
					else {
						if (selectedArray.get(i).image.source.equals("kindrednote") && (selectedDecoration.isDecoration(pHelper))) {
							cmdEntitle.setBackgroundColor(Color.TRANSPARENT);
						}
						else {
							cmdEntitle.setBackgroundColor(context.getResources().getColor(R.color.band_light_bg));
						}
					}
				}	
				else {
					imgSelected.setImageDrawable(null);
				}
			}
			redraw = false;
		}
	}

	/**
	 * Starts at 2% of the scroll height h and lowers the size by 0.1% of h per step until the
	 * wrapped text is no taller than 5% of h, laying it out at width h - 4 × padding; for example
	 * at h = 1000 and padding 110 the text wraps at 560px, starts at 20px and stops once the
	 * layout is at most 50px tall.
	 */
	private float getProperTextSize(String text, int padding) {
		float textMult = 0.02f;
		float txtSize = textMult * pHelper.get_horiz_scroll_height();
		txtPaint.setTextSize(txtSize);
		txtLayout = new StaticLayout(text, txtPaint, pHelper.get_horiz_scroll_height() - (padding * 4),
				Layout.Alignment.ALIGN_NORMAL, 1.3f, 0.0f, false);
		while (txtLayout.getHeight() > (int) (0.05f * pHelper.get_horiz_scroll_height())) {
			textMult -= 0.001f;
			txtSize = textMult * pHelper.get_horiz_scroll_height();
			txtPaint.setTextSize(txtSize);
			txtLayout = new StaticLayout(text, txtPaint,
					pHelper.get_horiz_scroll_height() - (padding * 4), Layout.Alignment.ALIGN_NORMAL, 1.3f, 0.0f, false);
		}
		return txtSize;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only the pager's container drops the view; the entry in views keeps its reference.
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return pHelper.get_curr_pages();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key object.
		return view == object;
	}

	/**
	 * The selected page gets no padding.
	 */
	private void adjust_margins(int newIndex) {
		RelativeLayout baseLayout = (RelativeLayout) views[newIndex].findViewById(R.id.baseLayout);
		baseLayout.setPadding(0, 0, 0, 0);
	}

	/**
	 * A neighbour on the right at an odd position, which is a left page, gets the page gap as left
	 * padding; at an even position the padding is cleared.
	 */
	private void adjust_margins_right(int rightIndex) { 
		if (rightIndex != views.length) {
			RelativeLayout baseLayout = (RelativeLayout) views[rightIndex].findViewById(R.id.baseLayout);
			if (rightIndex % 2 == 1) {
				baseLayout.setPadding(pHelper.get_horiz_page_gap(), 0, 0, 0);
			}
			else {
				baseLayout.setPadding(0, 0, 0, 0);
			}
		}
	}

	/**
	 * A neighbour on the left at an even position, which is the cover or a right page, gets the
	 * page gap as right padding; at an odd position the padding is cleared.
	 */
	private void adjust_margins_left(int leftIndex) {  
		if (leftIndex >= 0) {
			RelativeLayout baseLayout = (RelativeLayout) views[leftIndex].findViewById(R.id.baseLayout);
			if (leftIndex % 2 == 1) {
				baseLayout.setPadding(0,0, 0, 0);
			}
			else {
				baseLayout.setPadding(0, 0, pHelper.get_horiz_page_gap(), 0);
			}
		}
	}

	/**
	 * Decodes one page bitmap off the UI thread: back cover and blank pages come from bundled
	 * drawables at the full scroll height, phone images from a file with their offset and
	 * orientation, and other sources from their URL at half the scroll height; note pages decode
	 * nothing.
	 */
	private class GetPicAsync extends	AsyncTask<SelectedImageLoaderPackage, Void, Bitmap> {
		SelectedImageLoaderPackage loaderPackager;
		@Override
		protected Bitmap doInBackground(SelectedImageLoaderPackage... params) {
			loaderPackager = params[0];
			Bitmap bitmap = null;
			if (!loaderPackager.image.image.source.equals("kindrednote")) {
				if (loaderPackager.image.image.source.equals("kindredbackcover")) {
					Branch.getInstance(context).userCompletedAction("review_scroll_to_end");
					bitmap = ImageFormatting.load_square_bitmap_from_resource(pHelper.get_horiz_scroll_height(),-1.0f, context.getResources(), R.drawable.back_cover);
				}
				else if (loaderPackager.image.image.source.equals("kindredblank")) {
					bitmap = ImageFormatting.load_square_bitmap_from_resource(pHelper.get_horiz_scroll_height(),-1.0f,	context.getResources(), R.drawable.add_new);
				}
				else if (loaderPackager.image.image.source.equals("phone")) {
					bitmap = ImageFormatting.load_square_bitmap_from_file(pHelper.get_horiz_scroll_height(),
							loaderPackager.image.squareOffset, 
							loaderPackager.image.image.orient, 
							loaderPackager.image.image.largeurl);
				}
				else {
					try {
						URL url = new URL(loaderPackager.image.image.largeurl);
						bitmap = ImageFormatting.load_square_bitmap_from_url(
								pHelper.get_horiz_scroll_height() / 2,
								loaderPackager.image.squareOffset, url);
					}
					catch (MalformedURLException e) {
						e.printStackTrace();
					}
				}
			}
			return bitmap;
		}
		@Override
		protected void onPostExecute(final Bitmap result) {
			if (result != null) {
				final String source = loaderPackager.image.image.source;
				String tag = "";
				// The cache key is chosen with the same rules that shift_image_center used when it
				// marked the key pending, so the result replaces that mark.
				if (source.equals("facebook") || source.equals("dropbox") || source.equals("pastkindred") || source.equals("kindred") || source.equals("phone")) {
					tag = loaderPackager.image.image.largeurl;
				}
				else if (source.equals("kindredbackcover") || source.equals("kindredblank")) {
					tag = source; 
				}

				if (Looper.getMainLooper().getThread() == Thread.currentThread())  {
					// The bitmap is cached and shown only while the loader package still reports
					// valid.
					if (loaderPackager.isValid()) {
						cache.add(tag,result,loaderPackager.imgThumb);
						loaderPackager.imgThumb.setImageBitmap(result);
					}
				} else {       
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (loaderPackager.isValid()) {
								String source = loaderPackager.image.image.source;
								String tag = "";
								if (source.equals("facebook") || source.equals("dropbox") || source.equals("pastkindred") || source.equals("kindred") || source.equals("phone")) {
									tag = loaderPackager.image.image.largeurl;
								}
								else if (source.equals("kindredbackcover") || source.equals("kindredblank")) {
									tag = source; 
								}
								cache.add(tag,result,loaderPackager.imgThumb);
								loaderPackager.imgThumb.setImageBitmap(result);
							}
						}
					});
				}  
			}
			else if (!loaderPackager.image.image.source.equals("kindrednote")) {
				// A failed load drops its pending mark, so the page is loaded again when next shown.
				cache.delete(loaderPackager.image.image.largeurl);
			}
		}
	}

	/**
	 * Downloads a decoration bitmap at the full scroll height on a new thread, caches it under the
	 * given key from that thread, and sets it on the view on the UI thread; a null result drops
	 * the pending mark so a later pass can try again.
	 */
	private void setImageAsync(final String tag, final String incurl, final ImageView imgV) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(incurl);
					final Bitmap bm = ImageFormatting.load_square_bitmap_from_url(pHelper.get_horiz_scroll_height() ,-1.0f, url); 

					if (bm != null) {
						cache.add(tag,bm,imgV);
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								imgV.setImageBitmap(bm);	
							}
						});
					}
					else {
						cache.delete(tag);
					}
				}
				catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
	}

	/**
	 * Detaches the drawables of every page view and then empties the whole cache; it is called
	 * before this activity finishes to open the photo picker.
	 */
	public void cleanUpResources() {
		for (int i = 0; i < views.length; i++) {
			unbindDrawables(views[i]);
		}
		cache.clearAll();
	}

	/**
	 * Walks the view tree depth first, clearing each background's callback and then removing each
	 * group's children once they have been visited.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}
}
