/*
 * Shows one node's details: an info block, realtime dial widgets, a list of the latest readings,
 * and a 24-hour chart with a spinner to pick the monitor. The node id comes from the intent
 * extras, and the node is looked up first through App's current region; if it is not found there,
 * the request also includes ApiNodeDetail to fetch it. startLoading posts one request, and its
 * callback reads the node, the latest reading and the history from result slots 0, 1 and 2 before
 * calling renderData. renderData shows or hides each section according to which of these values
 * are null or empty, while showLoading and showError switch between the status panel and the form.
 */
package beldalor.android.app;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import beldalor.android.api.ApiCallback;
import beldalor.android.api.ApiInvoker;
import beldalor.android.api.ApiResult;
import beldalor.android.api.DefaultInvoker;
import beldalor.android.api.actions.ApiEnvInfo24;
import beldalor.android.api.actions.ApiNodeDetail;
import beldalor.android.api.actions.ApiRealtimeNode;
import beldalor.android.chart.CupWidget;
import beldalor.android.chart.DialWidget;
import beldalor.android.chart.HourChartSwitcher;
import beldalor.android.chart.WindWidget;
import beldalor.android.model.envinfo.EnvInfo;
import beldalor.android.model.envinfo.EnvInfoDetail;
import beldalor.android.model.region.Node;
import beldalor.android.ui.DetailActivity;
import beldalor.android.ui.EnvInfoDetailListView;
import beldalor.android.util.MonitorUtil;
import beldalor.android.util.ValueUtil;

public class NodeDetailActivity extends DetailActivity {
	public static final String EXTRA_ID = "beldalor.android.app.NODE_DETAIL";

	/**
	 * Node id from the extras; if it is zero or below, an error is shown and nothing is loaded.
	 */
	private int tmid;
	/**
	 * Comes from App's current region in onCreate, or from the response when that lookup gave
	 * null.
	 */
	private Node node;
	/**
	 * Latest reading; when it is null, the realtime widgets and the list stay hidden.
	 */
	private EnvInfo latest;
	/**
	 * 24-hour history used both for the chart and for the rainfall sum.
	 */
	private List<EnvInfo> eis;

	private View viewLoading;
	private View viewForm;
	private View viewProgress;
	private TextView viewStatus;
	private Button buttonReload;
	private Spinner viewMonitors;
	/**
	 * Rebuilt by each showChart and null before the first one, which is why the spinner listener
	 * checks it.
	 */
	private HourChartSwitcher chart;
	private ArrayAdapter<String> adapterMonitors;

	private ApiInvoker api = new DefaultInvoker();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_node_detail);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			tmid = bundle.getInt(EXTRA_ID, 0);
			// Runs only when extras exist; otherwise tmid stays 0 and the error path is taken.
			node = App.getApp().getCurrentRegionNode(tmid);
		}

		viewLoading = findViewById(R.id.node_detail_status);
		viewForm = findViewById(R.id.node_detail_form);
		viewProgress = findViewById(R.id.node_detail_progress);
		viewStatus = (TextView) findViewById(R.id.node_detail_text);
		buttonReload = (Button) findViewById(R.id.node_detail_reload);
		viewMonitors = (Spinner) findViewById(R.id.node_detail_24_monitors);
		adapterMonitors = new ArrayAdapter<>(this,
				R.layout.spinner_node_detail_item);
		adapterMonitors
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		viewMonitors.setAdapter(adapterMonitors);
		
		viewMonitors.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The spinner position is used as the chart index, which works because showChart
				// fills the adapter from chart.getMonitors in the same order.
				if (chart != null)
					chart.switchChart(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		findViewById(R.id.node_detail_reload).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startLoading();
					}
				});

		// An invalid id shows an error without a reload button, since retrying cannot help.
		if (tmid <= 0) {
			showError(
					getResources().getString(R.string.node_detail_id_invalid),
					false);
		} else {
			getSupportActionBar().setTitle(
					getResources().getString(R.string.node_detail_title_full,
							tmid));
			startLoading();
		}
	}

	/**
	 * The info block needs only the node, the realtime parts need both node and latest, and the
	 * chart needs the node and a non-empty history; the form is revealed only after all sections
	 * are set.
	 */
	private void renderData() {

		showInfo();

		if (node == null || latest == null) {
			findViewById(R.id.node_detail_realtime).setVisibility(View.GONE);
			findViewById(R.id.node_detail_list).setVisibility(View.GONE);
		}
		else {
			showWidget();
			showRealtime();
		}

		if (node == null || eis == null || eis.isEmpty()) {
			findViewById(R.id.node_detail_24).setVisibility(View.GONE);
			findViewById(R.id.node_detail_no_data).setVisibility(View.VISIBLE);
		}
		else {
			showChart();
			findViewById(R.id.node_detail_24).setVisibility(View.VISIBLE);
			findViewById(R.id.node_detail_no_data).setVisibility(View.GONE);
		}

		viewLoading.setVisibility(View.GONE);
		viewForm.setVisibility(View.VISIBLE);
	}

	private void showInfo() {
		if (node == null) {
			findViewById(R.id.node_detail_info).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.node_detail_info_location))
					.setText(node.getLocationFull(true));
			((TextView) findViewById(R.id.node_detail_info_type))
					.setText(node.getTypeName());
			TextView status = (TextView) findViewById(R.id.node_detail_info_status);
			status.setText(getResources().getString(
					R.string.node_detail_info_status, node.getStatusName()));
			// getStatusColor is used as a color resource id, which getColor resolves.
			status.setTextColor(getResources().getColor(node.getStatusColor()));
			((TextView) findViewById(R.id.node_detail_info_monitor))
					.setText(node.getMonitorsName());
			((TextView) findViewById(R.id.node_detail_info_time))
					.setText(node.getLastUpdate());
			((TextView) findViewById(R.id.node_detail_info_desc))
					.setText(node.getDescription());
			findViewById(R.id.node_detail_info).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each row of widgets shows if at least one of its values exists, the separator only when both
	 * rows show, and the whole block hides when neither does.
	 */
	private void showWidget() {
		// temperature and humidity
		boolean hasTempHumi = false;
		Float value = MonitorUtil.getValue(node, latest, MonitorUtil.CODE_TEMP);
		DialWidget viewTemp = (DialWidget) findViewById(R.id.node_detail_realtime_temp);
		if (value != null) {
			hasTempHumi = true;
			viewTemp.setValue(value);
			findViewById(R.id.node_detail_realtime_temp_c).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.node_detail_realtime_temptext))
					.setText(getResources().getString(R.string.node_detail_realtime_temp, value));
		}
		else {
			findViewById(R.id.node_detail_realtime_temp_c).setVisibility(View.GONE);
		}
		value = MonitorUtil.getValue(node, latest, MonitorUtil.CODE_HUMI);
		DialWidget viewHumi = (DialWidget) findViewById(R.id.node_detail_realtime_humi);
		if (value != null) {
			hasTempHumi = true;
			viewHumi.setValue(value);
			findViewById(R.id.node_detail_realtime_humi_c).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.node_detail_realtime_humitext))
					.setText(getResources().getString(R.string.node_detail_realtime_humi, value));
		}
		else {
			findViewById(R.id.node_detail_realtime_humi_c).setVisibility(View.GONE);
		}
		findViewById(R.id.node_detail_realtime_temphumi).setVisibility(
				hasTempHumi ? View.VISIBLE : View.GONE);

		// wind and rain
		boolean hasWindRain = false;
		value = MonitorUtil.getValue(node, latest, MonitorUtil.CODE_WINDPOWER);
		Float value2 = MonitorUtil.getValue(node, latest, MonitorUtil.CODE_WINDDIRECTION);
		WindWidget viewWind = (WindWidget) findViewById(R.id.node_detail_realtime_wind);
		// The wind widget needs both power and direction; with only one of them it stays hidden.
		if (value != null && value2 != null) {
			hasWindRain = true;
			viewWind.setValues(value, value2);
			findViewById(R.id.node_detail_realtime_wind_c).setVisibility(
					View.VISIBLE);
		} else {
			findViewById(R.id.node_detail_realtime_wind_c).setVisibility(
					View.GONE);
		}
		// Rainfall is summed over the history list rather than taken from the latest reading.
		value = MonitorUtil.getSumValue(node, eis, MonitorUtil.CODE_RAINFALL, true);
		CupWidget viewRain = (CupWidget) findViewById(R.id.node_detail_realtime_rain);
		if (value != null) {
			hasWindRain = true;
			viewRain.setValue(value);
			findViewById(R.id.node_detail_realtime_rain_c).setVisibility(
					View.VISIBLE);
			((TextView) findViewById(R.id.node_detail_realtime_raintext))
					.setText(getResources().getString(
							R.string.node_detail_realtime_rain, value));
		}
		else {
			findViewById(R.id.node_detail_realtime_rain_c)
					.setVisibility(View.GONE);
		}
		findViewById(R.id.node_detail_realtime_windrain).setVisibility(
				hasWindRain ? View.VISIBLE : View.GONE);
		
		findViewById(R.id.node_detail_realtime_sep).setVisibility((hasTempHumi && hasWindRain) ? View.VISIBLE : View.GONE);
		findViewById(R.id.node_detail_realtime).setVisibility(
				(hasTempHumi || hasWindRain) ? View.VISIBLE : View.GONE);
	}

	private void showRealtime() {
		// Converts the latest reading through the node's monitors; an empty result hides the list.
		// The time header is formatted as (year-month-day hour:minute:second).
		List<EnvInfoDetail> list = MonitorUtil.convert(latest, node);
		if (list == null || list.isEmpty()) {
			findViewById(R.id.node_detail_list).setVisibility(View.GONE);
			return;
		}

		((TextView) findViewById(R.id.node_detail_list_time))
				.setText(String.format("(%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS)", latest.getTime()));
		((EnvInfoDetailListView) findViewById(R.id.node_detail_realtime_list))
				.updateEnvInfo(list, null, 0, R.layout.detail_node_envinfo2);

		findViewById(R.id.node_detail_list).setVisibility(View.VISIBLE);
	}

	private void showChart() {
		if (node == null || eis == null || eis.isEmpty())
			return;

		LinearLayout viewChart = (LinearLayout) findViewById(R.id.node_detail_24_c);
		// Clears the previous chart view so a reload does not stack a second chart.
		viewChart.removeAllViews();
		
		chart = new HourChartSwitcher(this, node.getMonitorsArray(), eis);

		List<String> monitors = chart.getMonitors();
		
		// The adapter is cleared and refilled from the new switcher so the spinner positions match
		// its charts; a null monitor list leaves it empty.
		adapterMonitors.clear();
		if (monitors != null) {
			for (String m : monitors) {
				adapterMonitors.add(m);
			}
		}
		adapterMonitors.notifyDataSetChanged();
		
		View view = chart.getView();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				ValueUtil.dip2px(this, 200));
		view.setLayoutParams(lp);
		view.setBackgroundColor(getResources().getColor(
				android.R.color.transparent));
		viewChart.addView(view);
	}

	private void showLoading() {
		viewStatus.setText(R.string.loading_data);
		viewProgress.setVisibility(View.VISIBLE);
		viewLoading.setVisibility(View.VISIBLE);
		viewForm.setVisibility(View.GONE);
	}
	
	private void showError(String msg, boolean showReload) {
		viewStatus.setText(msg);
		viewProgress.setVisibility(View.GONE);
		viewLoading.setVisibility(View.VISIBLE);
		viewForm.setVisibility(View.GONE);
		buttonReload.setVisibility(showReload ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopLoading();
	}

	private void startLoading() {
		// A request already running is left alone, so repeated reload clicks do not overlap.
		if (api.isRunning())
			return;

		showLoading();
		
		// Captured before the post, so the callback overwrites the node only when it was not
		// already known; in that case ApiNodeDetail is sent in place of null.
		final boolean hasNode = node != null;
		ApiNodeDetail.setParams(api, tmid);
		api.post(new ApiCallback(true, this) {
			@Override
			@SuppressWarnings("unchecked")
			public void onCallback(ApiResult result) {
				if (result.isSucceed()) {
					if (!hasNode) {
						node = (Node) result.getData(0);
					}
					latest = (EnvInfo) result.getData(1);
					eis = (List<EnvInfo>) result.getData(2);
					renderData();
				} else {
					// Shows the server's message together with the reload button.
					showError(result.getMsg(), true);
				}
			}
		},
				hasNode ? null : new ApiNodeDetail(),
				new ApiRealtimeNode(),
				new ApiEnvInfo24());
	}

	/**
	 * Called from onStop so a pending request is stopped when the activity is no longer visible.
	 */
	private void stopLoading() {
		api.stop();
	}
}
