/*
 * Plain stand-in for the AChartEngine chart library (not served by any registry here), written
 * from this project's callers.
 */
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * How a whole XY chart is drawn: the series renderers, axes, grid, labels, text sizes and the
 * visible range. Only Y scale 0 exists, so the scale arguments are not told apart. An unset range
 * bound is NaN and the chart then takes it from the data.
 */
public class XYMultipleSeriesRenderer {
	/**
	 * The chart orientation.
	 */
	public enum Orientation {
		/**
		 * Only HORIZONTAL exists here, unlike AChartEngine, which also has VERTICAL.
		 */
		HORIZONTAL
	}

	private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
	private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
	/**
	 * Unset bounds are NaN here, whereas AChartEngine marks them with MathHelper.NULL_VALUE
	 * (Double.MAX_VALUE).
	 */
	private final double[] range = { Double.NaN, Double.NaN, Double.NaN, Double.NaN };

	private float axisTitleTextSize = 12;
	private float labelsTextSize = 10;
	private float legendTextSize = 12;
	private int gridColor = 0x80808080;
	private int labelsColor = 0xFFA5A5A5;
	private int xAxisColor = 0xFFA5A5A5;
	private int yAxisColor = 0xFFA5A5A5;
	private int xLabelsColor = 0xFFA5A5A5;
	private int yLabelsColor = 0xFFA5A5A5;
	private int marginsColor = 0;
	private int xLabels = 5;
	private int yLabels = 5;
	private boolean showGridX = false;
	private boolean showGridY = false;
	/**
	 * Only stored: the stub's chart draws no background colour, while AChartEngine fills one when
	 * this is true.
	 */
	private boolean applyBackgroundColor = false;
	private String xTitle = "";
	private float pointSize = 3;
	private double barSpacing = 0;
	/**
	 * The zoom and scroll settings are only stored, and the stub's chart and view never read them;
	 * AChartEngine's view uses them for zooming and panning.
	 */
	private boolean zoomButtonsVisible = false;
	private boolean zoomXEnabled = true;
	private boolean zoomYEnabled = true;
	private boolean inScroll = false;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public void removeSeriesRenderer(SimpleSeriesRenderer renderer) {
		renderers.remove(renderer);
	}

	public void removeAllRenderers() {
		renderers.clear();
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	/**
	 * Unsets the range, so the chart takes it from the data until setRange.
	 */
	public void initAxesRangeForScale(int scale) {
		for (int i = 0; i < range.length; i++) {
			range[i] = Double.NaN;
		}
	}

	/**
	 * @param range {x min, x max, y min, y max}
	 */
	public void setRange(double[] range) {
		System.arraycopy(range, 0, this.range, 0, 4);
	}

	public double getXAxisMin() {
		return range[0];
	}

	public double getXAxisMax() {
		return range[1];
	}

	public double getYAxisMin() {
		return range[2];
	}

	public double getYAxisMax() {
		return range[3];
	}

	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public void clearXTextLabels() {
		xTextLabels.clear();
	}

	/**
	 * The X text labels by their x value.
	 */
	public Map<Double, String> getXTextLabels() {
		return xTextLabels;
	}

	public float getAxisTitleTextSize() {
		return axisTitleTextSize;
	}

	public void setAxisTitleTextSize(float size) {
		this.axisTitleTextSize = size;
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public void setLabelsTextSize(float size) {
		this.labelsTextSize = size;
	}

	public float getLegendTextSize() {
		return legendTextSize;
	}

	public void setLegendTextSize(float size) {
		this.legendTextSize = size;
	}

	public int getGridColor() {
		return gridColor;
	}

	public void setGridColor(int color) {
		this.gridColor = color;
	}

	public int getLabelsColor() {
		return labelsColor;
	}

	public void setLabelsColor(int color) {
		this.labelsColor = color;
	}

	public int getXAxisColor() {
		return xAxisColor;
	}

	public void setXAxisColor(int color) {
		this.xAxisColor = color;
	}

	public int getYAxisColor() {
		return yAxisColor;
	}

	public void setYAxisColor(int color) {
		this.yAxisColor = color;
	}

	public int getXLabelsColor() {
		return xLabelsColor;
	}

	public void setXLabelsColor(int color) {
		this.xLabelsColor = color;
	}

	public int getYLabelsColor(int scale) {
		return yLabelsColor;
	}

	public void setYLabelsColor(int scale, int color) {
		this.yLabelsColor = color;
	}

	public int getMarginsColor() {
		return marginsColor;
	}

	public void setMarginsColor(int color) {
		this.marginsColor = color;
	}

	/**
	 * The number of evenly spaced numeric X labels; 0 leaves only the X text labels.
	 */
	public int getXLabels() {
		return xLabels;
	}

	public void setXLabels(int xLabels) {
		this.xLabels = xLabels;
	}

	public int getYLabels() {
		return yLabels;
	}

	public void setYLabels(int yLabels) {
		this.yLabels = yLabels;
	}

	/**
	 * Shows both the vertical (X) and the horizontal (Y) grid lines.
	 */
	public void setShowGrid(boolean showGrid) {
		this.showGridX = showGrid;
		this.showGridY = showGrid;
	}

	public boolean isShowGridX() {
		return showGridX;
	}

	public void setShowGridX(boolean showGrid) {
		this.showGridX = showGrid;
	}

	public boolean isShowGridY() {
		return showGridY;
	}

	public boolean isApplyBackgroundColor() {
		return applyBackgroundColor;
	}

	public void setApplyBackgroundColor(boolean apply) {
		this.applyBackgroundColor = apply;
	}

	public String getXTitle() {
		return xTitle;
	}

	public void setXTitle(String title) {
		this.xTitle = title;
	}

	public float getPointSize() {
		return pointSize;
	}

	public void setPointSize(float size) {
		this.pointSize = size;
	}

	/**
	 * The gap between bars, as a share of the bar width.
	 */
	public double getBarSpacing() {
		return barSpacing;
	}

	public void setBarSpacing(double spacing) {
		this.barSpacing = spacing;
	}

	public boolean isZoomButtonsVisible() {
		return zoomButtonsVisible;
	}

	public void setZoomButtonsVisible(boolean visible) {
		this.zoomButtonsVisible = visible;
	}

	public boolean isZoomXEnabled() {
		return zoomXEnabled;
	}

	public boolean isZoomYEnabled() {
		return zoomYEnabled;
	}

	public void setZoomEnabled(boolean x, boolean y) {
		this.zoomXEnabled = x;
		this.zoomYEnabled = y;
	}

	public boolean isInScroll() {
		return inScroll;
	}

	public void setInScroll(boolean inScroll) {
		this.inScroll = inScroll;
	}
}
