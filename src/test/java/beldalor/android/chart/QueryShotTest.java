package beldalor.android.chart;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import beldalor.android.api.DefaultInvoker;
import beldalor.android.api.actions.ApiRegionList;
import beldalor.android.app.App;
import beldalor.android.app.MainActivity;
import beldalor.android.app.R;
import beldalor.android.test.ServerRule;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
public class QueryShotTest {
	@Rule
	public ServerRule server = new ServerRule();

	void add(MainActivity a, int node, int monitor, int type, int button) {
		shadowOf(a).clickMenuItem(R.id.query_action_add);
		ServerRule.await(() -> true);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		Spinner n = (Spinner) d.findViewById(R.id.chart_add_node);
		System.out.println("nodes " + n.getCount());
		n.setSelection(node);
		ServerRule.await(() -> true);
		Spinner m = (Spinner) d.findViewById(R.id.chart_add_monitor);
		System.out.println("monitors " + m.getCount());
		m.setSelection(monitor);
		((Spinner) d.findViewById(R.id.chart_add_type)).setSelection(type);
		int before = ServerRule.received("envinfomonitor").size();
		d.getButton(button).performClick();
		ServerRule.await(() -> ServerRule.received("envinfomonitor").size() > before);
		ServerRule.await(() -> true);
	}

	@Test
	public void query() throws Exception {
		ServerRule.signIn();
		App.getApp().setRegions((List) new DefaultInvoker().get(new ApiRegionList()).getData(0));
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ServerRule.await(() -> a.findViewById(R.id.main_nav_bar_query) != null);
		a.findViewById(R.id.main_nav_bar_query).performClick();
		ServerRule.await(() -> a.findViewById(R.id.query_tab_chart) != null);
		a.findViewById(R.id.query_tab_chart).performClick();
		ServerRule.await(() -> App.getApp().hasRegionNodes(1));
		add(a, 4, 0, 0, DialogInterface.BUTTON_POSITIVE);
		add(a, 4, 1, 0, DialogInterface.BUTTON_POSITIVE);
		System.out.println("toast " + ShadowToast.getTextOfLatestToast());
		ListView l = (ListView) a.findViewById(R.id.query_chart_list);
		System.out.println("rows " + l.getCount());
		ServerRule.await(() -> true);
		ChartShotTest.shot(a.getWindow().getDecorView(), "query");
	}
}
