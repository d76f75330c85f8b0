/*
 * Plain stand-in for the AChartEngine chart library (not served by any registry here), written
 * from this project's callers.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The series of one chart, in drawing order.
 */
public class XYMultipleSeriesDataset {
	private final List<XYSeries> series = new ArrayList<XYSeries>();

	public void addSeries(XYSeries s) {
		series.add(s);
	}

	public void removeSeries(int index) {
		series.remove(index);
	}

	public void clear() {
		series.clear();
	}

	public int getSeriesCount() {
		return series.size();
	}

	public XYSeries getSeriesAt(int index) {
		return series.get(index);
	}
}
