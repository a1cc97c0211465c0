/*
 * Hashes UTF-8 text with MD5 and writes each byte as two lower-case hex digits; getMD5ofStr is an
 * instance form of encode.
 */
package com.bratelio.shoushua.encryption;

import java.security.MessageDigest;

/**
 * MD5 of UTF-8 text as 32 lower-case hex digits.
 */
public class MD5 {

	public static String encode(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// The & 0xff turns a negative byte such as -1 into 255, so it prints as ff.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String getMD5ofStr(String text) {
		return encode(text);
	}
}
