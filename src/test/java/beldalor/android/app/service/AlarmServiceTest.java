/*
 * Checks AlarmService as started by MainActivity and by the settings alert toggle. started() skips
 * ahead to the next AlarmService intent an activity started. run() builds and starts the service
 * on that intent, waits until it stops itself, and checks whether exactly one alertcheck request
 * reached the server and whether an alarm is scheduled. Notifications and alarms live in the
 * system services held by the two fields, so each run's assertions see what earlier runs in the
 * same test left. The server's alert data is changed through the API and restored, because the
 * server is shared by every test in the JVM.
 */
package beldalor.android.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import beldalor.android.api.DefaultInvoker;
import beldalor.android.api.actions.ApiAlertEdit;
import beldalor.android.api.actions.ApiRegionList;
import beldalor.android.app.AlertActivity;
import beldalor.android.app.App;
import beldalor.android.app.MainActivity;
import beldalor.android.app.R;
import beldalor.android.app.SettingActivity;
import beldalor.android.model.region.Region;
import beldalor.android.test.ServerRule;

/**
 * The alert check: started by the main screen and the settings toggle, it posts or removes the
 * notification that opens the current alerts, and keeps or cancels its alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {

	@Rule
	public ServerRule server = new ServerRule();

	private final NotificationManager notifications = (NotificationManager) App.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * The shadow lets the test list and inspect scheduled alarms.
	 */
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) App.getApp().getSystemService(Context.ALARM_SERVICE));

	@SuppressWarnings("unchecked")
	private static MainActivity signInAndOpenMain() {
		ServerRule.signIn();
		App.getApp().setDeviceId("robolectric");
		App.getApp().setRegions((List<Region>) new DefaultInvoker().get(new ApiRegionList()).getData(0));
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * The next AlarmService start, past other services started meanwhile.
	 */
	private static Intent started(Activity activity) {
		Intent intent;
		do {
			// Each call removes one intent from the queue, so starts of other services are used up
			// here.
			intent = shadowOf(activity).getNextStartedService();
		} while (!intent.getComponent().getClassName().equals(AlarmService.class.getName()));
		return intent;
	}

	/**
	 * Runs the service on the intent as the system would, until it stops; it asked the server
	 * and kept its alarm, or did neither.
	 */
	private void run(Intent intent, boolean asks) {
		int asked = ServerRule.received("alertcheck").size();
		// Flags 0 and start id 1 stand for a single start by the system.
		AlarmService service = Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1).get();
		ServerRule.await(() -> shadowOf(service).isStoppedBySelf());
		assertEquals(asks ? asked + 1 : asked, ServerRule.received("alertcheck").size());
		// An alarm must be scheduled exactly when the server was asked.
		assertEquals(asks, !alarms.getScheduledAlarms().isEmpty());
	}

	private static void setDisabled(boolean disabled) {
		DefaultInvoker api = new DefaultInvoker();
		// Alert 1 is rewritten with the same fields each time, and only the disabled flag changes.
		// The edit must succeed or the test stops here.
		ApiAlertEdit.setParams(api, 1, "13912345678", "1号大棚东侧", "AHM", 1, 50, 3, null, null, "湿度过高注意通风", disabled);
		assertTrue(api.get(new ApiAlertEdit()).isSucceed());
	}

	@Test
	public void mainScreenChecksAndTheNotificationOpensTheCurrentAlerts() {
		MainActivity main = signInAndOpenMain();
		run(started(main), true);
		Notification notification = shadowOf(notifications).getNotification(0);
		// The ticker text counts the current alerts, one here.
		assertEquals("有 1 项预警提醒，请及时处理。", notification.tickerText.toString());

		// The notification's PendingIntent keeps the intent it would send, so AlertActivity is
		// built directly from it.
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		AlertActivity activity = Robolectric.buildActivity(AlertActivity.class, intent).setup().get();
		ServerRule.await(() -> activity.findViewById(R.id.alert_form).getVisibility() == View.VISIBLE);
		ListView list = (ListView) activity.findViewById(R.id.alert_list);
		assertEquals(1, list.getCount());
		// The single current alert's header shows "1." followed by the place text set in
		// setDisabled.
		assertEquals("1.1号大棚东侧", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.alert_detail_header_left)).getText().toString());
		assertEquals("alertcurrent", ServerRule.last("alertcurrent").get("action"));
	}

	@Test
	public void noAlarmRemovesTheNotificationAndToggleOffOrSignOutCancels() {
		MainActivity main = signInAndOpenMain();
		Intent intent = started(main);
		run(intent, true);
		try {
			// The finally block re-enables the alert, so later tests in the same JVM find the
			// server data unchanged.
			setDisabled(true);
			// With the alert disabled, the check still asks the server and keeps its alarm, but
			// notification 0 is removed.
			run(intent, true);
			assertNull(shadowOf(notifications).getNotification(0));
		} finally {
			setDisabled(false);
		}

		// the settings toggle: off cancels the alarm without asking, on asks again
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.setting_conf_alert).performClick();
		// The first click turns alerts off: the service cancels its alarm without asking the
		// server.
		run(started(settings), false);
		settings.findViewById(R.id.setting_conf_alert).performClick();
		run(started(settings), true);

		// signed out, the next alarm cancels itself
		intent = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
		settings.findViewById(R.id.setting_logout).performClick();
		run(intent, false);
	}
}
