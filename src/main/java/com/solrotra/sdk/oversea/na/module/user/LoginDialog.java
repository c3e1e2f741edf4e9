/*
 * Shows a dialog at the top of the window that greets the stored account, and posts a close on the
 * main looper that runs two seconds later. show builds the padded TextView from the account held
 * by SDKCore. close is the one exit, for both the timer and outside callers.
 */
package com.solrotra.sdk.oversea.na.module.user;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.solrotra.sdk.oversea.na.core.SDKCore;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.module.user.entity.AccountInfo;

/**
 * A small dialog naming the account that has just logged in; it closes itself after two seconds.
 */
public class LoginDialog {
    private static final int SHOW_TIME_MS = 2000;

    private final Activity activity;
    private Dialog dialog;

    public LoginDialog(Activity activity, int loginType) {
        this.activity = activity;
    }

    public void show() {
        AccountInfo accountInfo = SDKCore.getInstance().getAccountInfo();
        // Needs a stored account; it greets by the user_name from user_detail, or by the uid when
        // user_detail is absent.
        String name = accountInfo.getUserDetail() == null ? accountInfo.getUid() : accountInfo.getUserDetail().getUser_name();
        TextView text = new TextView(activity);
        text.setPadding(40, 24, 40, 24);
        // The resource string is used as a format, with the name as its only argument.
        text.setText(String.format(ResourcesUtils.getString("rastar_sdk_login_welcome", activity), name));
        dialog = new Dialog(activity);
        dialog.setContentView(text);
        dialog.getWindow().setGravity(Gravity.TOP);
        dialog.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                close();
            }
        }, SHOW_TIME_MS);
    }

    public void close() {
        // These guards turn a repeat call, or the timer firing after the dialog closed or the
        // activity began finishing, into a no-op.
        if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
            dialog.dismiss();
        }
    }
}
