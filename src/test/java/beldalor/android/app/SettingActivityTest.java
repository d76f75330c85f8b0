/*
 * Checks the settings screen for a signed-in user: the shown name, role text and version. Each
 * toggle click writes false to the "pref" preferences and shows a toast, and only the alert toggle
 * starts AlarmService. A freshly built screen shows both toggles as saved, and the update and
 * report rows start their activities.
 */
package beldalor.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import beldalor.android.app.service.AlarmService;
import beldalor.android.test.ServerRule;

/**
 * The settings page: the user, the version, the two toggles kept in prefs, check update and
 * feedback (logout is LogoutTest's).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void showsTheUserAndSavesTheToggles() {
		ServerRule.signIn();
		App app = App.getApp();
		// The name field on the screen is checked against this value, so it is set on App before
		// the activity is built.
		app.setUserName(ServerRule.USER);
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(ServerRule.USER, ((TextView) activity.findViewById(R.id.setting_user_name)).getText().toString());
		assertEquals("基地管理员", ((TextView) activity.findViewById(R.id.setting_user_type)).getText().toString());
		assertEquals("v0.9_m171104", ((TextView) activity.findViewById(R.id.setting_conf_update)).getText().toString());

		SharedPreferences prefs = app.getSharedPreferences("pref", Context.MODE_PRIVATE);
		activity.findViewById(R.id.setting_conf_alert).performClick();
		// Reading with a default of true makes the check fail if the click wrote nothing.
		assertFalse(prefs.getBoolean("alarmCheck", true));
		// Turning alerts off starts AlarmService, while turning update checks off starts no
		// service, as the null after the second click shows.
		assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("预警提醒已关闭。", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.setting_conf_update_auto).performClick();
		assertFalse(prefs.getBoolean("checkUpdate", true));
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals("自动检查更新已关闭。", ShadowToast.getTextOfLatestToast());

		// both come back as saved
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// A second activity reads the stored values, so unchecked boxes here prove the saved prefs
		// set them and not the first screen's state.
		assertFalse(((CheckBox) again.findViewById(R.id.setting_conf_alert)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.setting_conf_update_auto)).isChecked());

		// Only the target of each started intent is checked; the opened screens are never built.
		again.findViewById(R.id.setting_update).performClick();
		assertEquals(CheckUpdateActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		again.findViewById(R.id.setting_report).performClick();
		assertEquals(ReportActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
