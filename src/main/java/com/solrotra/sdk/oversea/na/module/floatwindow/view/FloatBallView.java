/*
 * Shows a draggable floating ball as an overlay window over the host activity. After a short idle
 * period it collapses to an edge icon, and the user can close it by dropping it on a target near
 * the bottom of the screen. After construction, setCallback must run before show, because it
 * inflates the view and builds the layout params that show, moveTo and setContentVisible depend
 * on. The touch listener handles drags, edge snapping and taps. It saves the ball's x and y in the
 * SDK preferences through moveTo, so the next show and initLayoutParams restore the side and
 * height. The static hide-area bounds from updateUnderViewBounds are shared with
 * FloatWindowManager's under view, which the drag shows, highlights and hides.
 */
package com.solrotra.sdk.oversea.na.module.floatwindow.view;

import android.app.Service;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.library.utils.ScreenUtils;
import com.solrotra.sdk.library.utils.SizeUtils;
import com.solrotra.sdk.oversea.na.core.SDKCore;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.framework.utils.ScreenStatusUtils;
import com.solrotra.sdk.oversea.na.module.floatwindow.FloatWindowManager;
import com.solrotra.sdk.oversea.na.module.floatwindow.floatutils.window.WindowTypeUtils;

/**
 * 悬浮窗弹出视图
 */
public class FloatBallView {

    /**
     * 定义浮动窗口小球参数 LayoutParams
     */
    private WindowManager.LayoutParams layoutParams;

    /**
     * 定义浮动窗口布局
     */
    private View ballView;

    /**
     * 最外层的logo 圆形
     */
    private ImageView logoButton;

    /**
     * 最里层的logo 原型
     */
    private ImageView outImage;

    /**
     * 中间图层的红点
     */
    private ImageView redImage;

    /**
     * 左右两边logo
     **/
    private ImageView leftButton, rightButton;
    //上下文
    private Context context;
    /**
     * 窗口管理器
     **/
    private WindowManager windowManager;

    private static final String TAG = "FloatBallView";

    private static final int HIDE_DELAY_MS = 2500;

    private static final int TICK_INTERVAL_MS = 1000;


    /**
     * 显示悬浮窗口
     */
    public void show() {
        // Only the first call after construction or hide adds the window and restores its
        // position. Repeat calls just restart the idle timer, re-expand the content and recompute
        // the hide bounds below.
        if (isShowing == false) {
            try {
                windowManager.addView(ballView, layoutParams);
            } catch (Exception e1) {
                LogUtils.d("FloatBallView --> floatBallShow --> " + e1.toString());
            }
            // The flag is set even when addView threw, so a failed add is not retried until hide
            // runs.
            isShowing = true;
            // The ball reappears on the side it was last on. A saved x beyond half the screen
            // width, e.g. 800 on a 1080-wide screen, gives x = 1080; otherwise x = 0. A missing
            // saved y defaults to half the screen height.
            boolean isRight = SDKCore.getInstance()
                    .getPreferences()
                    .getInt("rs_float_ball_X", 0) > ScreenUtils.getScreenWidth(context) / 2;
            int x = isRight ? ScreenUtils.getScreenWidth(context) : 0;
            int y = SDKCore.getInstance()
                    .getPreferences()
                    .getInt("rs_float_ball_y", ScreenUtils.getScreenHeight(context) / 2);
            moveTo(x, y);
            setContentVisible(true);
        }
        // Restarting here means the content collapses to the edge icon 2.5 seconds after each
        // show, unless a touch cancels the timer.
        hideTimer.start();
        setContentVisible(true);
        updateUnderViewBounds();
    }

    /**
     * Guards show and hide so the window is added and removed at most once per cycle.
     */
    private boolean isShowing = false;

    /**
     * Read by setContentVisible(true) to decide whether the red dot is shown, so a change takes
     * effect on the next expand.
     */
    private boolean showRedImage = true;

    public void setShowRedImage(boolean showRedImage) {
        this.showRedImage = showRedImage;
    }

    /**
     * 隐藏悬浮窗口
     */
    public void hide() {
        if (isShowing == true) {
            try {
                windowManager.removeView(ballView);
            } catch (Exception e1) {
                LogUtils.d("FloatBallView --> floatBallHidden --> " + e1.toString());
            }
            if (hideTimer != null) {
                hideTimer.cancel();
            }
            isShowing = false;
        }

    }


    /**
     * 浮动窗口小球回调
     */
    public interface FloatBallCallback {

        /**
         * 浮动窗口小球点击
         */
        void onBallClicked();
    }

    private FloatBallCallback callback = null;

    /**
     * Also builds the views and layout params, so it has to be called before show, moveTo or
     * setContentVisible do anything.
     */
    public void setCallback(FloatBallCallback callback) {
        this.callback = callback;
        initViews();
        initLayoutParams();
    }

    /**
     * Reuses the window manager if already fetched, inflates the layout by resource name and puts
     * the touch and click listeners on the root view, so every gesture on the ball goes through
     * touchListener.
     */
    private void initViews() {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        ballView = LayoutInflater.from(context)
                .inflate(ResourcesUtils.getLayoutID("rastar_sdk_float_ball_layout", context), null);
        logoButton = ballView.findViewById(ResourcesUtils.getID("rs_fl_logo_btn", context));
        outImage = ballView.findViewById(ResourcesUtils.getID("rs_fb_out_img", context));
        redImage = ballView.findViewById(ResourcesUtils.getID("rs_fl_red_img", context));
        leftButton = ballView.findViewById(ResourcesUtils.getID("rs_fl_logo_left_btn", context));
        rightButton = ballView.findViewById(ResourcesUtils.getID("rs_fl_logo_right_btn", context));
        ballView.setOnTouchListener(touchListener);
        ballView.setOnClickListener(clickListener);

        // The HK config selects an alternate set of drawables for the centre logo and both edge
        // icons.
        if (SDKCore.getInstance().config.isHkVersion) {
            logoButton.setImageResource(ResourcesUtils.getDrawableID("rastar_sdk_float_ball_hk_logo", context));
            leftButton.setImageResource(ResourcesUtils.getDrawableID("rastar_sdk_float_ball_logo_hk_right", context));
            rightButton.setImageResource(ResourcesUtils.getDrawableID("rastar_sdk_float_ball_logo_hk_left", context));
        } else {
            logoButton.setImageResource(ResourcesUtils.getDrawableID("rastar_sdk_float_ball_logo", context));
            leftButton.setImageResource(ResourcesUtils.getDrawableID("rastar_sdk_float_ball_logo_right", context));
            rightButton.setImageResource(ResourcesUtils.getDrawableID("rastar_sdk_float_ball_logo_left", context));
        }

    }

    /**
     * 是否全屏
     **/
    private boolean fullScreen = false;
    /**
     * 状态栏高度
     */
    private int statusBarHeight = 0;

    /**
     * 初始化布局参数 layout params
     **/
    private void initLayoutParams() {

        // Whether the host activity is full screen decides both the FLAG_FULLSCREEN bit and
        // whether y is clamped below the status bar, here and in moveTo.
        fullScreen = ScreenStatusUtils.isFullScreen(SDKCore.getInstance().getActivity());
        statusBarHeight = ScreenStatusUtils.getStatusBarHeight(context);
        // Not focusable keeps key input with the host window, and not touch modal lets touches
        // outside the ball reach the windows behind it.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowTypeUtils.getWindowType(context), WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.RGBA_8888);

        if (fullScreen) {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        // Top-start gravity makes x and y offsets from the top-left corner, in line with the raw
        // screen coordinates the touch listener feeds to moveTo.
        layoutParams.gravity = Gravity.TOP | Gravity.START;

        int startx = SDKCore.getInstance()
                .getPreferences()
                .getInt("rs_float_ball_X", 0) > ScreenUtils.getScreenWidth(context) / 2 ? ScreenUtils.getScreenWidth(context) : 0;
        int starty = SDKCore.getInstance()
                .getPreferences()
                .getInt("rs_float_ball_y", ScreenUtils.getScreenHeight(context) / 2);
        layoutParams.x = startx;
        // Outside full screen the ball may not start above the status bar: with a 60 px status
        // bar, a saved y of 20 becomes 60.
        layoutParams.y = fullScreen ? starty : (starty < statusBarHeight ? statusBarHeight : starty);
    }

    //小球事件拦截
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        // These are fields of the listener, so they persist across the events of one gesture.
        // last* holds the previous move position and down* holds the press position used for tap
        // detection.
        private float currX, currY;
        private float lastX, lastY;
        private float downX, downY;
        private float deltaX, deltaY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // A press cancels the idle timer and re-expands the ball, so it stays visible for
                // the whole gesture.
                case MotionEvent.ACTION_DOWN: {
                    if (hideTimer != null) {
                        hideTimer.cancel();
                    }
                    setContentVisible(true);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    downX = event.getRawX();
                    downY = event.getRawY();

                    // The press point is stored under separate first_x and first_y keys, apart
                    // from the keys moveTo writes.
                    saveBallPosition((int) downX, (int) downY);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    currX = event.getRawX();
                    currY = event.getRawY();

                    // The ball moves by the delta since the previous event rather than since the
                    // press, so each step adds to the current window position.
                    deltaX = currX - lastX;
                    deltaY = currY - lastY;
                    double moveValue = distance(deltaX, deltaY);
                    moveTo(layoutParams.x + (int) deltaX, layoutParams.y + (int) deltaY);
                    lastX = currX;
                    lastY = currY;
                    // The under view appears once a single move step exceeds 10 px. For example, a
                    // step of (8, 7) is about 10.6 px and starts a drag, while (6, 6) is about 8.5
                    // px and does not.
                    if (!isDragging && moveValue > 10.0) {
                        if (FloatWindowManager.getInstance().underView != null) {
                            FloatWindowManager.getInstance().underView.show();
                            isDragging = true;
                            LogUtils.d("underView :" + "Left -->"
                                    + leftBound
                                    + ",Right -->"
                                    + rightBound
                                    + ",Top -->"
                                    + topBound
                                    + ",Bottom -->"
                                    + bottomBound);
                        }
                    }

                    // The finger's raw position is tested against the static bounds set in
                    // updateUnderViewBounds. The inequalities are strict, so a finger exactly on
                    // an edge counts as outside.
                    if (lastX > leftBound && lastX < rightBound && lastY > topBound && lastY < bottomBound) {
                        inHideArea = true;
                        // hideAreaEntered makes the vibration and the closing highlight fire once
                        // per entry rather than on every move inside the area.
                        if (hideAreaEntered == false) {
                            vibrate(context, 100);
                            hideAreaEntered = true;
                            FloatWindowManager.getInstance().underView.setClosingState(true);
                        }
                    } else {
                        // Leaving the area resets the entry flag, so the next entry vibrates
                        // again.
                        inHideArea = false;
                        hideAreaEntered = false;
                        FloatWindowManager.getInstance().underView.setClosingState(false);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // The under view is removed only if this gesture showed it, which keeps its
                    // show and hide paired.
                    if (FloatWindowManager.getInstance().underView != null && isDragging == true) {
                        FloatWindowManager.getInstance().underView.hide();
                        isDragging = false;
                    }

                    // Dropping inside the hide area closes the whole floating window through the
                    // manager and skips the snap and tap handling.
                    if (inHideArea) {
                        FloatWindowManager.getInstance().hideFloatWindow(context);
                        inHideArea = false;
                        hideAreaEntered = false;
                        return true;
                    } else {
                        // A release within 12 px of the press on both axes counts as a tap, even
                        // if the ball moved slightly. It is routed through performClick to
                        // clickListener.
                        if (Math.abs(event.getRawX() - downX) < 12
                                && Math.abs(event.getRawY() - downY) < 12) {
                            ballView.performClick();
                        } else {
                            // Only a real drag restarts the idle timer here; after a tap the timer
                            // stays cancelled from the press.
                            if (hideTimer != null) {
                                hideTimer.start();
                            }
                            // The ball snaps to the side of the screen where the finger was
                            // released.
                            if (event.getRawX() > ScreenUtils.getScreenWidth(context) / 2) {
                                // On the right it is placed 42 dp in from the edge, e.g. x = 1080
                                // − 126 = 954 when 42 dp is 126 px.
                                int x = ScreenUtils.getScreenWidth(context) - SizeUtils.dp2px(context, 42.0f);
                                moveTo(x, layoutParams.y);

                            } else {
                                moveTo(0, layoutParams.y);
                            }
                        }

                    }
                    break;
                }


            }


            return true;
        }
    };


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This listener is set only on ballView, so the check matches taps on the ball,
            // including those forwarded from the touch listener.
            if (v.getId() == ballView.getId()) {
                callback.onBallClicked();
            }
        }
    };

    /**
     * 移动 x,y值
     */
    public void moveTo(int x, int y) {
        // Does nothing until setCallback has built the view and params.
        if (windowManager != null && layoutParams != null && ballView != null) {
            layoutParams.x = x;
            // Same status bar clamp as initLayoutParams. The preferences below receive the
            // unclamped y, so a y of 20 is stored as 20 while the window sits at the status bar
            // height.
            layoutParams.y = fullScreen ? y : (y < statusBarHeight ? statusBarHeight : y);
            // Every move, including each drag step, writes the position, so the last drag point is
            // what show restores.
            SDKCore.getInstance().getPreferences().put("rs_float_ball_y", y);
            SDKCore.getInstance().getPreferences().put("rs_float_ball_X", x);
            try {
                windowManager.updateViewLayout(ballView, layoutParams);
            } catch (Exception e1) {
                LogUtils.d("FloatBallView --> updateViewLayout --> " + e1.toString());
            }
        }
    }


    /**
     * Bound to the looper of the thread that constructs this object; onFinish posts the collapse
     * to it.
     */
    private Handler handler = new Handler(Looper.myLooper());
    /**
     * Runs once for 2.5 seconds after each start. Only onFinish does work, so the 1-second ticks
     * have no effect.
     */
    private CountDownTimer hideTimer = new CountDownTimer(HIDE_DELAY_MS, TICK_INTERVAL_MS) {

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setContentVisible(false);
                }
            });

        }
    };

    /**
     * 设置 内容可见
     */
    public void setContentVisible(boolean show) {
        // Expanded shows the logo, the pulse ring and the optional red dot. Collapsed hides them
        // and shows one edge icon on the side the ball sits on.
        if (windowManager != null && layoutParams != null && ballView != null) {
            if (show) {
                logoButton.setVisibility(View.VISIBLE);
                outImage.setVisibility(View.VISIBLE);
                if (showRedImage) {
                    redImage.setVisibility(View.VISIBLE);
                } else {
                    redImage.setVisibility(View.GONE);
                }
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                playPulseAnimation();
            } else {
                logoButton.setVisibility(View.GONE);
                outImage.setVisibility(View.GONE);
                redImage.setVisibility(View.GONE);

                // The side comes from the window's current x against half the screen width.
                if (layoutParams.x > ScreenUtils.getScreenWidth(context) / 2) {
                    rightButton.setVisibility(View.VISIBLE);
                    rightButton.setAlpha(100);
                    leftButton.setVisibility(View.GONE);
                } else {
                    leftButton.setVisibility(View.VISIBLE);
                    leftButton.setAlpha(100);
                    rightButton.setVisibility(View.GONE);
                }
            }
            try {
                windowManager.updateViewLayout(ballView, layoutParams);
            } catch (Exception e1) {
                LogUtils.d("FloatBallView --> updateViewLayout --> " + e1.toString());
            }
        }
    }


    /**
     * 拖动事件移动距离
     */
    private double distance(double x, double y) {
        // Euclidean length of one move step, used only for the 10 px drag threshold.
        x = Math.abs(x);
        y = Math.abs(y);
        return Math.sqrt(x * x + y * y);
    }


    /**
     * True while the finger is inside the hide area during the current drag; read on release to
     * decide whether to close the window.
     */
    private boolean inHideArea = false;

    /**
     * Set on entry to the hide area and cleared on leaving it or on a drop inside it.
     */
    private boolean hideAreaEntered = false;

    /**
     * These bounds are static, so they are shared across instances. updateUnderViewBounds sets
     * them in raw screen pixels.
     */
    public static int leftBound = 0;
    public static int rightBound = 0;
    public static int topBound = 0;
    public static int bottomBound = 0;

    /**
     * Size in dp of the hide area used by updateUnderViewBounds.
     */
    public static float underViewWidth = 100;
    public static float underViewHeight = 100;

    /**
     * True from the first move step over 10 px until the release, while the under view is shown.
     */
    public boolean isDragging = false;

    private void playPulseAnimation() {
        outImage.setVisibility(View.VISIBLE);
        // Each time the ball expands, the outer ring scales from 80% to full size about its centre
        // over 300 ms.
        ScaleAnimation animation = new ScaleAnimation(0.8f, 1f, 0.8f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        outImage.startAnimation(animation);
    }


    /**
     * vibrate  震动
     *
     * @param milliseconds 毫秒
     */
    private void vibrate(Context context, long milliseconds) {
        // Skipped when no vibrator service is returned.
        Vibrator vib = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
        if (vib != null) {
            vib.vibrate(milliseconds);
        }
    }


    //计算消散区域x,y的边界
    public void updateUnderViewBounds() {
        // On API 17 and above the real display size is used, which includes system bar areas, so
        // the bounds line up with raw touch coordinates.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width;
        int height;
        DisplayMetrics metric = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(metric);
            width = metric.widthPixels;  // 屏幕宽度（像素）
            height = metric.heightPixels;  // 屏幕高度（像素）
            LogUtils.d("屏幕宽 X :" + width + ",高Y :" + height);
        } else {
            //旧方法
            width = display.getWidth();
            height = display.getHeight();
            LogUtils.d("屏幕宽 X :" + width + ",高Y :" + height);
        }
        // The hide area is a box centred horizontally, underViewWidth dp wide, ending 50 dp above
        // the bottom. For example, on 1080 x 1920 with 100 dp = 300 px and 50 dp = 150 px: left
        // 390, right 690, top 1920 − 450 = 1470, bottom 1770.
        leftBound = width / 2 - SizeUtils.dp2px(context, underViewWidth) / 2;
        rightBound = width / 2 + SizeUtils.dp2px(context, underViewWidth) / 2;
        topBound = height - SizeUtils.dp2px(context, underViewHeight + 50);
        bottomBound = height - SizeUtils.dp2px(context, 50);
        LogUtils.d("underView :" + "Left -->" + leftBound + ",Right -->" + rightBound + ",Top -->" + topBound + ",Bottom -->" + bottomBound);

    }

    //保存小球位置
    private void saveBallPosition(int x, int y) {
        SDKCore.getInstance()
                .getPreferences()
                .put("rs_float_ball_first_x", x);
        SDKCore.getInstance()
                .getPreferences()
                .put("rs_float_ball_first_y", y);
    }


    /**
     * Only stores the context; the views and params are built later by setCallback.
     */
    public FloatBallView(Context context) {
        super();
        this.context = context;
    }
}
