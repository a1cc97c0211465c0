// Stand-in for achartengine's GraphicalView: a View that draws a chart and maps the last tap to the nearest point.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.XYChart;
import org.achartengine.model.SeriesSelection;

public class GraphicalView extends View {

	private final XYChart mChart;
	private final Paint mPaint = new Paint();
	private float oldX;
	private float oldY;

	public GraphicalView(Context context, XYChart chart) {
		super(context);
		mChart = chart;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mChart.draw(canvas, 0, 0, getWidth(), getHeight(), mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			oldX = event.getX();
			oldY = event.getY();
		}
		return super.onTouchEvent(event);
	}

	/** The point nearest to where the last tap went down, or null when no point is near it. */
	public SeriesSelection getCurrentSeriesAndPoint() {
		return mChart.getSeriesAndPointForScreenCoordinate(oldX, oldY, getWidth(), getHeight());
	}
}
