// Stand-in for achartengine's XYMultipleSeriesRenderer: the axes, labels, margins and colours of a chart, and its series renderers.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {

	private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();
	private final SortedMap<Double, String> xTextLabels = new TreeMap<Double, String>();
	private final SortedMap<Double, String> yTextLabels = new TreeMap<Double, String>();
	// NaN: the range of the data
	private double xAxisMin = Double.NaN;
	private double xAxisMax = Double.NaN;
	private double yAxisMin = Double.NaN;
	private double yAxisMax = Double.NaN;
	private float labelsTextSize = 10;
	private int labelsColor = Color.LTGRAY;
	private int axesColor = Color.LTGRAY;
	private Paint.Align yLabelsAlign = Paint.Align.RIGHT;
	// top, left, bottom, right
	private int[] margins = new int[] { 20, 30, 10, 20 };
	private boolean showGridX;
	private boolean showGridY;
	private boolean showCustomTextGrid;
	private float pointSize = 3;
	private int marginsColor = Color.TRANSPARENT;
	private int backgroundColor = Color.BLACK;
	private boolean applyBackgroundColor;
	private int selectableBuffer = 15;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return seriesRenderers.get(index);
	}

	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public SortedMap<Double, String> getXTextLabels() {
		return xTextLabels;
	}

	public void addYTextLabel(double y, String text) {
		yTextLabels.put(y, text);
	}

	public SortedMap<Double, String> getYTextLabels() {
		return yTextLabels;
	}

	public double getXAxisMin() {
		return xAxisMin;
	}

	public void setXAxisMin(double min) {
		xAxisMin = min;
	}

	public double getXAxisMax() {
		return xAxisMax;
	}

	public void setXAxisMax(double max) {
		xAxisMax = max;
	}

	public double getYAxisMin() {
		return yAxisMin;
	}

	public void setYAxisMin(double min) {
		yAxisMin = min;
	}

	public double getYAxisMax() {
		return yAxisMax;
	}

	public void setYAxisMax(double max) {
		yAxisMax = max;
	}

	/** How many labels the axis gets on its own; this stand-in draws only the text labels. */
	public void setXLabels(int xLabels) {
	}

	/** How many labels the axis gets on its own; this stand-in draws only the text labels. */
	public void setYLabels(int yLabels) {
	}

	/** This stand-in draws no chart title. */
	public void setChartTitleTextSize(float size) {
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public void setLabelsTextSize(float size) {
		labelsTextSize = size;
	}

	public int getLabelsColor() {
		return labelsColor;
	}

	public void setLabelsColor(int color) {
		labelsColor = color;
	}

	public int getAxesColor() {
		return axesColor;
	}

	public void setAxesColor(int color) {
		axesColor = color;
	}

	public Paint.Align getYLabelsAlign() {
		return yLabelsAlign;
	}

	public void setYLabelsAlign(Paint.Align align) {
		yLabelsAlign = align;
	}

	/** Top, left, bottom and right, in pixels. */
	public int[] getMargins() {
		return margins;
	}

	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	/** This stand-in draws no legend. */
	public void setShowLegend(boolean showLegend) {
	}

	/** Lines across the chart at the Y labels. */
	public boolean isShowGridX() {
		return showGridX;
	}

	public void setShowGridX(boolean showGrid) {
		showGridX = showGrid;
	}

	public boolean isShowGridY() {
		return showGridY;
	}

	public void setShowGridY(boolean showGrid) {
		showGridY = showGrid;
	}

	public boolean isShowCustomTextGrid() {
		return showCustomTextGrid;
	}

	public void setShowCustomTextGrid(boolean showGrid) {
		showCustomTextGrid = showGrid;
	}

	/** The radius of a point, in pixels. */
	public float getPointSize() {
		return pointSize;
	}

	public void setPointSize(float size) {
		pointSize = size;
	}

	public int getMarginsColor() {
		return marginsColor;
	}

	public void setMarginsColor(int color) {
		marginsColor = color;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public boolean isApplyBackgroundColor() {
		return applyBackgroundColor;
	}

	public void setApplyBackgroundColor(boolean apply) {
		applyBackgroundColor = apply;
	}

	/** This stand-in neither pans nor zooms. */
	public void setPanEnabled(boolean enabledX, boolean enabledY) {
	}

	/** This stand-in neither pans nor zooms. */
	public void setZoomEnabled(boolean enabledX, boolean enabledY) {
	}

	/** How far in pixels from a point a tap still picks it. */
	public int getSelectableBuffer() {
		return selectableBuffer;
	}

	public void setSelectableBuffer(int buffer) {
		selectableBuffer = buffer;
	}
}
