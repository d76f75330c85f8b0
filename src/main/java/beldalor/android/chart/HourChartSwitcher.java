/*
 * Builds one achartengine chart per monitor type from hourly EnvInfo records and switches the
 * single GraphicalView between them. The constructor turns the monitor codes into entries, merging
 * wind speed and wind direction into one, then names them and sizes the per-entry caches.
 * switchChart builds an entry's series and renderer once, as a bar chart for rainfall, a line
 * chart with custom direction markers for wind, or a plain line chart otherwise. On every call it
 * then resets the shared renderer's labels and axis ranges and repaints. Data are read lazily by
 * getData, which also records each entry's hour span and value range.
 */
package beldalor.android.chart;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.CombinedOneXYChart;
import org.achartengine.chart.LineChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import beldalor.android.model.envinfo.EnvInfo;
import beldalor.android.model.misc.Monitor;
import beldalor.android.util.MonitorUtil;
import beldalor.android.util.Util;
import beldalor.android.util.ValueUtil;

public class HourChartSwitcher {

	private GraphicalView viewChart;
	private CombinedOneXYChart chart;
	@SuppressWarnings("rawtypes")
	private List[] allValues;
	/**
	 * Per-entry {hour span, minimum value, maximum value}, left null when there was no data.
	 */
	private Float[][] ranges;
	private XYMultipleSeriesRenderer renderer;

	private int defaultPointSize;
	private int defaultWindPointSize;
	private int defaultTextSize;

	private int defaultPointColor;
	private int defaultWindPointColor;

	private List<String> monitorNames = new ArrayList<String>();
	/**
	 * Entries are {code, index} or, for wind, {speed code, speed index, direction code, direction
	 * index}; an index is the code's position in the array passed in and selects the value from
	 * EnvInfo.getValue.
	 */
	private List<Object[]> monitors = new ArrayList<Object[]>();
	private List<String> titles = new ArrayList<String>();

	private List<EnvInfo> list;

	public HourChartSwitcher(Context context, String[] monitorsArray,
			List<EnvInfo> list) {
		super();
		this.defaultPointColor = 0xAA336699;
		this.defaultWindPointColor = 0xDDFFC641;
		this.list = list;
		// 解析并合并风速、风向的monitor（按顺序）
		if (monitorsArray != null) {
			Object[] ms;
			// wp/wd hold the slot of a wind entry still waiting for its partner code; -1 when none
			// is waiting.
			int wp = -1;
			int wd = -1;
			String m;
			// i keeps counting over skipped empty codes, so stored indexes match the original
			// array positions.
			for (int i = 0; i < monitorsArray.length; i++) {
				m = monitorsArray[i];
				if (Util.isEmpty(m)) {
					continue;
				}
				if (m.equals(MonitorUtil.CODE_WINDPOWER)) {
					// A speed code that follows an unmatched direction joins that entry instead of
					// opening a new one; the direction branch below mirrors this.
					if (wd >= 0) {
						ms = monitors.get(wd);
						ms[0] = m;
						ms[1] = i;
						wd = -1;
					} else {
						ms = new Object[4];
						ms[0] = m;
						ms[1] = i;
						wp = monitors.size();
						monitors.add(ms);
					}
				} else if (m.equals(MonitorUtil.CODE_WINDDIRECTION)) {
					if (wp >= 0) {
						ms = monitors.get(wp);
						ms[2] = m;
						ms[3] = i;
						wp = -1;
					} else {
						ms = new Object[4];
						ms[2] = m;
						ms[3] = i;
						wd = monitors.size();
						monitors.add(ms);
					}
				} else {
					ms = new Object[2];
					ms[0] = m;
					ms[1] = i;
					monitors.add(ms);
				}
			}
		}
		// 获取名称（合并过了）
		if (monitors.isEmpty()) {
			// Only a placeholder name is added; monitors and titles stay empty, so switchChart
			// ignores every position.
			monitorNames.add("无可用监测类型");
		} else {
			String name;
			String directionName;
			String title;
			for (Object[] ms : monitors) {
				if (ms.length == 4) {
					name = MonitorUtil.getName((String) ms[0]);
					directionName = MonitorUtil.getName((String) ms[2]);
					if (Util.isEmpty(name)) {
						// A missing speed name falls back to the direction name, then to "unknown
						// type"; otherwise the title gains a Beaufort-level suffix.
						name = Util.isEmpty(directionName) ? "未知类型" : directionName;
						title = name;
					} else {
						title = name + "(级数)";
						if (!Util.isEmpty(directionName)) {
							name += "/" + directionName;
							title += "/" + directionName;
						}
					}
					monitorNames.add(name);
					titles.add(title);
				} else {
					Monitor monitor = MonitorUtil.get((String) ms[0]);
					if (monitor == null) {
						monitorNames.add("未知类型");
						titles.add("未知类型");
					} else {
						monitorNames.add(monitor.getName());
						titles.add(monitor.getNameFull());
					}
				}
			}
		}
		initChart(context);
	}

	private void initChart(Context context) {
		defaultPointSize = ValueUtil.dip2px(context, 2);
		defaultWindPointSize = ValueUtil.dip2px(context, 6);
		defaultTextSize = ValueUtil.dip2px(context, 12);
		// Must run after the constructor has parsed the monitors, since the caches and the
		// combined chart are sized by their count.
		ranges = new Float[monitors.size()][];
		allValues = new List[monitors.size()];
		initRenderer();
		chart = new CombinedOneXYChart(monitors.size(), renderer);
		viewChart = new GraphicalView(context, chart);
	}

	/**
	 * 画图之前修改一些参数
	 */
	@SuppressWarnings("unchecked")
	private void resetChart(int position, boolean isBar, boolean isWind) {
		// Bars get text labels on every second row at x = i + 1, the one-based positions that the
		// x range 0..size + 1 pads on both sides.
		if (isBar) {
			renderer.setShowGridX(false);
			renderer.clearXTextLabels();
			List<Object[]> values = allValues[position];
			if (values == null || values.isEmpty()) {
				renderer.setXLabels(12);
			} else {
				renderer.setXLabels(0);
				Object[] v;
				for (int i = 0; i < values.size(); i++) {
					if (i % 2 == 1) {
						continue;
					}
					v = values.get(i);
					renderer.addXTextLabel(i + 1, (String) v[0]);
				}
			}
			Float[] range = ranges[position];
			if (range != null) {
				// values is non-null here because ranges is only filled by getData after it has
				// added rows.
				renderer.setRange(new double[] { 0, values.size() + 1,
						range[1] * 0.9, range[2] * 1.1 });
			}
		} else {
			renderer.setShowGridX(true);
			renderer.clearXTextLabels();
			List<Object[]> values = allValues[position];
			if (values == null || values.isEmpty()) {
				renderer.setXLabels(12);
			} else {
				renderer.setXLabels(0);
				Object[] v;
				for (int i = 0; i < values.size(); i++) {
					if (i % 2 == 1) {
						continue;
					}
					v = values.get(i);
					// Line charts put labels at the real hour offset, so gaps in the hours stay
					// visible.
					renderer.addXTextLabel((Integer) v[1], (String) v[0]);
				}
			}
			Float[] range = ranges[position];
			if (range != null) {
				if (isWind) {
					// Wind values are Beaufort levels, so the y range is padded by one level and
					// never drops below zero.
					renderer.setRange(new double[] { -1, range[0] + 1,
							Math.max(range[1] - 1, 0f), range[2] + 1 });
				} else {
					// Pads 10% away from the data, picking the factor by sign: min -5 and max 20
					// give -5.5..22.
					renderer.setRange(new double[] { -1, range[0] + 1,
							range[1] * (range[1] < 0 ? 1.1 : 0.9),
							range[2] * (range[2] < 0 ? 0.9 : 1.1) });
				}
			}
		}
		chart.setCurrentIndex(position);
		viewChart.repaint();
	}

	@SuppressWarnings("unchecked")
	private void switchToWind(int position, int wpi, int wdi) {
		// 风速
		List<Object[]> values = allValues[position];
		// Speeds become Beaufort levels only while the rows are first built, so cached rows are
		// never converted twice; the hour span in range[0] is left alone.
		if (values == null) {
			values = new ArrayList<Object[]>();
			this.getData(position, wpi, values, true);
			for (Object[] v : values) {
				v[2] = (float) ValueUtil.getBeaufortScale((Float) v[2]);
			}
			allValues[position] = values;
			// 修正风级
			Float[] range = ranges[position];
			if (range != null) {
				range[1] = (float) ValueUtil.getBeaufortScale(range[1]);
				range[2] = (float) ValueUtil.getBeaufortScale(range[2]);
			}
		}
		List<Object[]> wdValues = new ArrayList<Object[]>();
		// Direction rows are read fresh each time, are not cached and do not touch ranges.
		this.getData(position, wdi, wdValues, false);
		WindPointStyle wps = new WindPointStyle(values, wdValues,
				this.defaultWindPointSize, this.defaultWindPointColor);
		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setColor(this.defaultPointColor);
		r.setPointStyle(PointStyle.CUSTOM);
		r.setFillPoints(true);
		r.setCustomPointStyle(wps);
		r.setLineWidth(1f);
		this.chart.initChart(position, LineChart.class,
				this.getSeries(position, values), r);
	}

	@SuppressWarnings("unchecked")
	private void switchToRain(int position, int valueIndex) {
		List<Object[]> values = allValues[position];
		if (values == null) {
			values = new ArrayList<Object[]>();
			this.getData(position, valueIndex, values, true);
			allValues[position] = values;
		}
		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setColor(this.defaultPointColor);
		r.setDisplayChartValues(false);
		this.chart.initChart(position, BarChart.class,
				this.getBarSeries(position, values), r);
	}

	@SuppressWarnings("unchecked")
	private void switchToBasic(int position, int valueIndex) {
		List<Object[]> values = allValues[position];
		if (values == null) {
			values = new ArrayList<Object[]>();
			this.getData(position, valueIndex, values, true);
			allValues[position] = values;
		}
		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setColor(this.defaultPointColor);
		r.setPointStyle(PointStyle.CIRCLE);
		r.setFillPoints(true);
		r.setLineWidth(1f);
		this.chart.initChart(position, LineChart.class,
				this.getSeries(position, values), r);
	}

	private XYSeries getSeries(int position, List<Object[]> values) {
		XYSeries series = new XYSeries(this.titles.get(position), 0);
		float v;
		for (Object[] vs : values) {
			int x = (Integer) vs[1];
			v = (Float) vs[2];
			series.add(x, v);
		}
		return series;
	}

	private XYSeries getBarSeries(int position, List<Object[]> values) {
		CategorySeries series = new CategorySeries(this.titles.get(position));
		for (Object[] os : values) {
			// The category series numbers bars by row order and ignores the hour offsets.
			series.add((Float) os[2]);
		}
		return series.toXYSeries();
	}

	private void initRenderer() {
		renderer = new XYMultipleSeriesRenderer();
		// 设置图表标题与标签的字体大小
		renderer.setAxisTitleTextSize(defaultTextSize);
		renderer.setBarSpacing(0.3);
		renderer.setLabelsTextSize(defaultTextSize);
		renderer.setLegendTextSize(defaultTextSize);
		// 设置坐标轴
		renderer.setGridColor(0x80A5A5A5);
		renderer.setLabelsColor(0xFFA5A5A5);
		renderer.setXAxisColor(0xFFA5A5A5);
		renderer.setYAxisColor(0xFFA5A5A5);
		renderer.setXLabelsColor(0xFFA5A5A5);
		renderer.setYLabelsColor(0, 0xFFA5A5A5);
		renderer.setYLabels(5);
		renderer.setShowGrid(true);
		// 背景为白色
		renderer.setApplyBackgroundColor(false);
		renderer.setMarginsColor(Color.WHITE);
		renderer.setXTitle("时间(小时)");
		renderer.setPointSize(this.defaultPointSize);
		renderer.setZoomButtonsVisible(true);
		renderer.setZoomEnabled(true, false);
		renderer.setInScroll(true);
	}

	private void getData(int position, int valueIndex, List<Object[]> values,
			boolean setRange) {
		if (list == null || list.isEmpty()) {
			return;
		}
		Float[] range = new Float[3];
		Calendar cale = Calendar.getInstance();
		// Dividing epoch milliseconds by this gives whole hours, used to line up records on the x
		// axis.
		int hour = 1000 * 60 * 60;
		long min = -1, max = -1;
		long hs;
		int size = list.size();
		long[] hours = new long[size];
		Object[] vs;
		// 横坐标
		for (int i = size - 1; i >= 0; i--) {
			cale.setTime(list.get(i).getTime());
			hs = cale.getTimeInMillis() / hour;
			if (i == size - 1) {
				min = hs;
				max = hs;
			} else {
				if (min > hs) {
					min = hs;
				}
				if (max < hs) {
					max = hs;
				}
			}
			// Example: records at 8, 9 and 11 o'clock give offsets 0, 1 and 3, labels "8", "9" and
			// "11", and a span of 3.
			hours[size - 1 - i] = hs;
			vs = new Object[3];
			vs[0] = String.valueOf(cale.get(Calendar.HOUR_OF_DAY));
			values.add(vs);
		}
		if (setRange) {
			range[0] = (float) (max - min);
		}
		int j;
		EnvInfo ei;
		float v;
		float minv = -1, maxv = -1;
		for (int i = size - 1; i >= 0; i--) {
			j = size - 1 - i;
			ei = list.get(i);
			vs = values.get(j);
			// Offsets count hours from the earliest record, so two records in the same hour share
			// an x value.
			vs[1] = (int) (hours[j] - min);
			v = ei.getValue(valueIndex);
			vs[2] = v;
			if (i == size - 1) {
				minv = v;
				maxv = v;
			} else {
				if (minv > v) {
					minv = v;
				}
				if (maxv < v) {
					maxv = v;
				}
			}
		}
		if (setRange) {
			range[1] = minv;
			range[2] = maxv;
			ranges[position] = range;
		}
	}

	/**
	 * 根据类别创建不同的图表
	 */
	public void switchChart(int position) {
		// Positions follow the order of getMonitors.
		if (position < 0 || position >= this.monitors.size()) {
			return;
		}
		Object[] ms = monitors.get(position);
		if (ms == null || ms.length == 0) {
			return;
		}
		boolean isBar = MonitorUtil.CODE_RAINFALL.equals(ms[0]);
		boolean isWind = ms.length == 4;
		// Series and renderer are built only on an entry's first display, but labels and ranges
		// are reset on every switch because the renderer is shared.
		if (this.chart.getChart(position) == null) {
			if (isWind) {
				this.switchToWind(position, ms[1] == null ? -1
						: (Integer) ms[1], ms[3] == null ? -1
						: (Integer) ms[3]);
			} else if (isBar) {
				this.switchToRain(position, ms[1] == null ? -1
						: (Integer) ms[1]);
			} else {
				this.switchToBasic(position, ms[1] == null ? -1
						: (Integer) ms[1]);
			}
		}
		this.resetChart(position, isBar, isWind);
	}

	public View getView() {
		return this.viewChart;
	}

	/**
	 * Names are in entry order, so a list position can be passed directly to switchChart.
	 */
	public List<String> getMonitors() {
		return this.monitorNames;
	}

}
