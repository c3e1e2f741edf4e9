package com.solrotra.sdk.oversea.na.module.floatwindow.floatutils.window;

import android.content.Context;
import android.view.WindowManager;

/**
 * 悬浮窗窗口类型
 */
public class WindowTypeUtils {

    /**
     * The ball is added through the activity's WindowManager, so it is a panel over the activity's
     * window: no overlay permission is needed, and it goes away with the activity.
     */
    public static int getWindowType(Context context) {
        return WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
    }
}
