/*
 * Robolectric tests of ApiCallback, run with ServerRule. The first opens CommandLatestActivity
 * with an unknown session, waits for it to finish, and checks the session it sent and the login
 * screen it started. The second calls handleMessage directly with a failed result and a callback
 * that throws.
 */
package beldalor.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Message;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import beldalor.android.app.App;
import beldalor.android.app.CommandLatestActivity;
import beldalor.android.app.LoginActivity;
import beldalor.android.test.ServerRule;

/**
 * Expiry: a screen whose ApiCallback(true, activity) gets ok -1 opens the login and finishes. With no
 * activity left, a failure and an error in the callback are still shown as toasts.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiCallbackTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void anExpiredSessionOpensLoginAndFinishesTheScreen() {
		App.getApp().setAuthId("expired-session");
		Activity activity = Robolectric.buildActivity(CommandLatestActivity.class).setup().get();
		// The reply arrives asynchronously, so the test waits on the finishing flag before
		// checking anything.
		ServerRule.await(() -> activity.isFinishing());
		assertEquals("expired-session", ServerRule.last("commandlatest").get("authId"));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failuresWithoutAnActivityAreToasted() {
		ApiCallback callback = new ApiCallback(true, null) {
			@Override
			public void onCallback(ApiResult result) {
				throw new IllegalStateException();
			}
		};
		// handleMessage is called directly, with no looper, so both toasts are shown before the
		// assertions run.
		Message msg = new Message();
		msg.obj = new ApiResult("没有找到该预警");
		callback.handleMessage(msg);
		assertTrue(ShadowToast.showedToast("没有找到该预警"));
		// The failure toast comes first, and the error toast from the throwing callback is the
		// latest.
		assertEquals("抱歉，数据处理出现错误。", ShadowToast.getTextOfLatestToast());
	}
}
