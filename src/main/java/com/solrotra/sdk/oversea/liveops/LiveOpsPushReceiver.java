/*
 * Builds and posts a notification when a scheduled alarm broadcast arrives. It reads the saved
 * icon names and color from the preferences LiveOpsPush writes, resolves the names to drawable ids
 * in the app's own package, and titles the notification with the app label. The notification is
 * posted under the id carried in the Intent.
 */
package com.solrotra.sdk.oversea.liveops;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * <p>
 * 本地推送的广播接收者: 按保存的图标样式发出通知
 */
public class LiveOpsPushReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "rs_liveops_push";

    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences sp = context.getSharedPreferences(LiveOpsPush.SP_NAME, Context.MODE_PRIVATE);
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
        // When the flag is missing, the notification can be cleared.
        boolean canClear = intent.getBooleanExtra(LiveOpsPush.EXTRA_CAN_CLEAR, true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a channel is required; creating it again with the same id does not
            // add a second channel.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
        }

        // 未设置图标时用 liveops_icon
        int smallIcon = resources.getIdentifier(sp.getString(LiveOpsPush.KEY_SMALL_ICON, "liveops_icon"), "drawable", packageName);
        // getIdentifier gives 0 for an unknown name, and the large icon is then left out below.
        int bigIcon = resources.getIdentifier(sp.getString(LiveOpsPush.KEY_BIG_ICON, "liveops_icon"), "drawable", packageName);
        int color = sp.getInt(LiveOpsPush.KEY_ICON_BG_COLOR, -1);

        // A notification that cannot be cleared is made ongoing and does not cancel on tap; a
        // clearable one cancels when tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setContentTitle(appName)
                .setContentText(intent.getStringExtra(LiveOpsPush.EXTRA_MSG))
                .setOngoing(!canClear)
                .setAutoCancel(canClear);
        if (bigIcon != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(resources, bigIcon));
        }
        if (color != -1) {
            builder.setColor(color);
        }
        // Uses the same id as the alarm's request code, so a later push with that id replaces the
        // shown notification; a missing extra posts under 0.
        notificationManager.notify(intent.getIntExtra(LiveOpsPush.EXTRA_ID, 0), builder.build());
    }
}
