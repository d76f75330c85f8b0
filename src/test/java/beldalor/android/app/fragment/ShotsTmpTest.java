package beldalor.android.app.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import beldalor.android.api.DefaultInvoker;
import beldalor.android.api.actions.ApiRegionList;
import beldalor.android.app.*;
import beldalor.android.model.region.Region;
import beldalor.android.test.ServerRule;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShotsTmpTest {
	@Rule
	public ServerRule server = new ServerRule();

	static void shot(Activity a, String name) throws Exception {
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream("target/shot_" + name + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void shots() throws Exception {
		ServerRule.signIn();
		App.getApp().setDeviceId("robo");
		App.getApp().setRegions((List<Region>) new DefaultInvoker().get(new ApiRegionList()).getData(0));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ServerRule.await(() -> main.getMainFragment() != null);
		main.findViewById(R.id.main_nav_bar_device).performClick();
		ServerRule.await(() -> ((ListView) main.findViewById(R.id.device_list)).getAdapter().getCount() > 3);
		shot(main, "device_tab");
		ListView list = (ListView) main.findViewById(R.id.device_list);
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		Intent next = shadowOf(main).getNextStartedActivity();
		DeviceDetailActivity d = Robolectric.buildActivity(DeviceDetailActivity.class, next).setup().get();
		shot(d, "device_detail");
		main.findViewById(R.id.main_nav_bar_alert).performClick();
		ServerRule.await(() -> main.findViewById(R.id.alert_list) != null && ((ListView) main.findViewById(R.id.alert_list)).getAdapter().getCount() > 2);
		shot(main, "alert_tab");
		AlertEditActivity e = Robolectric.buildActivity(AlertEditActivity.class, new Intent().putExtra(AlertEditActivity.EXTRA_ID, 1)).setup().get();
		ServerRule.await(() -> e.findViewById(R.id.alert_edit_container).getVisibility() == View.VISIBLE);
		shot(e, "alert_edit");
	}
}
