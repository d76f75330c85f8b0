/*
 * Robolectric tests that press the camera screen's pad with simulated touches and check which
 * cameraAct values the test server receives as cameraaction requests. tap counts those requests
 * before each press, then waits for each new one and reads its cameraAct, so every check rests on
 * the count it took first. The other tests make the camera view's still requests fail or stall by
 * changing the http.proxyPort system property, and put the old value back afterwards. closeSurface
 * runs after every test, and the last test also calls it directly.
 */
package beldalor.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import beldalor.android.app.CameraActivity;
import beldalor.android.app.CameraActivityTest;
import beldalor.android.app.R;
import beldalor.android.test.ServerRule;

/**
 * The pad's hit areas, on the camera screen's pad: a plus of the centre square (half-size 3/7 of
 * the radius, edges included: stop) and four arms out to the radius; corners and the outside send
 * nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraActivityTest.Surface.class)
public class CameraPTZWidgetTest {

	@Rule
	public ServerRule server = new ServerRule();

	@After
	public void closeSurface() {
		new CameraActivityTest().closeSurface();
	}

	/**
	 * Presses and releases at (x, y) pixels from the pad's centre: the press sends act, the
	 * release stop; or, for a null act, neither sends anything.
	 */
	static void tap(View pad, float x, float y, String act) throws Exception {
		// Taking the count before the press lets the awaits below wait for exactly one, and then
		// two, new requests.
		int n = ServerRule.received("cameraaction").size();
		// The division is done in integers before the result becomes a float, so an odd width
		// loses half a pixel: a 101-pixel pad gives c = 50.
		float c = pad.getWidth() / 2;
		// touch takes the position as fractions of the pad's size: on a 200-pixel pad, x = -30
		// gives (100 - 30) / 200 = 0.35. c comes from the width for both axes, so this assumes the
		// pad is as tall as it is wide.
		CameraActivityTest.touch(pad, MotionEvent.ACTION_DOWN, (c + x) / pad.getWidth(), (c + y) / pad.getHeight());
		if (act != null) {
			ServerRule.await(() -> ServerRule.received("cameraaction").size() == n + 1);
			assertEquals(act, ServerRule.last("cameraaction").get("cameraAct"));
		}
		CameraActivityTest.touch(pad, MotionEvent.ACTION_UP, 0, 0);
		if (act != null) {
			ServerRule.await(() -> ServerRule.received("cameraaction").size() == n + 2);
			assertEquals("stop", ServerRule.last("cameraaction").get("cameraAct"));
		}
		else {
			// With nothing to await, the test waits 300 ms and then checks that no request
			// arrived, so a send that comes later than that would go unseen.
			Thread.sleep(300);
			assertEquals(n, ServerRule.received("cameraaction").size());
		}
	}

	@Test
	public void theCentreStopsTheArmsMoveTheRestSendsNothing() throws Exception {
		View pad = CameraActivityTest.open().findViewById(R.id.camera_ptz);
		// The arms end at 90% of the half-width, and the centre square's half-size is 3/7 of that:
		// a 700-pixel pad gives radius 315 and r 135.
		float radius = pad.getWidth() / 2 * 0.9f, r = radius * 3 / 7;
		// Each case sits one or two pixels inside or outside a boundary, so moving any boundary by
		// more than that changes the outcome.
		tap(pad, 0, 0, "stop");
		tap(pad, -r + 1, r - 1, "stop");
		tap(pad, -r - 1, 0, "left");
		tap(pad, -radius + 1, 0, "left");
		tap(pad, r + 1, 0, "right");
		tap(pad, 0, -r - 1, "up");
		tap(pad, 0, radius - 1, "down");
		// Two pixels past the end of the left arm, and then diagonally just off the centre
		// square's corner, where no arm reaches.
		tap(pad, -radius - 2, 0, null);
		tap(pad, -r - 2, -r - 2, null);
	}

	@Test
	public void aMoveHeldWhileTheFeedDropsStopsOnRelease() throws Exception {
		CameraActivity activity = CameraActivityTest.open();
		View pad = activity.findViewById(R.id.camera_ptz);
		CameraView camera = (CameraView) activity.findViewById(R.id.camera_show_view);
		int n = ServerRule.received("cameraaction").size();
		CameraActivityTest.touch(pad, MotionEvent.ACTION_DOWN, 0.15f, 0.5f);
		ServerRule.await(() -> ServerRule.received("cameraaction").size() == n + 1);
		// the stills stop coming: after 21 failures in a row the picture drops
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		// Polls every 100 ms for up to 40 seconds until the camera view stops reporting that it is
		// connected, and fails if that never happens.
		for (long end = System.nanoTime() + 40000000000L; camera.isConnected(); Thread.sleep(100)) {
			assertTrue(System.nanoTime() < end);
		}
		System.setProperty("http.proxyPort", port);
		// The hold ends with a cancel rather than an up, and it must still send stop.
		CameraActivityTest.touch(pad, MotionEvent.ACTION_CANCEL, 0.15f, 0.5f);
		ServerRule.await(() -> ServerRule.received("cameraaction").size() == n + 2);
		assertEquals("stop", ServerRule.last("cameraaction").get("cameraAct"));
	}

	@Test
	public void closingThePictureWhileAStillLoadsEndsItsWorker() throws Exception {
		CameraActivityTest.open();
		// the next still takes half a second to come
		try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			String port = System.getProperty("http.proxyPort");
			System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
			// accept gives up after 10 seconds if the view's next still request never arrives.
			slow.setSoTimeout(10000);
			Socket still = slow.accept();
			System.setProperty("http.proxyPort", port);
			List<Thread> workers = new ArrayList<Thread>();
			// While the request is held open, collects every thread that has a CameraView frame on
			// its stack; the test expects exactly one such worker.
			Thread.getAllStackTraces().forEach((t, stack) -> {
				if (Arrays.stream(stack).anyMatch(f -> f.getClassName().equals(CameraView.class.getName()))) workers.add(t);
			});
			// Answers the held request with a 404 only after 500 ms, so the worker is still
			// loading when closeSurface runs; any error here is ignored.
			new Thread(() -> {
				try (Socket s = still) {
					Thread.sleep(500);
					s.getOutputStream().write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes());
				} catch (Exception e) {}
			}).start();
			closeSurface();
			assertEquals(1, workers.size());
			// The worker must already be dead when closeSurface returns, before the slow answer
			// has come.
			assertFalse(workers.get(0).isAlive());
		}
	}
}
