/*
 * Runs a periodic alert check. Each time the service handles an intent, it either cancels its
 * alarm or fetches the alert count, updates the notification and re-arms an alarm whose
 * PendingIntent starts this same service again. The loop keeps going only while the alarm
 * preference is on and the user is logged in.
 */
package beldalor.android.app.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import beldalor.android.api.ApiInvoker;
import beldalor.android.api.ApiResult;
import beldalor.android.api.DefaultInvoker;
import beldalor.android.api.actions.ApiAlertCheck;
import beldalor.android.app.AlertActivity;
import beldalor.android.app.App;
import beldalor.android.app.R;
import beldalor.android.util.ConstUtil;

public class AlarmService extends IntentService {
	/**
	 * 监控执行间隔（毫秒）
	 */
	private static final int DELAY = 180000;
	
	/**
	 * 监控Action
	 */
	public static final String ACTION = "beldalor.android.app.ALARM_ACTION";
	
	/**
	 * 全局闹铃管理器
	 */
	private AlarmManager alarmManager = null;
	
	/**
	 * 当前Service的行为
	 */
	private PendingIntent alarmIntent = null;
	
	/**
	 * 构造方法
	 */
	public AlarmService() {
		super("AlarmService");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		this.alarmManager = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
		// Targets this service with request code 0, so the cancel and the re-arm below act on the
		// same alarm. Setting an alarm with an equal PendingIntent replaces the earlier one.
		this.alarmIntent = PendingIntent.getService(this, 0, 
				new Intent(this, AlarmService.class), 0);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// 获取设置是否启动闹铃
		SharedPreferences preference = this.getSharedPreferences(App.PREF_CONFIG,
				Context.MODE_PRIVATE);
		// The preference defaults to true, so checking stays on until it is switched off.
		boolean alarm = preference.getBoolean(ConstUtil.PREF_ALARM_CHECK, true);
		
		// 如果未启动闹铃
		if(!alarm || !App.getApp().isLogined()) {
			// 关闭闹铃
			if(this.alarmManager != null)
				this.alarmManager.cancel(alarmIntent);
		}
		// 如果启动闹铃
		else{
			// checkAlarm catches its own exceptions, so a failed check still re-arms the alarm.
			this.checkAlarm();
			
			if(this.alarmManager != null)
				// 重启设置
				this.alarmManager.setInexactRepeating(
						AlarmManager.ELAPSED_REALTIME_WAKEUP, 
						SystemClock.elapsedRealtime() + DELAY, DELAY, alarmIntent);
		}
	}

	/**
	 * 执行警报检测操作
	 */
	private void checkAlarm() {
		try {
			// 创建API调用接口
			ApiInvoker api = new DefaultInvoker();
			
			// 警报检测
			ApiResult result = api.get(new ApiAlertCheck());
			
			if (result.isSucceed()) {
				Integer count = (Integer) result.getData(0);
				count = (count == null ? 0 : count);
				
				// 处理警报信息
				if (App.getApp().getAlertNotify() != count) {
					// A missing count counts as 0. The notification is only posted or removed when
					// the count differs from the stored one, so an unchanged count of 3 adds
					// nothing on each 3-minute run.
					App.getApp().setAlertNotify(count);

					NotificationManager notifyMgr = (NotificationManager) this
							.getSystemService(Context.NOTIFICATION_SERVICE);

					if (count > 0) {
						Intent intent = new Intent(this, AlertActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						Notification notification = new Notification();
						notification.icon = R.drawable.ic_launcher;
						notification.tickerText = String.format("有 %d 项预警提醒，请及时处理。", count);
						notification.setLatestEventInfo(this, "预警提醒",
								notification.tickerText, PendingIntent
										.getActivity(this, 0, intent, 0));

						// Id 0 makes each notification replace the previous one, and cancel(0)
						// below removes it once the count drops to 0.
						notifyMgr.notify(0, notification);
					} else
						notifyMgr.cancel(0);
				}
			}
		} catch (Exception ex) {
			Log.e("ALARM", "Alert check failed", ex);
		}
	}
}
