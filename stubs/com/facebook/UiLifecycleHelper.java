// Stand-in for the Facebook SDK 3.x UiLifecycleHelper: keeps the pending share-dialog call and, from
// the activity's onActivityResult, reports its result to the FacebookDialog.Callback: onComplete when
// LoginActivity posted it, onError when not. Sign-in needs nothing from the lifecycle calls here (the
// OpenRequest callbacks carry it), so they do nothing.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
	private FacebookDialog.PendingCall pendingCall;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	/**
	 * The pending call is not saved here, so a share begun before the activity is recreated
	 * reports nothing; the SDK's helper saves and restores it.
	 */
	public void onSaveInstanceState(Bundle outState) {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
		this.pendingCall = pendingCall;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback dialogCallback) {
		FacebookDialog.PendingCall call = pendingCall;
		if (call == null || requestCode != call.getRequestCode()) return;
		pendingCall = null;
		Bundle result = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
		if (resultCode == Activity.RESULT_OK && call.getCallId().toString().equals(result.getString(LoginActivity.CALL_ID))) {
			dialogCallback.onComplete(call, result);
		} else {
			dialogCallback.onError(call, new FacebookException(result.getString(LoginActivity.ERROR, "not posted")), result);
		}
	}
}
