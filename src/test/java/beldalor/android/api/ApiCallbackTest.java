package beldalor.android.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import beldalor.android.app.App;
import beldalor.android.app.CommandLatestActivity;
import beldalor.android.app.LoginActivity;
import beldalor.android.test.ServerRule;

/**
 * Expiry: a screen whose ApiCallback(true, activity) gets ok -1 opens the login and finishes.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiCallbackTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void anExpiredSessionOpensLoginAndFinishesTheScreen() {
		App.getApp().setAuthId("expired-session");
		Activity activity = Robolectric.buildActivity(CommandLatestActivity.class).setup().get();
		ServerRule.await(() -> activity.isFinishing());
		assertEquals("expired-session", ServerRule.last("commandlatest").get("authId"));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
