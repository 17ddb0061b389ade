// Small replacement for simplecropimage's CropImage, as the app's modified one behaves: shows the
// photo at "image-path" turned by "orientation" (degrees) with a square frame the user drags along
// the long side, starting at "square_offset" (negative: centred). Save returns RESULT_OK with the
// float "square_offset", the start of the square as a fraction of the long side of the turned
// photo (as ImageFormatting.format_image reads it); Cancel returns RESULT_CANCELED. The frame is
// always square (the app sends aspectX = aspectY = 1) and no image is written, so "scale" has no use.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class CropImage extends Activity {
	private static final int MAX_SIDE = 1024;

	private Bitmap bitmap;
	// Largest offset, (long - short) / long of the full-size turned photo, so that the square
	// format_image cuts at long * offset always fits.
	private float maxOffset;
	private float offset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String path = intent.getStringExtra("image-path");
		int orientation = intent.getIntExtra("orientation", 0);

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int w = opts.outWidth;
		int h = opts.outHeight;
		if (w <= 0 || h <= 0) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// Downsampled by powers of two until the long side is at most MAX_SIDE.
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		while (Math.max(w, h) / opts.inSampleSize > MAX_SIDE)
			opts.inSampleSize *= 2;
		Bitmap decoded = BitmapFactory.decodeFile(path, opts);
		Matrix mtx = new Matrix();
		mtx.postRotate(orientation);
		bitmap = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), mtx, true);

		int full = Math.max(w, h);
		maxOffset = (float) (full - Math.min(w, h)) / full;
		float start = intent.getFloatExtra("square_offset", -1);
		offset = start < 0 ? maxOffset / 2 : Math.min(start, maxOffset);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		root.addView(new CropView(this), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout buttons = new LinearLayout(this);
		root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		Button cmdCancel = new Button(this);
		cmdCancel.setText("Cancel");
		cmdCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		Button cmdSave = new Button(this);
		cmdSave.setText("Save");
		cmdSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("square_offset", offset);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		buttons.addView(cmdCancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(cmdSave, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		setContentView(root);
	}

	/**
	 * Draws the photo fitted in the view, shades it outside the square and outlines the square.
	 * A drag along the long side moves the square.
	 */
	private class CropView extends View {
		private final Paint shade = new Paint();
		private final Paint frame = new Paint();
		private final RectF shown = new RectF();
		private float lastX, lastY;

		CropView(Context context) {
			super(context);
			shade.setColor(0x99000000);
			frame.setColor(Color.WHITE);
			frame.setStyle(Paint.Style.STROKE);
			frame.setStrokeWidth(4);
		}

		private boolean landscape() {
			return bitmap.getWidth() >= bitmap.getHeight();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
			float sw = bitmap.getWidth() * scale;
			float sh = bitmap.getHeight() * scale;
			shown.set((getWidth() - sw) / 2, (getHeight() - sh) / 2, (getWidth() + sw) / 2, (getHeight() + sh) / 2);
			canvas.drawBitmap(bitmap, null, shown, null);
			RectF square;
			if (landscape()) {
				float left = shown.left + offset * sw;
				square = new RectF(left, shown.top, left + sh, shown.bottom);
				canvas.drawRect(shown.left, shown.top, square.left, shown.bottom, shade);
				canvas.drawRect(square.right, shown.top, shown.right, shown.bottom, shade);
			} else {
				float top = shown.top + offset * sh;
				square = new RectF(shown.left, top, shown.right, top + sw);
				canvas.drawRect(shown.left, shown.top, shown.right, square.top, shade);
				canvas.drawRect(shown.left, square.bottom, shown.right, shown.bottom, shade);
			}
			canvas.drawRect(square, frame);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_MOVE && shown.width() > 0) {
				// The drag distance as a fraction of the shown long side.
				float moved = landscape() ? (event.getX() - lastX) / shown.width() : (event.getY() - lastY) / shown.height();
				offset = Math.max(0, Math.min(maxOffset, offset + moved));
				invalidate();
			}
			lastX = event.getX();
			lastY = event.getY();
			return true;
		}
	}
}
