/*
 * Checks chart rules on QueryChart, HourChartSwitcher and WindWidget, reading their private fields
 * by reflection through get(). readings() builds newest-first hourly JSON and parses it with the
 * app's Gson into the result type of the matching API action, so the charts receive the same
 * objects the app would. The range assertions show the padding rule. The lowest value is
 * multiplied by 0.9 and the highest by 1.1 when they are positive, and the other way round when
 * they are below zero, so the padding always widens the range. An empty chart, or one with only
 * zeros, keeps the default range of 0 to 55.
 */
package beldalor.android.chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.achartengine.chart.CombinedOneXYChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import beldalor.android.api.actions.ApiEnvInfo24;
import beldalor.android.api.actions.ApiEnvInfoMonitor;
import beldalor.android.app.App;
import beldalor.android.util.GsonUtil;

@RunWith(RobolectricTestRunner.class)
public class ChartRulesTest {

	static Object get(Object o, String name) throws Exception {
		// Walks up the class hierarchy until the field is found. The exception is rethrown only at
		// the class whose superclass is null.
		for (Class<?> c = o.getClass();; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null) {
					throw e;
				}
			}
		}
	}

	/**
	 * One reading per value, at 20:00, 19:00 and so on (newest first); a value with commas is an
	 * EnvInfo's values.
	 */
	static <T> List<T> readings(java.lang.reflect.Type type, String... values) {
		StringBuilder json = new StringBuilder("[");
		for (int i = 0; i < values.length; i++) {
			// Reading i is stamped at hour 20 - i, so ("20", "30") gives 20 at 20:00 and 30 at
			// 19:00.
			json.append(i == 0 ? "" : ",").append(String.format("{\"time\":\"2026-01-05 %02d:00:00\",", 20 - i))
					.append(values[i].contains(",") ? "\"values\":[" + values[i] + "]}" : "\"value\":" + values[i] + "}");
		}
		return GsonUtil.getGson().fromJson(json.append("]").toString(), type);
	}

	private static void assertRange(XYMultipleSeriesRenderer r, double min, double max) {
		// The x axis is -1 to 24 in every assertion; only the y range varies.
		assertArrayEquals(new double[] { -1, 24, min, max },
				new double[] { r.getXAxisMin(), r.getXAxisMax(), r.getYAxisMin(), r.getYAxisMax() }, 1e-4);
	}

	@Test
	public void queryChartRangeSpansAllSeriesAndTitlesStayConsecutive() throws Exception {
		java.lang.reflect.Type type = new ApiEnvInfoMonitor().getResultType();
		QueryChart chart = new QueryChart(App.getApp());
		XYMultipleSeriesRenderer r = (XYMultipleSeriesRenderer) get(chart, "renderer");
		XYMultipleSeriesDataset dataset = (XYMultipleSeriesDataset) get(chart, "dataset");
		assertRange(r, 0, 55);
		chart.add(readings(type, "0", "0"));
		assertRange(r, 0, 55);
		chart.clear();
		chart.add(readings(type, "20", "30"));
		chart.add(readings(type, "10", "15"));
		chart.add(readings(type, "40"));
		// The series hold 10 to 40, so the range is 10 × 0.9 = 9 to 40 × 1.1 = 44.
		assertRange(r, 9, 44);
		// The 19:00 reading sits at x 19.
		assertEquals(19, dataset.getSeriesAt(0).getX(1), 0);
		chart.remove(1);
		// After series 1 is removed, the remaining titles are renumbered to stay consecutive.
		assertEquals("1 2", dataset.getSeriesAt(0).getTitle() + " " + dataset.getSeriesAt(1).getTitle());
		assertEquals(40, dataset.getSeriesAt(1).getY(0), 0);
		// With (10, 15) gone, the lowest value is 20, so the minimum becomes 20 × 0.9 = 18.
		assertRange(r, 18, 44);
		// a day's reload refills the series in place
		chart.reset(1, readings(type, "25"));
		chart.resetRange();
		// Series 1 now holds 25, so the largest value is 30 and the maximum is 30 × 1.1 = 33.
		assertRange(r, 18, 33);
		chart.remove(0);
		chart.remove(0);
		// a reload or a removal that finds no series leaves the placeholder
		chart.reset(0, readings(type, "5"));
		chart.remove(0);
		// Removing the last series leaves one untitled placeholder series, and the range returns
		// to the default.
		assertEquals(1, dataset.getSeriesCount());
		assertEquals("", dataset.getSeriesAt(0).getTitle());
		assertRange(r, 0, 55);
		chart.add(readings(type, "5"));
		assertEquals("1", dataset.getSeriesAt(0).getTitle());
		// The next add takes the placeholder's place, so there is still one series and one
		// renderer.
		assertEquals(1, r.getSeriesRendererCount());
		// readings below zero are padded outward
		chart.clear();
		chart.add(readings(type, "-10", "-4"));
		// -10 × 1.1 = -11 and -4 × 0.9 = -3.6.
		assertRange(r, -11, -3.6);
	}

	@Test
	public void hourChartPairsWindSpeedWithDirection() throws Exception {
		String[] none = {};
		assertEquals(Arrays.asList("无可用监测类型"), new HourChartSwitcher(App.getApp(), none, null).getMonitors());
		// A repeated AWS gives one entry, and AWS together with AWD adds a combined
		// speed/direction entry.
		assertEquals(Arrays.asList("风速", "风速/风向"), new HourChartSwitcher(App.getApp(),
				new String[] { "AWS", "AWS", "AWD" }, null).getMonitors());
		// newest first: speeds 5.4 and 2 m/s (levels 3, at its upper limit, and 2), directions 90 and 270
		HourChartSwitcher switcher = new HourChartSwitcher(App.getApp(), new String[] { "AWD", "ATP", "", "AWS" },
				readings(new ApiEnvInfo24().getResultType(), "90,20,0,5.4", "270,21,0,2"));
		assertEquals(Arrays.asList("风速/风向", "空气温度"), switcher.getMonitors());
		switcher.switchChart(0);
		CombinedOneXYChart chart = (CombinedOneXYChart) get(switcher, "chart");
		XYSeries levels = ((XYMultipleSeriesDataset) get(chart.getChart(0), "mDataset")).getSeriesAt(0);
		assertEquals("风速(级数)/风向", levels.getTitle());
		// The x axis runs oldest first. x 0 is the 19:00 reading at 2 m/s (level 2), and x 1 is
		// 5.4 m/s (level 3).
		assertEquals("0 2 1 3", (int) levels.getX(0) + " " + (int) levels.getY(0) + " " + (int) levels.getX(1) + " "
				+ (int) levels.getY(1));
		WindPointStyle marks = (WindPointStyle) ((XYSeriesRenderer[]) get(chart, "renderers"))[0].getCustomPointStyle();
		List<Object[]> directions = (List<Object[]>) get(marks, "directions");
		// The direction marks follow the same order: 270 at the older reading, then 90.
		assertEquals("270.0 90.0", directions.get(0)[2] + " " + directions.get(1)[2]);
	}

	@Test
	public void hourChartTakesALoneDirectionAsWindAndPadsSubzeroReadingsOutward() throws Exception {
		HourChartSwitcher switcher = new HourChartSwitcher(App.getApp(), new String[] { "AWD", "ATP" },
				readings(new ApiEnvInfo24().getResultType(), "90,-5", "270,-2"));
		switcher.switchChart(0);
		CombinedOneXYChart chart = (CombinedOneXYChart) get(switcher, "chart");
		// With AWD but no AWS, chart 0 still draws wind marks.
		assertTrue(((XYSeriesRenderer[]) get(chart, "renderers"))[0].getCustomPointStyle() instanceof WindPointStyle);
		switcher.switchChart(1);
		XYMultipleSeriesRenderer r = (XYMultipleSeriesRenderer) get(switcher, "renderer");
		// The temperatures -5 and -2 give -5 × 1.1 = -5.5 and -2 × 0.9 = -1.8.
		assertArrayEquals(new double[] { -5.5, -1.8 }, new double[] { r.getYAxisMin(), r.getYAxisMax() }, 1e-4);
	}

	@Test
	public void windDialNamesTheSixteenPointSectorOfAnyBearing() {
		List<String> names = new ArrayList<String>();
		// Only drawn texts ending in 风 are kept, which are the sector names.
		Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				if (text.endsWith("风")) names.add(text);
			}
		};
		WindWidget dial = new WindWidget(App.getApp(), null);
		dial.setValues(5, 320);
		dial.draw(canvas, 200, 200);
		// -40 and 320 are the same bearing, so both draws name the same sector.
		dial.setValues(5, -40);
		dial.draw(canvas, 200, 200);
		assertEquals(Arrays.asList("西北风", "西北风"), names);
	}
}
