/*
 * Reports the full display size in pixels through WindowManager, querying the display on every
 * call so the values follow rotation.
 */
package com.solrotra.sdk.library.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * 屏幕尺寸 (pixels of the whole display, as raw touch coordinates count them).
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return getScreenSize(context).x;
    }

    public static int getScreenHeight(Context context) {
        return getScreenSize(context).y;
    }

    private static Point getScreenSize(Context context) {
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRealSize counts the system bars too, unlike getSize.
        wm.getDefaultDisplay().getRealSize(size);
        return size;
    }
}
