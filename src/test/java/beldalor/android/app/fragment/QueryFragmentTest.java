/*
 * Drives the query screen of MainActivity against the monitor server and checks the envinfopage
 * requests its three pages send and the rows each page then shows. The helpers find a page's
 * ListView by where the pager laid it out, count its data rows, press the paging footer, drag the
 * list down to reload it, and fill in the search dialog and its date pickers. Each test reaches
 * the query tab through RealtimeFragmentTest.start. Before asserting, it waits with
 * ServerRule.await until both the server's last request and the list's row count match, so the
 * list always reflects a finished reply.
 */
package beldalor.android.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import beldalor.android.app.MainActivity;
import beldalor.android.app.NodeDetailActivity;
import beldalor.android.app.R;
import beldalor.android.model.envinfo.EnvInfo;
import beldalor.android.test.ServerRule;
import beldalor.android.ui.DrawerListItem;
import beldalor.android.util.Util;
import beldalor.stub.server.MonitorServer;

@RunWith(RobolectricTestRunner.class)
public class QueryFragmentTest {
	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * The list of a page (0 realtime, 1 day, 2 hour), found by where the pager laid it out.
	 */
	private static ListView page(MainActivity a, int index) {
		// Idling the looper first lets the pager lay out its children. Children are not kept in
		// page order, so a page is matched by its left edge: page 2 starts at twice the pager's
		// width.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ViewPager pager = (ViewPager) a.findViewById(R.id.query_pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i);
			if (v instanceof ListView && v.getLeft() == index * pager.getWidth()) {
				return (ListView) v;
			}
		}
		throw new AssertionError("no page " + index);
	}

	private static int rows(ListView list) {
		// Position 0 is a header and the last position is the footer, so data rows sit at
		// positions 1 to count-2. With ten rows, getCount() is 12.
		return list.getCount() - 2;
	}

	/**
	 * The paging footer's part that is shown and hidden.
	 */
	private static View footer(ListView list) {
		// A new view is built from the adapter for the last position rather than read from the
		// laid-out children, so the test sees the visibility the adapter gives the footer now.
		return list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.detail_refresh_list_footer);
	}

	private static void nextPage(ListView list) {
		// After this click, callers wait for the row count to grow by one page.
		footer(list).findViewById(R.id.detail_refresh_list_next_f).performClick();
	}

	private static MainActivity openQuery() {
		MainActivity a = RealtimeFragmentTest.start();
		a.findViewById(R.id.main_nav_bar_query).performClick();
		// Waits until the realtime page's first envinfopage request has reached the server.
		ServerRule.await(() -> ServerRule.last("envinfopage") != null);
		return a;
	}

	private static AlertDialog openSearch(MainActivity a) {
		shadowOf(a).clickMenuItem(R.id.query_action_query);
		// Idling lets the dialog show, so the latest AlertDialog is the search dialog.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void pickDate(AlertDialog search, int button, Calendar day) {
		search.findViewById(button).performClick();
		// The from/to button opens a DatePickerDialog, which becomes the latest dialog.
		// Calendar.MONTH is zero-based, as updateDate expects, so it is passed unchanged.
		DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static void pull(ListView list) {
		// A down at y 10, two moves to y 400 and an up, at rising event times, drag the list down
		// by 390 px. That gesture reloads the list from page 1.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 0, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 0, 400, 0));
	}

	@Test
	public void realtimePageLoadsPagesRefreshesSearchesAndOpensANode() {
		MainActivity a = openQuery();
		ListView list = page(a, 0);
		ServerRule.await(() -> rows(list) == 10);
		Map<String, String> first = ServerRule.last("envinfopage");
		// The first load names two actions joined by '|', which ServerRule.received splits apart.
		assertEquals("envinfomaxid|envinfopage", first.get("action"));
		assertEquals("0", first.get("type"));
		assertEquals("0", first.get("maxId"));

		nextPage(list);
		ServerRule.await(() -> rows(list) == 20);
		Map<String, String> second = ServerRule.last("envinfopage");
		assertEquals("2", second.get("pageNum"));
		// Page 2 carries a maxId above 0, taken from the first load, while the first request sent
		// 0.
		assertTrue(Integer.parseInt(second.get("maxId")) > 0);

		pull(list);
		// The pull drops the second page, leaving ten rows and a request for pageNum 1.
		ServerRule.await(() -> rows(list) == 10);
		assertEquals("1", ServerRule.last("envinfopage").get("pageNum"));

		AlertDialog search = openSearch(a);
		// On the realtime page, the search dialog hides its type selector.
		assertEquals(View.GONE, search.findViewById(R.id.data_search_type_container).getVisibility());
		((TextView) search.findViewById(R.id.data_search_node)).setText("4");
		search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Both conditions are needed because the old ten rows stay until the filtered reply
		// arrives. Position 10 is then the last row.
		ServerRule.await(() -> "4".equals(ServerRule.last("envinfopage").get("nodeId")) && rows(list) == 10);
		assertEquals(4, ((EnvInfo) list.getItemAtPosition(10)).getTmid());

		// Position 1 is the first data row, so its tmid 4 becomes the NodeDetailActivity extra.
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		Intent node = shadowOf(a).getNextStartedActivity();
		assertEquals(NodeDetailActivity.class.getName(), node.getComponent().getClassName());
		assertEquals(4, node.getIntExtra(NodeDetailActivity.EXTRA_ID, 0));

		// The neutral button clears the search, so the next request carries no nodeId.
		openSearch(a).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ServerRule.await(() -> ServerRule.last("envinfopage").get("nodeId") == null);
	}

	@Test
	public void aRegionSwitchDuringALoadEndsWithTheNewRegion() {
		MainActivity a = openQuery();
		ListView list = page(a, 0);
		ServerRule.await(() -> rows(list) == 10);
		ListView drawer = (ListView) a.findViewById(R.id.main_navigation_drawer);
		synchronized (MonitorServer.received()) { // the server holds the pulled reply meanwhile
			pull(list);
			a.onNavigationDrawerItemSelected((DrawerListItem) drawer.getAdapter().getItem(2));
		}
		// The tmid check on the first row shows the rows came from region 2's reply, not from the
		// held reply to the pull.
		ServerRule.await(() -> "2".equals(ServerRule.last("envinfopage").get("regionId")) && rows(list) > 0);
		assertTrue(((EnvInfo) list.getItemAtPosition(1)).getTmid() >= 6);
	}

	@Test
	public void statisticPagesSendTheirTypeAndDatesAndEndOnAShortPage() {
		MainActivity a = openQuery();
		a.findViewById(R.id.query_tab_day).performClick();
		// Switching to the day tab loads page 1 with type 6.
		ServerRule.await(() -> "6".equals(ServerRule.last("envinfopage").get("type")));
		ListView day = page(a, 1);

		// two status-0 nodes in 1号大棚, a record a day for eight days: a full page, then six
		AlertDialog search = openSearch(a);
		((Spinner) search.findViewById(R.id.data_search_type)).setSelection(2);
		((TextView) search.findViewById(R.id.data_search_house)).setText("1号大棚");
		// On the day page, spinner position 2 sends type 8, as the assertion below checks.
		search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ServerRule.await(() -> "1号大棚".equals(ServerRule.last("envinfopage").get("house")) && rows(day) == 10);
		assertEquals("8", ServerRule.last("envinfopage").get("type"));
		// After a full page of ten rows, the footer offers a next page.
		assertEquals(View.VISIBLE, footer(day).findViewById(R.id.detail_refresh_list_next_f).getVisibility());
		nextPage(day);
		ServerRule.await(() -> rows(day) == 16);
		// Six rows are fewer than a page, so the whole footer part is hidden.
		assertEquals(View.GONE, footer(day).getVisibility());

		// yesterday only: from is that day, to the next midnight, so the whole day is included
		a.findViewById(R.id.query_tab_hour).performClick();
		// The hour tab sends type 1. Spinner position 1 below changes it to 2.
		ServerRule.await(() -> "1".equals(ServerRule.last("envinfopage").get("type")));
		ListView hour = page(a, 2);
		search = openSearch(a);
		Calendar yesterday = Util.todayCale(-1);
		pickDate(search, R.id.data_search_from, yesterday);
		pickDate(search, R.id.data_search_to, yesterday);
		((Spinner) search.findViewById(R.id.data_search_type)).setSelection(1);
		((TextView) search.findViewById(R.id.data_search_node)).setText("1");
		search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ServerRule.await(() -> "2".equals(ServerRule.last("envinfopage").get("type")) && rows(hour) == 10);
		Map<String, String> r = ServerRule.last("envinfopage");
		assertEquals(Util.toStringShort(yesterday.getTime()), r.get("from"));
		assertEquals(Util.toStringShort(Util.todayCale(0).getTime()), r.get("to"));
		nextPage(hour);
		ServerRule.await(() -> rows(hour) == 20);
		nextPage(hour);
		// The 24 rows arrive as pages of 10, 10 and 4. The short third page hides the footer, and
		// the last row, at position 24, falls on the chosen day.
		ServerRule.await(() -> rows(hour) == 24);
		assertEquals(View.GONE, footer(hour).getVisibility());
		assertEquals(Util.toStringShort(yesterday.getTime()),
				Util.toStringShort(((EnvInfo) hour.getItemAtPosition(24)).getTime()));

		openSearch(a).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Clearing the search goes back to type 1 and drops the from field.
		ServerRule.await(() -> "1".equals(ServerRule.last("envinfopage").get("type")));
		assertNull(ServerRule.last("envinfopage").get("from"));
	}
}
