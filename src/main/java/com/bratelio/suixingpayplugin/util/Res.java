package com.bratelio.suixingpayplugin.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * The host app's resources, which the plugin's screens use; init runs once at application start.
 */
public class Res {
	private static Resources resources;
	private static String packageName;

	public static void init(Context context) {
		resources = context.getResources();
		packageName = context.getPackageName();
	}
}
