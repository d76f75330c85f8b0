/*
 * Drives AlertEditActivity and its phone and location pickers under Robolectric against
 * ServerRule. Each editor test opens the activity through open, which signs in, loads the regions,
 * passes the id (0 for a new alert) and waits for the container. Picker activities are built from
 * the intent the editor started, and their result is handed back to the editor with receiveResult.
 * Assertions read the last request the server got through sent, so they check exact wire values,
 * such as the limit written with two decimals.
 */
package beldalor.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import beldalor.android.api.DefaultInvoker;
import beldalor.android.api.actions.ApiAlertDel;
import beldalor.android.api.actions.ApiAlertList;
import beldalor.android.api.actions.ApiRegionList;
import beldalor.android.model.alert.AlertInfo;
import beldalor.android.model.region.Region;
import beldalor.android.model.user.UserPhone;
import beldalor.android.test.ServerRule;
import beldalor.android.ui.PhoneListView;
import beldalor.android.util.GsonUtil;
import beldalor.android.util.MonitorUtil;
import beldalor.android.util.Util;

/**
 * Adding and editing an alert, with the phone and location pickers, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertEditActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Signs in and loads the region list before the activity is built, so both are in place when
	 * it starts. Id 0 opens the add form, and any other id loads that alert.
	 */
	@SuppressWarnings("unchecked")
	private static AlertEditActivity open(int id) {
		ServerRule.signIn();
		App.getApp().setRegions((List<Region>) new DefaultInvoker().get(new ApiRegionList()).getData(0));
		AlertEditActivity activity = Robolectric.buildActivity(AlertEditActivity.class,
				new Intent(App.getApp(), AlertEditActivity.class).putExtra(AlertEditActivity.EXTRA_ID, id)).setup().get();
		ServerRule.await(() -> activity.findViewById(R.id.alert_edit_container).getVisibility() == View.VISIBLE);
		return activity;
	}

	private static TextView field(Activity activity, int id) {
		return (TextView) activity.findViewById(id);
	}

	private static Spinner spinner(Activity activity, int id) {
		return (Spinner) activity.findViewById(id);
	}

	/**
	 * Sets the day counted from today in the date button's picker.
	 */
	private static void date(Activity activity, int button, int days) {
		activity.findViewById(button).performClick();
		// getLatestDialog returns the picker just opened by the click, so no other dialog may open
		// between the two lines.
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		// Calendar.add rolls over month and year, so days = 1 on the last day of a month still
		// gives a valid date.
		day.add(Calendar.DATE, days);
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		// The positive button applies the date. Idling the main looper lets work posted by the
		// dialog run before the caller reads or saves the field.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The request's fields, joined by "|".
	 */
	private static String sent(String action, String... names) {
		// The most recent request of the action comes back as a name-to-value map. A name that is
		// absent prints as null, so names (a, b) with only a = x sent give "x|null|".
		Map<String, String> request = ServerRule.last(action);
		StringBuilder sb = new StringBuilder();
		for (String name : names) {
			sb.append(request.get(name)).append('|');
		}
		return sb.toString();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void addsAnAlertWithPickedPhonesAndLocation() {
		AlertEditActivity activity = open(0);
		// Id 0 gives the add title and a phone field already filled in.
		assertEquals("新增预警", activity.getSupportActionBar().getTitle());
		assertEquals("13912345678", field(activity, R.id.alert_edit_phone).getText().toString());

		activity.findViewById(R.id.alert_edit_phone_select).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The picker is a separate activity built from the started intent. Its rows are tagged
		// with phone numbers, and the await holds until the list has loaded.
		PhoneSelectActivity phones = Robolectric.buildActivity(PhoneSelectActivity.class, intent).setup().get();
		View list = phones.findViewById(R.id.phone_select_list);
		ServerRule.await(() -> list.findViewWithTag("13800001111") != null);
		list.findViewWithTag("13800001111").performClick();
		list.findViewWithTag("13600003333").performClick();
		shadowOf(phones).clickMenuItem(R.id.select_action_accept);
		// The picked numbers come back joined by a comma in tap order.
		shadowOf(activity).receiveResult(intent, shadowOf(phones).getResultCode(), shadowOf(phones).getResultIntent());
		assertEquals("13800001111,13600003333", field(activity, R.id.alert_edit_phone).getText().toString());

		activity.findViewById(R.id.alert_edit_location_select).performClick();
		intent = shadowOf(activity).getNextStartedActivity();
		NodeSelectActivity nodes = Robolectric.buildActivity(NodeSelectActivity.class, intent).setup().get();
		View nodeList = nodes.findViewById(R.id.node_select_list);
		// Node rows are tagged with an Integer id, so the lookup passes the int 3, not a string.
		ServerRule.await(() -> nodeList.findViewWithTag(3) != null);
		nodeList.findViewWithTag(3).performClick();
		shadowOf(activity).receiveResult(intent, shadowOf(nodes).getResultCode(), shadowOf(nodes).getResultIntent());
		assertEquals("2号大棚中部", field(activity, R.id.alert_edit_location).getText().toString());

		// The category position comes from MonitorUtil.getIndex, so the test does not rely on the
		// category order. Symbol position 3 is sent as compare 4, and method position 1 as
		// alertMethod 2, as the assertion below shows.
		spinner(activity, R.id.alert_edit_category).setSelection(MonitorUtil.getIndex("STP"));
		spinner(activity, R.id.alert_edit_symbol).setSelection(3);
		field(activity, R.id.alert_edit_limit).setText("12.5");
		spinner(activity, R.id.alert_edit_method).setSelection(1);
		date(activity, R.id.alert_edit_from, 1);
		date(activity, R.id.alert_edit_to, 1);
		// The surrounding spaces are trimmed before sending, and the limit 12.5 is sent as 12.50.
		field(activity, R.id.alert_edit_desc).setText(" 地温偏低 ");
		activity.findViewById(R.id.alert_edit_save).performClick();
		// Saving finishes the activity once the add succeeds; only then are the recorded requests
		// inspected.
		ServerRule.await(() -> activity.isFinishing());
		// saved: remove it again, leaving the data as found
		DefaultInvoker api = new DefaultInvoker();
		// The new alert is taken as the last one listed for region 1 and deleted directly, so
		// later tests see the same server data. The assertions still read the alertadd request
		// recorded before the delete.
		ApiAlertList.setParams(api, 1);
		List<AlertInfo> alerts = (List<AlertInfo>) api.get(new ApiAlertList()).getData(0);
		ApiAlertDel.setParams(api, alerts.get(alerts.size() - 1).getId());
		api.get(new ApiAlertDel());
		assertEquals("1|13800001111,13600003333|2号大棚中部|STP|4|12.50|2|地温偏低|0|", sent("alertadd", "regionId", "phone",
				"location", "category", "compare", "limit", "alertMethod", "description", "disabled"));
		// Both pickers were set one day ahead, so both times are compared with Util.today(1) in
		// short form.
		String tomorrow = Util.toStringShort(Util.today(1));
		assertEquals(tomorrow + "|" + tomorrow + "|", sent("alertadd", "startTime", "endTime"));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(qualifiers = "de") // a locale that writes decimals with a comma
	public void editsAnAlertWithItsFieldsLoaded() {
		AlertEditActivity activity = open(3);
		assertEquals("编辑预警", activity.getSupportActionBar().getTitle());
		// Saving without touching any field must send every loaded value back: the limit goes as
		// 10.80 with a point, and startTime is absent, printed as null.
		activity.findViewById(R.id.alert_edit_save).performClick();
		ServerRule.await(() -> activity.isFinishing());
		// saved unchanged: every field was loaded
		assertEquals("3|13800001111|气象站|AWS|2|10.80|2|null|大风|1|", sent("alertedit", "alertId", "phone", "location",
				"category", "compare", "limit", "alertMethod", "startTime", "description", "disabled"));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void refusesInvalidFieldsAndSendsNothing() {
		AlertEditActivity activity = open(0);
		int sent = ServerRule.received("alertadd").size();
		// The first check that fails is the phone: "1234" is not accepted, so the phone field gets
		// an error and nothing is sent.
		field(activity, R.id.alert_edit_phone).setText("13912345678,1234");
		activity.findViewById(R.id.alert_edit_save).performClick();
		assertEquals("请输入正确的手机号码", field(activity, R.id.alert_edit_phone).getError().toString());

		// A fullwidth comma between the numbers passes the phone check, since the next failure is
		// the empty location.
		field(activity, R.id.alert_edit_phone).setText("13912345678，13800001111");
		activity.findViewById(R.id.alert_edit_save).performClick();
		assertEquals("此项不能为空", field(activity, R.id.alert_edit_location).getError().toString());

		field(activity, R.id.alert_edit_location).setText("气象站");
		// A limit that is not a number fails the numeric check.
		field(activity, R.id.alert_edit_limit).setText("十");
		activity.findViewById(R.id.alert_edit_save).performClick();
		assertEquals("请输入正确的数值", field(activity, R.id.alert_edit_limit).getError().toString());

		// -3 passes the numeric check, so the next failure is the dates: a start two days ahead
		// and an end one day ahead give a toast, not a field error.
		field(activity, R.id.alert_edit_limit).setText("-3");
		date(activity, R.id.alert_edit_from, 2);
		date(activity, R.id.alert_edit_to, 1);
		activity.findViewById(R.id.alert_edit_save).performClick();
		assertEquals("开始时间不能晚于结束时间", ShadowToast.getTextOfLatestToast());
		// After idling the looper the add count is unchanged, so none of the four refused saves
		// reached the server, and the form is still shown.
		ShadowLooper.idleMainLooper();
		assertEquals(sent, ServerRule.received("alertadd").size());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.alert_edit_container).getVisibility());
	}

	@Test
	public void phonePickerRefusesNoneAndMoreThanTen() {
		ServerRule.signIn();
		// Built without an intent; the await holds until the signed-in user's own number appears
		// as a row.
		PhoneSelectActivity activity = Robolectric.buildActivity(PhoneSelectActivity.class).setup().get();
		PhoneListView list = (PhoneListView) activity.findViewById(R.id.phone_select_list);
		ServerRule.await(() -> list.findViewWithTag("13912345678") != null);
		// Accepting with nothing selected shows a toast instead of finishing.
		shadowOf(activity).clickMenuItem(R.id.select_action_accept);
		assertEquals("请至少选择一项", ShadowToast.getTextOfLatestToast());

		List<UserPhone> many = new ArrayList<UserPhone>();
		// Eleven entries whose numbers differ by the suffix i, so every row has its own tag.
		for (int i = 0; i < 11; i++) {
			many.add(GsonUtil.getGson().fromJson("{name:'u',phone:'1380000000" + i + "'}", UserPhone.class));
		}
		// updateList replaces the rows so that all eleven can be tapped; the eleventh tap takes
		// the selection over ten.
		list.updateList(many);
		for (UserPhone phone : many) {
			list.findViewWithTag(phone.getPhone()).performClick();
		}
		shadowOf(activity).clickMenuItem(R.id.select_action_accept);
		assertEquals("最多只能选择 10 项", ShadowToast.getTextOfLatestToast());
		// With more than ten selected, the picker only shows a toast and stays open.
		assertFalse(activity.isFinishing());
	}
}
