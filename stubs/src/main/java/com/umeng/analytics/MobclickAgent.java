// Stand-in for Umeng's analytics agent: with no analytics service, an error report goes to the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	public static void reportError(Context context, Throwable e) {
		Log.e("MobclickAgent", "error report", e);
	}
}
