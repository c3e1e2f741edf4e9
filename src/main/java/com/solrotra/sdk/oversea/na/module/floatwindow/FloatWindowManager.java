package com.solrotra.sdk.oversea.na.module.floatwindow;

import android.app.Activity;
import android.content.Context;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RSFunctionViewType;
import com.solrotra.sdk.oversea.na.core.SDKCore;
import com.solrotra.sdk.oversea.na.module.floatwindow.view.FloatBallView;
import com.solrotra.sdk.oversea.na.module.floatwindow.view.FloatUnderView;
import com.solrotra.sdk.oversea.na.module.user.UserAccountManager;

/**
 * 悬浮球管理: the account float ball and the drop area that hides it. Called on the UI thread.
 */
public class FloatWindowManager {

    private static FloatWindowManager instance;

    /**
     * 消失区域视图; FloatBallView shows and hides it while the ball is dragged.
     */
    public FloatUnderView underView;

    private FloatBallView ballView;

    /**
     * The activity the ball's window belongs to; a new activity gets a new ball.
     */
    private Activity activity;

    private boolean isShowing = false;

    public static synchronized FloatWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatWindowManager();
        }
        return instance;
    }

    /**
     * 显示悬浮球
     */
    public void show(Activity activity) {
        if (ballView == null || this.activity != activity) {
            hide();
            this.activity = activity;
            ballView = new FloatBallView(activity);
            ballView.setCallback(new FloatBallView.FloatBallCallback() {
                @Override
                public void onBallClicked() {
                    // The same view that UserModule.switchAccount chooses for a logged-in user.
                    SDKCore.getInstance().showFunctionView(UserAccountManager.getInstance().hasBoundAccount()
                            ? RSFunctionViewType.RSUserTypeSwitchAccount
                            : RSFunctionViewType.RSGuestTypeSwitchAccount);
                }
            });
            underView = new FloatUnderView(activity);
        }
        ballView.setShowRedImage(!UserAccountManager.getInstance().hasBoundAccount());
        ballView.show();
        isShowing = true;
    }

    /**
     * 隐藏悬浮球
     */
    public void hide() {
        if (ballView != null && isShowing) {
            ballView.hide();
        }
        isShowing = false;
    }

    /**
     * The user dropped the ball on the hide area.
     */
    public void hideFloatWindow(Context context) {
        LogUtils.d("FloatWindowManager --> hidden by the user");
        hide();
    }

    /**
     * 刷新红点: shown while the account has no bound login; a showing ball is shown again with it.
     */
    public void refresh() {
        if (ballView == null) {
            return;
        }
        ballView.setShowRedImage(!UserAccountManager.getInstance().hasBoundAccount());
        if (isShowing) {
            ballView.show();
        }
    }
}
