/*
 * Opens NodeDetailActivity from the realtime tab's cards and checks what it shows. The realtime
 * tab has already loaded those nodes, so the screen asks only for readings. For a node outside the
 * current region it also requests the node details. open waits for the form to show, because the
 * data arrives later. The checks cover the station's wind and rain block, a faulty node's red
 * status with that block hidden, and the extra nodedetail action for the uncached node.
 */
package beldalor.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import beldalor.android.app.fragment.RealtimeFragmentTest;
import beldalor.android.test.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class NodeDetailActivityTest {
	@Rule
	public ServerRule server = new ServerRule();

	private static NodeDetailActivity open(Intent intent) {
		NodeDetailActivity a = Robolectric.buildActivity(NodeDetailActivity.class, intent).setup().get();
		// The form stays hidden until the data has loaded.
		ServerRule.await(() -> a.findViewById(R.id.node_detail_form).getVisibility() == View.VISIBLE);
		return a;
	}

	private static String text(NodeDetailActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheNodesInfoGaugesAndLatestReadings() {
		MainActivity main = RealtimeFragmentTest.start();
		ViewGroup cards = (ViewGroup) main.findViewById(R.id.realtime_list);
		// the weather station, then a node in fault
		cards.getChildAt(4).performClick();
		NodeDetailActivity a = open(shadowOf(main).getNextStartedActivity());
		// the node is known from the realtime tab
		assertEquals("realtimenode|envinfo24", ServerRule.last("realtimenode").get("action"));
		assertEquals("5", ServerRule.last("realtimenode").get("nodeId"));
		assertEquals("节点 5", a.getSupportActionBar().getTitle());
		assertEquals("东湖蔬菜基地气象站", text(a, R.id.node_detail_info_location));
		assertEquals("GPRS传感器", text(a, R.id.node_detail_info_type));
		TextView status = (TextView) a.findViewById(R.id.node_detail_info_status);
		assertEquals("状态：正常", status.getText().toString());
		// A normal status uses grey text.
		assertEquals(a.getResources().getColor(R.color.main_text_gray), status.getCurrentTextColor());
		assertTrue(text(a, R.id.node_detail_realtime_temptext).startsWith("温度 "));
		assertTrue(text(a, R.id.node_detail_realtime_humitext).startsWith("湿度 "));
		assertEquals(View.VISIBLE, a.findViewById(R.id.node_detail_realtime_wind_c).getVisibility());
		assertTrue(text(a, R.id.node_detail_realtime_raintext).startsWith("24小时降雨 "));
		// five readings, two a row
		assertEquals(3, ((ViewGroup) a.findViewById(R.id.node_detail_realtime_list)).getChildCount());

		cards.getChildAt(3).performClick();
		a = open(shadowOf(main).getNextStartedActivity());
		TextView fault = (TextView) a.findViewById(R.id.node_detail_info_status);
		// The fault status uses red text.
		assertEquals(a.getResources().getColor(R.color.main_red), fault.getCurrentTextColor());
		// Only the station has wind and rain, so this node hides that block and its separator.
		assertEquals(View.GONE, a.findViewById(R.id.node_detail_realtime_windrain).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.node_detail_realtime_sep).getVisibility());

		// a node of another region is not cached: it is fetched with its readings
		a = open(new Intent(main, NodeDetailActivity.class).putExtra(NodeDetailActivity.EXTRA_ID, 6));
		// Node 6 is not cached, so its details are fetched along with its readings in one request.
		assertEquals("nodedetail|realtimenode|envinfo24", ServerRule.last("nodedetail").get("action"));
		assertEquals("北山茶园茶园南坡", text(a, R.id.node_detail_info_location));
	}
}
