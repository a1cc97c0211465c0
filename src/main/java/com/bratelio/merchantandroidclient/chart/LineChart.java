package com.bratelio.merchantandroidclient.chart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.chart.XYChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * A line chart whose point at curIndex (the index of the point in its series) is drawn with the
 * bitmap of {@link #getPointsChart()}; the other points are drawn as plain circles.
 */
public class LineChart extends XYChart {

	private final PointsChart mPointsChart = new PointsChart();
	private final int mCurIndex;

	public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, int curIndex) {
		super(dataset, renderer);
		mCurIndex = curIndex;
	}

	public PointsChart getPointsChart() {
		return mPointsChart;
	}

	@Override
	protected void drawPoint(Canvas canvas, Paint paint, XYSeriesRenderer seriesRenderer, float x, float y,
			int pointIndex) {
		Bitmap bitmap = mPointsChart.mPointBitmap;
		if (pointIndex == mCurIndex && bitmap != null) {
			canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2f, y - bitmap.getHeight() / 2f, null);
		} else {
			super.drawPoint(canvas, paint, seriesRenderer, x, y, pointIndex);
		}
	}

	/** How the points of the chart are drawn. */
	public static class PointsChart {

		private Bitmap mPointBitmap;

		/** The bitmap of the highlighted point. */
		public void setPointBitmap(Bitmap bitmap) {
			mPointBitmap = bitmap;
		}
	}
}
