/*
 * Covers each path StartupActivity takes from what is stored at launch. start builds it, waits
 * until it finishes and returns the intent it launched. saveSession must run before start, since
 * it writes the authId and userName the activity reads from App.PREF_SESSION. assertOpens compares
 * the intent's target class, and the network test wraps start in LoginActivityTest.offline.
 */
package beldalor.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import beldalor.android.test.ServerRule;

/**
 * The launcher's start paths: no session, a session valid accepts, one it refuses, a network
 * error (then ReloadActivity's retry).
 */
@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Launches StartupActivity, awaits its thread; returns the intent it starts.
	 */
	static Intent start() {
		Activity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
		// The activity finishes once it has chosen the next screen, so finishing marks the point
		// where the next intent exists.
		ServerRule.await(() -> activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity();
	}

	static void saveSession(String authId) {
		// commit writes synchronously, so the session is stored before the activity is built.
		App.getApp().getSharedPreferences(App.PREF_SESSION, Context.MODE_PRIVATE).edit()
				.putString("authId", authId).putString("userName", ServerRule.USER).commit();
	}

	static void assertOpens(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void withoutASessionOpensLogin() {
		// Equal request counts before and after prove that no session check is sent when nothing
		// is stored.
		int sent = ServerRule.received().size();
		assertOpens(LoginActivity.class, start());
		assertEquals(sent, ServerRule.received().size());
	}

	@Test
	public void aValidSessionOpensMain() {
		saveSession(ServerRule.signIn());
		assertOpens(MainActivity.class, start());
		// A single valid request carries all three actions joined by |, and its reply fills the
		// regions, the permit and the update flag checked below.
		assertEquals("valid|regionlist|appversion", ServerRule.last("valid").get("action"));
		assertEquals(2, App.getApp().getRegions().size());
		assertEquals(116, App.getApp().getPermit());
		assertTrue(App.getApp().isNeedUpdate());
	}

	@Test
	public void aRefusedSessionOpensLogin() {
		saveSession("no-such-session");
		assertOpens(LoginActivity.class, start());
		assertEquals("no-such-session", ServerRule.last("valid").get("authId"));
	}

	@Test
	public void aNetworkErrorOpensReloadWhichRetries() throws Exception {
		saveSession(ServerRule.signIn());
		Intent[] next = new Intent[1];
		// The one-element array carries the intent out of the lambda, which cannot assign a local
		// variable.
		LoginActivityTest.offline(() -> next[0] = start());
		assertOpens(ReloadActivity.class, next[0]);

		// The reload screen is built with the same intent, as the system would pass it.
		ReloadActivity reload = Robolectric.buildActivity(ReloadActivity.class, next[0]).setup().get();
		reload.findViewById(R.id.reloadButton).performClick();
		// The retry runs after offline has returned, so it reaches the server, opens MainActivity
		// and loads the regions.
		ServerRule.await(() -> reload.isFinishing());
		assertOpens(MainActivity.class, shadowOf(reload).getNextStartedActivity());
		assertEquals(2, App.getApp().getRegions().size());
	}
}
