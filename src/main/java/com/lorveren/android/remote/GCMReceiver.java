/*
 * Handles incoming GCM broadcasts. onReceive sorts the intent into a send error, a
 * deleted-messages notice or an ordinary message, calls sendNotification in every case, then sets
 * the broadcast result to RESULT_OK. sendNotification starts a background thread that reports
 * through KindredRemoteInterface with the stored user id and auth key. It then posts a
 * notification with fixed text that opens SplashActivity.
 */
package com.lorveren.android.remote;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lorveren.android.R;
import com.lorveren.android.activities.SplashActivity;
import com.lorveren.android.helpers.PrefHelper;

public class GCMReceiver extends BroadcastReceiver {
	Context ctx;
    PrefHelper pHelper;
    /**
     * Fixed id, so each new notification replaces the one before it instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    @Override
    public void onReceive(Context context, Intent intent) {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        // Kept in a field because sendNotification reads it rather than taking the context as a
        // parameter.
        ctx = context;
        String messageType = gcm.getMessageType(intent);
        if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            sendNotification("Send error: " + intent.getExtras().toString());
        } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
            sendNotification("Deleted messages on server: " + intent.getExtras().toString());
        } else{
            sendNotification("Received: " + intent.getExtras().toString());
        }
        setResultCode(Activity.RESULT_OK);
    }

    private void sendNotification(String msg) {
    	pHelper = new PrefHelper(ctx);
        mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, new Intent(ctx, SplashActivity.class), 0);
        final KindredRemoteInterface kri = new KindredRemoteInterface();
        // The two calls run off the receiving thread with no result handling, and the notification
        // below is posted without waiting for them.
        new Thread(new Runnable() {
            public void run() {
                kri.respond_to_email(pHelper.get_user_id(), pHelper.get_auth_key());
                kri.respond_to_push(pHelper.get_user_id(), pHelper.get_auth_key());
            }
        }).start();

        // The collapsed text and the expanded BigTextStyle text show the same sentence.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx)
        .setSmallIcon(R.drawable.icon)
        .setContentTitle("Kindred Prints")
        .setStyle(new NotificationCompat.BigTextStyle()
        .bigText("your monthly booklet is ready for review"))
        .setContentText("your monthly booklet is ready for review");
        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
