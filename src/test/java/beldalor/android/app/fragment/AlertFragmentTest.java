/*
 * Exercises the alert tab of MainActivity against the server that ServerRule runs. The first test
 * adds one alert straight through the API. It then goes through search with a dialog that keeps
 * its fields, reset, pull-to-refresh, an item click, the long-press menu (detail, edit, delete)
 * and a saved new alert. The other tests check that a region switch during a held load ends with
 * the new region's list, and how search conditions filter. DeviceFragmentTest supplies the shared
 * helpers for opening the tab, reading row names, pulling the list and fetching a dialog by
 * fragment tag.
 */
package beldalor.android.app.fragment;

import static beldalor.android.app.fragment.DeviceFragmentTest.names;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import beldalor.android.api.DefaultInvoker;
import beldalor.android.api.actions.ApiAlertAdd;
import beldalor.android.app.AlertDetailActivity;
import beldalor.android.app.AlertEditActivity;
import beldalor.android.app.MainActivity;
import beldalor.android.app.R;
import beldalor.android.model.alert.AlertSearchCondition;
import beldalor.android.test.ServerRule;
import beldalor.android.ui.DrawerListItem;
import beldalor.stub.server.MonitorServer;

/**
 * The alert tab of the main screen against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertFragmentTest {

	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * This list view id is passed to every DeviceFragmentTest helper in this class.
	 */
	private static final int LIST = R.id.alert_list;

	@Test
	public void listsSearchesOpensEditsAndDeletesAlerts() {
		ServerRule.signIn();
		DefaultInvoker api = new DefaultInvoker();
		ApiAlertAdd.setParams(api, 1, "13600003333", "2号大棚中部", "STP", 4, 10, 1, null, null, "", false);
		// The first data item of the add reply is the new alert's id as a string; the later
		// intents and the delete request are checked against it.
		int added = Integer.parseInt((String) api.get(new ApiAlertAdd()).getData(0));
		MainActivity main = DeviceFragmentTest.openTab(0x74, R.id.main_nav_bar_alert, LIST);
		assertEquals("1号大棚东侧,1号大棚西侧,气象站,2号大棚中部", names(main, LIST));

		// search by user and status; the dialog keeps them; reset
		AlertDialog dialog = DeviceFragmentTest.dialog(main, R.id.query_action_query, "AlertSearch");
		((TextView) dialog.findViewById(R.id.alert_search_user)).setText("李娜");
		((Spinner) dialog.findViewById(R.id.alert_search_status)).setSelection(1);
		// Positive applies the search, and the wait polls until the list has narrowed to one row.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ServerRule.await(() -> names(main, LIST).equals("气象站"));
		dialog = DeviceFragmentTest.dialog(main, R.id.query_action_query, "AlertSearch");
		assertEquals("李娜", ((TextView) dialog.findViewById(R.id.alert_search_user)).getText().toString());
		// Neutral resets the search, which brings back all four rows.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ServerRule.await(() -> names(main, LIST).equals("1号大棚东侧,1号大棚西侧,气象站,2号大棚中部"));

		// The pull must cause exactly one more alertlist request.
		int asked = ServerRule.received("alertlist").size();
		DeviceFragmentTest.pull((ListView) main.findViewById(LIST));
		ServerRule.await(() -> ServerRule.received("alertlist").size() == asked + 1);

		ListView list = (ListView) main.findViewById(LIST);
		// Position 1 opens the alert with id 1, so the detail intent carries the row's alert id.
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(AlertDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra(AlertDetailActivity.EXTRA_ID, 0));

		// the long-press menu of the added alert: detail, edit, delete after confirmation
		list.setSelection(4);
		// Idling lets the list lay out after setSelection, so row 4 has a child view; its child
		// index is 4 minus the first visible position.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// Each pass reopens the menu. Items 0 and 1 start detail and edit with the added alert's
		// id. Item 2 opens a confirmation dialog instead of an activity.
		for (int item = 0; item < 3; item++) {
			list.showContextMenuForChild(list.getChildAt(4 - list.getFirstVisiblePosition()));
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
			if (item < 2) {
				intent = shadowOf(main).getNextStartedActivity();
				assertEquals((item == 0 ? AlertDetailActivity.class : AlertEditActivity.class).getName(),
						intent.getComponent().getClassName());
				assertEquals(added, intent.getIntExtra(item == 0 ? AlertDetailActivity.EXTRA_ID : AlertEditActivity.EXTRA_ID, 0));
			}
		}
		assertEquals("确定要删除吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Confirming sends alertdel with the added alert's id, and the list drops that row.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ServerRule.await(() -> names(main, LIST).equals("1号大棚东侧,1号大棚西侧,气象站"));
		assertEquals(String.valueOf(added), ServerRule.last("alertdel").get("alertId"));

		// new; a save reloads the list
		int saved = ServerRule.received("alertlist").size();
		shadowOf(main).clickMenuItem(R.id.query_action_new);
		intent = shadowOf(main).getNextStartedActivity();
		assertEquals(AlertEditActivity.class.getName(), intent.getComponent().getClassName());
		// A default of -1 shows the extra is really 0 for a new alert, not just absent.
		assertEquals(0, intent.getIntExtra(AlertEditActivity.EXTRA_ID, -1));
		// Returning RESULT_OK from the edit screen must reload the list, which is counted as one
		// more alertlist request.
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
		ServerRule.await(() -> ServerRule.received("alertlist").size() == saved + 1);
	}

	@Test
	public void aRegionSwitchDuringALoadEndsWithTheNewRegion() {
		MainActivity main = DeviceFragmentTest.openTab(0x74, R.id.main_nav_bar_alert, LIST);
		int asked = ServerRule.received("alertlist").size();
		ListView drawer = (ListView) main.findViewById(R.id.main_navigation_drawer);
		// While this lock is held the server keeps back the pulled reply. The region switch
		// therefore goes out before that reply arrives, and the list must still end with the newly
		// chosen region's rows.
		synchronized (MonitorServer.received()) { // the server holds the pulled reply meanwhile
			DeviceFragmentTest.pull((ListView) main.findViewById(LIST));
			main.onNavigationDrawerItemSelected((DrawerListItem) drawer.getAdapter().getItem(2));
		}
		ServerRule.await(() -> ServerRule.received("alertlist").size() == asked + 2);
		ServerRule.await(() -> names(main, LIST).equals("茶园南坡,茶园北坡"));
	}

	@Test
	public void searchMatchesUserLocationAndStatus() {
		MainActivity main = DeviceFragmentTest.openTab(0x74, R.id.main_nav_bar_alert, LIST);
		// A null user or location, or a status of -1, leaves that criterion out. The last case
		// combines criteria that no alert meets together, so the list is empty. names is read
		// right after onSearch with no wait, so the filter must take effect before onSearch
		// returns.
		Object[][] cases = { // user, location: a part; status: that one, -1 any
				{ "李娜", null, -1, "1号大棚西侧,气象站" },
				{ null, "1号大棚", -1, "1号大棚东侧,1号大棚西侧" },
				{ null, null, 2, "1号大棚西侧" },
				{ "张伟", "东", 3, "" } };
		for (Object[] c : cases) {
			AlertSearchCondition condition = new AlertSearchCondition();
			condition.setUser((String) c[0]);
			condition.setLocation((String) c[1]);
			condition.setStatus((Integer) c[2]);
			((AlertFragment) main.getMainFragment()).onSearch(condition);
			assertEquals(c[3], names(main, LIST));
		}
	}
}
