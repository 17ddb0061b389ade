/*
 * Implements a help banner that grows from zero to a set height, stays for eight seconds and then
 * shrinks away, unless its close button shrinks it first. Every constructor builds a centred
 * message TextView and a top-right close button, both sized from the stored delete text size.
 * set_message must run before show because it sets the height both animations use. show must run
 * before hide because hide adds to the AnimationSet given to show. The auto hide runs on a Timer
 * thread, so hide posts its animation to the UI thread through the Activity context.
 */
package com.lorveren.android.customviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorveren.android.R;
import com.lorveren.android.helpers.PrefHelper;

import java.util.Timer;
import java.util.TimerTask;

public class PopUpHelp extends RelativeLayout {

	PopUpHelp ref;
	Context context;
	int height;
	String message;
	TextView txtMessage;
	Button cmdClose;
	Timer showTimer;
	AnimationSet aniSet;

	private final static int UP_TRANSITION_TIME = 300;
	private final static int DOWN_TRANSITION_TIME = 800;
	private final static int SHOW_TIME = 8000;

	public PopUpHelp(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public PopUpHelp(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PopUpHelp(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Initialisation of the PopUpHelp. Builds the message text and the close
	 * button.
	 */
	public void init(Context context) {
		ref = this;
		setBackgroundColor(Color.TRANSPARENT);
		txtMessage = new TextView(context);
		this.context = context;
		// Attributes etc
		PrefHelper pHelper = new PrefHelper(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// ratio of Text size * 1.5 / 2
		lp.topMargin = (int) ((pHelper.get_del_text_size() * 1.5) / 2);
		lp.rightMargin = 10;
		lp.leftMargin = 10;
		txtMessage.setLayoutParams(lp);
		txtMessage.setGravity(Gravity.CENTER);
		txtMessage.setBackgroundColor(getResources().getColor(R.color.grey_bg));
		txtMessage.setTextColor(context.getResources().getColor(R.color.white_font));
		txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.menu_button_text_size));
		// Add the view to this view
		addView(txtMessage);

		// Here delete button
		cmdClose = new Button(context);
		cmdClose.setBackgroundResource(R.drawable.cmd_delete);

		RelativeLayout.LayoutParams cmdLPs = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// ratio of Text size * 1.5
		cmdLPs.width = (int) (pHelper.get_del_text_size() * 1.5);
		cmdLPs.height = (int) (pHelper.get_del_text_size() * 1.5);
		cmdLPs.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		cmdLPs.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		cmdClose.setLayoutParams(cmdLPs);
		cmdClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hide();
			}
		});
		// Add button
		addView(cmdClose);
	}

	public void set_message(String message, int height) {
		this.message = message;
		// Half the close button's height is added to the given height; getHeight returns 0 before
		// the button has been laid out, so an earlier call uses the given height alone.
		this.height = height + (cmdClose.getHeight() / 2);
		txtMessage.setText(message);
	}

	public void show(AnimationSet aniSet) {
		this.aniSet = aniSet;
		Animation ani = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				float size;
				size = interpolatedTime * height;
				ref.getLayoutParams().height = (int) size;
				ref.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		ani.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				// Cancelling the earlier timer keeps only one auto hide pending, so showing twice
				// restarts the eight-second countdown from the end of the second show.
				if (showTimer != null)
					showTimer.cancel();
				showTimer = new Timer();
				showTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// Auto hide it afterwards.
						hide();
					}
				}, SHOW_TIME);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
		});
		ani.setDuration(UP_TRANSITION_TIME);
		// The animation is recorded in the caller's set and is also started directly on this view.
		aniSet.addAnimation(ani);
		startAnimation(ani);
	}

	public void hide() {
		// A pending auto hide is dropped, and its Timer's thread ends.
		if (showTimer != null)
			showTimer.cancel();
		final Animation ani = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				float size;
				size = (1 - interpolatedTime);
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
				aniSet.addAnimation(ani);
				ref.startAnimation(ani);
			}
		});
	}
}
