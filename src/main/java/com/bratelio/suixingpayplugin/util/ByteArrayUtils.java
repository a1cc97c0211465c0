package com.bratelio.suixingpayplugin.util;

public class ByteArrayUtils {

	/**
	 * Hex text to bytes, two digits a byte.
	 */
	public static byte[] hexString2ByteArray(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	public static byte[] toByteArray(String hex) {
		return hexString2ByteArray(hex);
	}

	public static String byteArray2HexString(byte[] b) {
		return Utils.byte2HexStr(b, false);
	}

	/**
	 * The ASCII bytes of the text, such as a response code "00".
	 */
	public static byte[] getBytes(String str) {
		return str.getBytes();
	}
}
