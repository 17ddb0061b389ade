// Stand-in for the Facebook SDK 3.x Session: Facebook's sign-in can't be had here, so opening a
// session (for read or publish) signs in the one account of the account file (see Graph) without a
// login screen: with the file it ends OPENED with the permissions asked, without it
// CLOSED_LOGIN_FAILED; the OpenRequest's callback hears it on the main looper, as the SDK's does.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {
	private static final String SAVED_STATE = "com.facebook.Session.state";
	private static final String SAVED_PERMISSIONS = "com.facebook.Session.permissions";
	private static Session activeSession;

	private SessionState state = SessionState.CREATED;
	private List<String> permissions = new ArrayList<String>();

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private List<String> permissions = new ArrayList<String>();
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	/**
	 * The context is not used and no cached token is loaded, so a new session always starts
	 * CREATED, whereas the SDK's session may start CREATED_TOKEN_LOADED from its token cache.
	 */
	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/* The session saved by saveSession in this bundle, or null. No token caching or callback here. */
	public static Session restoreSession(Context context, Object cachingStrategy, StatusCallback callback, Bundle bundle) {
		if (bundle == null || bundle.getString(SAVED_STATE) == null) return null;
		Session session = new Session(context);
		SessionState saved = SessionState.valueOf(bundle.getString(SAVED_STATE));
		// A sign-in that was under way when saved is not resumed.
		session.state = saved == SessionState.OPENING ? SessionState.CREATED : saved;
		session.permissions = bundle.getStringArrayList(SAVED_PERMISSIONS);
		return session;
	}

	public static void saveSession(Session session, Bundle bundle) {
		if (session != null && bundle != null) {
			bundle.putString(SAVED_STATE, session.state.name());
			bundle.putStringArrayList(SAVED_PERMISSIONS, new ArrayList<String>(session.permissions));
		}
	}

	public final boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public final boolean isClosed() {
		return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
	}

	public final List<String> getPermissions() {
		return Collections.unmodifiableList(permissions);
	}

	/* No login screen is started here, so no result is ever this session's. */
	public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public final void openForRead(OpenRequest openRequest) {
		open(openRequest);
	}

	public final void openForPublish(OpenRequest openRequest) {
		open(openRequest);
	}

	/**
	 * Only the state changes and no StatusCallback is told, whereas the SDK reports the close to
	 * the session's callbacks; closing while OPENING makes the pending open call back nobody.
	 */
	public final void close() {
		state = SessionState.CLOSED;
	}

	private void open(final OpenRequest openRequest) {
		// As in the SDK, only a session that was never opened can be opened.
		if (state != SessionState.CREATED) {
			throw new UnsupportedOperationException("Session: an attempt was made to open a session that is " + state);
		}
		state = SessionState.OPENING;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (state != SessionState.OPENING) return; // closed meanwhile
				Exception exception = null;
				if (Graph.load() != null) {
					state = SessionState.OPENED;
					permissions = new ArrayList<String>(openRequest.permissions);
				} else {
					state = SessionState.CLOSED_LOGIN_FAILED;
					exception = new FacebookException("no account: the system property " + Graph.FILE_PROPERTY + " names no account file");
				}
				openRequest.callback.call(Session.this, state, exception);
			}
		});
	}
}
