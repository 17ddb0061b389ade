package com.lorveren.android.helpers;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * The slide animations of the ViewAnimator screens: a view comes in from one side while the
 * other goes out the opposite side, each over one parent width.
 */
public class AnimationHelper {

	static final int SLIDE_TIME = 300;

	public Animation inFromRightAnimation() {
		return slide(1.0f, 0.0f);
	}

	public Animation outToLeftAnimation() {
		return slide(0.0f, -1.0f);
	}

	public Animation inFromLeftAnimation() {
		return slide(-1.0f, 0.0f);
	}

	public Animation outToRightAnimation() {
		return slide(0.0f, 1.0f);
	}

	/**
	 * Horizontal move from fromX to toX, both in parent widths.
	 */
	private Animation slide(float fromX, float toX) {
		Animation a = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		a.setDuration(SLIDE_TIME);
		a.setInterpolator(new AccelerateInterpolator());
		return a;
	}
}
