/*
 * Plain stand-in for the AChartEngine chart library (not served by any registry here), written
 * from this project's callers.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled list of (x, y) points on one Y scale.
 */
public class XYSeries {
	private String title;
	private final int scaleNumber;
	private final List<double[]> points = new ArrayList<double[]>();

	public XYSeries(String title, int scaleNumber) {
		this.title = title;
		this.scaleNumber = scaleNumber;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getScaleNumber() {
		return scaleNumber;
	}

	public void add(double x, double y) {
		// Points keep insertion order here; AChartEngine's series keeps them sorted by x.
		points.add(new double[] { x, y });
	}

	public void clear() {
		points.clear();
	}

	public int getItemCount() {
		return points.size();
	}

	public double getX(int index) {
		return points.get(index)[0];
	}

	public double getY(int index) {
		return points.get(index)[1];
	}
}
