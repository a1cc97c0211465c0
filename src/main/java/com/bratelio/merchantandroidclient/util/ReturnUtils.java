/*
 * Reads a response's return code or message from a JSON object, trying the camel-case key first
 * and the upper-case key only when that gives an empty string.
 */
package com.bratelio.merchantandroidclient.util;

import android.text.TextUtils;

import org.json.JSONObject;

public class ReturnUtils {
	public static String getReturnCode(JSONObject json) {
		// 兼容小写和大写两种返回码key
		String returnCode = json.optString("returnCode");
		if (TextUtils.isEmpty(returnCode)) {
			returnCode = json.optString("RETURNCODE");
		}
		// Never null: when neither key is present this is an empty string, because optString
		// returns "" for missing keys.
		return returnCode;
	}

	public static String getReturnCon(JSONObject json) {
		String returnCon = json.optString("returnCon");
		if (TextUtils.isEmpty(returnCon)) {
			returnCon = json.optString("RETURNCON");
		}
		return returnCon;
	}
}
