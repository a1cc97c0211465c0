/*
 * Draws a fixed-layout line chart on a SurfaceView: seven grey horizontal grid lines, six value
 * labels, and one grey dot per y value joined by straight lines. Drawing happens once, in
 * surfaceCreated, which loads the dot bitmaps, sizes pointCoordinates, locks the holder's canvas
 * and calls doDraw. doDraw maps each value between the data's max and min onto five grid steps and
 * stores each dot's position. After that, each touch-down passes its coordinates to a
 * DrawMarkLineThread on a single-thread executor that exists between surfaceCreated and
 * surfaceDestroyed.
 */
package com.bratelio.merchantandroidclient.customchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.util.AChartUtil;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MafgTableView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Fixed scale applied to every pixel size below in place of the device density; with 2,
	 * heightStep is 70 and lines span x 140 to 700.
	 */
	private float density = 2;

	Paint pointPaint;

	Context context;

	public Paint markLinePaint;

	private Canvas myCanvas;
	
	/**
	 * Vertical gap between adjacent grid lines; five gaps (350 px at density 2) hold the span from
	 * max to min.
	 */
	public float heightStep = 35*density;

	private double max;

	private double min;

	private double scale_standard;

	public final float margin_top = 25;
	
	private float lineXStart = 70*density;

	private float lineXEnd = 350*density;

	private float pointXStart = lineXStart+15*density;
	
	public float pointXStep = 40*density;

	private boolean viewIsReady = false;
	
	// 点图片
	Bitmap pointImgGrey; 
	
	Bitmap pointImgYellow;
	
	public PointCoordinate[] pointCoordinates;
	
	private double[] yValues = new double[] { 9849999.99d, 2160932.56d, 1216064.02d, 18.04d, 452346d, 105395.0d, 12213.99d } ;
	
	/**
	 * Endpoint pairs, four floats per line, for drawLines: line k runs from lineXStart to lineXEnd
	 * at margin_top + k*heightStep, for k 0 to 6.
	 */
	private float[] linePts = new float[] {// 七根横线的坐标
	lineXStart, margin_top, lineXEnd, margin_top, lineXStart, margin_top + heightStep,
			lineXEnd, margin_top + heightStep, lineXStart, margin_top + 2
					* heightStep, lineXEnd, margin_top + 2 * heightStep,
			lineXStart, margin_top + 3 * heightStep, lineXEnd, margin_top + 3
					* heightStep, lineXStart, margin_top + 4 * heightStep,
			lineXEnd, margin_top + 4 * heightStep, lineXStart, margin_top + 5
					* heightStep, lineXEnd, margin_top + 5 * heightStep,
			lineXStart, margin_top + 6 * heightStep, lineXEnd, margin_top + 6
					* heightStep };
	
	/**
	 * Top-left corners of the six label bitmaps, one per grid step from 0 to 5*heightStep, all at
	 * the left edge.
	 */
	private float[][] tagPts = new float[][] { 
			{ 0, 0 }, 
			{ 0, heightStep }, 
			{ 0, heightStep * 2  }, 
			{ 0, heightStep * 3  }, 
			{ 0, heightStep * 4 }, 
			{ 0, heightStep * 5  } };

	public MafgTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initTableView();
	}

	public MafgTableView(Context context) {
		super(context);
		this.context = context;
		initTableView();
	}

	public MafgTableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initTableView();
	}

	/**
	 * 视图第一次加载时的初始化
	 */
	private void initTableView() {
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
	}

	protected void doDraw(Canvas canvas) {

		// 画布背景色
		Paint txtPaint = new Paint();
		txtPaint.setColor(Color.WHITE);
		canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), txtPaint);

		//Y值标签设置
		txtPaint.setStyle(Paint.Style.STROKE);
		txtPaint.setAntiAlias(true);
		txtPaint.setColor(Color.rgb(215, 215, 215));
		txtPaint.setTextSize(16 * density);
		txtPaint.setTextAlign(Paint.Align.RIGHT);
		
		// 画水平线
		Paint linePaint = new Paint();
		linePaint.setColor(Color.rgb(215, 215, 215));
		linePaint.setAntiAlias(true);
		
		canvas.drawLines(linePts, linePaint);

		Paint viewPaint = new Paint();// 画 Y值标签

		// Six labels from max down to min, matched by index to tagPts.
		double[] yDouble = Tools.getYDoubles(this.yValues);

		for (int j = 0; j < tagPts.length; j++) {
			TagView view = new TagView(this.context, Double.toString(yDouble[j]));
			Bitmap b = view.getDrawingCache();
			canvas.drawBitmap(b, tagPts[j][0], tagPts[j][1], viewPaint);
		}

		max = Tools.getMaxDouble(this.yValues);
		min = Tools.getMinDouble(this.yValues);
		// Pixels per unit of value; with max 100 and min 0 it is 350/100 = 3.5. When all values
		// are equal it is 0, so every dot lands on the top line without dividing by zero.
		scale_standard = (max > min) ? heightStep * 5 / (max - min) : 0;

		// 向表格中添加点
		pointPaint = new Paint();
		pointPaint.setAntiAlias(true);
		
		for (int i = 0; i < this.yValues.length; i++) {
			float tempX = pointXStart + pointXStep * i;
			// The largest value maps to margin_top and the smallest to five steps lower; value 40
			// with the example above gives 25 + 60*3.5 = 235.
			float tempY = (float) (margin_top + (max - yValues[i]) * scale_standard);
			
			pointCoordinates[i] = new PointCoordinate(tempX, tempY  , yValues[i] );//保存每个点的坐标信息
			Log.i("mafg", "pointImgGrey.getWidth()=="+pointImgGrey.getWidth());
			canvas.drawBitmap(pointImgGrey, tempX-bitmapSize/2 , tempY-bitmapSize/2, pointPaint);	
		}
		//连接每个点的线
		for (int i = 0; i < this.yValues.length - 1; i++) {
			canvas.drawLine(pointCoordinates[i].xCoordinate, pointCoordinates[i].yCoordinate, 
					pointCoordinates[i+1].xCoordinate, pointCoordinates[i+1].yCoordinate, 
							linePaint);
		}
		
	}

	
	int bitmapSize=(int) (12*density);
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		final float x = ev.getX();
		final float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			// Touches before the surface is created or after it is destroyed are dropped, since
			// the drawn points and pool are not set up then.
			if (viewIsReady) {
				pool.execute(new DrawMarkLineThread(this, getHolder(), x, y));
			}
			break;
		}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {// surfaceView 发生改变时调用

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// surfaceView 创建时调用
		Log.i("mafg", "surfaceCreated ing==");
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inScaled = false;//解码时不按屏幕密度缩放图片
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.circle_grey, opt);	//灰色点
		pointImgGrey = Bitmap.createScaledBitmap(bitmap, bitmapSize, bitmapSize, true);
	
		bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.circle_yellow, opt);//黄色点
		pointImgYellow = Bitmap.createScaledBitmap(bitmap, bitmapSize, bitmapSize, true);
		
		// doDraw writes one slot per y value, so this length matches only data set before the
		// surface is created.
		pointCoordinates = new PointCoordinate[this.yValues.length];
		markLinePaint = new Paint();
		markLinePaint.setColor(Color.rgb(255, 157, 66));
		markLinePaint.setAntiAlias(true);
		// 调用方法画图
		try {
			myCanvas = getHolder().lockCanvas(null);
			doDraw(myCanvas);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (myCanvas != null) {
				getHolder().unlockCanvasAndPost(myCanvas);
			}
		}
		viewIsReady = true;
		 pool = Executors.newSingleThreadExecutor();
	}

	private ExecutorService pool;

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {// surfaceView 销毁时调用
		viewIsReady = false;
		pool.shutdown();
	}
	
	/**
	 * 向表格导入数据
	 * @param cdis
	 */
	public void setViewData (List<AChartUtil.ChartDataItem> cdis) {
		// Lists longer than seven are ignored and the previous values stay; seven dots end at x
		// 650, inside the grid's right end at 700.
		if (cdis.size()<=7)	{//数据过多则丢弃
			this.yValues = new double[cdis.size()]; 
			int i = 0;
			for (AChartUtil.ChartDataItem cdi : cdis) {
				this.yValues[i++] = Double.valueOf(cdi.value);
			}
		}
	}
	
}
