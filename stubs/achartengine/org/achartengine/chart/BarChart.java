/*
 * Plain stand-in for the AChartEngine chart library (not served by any registry here), written
 * from this project's callers.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;

import java.util.List;

import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * A bar from the value axis base to each point. A bar is one x unit wide less the renderer's bar
 * spacing.
 */
public class BarChart extends XYChart {
	private static final int LEGEND_WIDTH = 12;

	/**
	 * No bar type is taken, so bars never stack, unlike AChartEngine's BarChart with its STACKED
	 * type.
	 */
	public BarChart() {
	}

	@Override
	public void drawSeries(Canvas canvas, Paint paint, List<Float> points,
			XYSeriesRenderer seriesRenderer, float yAxisValue, int seriesIndex, int startIndex) {
		Rect screen = getScreenR();
		double[] range = getCalcRange(0);
		float unit = (float) (screen.width() / (range[1] - range[0]));
		float half = Math.max(1, (float) (unit / (2 * (1 + mRenderer.getBarSpacing()))));
		paint.setColor(seriesRenderer.getColor());
		paint.setStyle(Style.FILL);
		for (int i = 0; i + 1 < points.size(); i += 2) {
			float x = points.get(i);
			float y = points.get(i + 1);
			canvas.drawRect(x - half, Math.min(y, yAxisValue), x + half, Math.max(y, yAxisValue),
					paint);
		}
	}

	@Override
	public int getLegendShapeWidth(int seriesIndex) {
		return LEGEND_WIDTH;
	}

	@Override
	public void drawLegendShape(Canvas canvas, SimpleSeriesRenderer renderer, float x, float y,
			int seriesIndex, Paint paint) {
		paint.setColor(renderer.getColor());
		paint.setStyle(Style.FILL);
		canvas.drawRect(x, y - LEGEND_WIDTH / 2f, x + LEGEND_WIDTH, y + LEGEND_WIDTH / 2f, paint);
	}

	@Override
	public String getChartType() {
		return "Bar";
	}
}
