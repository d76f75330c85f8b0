package beldalor.android.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.amap.api.maps2d.MapView;

import beldalor.android.test.ServerRule;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchShotsTest {
	@Rule public ServerRule server = new ServerRule();

	static void shot(android.app.Activity a, String name) throws Exception {
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream("target/shot_" + name + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	@Test
	public void setting() throws Exception {
		ServerRule.signIn();
		App.getApp().setUserName("zhangwei");
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		shot(a, "setting");
		ReportActivity r = Robolectric.buildActivity(ReportActivity.class).setup().get();
		shot(r, "report");
		r.findViewById(R.id.report_send).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		shot(r, "report_empty");
		((android.widget.TextView) r.findViewById(R.id.report_content)).setText("地图打不开");
		r.findViewById(R.id.report_send).performClick();
		ServerRule.await(() -> r.findViewById(R.id.report_progress).getVisibility() == View.GONE);
		shot(r, "report_sent");
	}

	@Test
	public void map() throws Exception {
		ServerRule.signIn();
		Intent i = new Intent(App.getApp(), MapActivity.class);
		i.putExtra(MapActivity.EXTRA_ID, 1);
		i.putExtra(MapActivity.EXTRA_NAME, "东湖蔬菜基地");
		MapActivity a = Robolectric.buildActivity(MapActivity.class, i).setup().get();
		View text = a.findViewById(R.id.map_text);
		ServerRule.await(() -> text.getVisibility() == View.GONE);
		MapView mv = (MapView) a.findViewById(R.id.map_main);
		System.out.println("CAM " + mv.getMap().getCameraPosition() + " markers " + mv.getMap().getMapScreenMarkers().size() + " size " + mv.getWidth() + "x" + mv.getHeight());
		for (com.amap.api.maps2d.model.Marker m : mv.getMap().getMapScreenMarkers()) System.out.println("CAM M " + m.getTitle() + " " + m.getSnippet() + " " + m.isVisible() + " " + m.getPosition());
		shot(a, "map");
		mv.getMap().moveCamera(com.amap.api.maps2d.CameraUpdateFactory.zoomTo(14));
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		for (com.amap.api.maps2d.model.Marker m : mv.getMap().getMapScreenMarkers()) System.out.println("CAM M14 " + m.getTitle() + " " + m.getSnippet() + " " + m.isVisible() + " " + m.getPosition());
		shot(a, "map14");
		mv.getMap().moveCamera(com.amap.api.maps2d.CameraUpdateFactory.zoomTo(16));
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		for (com.amap.api.maps2d.model.Marker m : mv.getMap().getMapScreenMarkers()) System.out.println("CAM M16 " + m.getTitle() + " " + m.getSnippet() + " " + m.isVisible() + " " + m.getPosition());
		shot(a, "map16");
	}
}
