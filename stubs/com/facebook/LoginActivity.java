// Stand-in for the Facebook app's share screen that FacebookDialog.present() opens (declared as
// com.facebook.LoginActivity). It shows nothing: with the account file present (see Graph) it posts
// what it was sent, adding it to FacebookDialog.posted, and answers RESULT_OK with the call id;
// without it, it posts nothing and answers RESULT_CANCELED with an error.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	public static final String CALL_ID = "call_id";
	public static final String POST = "post";
	public static final String ERROR = "error";

	/**
	 * The SDK's LoginActivity signs a user in; this one signs no one in and only records the post
	 * it gets.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent().putExtra(CALL_ID, getIntent().getStringExtra(CALL_ID));
		try {
			if (Graph.load() == null) {
				throw new FacebookException("no account: the system property " + Graph.FILE_PROPERTY + " names no account file");
			}
			FacebookDialog.posted.add(new JSONObject(getIntent().getStringExtra(POST)));
			setResult(RESULT_OK, result);
		} catch (JSONException | FacebookException e) {
			setResult(RESULT_CANCELED, result.putExtra(ERROR, e.getMessage()));
		}
		finish();
	}
}
