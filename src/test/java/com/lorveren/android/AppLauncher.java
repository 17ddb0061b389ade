package com.lorveren.android;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the manifest's launcher activity under Robolectric against the replacement
 * server, lets the splash run its course, and prints the screen reached with its visible texts.
 * Run with: mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	@Test
	public void start() {
		Activity splash = Host.launch(null);
		System.out.println("Started " + splash.getClass().getSimpleName() + " against " + Host.server().baseUrl());
		Activity screen = Host.next();
		System.out.println("Screen reached: " + screen.getClass().getSimpleName());
		System.out.print(Host.texts(screen.getWindow().getDecorView()));
	}
}
