package com.lorveren.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.lorveren.android.helpers.DatabaseHelper;
import com.lorveren.android.helpers.PrefHelper;
import com.lorveren.android.helpers.SelectedPhotoArray;
import com.lorveren.android.remote.KindredRemoteInterface;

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
		}
		// each Robolectric sandbox has its own Host and server: point the app at this one
		System.setProperty("lorveren.server", server.baseUrl());
		return server;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Drops the app's statics that outlive each test's application: the selection and the database connection. */
	public static void freshStatics() {
		ReflectionHelpers.setStaticField(SelectedPhotoArray.class, "instance", null);
		ReflectionHelpers.setStaticField(DatabaseHelper.class, "dbHelper", null);
		ReflectionHelpers.setStaticField(DatabaseHelper.class, "db", null);
	}

	/**
	 * A logged-in user: registers a new account through the app's KindredRemoteInterface and stores
	 * the reply through PrefHelper as LoginRegisterActivity does. Answers the server's reply.
	 */
	public static JSONObject signUp(String name) {
		server();
		try {
			JSONObject body = new JSONObject().put("email", name.toLowerCase() + System.nanoTime() + "@example.com")
					.put("password", "booklets42").put("name", name).put("os", "android");
			JSONObject reply = new KindredRemoteInterface().make_restful_post(body, KindredRemoteInterface.getBaseServer() + "api/users/create/");
			PrefHelper prefs = new PrefHelper(app());
			prefs.set_first_name(reply.getString("name"));
			prefs.set_user_email(reply.getString("email"));
			prefs.set_auth_key(reply.getString("auth_key"));
			prefs.set_user_id(reply.getString("user_id"));
			prefs.set_payment_saved(reply.getBoolean("credit_card_saved"));
			prefs.set_logged_in_status(true);
			return reply;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A photo on the device: a row in the MediaStore (Robolectric's media provider) in the bucket
	 * given, with a small real PNG at its file path so that its thumbnail decodes (under GraphicsMode
	 * NATIVE, with java.io opened to Robolectric). Answers its MediaStore id.
	 */
	public static long addPhoto(String bucketId, String bucketName, long taken) {
		ContentResolver cr = app().getContentResolver();
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + taken + ".png");
		v.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/" + bucketName + "/");
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		v.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
		v.put(MediaStore.Images.Media.DATE_TAKEN, taken);
		v.put(MediaStore.Images.Media.ORIENTATION, 0);
		Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		// a device names the bucket after the photo's folder, Robolectric after the top folder
		v.clear();
		v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucketName);
		cr.update(uri, v, null, null);
		try (Cursor c = cr.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				InputStream png = Host.class.getResourceAsStream("/server/data/page.png")) {
			c.moveToFirst();
			File file = new File(c.getString(0));
			file.getParentFile().mkdirs();
			Files.copy(png, file.toPath());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return ContentUris.parseId(uri);
	}

	/** Starts the manifest's launcher activity, with the data URI when one is given. */
	public static Activity launch(String data) {
		server();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		ResolveInfo launcher = app().getPackageManager().resolveActivity(main, 0);
		Intent intent = new Intent(main);
		intent.setClassName(app(), launcher.activityInfo.name);
		if (data != null) {
			intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(data));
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
