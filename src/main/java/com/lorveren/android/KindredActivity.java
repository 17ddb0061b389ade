package com.lorveren.android;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the screens that are plain Activities. It gives them unbindDrawables, the same work as
 * IntroActivity's private copy.
 */
public class KindredActivity extends Activity {

	/**
	 * Depth first: clears each view's background callback, recurses into children, then removes
	 * them from their parent group.
	 */
	protected void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}
}
