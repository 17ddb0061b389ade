package com.google.analytics.tracking.android;

/**
 * Stand-in for the Google Analytics v3 Log: writes to the Android log.
 */
public class Log {

	public static void i(String msg) {
		android.util.Log.i("GAV3", msg);
	}
}
