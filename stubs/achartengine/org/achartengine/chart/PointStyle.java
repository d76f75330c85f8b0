/*
 * Plain stand-in for the AChartEngine chart library (not served by any registry here), written
 * from this project's callers.
 */
package org.achartengine.chart;

/**
 * How the points of a line series are drawn. CUSTOM hands each point to the series renderer's
 * CustomPointStyle.
 */
public enum PointStyle {
	/**
	 * Only two styles exist here, unlike AChartEngine, which also has X, TRIANGLE, SQUARE, DIAMOND
	 * and POINT.
	 */
	CIRCLE, CUSTOM
}
