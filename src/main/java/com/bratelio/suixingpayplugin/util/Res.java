package com.bratelio.suixingpayplugin.util;

import android.content.Context;

/**
 * The plugin's hook at application start; no screen of the plugin reads anything it could keep.
 */
public class Res {

	public static void init(Context context) {
	}
}
