/*
 * Returns a rotated copy of a bitmap. Filtering smooths the result, and a 90-degree turn swaps the
 * size, so 100x50 becomes 50x100.
 */
package com.pridalia.tryin.library.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageUtil {

	/**
	 * 旋转图片
	 * @param bitmap - 原图
	 * @param degrees - 旋转角度
	 */
	public static Bitmap getRotateBitmap(Bitmap bitmap, float degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
