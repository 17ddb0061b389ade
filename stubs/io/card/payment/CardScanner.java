package io.card.payment;

import android.graphics.Bitmap;

/**
 * Stand-in for card.io's camera scanner: there is no camera here, so it holds no card image.
 * CardIOActivity never makes one; StartDataEntryRunnable only needs the type.
 */
class CardScanner {

	void release() {
	}

	Bitmap getBitmap() {
		return null;
	}
}
