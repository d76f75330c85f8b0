/*
 * Exercises CameraActivity under Robolectric with native graphics. open starts it for region 1,
 * gives the CameraView a surface and waits for a still. The test then checks the periodic refetch
 * and drawing, the PTZ pad's requests, capture to a JPEG file, full screen, and switching cameras.
 * The shadow Surface replaces every SurfaceView's holder, so lockCanvas draws into one bitmap per
 * view that the test can read back. The static camera field links open with the After hook, which
 * destroys the surface at the end of each test.
 */
package beldalor.android.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import beldalor.android.test.ServerRule;
import beldalor.android.ui.CameraView;

/**
 * The region's cameras: the first one's still fetched from the stand-in and drawn, PTZ, capture,
 * full screen and switching. Robolectric's SurfaceView has no drawing surface (its holder's
 * lockCanvas gives null), so Surface gives CameraView one: a bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraActivityTest.Surface.class)
public class CameraActivityTest {

	@Implements(SurfaceView.class)
	public static class Surface extends ShadowSurfaceView {
		/**
		 * What the view drew last.
		 */
		public Bitmap frame;

		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				if (frame == null) {
					frame = Bitmap.createBitmap(realView.getWidth(), realView.getHeight(), Bitmap.Config.ARGB_8888);
				}
				return new Canvas(frame);
			}
		};

		@Override
		@Implementation
		protected SurfaceHolder getHolder() {
			// Always the same holder, so the surfaceCreated and surfaceDestroyed calls made in the
			// test get the object the view draws through.
			return holder;
		}
	}

	@Rule
	public ServerRule server = new ServerRule();

	private static CameraView camera;

	/**
	 * Opens region 1's cameras as the realtime tab does, then creates the picture's surface and
	 * waits for its first still.
	 */
	public static CameraActivity open() {
		ServerRule.signIn();
		Intent intent = new Intent(App.getApp(), CameraActivity.class);
		intent.putExtra("beldalor.android.app.REGION_ID", 1);
		intent.putExtra("beldalor.android.app.REGION_NAME", "东湖蔬菜基地");
		CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
		ServerRule.await(() -> activity.findViewById(R.id.camera_form).getVisibility() == View.VISIBLE);
		camera = (CameraView) activity.findViewById(R.id.camera_show_view);
		// The surface callback is called by hand; the await on isConnected then holds until the
		// first still has arrived.
		camera.surfaceCreated(camera.getHolder());
		ServerRule.await(() -> camera.isConnected());
		return activity;
	}

	@After
	public void closeSurface() {
		// Guarded for a test that failed before open set the field. Clearing the static keeps a
		// finished view out of the next test.
		if (camera != null) camera.surfaceDestroyed(camera.getHolder());
		camera = null;
	}

	/**
	 * How many stills of the camera the stand-in has sent.
	 */
	static int stills(int id) {
		// Counts every recorded request whose _path is the camera still path and whose id matches.
		int n = 0;
		for (Map<String, String> r : ServerRule.received()) {
			if (r.get("_path").equals("/api/camera.aspx") && r.get("id").equals(String.valueOf(id))) n++;
		}
		return n;
	}

	/**
	 * Presses or releases the pad (drawn first, as on screen) at a point given in its size.
	 */
	public static void touch(View pad, int action, float x, float y) {
		// x and y are fractions of the pad's size; for example 0.15, 0.5 on a 200 by 100 pad
		// becomes the point 30, 50.
		pad.draw(new Canvas(Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888)));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x * pad.getWidth(), y * pad.getHeight(), 0));
	}

	static String text(CameraActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheFirstCamerasStillAndTakesPtzCaptureFullScreenAndSwitch() throws Exception {
		CameraActivity activity = open();
		assertEquals("1号大棚全景", text(activity, R.id.camera_info_name));
		assertEquals("东湖蔬菜基地1号大棚", text(activity, R.id.camera_info_location));
		// the still is fetched again about once a second and drawn (its green fields at the bottom)
		long start = System.nanoTime();
		int n = stills(1);
		// Two more stills after the current count, with over a second elapsed, show that the still
		// is refetched on a timer rather than at once.
		ServerRule.await(() -> stills(1) >= n + 2);
		assertTrue(System.nanoTime() - start > 1000000000L);
		assertEquals(640, camera.getCurrentImage().getWidth());
		// The pixel is read from the shadow's frame, which the view wrote, so this proves the
		// still was drawn and not only fetched.
		int ground = ((Surface) Shadow.extract(camera)).frame.getPixel(160, 230);
		assertTrue(Color.green(ground) > Color.blue(ground) + 20); // by day and by night

		// the pad sends the direction on press and stop on release
		View pad = activity.findViewById(R.id.camera_ptz);
		assertTrue(pad.isShown());
		int sent = ServerRule.received("cameraaction").size();
		// A press at 15% across and mid-height must send one cameraaction for camera 1 with
		// direction left and parameter 60; the release sends stop.
		touch(pad, MotionEvent.ACTION_DOWN, 0.15f, 0.5f);
		ServerRule.await(() -> ServerRule.received("cameraaction").size() == sent + 1);
		Map<String, String> left = ServerRule.last("cameraaction");
		assertArrayEquals(new String[] { "1", "left", "60" },
				new String[] { left.get("cameraId"), left.get("cameraAct"), left.get("cameraParam") });
		touch(pad, MotionEvent.ACTION_UP, 0.15f, 0.5f);
		ServerRule.await(() -> ServerRule.received("cameraaction").size() == sent + 2);
		assertEquals("stop", ServerRule.last("cameraaction").get("cameraAct"));

		// capture: a JPEG in the folder the toast names
		shadowOf(activity).clickMenuItem(R.id.camera_action_capture);
		String saved = ShadowToast.getTextOfLatestToast().toString();
		assertTrue(saved, saved.startsWith("图片已保存到 "));
		// substring(7) drops the toast's prefix of six characters and a space, leaving the folder
		// path; exactly one file must be in it.
		File[] files = new File(saved.substring(7)).listFiles();
		assertEquals(1, files.length);
		byte[] jpeg = Files.readAllBytes(files[0].toPath());
		// A JPEG file starts with the bytes 0xFF 0xD8; the mask makes the signed bytes compare as
		// unsigned.
		assertTrue(files[0].getName().endsWith(".jpg") && (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);

		// full screen turns to landscape, its title bar returns to portrait
		shadowOf(activity).clickMenuItem(R.id.camera_action_full);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertFalse(activity.getSupportActionBar().isShowing());
		assertEquals(R.id.camera_container_full, ((View) camera.getParent()).getId());
		// Tapping the full-screen container shows the title bar. Its return button goes back to
		// portrait, and the action bar reappears only later, hence the await.
		activity.findViewById(R.id.camera_container_full).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_full_title).getVisibility());
		activity.findViewById(R.id.camera_title_return).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		ServerRule.await(() -> activity.getSupportActionBar().isShowing());
		assertEquals(R.id.camera_container, ((View) camera.getParent()).getId());

		// switching to the fixed camera hides the pad and shows its still
		shadowOf(activity).clickMenuItem(R.id.camera_action_switch);
		// Item 1 is the second camera. The pad must hide and the view must connect to camera 2's
		// still.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("2号大棚入口", text(activity, R.id.camera_info_name));
		assertFalse(pad.isShown());
		ServerRule.await(() -> stills(2) > 0 && camera.isConnected());
	}
}
