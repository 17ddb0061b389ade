/*
 * Implements a collapsible banner that shows the selected decoration's colours, titles and two
 * side images, and opens a decoration chooser when tapped. init inflates the layout, reads the
 * decoration meta from preferences, styles both titles and starts a background thread that
 * downloads the side images and posts them to the UI thread. show and hide animate the layout
 * height between zero and a dimension-derived height. init must run first because it sets height,
 * context and ref, which both animations use. The context given to init must be an Activity, since
 * image posting and hide cast it.
 */
package com.lorveren.android.customviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorveren.android.CallBack;
import com.lorveren.android.MetaDecoration;
import com.lorveren.android.R;
import com.lorveren.android.helpers.ImageCache;
import com.lorveren.android.helpers.PrefHelper;

import java.io.InputStream;
import java.net.URL;

public class DecorationsButton extends RelativeLayout {

	/**
	 * Same object as this, kept so the anonymous Animation subclasses can reach the view's layout
	 * params; it stays null until init runs.
	 */
	DecorationsButton ref;
	Context context;
	public float height;
	private final static int UP_TRANSITION_TIME = 300;
	private final static int DOWN_TRANSITION_TIME = 800;
	int posY;
	ImageCache cache;

	public DecorationsButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DecorationsButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DecorationsButton(Context context) {
		super(context);
	}
	
	/**
	 * Initialisation of the DecorationsButton. Has to be run before anything
	 * else here.
	 */
	public void init(Context incontext, final ImageCache incache, final CallBack callback) {
		this.cache = incache;
		final String infService = Context.LAYOUT_INFLATER_SERVICE;
		context = incontext;
		ref = this;
		
		PrefHelper pHelper = new PrefHelper(incontext);
		final MetaDecoration metaDec = pHelper.get_selected_decoration_meta();

		// Creating View
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(infService);
		inflater.inflate(R.layout.decorations_button, this, true);
		// Target height in pixels as returned by getDimension; show grows the view to it and hide
		// shrinks the view from it.
		height = getResources().getDimension(R.dimen.decoration_height); // Variability of Height
		final ImageView imgLeft = (ImageView) findViewById(R.id.imgLeft);
		final ImageView imgRight = (ImageView) findViewById(R.id.imgRight);
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		TextView txtSTitle = (TextView) findViewById(R.id.txtSubTitle);
		
		// Customizing them
		setBackgroundColor(Color.rgb(metaDec.bg_r, metaDec.bg_g, metaDec.bg_b));
		txtTitle.setText(metaDec.bannerTitle);
		txtTitle.setTextColor(Color.rgb(metaDec.text_r, metaDec.text_g, metaDec.text_b));
		txtTitle.setBackgroundColor(Color.TRANSPARENT);
		
		txtSTitle.setText(metaDec.bannerSTitle);
		txtSTitle.setTextColor(Color.rgb(metaDec.text_r, metaDec.text_g, metaDec.text_b));
		txtSTitle.setBackgroundColor(Color.TRANSPARENT);
		
		// Load the side images in the background
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Both downloads share one try block, so if the left image fails the right one is
				// never fetched, neither view is updated, and the failure is only logged.
				try {
					// Left
					URL leftUrl = new URL(metaDec.left_url);
					InputStream leftIn = leftUrl.openConnection().getInputStream();
					final Bitmap leftBm = BitmapFactory.decodeStream(leftIn);
					leftIn.close();

					// Right
					URL rightUrl = new URL(metaDec.right_url);
					InputStream rightIn = rightUrl.openConnection().getInputStream();
					final Bitmap rightBm = BitmapFactory.decodeStream(rightIn);
					rightIn.close();

					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							imgLeft.setImageBitmap(leftBm);
							imgRight.setImageBitmap(rightBm);
						}
					});
				} catch (Exception e) {
					Log.w("RetrieveDecorationButtonTask", e.toString());
				}
			}
		});
		t.start();
		// Set onClickListener
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DecorationChooserDialog dcd = new DecorationChooserDialog(context, new CallBack() {
					@Override
					public void callback(int result) {
						// Only a chooser result of 1 is forwarded to the caller's callback, always
						// as 1; any other result is dropped.
						if (result == 1)
							callback.callback(1);
					}
				}, cache);
				dcd.show();
			}
		});
	}

	/**
	 * Shows the button via expansion
	 */
	public void show() {
		Animation ani = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// interpolatedTime runs from 0 to 1, so with a height of 120 px the view is 0 px
				// at the start, 60 px halfway and 120 px at the end.
				float size = interpolatedTime * height;
				// The cast requires the parent to be a RelativeLayout; any other LayoutParams type
				// throws ClassCastException.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ref.getLayoutParams();
				lp.height = (int) size;
				ref.setLayoutParams(lp);
				ref.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		ani.setDuration(UP_TRANSITION_TIME);
		startAnimation(ani);
	}

	/**
	 * Hides the button via contraction
	 */
	public void hide() {

		final Animation ani = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// Mirror of show: with a height of 120 px the view is 120 px at the start, 60 px
				// halfway and 0 px at the end, and it stays at zero height afterwards.
				float size = 1 - interpolatedTime;

				size = size * height;
				ref.getLayoutParams().height = (int) size;
				ref.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		ani.setDuration(DOWN_TRANSITION_TIME);

		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				ref.startAnimation(ani);
			}
		});
	}

}
