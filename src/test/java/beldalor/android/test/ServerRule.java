/*
 * Connects tests to the MonitorServer. The server is started before each test and again by signIn,
 * and tests read the requests it recorded through received and last, matched by action name.
 * signIn logs in through the app's own API call and stores the session in App, which the
 * activities and services need before they are built. await repeatedly runs the main looper until
 * a condition holds, which is how tests wait for replies delivered by the app's request threads.
 */
package beldalor.android.test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Shadows;

import beldalor.android.api.ApiResult;
import beldalor.android.api.DefaultInvoker;
import beldalor.android.api.actions.ApiLogin;
import beldalor.android.app.App;
import beldalor.android.model.user.UserAuth;
import beldalor.android.util.Util;
import beldalor.stub.server.MonitorServer;

/**
 * Test rule for the stand-in monitor API server (stubs/server): starts it once per JVM, with the
 * JVM's HTTP proxy pointed at it, so the app's own URLs reach it; and tells what it received.
 * Use it as a {@code @Rule} (or {@code @ClassRule}).
 */
public class ServerRule extends ExternalResource {

	/**
	 * The user of the server's data (any password is taken).
	 */
	public static final String USER = "zhangwei";

	@Override
	protected void before() {
		// signIn calls start as well, so the server is up whichever comes first.
		MonitorServer.start();
	}

	/**
	 * Every request the server received, oldest first: its form and query fields (action,
	 * deviceId, authId and the action's params) and "_path" (e.g. "/api/api.aspx").
	 */
	public static List<Map<String, String>> received() {
		synchronized (MonitorServer.received()) {
			// The copy is made under the same lock the server holds while recording. A caller
			// iterates a snapshot, and a test that holds this lock delays the server's reply.
			return new ArrayList<Map<String, String>>(MonitorServer.received());
		}
	}

	/**
	 * The API requests that named the action, oldest first.
	 */
	public static List<Map<String, String>> received(String action) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : received()) {
			// The action is split on '|', so a combined request such as "nodelist|…|highlow"
			// matches each of its parts. Requests with no action, such as photo downloads, never
			// match.
			if (r.get("action") != null && Arrays.asList(r.get("action").split("\\|")).contains(action)) {
				list.add(r);
			}
		}
		return list;
	}

	/**
	 * The last API request that named the action, or null.
	 */
	public static Map<String, String> last(String action) {
		List<Map<String, String>> list = received(action);
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	/**
	 * Signs in through the app's own login action and keeps the session in App (authId, permit,
	 * phone), as LoginActivity does. Needs the app running (Robolectric). Returns the authId.
	 */
	public static String signIn() {
		MonitorServer.start();
		DefaultInvoker api = new DefaultInvoker();
		ApiLogin.setParams(api, USER, "secret", "robolectric", 35, Util.VERSION);
		ApiResult result = api.get(new ApiLogin());
		UserAuth auth = (UserAuth) result.getData(0);
		// getData(0) is null when the login fails, and the server's message is then put in the
		// error.
		if (auth == null) {
			throw new IllegalStateException("sign-in failed: " + result.getMsg());
		}
		App.getApp().setAuthId(auth.getAuthId());
		App.getApp().setPermit(auth.getPermit());
		App.getApp().setPhone(auth.getPhone());
		return auth.getAuthId();
	}

	/**
	 * Runs the main looper until the condition holds (a request's callback has run, say), for at
	 * most ten seconds; fails past that.
	 */
	public static void await(BooleanSupplier done) {
		// Ten seconds in nanoseconds.
		long end = System.nanoTime() + 10000000000L;
		while (true) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			// The condition is checked after each idle. The timeout is checked only when the
			// condition is false, so a condition that holds on the last pass still succeeds.
			boolean held = done.getAsBoolean();
			if (!held && System.nanoTime() > end) {
				throw new AssertionError("timed out waiting");
			}
			// a request's thread marks its invoker free just after it posts the reply: give it
			// that moment before the test clicks again
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			// Even when the condition holds, the 20 ms sleep above always runs before returning.
			if (held) {
				return;
			}
		}
	}
}
