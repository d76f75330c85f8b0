package beldalor.android.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import beldalor.android.api.DefaultInvoker;
import beldalor.android.api.actions.ApiAlertAdd;
import beldalor.android.app.AlertDetailActivity;
import beldalor.android.app.AlertEditActivity;
import beldalor.android.app.MainActivity;
import beldalor.android.app.R;
import beldalor.android.model.alert.AlertSearchCondition;
import beldalor.android.test.ServerRule;

/**
 * The alert tab of the main screen against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertFragmentTest {

	@Rule
	public ServerRule server = new ServerRule();

	private static String locations(MainActivity main) {
		StringBuilder sb = new StringBuilder();
		for (String row : DeviceFragmentTest.rows(main, R.id.alert_list).split("\n")) {
			if (!row.isEmpty()) {
				sb.append(sb.length() > 0 ? "," : "").append(row.substring(row.indexOf('.') + 1, row.indexOf(' ')));
			}
		}
		return sb.toString();
	}

	private static AlertDialog searchDialog(MainActivity main) {
		shadowOf(main).clickMenuItem(R.id.query_action_query);
		ServerRule.await(() -> main.getSupportFragmentManager().findFragmentByTag("AlertSearch") != null
				&& !main.getSupportFragmentManager().findFragmentByTag("AlertSearch").isRemoving());
		return (AlertDialog) ((AlertSearchDialogFragment) main.getSupportFragmentManager()
				.findFragmentByTag("AlertSearch")).getDialog();
	}

	@Test
	public void listsSearchesOpensEditsAndDeletesAlerts() {
		ServerRule.signIn();
		DefaultInvoker api = new DefaultInvoker();
		ApiAlertAdd.setParams(api, 1, "13600003333", "2号大棚中部", "STP", 4, 10, 1, null, null, "", false);
		int added = Integer.parseInt((String) api.get(new ApiAlertAdd()).getData(0));
		MainActivity main = DeviceFragmentTest.openTab(0x74, R.id.main_nav_bar_alert, R.id.alert_list);
		assertEquals("1号大棚东侧,1号大棚西侧,气象站,2号大棚中部", locations(main));

		// search by user and status, then reset
		AlertDialog dialog = searchDialog(main);
		((TextView) dialog.findViewById(R.id.alert_search_user)).setText("李娜");
		((Spinner) dialog.findViewById(R.id.alert_search_status)).setSelection(1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ServerRule.await(() -> locations(main).equals("气象站"));
		dialog = searchDialog(main);
		assertEquals("李娜", ((TextView) dialog.findViewById(R.id.alert_search_user)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ServerRule.await(() -> locations(main).equals("1号大棚东侧,1号大棚西侧,气象站,2号大棚中部"));

		// a row opens the detail
		ListView list = (ListView) main.findViewById(R.id.alert_list);
		int first = list.getHeaderViewsCount();
		list.performItemClick(null, first, list.getItemIdAtPosition(first));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(AlertDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra(AlertDetailActivity.EXTRA_ID, 0));

		// the long-press menu: detail, edit, delete after confirmation
		list.setSelection(first + 3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View row = list.getChildAt(first + 3 - list.getFirstVisiblePosition());
		String[] opens = { AlertDetailActivity.class.getName(), AlertEditActivity.class.getName() };
		for (int i = 0; i < 2; i++) {
			list.showContextMenuForChild(row);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			intent = shadowOf(main).getNextStartedActivity();
			assertEquals(opens[i], intent.getComponent().getClassName());
			assertEquals(added, intent.getIntExtra(i == 0 ? AlertDetailActivity.EXTRA_ID : AlertEditActivity.EXTRA_ID, 0));
		}
		list.showContextMenuForChild(row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("确定要删除吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ServerRule.await(() -> locations(main).equals("1号大棚东侧,1号大棚西侧,气象站"));
		assertEquals(String.valueOf(added), ServerRule.last("alertdel").get("alertId"));

		// a new alert saved reloads the list
		int asked = ServerRule.received("alertlist").size();
		shadowOf(main).clickMenuItem(R.id.query_action_new);
		intent = shadowOf(main).getNextStartedActivity();
		assertEquals(AlertEditActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(0, intent.getIntExtra(AlertEditActivity.EXTRA_ID, -1));
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
		ServerRule.await(() -> ServerRule.received("alertlist").size() == asked + 1);
	}

	@Test
	public void searchMatchesUserLocationAndStatus() {
		MainActivity main = DeviceFragmentTest.openTab(0x74, R.id.main_nav_bar_alert, R.id.alert_list);
		AlertFragment fragment = (AlertFragment) main.getMainFragment();
		Object[][] cases = {
				// user and location: part of the text; status: that one, -1 any
				{ "李娜", null, -1, "1号大棚西侧,气象站" },
				{ null, "1号大棚", -1, "1号大棚东侧,1号大棚西侧" },
				{ null, null, 2, "1号大棚西侧" },
				{ "张伟", "东", 3, "" } };
		for (Object[] c : cases) {
			AlertSearchCondition condition = new AlertSearchCondition();
			condition.setUser((String) c[0]);
			condition.setLocation((String) c[1]);
			condition.setStatus((Integer) c[2]);
			fragment.onSearch(condition);
			assertEquals(c[3], locations(main));
		}
	}
}
