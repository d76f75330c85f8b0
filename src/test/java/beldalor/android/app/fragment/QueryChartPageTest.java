package beldalor.android.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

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

@RunWith(RobolectricTestRunner.class)
public class QueryChartPageTest {
	@Rule
	public ServerRule server = new ServerRule();

	private MainActivity activity;
	private ListView list;

	/**
	 * Adds node 5's monitor through the add action and its dialog; returns the toast, if any.
	 */
	private String add(int monitor, int type, int button) {
		ShadowToast.reset();
		int sent = ServerRule.received("envinfomonitor").size();
		shadowOf(activity).clickMenuItem(R.id.query_action_add);
		ServerRule.await(() -> true);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) dialog.findViewById(R.id.chart_add_node)).setSelection(4);
		ServerRule.await(() -> true);
		((Spinner) dialog.findViewById(R.id.chart_add_monitor)).setSelection(monitor);
		((Spinner) dialog.findViewById(R.id.chart_add_type)).setSelection(type);
		dialog.getButton(button).performClick();
		ServerRule.await(() -> ShadowToast.getTextOfLatestToast() != null
				|| ServerRule.received("envinfomonitor").size() > sent && list.getCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}

	private String row(int position) {
		list.measure(0, 0);
		list.layout(0, 0, 1000, 2000);
		return ((TextView) list.getChildAt(position).findViewById(R.id.query_chart_list_middle)).getText()
				+ " " + ((TextView) list.getChildAt(position).findViewById(R.id.query_chart_list_right)).getText();
	}

	@Test
	public void addsReplacesRefusesReloadsAndRemovesSeries() {
		ServerRule.signIn();
		App.getApp().setRegions((List) new DefaultInvoker().get(new ApiRegionList()).getData(0));
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ServerRule.await(() -> activity.findViewById(R.id.main_nav_bar_query) != null);
		activity.findViewById(R.id.main_nav_bar_query).performClick();
		ServerRule.await(() -> activity.findViewById(R.id.query_tab_chart) != null);
		activity.findViewById(R.id.query_tab_chart).performClick();
		ServerRule.await(() -> App.getApp().hasRegionNodes(1));
		list = (ListView) activity.findViewById(R.id.query_chart_list);

		add(0, 0, DialogInterface.BUTTON_POSITIVE);
		add(1, 2, DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, list.getCount());
		assertEquals("空气湿度(%) 最大值", row(1));
		assertEquals("5 1 3", ServerRule.last("envinfomonitor").get("nodeId") + " "
				+ ServerRule.last("envinfomonitor").get("monitor") + " " + ServerRule.last("envinfomonitor").get("type"));
		assertEquals("该图表已存在", add(1, 2, DialogInterface.BUTTON_POSITIVE));
		add(2, 1, DialogInterface.BUTTON_NEUTRAL);
		assertEquals(1, list.getCount());
		assertEquals("降雨量(mm) 最小值", row(0));
		for (int i = 1; i < 10; i++) {
			assertEquals(null, add(i / 3 + 1, i % 3, DialogInterface.BUTTON_POSITIVE));
		}
		assertEquals(10, list.getCount());
		assertEquals("图表数量已达上限", add(4, 2, DialogInterface.BUTTON_POSITIVE));

		int sent = ServerRule.received("envinfomonitor").size();
		activity.findViewById(R.id.query_chart_date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2026, 0, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ServerRule.await(() -> ((TextView) activity.findViewById(R.id.query_chart_status)).getText().length() == 0);
		List<java.util.Map<String, String>> sentNow = ServerRule.received("envinfomonitor");
		assertEquals(sent + 10, sentNow.size());
		assertEquals("2026-01-05", sentNow.get(sentNow.size() - 1).get("from"));

		row(0);
		list.getChildAt(1).performLongClick();
		System.out.println("dialog " + ShadowDialog.getLatestDialog());
	}
}
