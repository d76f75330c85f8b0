/*
 * Declares custom point drawing: a series point at x, y with size and color, and a legend sample.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface CustomPointStyle {
	public abstract void drawSeries(Canvas canvas,
			Paint paint, float x, float y, float size, int color);

	public abstract void drawLegendShape(Canvas canvas,
			Paint paint, float x, float y, float size);
}
