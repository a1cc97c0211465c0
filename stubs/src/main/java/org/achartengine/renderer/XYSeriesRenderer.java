// Stand-in for achartengine's XYSeriesRenderer: how one series' line, points and values are drawn.
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

import java.text.NumberFormat;

/**
 * Holds one series' colour, line and point widths, point fill and value-label settings, which
 * XYChart reads while drawing.
 */
public class XYSeriesRenderer {

	private int color = Color.BLUE;
	private boolean fillPoints;
	private float lineWidth = 1;
	private float pointStrokeWidth = 1;
	private boolean displayChartValues;
	private float chartValuesSpacing = 5;
	private float chartValuesTextSize = 10;
	private int displayChartValuesDistance = 100;
	private NumberFormat chartValuesFormat;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	/** This stand-in draws every point as a circle. */
	public void setPointStyle(PointStyle pointStyle) {
	}

	public boolean isFillPoints() {
		return fillPoints;
	}

	public void setFillPoints(boolean fillPoints) {
		this.fillPoints = fillPoints;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public float getPointStrokeWidth() {
		return pointStrokeWidth;
	}

	public void setPointStrokeWidth(float pointStrokeWidth) {
		this.pointStrokeWidth = pointStrokeWidth;
	}

	public boolean isDisplayChartValues() {
		return displayChartValues;
	}

	public void setDisplayChartValues(boolean displayChartValues) {
		this.displayChartValues = displayChartValues;
	}

	public float getChartValuesSpacing() {
		return chartValuesSpacing;
	}

	public void setChartValuesSpacing(float chartValuesSpacing) {
		this.chartValuesSpacing = chartValuesSpacing;
	}

	public float getChartValuesTextSize() {
		return chartValuesTextSize;
	}

	public void setChartValuesTextSize(float chartValuesTextSize) {
		this.chartValuesTextSize = chartValuesTextSize;
	}

	/** The least distance in pixels between two values shown. */
	public int getDisplayChartValuesDistance() {
		return displayChartValuesDistance;
	}

	public void setDisplayChartValuesDistance(int displayChartValuesDistance) {
		this.displayChartValuesDistance = displayChartValuesDistance;
	}

	public NumberFormat getChartValuesFormat() {
		return chartValuesFormat;
	}

	public void setChartValuesFormat(NumberFormat chartValuesFormat) {
		this.chartValuesFormat = chartValuesFormat;
	}
}
