package beldalor.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import beldalor.android.test.ServerRule;
import beldalor.android.ui.CameraView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ScratchCamTest.Surface.class)
public class ScratchCamTest {
	@Rule public ServerRule server = new ServerRule();

	static final Bitmap FRAME = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);

	@Implements(SurfaceView.class)
	public static class Surface extends ShadowSurfaceView {
		final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override public Canvas lockCanvas() { return new Canvas(FRAME); }
		};
		@Implementation protected SurfaceHolder getHolder() { return holder; }
	}

	@Test
	public void cam() throws Exception {
		ServerRule.signIn();
		Intent i = new Intent(App.getApp(), CameraActivity.class);
		i.putExtra(CameraActivity.EXTRA_ID, 1);
		i.putExtra(CameraActivity.EXTRA_NAME, "东湖蔬菜基地");
		CameraActivity a = Robolectric.buildActivity(CameraActivity.class, i).setup().get();
		View form = a.findViewById(R.id.camera_form);
		ServerRule.await(() -> form.getVisibility() == View.VISIBLE);
		CameraView cv = (CameraView) a.findViewById(R.id.camera_show_view);
		System.out.println("CAMX size " + cv.getWidth() + "x" + cv.getHeight());
		cv.surfaceCreated(cv.getHolder());
		ServerRule.await(() -> cv.isConnected());
		System.out.println("CAMX connected " + ServerRule.received().size());
		Thread.sleep(2500);
		for (java.util.Map<String,String> r : ServerRule.received()) System.out.println("CAMX req " + r);
		ScratchShotsTest.shot(a, "camera");
		try (FileOutputStream o = new FileOutputStream("target/shot_frame.png")) { FRAME.compress(Bitmap.CompressFormat.PNG, 100, o); }
		View ptz = a.findViewById(R.id.camera_ptz);
		System.out.println("CAMX ptz " + ptz.getWidth() + "x" + ptz.getHeight() + " " + ptz.isShown());
		ptz.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 80, 0));
		ServerRule.await(() -> ServerRule.last("cameraaction") != null);
		System.out.println("CAMX act " + ServerRule.last("cameraaction"));
		ptz.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 80, 0));
		ServerRule.await(() -> ServerRule.received("cameraaction").size() == 2);
		System.out.println("CAMX act " + ServerRule.received("cameraaction"));
		shadowOf(a).clickMenuItem(R.id.camera_action_capture);
		System.out.println("CAMX toast " + ShadowToast.getTextOfLatestToast());
		shadowOf(a).clickMenuItem(R.id.camera_action_full);
		ServerRule.await(() -> true);
		System.out.println("CAMX orient " + a.getRequestedOrientation());
		ScratchShotsTest.shot(a, "camera_full");
		a.findViewById(R.id.camera_container_full).performClick();
		ScratchShotsTest.shot(a, "camera_full_title");
		a.findViewById(R.id.camera_title_return).performClick();
		ServerRule.await(() -> true);
		System.out.println("CAMX orient " + a.getRequestedOrientation());
		shadowOf(a).clickMenuItem(R.id.camera_action_switch);
		android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(1);
		ServerRule.await(() -> true);
		Thread.sleep(2500);
		ScratchShotsTest.shot(a, "camera2");
		try (FileOutputStream o = new FileOutputStream("target/shot_frame2.png")) { FRAME.compress(Bitmap.CompressFormat.PNG, 100, o); }
		cv.surfaceDestroyed(cv.getHolder());
	}
}
