/*
 * Checks RegionDetailActivity opened from the realtime tab's info menu. It shows the region's
 * fields and its node rows, which the house spinner filters. Tapping a row opens that node's
 * detail screen. failedLoadsReloadFromTheButton runs the shared reloads helper on three screens.
 * Each one first loads while connections are dropped, and then loads from its reload button once
 * the server is back.
 */
package beldalor.android.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import beldalor.android.api.DefaultInvoker;
import beldalor.android.api.actions.ApiRegionList;
import beldalor.android.app.fragment.RealtimeFragmentTest;
import beldalor.android.test.ServerRule;
import beldalor.stub.server.MonitorServer;

@RunWith(RobolectricTestRunner.class)
public class RegionDetailActivityTest {
	@Rule
	public ServerRule server = new ServerRule();

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheRegionAndItsNodesByHouse() {
		MainActivity main = RealtimeFragmentTest.start();
		// The info menu item starts the region detail screen, whose intent is used to build it
		// below.
		shadowOf(main).clickMenuItem(R.id.realtime_action_info);
		Activity a = Robolectric.buildActivity(RegionDetailActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		ServerRule.await(() -> a.findViewById(R.id.region_detail_form).getVisibility() == View.VISIBLE);
		// the nodes were loaded by the realtime tab
		assertEquals("regiondetail", ServerRule.last("regiondetail").get("action"));
		assertEquals("东湖蔬菜基地", ((RegionDetailActivity) a).getSupportActionBar().getTitle());
		assertEquals("4201", text(a, R.id.region_detail_bmid));
		assertEquals("番茄、黄瓜", text(a, R.id.region_detail_plant));
		assertEquals("李明（省农科院）", text(a, R.id.region_detail_experts));
		ViewGroup nodes = (ViewGroup) a.findViewById(R.id.region_detail_node_list);
		// rows with a line between each two
		assertEquals(9, nodes.getChildCount());

		Spinner houses = (Spinner) a.findViewById(R.id.region_detail_houses);
		houses.setSelection(1);
		// House 1 leaves two rows and one line, three children in all, and index 2 is node 2's
		// row.
		ServerRule.await(() -> nodes.getChildCount() == 3);
		assertEquals("2.节点 2", ((TextView) nodes.getChildAt(2).findViewById(R.id.detail_node_list_left)).getText());
		nodes.getChildAt(2).performClick();
		Intent node = shadowOf(a).getNextStartedActivity();
		assertEquals(NodeDetailActivity.class.getName(), node.getComponent().getClassName());
		assertEquals(2, node.getIntExtra(NodeDetailActivity.EXTRA_ID, 0));
		houses.setSelection(0);
		// Choosing all houses again brings back all five rows and four lines.
		ServerRule.await(() -> nodes.getChildCount() == 9);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Test
	public void failedLoadsReloadFromTheButton() throws IOException {
		ServerRule.signIn();
		App.getApp().setRegions((List) new DefaultInvoker().get(new ApiRegionList()).getData(0));
		// first, while no screen has loaded the nodes
		reloads(NodeSelectActivity.class, R.id.node_select_form);
		reloads(RegionDetailActivity.class, R.id.region_detail_form);
		reloads(PhoneSelectActivity.class, R.id.phone_select_form);
	}

	/**
	 * Starts the screen while every connection is dropped, as a broken network does; then, with
	 * the server back, its reload button loads it. Only the region screen reads the id.
	 */
	private static void reloads(Class<? extends Activity> type, int form) throws IOException {
		// All three screens get the same intent, and the extra only matters to the region screen.
		Intent intent = new Intent(App.getApp(), type).putExtra(RegionDetailActivity.EXTRA_ID, 1);
		// Listens on loopback only, with a queue of 50 waiting connections.
		try (ServerSocket down = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			Thread t = new Thread(() -> {
				while (true) {
					try {
						// Each connection is accepted and closed at once, so requests fail as they
						// do on a broken network instead of being refused.
						down.accept().close();
					} catch (IOException e) {
						// accept throws once the try block closes the socket, which ends the
						// thread.
						return;
					}
				}
			});
			// A daemon thread does not keep the JVM running after the test.
			t.setDaemon(true);
			t.start();
			System.setProperty("http.proxyPort", String.valueOf(down.getLocalPort()));
			Activity a = Robolectric.buildActivity(type, intent).setup().get();
			// All three screens use the same reload button id.
			View reload = a.findViewById(R.id.region_detail_reload);
			ServerRule.await(() -> reload.getVisibility() == View.VISIBLE);
			// The server comes back before the tap, so the reload can succeed.
			MonitorServer.start();
			reload.performClick();
			ServerRule.await(() -> a.findViewById(form).getVisibility() == View.VISIBLE);
		}
	}
}
