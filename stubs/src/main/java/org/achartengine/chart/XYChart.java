// Stand-in for achartengine's XYChart: draws each series as a plain line with its points, values and the text labels.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYValueSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.NumberFormat;
import java.util.Map;

/**
 * Draws a line chart from a dataset and its renderer. draw paints the margin colour, the optional
 * background, two axes and the renderer's text labels with optional grid lines, then each series
 * as straight segments, circles and spaced value text. getSeriesAndPointForScreenCoordinate maps a
 * tap back to the nearest point, using the same plot area and value range as draw. In
 * achartengine, XYChart is abstract and subclasses such as LineChart draw the series; this stub is
 * concrete and draws no numeric axis labels, chart title or legend.
 */
public class XYChart {

	protected final XYMultipleSeriesDataset mDataset;
	protected final XYMultipleSeriesRenderer mRenderer;

	public XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		mDataset = dataset;
		mRenderer = renderer;
	}

	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		RectF area = area(x, y, width, height);
		double[] range = range();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(mRenderer.getMarginsColor());
		canvas.drawRect(x, y, x + width, y + height, paint);
		if (mRenderer.isApplyBackgroundColor()) {
			paint.setColor(mRenderer.getBackgroundColor());
			canvas.drawRect(area, paint);
		}
		paint.setStrokeWidth(1);
		paint.setColor(mRenderer.getAxesColor());
		canvas.drawLine(area.left, area.bottom, area.right, area.bottom, paint);
		canvas.drawLine(area.left, area.top, area.left, area.bottom, paint);

		paint.setTextSize(mRenderer.getLabelsTextSize());
		boolean textGrid = mRenderer.isShowCustomTextGrid();
		for (Map.Entry<Double, String> label : mRenderer.getXTextLabels().entrySet()) {
			float lx = screenX(label.getKey(), range, area);
			if (textGrid && mRenderer.isShowGridY()) {
				paint.setColor(Color.LTGRAY);
				canvas.drawLine(lx, area.top, lx, area.bottom, paint);
			}
			paint.setColor(mRenderer.getLabelsColor());
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(label.getValue(), lx, area.bottom + paint.getTextSize() + 4, paint);
		}
		for (Map.Entry<Double, String> label : mRenderer.getYTextLabels().entrySet()) {
			float ly = screenY(label.getKey(), range, area);
			if (textGrid && mRenderer.isShowGridX()) {
				paint.setColor(Color.LTGRAY);
				canvas.drawLine(area.left, ly, area.right, ly, paint);
			}
			paint.setColor(mRenderer.getLabelsColor());
			paint.setTextAlign(mRenderer.getYLabelsAlign());
			canvas.drawText(label.getValue(), area.left - 4, ly + paint.getTextSize() / 3, paint);
		}

		for (int s = 0; s < mDataset.getSeriesCount(); s++) {
			XYValueSeries series = mDataset.getSeriesAt(s);
			XYSeriesRenderer seriesRenderer = mRenderer.getSeriesRendererAt(s);
			int count = series.getItemCount();
			float[] xs = new float[count];
			float[] ys = new float[count];
			for (int i = 0; i < count; i++) {
				xs[i] = screenX(series.getX(i), range, area);
				ys[i] = screenY(series.getY(i), range, area);
			}
			paint.setColor(seriesRenderer.getColor());
			paint.setStrokeWidth(seriesRenderer.getLineWidth());
			for (int i = 1; i < count; i++) {
				canvas.drawLine(xs[i - 1], ys[i - 1], xs[i], ys[i], paint);
			}
			for (int i = 0; i < count; i++) {
				drawPoint(canvas, paint, seriesRenderer, xs[i], ys[i], i);
			}
			if (seriesRenderer.isDisplayChartValues()) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(seriesRenderer.getColor());
				paint.setTextSize(seriesRenderer.getChartValuesTextSize());
				paint.setTextAlign(Paint.Align.CENTER);
				NumberFormat format = seriesRenderer.getChartValuesFormat();
				float lastX = Float.NaN;
				for (int i = 0; i < count; i++) {
					if (Math.abs(xs[i] - lastX) < seriesRenderer.getDisplayChartValuesDistance()) {
						continue;
					}
					String text = format != null ? format.format(series.getY(i)) : String.valueOf(series.getY(i));
					canvas.drawText(text, xs[i], ys[i] - seriesRenderer.getChartValuesSpacing(), paint);
					lastX = xs[i];
				}
			}
		}
	}

	/** Draws point pointIndex of a series at (x, y): a circle of the renderer's point size. */
	protected void drawPoint(Canvas canvas, Paint paint, XYSeriesRenderer seriesRenderer, float x, float y,
			int pointIndex) {
		if (seriesRenderer.isFillPoints()) {
			paint.setStyle(Paint.Style.FILL);
		} else {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(seriesRenderer.getPointStrokeWidth());
		}
		paint.setColor(seriesRenderer.getColor());
		// The point style is never read here, whereas achartengine draws the shape chosen by the
		// series renderer's PointStyle.
		canvas.drawCircle(x, y, mRenderer.getPointSize(), paint);
		paint.setStyle(Paint.Style.FILL);
	}

	/**
	 * The point nearest to (x, y) on a chart drawn width by height pixels, or null when it lies
	 * farther than the renderer's selectable buffer.
	 */
	public SeriesSelection getSeriesAndPointForScreenCoordinate(float x, float y, int width, int height) {
		RectF area = area(0, 0, width, height);
		double[] range = range();
		int buffer = mRenderer.getSelectableBuffer();
		SeriesSelection nearest = null;
		double nearestDistance = Double.MAX_VALUE;
		for (int s = 0; s < mDataset.getSeriesCount(); s++) {
			XYValueSeries series = mDataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				float dx = screenX(series.getX(i), range, area) - x;
				float dy = screenY(series.getY(i), range, area) - y;
				double distance = Math.hypot(dx, dy);
				if (Math.abs(dx) <= buffer && Math.abs(dy) <= buffer && distance < nearestDistance) {
					nearest = new SeriesSelection(i);
					nearestDistance = distance;
				}
			}
		}
		return nearest;
	}

	private RectF area(int x, int y, int width, int height) {
		int[] margins = mRenderer.getMargins();
		return new RectF(x + margins[1], y + margins[0], x + width - margins[3], y + height - margins[2]);
	}

	/** xMin, xMax, yMin, yMax: the renderer's, or where it sets none, the data's. */
	private double[] range() {
		double[] data = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
		for (int s = 0; s < mDataset.getSeriesCount(); s++) {
			XYValueSeries series = mDataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				data[0] = Math.min(data[0], series.getX(i));
				data[1] = Math.max(data[1], series.getX(i));
				data[2] = Math.min(data[2], series.getY(i));
				data[3] = Math.max(data[3], series.getY(i));
			}
		}
		double[] set = { mRenderer.getXAxisMin(), mRenderer.getXAxisMax(), mRenderer.getYAxisMin(),
				mRenderer.getYAxisMax() };
		for (int i = 0; i < 4; i++) {
			if (!Double.isNaN(set[i])) {
				data[i] = set[i];
			}
		}
		return data;
	}

	private static float screenX(double x, double[] range, RectF area) {
		double span = range[1] - range[0];
		return (float) (area.left + (span > 0 ? (x - range[0]) / span * area.width() : area.width() / 2));
	}

	private static float screenY(double y, double[] range, RectF area) {
		double span = range[3] - range[2];
		return (float) (area.bottom - (span > 0 ? (y - range[2]) / span * area.height() : area.height() / 2));
	}
}
