/*
 * Checks that signing in and opening MainActivity installs AppCrashHandler as the default
 * uncaught-exception handler. An exception thrown on a new thread must then reach the server's
 * report action and be passed on to the handler found before. The test installs its own recording
 * handler first so that this chain can be observed. It restores the original handler in finally,
 * so later tests run with it.
 */
package beldalor.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import beldalor.android.test.ServerRule;

/**
 * A crash after the main screen opened: AppCrashHandler reports it (TYPE_SYS, version, stack
 * trace), then hands it to the handler that was there before.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCrashHandlerTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void reportsACrashToTheServer() throws Exception {
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] handed = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed[0] = e);
		try {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			Robolectric.buildActivity(MainActivity.class, LoginActivityTest.signIn(login, ServerRule.USER, "secret")).setup();
			assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof AppCrashHandler);

			IllegalStateException crash = new IllegalStateException("boom");
			// The thread throws without catching, so the default handler runs on it. The
			// assertions right after join rely on the report being recorded by the time the thread
			// has ended.
			Thread thread = new Thread(() -> {
				throw crash;
			});
			thread.start();
			thread.join();

			Map<String, String> report = ServerRule.last("report");
			assertEquals("1", report.get("type"));
			assertEquals("0.9_m171104", report.get("appver"));
			assertEquals(App.getApp().getAuthId(), report.get("authId"));
			// content must start with the exception's toString, followed by a line of its first
			// stack frame.
			assertTrue(report.get("content").startsWith("java.lang.IllegalStateException: boom\n\tat "));
			assertSame(crash, handed[0]);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}
}
