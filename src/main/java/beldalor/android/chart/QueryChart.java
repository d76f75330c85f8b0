/*
 * Shows one line per list of NodeData readings in an achartengine line chart spanning the hours of
 * a day, exposed through getView. Each add turns the readings into an XYSeries plotted by hour,
 * gives it the next colour and stores its min and max, then resetRange refits the Y axis to every
 * stored range and the view repaints. The dataset, the renderer's series renderers and ranges are
 * kept index-aligned. While no real series exists, a transparent placeholder series fills the
 * dataset, tracked by isEmpty and swapped in and out by addEmpty and removeEmpty.
 */
package beldalor.android.chart;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.chart.LineChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import beldalor.android.model.envinfo.NodeData;
import beldalor.android.util.ValueUtil;

public class QueryChart {
	/**
	 * Ten ARGB series colours, handed out in order by getNextSeriesRenderer.
	 */
	private static final int[] COLORS = { 0xDD1695B9, 0xCC30D030, 0xCC3030D0,
			0xCCFFC64B, 0xCCFF461F, 0xCC993333, 0xCC8D4BBB, 0xCC0099FF,
			0xCC9ABD2E, 0xCC3AD5E0 };

	private XYMultipleSeriesDataset dataset;
	private XYMultipleSeriesRenderer renderer;
	private LineChart chart;
	private GraphicalView view;

	private int defaultPointSize;
	private int defaultTextSize;

	private int colorIndex = 0;

	public QueryChart(Context context) {
		this.defaultPointSize = ValueUtil.dip2px(context, 2);
		this.defaultTextSize = ValueUtil.dip2px(context, 12);
		this.dataset = new XYMultipleSeriesDataset();
		// The renderer must exist before the LineChart is built from it, and the placeholder
		// fields are set before addEmpty uses them.
		this.initRenderer();
		this.chart = new LineChart(this.dataset, this.renderer);
		this.view = new GraphicalView(context, this.chart);
		this.emptySeries = new XYSeries("", 0);
		this.emptyRenderer = new XYSeriesRenderer();
		this.emptyRenderer.setColor(Color.TRANSPARENT);
		this.emptyRenderer.setFillPoints(false);
		this.addEmpty();
		this.resetRange();
	}

	private void initRenderer() {
		this.renderer = new XYMultipleSeriesRenderer();
		this.renderer.setAxisTitleTextSize(defaultTextSize);
		this.renderer.setLabelsTextSize(defaultTextSize);
		this.renderer.setLegendTextSize(defaultTextSize);
		this.renderer.setGridColor(0x80ffffff);
		this.renderer.setLabelsColor(Color.WHITE);
		this.renderer.setXAxisColor(Color.WHITE);
		this.renderer.setYAxisColor(Color.WHITE);
		this.renderer.setXLabelsColor(Color.WHITE);
		this.renderer.setYLabelsColor(0, Color.WHITE);
		this.renderer.setYLabels(5);
		this.renderer.setShowGrid(true);
		this.renderer.setApplyBackgroundColor(false);
		this.renderer.setXTitle("时间(小时)");
		this.renderer.setPointSize(defaultPointSize);
		this.renderer.setZoomButtonsVisible(true);
		// Zoom is enabled for the X axis only.
		this.renderer.setZoomEnabled(true, false);
		this.renderer.setInScroll(true);

		// hour labels on every even hour
		this.renderer.setXLabels(0);
		// setXLabels(0) turns off generated labels, so only these 13 labels at 0, 2, ..., 24
		// appear.
		for (int i = 0; i <= 24; i++) {
			if (i % 2 != 1) {
				this.renderer.addXTextLabel(i, String.valueOf(i));
			}
		}
	}

	private XYSeries emptySeries;
	private XYSeriesRenderer emptyRenderer;

	/**
	 * Puts the transparent placeholder into an empty dataset and sets isEmpty; it does nothing
	 * while any series is present.
	 */
	private void addEmpty() {
		if (this.dataset.getSeriesCount() <= 0) {
			this.dataset.addSeries(this.emptySeries);
			this.renderer.addSeriesRenderer(this.emptyRenderer);
			this.isEmpty = true;
		}
	}

	/**
	 * Drops the placeholder before real data goes in, so the first real series takes index 0 and
	 * lines up with index 0 of ranges.
	 */
	private void removeEmpty() {
		if (this.isEmpty) {
			this.isEmpty = false;
			this.dataset.clear();
			this.renderer.removeAllRenderers();
		}
	}

	private float min = -1;
	private float max = -1;
	/**
	 * One [min, max] pair per real series, in the same order as the dataset's series, so an index
	 * means the same series in both.
	 */
	private List<Float[]> ranges = new ArrayList<Float[]>();
	private boolean isEmpty = true;

	/**
	 * The Y range spans the lowest and highest values of all series, scaled by 0.9 and 1.1 (1.1 and
	 * 0.9 below zero). For example, min 20 and max 30 give 18 to 33, and min -10 gives -11. With no
	 * series, or all values zero, the top is 50.
	 */
	public void resetRange() {
		// A series built from an empty list stores 0 to 0, so it pulls the minimum down or the
		// maximum up toward zero.
		if (!this.ranges.isEmpty()) {
			float mi = this.ranges.get(0)[0];
			float ma = this.ranges.get(0)[1];
			for (int i = 1; i < this.ranges.size(); i++) {
				Float[] r = this.ranges.get(i);
				if (mi > r[0]) {
					mi = r[0];
				}
				if (ma < r[1]) {
					ma = r[1];
				}
			}
			if (mi == ma && mi == 0) {
				ma = 50;
			}
			this.min = mi;
			this.max = ma;
		} else {
			this.min = 0;
			this.max = 50;
		}

		this.renderer.initAxesRangeForScale(0);
		// The X axis is fixed at -1 to 24, around the hour labels.
		this.renderer
				.setRange(new double[] { -1, 24, this.min * (this.min < 0 ? 1.1 : 0.9),
						this.max * (this.max < 0 ? 0.9 : 1.1) });
	}

	public void add(List<NodeData> list) {
		this.removeEmpty();
		// The title is the 1-based position: with two series shown the new one is titled 3.
		// removeEmpty runs first so the placeholder is not counted.
		XYSeries series = new XYSeries(String.valueOf(this.dataset
				.getSeriesCount() + 1), 0);
		Float[] range = new Float[2];
		this.setSeries(series, list, range);
		this.dataset.addSeries(series);
		this.renderer.addSeriesRenderer(this.getNextSeriesRenderer());
		this.ranges.add(range);
		this.resetRange();
		this.repaint();
	}

	/**
	 * Replaces the points and the stored range of an existing series, ignoring out-of-range
	 * indexes. It does not call resetRange or repaint.
	 */
	public void reset(int index, List<NodeData> list) {
		if (index >= 0 && index < this.ranges.size()) {
			XYSeries series = this.dataset.getSeriesAt(index);
			series.clear();
			this.setSeries(series, list, this.ranges.get(index));
		}
	}

	private void setSeries(XYSeries series, List<NodeData> list,
			Float[] range) {
		// A null or empty list yields the range 0 to 0 and no points.
		if (list == null || list.isEmpty()) {
			range[0] = 0f;
			range[1] = 0f;
			return;
		}
		Calendar cale = Calendar.getInstance();
		// null marks that no value has been seen yet, so the first value sets both ends.
		range[0] = null;
		for (NodeData d : list) {
			cale.setTime(d.getTime());
			float v = d.getValue();
			if (range[0] == null) {
				range[0] = v;
				range[1] = v;
			} else {
				if (range[0] > v) {
					range[0] = v;
				}
				if (range[1] < v) {
					range[1] = v;
				}
			}
			// X is only the hour of the day in the default time zone, so minutes are dropped and
			// readings from the same hour share an x.
			series.add(cale.get(Calendar.HOUR_OF_DAY), v);
		}
	}

	public void repaint() {
		this.view.repaint();
	}

	public void remove(int index) {
		// ranges is empty while the placeholder is shown, so no index can remove it.
		if (index < 0 || index >= this.ranges.size()) {
			return;
		}
		this.dataset.removeSeries(index);
		this.renderer.removeSeriesRenderer(this.renderer
				.getSeriesRendererAt(index));
		this.ranges.remove(index);
		// Titles after the removed series shift down to stay 1-based positions: removing index 0
		// of three renames the others to 1 and 2.
		for (int i = index; i < this.dataset.getSeriesCount(); i++) {
			this.dataset.getSeriesAt(i).setTitle(String.valueOf(i + 1));
		}
		// Restores the placeholder when the last series was removed.
		this.addEmpty();
		this.resetRange();
		this.repaint();
	}

	public void clear() {
		this.dataset.clear();
		this.renderer.removeAllRenderers();
		this.ranges.clear();
		this.addEmpty();
		this.resetRange();
		this.repaint();
	}

	public View getView() {
		return this.view;
	}

	/**
	 * Colours wrap, so the eleventh series gets COLORS[0] again. colorIndex is kept across remove
	 * and clear, so colours do not restart.
	 */
	private XYSeriesRenderer getNextSeriesRenderer() {
		if (this.colorIndex >= COLORS.length) {
			this.colorIndex = 0;
		}
		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setColor(COLORS[this.colorIndex]);
		r.setPointStyle(PointStyle.CIRCLE);
		r.setFillPoints(true);
		r.setLineWidth(1);
		this.colorIndex++;
		return r;
	}
}
