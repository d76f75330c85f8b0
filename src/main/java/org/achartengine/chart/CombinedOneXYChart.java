/*
 * Holds several XY charts, possibly of different types, that share one multiple-series renderer,
 * and draws only the one chosen by setCurrentIndex. initChart fills each slot once: it creates the
 * chart by reflection, gives it a one-series dataset and stores that series's renderer. Choosing a
 * slot replaces this chart's dataset with the slot's and replaces the series renderers in the
 * shared renderer. Axes and labels are then drawn here, while series drawing, clickable areas and
 * legend shapes are handed to the chosen chart. Until a valid index is chosen, the empty shared
 * dataset is used.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Combined One XY chart (the graphical representation of multiple XY graphs, with the same axis).
 */
public class CombinedOneXYChart extends XYChart {

	/**
	 * The charts.
	 */
	private XYChart[] charts;
	
	/**
	 * The renderers.
	 */
	private XYSeriesRenderer[] renderers;

	/**
	 * The current index.
	 */
 	private int currentIndex = -1;

	/**
	 * The serial version id.
	 */
 	private static final long serialVersionUID = 1L;
	
 	/**
	 * The empty dataset used when no chart is selected.
	 */
 	private static XYMultipleSeriesDataset defaultDataset = new XYMultipleSeriesDataset();
 	
	/**
	 * Builds a new combined XY chart instance.
	 * 
	 * @param count the number of charts to be overlapped
	 * @param renderer the multiple series renderer
	 */
	public CombinedOneXYChart(int count, XYMultipleSeriesRenderer renderer) {
	  // The empty static dataset is shared by all instances and is used until setCurrentIndex
	  // chooses an initialized chart.
	  super(defaultDataset, renderer);
	  charts = new XYChart[count];
	  renderers = new XYSeriesRenderer[count];
	}
	
	/**
	 * Returns the chart.
	 * 
	 * @param index the chart index
	 * @return the chart
	 */
	public XYChart getChart(int index) {
	  if (index >= 0 && index < charts.length) {
	    return charts[index];
    }
	  return null;
	}

	/**
	 * Initialize the chart.
	 * 
	 * @param index
	 *            the chart index
	 * @param chart
	 *            the chart class
	 * @param series
	 *            the series
	 * @param renderer
	 *            the renderer
	 */
	public void initChart(int index, Class<?> chart, XYSeries series,
			XYSeriesRenderer renderer) {
		// Indexes out of range and slots that are already filled are ignored, so each slot can be
		// set only once.
		if (index < 0 || index >= charts.length) {
			return;
		}
		if (charts[index] != null) {
			return;
		}
		XYChart c = null;
		try {
			// The class needs an accessible no-argument constructor and must be an XYChart.
			// Otherwise creation or the cast throws, the exception is swallowed, c stays null and
			// the slot stays empty.
			c = (XYChart) chart.newInstance();
		} catch (Exception e) {
		}
		if (c == null) {
			return;
		}

		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		dataset.addSeries(series);
		// The child chart gets this chart's renderer, not the renderer passed in. The one passed
		// in is kept in renderers and is added to mRenderer only when this slot is chosen.
		c.setDatasetRenderer(dataset, mRenderer);
		renderers[index] = renderer;
		charts[index] = c;
	}

	/**
	 * Returns the current index of chart.
	 * @return the index
	 */
	public int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * Sets the current index of chart.
	 * 
	 * @param currentIndex the index
	 */
	public void setCurrentIndex(int currentIndex) {
		// currentIndex is stored even when it is invalid; in that case the empty dataset is used
		// and the renderer's series renderers are left as they were.
		this.currentIndex = currentIndex;
		XYChart chart = getChart(currentIndex);
		if (chart == null) {
			mDataset = defaultDataset;
		} else {
			mDataset = chart.mDataset;
			// Exactly one series renderer remains in the shared renderer, matching the single
			// series in the slot's dataset, so series index 0 finds its renderer.
			mRenderer.removeAllRenderers();
			mRenderer.addSeriesRenderer(renderers[currentIndex]);
		}
	}

	/**
	 * The graphical representation of a series.
	 * 
	 * @param canvas the canvas to paint to
	 * @param paint the paint to be used for drawing
	 * @param points the array of points to be used for drawing the series
	 * @param seriesRenderer the series renderer
	 * @param yAxisValue the minimum value of the y axis
	 * @param seriesIndex the index of the series currently being drawn
	 * @param startIndex the start index of the rendering points
	 */
	@Override
	public void drawSeries(Canvas canvas, Paint paint, List<Float> points,
			XYSeriesRenderer seriesRenderer, float yAxisValue, int seriesIndex,
			int startIndex) {
		XYChart chart = getChart(currentIndex);
		// Before drawing, the child chart gets this chart's screen rectangle and the range
		// computed here for the series's scale number, so its points line up with the axes drawn
		// by this chart.
		chart.setScreenR(getScreenR());
		chart.setCalcRange(getCalcRange(chart.mDataset.getSeriesAt(seriesIndex).getScaleNumber()), 0);
		chart.drawSeries(canvas, paint, points, seriesRenderer, yAxisValue,
				seriesIndex, startIndex);
	}
	
	/**
	 * Calculates the clickable areas for all the points.
	 * @param pointsList the points
	 * @param values the values
	 * @param yAxisValue the minimum value of the chart y axis
	 * @param seriesIndex the series index
	 * @param startIndex the start index
	 * @return the clickable areas
	 */
	@Override
	protected ClickableArea[] clickableAreasForPoints(List<Float> pointsList,
	                                                  List<Double> values,
	                                                  float yAxisValue,
	                                                  int seriesIndex,
	                                                  int startIndex) {
		// Requires that the current index points to an initialized chart; that child chart builds
		// the areas.
		XYChart chart = getChart(currentIndex);
		return chart.clickableAreasForPoints(pointsList, values, yAxisValue,
				seriesIndex, startIndex);
	}

	/**
	 * The graphical representation of a series.
	 * 
	 * @param series the series to be drawn
	 * @param canvas the canvas to paint to
	 * @param paint the paint to be used for drawing
	 * @param pointsList the array of points to be used for drawing the series
	 * @param seriesRenderer the series renderer
	 * @param yAxisValue the minimum value of the y axis
	 * @param seriesIndex the index of the series currently being drawn
	 * @param or the orientation of the chart
	 * @param startIndex the start index of the rendering points
	 */
	@Override
	protected void drawSeries(XYSeries series, Canvas canvas, Paint paint,
			List<Float> pointsList, XYSeriesRenderer seriesRenderer,
			float yAxisValue, int seriesIndex, XYMultipleSeriesRenderer.Orientation or, int startIndex) {
		// Same steps as the other drawSeries: share the screen rectangle and scale range, then let
		// the chosen chart draw the series.
		XYChart chart = getChart(currentIndex);
		chart.setScreenR(getScreenR());
		chart.setCalcRange(getCalcRange(chart.mDataset.getSeriesAt(seriesIndex).getScaleNumber()), 0);
		chart.drawSeries(series, canvas, paint, pointsList, seriesRenderer,
				yAxisValue, seriesIndex, or, startIndex);
	}

	/**
	 * Calculate legend width for chart.
	 * @param  seriesIndex the series index
	 * @return The width of a rectangle containing a sample chart
	 */
	@Override
	public int getLegendShapeWidth(int seriesIndex) {
		// Legend width and shape come from the chosen chart, so the legend matches the series type
		// being shown.
		XYChart chart = getChart(currentIndex);
		return chart.getLegendShapeWidth(seriesIndex);
	}

	/**
	 * Draws a chart sample inside a legend shape.
	 * @param canvas the canvas where the drawing will appear
	 * @param renderer the renderer for drawing the legend shape
	 * @param x the x value of the left side of the drawing rectangle
	 * @param y the y value of the center of the drawing rectangle
	 * @param seriesIndex the series index
	 * @param paint the paint to be used for drawing
	 */
	@Override
	public void drawLegendShape(Canvas canvas, SimpleSeriesRenderer renderer, float x, float y,
			int seriesIndex, Paint paint) {
		XYChart chart = getChart(currentIndex);
		chart.drawLegendShape(canvas, renderer, x, y, seriesIndex,
				paint);
	}

	/**
	 * Returns the chart type identifier.
	 * @return the chart type
	 */
	@Override
	public String getChartType() {
		return "CombinedOne";
	}
}
