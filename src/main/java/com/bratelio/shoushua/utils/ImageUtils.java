package com.bratelio.shoushua.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * The signature image as it is uploaded: scaled down, then PNG.
 */
public class ImageUtils {

	private static final int SIGN_WIDTH = 400;

	public static Bitmap smallSignImage(Bitmap bitmap) {
		if (bitmap.getWidth() <= SIGN_WIDTH) {
			return bitmap;
		}
		int height = Math.max(1, bitmap.getHeight() * SIGN_WIDTH / bitmap.getWidth());
		return Bitmap.createScaledBitmap(bitmap, SIGN_WIDTH, height, true);
	}

	public static byte[] getBitmapByte(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
