/*
 * Drives the feedback screen through one session. A whitespace-only text is refused with an error
 * on the field, and the form stays. A send made while offline fails and shows the resend control.
 * A resend once back online is thanked, hides that control and reaches the server exactly once
 * more, carrying the text, the type and the app version.
 */
package beldalor.android.app;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import beldalor.android.test.ServerRule;

/**
 * Feedback: empty text refused with its tip, a failed send offers the resend, a sent text thanked.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void refusesEmptyTextResendsAfterAFailureAndThanks() throws Exception {
		ServerRule.signIn();
		ReportActivity activity = Robolectric.buildActivity(ReportActivity.class).setup().get();
		EditText content = (EditText) activity.findViewById(R.id.report_content);
		TextView msg = (TextView) activity.findViewById(R.id.report_msg);
		View reload = activity.findViewById(R.id.report_reload);

		// Two spaces must be refused just like an empty field: the error goes on the content field
		// and the form stays visible.
		content.setText("  ");
		activity.findViewById(R.id.report_send).performClick();
		assertEquals("请输入反馈内容", content.getError());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.report_form).getVisibility());

		content.setText("地图打不开");
		LoginActivityTest.offline(() -> {
			activity.findViewById(R.id.report_send).performClick();
			// The wait runs inside the offline block, so the failed send has finished before the
			// connection comes back.
			ServerRule.await(() -> reload.getVisibility() == View.VISIBLE);
		});
		assertEquals("提交失败，请稍后重试", msg.getText().toString());
		// Counting before the resend lets the check below prove that exactly one new report
		// request reached the server.
		int sent = ServerRule.received("report").size();
		reload.performClick();
		ServerRule.await(() -> msg.getText().toString().equals("提交成功，感谢您的反馈！"));
		assertEquals(View.GONE, reload.getVisibility());
		assertEquals(sent + 1, ServerRule.received("report").size());
		Map<String, String> report = ServerRule.last("report");
		assertEquals("地图打不开|2|0.9_m171104", report.get("content") + "|" + report.get("type") + "|" + report.get("appver"));
	}
}
