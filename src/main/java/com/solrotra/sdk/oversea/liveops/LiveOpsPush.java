/*
 * The package-private constants let LiveOpsPushReceiver read the same preference file, keys and
 * Intent extras that these methods write.
 */
package com.solrotra.sdk.oversea.liveops;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.solrotra.sdk.library.utils.LogUtils;

/**
 * <p>
 * 本地推送: 图标样式保存在 SP 中, 推送由 AlarmManager 定时广播给 {@link LiveOpsPushReceiver}
 */
public class LiveOpsPush {

    static final String SP_NAME = "rs_liveops";
    static final String KEY_SMALL_ICON = "small_icon";
    static final String KEY_BIG_ICON = "big_icon";
    static final String KEY_ICON_BG_COLOR = "icon_bg_color";

    static final String EXTRA_MSG = "liveops_msg";
    static final String EXTRA_ID = "liveops_id";
    static final String EXTRA_CAN_CLEAR = "liveops_can_clear";

    /**
     * 设置通知图标样式 (drawable 名字, 小图标背景色, -1 不设置)
     */
    public static void setNotificationIconStyle(Context context, String smallIcon, String bigIcon, int iconBgColor) {

        // The receiver reads these values when a push fires, so a style saved after scheduling
        // still applies to pushes not yet shown.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_SMALL_ICON, smallIcon)
                .putString(KEY_BIG_ICON, bigIcon)
                .putInt(KEY_ICON_BG_COLOR, iconBgColor)
                .apply();
    }

    /**
     * delayMs 毫秒后推送一条本地通知
     */
    public static void setNormalClientPushEvent(Context context, int delayMs, String msg, int id, boolean canClear) {

        Intent intent = new Intent(context, LiveOpsPushReceiver.class);
        intent.putExtra(EXTRA_MSG, msg);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_CAN_CLEAR, canClear);
        // id is the request code. With an equal Intent, a second call with the same id reuses the
        // PendingIntent, FLAG_UPDATE_CURRENT swaps in the new extras, and the new alarm replaces
        // the earlier one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device; because delayMs is an int, a push
        // can be at most about 24.8 days ahead.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMs, pendingIntent);
        LogUtils.d("liveOps : push " + id + " scheduled in " + delayMs + " ms");
    }
}
