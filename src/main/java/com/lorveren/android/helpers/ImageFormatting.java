package com.lorveren.android.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.provider.MediaStore;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

/**
 * Static class that defines methods to load and format photos
 */

public class ImageFormatting {

	/**
	 * Formats a photo. The input photo is processed. The photo is rotated according to the orientation,
	 * cropped according to the squareOffset (The portion of the photo in the destination
	 * square in relation to the full photo), and scaled to the dest width.
	 * @param orient rotation of the photo in degrees
	 * @param squareOffset The portion of the photo in the destination
	 * square in relation to the full photo, pass in a negative number to crop a square in the center
	 * @param bm the input bitmap
	 * @param destWidth the width of the desired output photo, no scaling if not positive
	 * @return the processed photo
	 */
	public static Bitmap format_image(int orient, float squareOffset, Bitmap bm, int destWidth) {
	
		// Rotates first, so the crop below applies to the photo as it will be shown.
		Matrix mtx = new Matrix();
		mtx.postRotate(orient);
		Bitmap tempBM = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), mtx, true);
		
		// These values centre the square on the long side. For example, 400x300 gives x = 200 -
		// 150 = 50. The value for the short side comes out negative and is never used.
		int x = (tempBM.getWidth() / 2) - (tempBM.getHeight() / 2);
		int y = (tempBM.getHeight() / 2) - (tempBM.getWidth() / 2);
		
		// squareOffset is where the square starts, as a fraction of the long side. It must not
		// exceed (long - short) / long, or createBitmap throws. For example, 0.25 on 400x300 crops
		// columns 100 to 400.
		if (squareOffset >= 0) {
			if (tempBM.getWidth() >= tempBM.getHeight()) {
				x = (int) (tempBM.getWidth() * squareOffset);
			}
			else {
				y = (int) (tempBM.getHeight() * squareOffset);
			}
		}
		if (tempBM.getWidth() >= tempBM.getHeight()) {
			tempBM = Bitmap.createBitmap(tempBM, x, 0, tempBM.getHeight(), tempBM.getHeight());
		}
		else {
			tempBM = Bitmap.createBitmap(tempBM, 0, y, tempBM.getWidth(), tempBM.getWidth());
		}
		
		// Scales the square so that its side equals destWidth. For example, 300 to 150 uses 0.5.
		if (destWidth > 0) {
			float scaleSides = (float) destWidth / tempBM.getWidth();
			Matrix mtx2 = new Matrix();
			mtx2.postScale(scaleSides,scaleSides);
			tempBM = Bitmap.createBitmap(tempBM, 0, 0, tempBM.getWidth(), tempBM.getHeight(), mtx2, true);
		}
		return tempBM;
	}

	/**
	 * _id must parse as a long, or Long.valueOf throws NumberFormatException.
	 */
	public static Bitmap get_local_thumbnail(Context context, String _id) {
		return MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), Long.valueOf(_id), MediaStore.Images.Thumbnails.MINI_KIND, null);
	}

	/**
	 * The first decode reads only the size. The second decodes a subsampled bitmap, so the full
	 * image is never held in memory.
	 */
	public static Bitmap load_bitmap_from_resource(int width, int height, Resources res, int resID) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resID, options);
		options.inSampleSize = ImageFormatting.calculateInSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resID, options);
	}

	public static Bitmap load_square_bitmap_from_resource(int destSide, float squareOffset, Resources res, int resID) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resID, options);
		options.inSampleSize = ImageFormatting.calculateInSampleSize(options, destSide, destSide);
		options.inJustDecodeBounds = false;
		return ImageFormatting.format_image(0, squareOffset, BitmapFactory.decodeResource(res, resID, options), destSide);
	}

	public static Bitmap load_square_bitmap_from_url(int destSide, float squareOffset, URL url) {
		Bitmap bm = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// The URL is fetched twice: once for the size, then again for the pixels. Any failure
			// returns null.
			try (InputStream in = url.openConnection().getInputStream()) {
				BitmapFactory.decodeStream(in, null, options);
			}
			options.inSampleSize = ImageFormatting.calculateInSampleSize(options, destSide, destSide);
			options.inJustDecodeBounds = false;
			try (InputStream in = url.openConnection().getInputStream()) {
				bm = BitmapFactory.decodeStream(in, null, options);
			}
		} catch (Exception e) {
			Log.w("EditableImagePackage", e.toString());
		}
		if (bm != null) {
			bm = ImageFormatting.format_image(0, squareOffset, bm, destSide);
		}
		return bm;
	}

	/**
	 * Returns null if the file cannot be decoded. A non-zero orient rotates before the crop.
	 */
	public static Bitmap load_square_bitmap_from_file(int destSide, float squareOffset, int orient, String filename) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		options.inSampleSize = ImageFormatting.calculateInSampleSize(options, destSide, destSide);
		options.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(filename, options);
		if (bm != null) {
			bm = ImageFormatting.format_image(orient, squareOffset, bm, destSide);
		}
		return bm;
	}
	
	/**
	 * Gets a good sample size to use for loading a lesser sized bitmap to save memory
	 * @param options The options from decoding an image
	 * @param reqWidth desired width of the image
	 * @param reqHeight desired height of the image
	 * @return sample size for optimal memory after decoding the image
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		// Subsamples only when the image is larger than requested in some dimension; otherwise it
		// stays at 1.
		if (height > reqHeight || width > reqWidth) {
			// Calculate ratios of height and width to requested height and width
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// Take the larger ratio and round it up to a power of 2
			inSampleSize = heightRatio > widthRatio?heightRatio:widthRatio;
			// Rounds the larger ratio up to a power of two. For example, 1000x800 into 300x300
			// gives ratios 3 and 3, so the result is 4; a ratio of exactly 2 stays 2.
			double divisor = inSampleSize;
			int powerCounter = 0;
			while (divisor > 1) {
				divisor /= 2.0;
				powerCounter += 1;
			}
			inSampleSize = (int) (Math.pow(2, powerCounter));
		}
		return inSampleSize;
	}
}
