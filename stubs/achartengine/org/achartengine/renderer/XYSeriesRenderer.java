/*
 * Plain stand-in for the AChartEngine chart library (not served by any registry here), written
 * from this project's callers.
 */
package org.achartengine.renderer;

import org.achartengine.chart.CustomPointStyle;
import org.achartengine.chart.PointStyle;

/**
 * How one XY series is drawn: line width and the style of its points. With PointStyle.CUSTOM the
 * custom point style draws each point.
 */
public class XYSeriesRenderer extends SimpleSeriesRenderer {
	/**
	 * Without a setPointStyle call this stays null, unlike AChartEngine, where a new renderer's
	 * point style starts as PointStyle.POINT.
	 */
	private PointStyle pointStyle;
	private CustomPointStyle customPointStyle;
	private boolean fillPoints = false;
	private float lineWidth = 1;

	public PointStyle getPointStyle() {
		return pointStyle;
	}

	public void setPointStyle(PointStyle style) {
		this.pointStyle = style;
	}

	public CustomPointStyle getCustomPointStyle() {
		return customPointStyle;
	}

	public void setCustomPointStyle(CustomPointStyle style) {
		this.customPointStyle = style;
	}

	public boolean isFillPoints() {
		return fillPoints;
	}

	public void setFillPoints(boolean fill) {
		this.fillPoints = fill;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}
}
