/*
 * Tests the device tab and holds the helpers the other fragment tests share. openTab signs in,
 * stores the permit, a device id and the regions fetched through the API on App, builds
 * MainActivity, switches to the tab and waits for rows. rows and names turn a list's adapter views
 * into text. pull feeds in a drag gesture. dialog opens a menu's search dialog and returns it once
 * its fragment is attached. The tests cover listing, search, refresh, region switching, opening a
 * row, the permit check and search matching.
 */
package beldalor.android.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import beldalor.android.api.DefaultInvoker;
import beldalor.android.api.actions.ApiRegionList;
import beldalor.android.app.App;
import beldalor.android.app.DeviceDetailActivity;
import beldalor.android.app.MainActivity;
import beldalor.android.app.R;
import beldalor.android.model.device.DeviceSearchCondition;
import beldalor.android.model.region.Region;
import beldalor.android.test.ServerRule;
import beldalor.android.ui.DrawerListItem;
import beldalor.stub.server.MonitorServer;

/**
 * The device tab of the main screen against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceFragmentTest {

	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Signed in with the permit and the regions loaded, the main screen on the tab, its list shown.
	 */
	@SuppressWarnings("unchecked")
	static MainActivity openTab(int permit, int tab, int list) {
		ServerRule.signIn();
		App.getApp().setPermit(permit);
		App.getApp().setDeviceId("robolectric");
		// Regions come from a direct API call instead of the startup path, and they must be in
		// place before MainActivity is built.
		App.getApp().setRegions((List<Region>) new DefaultInvoker().get(new ApiRegionList()).getData(0));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The main fragment appears only after setup, so the tab is clicked once it exists.
		ServerRule.await(() -> main.getMainFragment() != null);
		main.findViewById(tab).performClick();
		// The helper returns only when the tab's list has a row, so callers can read it at once.
		ServerRule.await(() -> !rows(main, list).isEmpty());
		return main;
	}

	/** The shown texts of the list's rows, a line each. */
	static String rows(MainActivity main, int id) {
		ListView list = (ListView) main.findViewById(id);
		StringBuilder sb = new StringBuilder();
		// Headers and footers are skipped. Each row is rebuilt from the adapter with no view to
		// reuse, so rows off screen count too.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			texts(list.getAdapter().getView(i, null, list), sb);
			sb.append('\n');
		}
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		// Only VISIBLE text views count, each followed by a space. Children are visited in order,
		// giving lines such as the first row checked in the listing test.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			sb.append(((TextView) v).getText()).append(' ');
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			texts(((ViewGroup) v).getChildAt(i), sb);
		}
	}

	/** The rows' titles without their numbers, joined by commas. */
	static String names(MainActivity main, int id) {
		// For each line that starts with digits and a dot, keeps only the text up to the first
		// whitespace and adds a comma, then cuts the trailing comma. Example: the line "1.1号大棚卷帘
		// (正常) ..." becomes "1号大棚卷帘". An empty list gives an empty string.
		return rows(main, id).replaceAll("(?m)^\\d+\\.(\\S*).*\n", "$1,").replaceAll(",$", "");
	}

	/** Drags the list down from its top and lets go. */
	static void pull(ListView list) {
		// The pointer goes down at y=10, moves to 200 and then 900, and lifts at 900, all at x=50:
		// a long downward drag from near the top.
		int[][] events = { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 200 }, { MotionEvent.ACTION_MOVE, 900 },
				{ MotionEvent.ACTION_UP, 900 } };
		for (int[] e : events) {
			// The event and down times are 0 and the meta state is 0; only the action and y change
			// between events.
			list.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 50, e[1], 0));
		}
	}

	/**
	 * Clicks the menu item, then waits until a fragment with that tag exists and is not being
	 * removed, so a dialog just dismissed under the same tag is never returned. The cast to T is
	 * unchecked.
	 */
	static <T> T dialog(MainActivity main, int menu, String tag) {
		shadowOf(main).clickMenuItem(menu);
		ServerRule.await(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& !main.getSupportFragmentManager().findFragmentByTag(tag).isRemoving());
		return (T) ((android.support.v4.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	@Test
	public void listsSearchesRefreshesAndOpensADevice() {
		MainActivity main = openTab(0x74, R.id.main_nav_bar_device, R.id.device_list);
		String all = rows(main, R.id.device_list);
		// The first row is checked as full text, including the trailing › that marks a row that
		// can be opened.
		assertEquals("1.1号大棚卷帘 (正常) 卷帘机 所在节点 1 ，部署于1号大棚东侧 › ", all.split("\n")[0]);
		assertEquals("1号大棚卷帘,1号大棚风机,2号大棚滴灌阀,2号大棚补光灯", names(main, R.id.device_list));

		// search by type; the dialog keeps it; reset
		AlertDialog dialog = dialog(main, R.id.query_action_query, "DeviceSearch");
		((Spinner) dialog.findViewById(R.id.device_search_type)).setSelection(2);
		// Type position 2 leaves a single device.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ServerRule.await(() -> names(main, R.id.device_list).equals("1号大棚风机"));
		dialog = dialog(main, R.id.query_action_query, "DeviceSearch");
		// Reopening the dialog shows it kept the chosen type.
		assertEquals(2, ((Spinner) dialog.findViewById(R.id.device_search_type)).getSelectedItemPosition());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// After the reset the rows match the first listing exactly.
		ServerRule.await(() -> rows(main, R.id.device_list).equals(all));

		// The pull must send exactly one devicelist request.
		int asked = ServerRule.received("devicelist").size();
		pull((ListView) main.findViewById(R.id.device_list));
		ServerRule.await(() -> ServerRule.received("devicelist").size() == asked + 1);

		// another region's devices, with its nodes' houses
		ListView drawer = (ListView) main.findViewById(R.id.main_navigation_drawer);
		// Drawer item 2 selects a region whose only device is listed with its node's house; item 1
		// switches back.
		main.onNavigationDrawerItemSelected((DrawerListItem) drawer.getAdapter().getItem(2));
		ServerRule.await(() -> rows(main, R.id.device_list).equals("1.茶园喷灌 (正常) 喷灌 所在节点 6 ，部署于茶园南坡 › \n"));
		main.onNavigationDrawerItemSelected((DrawerListItem) drawer.getAdapter().getItem(1));
		ServerRule.await(() -> rows(main, R.id.device_list).equals(all));

		ListView list = (ListView) main.findViewById(R.id.device_list);
		// Position 2 carries device id 2 and the location of its node's house into the detail
		// intent.
		list.performItemClick(null, 2, list.getItemIdAtPosition(2));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(DeviceDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra(DeviceDetailActivity.EXTRA_ID, 0));
		assertEquals("1号大棚西侧", intent.getStringExtra(DeviceDetailActivity.EXTRA_LOCATION));
	}

	@Test
	public void aRegionSwitchDuringALoadEndsWithTheNewRegion() {
		MainActivity main = openTab(0x74, R.id.main_nav_bar_device, R.id.device_list);
		String all = rows(main, R.id.device_list);
		int asked = ServerRule.received("devicelist").size();
		ListView drawer = (ListView) main.findViewById(R.id.main_navigation_drawer);
		// Both switches are sent while the lock holds the first reply back. Both requests reach
		// the server, the last one carries regionId 1, and the rows must equal region 1's first
		// listing rather than the late reply.
		synchronized (MonitorServer.received()) { // the server holds the first reply meanwhile
			main.onNavigationDrawerItemSelected((DrawerListItem) drawer.getAdapter().getItem(2));
			main.onNavigationDrawerItemSelected((DrawerListItem) drawer.getAdapter().getItem(1));
		}
		ServerRule.await(() -> ServerRule.received("devicelist").size() == asked + 2);
		ServerRule.await(() -> rows(main, R.id.device_list).equals(all));
		assertEquals("1", ServerRule.last("devicelist").get("regionId"));
	}

	@Test
	public void rowsDontOpenWithoutTheDevicePermit() {
		// Bit 0x10 is cleared from the permit. A click then starts nothing, and no row shows the ›
		// mark.
		MainActivity main = openTab(0x74 & ~0x10, R.id.main_nav_bar_device, R.id.device_list);
		ListView list = (ListView) main.findViewById(R.id.device_list);
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(-1, rows(main, R.id.device_list).indexOf('›'));
	}

	@Test
	public void searchMatchesNameNodeTypeAndHouse() {
		MainActivity main = openTab(0x74, R.id.main_nav_bar_device, R.id.device_list);
		// An empty result in the last case means a name part and a house that no single device
		// shares. The assertion message joins the case's fields with | so a failure names its
		// case.
		String[][] cases = { // name: a part; node id: a part of it; type: the code; house: its node's
				{ "大棚", null, null, null, "1号大棚卷帘,1号大棚风机,2号大棚滴灌阀,2号大棚补光灯" },
				{ null, "3", null, null, "2号大棚滴灌阀" },
				{ null, null, "J", null, "" },
				{ null, null, null, "2号大棚", "2号大棚滴灌阀,2号大棚补光灯" },
				{ "灯", null, null, "1号大棚", "" } };
		for (String[] c : cases) {
			DeviceSearchCondition condition = new DeviceSearchCondition();
			condition.setName(c[0]);
			condition.setNodeId(c[1]);
			condition.setType(c[2]);
			condition.setHouse(c[3]);
			((DeviceFragment) main.getMainFragment()).onSearch(condition);
			assertEquals(String.join("|", c), c[4], names(main, R.id.device_list));
		}
	}
}
