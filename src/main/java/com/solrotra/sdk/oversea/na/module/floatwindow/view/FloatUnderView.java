/*
 * Full-screen overlay shown while the floating ball is dragged, marking the drop target that
 * closes it. The constructor inflates the view and builds match-parent layout params, so show and
 * hide work right after construction. FloatBallView calls show when a drag begins, setClosingState
 * as the finger enters or leaves the hide area, and hide on release. show and hide only log a
 * failure from the window manager, such as adding an attached view or removing a detached one.
 */
package com.solrotra.sdk.oversea.na.module.floatwindow.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;

/**
 * 悬浮窗拖拽到消失区域弹出视图
 */
public class FloatUnderView {

    /**
     * 窗口管理器
     **/
    private WindowManager windowManager;

    /**
     * 浮动窗口布局
     */
    private View rootView;

    private WindowManager.LayoutParams layoutParams;
    private Context context;
    /**
     * 消失区域icon，text
     */
    private ImageView icon;

    private TextView label;

    public FloatUnderView(Context context) {
        this.context = context;
        initViews();
        initLayoutParams();
    }

    private void initViews() {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        rootView = LayoutInflater.from(context).inflate(ResourcesUtils.getLayoutID("rastar_sdk_float_ball_hide_layout", context), null);
        icon = rootView.findViewById(ResourcesUtils.getID("rs_hideFloatIv", context));
        label = rootView.findViewById(ResourcesUtils.getID("rs_hideFloatTv", context));
    }

    private void initLayoutParams() {
        // Match-parent size covers the screen. Not focusable keeps key input with the host, and
        // not touch modal lets touches outside the view pass through.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.RGBA_8888

        );
    }

    public void show() {
        try {
            windowManager.addView(rootView, layoutParams);
        } catch (Exception e) {
            LogUtils.d("FloatUnderView --> show --> " + e.toString());
        }
    }

    /**
     * Logs the root's position within its window and the icon's position on screen, reusing one
     * array for both reads.
     */
    public void logPosition() {
        int[] location = new int[2];
        rootView.getLocationInWindow(location);
        LogUtils.d(" content X坐标:" + location[0] + ",Y坐标：" + location[1]);
        icon.getLocationOnScreen(location);
        LogUtils.d(" imageView X坐标:" + location[0] + ",Y坐标：" + location[1]);
    }

    public void hide() {
        try {
            windowManager.removeView(rootView);
        } catch (Exception e) {
            LogUtils.d("FloatUnderView --> hide --> " + e.toString());
        }
    }

    /**
     * True swaps in the closing icon and a red label; false restores the normal icon and a white
     * label.
     */
    public void setClosingState(boolean close) {
        if (close) {
            icon.setImageResource(ResourcesUtils.getDrawableID("rastar_sdk_fw_hide_closing", context));
            label.setTextColor(Color.RED);
        } else {
            icon.setImageResource(ResourcesUtils.getDrawableID("rastar_sdk_fw_hide_close", context));
            label.setTextColor(Color.WHITE);
        }
    }
}
