package io.branch.referral;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Branch SDK 1.x (attribution service, not served here): links carry their params
 * as query parameters of lorveren://booklet, and the link that opened the app hands its params back.
 * Sessions, actions and identities record nothing.
 */
public class Branch {

	public interface BranchReferralInitListener {
		public void onInitFinished(JSONObject referringParams);
	}

	public interface BranchLinkCreateListener {
		public void onLinkCreate(String url);
	}

	private static Branch instance;

	public static synchronized Branch getInstance(Context context) {
		if (instance == null) instance = new Branch();
		return instance;
	}

	/**
	 * branchKey is ignored; Branch's own getInstance uses it to choose the app's Branch account.
	 */
	public static Branch getInstance(Context context, String branchKey) {
		return getInstance(context);
	}

	public void initUserSession() {
	}

	public void initUserSession(final BranchReferralInitListener callback, Uri data) {
		final JSONObject params = new JSONObject();
		if (data != null && data.isHierarchical()) {
			try {
				for (String name : data.getQueryParameterNames()) {
					params.put(name, data.getQueryParameter(name));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The SDK answered asynchronously on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onInitFinished(params);
			}
		});
	}

	public void userCompletedAction(String action) {
	}

	public void userCompletedAction(String action, JSONObject metadata) {
	}

	public void identifyUser(String userId) {
	}

	public void closeSession() {
	}

	/**
	 * channel is ignored and the link is built here; Branch's SDK asks Branch's server for a short
	 * link carrying the channel and params.
	 */
	public void getContentUrl(String channel, JSONObject params, final BranchLinkCreateListener callback) {
		Uri.Builder link = new Uri.Builder().scheme("lorveren").authority("booklet");
		Iterator<String> keys = params.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			link.appendQueryParameter(key, params.optString(key));
		}
		final String url = link.build().toString();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onLinkCreate(url);
			}
		});
	}
}
