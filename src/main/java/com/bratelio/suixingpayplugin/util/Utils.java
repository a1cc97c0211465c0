package com.bratelio.suixingpayplugin.util;

import org.CreateMsgSignin;

import java.util.regex.Pattern;

public class Utils {

	/**
	 * Upper-case hex, two digits a byte, with a space after each when blank is true.
	 */
	public static String byte2HexStr(byte[] b, boolean blank) {
		return CreateMsgSignin.byte2HexStr(b, blank);
	}

	/**
	 * Hex of the text's ASCII bytes, so "103" gives "313033".
	 */
	public static String toHexString(String str) {
		return byte2HexStr(str.getBytes(), false);
	}

	public static byte[] addAll(byte[] array1, byte[] array2) {
		byte[] joined = new byte[array1.length + array2.length];
		System.arraycopy(array1, 0, joined, 0, array1.length);
		System.arraycopy(array2, 0, joined, array1.length, array2.length);
		return joined;
	}

	/**
	 * A mainland mobile number: 11 digits starting with 1.
	 */
	public static boolean checkPhone(String phone) {
		return phone != null && Pattern.matches("1\\d{10}", phone);
	}
}
