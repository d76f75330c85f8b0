package beldalor.android.ui;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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
		int n = ServerRule.received("cameraaction").size();
		float c = pad.getWidth() / 2;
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
			Thread.sleep(300);
			assertEquals(n, ServerRule.received("cameraaction").size());
		}
	}

	@Test
	public void theCentreStopsTheArmsMoveTheRestSendsNothing() throws Exception {
		View pad = CameraActivityTest.open().findViewById(R.id.camera_ptz);
		float radius = pad.getWidth() / 2 * 0.9f, r = radius * 3 / 7;
		tap(pad, 0, 0, "stop");
		tap(pad, -r + 1, r - 1, "stop");
		tap(pad, -r - 1, 0, "left");
		tap(pad, -radius + 1, 0, "left");
		tap(pad, r + 1, 0, "right");
		tap(pad, 0, -r - 1, "up");
		tap(pad, 0, radius - 1, "down");
		tap(pad, -radius - 2, 0, null);
		tap(pad, -r - 2, -r - 2, null);
	}
}
