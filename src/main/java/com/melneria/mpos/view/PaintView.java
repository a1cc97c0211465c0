/*
 * Loads the jbig-jni native library, then JBIG-encodes bitmap data using the bitmap's width and
 * height.
 */
package com.melneria.mpos.view;

import android.graphics.Bitmap;

/**
 * JBIG 编码
 *
 */
public class PaintView {
	
	static {
		System.loadLibrary("jbig-jni");
	}

	public static int encode(byte[] srcByte, Bitmap bitmap, byte[] destByte) {
		return jbigEncode(srcByte, bitmap.getWidth(), bitmap.getHeight(),
				destByte);
	}

	public static native int jbigEncode(byte[] srcByte, int width, int height,
			byte[] destByte);
}
