/*
 * Callback contract that receives a list of parsed items together with the raw JSON response.
 */
package com.lorveren.android.helpers;

import java.util.List;

import org.json.JSONObject;

public interface CallbackHelper<T> {
	public void FacebookResponseCallback(List<T> data, JSONObject response);
}
