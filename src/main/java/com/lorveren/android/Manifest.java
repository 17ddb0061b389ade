/*
 * Declares the app's C2D_MESSAGE permission name as a string constant.
 */
package com.lorveren.android;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.lorveren.android.gcm.permission.C2D_MESSAGE";
  }
}
