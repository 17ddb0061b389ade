// Stand-in for the Facebook SDK 3.x Request: Facebook's Graph server no longer answers these calls,
// so "me" answers the account of the account file and "fql" runs parameter q over its tables (see
// Graph), with the rows as property "data". executeAsync answers on the main looper, as the SDK's
// does; a session that isn't open, or a query Graph can't read, gets an error instead.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {
	private final Session session;
	private final String graphPath;
	private final Callback callback;
	private final Bundle parameters = new Bundle();

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private Request(Session session, String graphPath, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", new Callback() {
			@Override
			public void onCompleted(Response response) {
				callback.onCompleted((GraphUser) response.getGraphObject(), response);
			}
		});
	}

	public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
		return new Request(session, graphPath, callback);
	}

	public final Bundle getParameters() {
		return parameters;
	}

	/**
	 * This returns nothing and runs answer() on the main thread, reading the file there; the SDK's
	 * executeAsync does its network work on a background task and returns that RequestAsyncTask.
	 */
	public final void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(answer());
			}
		});
	}

	private Response answer() {
		JSONObject graph = Graph.load();
		if (session == null || !session.isOpened() || graph == null) {
			return new Response(null, new FacebookRequestError("no open session"));
		}
		try {
			if (graphPath.equals("me")) {
				return new Response(GraphObject.Factory.create(graph.getJSONObject("account"), GraphUser.class), null);
			}
			if (graphPath.equals("fql")) {
				JSONObject answer = new JSONObject().put("data", Graph.query(graph, parameters.getString("q")));
				return new Response(GraphObject.Factory.create(answer, GraphObject.class), null);
			}
			return new Response(null, new FacebookRequestError("no answer here for " + graphPath));
		} catch (JSONException | FacebookException e) {
			return new Response(null, new FacebookRequestError(e.getMessage()));
		}
	}
}
