/*
 * Runs a background render loop that paints a scrollable grid of booklet pages onto a surface and
 * lets the user drag pages to reorder them, edit them or delete them. The cover at index 0 sits
 * centered at the top, and the other pages fill two columns below it. Three rect arrays, for page,
 * edit button and delete button, are derived from yOffset and decorationOffset and rebuilt
 * whenever scrolling or layout changes. Touch methods, timer tasks and run() share pictures, the
 * rects and yOffset. Changes go through the holder lock and set the volatile redraw flag, and
 * run() repaints only when that flag is set. start_drawing must set run before the thread starts,
 * or the loop exits at once.
 */
package com.lorveren.android.customviews;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.animation.AnimationSet;

import com.lorveren.android.CallBack;
import com.lorveren.android.Decoration;
import com.lorveren.android.EditableImagePackage;
import com.lorveren.android.R;
import com.lorveren.android.SelectedMetaImage;
import com.lorveren.android.activities.PhotoReviewActivity;
import com.lorveren.android.activities.PhotoSelectActivity;
import com.lorveren.android.helpers.ImageCache;
import com.lorveren.android.helpers.ImageFormatting;
import com.lorveren.android.helpers.PrefHelper;
import com.lorveren.android.helpers.SelectedPhotoArray;
import com.lorveren.android.remote.NetworkProgressBar;

import io.branch.referral.Branch;

import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class EditImageThread extends Thread
{
	/**
	 * Auto-scroll timer period in ms. Each tick moves yOffset by SCROLL_DELTA px, so 3 px every 10
	 * ms gives about 300 px per second.
	 */
	static final int SCROLL_INTERVAL = 10;
	static final int SCROLL_DELTA = 3;
	/**
	 * Only row numbers use this; the column is picked by index parity.
	 */
	static final int NUM_COLUMNS = 2;
	static final int SIDE_SPACING = 20;
	static final int SPACING = 4;
	/**
	 * start_drawing forces a repaint this often in ms, so pages that finish downloading appear
	 * without any touch input.
	 */
	static final int REDRAW_INTERVAL = 400;
	static final int MAX_CACHE_PHOTOS = 20;
	/**
	 * Only the first 20 non-note pages are downloaded at construction; later pages are fetched
	 * lazily by draw_index once they scroll into view.
	 */
	static final int MAX_DISPLAY_PHOTOS = 20;
	static final int SCROLL_BUFFER_LIMIT = 20;
	
	private StaticLayout txtLayout;
	/**
	 * Volatile so the render loop sees stop_drawing's write from another thread and exits.
	 */
	private volatile boolean run = false;
	/**
	 * Parallel to pictures, with the same index. The arrays are rebuilt only by
	 * recalculate_image_positions.
	 */
	private Rect[] dests, delDests, editDests;

	Context context;
	private SurfaceHolder holder;
	PrefHelper pHelper;
	NetworkProgressBar progBar;
		
	Bitmap bgBitmap, backcoverOverlay, coverOverlay;
	Drawable editDrawable, delDrawable;
	
	/**
	 * scrollTimer also serves as the monitor for the scrolling flag. A new Timer is made for each
	 * auto-scroll, because a cancelled Timer cannot be rescheduled.
	 */
	Timer scrollTimer, redrawTimer;
	/**
	 * selectNote is set by the dialog's cancel listener and read by its dismiss listener to decide
	 * whether to open the photo picker.
	 */
	boolean scrolling, selectNote;
	Decoration selectedDecoration;
	/**
	 * Pixels that the decoration banner pushes every page, edit rect and delete rect down by.
	 */
	int decorationOffset;
	
	private ThumbPresent thumbDownloaded;
	SelectedPhotoArray selectedArray;
	ArrayList<EditableImagePackage> pictures;
	ImageCache cache;
	PopUpHelp popUp;
	
	/**
	 * Strips of height get_scroll_height at the top and bottom of the screen; dragging a page into
	 * one of them starts auto-scroll.
	 */
	private Rect upScroll, downScroll;
	/**
	 * Scroll position in px. It is 0 at the top and becomes negative as content moves up; the
	 * up-scroll and set_scrollable_offset paths keep it at or below 0.
	 */
	float yOffset;
	private volatile boolean redraw;
	int screenWidth, screenHeight, imgSide;
	/**
	 * Counts downloads started by init_image_array; each ThumbPresent callback decrements it.
	 */
	final AtomicInteger outstandingImageDownloads = new AtomicInteger();
	private Paint clickPaint, deletePaint, editBackPaint, backcoverPaint, blankBackPaint;
	private TextPaint blankTextPaint, whiteTextPaint;
	
	
	
	///////// CONSTRUCT METHODS //////////
	
	public EditImageThread(Context context, SurfaceHolder holder, 
			   int photoSide, int scrnWidth, int scrnHeight, NetworkProgressBar progBar,
			   PopUpHelp popUp, ImageCache cache)
	{
		
		this.context = context;
		this.holder = holder;
		pHelper = new PrefHelper(context);
		this.progBar = progBar;
		// The progress bar stays up until ThumbPresent sees the download count fall to zero.
		progBar.show("importing your photos!");
		this.cache = cache;
		
		// Requested at half the screen size; draw_bg_rect stretches whatever bitmap it gets to
		// fill the screen.
		bgBitmap = ImageFormatting.load_bitmap_from_resource(scrnWidth/2, scrnHeight/2, 
				   context.getResources(), R.drawable.wood_bg);
		
		editDrawable = context.getResources().getDrawable(R.drawable.ico_edit_captioncrop);
		delDrawable = context.getResources().getDrawable(R.drawable.cmd_delete);
		
		// Loaded square at photoSide, so the overlay matches a page rect when drawn over it.
		backcoverOverlay = ImageFormatting.load_square_bitmap_from_resource(photoSide, -1, 
						   context.getResources(), R.drawable.img_backcover_badge);
		coverOverlay = ImageFormatting.load_square_bitmap_from_resource(photoSide, -1, 
				   	   context.getResources(), R.drawable.img_coverbadge);
		selectedDecoration = pHelper.get_selected_decoration();
		
		this.popUp = popUp;
		
		//PAINTS
		clickPaint = new Paint();
		clickPaint.setAntiAlias(true);
		clickPaint.setARGB(80, 100, 100, 100);
		
		deletePaint = new Paint();
		deletePaint.setAntiAlias(true);
		deletePaint.setARGB(100, 208, 47, 74);
		
		editBackPaint = new Paint();
		editBackPaint.setAntiAlias(true);
		editBackPaint.setARGB(100, 40, 40, 40);
		
		backcoverPaint = new Paint();
		backcoverPaint.setARGB(255, 200, 200, 200);
			
		blankBackPaint = new Paint();
		blankBackPaint.setARGB(255, 41, 41, 41);
		
		blankTextPaint = new TextPaint();
		blankTextPaint.setAntiAlias(true);
		blankTextPaint.setARGB(255, 255, 255, 255);
		whiteTextPaint = new TextPaint();
		whiteTextPaint.setAntiAlias(true);
		whiteTextPaint.setARGB(200, 255, 255, 255);
		
		// Created here, but scheduled only in start_drawing.
		redrawTimer = new Timer();
		thumbDownloaded = new ThumbPresent();
		
		selectedArray = SelectedPhotoArray.getInstance(context);
		this.screenWidth = scrnWidth;
		this.screenHeight = scrnHeight;
		this.imgSide = photoSide;
		// init_image_array needs selectedArray and imgSide set above, and
		// recalculate_image_positions then sizes the rect arrays from the list that
		// init_image_array builds.
		init_image_array();
		
		scrollTimer = new Timer();
		upScroll = new Rect(0, 0, scrnWidth, pHelper.get_scroll_height());
		downScroll = new Rect(0, scrnHeight-pHelper.get_scroll_height(), scrnWidth, scrnHeight);
		decorationOffset = 0;
		yOffset = 0;

		recalculate_image_positions(-1);
		redraw = true;
	}

	/**
	 * Rebuilds pictures with one package per current page, taken in order from selectedArray. It
	 * resets the counter and then starts downloads for up to MAX_DISPLAY_PHOTOS pages. Notes are
	 * skipped because they are drawn as text. The counter is raised before each download so the
	 * count already includes it when its callback arrives.
	 */
	private void init_image_array()
	{
		pictures = new ArrayList<EditableImagePackage>();
		
		outstandingImageDownloads.set(0);
		for (int i = 0; i < pHelper.get_curr_pages(); i++)
		{
			pictures.add(new EditableImagePackage(selectedArray.get(i), i));
		}
		
		// For example, 25 pages gives downloads for the first 20, and 8 pages gives downloads for
		// all 8.
		for (int i = 0; i < (pHelper.get_curr_pages() > MAX_DISPLAY_PHOTOS ? 
							 MAX_DISPLAY_PHOTOS : pHelper.get_curr_pages()); i++)
		{
			if (!selectedArray.is_note(pictures.get(i).image))
			{
				outstandingImageDownloads.incrementAndGet();
				pictures.get(i).download_image(context, thumbDownloaded, imgSide, cache);
			}
		}
	}
	
	
	
	//////////////// MISC. METHODS /////////////////
	
	public void set_dimensions(int width, int height)
	{
		// The rects are not rebuilt here; the new size takes effect at the next
		// recalculate_image_positions call.
		screenWidth = width;
		screenHeight = height;
	}
	
	/**
	 * A negative index reallocates all three arrays to pictures.size() and fills every slot.
	 * Otherwise only the one slot is recomputed in place, which requires index to be below the
	 * arrays' current length.
	 */
	private void recalculate_image_positions(int index)
	{
		if (index < 0)
		{
			dests = new Rect[pictures.size()];
			editDests = new Rect[pictures.size()];
			delDests = new Rect[pictures.size()];

			for (int i = 0; i < pictures.size(); i++)
			{
				dests[i] = rect_for_index(i);
				editDests[i] = edit_rect_for_index(i);
				delDests[i] = del_rect_for_index(i);
			}
		}
		else 
		{
			editDests[index] = edit_rect_for_index(index);
			delDests[index] = del_rect_for_index(index);
			dests[index] = rect_for_index(index);
		}
	}
	
	/**
	 * Index 0 is the cover, centered with its top at yOffset+4+decorationOffset. Odd indices go in
	 * the left column and even ones in the right. For example, with imgSide 200 and both offsets
	 * 0, index 3 gets yVal 1 and yCoord 208+200+4=412, giving the rect (20,412,220,612). Index 2
	 * gets x=224. The y values are clamped to the screen, so rects that are partly off-screen
	 * shrink.
	 */
	private Rect rect_for_index(int index)
	{
		int leftCol = SIDE_SPACING, rightCol = imgSide + SIDE_SPACING + SPACING;
		int bSpacing = imgSide + 8 + decorationOffset;
		// Integer division puts indices 1 and 2 in row 0, 3 and 4 in row 1, and so on.
		int yVal = (index-1) / NUM_COLUMNS;
		int yCoord = (int) yOffset + bSpacing + yVal * imgSide + (yVal * SPACING);
		Rect dest = null;
		
		if (index == 0)
		{
			int x = screenWidth/2 - imgSide/2;
			dest = new Rect(x, limit_y_coords((int) yOffset + 4 + decorationOffset), x + imgSide,
				   	  		limit_y_coords((int) yOffset + 4 + imgSide + decorationOffset));
		}
		else 
			dest = new Rect(index%2 == 1 ? leftCol : rightCol, limit_y_coords(yCoord),
							(index%2 == 1 ? leftCol : rightCol) + imgSide,
							limit_y_coords( yCoord + imgSide));
		return dest;
	}
	
	private boolean rect_on_screen(int index)
	{
		// Clamping collapses a rect that is wholly off-screen to zero height at 0 or at
		// screenHeight, so that rect fails one of these tests.
		Rect currRect = dests[index];
		if (currRect.top < screenHeight && currRect.bottom > 0)
			return true;
		else 
			return false;
	}
	
	/**
	 * Places the edit button at the top-right of each page, inset 3 px. For example, with imgSide
	 * 200 and a button width of 60, the columns start at 157 and 361, which ends them 3 px inside
	 * the page edges at 220 and 424. The button sits 4 px lower than the page top and is not
	 * clamped.
	 */
	private Rect edit_rect_for_index(int index)
	{
		int leftCol = imgSide + SIDE_SPACING - pHelper.get_edit_button_width() - 3;
		int rightCol = imgSide * 2 + SIDE_SPACING + SPACING - pHelper.get_edit_button_width() - 3;
		int bSpacing = imgSide + 12 + decorationOffset;
		int yVal = (index-1) / NUM_COLUMNS;
		int yCoord = (int) yOffset + bSpacing + yVal * imgSide + (yVal * SPACING);
		Rect dest = null;
		
		if (index == 0)
		{
			int x = screenWidth/2 + imgSide/2 - 3 - pHelper.get_edit_button_width();
			dest = new Rect(x, (int) yOffset + 8 + decorationOffset,
					  x + pHelper.get_edit_button_width(),
					  (int) yOffset + 8 + pHelper.get_image_button_height() + decorationOffset);
		}
		else 
			dest = new Rect(index%2 == 1 ? leftCol : rightCol, yCoord,
					  (index%2 == 1 ? leftCol : rightCol) + pHelper.get_edit_button_width(),
					  yCoord + pHelper.get_image_button_height());
		return dest;
	}
	
	/**
	 * Places a square delete button, with sides equal to image_button_height, near each page's
	 * top-left corner. It is inset 4 px on the grid pages (x 24 or 228 against page x 20 or 224)
	 * and 3 px on the cover.
	 */
	private Rect del_rect_for_index(int index)
	{
		int leftCol = SIDE_SPACING + 4, rightCol = imgSide + SIDE_SPACING + 8;
		int bSpacing = imgSide + 12 + decorationOffset;
		int yVal = (index-1) / NUM_COLUMNS;
		int yCoord = (int) yOffset + bSpacing + yVal * imgSide + (yVal * SPACING);
		Rect dest = null;
		
		if (index == 0)
		{
			int x = screenWidth/2 - imgSide/2 + 3;
			dest = new Rect(x, (int) yOffset + 8 + decorationOffset,
						    x + pHelper.get_image_button_height(),
						    (int) yOffset + 8 + pHelper.get_image_button_height() + decorationOffset);
		}
		else	
			dest = new Rect(index%2 == 1 ? leftCol : rightCol, yCoord,
					  (index%2 == 1 ? leftCol : rightCol) + pHelper.get_image_button_height(),
					  yCoord + pHelper.get_image_button_height());
		return dest;
	}
	
	/**
	 * Clamps a y value into the range 0 to screenHeight.
	 */
	private int limit_y_coords(int potentialYcoordinate)
	{
		if (potentialYcoordinate > screenHeight)
			return screenHeight;
		else if (potentialYcoordinate < 0)
			return 0;
		return potentialYcoordinate;
	}
	
	/**
	 * Returns the lowest index whose rect contains the point, or -1. The two methods below do the
	 * same for the edit and delete rects.
	 */
	public int index_at_point(int x, int y)
	{
		for (int i = 0; i < dests.length; i++)
		{
			if (dests[i].contains(x, y))
				return i;
		}
		return -1;
	}
	
	public int edit_index_at_point(int x, int y)
	{
		for (int i = 0; i < editDests.length; i++)
		{
			if (editDests[i].contains(x, y))
				return i;
		}
		return -1;
	}
	
	public int del_index_at_point(int x, int y)
	{
		for (int i = 0; i < delDests.length; i++)
		{
			if (delDests[i].contains(x, y))
				return i;
		}
		return -1;
	}
	
	/**
	 * Picks the slot whose center is closest to the touch; ties go to the lower index. Any finite
	 * distance beats MAX_VALUE, so homeIndex comes back only when dests is empty.
	 */
	public int find_nearest_image_slot(int homeIndex, int x, int y)
	{
		double distance = Double.MAX_VALUE;
		int closestIndex = homeIndex;
		
		for (int i = 0; i < dests.length; i++)
		{
			double tempDist = distance_between_points(x, y, dests[i].centerX(), dests[i].centerY());
			if (tempDist < distance)
			{
				distance = tempDist;
				closestIndex = i;
			}
		}
		return closestIndex;
	}
	
	private double distance_between_points(int x1, int y1, int x2, int y2)
	{
		return Math.sqrt(Math.pow(x1-x2, 2) + Math.pow(y1-y2, 2));
	}
	
	
	
	
	////////////////////// TOUCH-BASED METHODS //////////////////////
	
	public void pick_up_photo(int index)
	{
		// A negative index only requests a redraw. Otherwise the package receives its current slot
		// rect as the starting point for hovering.
		synchronized (holder)
		{
			if (index >= 0)
				pictures.get(index).pickup_image(dests[index]);
		}
		redraw = true;
	}
	
	/**
	 * Moves the hovering page by the drag delta, then reorders pictures so the page takes the slot
	 * nearest the finger. It returns that new index, which the caller must pass as index on the
	 * next call. dests is not rebuilt here, so the slots stay put while packages shift between
	 * them. The same call starts or stops auto-scroll depending on which strip the finger is in.
	 */
	public int move_selected_photo(final int index, float xTranslate, float yTranslate,
									int touchX, int touchY)
	{
		int potentialIndex;
		synchronized (holder)
		{
			pictures.get(index).translate_image(xTranslate,yTranslate);
			potentialIndex = find_nearest_image_slot(index, touchX, touchY);
			if (potentialIndex != index)
			{
				// Remove-then-insert shifts the pages in between by one. Moving index 1 to 4, for
				// example, moves the old 2, 3 and 4 to 1, 2 and 3.
				EditableImagePackage image = pictures.remove(index);
				pictures.add(potentialIndex, image);
			}
			
			// The scrolling flag and the timer reference are checked and changed under the
			// scrollTimer monitor.
			synchronized (scrollTimer)
			{
				if (upScroll.contains(touchX, touchY))
				{
					if (!scrolling)
					{
						scrolling = true;
						scrollTimer = new Timer();
						// Each tick adds 3 px until yOffset passes 0, then stops the timer and
						// pins the view to the top. This task does not set redraw, so the moved
						// rects show on the next redraw request.
						scrollTimer.scheduleAtFixedRate(new TimerTask() {
	
							@Override
							public void run() {
								yOffset += SCROLL_DELTA;
								if (yOffset > 0)
								{
									synchronized (scrollTimer)
									{
										scrollTimer.cancel();
										scrolling = false;
									}
									yOffset = 0;
								}
								synchronized (holder)
								{
									recalculate_image_positions(-1);
								}
							}
						}, 0, SCROLL_INTERVAL);
					}
				}
				else if (downScroll.contains(touchX, touchY))
				{
					if (!scrolling)
					{
						scrolling = true;
						scrollTimer = new Timer();
						scrollTimer.scheduleAtFixedRate(new TimerTask() {
	
							@Override
							public void run() {
								yOffset -= SCROLL_DELTA;
								// Lower limit of the scroll. For example, 10 pages with a
								// two_pic_side of 300 gives -(3*300) = -900.
								if (yOffset < -((pHelper.get_curr_pages()/2-2)*pHelper.get_two_pic_side()))
								{
									synchronized (scrollTimer)
									{
										scrollTimer.cancel();
										scrolling = false;
									}
									yOffset = -((pHelper.get_curr_pages()/2-2)*pHelper.get_two_pic_side());
								}
								synchronized (holder)
								{
									recalculate_image_positions(-1);
								}
							}
						}, 0, SCROLL_INTERVAL);
					}
				}
				else
				{
					// When the finger is outside both strips, any running auto-scroll stops.
					if (scrolling)
					{
						scrolling = false;
						scrollTimer.cancel();
					}
				}
			}
		}
		redraw = true;
		return potentialIndex;
	}
	
	/**
	 * Cancels auto-scroll, lets the package settle, moves it to the nearest slot, and then writes
	 * the new order back to selectedArray through reindex_selected_photos.
	 */
	public void drop_selected_photo(int index, int touchX, int touchY)
	{
		synchronized (holder)
		{
			scrollTimer.cancel();
			int positionToMoveTo = find_nearest_image_slot(index, touchX, touchY);
			pictures.get(index).drop_image();
			EditableImagePackage image = pictures.remove(index);
			pictures.add(positionToMoveTo, image);
			reindex_selected_photos();
		}
		redraw = true;
	}
	
	/**
	 * Sets the pressed state, which makes draw_index paint the page through the translucent
	 * clickPaint.
	 */
	public void down_click(int index)
	{
		if (index > -1)
			pictures.get(index).clicked = true;
	}
	
	public void up_click(int index)
	{
		if (index > -1)
			pictures.get(index).clicked = false;
	}
	
	/**
	 * Only blank pages react. If no note exists yet, a dialog offers a note or more photos. The
	 * cancel listener turns the blank into a note. The dismiss listener, which Android also runs
	 * after a cancel, uses selectNote to skip the picker in that case. Once a note exists, the
	 * picker opens directly for this slot.
	 */
	public void click(final int index)
	{
		if (index > -1)
		{
			pictures.get(index).clicked = false;
			if (selectedArray.is_blank(pictures.get(index).image))
			{
				if (!selectedArray.has_note())
				{
					// Reset before showing, so a stale true from an earlier dialog does not block
					// the picker.
					selectNote = false;
					KindredAlertDialog kad = new KindredAlertDialog(context, "Would you like to add a note or more photos?", "Note", "Photos", true);
					kad.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							selectNote = true;
							selectedArray.create_note_at_index(index);
							pictures.set(index, new EditableImagePackage(selectedArray.get(index), index));
							redraw = true;
						}
					});
					kad.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							if (!selectNote)
							{
								Intent intent = new Intent(context, PhotoSelectActivity.class);
								intent.putExtra("index", index);
								context.startActivity(intent);
							}
						}
					});
					kad.show();
				}
				else 
				{
					Branch.getInstance(context).userCompletedAction("rearrange_click_plus_to_add");
					Intent intent = new Intent(context, PhotoSelectActivity.class);
					intent.putExtra("index", index);
					context.startActivity(intent);
				}
			}
		}
	}
	
	/**
	 * Hit-tests the edit buttons, logs a Branch action by page type, then stops rendering, which
	 * clears the cache and recycles the background. It then shows progress and opens
	 * PhotoReviewActivity with the page index. context must be an Activity for the casts to work.
	 */
	public void click_edit(int x, int y)
	{
		final int index = edit_index_at_point(x, y);
		if (index > -1)
		{
			if (selectedArray.is_note(pictures.get(index).image))
			{
				Branch.getInstance(context).userCompletedAction("rearrange_click_edit_on_note");
			}
			else
			{
				Branch.getInstance(context).userCompletedAction("rearrange_click_edit_on_pic");
			}
			stop_drawing();
			Log.i(getClass().getSimpleName(),"clicked edit on " + index);
			((Activity)context).runOnUiThread(new Runnable() {
				
				@Override
				public void run() 
				{
					progBar.show("loading book preview..");
				}
			});
			cache.clearAll();
			((Activity)context).runOnUiThread(new Runnable() {
				
				@Override
				public void run() 
				{
					Intent intent = new Intent(context, PhotoReviewActivity.class);
					intent.putExtra("index", index);
					context.startActivity(intent);
				}
			});
		}
	}
	
	/**
	 * Rebuilds all packages from selectedArray, which restarts the initial downloads, and the
	 * rects with them, since a shrunk booklet has fewer pages.
	 */
	public void click_delete(final int x, int y)
	{
		final int index = del_index_at_point(x, y);
		if (index > -1)
		{
			synchronized (holder)
			{
				// Done under holder so the render loop never sees pictures and the rect arrays at
				// different sizes.
				selectedArray.remove_at(index);
				init_image_array();
				recalculate_image_positions(-1);
				redraw = true;
			}
		}
	}
	


	
	///////////////////// DRAWING METHODS //////////////////////
	
	private void draw_index(Canvas canvas, final int index)
	{
		// No bitmap is cached under any of the page's three URLs. A note is drawn as text; any
		// other page gets a lazy download.
		if (!cache.hasKey(pictures.get(index).image.image.source) && !cache.hasKey(pictures.get(index).image.image.thumburl)
				&& !cache.hasKey(pictures.get(index).image.image.largeurl))
		{
			if (selectedArray.is_note(pictures.get(index).image))
			{
				// Notes are drawn only when their slot overlaps the screen vertically.
				if (dests[index].bottom > 0 && dests[index].top < screenHeight)
				{
					if (selectedDecoration.isDecoration(pHelper) && cache.hasKey("note_hash_key"))
						canvas.drawBitmap(cache.getImage("note_hash_key"), adjust_source_rect(dests[index], imgSide), dests[index], null);
					else
						canvas.drawRect(dests[index], blankBackPaint);
					canvas.save();
					// The text starts at 1.6 times the detail size and shrinks by 0.1 until its
					// layout fits the inner box. The box is two_pic_side minus a 17% margin on
					// each side. For example, a side of 300 gives a margin of 51 and a box of 198
					// px.
					double textMult = 1.6;
					int side = (int) ((float) pHelper.get_two_pic_side() * .17);
					blankTextPaint.setTextSize(context.getResources().getDimension(R.dimen.text_detail_text_size) * (float) textMult);
					String note = "Click EDIT to add a message";
					if (pictures.get(index).image.userTitle.length() > 0)
						note = pictures.get(index).image.userTitle;
					txtLayout = new StaticLayout(note,
							   			         blankTextPaint, pHelper.get_two_pic_side() - (side * 2),
							   			         Layout.Alignment.ALIGN_NORMAL, 1.3f, 0, false);
					while (txtLayout.getHeight() > (pHelper.get_two_pic_side() - (side*2)))
					{
						textMult -= .1;
						blankTextPaint.setTextSize(context.getResources().getDimension(R.dimen.text_detail_text_size) * (float) textMult);
						txtLayout = new StaticLayout(note,
								 			         blankTextPaint, pHelper.get_two_pic_side() - (side * 2),
								 			         Layout.Alignment.ALIGN_NORMAL, 1.3f, 0, false);
					}
					// Left margin of side px, vertically centered on the page's real center, even
					// when the rect is clipped at the top.
					canvas.translate(dests[index].left + side,
									 dests[index].top + adjust_mid_shift(dests[index]) - txtLayout.getHeight()/2);
					txtLayout.draw(canvas);
					canvas.restore();
				}
			}
			else
			{
				// Uncached photos are fetched lazily here, unless a download is already pending
				// under the key download_image marks: the source for blanks and the back cover,
				// the thumburl for photos.
				String pendingKey = selectedArray.is_blank(pictures.get(index).image) || selectedArray.is_back_cover(pictures.get(index).image)
						? pictures.get(index).image.image.source : pictures.get(index).image.image.thumburl;
				if (!cache.willHaveKey(pendingKey))
					pictures.get(index).download_image(context, thumbDownloaded, imgSide, cache);
			}
		}
		else 
		{
			// Tries source, then thumburl, then largeurl. A key that is present but yields null is
			// deleted so that the page is fetched again.
			Bitmap bm = null;
			if (cache.hasKey(pictures.get(index).image.image.source))
			{
				bm = cache.getImage(pictures.get(index).image.image.source);
				if (bm == null)
					cache.delete(pictures.get(index).image.image.source);
			}
			else if (cache.hasKey(pictures.get(index).image.image.thumburl))
			{
				bm = cache.getImage(pictures.get(index).image.image.thumburl);
				if (bm == null)
					cache.delete(pictures.get(index).image.image.thumburl);
			}
			else 
			{
				bm = cache.getImage(pictures.get(index).image.image.largeurl);
				if (bm == null)
					cache.delete(pictures.get(index).image.image.largeurl);
			}
			if (bm == null)
			{
				// The page and its buttons are skipped for this frame until the download lands.
				pictures.get(index).download_image(context, thumbDownloaded, imgSide, cache);
				return;
			}
			else 
			{
				Rect dest;
				// A page being dragged is drawn at its hover rect instead of its slot.
				if (pictures.get(index).hovering)
					dest = pictures.get(index).hoverRect;
				else
					dest = dests[index];
	
				if (selectedArray.is_back_cover(pictures.get(index).image))
				{
					// The back cover gets a grey fill and a badge; its bitmap is then drawn on
					// top.
					canvas.drawRect(dests[index], backcoverPaint);
					canvas.drawBitmap(backcoverOverlay, adjust_source_rect(dest, imgSide), dest, null);
				}
				if (pictures.get(index).clicked)
				{
					// clickPaint has alpha 80, so the bitmap is drawn translucent over the
					// background and the page looks pressed.
					canvas.drawBitmap(bm, adjust_source_rect(dest, imgSide), dest, clickPaint);
					if (index == 0)
					{
						// Index 0 always gets the cover badge, plus the decoration frame once it
						// is cached.
						canvas.drawBitmap(coverOverlay, adjust_source_rect(dest, imgSide), dest, clickPaint);
						if (selectedDecoration.isDecoration(pHelper) && cache.hasKey("cover_hash_key"))
							canvas.drawBitmap(cache.getImage("cover_hash_key"), adjust_source_rect(dest, imgSide), dest, clickPaint);
					}
				}
				else 
				{
					canvas.drawBitmap(bm, adjust_source_rect(dest, imgSide), dest, null);
					if (index == 0)
					{
						canvas.drawBitmap(coverOverlay, adjust_source_rect(dest, imgSide), dest, null);
						if (selectedDecoration.isDecoration(pHelper) && cache.hasKey("cover_hash_key") && index == 0)
							canvas.drawBitmap(cache.getImage("cover_hash_key"), adjust_source_rect(dest, imgSide), dest, null);
					}
				}
			}
		}
		// The cover frame is fetched for page 0 unless it is a note; the note frame is fetched for
		// notes. preLoadKey reserves the key before the thread starts, so later frames do not
		// launch duplicate fetches.
		if (selectedDecoration.isDecoration(pHelper))
		{
			boolean needDownload = true;
			String tag = "";
			if (index == 0 && !selectedArray.is_note(pictures.get(index).image))
				tag = "cover_hash_key";
			else if (selectedArray.is_note(pictures.get(index).image))
				tag = "note_hash_key";
			else
				needDownload = false;
			
			if (needDownload && !cache.hasKey(tag) &&
				!cache.willHaveKey(tag))
			{
				cache.preLoadKey(tag);
				Runnable runnable = new Runnable() {

					@Override
					public void run() 
					{
						try
						{
							String tag = "";
							String urlStr = "";
							if (index == 0 && !selectedArray.is_note(pictures.get(index).image))
							{
								tag = "cover_hash_key";
								urlStr = selectedDecoration.cover_url_preview;
							}
							else if (selectedArray.is_note(pictures.get(index).image))
							{
								tag = "note_hash_key";
								urlStr = selectedDecoration.note_url_preview;
							}
							URL url = new URL(urlStr);
							Bitmap bm = ImageFormatting.load_square_bitmap_from_url(imgSide, 
										pictures.get(index).image.squareOffset, url);
							cache.add(tag, bm);
						} 
						catch (Exception e) 
						{
							Log.w("EditableImagePackage", e.toString());
						}
					}
				};
				new Thread(runnable).start();
			}	
		}
		
		// EDIT / DELETE BUTTONS
		if (!pictures.get(index).hovering && editDests[index].bottom > 0 && editDests[index].top < screenHeight 
			&& !selectedArray.is_blank(pictures.get(index).image) && !selectedArray.is_back_cover(pictures.get(index).image))
		{
			editDrawable.setBounds(editDests[index]);
			editDrawable.draw(canvas);
			delDrawable.setBounds(delDests[index]);
			delDrawable.draw(canvas);
		}
	}
	
	/**
	 * Scrolls a repeating background. The bitmap is split at the same fraction as the offset, and
	 * its two halves are drawn swapped. For example, with screenHeight 800, yOffset -200 and a
	 * bitmap 400 tall, rows 100 to 400 fill 0 to 600 and rows 0 to 100 fill 600 to 800.
	 * screenHeight must be nonzero.
	 */
	private void draw_bg_rect(Canvas canvas)
	{
		int actYOffset = Math.abs((int) yOffset) % screenHeight;
		float percentOfSource = (float) actYOffset / (float) screenHeight;
		int imgHeight = bgBitmap.getHeight(), imgWidth = bgBitmap.getWidth();
		int sourceYOffset = (int) ((float) imgHeight * percentOfSource);
		Rect topSourceSquare = new Rect(0, sourceYOffset, imgWidth, imgHeight);
		Rect botSourceSquare = new Rect(0, 0, imgWidth, sourceYOffset);
		Rect topDestSquare = new Rect(0, 0, screenWidth, screenHeight - actYOffset);
		Rect botDestSquare = new Rect(0, screenHeight - actYOffset, screenWidth, screenHeight);
		canvas.drawBitmap(bgBitmap, topSourceSquare, topDestSquare, null);
		canvas.drawBitmap(bgBitmap, botSourceSquare, botDestSquare, null);
	}
	
	/**
	 * Only on-screen slots are drawn. A hovering page is deferred and drawn last so it lies above
	 * the others; if several pages hover, only the last one is deferred.
	 */
	private void draw_pictures(Canvas canvas)
	{
		int toBeDrawn = -1;
		for (int i = 0; i < pictures.size(); i++)
		{
			if (rect_on_screen(i))
			{
				if (pictures.get(i).hovering)
					toBeDrawn = i;
				else 
					draw_index(canvas, i);
			}
		}
	
		if (toBeDrawn > -1)
			draw_index(canvas, toBeDrawn);
	}
	
	/**
	 * Returns the offset from rect top to the page's center. A rect clipped at the top is measured
	 * from its bottom. For example, with two_pic_side 300 and a clipped height of 200, the page
	 * spans -100 to 200, so the shift is 50.
	 */
	private int adjust_mid_shift(Rect dest)
	{
		int midShift = pHelper.get_two_pic_side()/2;
		if (dest.height() != pHelper.get_two_pic_side())
		{
			if (dest.top <= 0)
				midShift = dest.height() - pHelper.get_two_pic_side()/2;
		}
		return midShift;
	}
	
	/**
	 * A null source draws the whole bitmap and is used for uncut rects. A rect cut at the bottom
	 * takes the bitmap's top rows; one cut at the top takes its bottom rows. For example,
	 * sourceHeight 200 and a 150 px rect at the top gives rows 50 to 200.
	 */
	private Rect adjust_source_rect(Rect dest, int sourceHeight)
	{
		Rect source = null;
		if (dest.height() != sourceHeight)
		{
			if (dest.bottom >= screenHeight)
			{
				source = new Rect(0,
								  0, 
								  dest.width(), dest.height());
			}
			else
			{
				source = new Rect(0, 
						  		  sourceHeight - dest.height(), 
						  		  dest.width(), sourceHeight);
			}
		}
		return source;
	}
	
	private void draw(Canvas canvas)
	{
		// draw runs under holder, and stop_drawing clears run under the same lock before recycling
		// bgBitmap, so a frame never touches the recycled bitmap.
		if (run)
		{
			draw_bg_rect(canvas);
			draw_pictures(canvas);
		}
	}
	
	/**
	 * Must be called before the thread starts. It cannot follow stop_drawing on the same instance,
	 * because scheduling on a cancelled Timer throws IllegalStateException.
	 */
	public void start_drawing()
	{
		run = true;
		redrawTimer.scheduleAtFixedRate(new TimerTask() {
			
			@Override
			public void run() 
			{
				redraw = true;
			}
		}, 0, REDRAW_INTERVAL);
	}
	
	public void stop_drawing()
	{
		// The holder lock makes a frame in progress finish before the cache is cleared and the
		// background recycled.
		synchronized (holder)
		{
			run = false;
			redrawTimer.cancel();
			cache.clearAll();
			bgBitmap.recycle();
		}
	}
	
	/**
	 * Releases the bitmaps; nothing may be drawn afterward.
	 */
	public void clean_up()
	{
		cache.clearAll();
		bgBitmap.recycle();
		coverOverlay.recycle();
		backcoverOverlay.recycle();
	}
	
	/**
	 * A positive offset moves toward the top, and the result is clamped at 0 there.
	 */
	public void set_scrollable_offset(float offset)
	{
		yOffset += offset;
		if (yOffset > 0)
			yOffset = 0;
		synchronized (holder)
		{
			recalculate_image_positions(-1);
		}
		redraw = true;
		
	}
	
	/**
	 * Sets each package's positionIndex and its image's orderIndex to its list position, then
	 * hands the whole ordered list to selectedArray.
	 */
	private void reindex_selected_photos()
	{
		ArrayList<SelectedMetaImage> correctList = new ArrayList<SelectedMetaImage>();
		for (int i = 0; i < pictures.size(); i++)
		{
			pictures.get(i).positionIndex = i;
			pictures.get(i).image.orderIndex = i;
			correctList.add(pictures.get(i).image);
		}
		selectedArray.update_indices(correctList);
	}
	
	/**
	 * Drops the cached frames, so draw_index fetches them again from the new decoration's URLs.
	 */
	public void change_decoration()
	{
		cache.delete("cover_hash_key");
		cache.delete("note_hash_key");
		selectedDecoration = pHelper.get_selected_decoration();
	}
	
	/**
	 * Adds a fixed 15 px margin. For example, 20.4 becomes 35. The pages move down below the
	 * banner at once.
	 */
	public void set_decoration_height(float height)
	{
		decorationOffset = Math.round(15 + height);
		synchronized (holder)
		{
			recalculate_image_positions(-1);
		}
		redraw = true;
	}
	
	
	
	@Override
	public void run() 
	{
		super.run();
		Canvas canvas;
		
		// The loop ends once run is false. It polls the flag and paints only when a redraw has
		// been requested.
		while(run)
		{
			if (redraw)
			{
				canvas = null;
				try
				{
					// lockCanvas may return null when the surface is not ready, so only a non-null
					// canvas is drawn and posted.
					canvas = holder.lockCanvas(null);
					// Drawing under holder keeps touch methods and timer tasks from reshaping
					// pictures or the rect arrays in the middle of a frame.
					synchronized (holder)
					{
						if (canvas != null)
							draw(canvas);
					}
				} 
				finally
				{
					if (canvas != null)
						holder.unlockCanvasAndPost(canvas);
				}
				redraw = false;
			}
		}
		
	}
	
	
	
	///////// HOUSE KEEPING CLASS ///////////
	
	public class ThumbPresent implements CallBack
	{
		/**
		 * Runs once per finished download, and its result is ignored. When the count reaches zero,
		 * the progress bar is hidden and the rearrange hint is shown on the UI thread, once ever,
		 * as tracked in prefs. A redraw is always requested so the new thumbnail appears.
		 */
		@Override
		public void callback(int result) 
		{
			
			if (outstandingImageDownloads.decrementAndGet() == 0)
			{
				((Activity)context).runOnUiThread(new Runnable() {
					
					@Override
					public void run() 
					{
						progBar.change_message("done!");
						progBar.hide();
						if (!pHelper.get_rearrange_popup_status())
						{
							popUp.set_message("Press and drag to rearrange \n" +
									          "or press EDIT to add titles!", 300);
							popUp.show(new AnimationSet(false));
							pHelper.set_rearrange_popup_status(true);
						}
						((Activity)context).findViewById(R.id.RootView).invalidate();
					}
				});
			}
			redraw = true;
		}
	}
}
