/*
 * Checks that RemoteInterface puts the HTTP status in the reply's httpcode field beside the body's
 * fields, for both a success and a 428. It also checks that an unreachable address yields a reply
 * with a non-200 code below 400 instead of an exception.
 */
package com.lorveren.android.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class RemoteInterfaceTest {

	@Test
	public void replyCarriesHttpcodeBesideItsFields() throws Exception {
		// Port 0 lets the server take any free port; the finally block stops it even if an
		// assertion fails.
		ReplacementServer server = ReplacementServer.start(0);
		try {
			JSONObject body = new JSONObject().put("app_version", "1.0");
			JSONObject reply = new RemoteInterface().make_restful_post(body, server.baseUrl() + "api/android/version/");
			assertEquals(200, reply.getInt("httpcode"));
			assertEquals("1.0", reply.getString("version"));
			assertEquals(0, reply.getInt("upgrade"));

			JSONObject login = new JSONObject().put("email", "nobody@example.com").put("password", "secret99");
			assertEquals(428, new RemoteInterface().make_restful_post(login, server.baseUrl() + "api/users/login/").getInt("httpcode"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void unreachableServerAnswersConnectionFailed() throws Exception {
		// Binding to port 0 and then closing the socket leaves a port with nothing listening, so
		// the connection is refused.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		JSONObject reply = new RemoteInterface().make_restful_post(new JSONObject(), "http://127.0.0.1:" + port + "/api/prices/");
		int code = reply.getInt("httpcode");
		// The reply is expected to report the failure with its own code below 400, not an HTTP
		// error code.
		assertTrue(code < 400);
		assertNotEquals(200, code);
	}
}
