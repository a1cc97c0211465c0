/*
 * Static helpers for the chart: range and label arithmetic over a y-value array, copying chart
 * items into an array, and a fixed screen width and bitmap size.
 */
package com.bratelio.merchantandroidclient.customchart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.bratelio.merchantandroidclient.util.AChartUtil;

import java.util.List;

public class Tools {
	
	/**
	 * 
	 * @param yValues
	 * @return 6个double;
	 */
	public static double[] getYDoubles (double[] yValues) {
		// Labels run from max to min in five equal steps; max 100 and min 0 give 100, 80, 60, 40,
		// 20, 0. The last is set to min directly instead of computed.
		double[] yTxts = new double[6];
		double max = getMaxDouble(yValues);
		double min = getMinDouble(yValues);
		double step =  (max - min)/5;
		
		for (int i = 0; i < 5; i++) {
			yTxts[i] = max-i*step;
		}
		
		yTxts[5] = min;
		return yTxts;
	}
	
	public static double[] getYvalues(List<AChartUtil.ChartDataItem> chts ) {
		double[] yValues = new double[chts.size()];
		int i=0;
		for (AChartUtil.ChartDataItem cht : chts) {
			yValues[i++] = cht.value;
		}
		return yValues;
	}
	
	public static double getMaxDouble (double[] yValues) {
		// Seeded from the first element, so an empty array throws ArrayIndexOutOfBoundsException.
		double max = yValues[0];
		for (double v : yValues) {
			if (max >= v ) {
				continue;
			}
			max = v;
		}
		return max;
	}
	
	
	public static double getMinDouble (double[] yValues) {
		double min = yValues[0];
		for (double v : yValues) {
			if (min <= v ) {
				continue;
			}
			min = v;
		}
		return min;
	}
	
	/**
	 * 单位高度的指标（y指标）
	 * @param yMax
	 * @param yMin
	 * @param viewHeight
	 */
	public static double getYReferUnit (double yMax,double yMin,double viewHeight) {
		// Value per pixel of height; a range of 100 over 350 px gives about 0.286.
		return (yMax - yMin )/viewHeight;
	}
	
	/**
	 * 获取屏幕宽度（固定值）
	 */
	public static int getScreenWidth(){
		return 720;
	}
	
	public static Bitmap createViewBitmap(View v) {
	    Bitmap bitmap = Bitmap.createBitmap(300,
	                            300, 
	                            Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas (bitmap);
	    v.draw(canvas);
	    return bitmap;
	}
	
	
	public static String formatYTxt (Double d) {
		// y坐标刻度格式化，目前总是返回空串
		return "";
	}

}
