/*
 * Application subclass that stores itself in a static field in onCreate so get() reaches it from
 * anywhere, then initialises RIUtils, JPush and Res. It also holds a one-time first-run flag in
 * shared preferences, process-wide POS data and a signature bitmap, and a list of registered
 * activities that stackClear and exit finish together.
 */
package com.bratelio.merchantandroidclient.core;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.bratelio.merchantandroidclient.util.RIUtils;
import com.bratelio.suixingpayplugin.POSData;
import com.bratelio.suixingpayplugin.util.LogUtil;
import com.bratelio.suixingpayplugin.util.Res;

import java.util.LinkedList;
import java.util.List;

public class ApplicationEx extends Application{
	public static final String TAG = ApplicationEx.class.getSimpleName(); 
	public static final String KEY_ISFIRSTRUN = "isfirstrun1";
	/**
	 * Null until onCreate runs, so get() and anything built on it, such as Database, must not be
	 * called earlier.
	 */
	private static ApplicationEx application;
	public static boolean isFirstRun = true;
	public static POSData mPOSData;
	public static Bitmap mSign;
	private List<Activity> activityList = new LinkedList<Activity>();
	
	public static ApplicationEx get(){
		return application;
	}
	
	public void onCreate(){
		super.onCreate();
		application = this;
		RIUtils.initParams(this);
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		Res.init(this);

    }


    /**
	 * 是否是第一次启动
	 */
	public static boolean isFirstRun(){
		// Reads and then clears the stored flag, so only the first call ever returns true.
		boolean isFirstRun = Database.getSharedPreferences().getBoolean(KEY_ISFIRSTRUN, true);
		Database.getSharedPreferences().edit().putBoolean(KEY_ISFIRSTRUN, false).commit();
		return isFirstRun;
	}

	public static void initPOSData() {
		mPOSData = new POSData();
	}

	public static void destroyPOSData() {
		mPOSData = null;
        LogUtil.i("TAG", "destroyPOSData");
    }
	
	
	public void addActivity(Activity activity)
	{
		Log.d(TAG,activity.toString()+"add to activityList");
		activityList.add(activity);
	}
	public void removeActivity(Activity activity)
	{
		activityList.remove(activity);
	}
	public void stackClear()
	{
		Log.d(TAG,"exit()");
		Log.d(TAG,"cached activity  num"+activityList.size());
		
		// Finished activities stay in the list; they leave it only through removeActivity.
		for (Activity activity : activityList)
		{
			activity.finish();
		}
	}
	public void exit()
	{
		Log.d(TAG,"exit()");
		Log.d(TAG,"cached activity  num"+activityList.size());
		
		for (Activity activity : activityList)
		{
			activity.finish();
		}
		System.exit(0);
	}

	
}
