/* Stand-in for the old JPush API (not served by any registry): push is a service not rebuilt here, so these calls do nothing. */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}
}
