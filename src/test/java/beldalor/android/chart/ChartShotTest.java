package beldalor.android.chart;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Spinner;

import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import beldalor.android.app.App;
import beldalor.android.app.NodeDetailActivity;
import beldalor.android.app.R;
import beldalor.android.test.ServerRule;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "xhdpi")
public class ChartShotTest {
	@Rule
	public ServerRule server = new ServerRule();

	static void shot(View v, String name) throws Exception {
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void node() throws Exception {
		ServerRule.signIn();
		Intent intent = new Intent(App.getApp(), NodeDetailActivity.class).putExtra(NodeDetailActivity.EXTRA_ID, 5);
		NodeDetailActivity a = Robolectric.buildActivity(NodeDetailActivity.class, intent).setup().get();
		ServerRule.await(() -> a.findViewById(R.id.node_detail_form).getVisibility() == View.VISIBLE);
		Spinner s = (Spinner) a.findViewById(R.id.node_detail_24_monitors);
		System.out.println("monitors " + s.getCount());
		View c = a.findViewById(R.id.node_detail_24);
		shot(a.getWindow().getDecorView(), "node0");
		for (int i = 0; i < s.getCount(); i++) {
			s.setSelection(i);
			ServerRule.await(() -> true);
			System.out.println(i + " " + s.getSelectedItem());
			shot(c, "node" + i);
		}
	}
}
