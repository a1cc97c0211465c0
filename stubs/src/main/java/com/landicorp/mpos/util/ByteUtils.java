/* Stand-in for the Landi reader SDK: bytes as upper-case hex text. */
package com.landicorp.mpos.util;

public class ByteUtils {

	public static String byteArray2HexString(byte[] b) {
		return StringUtil.bytesToHexString(b, b.length);
	}

	public static String byte2hex(byte[] b) {
		return byteArray2HexString(b);
	}
}
