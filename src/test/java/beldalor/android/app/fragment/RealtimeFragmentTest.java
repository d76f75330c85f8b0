/*
 * Exercises the realtime tab of MainActivity: the current region's readings, weather-station
 * values and node cards, the screens they open, switching region through the navigation drawer,
 * refreshing, and filtering by house. start() is shared with QueryFragmentTest. It signs in,
 * stores the region list from the server in App, builds MainActivity, and waits until the node
 * count text is filled, which marks the first realtime reply as shown. pickRegion works the drawer
 * the way a user does, and frames() supplies the drawn frames its slide needs.
 */
package beldalor.android.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import beldalor.android.api.DefaultInvoker;
import beldalor.android.api.actions.ApiRegionList;
import beldalor.android.app.App;
import beldalor.android.app.CameraActivity;
import beldalor.android.app.MainActivity;
import beldalor.android.app.NodeDetailActivity;
import beldalor.android.app.R;
import beldalor.android.app.RegionDetailActivity;
import beldalor.android.model.region.Region;
import beldalor.android.test.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class RealtimeFragmentTest {
	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Signed in with the regions loaded, as LoginActivity leaves the app; the realtime tab shown.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static MainActivity start() {
		ServerRule.signIn();
		// The regions are fetched synchronously before the activity is built, so App holds them
		// when MainActivity is set up. getData(0) returns an untyped value, hence the raw cast.
		App.getApp().setRegions((List) new DefaultInvoker().get(new ApiRegionList()).getData(0));
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The node count text stays empty until the first realtime reply has been applied.
		ServerRule.await(() -> text(a, R.id.realtime_nodelist).length() > 0);
		return a;
	}

	static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Opens the drawer and picks the region, as the user does; frames are drawn so that the
	 * drawer's slide runs to its end.
	 */
	private static void pickRegion(MainActivity a, int id) {
		DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
		drawer.openDrawer(Gravity.START);
		frames(a);
		ListView list = (ListView) a.findViewById(R.id.main_navigation_drawer);
		// Every position is scanned, and only Region entries with the wanted id are clicked. The
		// position is passed as the item id too.
		for (int p = 0; p < list.getCount(); p++) {
			Object item = list.getItemAtPosition(p);
			if (item instanceof Region && ((Region) item).getId() == id) {
				list.performItemClick(null, p, p);
			}
		}
		frames(a);
	}

	private static void frames(MainActivity a) {
		// A 1×1 bitmap is enough, since the drawing only has to run. Sixty frames of 20 ms give
		// 1.2 s of looper time for the slide.
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			a.getWindow().getDecorView().draw(canvas);
		}
	}

	@Test
	public void showsTheRegionsReadingsAndOpensItsScreens() {
		MainActivity a = start();
		// A single request names all four actions, split on '|' by ServerRule.
		assertEquals("nodelist|weatherpoint|realtimeregion|highlow", ServerRule.last("highlow").get("action"));
		assertEquals("共 5 个节点", text(a, R.id.realtime_nodelist));
		// The temperature text is digits and dots followed by ℃.
		assertTrue(text(a, R.id.realtime_temp).matches("[\\d.]+℃"));
		assertTrue(text(a, R.id.realtime_temp_hl).startsWith("最高 "));
		assertTrue(text(a, R.id.realtime_humi).startsWith("湿度 "));
		assertTrue(text(a, R.id.realtime_status).startsWith("数据更新于 "));
		// the weather station's rain, wind speed and direction; temperature and humidity are above
		ViewGroup wps = (ViewGroup) a.findViewById(R.id.realtime_wps);
		assertEquals(3, wps.getChildCount());
		ViewGroup cards = (ViewGroup) a.findViewById(R.id.realtime_list);
		assertEquals(5, cards.getChildCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.realtime_map).getVisibility());

		shadowOf(a).clickMenuItem(R.id.realtime_action_info);
		// The info menu opens RegionDetailActivity for region 1, the region shown first.
		assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra(RegionDetailActivity.EXTRA_ID, 0));
		// The second card belongs to node 2.
		cards.getChildAt(1).performClick();
		Intent node = shadowOf(a).getNextStartedActivity();
		assertEquals(NodeDetailActivity.class.getName(), node.getComponent().getClassName());
		assertEquals(2, node.getIntExtra(NodeDetailActivity.EXTRA_ID, 0));
		a.findViewById(R.id.realtime_camera).performClick();
		assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra(CameraActivity.EXTRA_ID, 0));

		// region 2 has a camera but no map; back on region 1 the cache shows without a request
		pickRegion(a, 2);
		ServerRule.await(() -> text(a, R.id.realtime_nodelist).equals("共 2 个节点"));
		assertEquals(View.GONE, a.findViewById(R.id.realtime_map).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.realtime_camera).getVisibility());
		// The request count is taken before going back to region 1. An unchanged count afterward
		// shows that region 1 was shown from the cache.
		int requests = ServerRule.received("highlow").size();
		pickRegion(a, 1);
		assertEquals("共 5 个节点", text(a, R.id.realtime_nodelist));
		assertEquals(requests, ServerRule.received("highlow").size());

		shadowOf(a).clickMenuItem(R.id.realtime_action_refresh);
		// Refresh sends a new request for region 1 even though it is cached.
		ServerRule.await(() -> ServerRule.received("highlow").size() == requests + 1);
		assertEquals("1", ServerRule.last("highlow").get("regionId"));
	}

	@Test
	public void houseFilterShowsThatHousesCards() {
		MainActivity a = start();
		Spinner houses = (Spinner) a.findViewById(R.id.realtime_houses);
		ViewGroup cards = (ViewGroup) a.findViewById(R.id.realtime_list);
		// all, then the houses sorted; the weather station belongs to none
		assertEquals(3, houses.getCount());
		assertEquals("2号大棚", houses.getItemAtPosition(2));
		houses.setSelection(2);
		ServerRule.await(() -> cards.getChildCount() == 2);
		// Each card's tag holds its node id, here nodes 3 and 4 of 2号大棚.
		assertEquals(3, cards.getChildAt(0).getTag());
		assertEquals(4, cards.getChildAt(1).getTag());
		houses.setSelection(0);
		// Position 0, the "all" entry, brings back all five cards.
		ServerRule.await(() -> cards.getChildCount() == 5);
	}
}
