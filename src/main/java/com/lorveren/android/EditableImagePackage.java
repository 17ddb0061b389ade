/*
 * Wraps one selected image for an editing screen, tracking its drag state and loading its square
 * thumbnail into a shared cache on a background thread. pickup_image must run before
 * translate_image, because it creates hoverRect and records the start corner that every move is
 * offset from. download_image first preloads the cache key, then a worker thread fills that key
 * from a bundled drawable, from the phone's storage or from a URL, and fires the ready callback.
 */
package com.lorveren.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import com.lorveren.android.customviews.EditImageThread;
import com.lorveren.android.helpers.ImageCache;
import com.lorveren.android.helpers.ImageFormatting;

import io.branch.referral.Branch;

import java.io.InputStream;
import java.net.URL;

public class EditableImagePackage  {
	
	public SelectedMetaImage image;
	public int positionIndex;
	
	public boolean clicked;
	public boolean hovering;
	
	public float offsetX;
	public float offsetY;
	
	public Rect hoverRect;
	
	public int startX;
	public int startY;
	

	/**
	 * Also writes positionIndex into the wrapped image's orderIndex, so the two start out equal.
	 */
	public EditableImagePackage(SelectedMetaImage image, int positionIndex) {
		
		this.image = image;
		image.orderIndex = positionIndex;
		this.positionIndex = positionIndex;
		
		clicked = false;
		hovering = false;
		
		offsetX = 0;
		offsetY = 0;
		
		
	}
	
	public void pickup_image(Rect start) {
		
		startX = start.left;
		startY = start.top;
		// A new Rect, so moving hoverRect leaves the caller's start rectangle unchanged.
		hoverRect = new Rect(start.left, start.top, start.right, start.bottom);
		hovering = true;
		clicked = false;
		
		offsetX = 0;
		offsetY = 0;
		
	}
	
	public void translate_image(float deltX, float deltY) {
		
		offsetX = offsetX + deltX;
		offsetY = offsetY + deltY;
		// Offsets add up as floats and are truncated only here, so small moves are not lost. For
		// example, deltas of 0.6 and 0.6 give an offset of 1.2, which moves the rectangle 1 pixel
		// from the start.
		hoverRect.offsetTo(startX + (int)offsetX, startY + (int)offsetY);
		
	}
	
	public void drop_image() {
		
		hovering = false;
		
	}
	
	public void download_image(final Context context, final EditImageThread.ThumbPresent imageReadyCB, final int picWidth, final ImageCache cache){

		// The two built-in pages are keyed by their source name and every other image by its
		// thumbnail URL; the worker below adds under the same key.
		if (image.image.source.equals("kindredbackcover") || image.image.source.equals("kindredblank")) {
			//then we should preload it
			cache.preLoadKey(image.image.source);
		} else {
			//we should preload it with the regular url
			cache.preLoadKey(image.image.thumburl);
		}
		

		Thread download = new Thread(new Runnable() {
			@Override
			public void run() {
				
				
				Log.i(getClass().getSimpleName(), "downloading filename " + image.image.source);
				
				if (image.image.source.equals("kindredblank")) {
					//then it should be the blank, and we just load from resources
					cache.add(image.image.source, ImageFormatting.load_square_bitmap_from_resource(picWidth, image.squareOffset, context.getResources(), R.drawable.add_new));
					
					
				} else if (image.image.source.equals("kindredbackcover")){
					//then it should be the back cover, and we just load from resources
					Branch.getInstance(context).userCompletedAction("rearrange_scroll_to_bottom");
					cache.add(image.image.source, ImageFormatting.load_square_bitmap_from_resource(picWidth, image.squareOffset, context.getResources(), R.drawable.back_cover));

				} else {
					
					Log.i(getClass().getSimpleName(), "else statement with " + image.image.source);

					if (image.image.source.equals("phone")) {
						//we load from the local source
						Bitmap thumb = ImageFormatting.get_local_thumbnail(context, image.image.thumburl);
						// A photo deleted from the phone since it was chosen has no thumbnail; its page stays empty.
						if (thumb != null) {
							Bitmap bm = ImageFormatting.format_image(image.image.orient, image.squareOffset, thumb, picWidth);
							cache.add(image.image.thumburl, bm);
						}
						
					} else {
						// Any exception here is only logged, so the callback below still fires
						// with nothing added to the cache.
						try {
							URL url = new URL(image.image.thumburl);
							InputStream in = url.openConnection().getInputStream();
							try {
								Bitmap bm = ImageFormatting.format_image(image.image.orient, image.squareOffset, BitmapFactory.decodeStream(in), picWidth);
								cache.add(image.image.thumburl, bm);
							} finally {
								in.close();
							}
						} catch (Exception e) {
							Log.w("EditableImagePackage", e.toString());

						}
						
					}
					
				}

				Log.i(getClass().getSimpleName(), "finished downloading " + image.image.source +" for review");
				
				// Runs on the worker thread, not the caller's, whether or not a bitmap was added.
				imageReadyCB.callback(1);
			}
		});
		
		download.start();
	}

}
