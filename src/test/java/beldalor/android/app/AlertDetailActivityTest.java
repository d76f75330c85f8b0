/*
 * Drives AlertDetailActivity under Robolectric against the ServerRule server. It opens alert 1 by
 * id, reads its eight info fields and its first log row, then checks the edit round trip. It then
 * adds a new alert, confirms that it shows the no-log state, and deletes it after confirmation.
 * The test signs in and loads the region list into App before opening anything. open blocks until
 * the detail form is visible, and only after that are views read.
 */
package beldalor.android.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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
import org.robolectric.shadows.ShadowAlertDialog;

import beldalor.android.api.DefaultInvoker;
import beldalor.android.api.actions.ApiAlertAdd;
import beldalor.android.api.actions.ApiRegionList;
import beldalor.android.model.region.Region;
import beldalor.android.test.ServerRule;

/**
 * An alert's detail, its log, edit and delete, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertDetailActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Builds and sets up the activity with the id in EXTRA_ID, then waits through ServerRule.await
	 * for the form to become visible. Callers read fields only after this wait returns.
	 */
	private static AlertDetailActivity open(int id) {
		AlertDetailActivity activity = Robolectric.buildActivity(AlertDetailActivity.class,
				new Intent(App.getApp(), AlertDetailActivity.class).putExtra(AlertDetailActivity.EXTRA_ID, id)).setup().get();
		ServerRule.await(() -> activity.findViewById(R.id.alert_detail_form).getVisibility() == View.VISIBLE);
		return activity;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void showsTheAlertWithItsLogEditsAndDeletes() {
		ServerRule.signIn();
		App.getApp().setRegions((List<Region>) new DefaultInvoker().get(new ApiRegionList()).getData(0));
		AlertDetailActivity activity = open(1);
		StringBuilder shown = new StringBuilder();
		// Each field's text is appended with a trailing bar, so eight fields give a string ending
		// in a bar. The regex then rewrites any bar followed by digits and a percent sign, so the
		// assertion holds whatever number the value field shows; for example "|63%|" becomes
		// "|N%|".
		int[] fields = { R.id.alert_detail_info_status, R.id.alert_detail_info_location, R.id.alert_detail_info_condition,
				R.id.alert_detail_info_user, R.id.alert_detail_info_time, R.id.alert_detail_info_value,
				R.id.alert_detail_info_desc, R.id.alert_detail_info_method };
		for (int id : fields) {
			shown.append(((TextView) activity.findViewById(id)).getText()).append('|');
		}
		assertEquals("预警中|东湖蔬菜基地1号大棚东侧|空气湿度大于50%|张伟|不限|N%|湿度过高注意通风|短信和界面预警|",
				shown.toString().replaceAll("\\|\\d+%", "|N%"));
		// newest first: in alarm now, so the last change entered it
		ListView log = (ListView) activity.findViewById(R.id.alert_detail_list);
		// getView(0) renders the log's first row straight from the adapter, so the ListView needs
		// no layout pass for the row to be read.
		assertEquals("条件符合，进入预警",
				((TextView) log.getAdapter().getView(0, null, log).findViewById(R.id.simple_list_info)).getText().toString());

		// edit; a save reloads the detail and tells the caller
		shadowOf(activity).clickMenuItem(R.id.alert_detail_action_edit);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AlertEditActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra(AlertEditActivity.EXTRA_ID, 0));
		// Counting the detail requests before the result is delivered lets the wait below tell a
		// reload apart from the first load.
		int asked = ServerRule.received("alertdetail").size();
		// Delivering RESULT_OK from the editor must cause exactly one new detail request and bring
		// the form back. The activity must then hold RESULT_OK itself for its own caller.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
		ServerRule.await(() -> ServerRule.received("alertdetail").size() == asked + 1
				&& activity.findViewById(R.id.alert_detail_form).getVisibility() == View.VISIBLE);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

		// a disabled alert has no log; delete after confirmation
		DefaultInvoker api = new DefaultInvoker();
		// Adds an alert directly through the API rather than the UI; the new id comes back as a
		// string and is parsed.
		ApiAlertAdd.setParams(api, 1, "13600003333", "2号大棚中部", "STP", 4, 10, 1, null, null, "", true);
		int added = Integer.parseInt((String) api.get(new ApiAlertAdd()).getData(0));
		AlertDetailActivity other = open(added);
		assertEquals(View.VISIBLE, other.findViewById(R.id.alert_detail_no_list).getVisibility());
		assertEquals(View.GONE, other.findViewById(R.id.alert_detail_list).getVisibility());
		shadowOf(other).clickMenuItem(R.id.alert_detail_action_del);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要删除吗？", shadowOf(confirm).getMessage());
		// The positive button sends the delete. The wait holds until the activity finishes, after
		// which the last alertdel request must carry the new id.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ServerRule.await(() -> other.isFinishing());
		assertEquals(String.valueOf(added), ServerRule.last("alertdel").get("alertId"));
		assertEquals(Activity.RESULT_OK, shadowOf(other).getResultCode());
	}
}
