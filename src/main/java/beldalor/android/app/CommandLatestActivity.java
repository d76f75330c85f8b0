/*
 * Shows the most recent remote-control requests for one device, whose id and display name arrive
 * as intent extras. onCreate reads the extras, wires the reload button and the list adapter, then
 * calls startLoading. startLoading posts an ApiCommandLatest request through a DefaultInvoker, and
 * its callback fills QueryCommandAdapter. showMsg and the success branch switch between the status
 * panel and the list form. onStop calls api.stop, and any load asked for while the invoker reports
 * running is ignored.
 */
package beldalor.android.app;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import beldalor.android.api.ApiCallback;
import beldalor.android.api.ApiInvoker;
import beldalor.android.api.ApiResult;
import beldalor.android.api.DefaultInvoker;
import beldalor.android.api.actions.ApiCommandLatest;
import beldalor.android.ui.DetailActivity;
import beldalor.android.ui.QueryCommandAdapter;

/**
 * 最新遥控请求
 */
public class CommandLatestActivity extends DetailActivity {
	/**
	 * Extra keys that DeviceDetailActivity fills when it opens this screen from its history menu
	 * item.
	 */
	public static final String EXTRA_ID = "beldalor.android.app.COMMAND_ID";
	public static final String EXTRA_NAME = "beldalor.android.app.COMMAND_NAME";
	private int deviceId;
	private View viewStatus;
	private View viewProgress;
	private TextView viewMsg;
	private View viewForm;
	private Button viewReload;
	private QueryCommandAdapter adapter;
	private ApiInvoker api = new DefaultInvoker();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_command_latest);
		Bundle extras = getIntent().getExtras();
		String name = null;
		if (extras != null) {
			// A missing id leaves deviceId at 0, and it is sent as 0 because nothing here checks
			// it.
			deviceId = extras.getInt(EXTRA_ID, 0);
			name = extras.getString(EXTRA_NAME);
		}
		// Defaulting to an empty string keeps the title format from showing "null".
		if (name == null)
			name = "";
		viewStatus = findViewById(R.id.command_latest_status);
		viewProgress = findViewById(R.id.command_latest_progress);
		viewMsg = (TextView) findViewById(R.id.command_latest_msg);
		viewForm = findViewById(R.id.command_latest_form);
		viewReload = (Button) findViewById(R.id.command_latest_reload);
		viewReload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startLoading(true, true);
			}
		});
		getSupportActionBar().setTitle(
				getResources().getString(R.string.command_latest_title_full,
						name));
		ListView viewList = (ListView) findViewById(R.id.command_latest_list);
		adapter = new QueryCommandAdapter();
		viewList.setAdapter(adapter);
		startLoading(true, true);
	}

	/**
	 * Swaps the list form for the status panel; e.g. the error case passes (false, true), so only
	 * the message and the reload button show.
	 */
	private void showMsg(String msg, boolean progress, boolean reload) {
		viewMsg.setText(msg);
		viewProgress.setVisibility(progress ? View.VISIBLE : View.GONE);
		viewReload.setVisibility(reload ? View.VISIBLE : View.GONE);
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

	/**
	 * clearBeforeLoad empties the list before the request, otherwise old rows are dropped only
	 * once a request succeeds; showLoading puts up the loading message first.
	 */
	private void startLoading(final boolean clearBeforeLoad,
			final boolean showLoading) {
		// While a request is running, further calls such as repeated reload taps do nothing rather
		// than queue.
		if (!api.isRunning()) {
			if (clearBeforeLoad)
				clearData();
			if (showLoading)
				showMsg(getResources().getString(R.string.loading_data), true,
						false);
			// Resets the invoker before setParams so only this device id is sent.
			api.clear();
			ApiCommandLatest.setParams(api, deviceId);
			api.post(new ApiCallback(true, this) {

				@Override
				public void onCallback(ApiResult result) {
					if (result.isSucceed()) {
						// In the deferred-clear case, the old rows are removed only now, after
						// success.
						if (!clearBeforeLoad)
							clearData();
						adapter.setList((List) result.getData(0));
						adapter.notifyDataSetChanged();
						// An empty result shows the empty message with no reload button, so the
						// list form stays hidden.
						if (adapter.getCount() == 0) {
							showMsg(getResources().getString(
									R.string.loading_data_empty), false, false);
						} else {
							viewStatus.setVisibility(View.GONE);
							viewForm.setVisibility(View.VISIBLE);
						}
					} else
						showMsg(getResources().getString(
								R.string.loading_data_error), false, true);
				}

			}, new ApiCommandLatest());
		}
	}

}
