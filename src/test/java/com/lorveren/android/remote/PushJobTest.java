/*
 * Registers for push, makes the user a monthly subscriber so that the server holds a reminder
 * pending by both push and email, then delivers a push broadcast. The receiver must post the
 * "booklet ready" notification and acknowledge the push, after which the server reports both
 * reminder flags cleared. Sending the notification's content intent must start the splash
 * activity.
 */
package com.lorveren.android.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lorveren.android.Host;
import com.lorveren.android.activities.SplashActivity;
import com.lorveren.android.helpers.PrefHelper;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A push message shows the "booklet ready" notification that opens the app, and is acknowledged at the server. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {
	@Test
	public void pushShowsTheNotificationAndIsAcknowledged() throws Exception {
		String user = Host.signUp("Ann").getString("user_id");
		PrefHelper p = new PrefHelper(Host.app());
		// Registration completes asynchronously, so the saved registration status is polled.
		new CloudMessaging(Host.app()).register_for_notifs();
		Host.waitFor(() -> p.get_gcm_reg_status(), "the push registration");
		// a subscriber: the month's reminder goes out by push and by email
		KindredRemoteInterface kri = new KindredRemoteInterface();
		String base = KindredRemoteInterface.getBaseServer() + "api/users/" + user + "/";
		// Saving payment details and subscribing monthly is what makes the server queue the
		// reminder.
		kri.make_restful_post(new JSONObject().put("auth_key", p.get_auth_key()).put("stripe_token", "tok_saved"), base + "register/stripe/");
		kri.make_restful_post(new JSONObject().put("auth_key", p.get_auth_key()), base + "subscribe/monthly/");
		assertArrayEquals(new boolean[] { true, true }, Host.server().reminderPending(user));

		// The action and the package category address the app's push receiver.
		Host.app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.lorveren.android")
				.putExtra("message", "booklet ready"));
		NotificationManager notes = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by the receiver's fixed id and polled for until posted.
		Notification note = Host.waitFor(() -> shadowOf(notes).getNotification(GCMReceiver.NOTIFICATION_ID), "the notification");
		assertEquals("Kindred Prints", shadowOf(note).getContentTitle());
		assertEquals("your monthly booklet is ready for review", shadowOf(note).getContentText());
		// The acknowledgement also reaches the server asynchronously; the wait ends once both
		// flags are false.
		Host.waitFor(() -> Arrays.equals(new boolean[] { false, false }, Host.server().reminderPending(user)), "both acknowledgements");

		// tapping it opens the app at its launcher
		PendingIntent open = note.contentIntent;
		open.send();
		assertEquals(SplashActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
	}
}
