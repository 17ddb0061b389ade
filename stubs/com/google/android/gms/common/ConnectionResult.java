package com.google.android.gms.common;

/**
 * Stand-in for the Play services ConnectionResult: only the success code is used.
 */
public class ConnectionResult {

	public static final int SUCCESS = 0;
}
