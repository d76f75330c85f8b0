/*
 * Plain stand-in for the AChartEngine chart library (not served by any registry here), written
 * from this project's callers.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.chart.XYChart;

/**
 * A view that draws its chart over its whole size.
 */
public class GraphicalView extends View {
	private final XYChart chart;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicalView(Context context, XYChart chart) {
		super(context);
		this.chart = chart;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Only the chart is drawn; AChartEngine's view adds zoom buttons when they are enabled.
		chart.draw(canvas, 0, 0, getWidth(), getHeight(), paint);
	}

	/**
	 * Draws the chart again.
	 */
	public void repaint() {
		invalidate();
	}
}
