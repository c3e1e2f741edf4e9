package com.solrotra.sdk.library.utils;

import android.content.Context;

/**
 * 尺寸转换
 */
public class SizeUtils {

    /**
     * dp x density, rounded: 42 dp at density 3 is 126 px.
     */
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
