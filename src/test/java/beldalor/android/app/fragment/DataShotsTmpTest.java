package beldalor.android.app.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import beldalor.android.api.DefaultInvoker;
import beldalor.android.api.actions.ApiRegionList;
import beldalor.android.app.App;
import beldalor.android.app.MainActivity;
import beldalor.android.app.R;
import beldalor.android.test.ServerRule;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataShotsTmpTest {
	@Rule
	public ServerRule server = new ServerRule();

	static void shot(Activity a, String name) throws Exception {
		View d = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
		d.draw(new Canvas(b));
		try (java.io.FileOutputStream o = new java.io.FileOutputStream("target/d8_" + name + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	static void dump(View v, String ind) {
		if (v.getVisibility() != View.VISIBLE) return;
		String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
		System.out.println(ind + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + t + " " + v.getWidth() + "x" + v.getHeight());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Test
	public void realtime() throws Exception {
		ServerRule.signIn();
		App.getApp().setRegions((List) new DefaultInvoker().get(new ApiRegionList()).getData(0));
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ServerRule.await(() -> ServerRule.last("highlow") != null);
		ServerRule.await(() -> ((TextView) a.findViewById(R.id.realtime_nodelist)).getText().length() > 0);
		Thread.sleep(200);
		ServerRule.await(() -> true);
		dump(a.findViewById(R.id.main_content_frame), "");
		System.out.println(ServerRule.received());
		shot(a, "realtime");
		View sv = a.findViewById(R.id.realtime_main_scrollview);
		sv.scrollTo(0, 380);
		ServerRule.await(() -> true);
		shot(a, "realtime2");
		sv.scrollTo(0, 760);
		ServerRule.await(() -> true);
		shot(a, "realtime3");
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Test
	public void query() throws Exception {
		ServerRule.signIn();
		App.getApp().setRegions((List) new DefaultInvoker().get(new ApiRegionList()).getData(0));
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ServerRule.await(() -> ServerRule.last("highlow") != null);
		a.findViewById(R.id.main_nav_bar_query).performClick();
		ServerRule.await(() -> ServerRule.last("envinfopage") != null);
		Thread.sleep(300);
		ServerRule.await(() -> true);
		dump(a.findViewById(R.id.main_content_frame), "");
		shot(a, "query");
		android.widget.ListView l = (android.widget.ListView) a.findViewById(R.id.query_realtime_list);
		System.out.println("count " + l.getCount());
		a.findViewById(R.id.query_tab_day).performClick();
		ServerRule.await(() -> ServerRule.received("envinfopage").size() == 2);
		Thread.sleep(300);
		ServerRule.await(() -> true);
		shot(a, "query_day");
		shadowOf(a).clickMenuItem(R.id.query_action_query);
		ServerRule.await(() -> true);
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		View dv = d.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(dv.getWidth(), dv.getHeight(), Bitmap.Config.ARGB_8888);
		dv.draw(new Canvas(b));
		try (java.io.FileOutputStream o = new java.io.FileOutputStream("target/d8_search.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println(ServerRule.received());
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Test
	public void details() throws Exception {
		ServerRule.signIn();
		App.getApp().setRegions((List) new DefaultInvoker().get(new ApiRegionList()).getData(0));
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ServerRule.await(() -> ((TextView) a.findViewById(R.id.realtime_nodelist)).getText().length() > 0);
		shadowOf(a).clickMenuItem(R.id.realtime_action_info);
		android.content.Intent i = shadowOf(a).getNextStartedActivity();
		Activity r = (Activity) Robolectric.buildActivity(beldalor.android.app.RegionDetailActivity.class, i).setup().get();
		ServerRule.await(() -> r.findViewById(R.id.region_detail_form).getVisibility() == View.VISIBLE);
		dump(r.getWindow().getDecorView(), "");
		shot(r, "region");
		ViewGroup list = (ViewGroup) a.findViewById(R.id.realtime_list);
		list.getChildAt(4).performClick();
		i = shadowOf(a).getNextStartedActivity();
		Activity n = (Activity) Robolectric.buildActivity(beldalor.android.app.NodeDetailActivity.class, i).setup().get();
		ServerRule.await(() -> n.findViewById(R.id.node_detail_form).getVisibility() == View.VISIBLE);
		dump(n.getWindow().getDecorView(), "");
		shot(n, "node5");
		n.findViewById(R.id.node_detail_form).scrollTo(0, 400);
		ServerRule.await(() -> true);
		shot(n, "node5b");
		list.getChildAt(3).performClick();
		i = shadowOf(a).getNextStartedActivity();
		Activity n4 = (Activity) Robolectric.buildActivity(beldalor.android.app.NodeDetailActivity.class, i).setup().get();
		ServerRule.await(() -> n4.findViewById(R.id.node_detail_form).getVisibility() == View.VISIBLE);
		shot(n4, "node4");
	}
}
