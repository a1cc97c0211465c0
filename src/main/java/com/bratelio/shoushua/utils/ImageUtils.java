package com.bratelio.shoushua.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Images as they are uploaded: the signature scaled down, the light-to-account photos decoded small and
 * compressed; then PNG.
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

	/** The photo file decoded at a size no larger than needed to fill width x height. */
	public static Bitmap compressImage(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** The photo at a JPEG quality that keeps it under 100 KB. */
	public static Bitmap compressImage(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() > 100 * 1024 && quality > 10) {
			out.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
	}
}
