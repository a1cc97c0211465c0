package com.bratelio.merchantandroidclient.util;

import java.util.Locale;

public class TextUtil {

	/**
	 * Money with two decimals and no grouping, e.g. 1234.5 becomes "1234.50". The POS plugin
	 * reads this text back as an amount, so it must carry no separators but the point.
	 */
	public static String toStandardMoneyFormat(double money) {
		return String.format(Locale.US, "%.2f", money);
	}

	/**
	 * True when the name is made of Chinese characters only.
	 */
	public static boolean checkNameChese(String name) {
		return name.matches("[\\u4e00-\\u9fa5]+");
	}
}
