/*
 * Reads the screen size and converts dip to pixels, both from the context's display metrics.
 */
package com.pridalia.tryin.library.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class DisplayUtil {

	/**
	 * 获取屏幕宽高，x 为宽，y 为高（像素）
	 */
	public static Point getScreenMetrics(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	/**
	 * dip转px
	 */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5
		// + 0.5 = 5, where plain truncation gives 4.
		return (int) (dipValue * scale + 0.5f);
	}
}
