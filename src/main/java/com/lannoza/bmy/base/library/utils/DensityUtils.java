/*
 * Converts display units using the context's current display metrics.
 */
package com.lannoza.bmy.base.library.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * 单位转换辅助类
 */
public class DensityUtils {

    /**
     * dp转px
     */
    public static int dp2px(Context context, float dpVal) {
        // Multiplies by the screen density and truncates; at density 2.0, 10 dp gives 20 px, and
        // at density 1.5, 3 dp gives 4.5 and then 4 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal,
                context.getResources().getDisplayMetrics());
    }
}
