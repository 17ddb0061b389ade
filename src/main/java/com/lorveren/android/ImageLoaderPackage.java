/*
 * Pairs an image with the thumbnail and check-mark views it is loaded into. isValid returns true
 * only when the thumbnail's tag text still equals the image id, under a lock on that view.
 */
package com.lorveren.android;

import android.widget.ImageView;

public class ImageLoaderPackage {
	
	public MetaImage image;
	public ImageView imgThumb;
	public ImageView chkMark;

	public ImageLoaderPackage(MetaImage image, ImageView imgThumb, ImageView chkMark) {
		this.image = image;
		this.imgThumb = imgThumb;
		this.chkMark = chkMark;
	}
	
	public boolean isValid() {
		
		boolean valid = false;
		
		synchronized(imgThumb) {
			if (imgThumb.getTag().toString().equals(image.id) ) {
				valid = true;
				
			}
		}
		
		return valid;
		
	}
	

}
