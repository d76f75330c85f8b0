/*
 * Checks that logout from the settings screen ends the session everywhere. It signs in through the
 * shared login helper and opens the main and settings screens on that session. Then it taps logout
 * and checks four things: the server received the old authId, the session is cleared from App and
 * from the preferences, the login screen opens, and both screens finish. Last, it checks that a
 * new start goes to the login screen and that the old authId no longer passes the server's valid
 * check.
 */
package beldalor.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import beldalor.android.api.DefaultInvoker;
import beldalor.android.api.actions.ApiValid;
import beldalor.android.test.ServerRule;

/**
 * Logout from the settings: the server ends the session, session cleared, login opens, the main
 * screen finishes, the next start goes to the login.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void logoutClearsTheSessionAndClosesMain() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The main screen is built from the intent that the login screen started, as it is in the
		// app.
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				LoginActivityTest.signIn(login, ServerRule.USER, "secret")).setup().get();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Taken before logout, because logout clears it.
		String authId = App.getApp().getAuthId();

		setting.findViewById(R.id.setting_logout).performClick();
		// Polls until the server has recorded a logout request.
		ServerRule.await(() -> ServerRule.last("logout") != null);
		assertEquals(authId, ServerRule.last("logout").get("authId"));
		assertNull(App.getApp().getAuthId());
		assertNull(App.getApp().getSharedPreferences(App.PREF_SESSION, Context.MODE_PRIVATE).getString("authId", null));
		StartupActivityTest.assertOpens(LoginActivity.class, shadowOf(setting).getNextStartedActivity());
		assertTrue(setting.isFinishing());
		// Logout also finishes the main screen underneath the settings screen.
		assertTrue(main.isFinishing());

		// With no saved session, a new start goes to the login screen.
		StartupActivityTest.assertOpens(LoginActivity.class, StartupActivityTest.start());

		// the ended session no longer passes valid (the server may still be handling the logout)
		App.getApp().setAuthId(authId);
		// Puts the old authId back on purpose, then polls until valid fails, since the server may
		// not have ended the session yet.
		ServerRule.await(() -> !new DefaultInvoker().get(new ApiValid()).isSucceed());
	}
}
