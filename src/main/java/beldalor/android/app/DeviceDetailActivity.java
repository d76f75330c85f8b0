/*
 * Form that sends a manual command to one device, choosing up, down or close plus a duration in
 * seconds. Id and name arrive as extras, and the optional type and location rows are filled only
 * when non-empty. An id of 0 or less shows an error, skips all control wiring and hides the menu.
 * The duration comes back from SecondSelectDialogFragment through onSelect. startLoading maps the
 * spinner position to a DeviceUtil open value and posts ApiDeviceManual, and the result comes back
 * through showError. The history menu item opens CommandLatestActivity for the same device.
 */
package beldalor.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import beldalor.android.api.ApiCallback;
import beldalor.android.api.ApiInvoker;
import beldalor.android.api.ApiResult;
import beldalor.android.api.DefaultInvoker;
import beldalor.android.api.actions.ApiDeviceManual;
import beldalor.android.app.fragment.SecondSelectDialogFragment;
import beldalor.android.ui.DetailActivity;
import beldalor.android.util.DeviceUtil;
import beldalor.android.util.Util;

public class DeviceDetailActivity extends DetailActivity implements
		SecondSelectDialogFragment.OnSelectListener {
	public static final String EXTRA_ID = "beldalor.android.app.DEVICE_DETAIL_ID";
	public static final String EXTRA_NAME = "beldalor.android.app.DEVICE_DETAIL_NAME";
	public static final String EXTRA_TYPE = "beldalor.android.app.DEVICE_DETAIL_TYPE";
	public static final String EXTRA_LOCATION = "beldalor.android.app.DEVICE_DETAIL_LOCATION";
	private int deviceId;
	private String deviceName;
	/**
	 * Duration sent with the command; it starts at 10, onSelect replaces it, and it is still sent
	 * when close is chosen.
	 */
	private int seconds;
	private View viewLoading;
	private View viewForm;
	private View viewProgress;
	private TextView viewError;
	private Spinner viewOpen;
	private View viewTime;
	private Button buttonSeconds;
	private ApiInvoker api = new DefaultInvoker();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_detail);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			deviceId = extras.getInt(EXTRA_ID, 0);
			deviceName = extras.getString(EXTRA_NAME);
			String type = extras.getString(EXTRA_TYPE);
			if (!Util.isEmpty(type)) {
				findViewById(R.id.device_detail_type_container).setVisibility(
						View.VISIBLE);
				((TextView) findViewById(R.id.device_detail_type))
						.setText(type);
			}
			String location = extras.getString(EXTRA_LOCATION);
			if (!Util.isEmpty(location)) {
				findViewById(R.id.device_detail_location_container)
						.setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.device_detail_location))
						.setText(location);
			}
		}
		viewLoading = findViewById(R.id.device_detail_status);
		viewForm = findViewById(R.id.device_detail_form);
		viewTime = findViewById(R.id.device_detail_time_container);
		viewProgress = findViewById(R.id.device_detail_progress);
		viewError = (TextView) findViewById(R.id.device_detail_error);
		// With no valid id, the spinner, time button, send button and title are never set up, and
		// onCreateOptionsMenu leaves out the history item.
		if (deviceId <= 0)
			showError(getResources().getString(R.string.device_detail_error));
		else {
			if (deviceName == null)
				deviceName = "";
			viewOpen = (Spinner) findViewById(R.id.device_detail_open);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.spinner_data_search_item);
			// Adding order fixes positions 0, 1 and 2, which startLoading maps back to OPEN_UP,
			// OPEN_DOWN and OPEN_CLOSE; reordering here means changing that mapping too.
			adapter.add(DeviceUtil.getOpenName(DeviceUtil.OPEN_UP));
			adapter.add(DeviceUtil.getOpenName(DeviceUtil.OPEN_DOWN));
			adapter.add(DeviceUtil.getOpenName(DeviceUtil.OPEN_CLOSE));
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			viewOpen.setAdapter(adapter);
			viewOpen.setSelection(0);
			viewOpen.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Position 2 (close) hides the duration row, and any earlier message is
					// cleared on each selection.
					viewTime.setVisibility(position == 2 ? View.GONE
							: View.VISIBLE);
					viewError.setText("");
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}

			});
			seconds = 10;
			buttonSeconds = (Button) findViewById(R.id.device_detail_time);
			// Initial label "10秒"; after a pick, onSelect writes the minute-and-second form
			// instead.
			buttonSeconds.setText(String.valueOf(seconds) + "秒");
			buttonSeconds.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pickSeconds();
				}
			});
			findViewById(R.id.device_detail_send)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							startLoading();
						}

					});
			getSupportActionBar().setTitle(
					getResources().getString(
							R.string.device_detail_title_full, deviceName));
			viewForm.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		if (deviceId > 0) {
			getMenuInflater().inflate(R.menu.device_detail, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.device_detail_action_history) {
			Intent intent = new Intent(this, CommandLatestActivity.class);
			intent.putExtra(CommandLatestActivity.EXTRA_ID, deviceId);
			// For a valid id, deviceName has already been defaulted to "" rather than null.
			intent.putExtra(CommandLatestActivity.EXTRA_NAME, deviceName);
			startActivity(intent);
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	private void pickSeconds() {
		// The current seconds value is passed in as the starting choice, and the pick returns
		// through onSelect because this activity is the listener.
		SecondSelectDialogFragment dialog = new SecondSelectDialogFragment(
				this, seconds);
		dialog.show(getSupportFragmentManager(), "SecondSelect");
	}

	@Override
	public void onSelect(int seconds) {
		this.seconds = seconds;
		// Splits into minutes and seconds: 90 gives "1分30秒", 120 gives "2分" since zero seconds are
		// dropped after minutes, and 45 gives "45秒".
		int min = seconds / 60;
		int sec = seconds % 60;
		String time = "";
		if (min > 0)
			time += min + "分";
		if (min == 0 || sec > 0)
			time += sec + "秒";
		buttonSeconds.setText(time);
		viewError.setText("");
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopLoading();
	}

	private void showLoading() {
		viewProgress.setVisibility(View.VISIBLE);
		viewLoading.setVisibility(View.VISIBLE);
		viewForm.setVisibility(View.GONE);
	}

	/**
	 * Used for both failure and success messages; it hides the progress panel and brings the form
	 * back with the text in viewError.
	 */
	private void showError(String msg) {
		viewProgress.setVisibility(View.GONE);
		viewLoading.setVisibility(View.GONE);
		viewForm.setVisibility(View.VISIBLE);
		viewError.setText(msg);
	}

	private void startLoading() {
		if (!api.isRunning()) {
			int pos = viewOpen.getSelectedItemPosition();
			// Close is accepted with any seconds value, while up and down need a positive
			// duration.
			if (pos != 2 && seconds <= 0)
				showError(getResources().getString(
						R.string.device_detail_error_seconds));
			else {
				showLoading();
				viewError.setText("");
				// spinner positions map to open values 1, 2, 0
				int value = DeviceUtil.OPEN_UP;
				if (pos == 1)
					value = DeviceUtil.OPEN_DOWN;
				else if (pos == 2)
					value = DeviceUtil.OPEN_CLOSE;
				// The seconds value goes into the request even for close, where the duration row
				// is hidden.
				ApiDeviceManual.setParams(api, deviceId, value, seconds);
				api.post(new ApiCallback(true, this) {

					@Override
					public void onCallback(ApiResult result) {
						if (result.isSucceed()) {
							// Success shows a fixed string, and failure shows the message carried
							// by the result.
							showError(getResources().getString(
									R.string.device_detail_succeed));
						} else
							showError(result.getMsg());
					}

				}, new ApiDeviceManual());
			}
		}
	}

	private void stopLoading() {
		api.stop();
	}
}
