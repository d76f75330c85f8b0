/*
 * Plain stand-in for the AChartEngine chart library (not served by any registry here), written
 * from this project's callers.
 */
package org.achartengine.renderer;

/**
 * How one series is drawn: its colour and whether its values are written next to the points.
 */
public class SimpleSeriesRenderer {
	/**
	 * This default differs from AChartEngine's, which is Color.BLUE.
	 */
	private int color = 0xFF3366CC;
	private boolean displayChartValues = false;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public boolean isDisplayChartValues() {
		return displayChartValues;
	}

	public void setDisplayChartValues(boolean display) {
		this.displayChartValues = display;
	}
}
