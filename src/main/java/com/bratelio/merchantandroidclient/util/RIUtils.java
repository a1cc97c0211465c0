/*
 * Caches the app's version name and the screen size in static fields filled by initParams. The
 * getters only read those fields, so they give null or 0 until initParams has run, and they ignore
 * their Context arguments.
 */
package com.bratelio.merchantandroidclient.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Runtime info of the app and the device, read once by initParams and kept.
 */
public class RIUtils {
	private static String versionName;
	private static int screenWidth;
	private static int screenHeight;

	public static void initParams(Context context) {
		PackageInfo packInfo = null;
		try {
			packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// If the package lookup failed, the version name falls back to an empty string rather than
		// null.
		versionName = packInfo == null ? "" : packInfo.versionName;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// These are the pixel sizes DisplayMetrics reports at the moment of the call; a later
		// rotation does not update them.
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	public static String getVersionName(Context context) {
		return versionName;
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static int getScreenWidth(Context context) {
		return screenWidth;
	}

	public static int getScreenHeight(Context context) {
		return screenHeight;
	}
}
