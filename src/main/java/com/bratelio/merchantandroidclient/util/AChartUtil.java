/*
 * Builds an achartengine line chart of one value series from a list of key/value items, where each
 * key is a yyyyMMdd date string shown as an M-d label on the X axis. buildLineChart fills the
 * dataset and the X labels in one pass while tracking the minimum and maximum values. It then
 * derives a Y step and a label suffix from the maximum's power of ten. That same step and suffix
 * feed both the custom Y labels and the NumberFormat that prints each point's value, so the two
 * must change together. Screen density only changes the axis padding.
 */
package com.bratelio.merchantandroidclient.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.chart.LineChart;
import com.bratelio.merchantandroidclient.core.ApplicationEx;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYValueSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class AChartUtil {
	private static final String TAG = "AChartUtil";
	
	/**
	 * One chart point: the key must parse as yyyyMMdd for an X label to appear, and the value is
	 * the Y coordinate.
	 */
	public static class ChartDataItem{
		public String key;
		public double value;
		@Override
		public String toString() {
			return "key "+key +" ,  value "+value;
		}
	}
	
	/**
	 * Supplies items in the form buildLineChart takes.
	 */
	public static interface IChartValueGetter{
		List<ChartDataItem> getValue();
	}
	
	/**
	 * Returns null when dataItems is null, and CurIndex is passed unchanged to LineChart. context
	 * must be an Activity because its window manager supplies the display density.
	 */
	public static LineChart buildLineChart(Activity context,String title,List<ChartDataItem> dataItems, int CurIndex) {
		DisplayMetrics metrics = new DisplayMetrics();
	    context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		if (dataItems != null){
			XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
			XYMultipleSeriesRenderer renderer = new  XYMultipleSeriesRenderer();
			
			XYValueSeries newTicketSeries = new XYValueSeries(title);
			// Both extremes start at 0, so the Y range always includes zero: all-positive data
			// keeps minValue at 0, and all-negative data keeps maxValue at 0.
			double maxValue = 0;
			double minValue = 0;
			// items are added in reverse order, x positions start at 1
			for(int i=1; i < dataItems.size()+1; i++ ){
				// With items [a, b, c], c lands at x=1 and a at x=3, so the list's last item is
				// drawn leftmost.
				ChartDataItem item = dataItems.get(dataItems.size() - i);				
				
				double curValue = item.value;
				System.out.println("curValue "+curValue);
				if(curValue > maxValue){
					maxValue = curValue;
				}
				if(curValue < minValue){
					minValue = curValue;
				}
				
				newTicketSeries.add(i+0.0f,curValue);
				
				try {
					SimpleDateFormat dfF = new SimpleDateFormat("yyyyMMdd");
					SimpleDateFormat dfT = new SimpleDateFormat("M-d");
					// A key that fails to parse is logged, and the point is still plotted, only
					// without its X label.
					Date date = dfF.parse(item.key);
			
					renderer.addXTextLabel(i, dfT.format(date));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
			}
			
			// pick the Y label step and unit suffix by the magnitude of the maximum value
			final String unit;
			final double finalStep ;
			{
				double maxStep;
				double minStep;

				// Example: maxValue 250 and minValue 0 fall in the under-1000 band, giving
				// finalStep 100, maxStep 3, minStep 0 and unit "00".
				if(maxValue < 10) {
					finalStep = 1;
					maxStep = Math.ceil(maxValue / finalStep);
					minStep = Math.floor(minValue / finalStep);
					unit = "";
				}else if (maxValue < 100) {
					finalStep = 10;
					maxStep = Math.ceil(maxValue / finalStep);
					minStep = Math.floor(minValue/ finalStep);
					unit = "0";
				}else if (maxValue < 1000) {
					finalStep = 100;
					maxStep = Math.ceil(maxValue / finalStep);
					minStep = Math.floor(minValue/ finalStep);
					unit = "00";
				}else if (maxValue < 10000) {
					finalStep = 1000;
					maxStep = Math.ceil(maxValue / finalStep);
					minStep = Math.floor(minValue/ finalStep);
					unit = "000";
				}else if (maxValue < 100000) {	
					finalStep = 10000;
					maxStep = Math.ceil(maxValue / finalStep);
					minStep = Math.floor(minValue/ finalStep);
					unit = " W";
				}else if (maxValue < 1000000) {
					finalStep = 100000;
					maxStep = Math.ceil(maxValue / finalStep);
					minStep = Math.floor(minValue/ finalStep);
					unit = "0 W";
				}else if (maxValue < 10000000) {
					finalStep = 1000000;
					maxStep = Math.ceil(maxValue / finalStep);
					minStep = Math.floor(minValue/ finalStep);
					unit = "00 W";
				}else { 
					finalStep = 10000000;
					maxStep = Math.ceil(maxValue / finalStep);
					minStep = Math.floor(minValue/ finalStep);
					unit = "000 W";
				} 
			  	// stepNum counts the whole finalStep bands between the rounded extremes. Below 5
			  	// bands, five evenly spaced labels are used instead of one label per band.
			  	double stepNum = maxStep - minStep;
			  	System.out.println("maxStep "+maxStep + " minStep "+minStep);
			  	if(stepNum < 5){
			  		// For 250 the step is max(1, 3*100/5) = 60, giving labels at 0, 60, 120, 180
			  		// and 240. An empty list gives stepNum 0 and step 1.
			  		long step = Math.max(1L, (long) (stepNum * finalStep / 5));
			  		for(int i=0; i < 5; i++){
			  			// Steps above 10000 print the label value divided by 10000 (integer
			  			// division) with the " W" suffix, so step 20000 at i=2 prints "4 W".
			  			if(step >10000)
			  				renderer.addYTextLabel(i * step *1f, i==0?"0":step*i/10000 + " W");
			  			else
			  				renderer.addYTextLabel(i * step *1f, i==0?"0":step*i +"");				  			
			  		}

			  		// The axis starts half a step below the rounded minimum, capped at 0; for the
			  		// 250 example that is min(-0.5*60, 0) = -30.
			  		renderer.setYAxisMin( Math.min((minStep -0.5)*step,0));
			  		// Below xhigh density the top gets a full step of headroom (250+60 = 310);
			  		// otherwise it gets half a step.
			  		if(metrics.densityDpi  < DisplayMetrics.DENSITY_XHIGH)
			  			renderer.setYAxisMax(maxValue +step * 1L);
			  		else
			  			renderer.setYAxisMax(maxValue +step * 0.5);
			  		
			  	}else{
			  		// One label per band, or every tenth band when there are many. With maxValue
			  		// 7, finalStep is 1 and the labels run 0 through 7.
			  		int forstep = (int) (stepNum/10); if(forstep <= 0 ) forstep = 1;
			  		// Labels run from minStep to maxStep inclusive and sit at i*finalStep. Each is
			  		// written as the band index followed by unit, so a maximum of 5000 gives band
			  		// 5 shown as "5000".
			  		for(int i= (int) minStep; i < (maxStep + 1) ; i+=forstep){
				  		renderer.addYTextLabel(1 * i * finalStep, i == 0 ?"0":i+unit);
				  	}

			  		// Same padding rule as the branch above, but in whole finalStep units.
			  		renderer.setYAxisMin( Math.min((minStep-0.5) * finalStep,0));
			  		if(metrics.densityDpi  < DisplayMetrics.DENSITY_XHIGH)
			  			renderer.setYAxisMax(maxValue + 1 * finalStep);
			  		else
			  			renderer.setYAxisMax(maxValue + 0.5 * finalStep);
			  	}


			}
			
			dataset.addSeries(newTicketSeries
					);
			
			renderer.setChartTitleTextSize(20);
			Resources resources = ApplicationEx.get().getResources();
			renderer.setLabelsTextSize(resources
					.getDimensionPixelSize(R.dimen.achart_render_labels_text_size));
			resources.getDimensionPixelSize(R.dimen.achart_render_margin_left);
			resources.getDimensionPixelSize(R.dimen.achart_render_margin_top);
			resources.getDimensionPixelSize(R.dimen.achart_render_margin_right);
			resources.getDimensionPixelSize(R.dimen.achart_render_margin_bottom);
			int int_achart_render_line_width = resources
					.getDimensionPixelSize(R.dimen.achart_render_line_width);
			// Fixed pixel margins, in achartengine's top, left, bottom, right order.
			renderer.setMargins(
					new int[]{
							10,
							100,
							20,
							10
							});
			renderer.setShowLegend(false);


			final XYSeriesRenderer newTicketRenderer = new XYSeriesRenderer();
			newTicketRenderer.setColor(Color.parseColor("#d7d7d7"));
			newTicketRenderer.setPointStyle(PointStyle.CIRCLE);
			newTicketRenderer.setFillPoints(true);
			newTicketRenderer.setLineWidth(int_achart_render_line_width);
			newTicketRenderer.setPointStrokeWidth(10);
			renderer.addSeriesRenderer(newTicketRenderer
					);
			renderer.setPointSize(2f);
			renderer.setAxesColor(Color.TRANSPARENT);
			renderer.setLabelsColor(Color.parseColor("#AAAAAA"));
			
			// Zero automatic labels on both axes, so only the custom text labels added above are
			// drawn.
			renderer.setYLabels(0);
			renderer.setShowCustomTextGrid(true);
			renderer.setShowGridX(true);
			renderer.setShowGridY(false);
			renderer.setXLabels(0);

			// Prints each point's value beside it, formatted by the NumberFormat below.
			newTicketRenderer.setDisplayChartValues(true);

			newTicketRenderer.setChartValuesSpacing(20);
			newTicketRenderer.setChartValuesTextSize(resources
					.getDimensionPixelSize(R.dimen.achart_render_labels_text_size));
			newTicketRenderer
					.setDisplayChartValuesDistance(resources
							.getDimensionPixelSize(R.dimen.achart_render_distance));
			
			
			long unitValue = 0;
			try{ 
				// Turns the suffix into a multiplier: "" gives 1, "0" gives 10, "000" gives 1000,
				// " W" trims to "" and gives 1, and "0 W" gives 10. A parse failure leaves the
				// multiplier at 0.
				unitValue = Long.valueOf(1 + unit.replace("W","").replace("KW","").replace("K","").trim());
			} catch (Exception e) {
				 e.printStackTrace(); 	
				 Log.d(TAG, e.getMessage());
			}	
			final long finalUnitValue = unitValue;
			newTicketRenderer.setChartValuesFormat(new NumberFormat() {

				@Override
				public StringBuffer format(double value, StringBuffer buffer, FieldPosition field) {
					StringBuffer ret;
					if (value == 0) {
						ret = new StringBuffer("0");
					} else {
						// Rounds to two decimals on the label scale. With finalStep 100 and
						// multiplier 100, 250 stays 250.0. With finalStep 10000 and multiplier 1,
						// 45000 becomes 4.5, which matches the " W" labels.
						float convertValue = Math.round(value /(finalStep/100) * finalUnitValue)/100f;
						ret = new StringBuffer(TextUtil.toStandardMoneyFormat(convertValue));
					}
					return ret;
				}

				@Override
				public StringBuffer format(long value, StringBuffer buffer, FieldPosition field) {
					StringBuffer ret;
					if (value == 0) {
						ret = new StringBuffer("0");
					} else {
						// Same conversion for long values.
						float convertValue = Math.round((double)value /(finalStep/100) * finalUnitValue)/100f;
						ret = new StringBuffer(TextUtil.toStandardMoneyFormat(convertValue));
					}
					return ret;
				}

				@Override
				public Number parse(String string, ParsePosition position) {
					// Reads a whole number and multiplies it by finalStep.
					return Long.valueOf(string) * finalStep;
				}
				
			});
			renderer.setMarginsColor(Color.parseColor("#f7f7f7"));
			renderer.setBackgroundColor(Color
					.parseColor("#f7f7f7"));
			renderer.setApplyBackgroundColor(true);
			// Pan and zoom are off on both axes, so the ranges set here are what the user sees.
			renderer.setPanEnabled(false, false);
			renderer.setZoomEnabled(false, false);
			renderer.setYLabelsAlign(Paint.Align.RIGHT);
			renderer.setSelectableBuffer(40);
			// Padding of the X range around positions 1..n depends on density.
			if(metrics.densityDpi  < DisplayMetrics.DENSITY_XHIGH){
				renderer.setXAxisMin(0.3);
				renderer.setXAxisMax(7.7);
			}else{
				renderer.setXAxisMin(0.5);
				renderer.setXAxisMax(7.5);
			}
			
			renderer.setXAxisMax(8);
			
			return new LineChart(dataset,renderer, CurIndex);
		}
		return null;

	}
}
