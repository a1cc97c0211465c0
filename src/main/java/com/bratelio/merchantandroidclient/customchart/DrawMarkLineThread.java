/*
 * One-shot Runnable that, for a touch position on a MafgTableView chart, finds plotted points
 * horizontally near it, redraws the chart via doDraw on the SurfaceHolder canvas, and overlays a
 * vertical mark line, the point's value and a yellow marker.
 */
package com.bratelio.merchantandroidclient.customchart;

import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceHolder;

/*****
 * 画标记点点
 */
public class DrawMarkLineThread implements Runnable
{
	// 绘制标志
	boolean flag = true;
	//用于控制绘制任务的SurfaceHolder引用
	SurfaceHolder sHolder;
	//折线图控件引用
	MafgTableView mtv; 
	float x,y; //触摸点坐标
	public DrawMarkLineThread(MafgTableView mtv, SurfaceHolder sHolder, float x,float y)
	{		
		this.mtv = mtv;
		this.sHolder = sHolder;
		this.x = x;
		this.y = y;
	}
	@Override
	public void run()
	{
		// 定义Canvas的引用
		Canvas myCanvas = null;
		Log.i("mafg","run ==");
		if (flag)
		{
			try
			{ 
				for(PointCoordinate pointCoordinate:mtv.pointCoordinates){

					float temp = Math.abs(x - pointCoordinate.xCoordinate);
					
					// A point matches when within a third of pointXStep of the touch; with a step
					// of 90 px that is under 30 px.
					if(temp<mtv.pointXStep/3){
						Log.i("mafg","temp =="+temp);
						myCanvas = sHolder.lockCanvas(null);
						mtv.doDraw(myCanvas);
						Log.i("mafg","myCanvas =="+myCanvas+"=="+"pointCoordinate=="+pointCoordinate+"=="+"linePaint=="+mtv.markLinePaint);
						// The line spans six heightStep rows below margin_top.
						myCanvas.drawLine(pointCoordinate.xCoordinate, mtv.margin_top, pointCoordinate.xCoordinate, mtv.margin_top+mtv.heightStep*6, mtv.markLinePaint);						
						myCanvas.drawText(Double.toString(pointCoordinate.yValue), pointCoordinate.xCoordinate, mtv.margin_top, mtv.markLinePaint);						
						// Offsetting by half of bitmapSize centres the marker on the point.
						myCanvas.drawBitmap(mtv.pointImgYellow, pointCoordinate.xCoordinate-mtv.bitmapSize/2, pointCoordinate.yCoordinate-mtv.bitmapSize/2, mtv.pointPaint);						
					}
				}
			}
			catch (Exception e)
			{				
				e.printStackTrace();
			}
			finally
			{
				if (myCanvas != null)
				{
					sHolder.unlockCanvasAndPost(myCanvas);
				}
			}
		}
	}
}
