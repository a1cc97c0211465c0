/*
 * Lazily opens one FinalDb instance and wraps the app's private SharedPreferences file, named
 * after the package, for small settings such as launch time, last checked version, login name and
 * home-screen load timestamps. Setters commit synchronously; getters fall back to defaults when a
 * key is absent. ApplicationEx.onCreate must have run first, as both paths go through
 * ApplicationEx.get().
 */
package com.bratelio.merchantandroidclient.core;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.bratelio.merchantandroidclient.util.DateUtil;

import java.text.ParseException;
import java.util.Date;

import net.tsz.afinal.FinalDb;

public class Database {
	/**
	 * volatile makes the instance written inside the lock visible to threads that read it in the
	 * unlocked first check.
	 */
	private volatile static FinalDb db = null;
	private static Object lock = new Object();
	
	public static int DB_VERSION = 103;
	
	public static FinalDb get(){
		if (db == null) {
			synchronized (lock) {
        		// Rechecked under the lock so two threads that both saw null cannot each create
        		// one.
        		if (db == null) {
        			Log.i("初次打开软件","创建数据库");
        			FinalDb.DaoConfig daoConfig = new FinalDb.DaoConfig();
        			daoConfig.setTargetDirectory(ApplicationEx.get().getFilesDir() + "/" + AppConfig.DB_PATH);
        			// The name comes from the databasePath preference, defaulting to DB_NAME, and
        			// is read only on first creation; changing the preference later does not
        			// switch the open instance.
        			daoConfig.setDbName(getCurrentDatabasePath());
        			daoConfig.setContext(ApplicationEx.get());
        			daoConfig.setDbVersion(DB_VERSION);
        			db = FinalDb.create(daoConfig);
        		}
			}
		}
		
		return db;
	}
	
	public static String getCurrentDatabasePath(){
		return getSharedPreferences().getString("databasePath", AppConfig.DB_NAME);
	}

	
	public static SharedPreferences getSharedPreferences(){
		return ApplicationEx.get().getSharedPreferences(ApplicationEx.get().getPackageName(), Activity.MODE_PRIVATE);
	}
	
	public static Date getLaunchTime(){
		Date launchTime; 
		try {
			// With no stored value the default is the current time formatted and parsed back; a
			// parse failure also yields the current time.
			launchTime = DateUtil.getFormat().parse(getSharedPreferences().getString("lauchtime", DateUtil.getFormat().format(new Date())));
		} catch (ParseException e) {
			e.printStackTrace();
			launchTime = new Date();
		}
		
		return launchTime;
	}
	
	public static void setLaunchTime(Date launchTime){
		getSharedPreferences().edit().putString("lauchtime", DateUtil.getFormat().format(launchTime)).commit();
	}
	
	public static String getLastCheckedVersion(){
		
		return getSharedPreferences().getString("LastCheckedVersion", "0");
	}
	
	public static void setLastCheckedVersion(String version){
		getSharedPreferences().edit().putString("LastCheckedVersion", version).commit();
	}
	
	
	public static void setLoginUserName(String name){
		getSharedPreferences().edit().putString("LoginUserName", name).commit();
	}
	
	public static String getLoginUserName(){
		return getSharedPreferences().getString("LoginUserName", "");
	}
	
	public static void setHomeAccountTime(long time){
		getSharedPreferences().edit().putLong("homeaccountloadTime", time).commit();
	}
	
	public static long getHomeAccountTime(){
		return getSharedPreferences().getLong("homeaccountloadTime",0);
		
		
	}
	
	public static void setHomeSettTime(long time){
		getSharedPreferences().edit().putLong("homesettloadTime", time).commit();
	}
	
	public static long getHomeSettTime(){
		return getSharedPreferences().getLong("homesettloadTime",0);
		
	}
	public static void setHomeTradeTime(long time){
		getSharedPreferences().edit().putLong("hometradeloadTime", time).commit();
	}
	
	public static long getHomeTradeTime(){
		return getSharedPreferences().getLong("hometradeloadTime",0);
		
	}
	
	
}
