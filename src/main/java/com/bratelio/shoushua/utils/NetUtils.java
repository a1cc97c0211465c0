/*
 * Reports whether the mobile or Wi-Fi network is connected or still connecting, using the
 * connectivity service's per-type NetworkInfo.
 */
package com.bratelio.shoushua.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

	public static boolean checkNetStates(Context cx) {
		boolean netstate = false;
		ConnectivityManager cm = (ConnectivityManager) cx.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo gprsInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// getNetworkInfo returns null on devices without that network type; a null state then
		// fails both checks instead of throwing.
		NetworkInfo.State gprs = gprsInfo == null ? null : gprsInfo.getState();
		NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
		// CONNECTING counts as online, so true does not promise that a request will get through
		// yet.
		if (gprs == NetworkInfo.State.CONNECTED || gprs == NetworkInfo.State.CONNECTING) {
			netstate = true;
		} else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
			netstate = true;
		}
		return netstate;
	}

}
