package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Play services GCM (push service, not served here): registration ids are made here from
 * the app and its senders, and message types are read from the intent.
 */
public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/** The same app and senders always get the same id. */
	public String register(String... senderIds) throws IOException {
		// The id is made locally with no network call, whereas the library's register asks the GCM
		// servers and throws IOException when they can't be reached.
		String name = context.getPackageName() + ":" + TextUtils.join(",", senderIds);
		return UUID.nameUUIDFromBytes(name.getBytes("UTF-8")).toString();
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return (type != null) ? type : MESSAGE_TYPE_MESSAGE;
	}
}
