/*
 * Tests DeviceDetailActivity's manual command form for device 1. An action is chosen in the open
 * spinner, a duration is set through SecondSelectDialogFragment, and the command is sent as a
 * devicemanual request, then read back in CommandLatestActivity's history. pick drives the dialog
 * through its fragment tag and waits for it to go, so the chosen duration is shown when pick
 * returns. The duration goes to the server in seconds, and onSelect shows it as minutes and
 * seconds.
 */
package beldalor.android.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import beldalor.android.app.fragment.SecondSelectDialogFragment;
import beldalor.android.test.ServerRule;

/**
 * Sending a command to a device and its history, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	private static DeviceDetailActivity open() {
		ServerRule.signIn();
		Intent intent = new Intent(App.getApp(), DeviceDetailActivity.class).putExtra(DeviceDetailActivity.EXTRA_ID, 1)
				.putExtra(DeviceDetailActivity.EXTRA_NAME, "1号大棚卷帘");
		return Robolectric.buildActivity(DeviceDetailActivity.class, intent).setup().get();
	}

	/**
	 * Picks minutes and seconds in the duration dialog and accepts them.
	 */
	private static void pick(DeviceDetailActivity activity, int minute, int second) {
		activity.findViewById(R.id.device_detail_time).performClick();
		// The fragment is added later than the click, so the await is needed before its dialog can
		// be read.
		ServerRule.await(() -> activity.getSupportFragmentManager().findFragmentByTag("SecondSelect") != null);
		AlertDialog dialog = (AlertDialog) ((SecondSelectDialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("SecondSelect")).getDialog();
		((NumberPicker) dialog.findViewById(R.id.second_select_minute)).setValue(minute);
		((NumberPicker) dialog.findViewById(R.id.second_select_second)).setValue(second);
		// The positive button removes the fragment; waiting until it is gone keeps a later pick
		// from finding the old dialog.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ServerRule.await(() -> activity.getSupportFragmentManager().findFragmentByTag("SecondSelect") == null);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void sendsTheCommandAndListsItInTheHistory() {
		DeviceDetailActivity activity = open();
		View form = activity.findViewById(R.id.device_detail_form);
		((Spinner) activity.findViewById(R.id.device_detail_open)).setSelection(1);
		pick(activity, 1, 30);
		assertEquals("1分30秒", text(form, R.id.device_detail_time));
		activity.findViewById(R.id.device_detail_send).performClick();
		ServerRule.await(() -> text(form, R.id.device_detail_error).equals("命令发送成功"));
		// One minute and thirty seconds reach the server as time 90, with devId 1 and open 2.
		assertEquals("1 2 90", ServerRule.last("devicemanual").get("devId") + " " + ServerRule.last("devicemanual").get("open")
				+ " " + ServerRule.last("devicemanual").get("time"));

		// the history, newest first
		shadowOf(activity).clickMenuItem(R.id.device_detail_action_history);
		CommandLatestActivity history = Robolectric
				.buildActivity(CommandLatestActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		ServerRule.await(() -> history.findViewById(R.id.command_latest_form).getVisibility() == View.VISIBLE);
		assertEquals("1号大棚卷帘 历史命令", history.getSupportActionBar().getTitle());
		ListView list = (ListView) history.findViewById(R.id.command_latest_list);
		View first = list.getAdapter().getView(0, null, list);
		// Row 0 is the command just sent, still running, and the last row is the oldest entry the
		// server returned.
		assertEquals("打开(向下) 1分30秒 执行中", text(first, R.id.simple_list_left) + " " + text(first, R.id.simple_list_right));
		assertEquals("打开(向上) 10分", text(list.getAdapter().getView(list.getCount() - 1, null, list), R.id.simple_list_left));
	}

	@Test
	public void refusesAZeroDurationExceptForClose() {
		DeviceDetailActivity activity = open();
		View form = activity.findViewById(R.id.device_detail_form);
		int sent = ServerRule.received("devicemanual").size();
		// A zero duration is refused with an error text in the form, and the unchanged count shows
		// nothing was sent.
		pick(activity, 0, 0);
		activity.findViewById(R.id.device_detail_send).performClick();
		assertEquals("请设置运行时间", text(form, R.id.device_detail_error));
		assertEquals(sent, ServerRule.received("devicemanual").size());

		// close hides the duration and sends
		((Spinner) activity.findViewById(R.id.device_detail_open)).setSelection(2);
		ServerRule.await(() -> activity.findViewById(R.id.device_detail_time_container).getVisibility() == View.GONE);
		activity.findViewById(R.id.device_detail_send).performClick();
		ServerRule.await(() -> text(form, R.id.device_detail_error).equals("命令发送成功"));
		assertEquals("0", ServerRule.last("devicemanual").get("open"));
	}

	@Test
	public void showsTheDurationInMinutesAndSeconds() {
		DeviceDetailActivity activity = open();
		int[] seconds = { 0, 45, 120, 61, 5999 };
		String[] texts = { "0秒", "45秒", "2分", "1分1秒", "99分59秒" };
		for (int i = 0; i < seconds.length; i++) {
			// Called directly with seconds: 0 gives zero seconds, 120 gives only minutes, 61 gives
			// both parts, and 5999 gives 99 minutes 59 seconds.
			activity.onSelect(seconds[i]);
			assertEquals(texts[i], text(activity.findViewById(R.id.device_detail_form), R.id.device_detail_time));
		}
	}
}
