/*
 * Drives LoginActivity under Robolectric, with the ServerRule recording what each request sent.
 * The helpers submit, signIn and offline are shared: LogoutTest signs in through signIn, and
 * MapActivityTest fails its loads through offline. The success test runs in a fixed order on one
 * activity: first an offline attempt that must leave the form open, then a real sign-in on the
 * same form. After that it checks the session both in App and in the session preferences.
 */
package beldalor.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import beldalor.android.test.ServerRule;

/**
 * Sign-in through the login form: success, a network failure that keeps the form, empty fields.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * A new rule for each test, so each test sees its own server state.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Fills the form and clicks login.
	 */
	static void submit(LoginActivity activity, String user, String pass) {
		((EditText)activity.findViewById(R.id.login_user)).setText(user);
		((EditText)activity.findViewById(R.id.login_password)).setText(pass);
		// The click only starts the sign-in, and its result arrives later, so callers wait on the
		// outcome instead of checking right away.
		activity.findViewById(R.id.login_button).performClick();
	}

	/**
	 * Signs in through the form; returns the intent it starts (MainActivity's).
	 */
	static Intent signIn(LoginActivity activity, String user, String pass) {
		submit(activity, user, pass);
		// Peek leaves the started intent queued, so the polling does not use it up before the next
		// line takes it.
		ServerRule.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// getNextStartedActivity removes the intent, so a later assertNull on the queue sees only
		// activities started after this point.
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Runs the action with the HTTP proxy at a closed port: a network error.
	 */
	static void offline(Runnable action) throws Exception {
		// Saved so the proxy setting can be put back once the action ends.
		String port = System.getProperty("http.proxyPort");
		// Port 0 lets the system pick a free port, and closing the socket at the end of the block
		// leaves that port with no listener, so requests through it fail.
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
		}
		try {
			action.run();
		} finally {
			// Restored in finally so that requests made after this, such as the retry in the test,
			// reach the server again even if the action threw.
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void signsInSavesTheSessionAndOpensMain() throws Exception {
		// setup() takes the activity through create, start and resume, so its views are ready to
		// be looked up.
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TextView msg = (TextView)activity.findViewById(R.id.login_msg);

		// a failed request shows its message and keeps the form
		offline(() -> {
			submit(activity, ServerRule.USER, "secret");
			// Waits until the message moves off the loading text, which means the failed request
			// has been handled.
			ServerRule.await(() -> !msg.getText().toString().equals(activity.getString(R.string.login_loading)));
		});
		assertEquals("抱歉，请求失败，请稍后重试。", msg.getText().toString());
		assertFalse(activity.isFinishing());
		// A failed sign-in starts no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Same activity as the failed attempt, which shows the form still works once the network
		// is back.
		Intent next = signIn(activity, ServerRule.USER, "secret");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// One login request also asked for the region list and the app version, with the action
		// names joined by '|'.
		assertEquals("login|regionlist|appversion", ServerRule.last("login").get("action"));

		App app = App.getApp();
		SharedPreferences session = app.getSharedPreferences(App.PREF_SESSION, Context.MODE_PRIVATE);
		assertNotNull(app.getAuthId());
		// The stored authId must match the one in memory, so that a later start can restore the
		// session from the preferences.
		assertEquals(app.getAuthId(), session.getString("authId", null));
		assertEquals(ServerRule.USER, session.getString("userName", null));
		assertEquals(ServerRule.USER, app.getUserName());
		// These values come from the server's login reply for USER.
		assertEquals(116, app.getPermit());
		assertEquals("13912345678", app.getPhone());
		assertEquals(2, app.getRegions().size());
		assertTrue(app.isNeedUpdate());
	}

	@Test
	public void refusesAnEmptyFieldWithoutSending() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText user = (EditText)activity.findViewById(R.id.login_user);
		EditText pass = (EditText)activity.findViewById(R.id.login_password);
		// Taken as a starting count, so the final check only sees requests sent during this test.
		int sent = ServerRule.received("login").size();
		String required = activity.getString(R.string.error_required);

		submit(activity, ServerRule.USER, "");
		assertEquals(required, pass.getError());
		// Only the empty field is flagged.
		assertNull(user.getError());

		// A username of only a space counts as empty, and the password error from the last submit
		// is cleared.
		submit(activity, " ", "secret");
		assertEquals(required, user.getError());
		assertNull(pass.getError());

		// Waiting on a condition that is already true is a point where things settle, so a
		// request, if one had been sent, would show up in the count.
		ServerRule.await(() -> true);
		assertEquals(sent, ServerRule.received("login").size());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
