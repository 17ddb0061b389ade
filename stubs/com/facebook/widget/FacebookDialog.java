// Stand-in for the Facebook SDK 3.x FacebookDialog (the native share dialog): present() starts
// com.facebook.LoginActivity for result in place of the Facebook app; it posts the link or the Open
// Graph action as the account of the account file and keeps it in `posted`, and the result comes back
// through the activity's onActivityResult into UiLifecycleHelper.onActivityResult.
package com.facebook.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.LoginActivity;
import com.facebook.model.OpenGraphAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class FacebookDialog {
	/** Everything posted, in order: {"link": url} or {"action": {...}, "previewPropertyName": name}. */
	public static final List<JSONObject> posted = new ArrayList<JSONObject>();
	private static final int REQUEST_CODE = 0xface;

	private final Activity activity;
	private final JSONObject post;

	private FacebookDialog(Activity activity, JSONObject post) {
		this.activity = activity;
		this.post = post;
	}

	public PendingCall present() {
		PendingCall call = new PendingCall(REQUEST_CODE);
		Intent intent = new Intent(activity, LoginActivity.class)
				.putExtra(LoginActivity.CALL_ID, call.getCallId().toString())
				.putExtra(LoginActivity.POST, post.toString());
		activity.startActivityForResult(intent, call.getRequestCode());
		return call;
	}

	public interface Callback {
		void onError(PendingCall pendingCall, Exception error, Bundle data);

		void onComplete(PendingCall pendingCall, Bundle data);
	}

	public static class PendingCall {
		private final UUID callId = UUID.randomUUID();
		private final int requestCode;

		PendingCall(int requestCode) {
			this.requestCode = requestCode;
		}

		public UUID getCallId() {
			return callId;
		}

		public int getRequestCode() {
			return requestCode;
		}
	}

	public static class ShareDialogBuilder {
		private final Activity activity;
		private String link;

		public ShareDialogBuilder(Activity activity) {
			this.activity = activity;
		}

		public ShareDialogBuilder setLink(String link) {
			this.link = link;
			return this;
		}

		/**
		 * This always builds, whereas the SDK's build throws FacebookException when the Facebook
		 * app can't present the dialog.
		 */
		public FacebookDialog build() {
			Map<String, Object> post = new HashMap<String, Object>();
			post.put("link", link);
			return new FacebookDialog(activity, new JSONObject(post));
		}
	}

	public static class OpenGraphActionDialogBuilder {
		private final Activity activity;
		private final OpenGraphAction action;
		private final String previewPropertyName;

		/**
		 * Nothing checks that the action has a property named previewPropertyName, whereas the
		 * SDK's builder throws IllegalArgumentException when it is missing.
		 */
		public OpenGraphActionDialogBuilder(Activity activity, OpenGraphAction action, String previewPropertyName) {
			this.activity = activity;
			this.action = action;
			this.previewPropertyName = previewPropertyName;
		}

		public FacebookDialog build() {
			Map<String, Object> post = new HashMap<String, Object>();
			post.put("action", action.getInnerJSONObject());
			post.put("previewPropertyName", previewPropertyName);
			return new FacebookDialog(activity, new JSONObject(post));
		}
	}
}
