/*
 * Constants for the client: the API host and version MCHttpClient attaches to request URLs, the
 * database folder and default file name Database opens, web page base URLs, and cache and refresh
 * intervals.
 */
package com.bratelio.merchantandroidclient.core;

public class AppConfig {
	// 软件是否调试
		public final static boolean DEBUG = false;
		/**
		 * Taken from the merchant.api.host system property when set, otherwise the default;
		 * relative request paths are concatenated straight onto it.
		 */
		public final static String API_HOST = System.getProperty("merchant.api.host", "http://203.0.113.10:8000/phoneclient/notify.htm");
		public final static String API_VERSION = "1.0";
		
		public final static String DB_PATH = "bratelio/db";
		public final static String DB_NAME = "bratelio.db";
		
		public static final String WEBURL= "http://www.payportal.example/weixincus/pay/app?";
		public static final String BIDURL= "http://www.payportal.example/pay?";
		public static final String WEBKEY= "YOUR_WEB_KEY";
		
		public static final 	String autoInvestMobileURL = "autoInvestMobile";
		public static final 	String zzdURL = "zzd";
		public static final 	String sybURL = "syb";
		public static final 	String sycURL = "syc";
		public static final 	String service = "loan";
		
		
		//登陆后缓存1.5天
		public static final long LOGIN_CACHE_DURATION= 3*24*3600*500 ;
		public static final int API_LIST_DEFAULT_PAGESIZE = 20;
		
		/** 自动刷新时间 */
		public static final long AUTO_REFRESH = 60 * 60 * 1000;
}
