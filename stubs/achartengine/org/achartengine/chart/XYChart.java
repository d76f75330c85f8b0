/*
 * Plain stand-in for the AChartEngine chart library (not served by any registry here), written
 * from this project's callers.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer.Orientation;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * An XY chart. draw paints the margins colour, grid, X and Y labels, axes and X title, then maps
 * each series' points into the plot rectangle by the renderer's range (the data's range where it
 * is unset) and hands them to drawSeries, and last a legend row of the titled series.
 */
public abstract class XYChart {
	protected XYMultipleSeriesDataset mDataset;
	protected XYMultipleSeriesRenderer mRenderer;
	private Rect screenR;
	private final Map<Integer, double[]> calcRange = new HashMap<Integer, double[]>();

	public XYChart() {
	}

	public XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		setDatasetRenderer(dataset, renderer);
	}

	public void setDatasetRenderer(XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		mDataset = dataset;
		mRenderer = renderer;
	}

	/**
	 * The plot rectangle of the last draw.
	 */
	public Rect getScreenR() {
		return screenR;
	}

	public void setScreenR(Rect screenR) {
		this.screenR = screenR;
	}

	/**
	 * The range {x min, x max, y min, y max} of the last draw.
	 */
	public double[] getCalcRange(int scale) {
		return calcRange.get(scale);
	}

	public void setCalcRange(double[] range, int scale) {
		calcRange.put(scale, range);
	}

	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		XYMultipleSeriesRenderer r = mRenderer;
		paint.setStyle(Style.FILL);
		// The margins colour covers the whole area, plot included, before anything else is drawn;
		// AChartEngine paints it only on the strips around the plot.
		if ((r.getMarginsColor() >>> 24) != 0) {
			paint.setColor(r.getMarginsColor());
			canvas.drawRect(x, y, x + width, y + height, paint);
		}
		double[] range = getRange();
		float ts = r.getLabelsTextSize();
		paint.setTextSize(ts);
		int yCount = Math.max(r.getYLabels(), 1);
		String[] yLabels = new String[yCount + 1];
		float left = 0;
		for (int i = 0; i <= yCount; i++) {
			yLabels[i] = format(range[2] + i * (range[3] - range[2]) / yCount);
			left = Math.max(left, paint.measureText(yLabels[i]));
		}
		boolean hasTitle = r.getXTitle() != null && r.getXTitle().length() > 0;
		boolean hasLegend = false;
		for (int i = 0; i < mDataset.getSeriesCount(); i++) {
			String t = mDataset.getSeriesAt(i).getTitle();
			hasLegend |= t != null && t.length() > 0;
		}
		float bottom = ts + 6 + (hasTitle ? r.getAxisTitleTextSize() + 6 : 0)
				+ (hasLegend ? r.getLegendTextSize() + 8 : 0);
		// The margins here come from the text sizes and the legend, not from renderer margins as
		// in AChartEngine.
		Rect plot = new Rect(x + (int) left + 8, y + (int) ts, x + width - (int) ts, y + height
				- (int) bottom);
		if (plot.width() <= 0 || plot.height() <= 0) {
			return;
		}
		setScreenR(plot);
		// Only the scale 0 range is stored; AChartEngine keeps a range for each Y scale.
		setCalcRange(range, 0);

		// grid and labels
		paint.setStrokeWidth(1);
		paint.setTextAlign(Align.RIGHT);
		for (int i = 0; i <= yCount; i++) {
			float sy = plot.bottom - (float) i * plot.height() / yCount;
			if (r.isShowGridY()) {
				paint.setColor(r.getGridColor());
				canvas.drawLine(plot.left, sy, plot.right, sy, paint);
			}
			paint.setColor(r.getYLabelsColor(0));
			canvas.drawText(yLabels[i], plot.left - 4, sy + ts / 3, paint);
		}
		paint.setTextAlign(Align.CENTER);
		Map<Double, String> xLabels = new HashMap<Double, String>(r.getXTextLabels());
		for (int i = 0; r.getXLabels() > 0 && i <= r.getXLabels(); i++) {
			double v = range[0] + i * (range[1] - range[0]) / r.getXLabels();
			xLabels.put(v, format(v));
		}
		for (Map.Entry<Double, String> e : xLabels.entrySet()) {
			if (e.getKey() < range[0] || e.getKey() > range[1]) {
				continue;
			}
			float sx = toX(e.getKey(), plot, range);
			if (r.isShowGridX()) {
				paint.setColor(r.getGridColor());
				canvas.drawLine(sx, plot.top, sx, plot.bottom, paint);
			}
			paint.setColor(r.getXLabelsColor());
			canvas.drawText(e.getValue(), sx, plot.bottom + ts + 2, paint);
		}
		paint.setColor(r.getXAxisColor());
		canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
		paint.setColor(r.getYAxisColor());
		canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
		float ty = plot.bottom + ts + 6;
		if (hasTitle) {
			paint.setColor(r.getLabelsColor());
			paint.setTextSize(r.getAxisTitleTextSize());
			ty += r.getAxisTitleTextSize() + 4;
			canvas.drawText(r.getXTitle(), plot.centerX(), ty, paint);
		}

		// series
		float yAxisValue = toY(Math.max(range[2], Math.min(0, range[3])), plot, range);
		canvas.save();
		canvas.clipRect(plot);
		for (int i = 0; i < mDataset.getSeriesCount() && i < r.getSeriesRendererCount(); i++) {
			XYSeries s = mDataset.getSeriesAt(i);
			XYSeriesRenderer sr = (XYSeriesRenderer) r.getSeriesRendererAt(i);
			List<Float> points = new ArrayList<Float>();
			for (int k = 0; k < s.getItemCount(); k++) {
				points.add(toX(s.getX(k), plot, range));
				points.add(toY(s.getY(k), plot, range));
			}
			if (points.isEmpty()) {
				continue;
			}
			drawSeries(s, canvas, paint, points, sr, yAxisValue, i, Orientation.HORIZONTAL, 0);
			if (sr.isDisplayChartValues()) {
				paint.setColor(sr.getColor());
				paint.setStyle(Style.FILL);
				paint.setTextSize(ts);
				for (int k = 0; k < s.getItemCount(); k++) {
					canvas.drawText(format(s.getY(k)), points.get(2 * k), points.get(2 * k + 1) - 4,
							paint);
				}
			}
		}
		canvas.restore();

		// legend
		paint.setTextAlign(Align.LEFT);
		float lx = plot.left;
		float ly = ty + r.getLegendTextSize() + 4;
		for (int i = 0; hasLegend && i < mDataset.getSeriesCount()
				&& i < r.getSeriesRendererCount(); i++) {
			String t = mDataset.getSeriesAt(i).getTitle();
			if (t == null || t.length() == 0) {
				continue;
			}
			drawLegendShape(canvas, r.getSeriesRendererAt(i), lx, ly - r.getLegendTextSize() / 3, i,
					paint);
			lx += getLegendShapeWidth(i) + 4;
			paint.setColor(r.getLabelsColor());
			paint.setStyle(Style.FILL);
			paint.setTextSize(r.getLegendTextSize());
			canvas.drawText(t, lx, ly, paint);
			lx += paint.measureText(t) + 12;
		}
	}

	/**
	 * The renderer's range, with each unset bound taken from the data (0 to 1 without data).
	 */
	private double[] getRange() {
		double[] range = { mRenderer.getXAxisMin(), mRenderer.getXAxisMax(),
				mRenderer.getYAxisMin(), mRenderer.getYAxisMax() };
		double[] data = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
		for (int i = 0; i < mDataset.getSeriesCount(); i++) {
			XYSeries s = mDataset.getSeriesAt(i);
			for (int k = 0; k < s.getItemCount(); k++) {
				data[0] = Math.min(data[0], s.getX(k));
				data[1] = Math.max(data[1], s.getX(k));
				data[2] = Math.min(data[2], s.getY(k));
				data[3] = Math.max(data[3], s.getY(k));
			}
		}
		for (int i = 0; i < 4; i += 2) {
			if (data[i] > data[i + 1]) {
				data[i] = 0;
				data[i + 1] = 1;
			}
			if (Double.isNaN(range[i])) {
				range[i] = data[i];
			}
			if (Double.isNaN(range[i + 1])) {
				range[i + 1] = data[i + 1];
			}
			if (range[i] >= range[i + 1]) {
				range[i + 1] = range[i] + 1;
			}
		}
		return range;
	}

	private static float toX(double v, Rect plot, double[] range) {
		return plot.left + (float) ((v - range[0]) * plot.width() / (range[1] - range[0]));
	}

	private static float toY(double v, Rect plot, double[] range) {
		return plot.bottom - (float) ((v - range[2]) * plot.height() / (range[3] - range[2]));
	}

	/**
	 * Whole numbers without decimals, others with one.
	 */
	private static String format(double v) {
		long l = Math.round(v);
		return Math.abs(v - l) < 0.05 ? String.valueOf(l) : String.valueOf(Math.round(v * 10) / 10.0);
	}

	/**
	 * Draws one series.
	 * 
	 * @param points the screen points as x, y pairs
	 * @param yAxisValue the screen y of the value axis base
	 */
	public abstract void drawSeries(Canvas canvas, Paint paint, List<Float> points,
			XYSeriesRenderer seriesRenderer, float yAxisValue, int seriesIndex, int startIndex);

	/**
	 * Draws one series in the given orientation; this is the form draw calls. It hands over to the
	 * form without series and orientation.
	 */
	protected void drawSeries(XYSeries series, Canvas canvas, Paint paint, List<Float> pointsList,
			XYSeriesRenderer seriesRenderer, float yAxisValue, int seriesIndex, Orientation or,
			int startIndex) {
		drawSeries(canvas, paint, pointsList, seriesRenderer, yAxisValue, seriesIndex, startIndex);
	}

	/**
	 * A square of 20 pixels around each point, with the point's values.
	 */
	protected ClickableArea[] clickableAreasForPoints(List<Float> pointsList, List<Double> values,
			float yAxisValue, int seriesIndex, int startIndex) {
		ClickableArea[] areas = new ClickableArea[pointsList.size() / 2];
		for (int i = 0; i < areas.length; i++) {
			float px = pointsList.get(2 * i);
			float py = pointsList.get(2 * i + 1);
			areas[i] = new ClickableArea(new RectF(px - 10, py - 10, px + 10, py + 10),
					values.get(2 * i), values.get(2 * i + 1));
		}
		return areas;
	}

	public abstract int getLegendShapeWidth(int seriesIndex);

	public abstract void drawLegendShape(Canvas canvas, SimpleSeriesRenderer renderer, float x,
			float y, int seriesIndex, Paint paint);

	public abstract String getChartType();

	/**
	 * The screen area of one point and its values.
	 */
	public static class ClickableArea {
		public final RectF rect;
		public final double x;
		public final double y;

		public ClickableArea(RectF rect, double x, double y) {
			this.rect = rect;
			this.x = x;
			this.y = y;
		}
	}
}
