package com.lorveren.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ReplacementServer;

/**
 * The app's host here: the replacement server on this machine with the setting pointing the app at
 * it, activities started through the manifest, and the main looper turned while the app's own
 * threads work.
 */
public final class Host {
	private static ReplacementServer server;

	private Host() {
	}

	/** Starts the replacement server once and points the app at it. */
	public static ReplacementServer server() {
		if (server == null) {
			try {
				server = ReplacementServer.start(0);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("lorveren.server", server.baseUrl());
		}
		return server;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the manifest's launcher activity, with the data URI when one is given. */
	public static Activity launch(String data) {
		server();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		ResolveInfo launcher = app().getPackageManager().resolveActivity(main, 0);
		Intent intent = new Intent(main);
		intent.setClassName(app(), launcher.activityInfo.name);
		if (data != null) {
			intent.setAction(Intent.ACTION_VIEW).setData(android.net.Uri.parse(data));
		}
		return start(intent);
	}

	/** Creates, starts and resumes the activity that the intent names. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits for the app to start its next activity, then starts it. */
	public static Activity next() {
		Intent intent = waitFor(() -> shadowOf(app()).getNextStartedActivity(), "the next activity");
		return start(intent);
	}

	/** Waits for the app to show a dialog other than the one given. */
	public static Dialog dialog(Dialog previous) {
		return waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d != previous && d.isShowing() ? d : null;
		}, "a dialog");
	}

	/** Turns the main looper until the condition answers non-null and not false, or fails after 20 s. */
	public static <T> T waitFor(Callable<T> condition, String what) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				T value = condition.call();
				if (value != null && !Boolean.FALSE.equals(value)) {
					return value;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		fail("timed out waiting for " + what);
		return null;
	}

	/** The visible texts of a view tree, one a line. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
