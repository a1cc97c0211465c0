/*
 * Static helpers that convert between date strings and Date objects with SimpleDateFormat, and
 * that compute the first and last day of the current month. The yyyyMMddHHmmss format is one
 * shared static instance. Parse failures are printed and turned into an empty string rather than
 * thrown.
 */
package com.bratelio.merchantandroidclient.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtil{
	
	static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

	public static SimpleDateFormat getFormat(){
		return simpleDateFormat;
	}
	/** 
	 * 日期格式转换
	 * @param fromformat 原日期格式
	 * @param toformat 转换后日期格式
	 * @param sourcestr 需要转换的日期
	 * @return String 格式=toformat
	 */
	public static String formatDateStr(String fromformat, String toformat,
			String sourcestr){
		// fromformat parses the source and toformat prints the result; on ParseException the
		// method returns "".
		SimpleDateFormat fd = new SimpleDateFormat(fromformat);
		Date d = null;
		try {
			 d = fd.parse(sourcestr);
			 SimpleDateFormat td = new SimpleDateFormat(toformat);
			 return td.format(d);
			 
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";		
	}

	/** 
	 * 返回当前月第一天 
	 */  
	public static Date getFirstDayOfCurMonth(){  
		
		Calendar calendar = new GregorianCalendar(); 
		// Only the day changes, so the result keeps the current time of day.
		calendar.set(Calendar.DATE,1); 
		
		 SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd"); 
		 
		 return calendar.getTime(); 
	} 

	/** 
	 * 返回当前月最后一天 
	 */ 
	public static Date getLastDayOfCurMonth(){
		Calendar calendar = new GregorianCalendar(); 
		calendar.set(Calendar.DATE,1); 
		// roll moves the day without carrying into the month. Day 1 rolled back by one wraps to
		// the month's last day, for example 30 in a 30-day month.
		calendar.roll(Calendar.DATE,-1); 
		return calendar.getTime(); 
	}
	
	/**
	 * Date 转为字符串
	 * @param date
	 * @param parttern 转换日期格式
	 */
	public static String toDateStr(Date date,String parttern){ 
		SimpleDateFormat formatter = new SimpleDateFormat(parttern); 
		
		return formatter.format(date); 
	} 
	
	/**
	 * yyyyMMddHHmmss 格式的日期字符串转为指定格式
	 * @param datestr
	 * @param parttern 转换日期格式
	 */
	public static String toDateStr(String  datestr,String parttern){
		SimpleDateFormat formatter = new SimpleDateFormat(parttern); 

		try {
			
			// datestr must match yyyyMMddHHmmss; any exception gives "".
			return formatter.format(DateUtil.getFormat().parse(datestr));
		} catch (Exception e) {
			e.printStackTrace();
		}    
		return "";
	}



}
