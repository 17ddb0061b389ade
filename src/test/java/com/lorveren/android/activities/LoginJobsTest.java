/*
 * Robolectric tests that drive the login screen reached through the launcher. They fill its
 * fields, click its submit or Facebook button, and then check three things: which screen opens,
 * what PrefHelper holds, and what the server recorded. Every test starts from statics reset by
 * LaunchJobsTest.freshStatics. The @After step clears the Facebook graph file property and closes
 * any active Facebook session, so one test's account can't reach the next. The static helpers
 * type, submit, error and look hold the shared steps for driving and reading the screen.
 */
package com.lorveren.android.activities;

import static com.lorveren.android.activities.LaunchJobsTest.assertScreen;
import static com.lorveren.android.activities.LaunchJobsTest.launchTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;
import com.lorveren.android.Host;
import com.lorveren.android.R;
import com.lorveren.android.helpers.FacebookHelper;
import com.lorveren.android.helpers.PrefHelper;
import com.lorveren.android.remote.KindredRemoteInterface;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Register and log in, and log in with Facebook, from the launcher's login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
	/**
	 * The fresh app's preferences. loggedOut replaces them before every test.
	 */
	PrefHelper prefs;

	@Before
	public void loggedOut() {
		prefs = LaunchJobsTest.freshStatics();
		// The flag is cleared before any test calls loginScreen, so every launch through the
		// launcher sees it false.
		prefs.set_first_bootup_status(false);
	}

	@After
	public void noFacebookAccount() {
		// Without this property the Facebook sign-in has no account and fails. Clearing it gives
		// every test that starting case.
		System.clearProperty("facebook.graph.file");
		if (Session.getActiveSession() != null) Session.getActiveSession().close();
	}

	@Test
	public void registerStoresTheUserOpensTheEntranceAndRegistersForPush() {
		LoginRegisterActivity login = loginScreen();
		View button = login.findViewById(R.id.cmdLoginRegister);
		// The submit button's background shows whether the form can go: cancel while the password
		// is empty, next once name, email and password are all filled.
		assertEquals(R.drawable.cmd_cancel, look(button));
		// nanoTime makes the address differ on each run, so registering doesn't meet an account
		// left by an earlier run.
		String email = "cy" + System.nanoTime() + "@example.com";
		type(login, "Cy Young", email, "");
		assertEquals(R.drawable.cmd_cancel, look(button));
		type(login, "Cy Young", email, "seashell9");
		assertEquals(R.drawable.cmd_next, look(button));
		button.performClick();
		assertScreen(EntranceActivity.class);
		// The login screen finishes itself as the entrance opens.
		assertTrue(login.isFinishing());
		assertTrue(prefs.get_logged_in_status());
		assertEquals("Cy Young", prefs.get_first_name());
		assertEquals(email, prefs.get_user_email());
		assertFalse(prefs.get_user_id().isEmpty());
		assertFalse(prefs.get_auth_key().isEmpty());
		// Push registration ends some time after the entrance opens, so the flag is polled rather
		// than checked at once.
		Host.waitFor(() -> prefs.get_gcm_reg_status(), "the push registration");
	}

	@Test
	public void existingEmailLogsInAndRefusalsShowTheirTexts() throws Exception {
		// signUp creates Dee on the server. The two preference resets after it make the screen
		// treat the app as logged out while the server account stays.
		JSONObject dee = Host.signUp("Dee");
		String email = dee.getString("email");
		prefs.set_logged_in_status(false);
		prefs.set_user_id("");
		LoginRegisterActivity login = loginScreen();

		// Each submit must show its refusal and start no activity: a missing email, an unknown
		// email with an empty password, then the right email with a wrong password.
		submit(login, "Dee", "", "booklets42", "Please enter an email.");
		submit(login, "Dee", "dee" + System.nanoTime() + "@example.com", "", "Please enter a password.");
		submit(login, "Dee", email, "wrongpass1", "That password does not match."); // 421, then 429
		// 428 can't follow a 421 from the screen; the login call answers it for an unknown email
		new KindredRemoteInterface().login_user("nobody" + System.nanoTime() + "@example.com", "booklets42", login.new ServerCallDone());
		assertEquals("That email does not exist!", error(login));

		// The same email with its right password then logs in as the existing user, so the stored
		// id is Dee's own.
		type(login, "Dee", email, "booklets42");
		login.findViewById(R.id.cmdLoginRegister).performClick();
		assertScreen(EntranceActivity.class);
		assertEquals(dee.getString("user_id"), prefs.get_user_id());
		assertTrue(prefs.get_logged_in_status());
	}

	@Test
	public void facebookLoginCreatesTheUserAndUploadsFriendsBirthdaysOnce() throws Exception {
		LoginRegisterActivity login = loginScreen();
		login.findViewById(R.id.cmdFacebookLogin).performClick(); // no account: sign-in fails
		// The failure comes back asynchronously, so the error text is polled for.
		Host.waitFor(() -> error(login).equals("Could not connect. Unknown error."), "the error text");

		// From here the Facebook login reads its account from the test resource, so the same
		// button now succeeds.
		System.setProperty("facebook.graph.file", getClass().getResource("/facebook-login.json").getPath());
		login.findViewById(R.id.cmdFacebookLogin).performClick();
		assertScreen(EntranceActivity.class);
		assertEquals("Grace Hopper", prefs.get_first_name());
		assertEquals("grace@example.com", prefs.get_user_email());
		// The id upload is already done when the entrance shows. The birthdays upload finishes
		// later and is polled for.
		assertTrue(prefs.get_fb_id_upload_status());
		Host.waitFor(() -> prefs.get_fb_friend_upload_status(), "the birthdays upload");
		String uid = prefs.get_user_id();
		// the owner of a photo she is tagged in and the people tagged in hers, this year; each with
		// the number of ways they are linked to her
		JSONArray friends = new JSONArray(Host.server().friends(uid));
		// Exactly two friends come back: id 2001 with a count of 2 and the other with a count of
		// 1, matched by id because their order isn't assumed.
		assertEquals(2, friends.length());
		for (int i = 0; i < 2; i++) {
			JSONObject f = friends.getJSONObject(i);
			boolean alan = f.getString("id").equals("2001");
			assertEquals(alan ? "Alan Turing" : "Joan Clarke", f.getString("name"));
			assertEquals(alan ? "06/23/1912" : "06/24/1917", f.getString("birthday"));
			assertEquals(alan ? 2 : 1, f.getInt("count"));
		}

		// the same account later logs the same user in
		prefs.set_logged_in_status(false);
		// Only the local logged-in flag was cleared. The same Facebook account must map back to
		// the same server user, not create a second one.
		loginScreen().findViewById(R.id.cmdFacebookLogin).performClick();
		assertScreen(EntranceActivity.class);
		assertEquals(uid, prefs.get_user_id());
	}

	@Test
	public void facebookAccountWithoutEmailIsRefusedOnceAndAFailedBirthdayQueryUploadsNothing() throws Exception {
		// A copy of the fixture with the email field removed by exact text replacement. If the
		// resource's spacing around that field changes, nothing is removed and the account keeps
		// its email.
		String graph = new String(getClass().getResourceAsStream("/facebook-login.json").readAllBytes(), StandardCharsets.UTF_8);
		File file = File.createTempFile("facebook", ".json");
		file.deleteOnExit();
		// The temp file is deleted when the JVM exits. The property points the Facebook login at
		// it for this test.
		Files.write(file.toPath(), graph.replace("\"email\": \"grace@example.com\", ", "").getBytes(StandardCharsets.UTF_8));
		System.setProperty("facebook.graph.file", file.getPath());
		LoginRegisterActivity login = loginScreen();
		login.findViewById(R.id.cmdFacebookLogin).performClick();
		Host.waitFor(() -> error(login).equals("Could not connect. Unknown error."), "the error text");
		Thread.sleep(1000); // time for a server reply, which must not come
		// Runs what the main looper queued during the sleep, so a late reply would have started
		// its activity before the check below.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
		assertFalse(prefs.get_logged_in_status());
		// The refused login still leaves the Facebook session open.
		assertTrue(FacebookHelper.isThereASession());

		// the birthday query gets an error: nothing is uploaded, so the next login tries again
		System.clearProperty("facebook.graph.file");
		// The property was cleared just before this call, so this birthday query has no graph file
		// to read.
		FacebookHelper.getInstance(login).retrieveAndUploadBirthdays();
		shadowOf(Looper.getMainLooper()).idle();
		// With nothing uploaded the flag stays false.
		assertFalse(prefs.get_fb_friend_upload_status());
	}

	LoginRegisterActivity loginScreen() {
		// Opens the login screen through the launcher path that LaunchJobsTest.launchTo builds,
		// and returns it cast to the login activity.
		return (LoginRegisterActivity) Host.start(launchTo(LoginRegisterActivity.class));
	}

	/**
	 * Sets all three fields, overwriting what they held. An empty string is how a test leaves a
	 * field blank.
	 */
	static void type(LoginRegisterActivity login, String name, String email, String password) {
		((EditText) login.findViewById(R.id.etxtName)).setText(name);
		((EditText) login.findViewById(R.id.etxtEmail)).setText(email);
		((EditText) login.findViewById(R.id.etxtPassword1)).setText(password);
	}

	static void submit(LoginRegisterActivity login, String name, String email, String password, String refusal) {
		type(login, name, email, password);
		login.findViewById(R.id.cmdLoginRegister).performClick();
		// The refusal text doubles as the wait's label, so a timeout names the text that never
		// showed.
		Host.waitFor(() -> error(login).equals(refusal), refusal);
		// A refusal must not start any activity.
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
	}

	/** The error text when it shows, else "". */
	static String error(LoginRegisterActivity login) {
		TextView error = (TextView) login.findViewById(R.id.txtError);
		// A hidden error view gives "", even when it still holds text from an earlier refusal.
		return error.getVisibility() == View.VISIBLE ? error.getText().toString() : "";
	}

	static int look(View button) {
		// The drawable resource the button's background was made from, read through Robolectric's
		// shadow, so tests compare it with R.drawable ids.
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}
}
