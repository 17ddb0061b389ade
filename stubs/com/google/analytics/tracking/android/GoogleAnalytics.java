package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Stand-in for Google Analytics v3 (analytics service, not served here): hands out trackers that send
 * nothing.
 */
public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) instance = new GoogleAnalytics();
		return instance;
	}

	/**
	 * The library returns one tracker per tracking id; this makes a new one on each call.
	 */
	public Tracker getTracker(String trackingId) {
		return new Tracker();
	}
}
