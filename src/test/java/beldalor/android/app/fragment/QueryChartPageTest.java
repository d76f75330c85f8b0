/*
 * Tests the chart page of the query tab. open signs in, loads the regions, opens MainActivity and
 * the chart tab, and waits for region 1's nodes. add drives the add dialog for node 5 (spinner
 * position 4) and returns any toast. row lays out the list and reads a row's two texts.
 * pickYesterday sets the previous day in the date picker. The tests cover adding, replacing,
 * refusing a duplicate or an eleventh series, reloading every series on a date change, removal by
 * long press, and removal while the date reload is held at the server.
 */
package beldalor.android.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import beldalor.android.api.DefaultInvoker;
import beldalor.android.api.actions.ApiRegionList;
import beldalor.android.app.App;
import beldalor.android.app.MainActivity;
import beldalor.android.app.R;
import beldalor.android.test.ServerRule;
import beldalor.stub.server.MonitorServer;

@RunWith(RobolectricTestRunner.class)
public class QueryChartPageTest {
	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Both fields are set by open and read by the helpers, so open must run first in every test.
	 */
	private MainActivity activity;
	private ListView list;

	/**
	 * Adds node 5's monitor through the add action and its dialog; returns the toast, if any.
	 */
	private String add(int monitor, int type, int button) {
		// Clearing toasts first lets the wait below tell a new toast from an earlier one.
		ShadowToast.reset();
		shadowOf(activity).clickMenuItem(R.id.query_action_add);
		// An await whose condition is already true serves only as a step that lets queued work run
		// before the dialog is read.
		ServerRule.await(() -> true);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) dialog.findViewById(R.id.chart_add_node)).setSelection(4);
		ServerRule.await(() -> true);
		((Spinner) dialog.findViewById(R.id.chart_add_monitor)).setSelection(monitor);
		((Spinner) dialog.findViewById(R.id.chart_add_type)).setSelection(type);
		// Positive adds a series; neutral, as the first test shows, leaves only the new one.
		dialog.getButton(button).performClick();
		// the status shows loading until the series has come
		ServerRule.await(() -> ShadowToast.getTextOfLatestToast() != null
				|| ((TextView) activity.findViewById(R.id.query_chart_status)).length() == 0);
		// A null return means no toast was shown: the series was accepted and its load has
		// finished.
		return ShadowToast.getTextOfLatestToast();
	}

	private String row(int position) {
		// The list is measured and laid out at 1000×2000 so that getChildAt has views; position is
		// a child index, not an adapter position.
		list.measure(0, 0);
		list.layout(0, 0, 1000, 2000);
		return ((TextView) list.getChildAt(position).findViewById(R.id.query_chart_list_middle)).getText()
				+ " " + ((TextView) list.getChildAt(position).findViewById(R.id.query_chart_list_right)).getText();
	}

	/** Signed in, the query tab's chart page shown with region 1's nodes loaded. */
	private void open() {
		ServerRule.signIn();
		App.getApp().setRegions((List) new DefaultInvoker().get(new ApiRegionList()).getData(0));
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ServerRule.await(() -> activity.findViewById(R.id.main_nav_bar_query) != null);
		activity.findViewById(R.id.main_nav_bar_query).performClick();
		ServerRule.await(() -> activity.findViewById(R.id.query_tab_chart) != null);
		activity.findViewById(R.id.query_tab_chart).performClick();
		ServerRule.await(() -> App.getApp().hasRegionNodes(1));
		list = (ListView) activity.findViewById(R.id.query_chart_list);
	}

	/** Picks the day before today in the date button's picker. */
	private void pickYesterday() {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -1);
		activity.findViewById(R.id.query_chart_date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void addsReplacesRefusesReloadsAndRemovesSeries() {
		open();
		add(0, 0, DialogInterface.BUTTON_POSITIVE);
		add(1, 2, DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, list.getCount());
		assertEquals("空气湿度(%) 最大值", row(1));
		Map<String, String> sent = ServerRule.last("envinfomonitor");
		// Monitor position 1 and type position 2 are sent as monitor 1 and type 3 for node 5.
		assertEquals("5 1 3", sent.get("nodeId") + " " + sent.get("monitor") + " " + sent.get("type"));
		// Adding the same monitor and type again is refused with a toast.
		assertEquals("该图表已存在", add(1, 2, DialogInterface.BUTTON_POSITIVE));
		// Neutral leaves only the new series, so the count drops to 1.
		add(2, 1, DialogInterface.BUTTON_NEUTRAL);
		assertEquals(1, list.getCount());
		assertEquals("降雨量(mm) 最小值", row(0));
		// Nine distinct series: i / 3 gives monitors 0,0,0,1,1,1 and then monitor 3 for i ≥ 6, and
		// i % 3 gives the type. For example, i=4 adds monitor 1 with type 1. None repeats the
		// remaining monitor 2 series, so the total reaches ten.
		for (int i = 0; i < 9; i++) {
			assertEquals(null, add(i < 6 ? i / 3 : 3, i % 3, DialogInterface.BUTTON_POSITIVE));
		}
		assertEquals(10, list.getCount());
		// An eleventh series is refused with a toast, and the count stays at 10.
		assertEquals("图表数量已达上限", add(4, 2, DialogInterface.BUTTON_POSITIVE));

		// the date button reloads every series for the chosen day
		int count = ServerRule.received("envinfomonitor").size();
		// The expected day is computed the same way as in pickYesterday, so it can be compared
		// with the request's from value formatted by %tF.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -1);
		pickYesterday();
		ServerRule.await(() -> ((TextView) activity.findViewById(R.id.query_chart_status)).length() == 0);
		List<Map<String, String>> requests = ServerRule.received("envinfomonitor");
		// The date change sends one request per series, ten in all.
		assertEquals(count + 10, requests.size());
		assertEquals(String.format("%tF", day), requests.get(requests.size() - 1).get("from"));

		// a long press on the second row removes it
		row(0);
		// The row(0) call above only lays out the list so that child 1 exists. Removing that row
		// leaves 9, and the former third row moves up.
		list.getChildAt(1).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(9, list.getCount());
		assertEquals("空气温度(°) 最小值", row(1));
	}

	@Test
	public void aSeriesRemovedWhileTheDateLoadsLeavesTheOthersLoaded() {
		open();
		for (int i = 0; i < 3; i++) {
			add(i, 0, DialogInterface.BUTTON_POSITIVE);
		}
		// Holding the lock stalls the server thread named monitor-stub on its first reply. The
		// wait lasts until that thread is BLOCKED, so the removal happens while the date reload is
		// still running.
		synchronized (MonitorServer.received()) { // the server holds the first series' reply
			pickYesterday();
			ServerRule.await(() -> Thread.getAllStackTraces().keySet().stream()
					.anyMatch(t -> t.getName().equals("monitor-stub") && t.getState() == Thread.State.BLOCKED));
			row(0);
			list.getChildAt(0).performLongClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		}
		// After the lock is released, the cleared status shows the remaining two series finished
		// loading even though one series was removed mid-load.
		ServerRule.await(() -> ((TextView) activity.findViewById(R.id.query_chart_status)).length() == 0);
		assertEquals(2, list.getCount());
	}
}
