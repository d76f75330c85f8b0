/*
 * Shows the current alerts in a list fetched with the ApiAlertCurrent action, and opens
 * AlertDetailActivity for a tapped row. onCreate wires up the views and starts the first load, and
 * the reload button calls the same startLoading. A status area (message, spinner and reload
 * button) and the list form take turns being visible: showMsg shows the status area and hides the
 * list, and a successful non-empty result reverses that. The single invoker field is stopped in
 * onStop, and startLoading returns early while that invoker is still running.
 */
package beldalor.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import beldalor.android.api.ApiCallback;
import beldalor.android.api.ApiInvoker;
import beldalor.android.api.ApiResult;
import beldalor.android.api.DefaultInvoker;
import beldalor.android.api.actions.ApiAlertCurrent;
import beldalor.android.ui.DetailActivity;
import beldalor.android.ui.QueryAlertWhiteAdapter;

/**
 * 当前预警
 *
 */
public class AlertActivity extends DetailActivity implements
		AdapterView.OnItemClickListener {

	// 数据API访问对象
	private ApiInvoker api = new DefaultInvoker();

	// 状态区域
	private View viewStatus;
	private View viewProgress;
	private TextView viewMsg;
	private View viewForm;
	private Button viewReload;

	// Adapter
	private QueryAlertWhiteAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert);
		
		viewStatus = findViewById(R.id.alert_status);
		viewProgress = findViewById(R.id.alert_progress);
		viewMsg = (TextView) findViewById(R.id.alert_msg);
		viewForm = findViewById(R.id.alert_form);
		viewReload = (Button) findViewById(R.id.alert_reload);
		viewReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoading(true, true);
			}
		});

		// 设置Title
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_center_title);
		TextView viewTitle = (TextView) findViewById(R.id.ab_center_title);
		viewTitle.setText(R.string.alert_current_title);

		// 初始化ListView
		ListView viewList = (ListView) findViewById(R.id.alert_list);
		adapter = new QueryAlertWhiteAdapter();
		viewList.setAdapter(adapter);
		viewList.setOnItemClickListener(this);
		
		startLoading(true, true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only a positive row id opens the detail screen, and the id is cast to int for EXTRA_ID.
		if (id > 0) {
			Intent intent = new Intent(this, AlertDetailActivity.class);
			intent.putExtra(AlertDetailActivity.EXTRA_ID, (int) id);
			startActivity(intent);
		}
	}

	private void showMsg(String text, boolean showProgress, boolean showReload) {
		viewMsg.setText(text);
		viewProgress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
		viewReload.setVisibility(showReload ? View.VISIBLE : View.GONE);
		viewStatus.setVisibility(View.VISIBLE);
		viewForm.setVisibility(View.GONE);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		stopLoading();
	}
	
	private void clearData() {
		adapter.setList(null);
		adapter.notifyDataSetChanged();
	}
	
	private void stopLoading() {
		api.stop();
	}
	
	private void startLoading(final boolean clearBeforeLoad, boolean showLoading) {
		// While a load is in flight, a second call is dropped rather than queued.
		if (api.isRunning()) {
			return;
		}
		
		if (clearBeforeLoad) {
			clearData();
		}
		
		if (showLoading) {
			showMsg(getResources().getString(R.string.loading_data), true, false);
		}
		
		// 配置API 之后提交至API服务器
		api.clear();
		// No parameters are set, so the current-alert action is posted with an invoker that was
		// just cleared.
		api.post(new ApiCallback(true, this) {
			@Override
			public void onCallback(ApiResult result) {
				if (result.isSucceed()) {
					// When the list was not cleared up front, the old rows stay until this
					// successful result replaces them.
					if (!clearBeforeLoad) {
						clearData();
					}

					adapter.setList((List) result.getData(0));
					adapter.notifyDataSetChanged();
					
					// An empty result shows the empty-data message without a reload button.
					if (adapter.getCount() == 0) {
						showMsg(getResources().getString(R.string.loading_data_empty), false, false);
					} else {
						viewStatus.setVisibility(View.GONE);
						viewForm.setVisibility(View.VISIBLE);
					}
				} else {
					// On failure the reload button is shown, so the user can retry through
					// startLoading(true, true).
					showMsg(getResources().getString(R.string.loading_data_error), false, true);
				}
			}
		}, new ApiAlertCurrent());
	}

}
