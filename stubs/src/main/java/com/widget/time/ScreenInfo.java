// Stand-in for com.widget.time's ScreenInfo: the screen size of an activity.
package com.widget.time;

import android.app.Activity;

public class ScreenInfo {

	private final Activity activity;

	public ScreenInfo(Activity activity) {
		this.activity = activity;
	}

	/** The screen height in pixels. */
	public int getHeight() {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}
}
