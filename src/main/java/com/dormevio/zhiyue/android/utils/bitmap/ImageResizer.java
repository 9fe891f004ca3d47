package com.dormevio.zhiyue.android.utils.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.InputStream;

/**
 * 图片解码. Every method gives null when the image cannot be decoded or memory runs out.
 */
public class ImageResizer {

	/**
	 * Decodes at the largest power-of-two reduction that still covers reqWidth x reqHeight.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass only fills outWidth and outHeight; no pixels are allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles while a further halving still covers both requested sizes, up to 64. For
		// example, 4000x3000 with 500x500 requested stops at 4 and decodes 1000x750.
		while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight
				&& sample < 64)
			sample *= 2;
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Gives the same bitmap when degrees is a multiple of 360.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		// Negative multiples count too, since -360 % 360 is 0.
		if (degrees % 360 == 0)
			return bitmap;
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		try {
			// The passed bitmap is left as it is; the rotated copy is filtered.
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	public static Bitmap decodeStream(InputStream in) {
		try {
			return BitmapFactory.decodeStream(in);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	public static Bitmap decodeResource(Resources res, int resId, BitmapFactory.Options options) {
		try {
			return BitmapFactory.decodeResource(res, resId, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
