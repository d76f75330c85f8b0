/*
 * Plain stand-in for the AChartEngine chart library (not served by any registry here), written
 * from this project's callers.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import java.util.List;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Lines between consecutive points, then the points in the series renderer's point style.
 */
public class LineChart extends XYChart {
	private static final int LEGEND_WIDTH = 30;

	public LineChart() {
	}

	public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(dataset, renderer);
	}

	@Override
	public void drawSeries(Canvas canvas, Paint paint, List<Float> points,
			XYSeriesRenderer seriesRenderer, float yAxisValue, int seriesIndex, int startIndex) {
		paint.setColor(seriesRenderer.getColor());
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(seriesRenderer.getLineWidth());
		// The area below the line is never filled, unlike AChartEngine, which fills it when the
		// series renderer asks for that.
		for (int i = 2; i + 1 < points.size(); i += 2) {
			canvas.drawLine(points.get(i - 2), points.get(i - 1), points.get(i), points.get(i + 1),
					paint);
		}
		// Every point is handed over in series order, so a custom style can count them.
		for (int i = 0; i + 1 < points.size(); i += 2) {
			drawPoint(canvas, paint, seriesRenderer, points.get(i), points.get(i + 1), false);
		}
	}

	private void drawPoint(Canvas canvas, Paint paint, XYSeriesRenderer r, float x, float y,
			boolean legend) {
		float size = mRenderer.getPointSize();
		if (r.getPointStyle() == PointStyle.CUSTOM && r.getCustomPointStyle() != null) {
			if (legend) {
				r.getCustomPointStyle().drawLegendShape(canvas, paint, x, y, size);
			} else {
				r.getCustomPointStyle().drawSeries(canvas, paint, x, y, size, r.getColor());
			}
		} else if (r.getPointStyle() == PointStyle.CIRCLE) {
			paint.setColor(r.getColor());
			paint.setStyle(r.isFillPoints() ? Style.FILL : Style.STROKE);
			canvas.drawCircle(x, y, size, paint);
		}
	}

	@Override
	public int getLegendShapeWidth(int seriesIndex) {
		return LEGEND_WIDTH;
	}

	@Override
	public void drawLegendShape(Canvas canvas, SimpleSeriesRenderer renderer, float x, float y,
			int seriesIndex, Paint paint) {
		XYSeriesRenderer r = (XYSeriesRenderer) renderer;
		paint.setColor(r.getColor());
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(r.getLineWidth());
		canvas.drawLine(x, y, x + LEGEND_WIDTH, y, paint);
		drawPoint(canvas, paint, r, x + LEGEND_WIDTH / 2f, y, true);
	}

	@Override
	public String getChartType() {
		return "Line";
	}
}
