/*
 * Declares a single-method hook that hands one int value back to its caller.
 */
package com.lorveren.android;

public interface CallBack {
	public void callback(int value);
	
}
