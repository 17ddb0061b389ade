/*
 * Pairs a selected image with the view and fade-in animation used to show it. isValid checks under
 * a lock on the view that the view's tag text still equals the image's orderIndex, so an index of
 * 3 matches only the tag "3".
 */
package com.lorveren.android;

import android.view.animation.Animation;
import android.widget.ImageView;

public class SelectedImageLoaderPackage {
	
	public SelectedMetaImage image;
	public ImageView imgThumb;
	public Animation fadeinAni;

	public SelectedImageLoaderPackage(SelectedMetaImage image, ImageView imgThumb, Animation fadeinAni) {
		this.image = image;
		this.imgThumb = imgThumb;
		this.fadeinAni = fadeinAni;
	}
	
	public boolean isValid() {
		
		boolean valid = false;
		
		synchronized(imgThumb) {
			if (imgThumb.getTag().toString().equals(String.valueOf(image.orderIndex) ) ) {
				valid = true;
				
			}
		}
		
		return valid;
		
	}
	

}
