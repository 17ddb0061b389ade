/*
 * Callback that receives a request's JSON response once it finishes.
 */
package com.lorveren.android.remote;

import org.json.JSONObject;

public interface NetworkCallback {
	public void finished(JSONObject response);
}
