/*
 * Opens node 5's detail screen and goes through the monitor spinner, checking that each choice
 * switches the chart to the matching index and chart type. The chart switcher and its renderer are
 * private, so get reads them by reflection. Each chart is also drawn once, so that rendering
 * errors show up. The last checks look at the wind chart's point style and axis range, and at the
 * bar chart's axes after switching back to it.
 */
package beldalor.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.lang.reflect.Field;

import org.achartengine.chart.CombinedOneXYChart;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import beldalor.android.chart.WindPointStyle;
import beldalor.android.test.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class NodeDetailChartTest {
	@Rule
	public ServerRule server = new ServerRule();

	static Object get(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's runtime class, so the field must be declared
		// there and not in a superclass.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void monitorSpinnerSwitchesTheChart() throws Exception {
		ServerRule.signIn();
		Intent intent = new Intent(App.getApp(), NodeDetailActivity.class).putExtra(NodeDetailActivity.EXTRA_ID, 5);
		NodeDetailActivity activity = Robolectric.buildActivity(NodeDetailActivity.class, intent).setup().get();
		// The chart section appears only after the 24-hour data has loaded.
		ServerRule.await(() -> activity.findViewById(R.id.node_detail_24).getVisibility() == View.VISIBLE);

		Spinner spinner = (Spinner) activity.findViewById(R.id.node_detail_24_monitors);
		String[] names = { "空气温度", "空气湿度", "降雨量", "风速/风向" };
		String[] types = { "Line", "Line", "Bar", "Line" };
		assertEquals(names.length, spinner.getCount());
		// The activity's chart switcher holds both the combined chart and the renderer shared by
		// all the monitors.
		Object switcher = get(activity, "chart");
		CombinedOneXYChart chart = (CombinedOneXYChart) get(switcher, "chart");
		XYMultipleSeriesRenderer renderer = (XYMultipleSeriesRenderer) get(switcher, "renderer");
		View view = ((LinearLayout) activity.findViewById(R.id.node_detail_24_c)).getChildAt(0);
		for (int i = 0; i < names.length; i++) {
			spinner.setSelection(i);
			// Lets the selection's handler run before the chart is checked.
			ServerRule.await(() -> true);
			assertEquals(names[i], spinner.getSelectedItem());
			assertEquals(i, chart.getCurrentIndex());
			assertEquals(types[i], chart.getChart(i).getChartType());
			// Draws the current chart into a throwaway bitmap so that a drawing error fails the
			// test.
			view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		}
		// the wind levels: marks from the directions, a range padded by one level
		XYSeriesRenderer wind = ((XYSeriesRenderer[]) get(chart, "renderers"))[3];
		assertTrue(wind.getCustomPointStyle() instanceof WindPointStyle);
		// The wind chart's maximum is a whole number of levels.
		assertEquals(0, renderer.getYAxisMax() % 1, 0);
		// back to the bars: one slot per hour, no vertical grid
		spinner.setSelection(2);
		ServerRule.await(() -> true);
		assertEquals(0, renderer.getXAxisMin(), 0);
		// The bar chart's x axis runs from 0 to 25.
		assertEquals(25, renderer.getXAxisMax(), 0);
		assertFalse(renderer.isShowGridX());
	}
}
