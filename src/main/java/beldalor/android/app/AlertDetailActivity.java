/*
 * Shows one alert, identified by the int id in EXTRA_ID, together with its confirmation log, and
 * offers edit and delete from the options menu. onCreate reads the id; if it is missing or not
 * positive, only a not-found message is shown and neither the list nor the menu is set up.
 * startLoading posts ApiAlertDetail and ApiAlertLog in one call and reads their results as data 0
 * and 1. Edit opens AlertEditActivity for a result and reloads on RESULT_OK. Delete asks for
 * confirmation and then runs on its own invoker. Both edit and delete report RESULT_OK back to the
 * caller.
 */
package beldalor.android.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import beldalor.android.api.ApiCallback;
import beldalor.android.api.ApiInvoker;
import beldalor.android.api.ApiResult;
import beldalor.android.api.DefaultInvoker;
import beldalor.android.api.actions.ApiAlertDel;
import beldalor.android.api.actions.ApiAlertDetail;
import beldalor.android.api.actions.ApiAlertLog;
import beldalor.android.model.alert.AlertInfo;
import beldalor.android.model.alert.AlertLog;
import beldalor.android.ui.DetailActivity;
import beldalor.android.ui.QueryAlertLogAdapter;
import beldalor.android.util.AlertUtil;

/**
 * 查看预警详细信息/删除预警
 * 
 * 
 */
public class AlertDetailActivity extends DetailActivity {
	// Intent常量
	public static final String EXTRA_ID = "beldalor.android.app.ALERT_DETAIL_ID";

	// 数据API访问对象
	private ApiInvoker api = new DefaultInvoker();

	/**
	 * Stays 0 when the intent has no extras, and any id of 0 or below is treated as not found.
	 */
	private int alertId;
	
	// 状态区域
	private View viewStatus;
	private View viewProgress;
	private TextView viewMsg;
	private View viewForm;
	private Button viewReload;
	private View viewNoList;

	// 预警确认历史记录
	private QueryAlertLogAdapter adapter;
	private ListView viewList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_detail);

		viewStatus = findViewById(R.id.alert_detail_status);
		viewProgress = findViewById(R.id.alert_detail_progress);
		viewMsg = (TextView) findViewById(R.id.alert_detail_msg);
		viewForm = findViewById(R.id.alert_detail_form);
		viewReload = (Button) findViewById(R.id.alert_detail_reload);
		viewNoList = findViewById(R.id.alert_detail_no_list);
		viewReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoading(true, true);
			}
		});

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			alertId = extras.getInt(EXTRA_ID, 0);
		}

		// In this branch adapter and viewList stay null; showMsg hides the reload button, so
		// nothing reaches clearData.
		if (alertId <= 0) {
			showMsg(getResources().getString(R.string.alert_detail_not_found), false, false);
		} else {
			viewList = (ListView) findViewById(R.id.alert_detail_list);
			adapter = new QueryAlertLogAdapter();
			viewList.setAdapter(adapter);
			startLoading(true, true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The edit/delete menu is inflated only for a positive id.
		if (alertId > 0) {
			getMenuInflater().inflate(R.menu.alert_detail, menu);
		}
		return true;
	}

	private void performDelete(int id) {
		final ProgressDialog dlg = new ProgressDialog(this);
		dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dlg.setCancelable(true);
		dlg.setCanceledOnTouchOutside(false);
		dlg.setTitle(R.string.text_tip);
		dlg.setMessage("正在删除，请稍候 …");
		dlg.show();

		// 配置API 之后提交至API服务器
		ApiInvoker api = new DefaultInvoker();
		// A fresh local invoker is used, so the delete is not blocked by the field's isRunning
		// check and is not stopped by onStop.
		ApiAlertDel.setParams(api, id);
		api.post(new ApiCallback(true, this) {
			@Override
			public void onCallback(ApiResult result) {
				dlg.dismiss();
				// The dialog is dismissed either way. Success sets RESULT_OK and closes the
				// screen, and failure toasts the server message.
				if (result.isSucceed()) {
					setResult(RESULT_OK, null);
					finish();
				} else {
					Toast.makeText(AlertDetailActivity.this, result.getMsg(),
							Toast.LENGTH_LONG).show();
				}
			}
		}, new ApiAlertDel());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handle = true;

		if (item.getItemId() == R.id.alert_detail_action_edit) {
			Intent intent = new Intent(this, AlertEditActivity.class);
			intent.putExtra(AlertEditActivity.EXTRA_ID, alertId);
			// Request code 0 is the only one used; onActivityResult checks only resultCode.
			startActivityForResult(intent, 0);
		} else if (item.getItemId() == R.id.alert_detail_action_del) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setTitle(getResources().getString(R.string.text_confirm))
					.setMessage(getResources().getString(R.string.confirm_delete))
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							performDelete(alertId);
						}
					}).setNegativeButton("取消", null).create().show();
		} else {
			// Items other than edit and delete fall through to the superclass handling.
			handle = super.onOptionsItemSelected(item);
		}

		return handle;
	}

	private void showMsg(String text, boolean showProgress, boolean showReload) {
		viewMsg.setText(text);
		viewProgress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
		viewReload.setVisibility(showReload ? View.VISIBLE : View.GONE);
		viewStatus.setVisibility(View.VISIBLE);
		viewForm.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a successful edit, RESULT_OK is passed on to this screen's caller and the detail
		// is reloaded with the list cleared and the spinner shown.
		if (resultCode == RESULT_OK) {
			this.setResult(RESULT_OK, null);
			startLoading(true, true);
		}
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

	/**
	 * 显示基本信息
	 * 
	 * @param info
	 */
	private void showInfo(AlertInfo info) {
		TextView viewStu = (TextView) findViewById(R.id.alert_detail_info_status);
		// The status text and its colour are both derived from info.getStatus() through AlertUtil.
		viewStu.setTextColor(AlertUtil.getStatusColor(info.getStatus(), false));
		viewStu.setText(AlertUtil.getStatusName(info.getStatus()));
		
		TextView viewLoc = (TextView) findViewById(R.id.alert_detail_info_location);
		viewLoc.setText(info.getLocationFull());
		
		TextView viewCon = (TextView) findViewById(R.id.alert_detail_info_condition);
		viewCon.setText(info.getCondition());
		
		TextView viewUsr = (TextView) findViewById(R.id.alert_detail_info_user);
		viewUsr.setText(info.getUsers());
		
		TextView viewTim = (TextView) findViewById(R.id.alert_detail_info_time);
		viewTim.setText(info.getTimespan());
		
		TextView viewVal = (TextView) findViewById(R.id.alert_detail_info_value);
		viewVal.setText(info.getValue());
		
		TextView viewDes = (TextView) findViewById(R.id.alert_detail_info_desc);
		viewDes.setText(info.getDesc());
		
		TextView viewMtd = (TextView) findViewById(R.id.alert_detail_info_method);
		// The method is shown by its AlertUtil name rather than as its raw value.
		viewMtd.setText(AlertUtil.getAlertMethodName(info.getMethod()));
	}
	
	private void stopLoading() {
		api.stop();
	}
	
	private void startLoading(final boolean clearBeforeLoad, boolean showLoading) {
		// While a detail load is in flight, a reload tap is ignored.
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
		// alertId is the only parameter set before the detail and log actions are posted together.
		ApiAlertDetail.setParams(api, alertId);
		api.post(new ApiCallback(true, this) {
			@Override
			public void onCallback(ApiResult result) {
				if (result.isSucceed()) {
					if (!clearBeforeLoad) {
						clearData();
					}

					AlertInfo info = (AlertInfo) result.getData(0);
					// A successful call with no alert object shows not-found with no reload
					// button.
					if (info == null) {
						showMsg(getResources().getString(R.string.alert_detail_not_found), false, false);
					} else {
						showInfo(info);
						
						List<AlertLog> alertList = (List<AlertLog>) result.getData(1);
						// A missing or empty log replaces the list with the no-log view. The
						// adapter is already empty here, because clearData ran on both paths.
						if (alertList == null || alertList.isEmpty()) {
							viewNoList.setVisibility(View.VISIBLE);
							viewList.setVisibility(View.GONE);
						} else {
							adapter.setList(alertList);
							adapter.notifyDataSetChanged();
							
							viewNoList.setVisibility(View.GONE);
							viewList.setVisibility(View.VISIBLE);
						}
						
						// The form is revealed once the info is shown, whichever log branch ran.
						viewStatus.setVisibility(View.GONE);
						viewForm.setVisibility(View.VISIBLE);
					}
				} else {
					// Any failed result shows the error message together with the reload button.
					showMsg(getResources().getString(R.string.loading_data_error), false, true);
				}
			}
		}, new ApiAlertDetail(), new ApiAlertLog());
	}

}
