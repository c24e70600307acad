/*
 * Converts between dp and px using the display density, adding 0.5 before truncation to round to
 * nearest. For example, 10 dp at density 1.5 gives 15 px.
 */
package com.zalvodex.app.core.util;

import android.content.Context;

/**
 * dp 与 px 换算
 */
public class DensityUtil {
    public static int dipToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
