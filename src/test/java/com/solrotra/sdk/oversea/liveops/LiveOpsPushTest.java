/*
 * Robolectric tests of local push notifications. pushAndFire calls pushClient with a 60-second
 * delay and checks the RTC_WAKEUP alarm it schedules. It then fires that alarm, drains the main
 * looper so the receiver can post the notification, and checks that the notification has a channel
 * before returning it. The two tests check its text, title, icons and color, and the flags chosen
 * by isClear.
 */
package com.solrotra.sdk.oversea.liveops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import testsupport.AppTestBase;

@RunWith(RobolectricTestRunner.class)
public class LiveOpsPushTest extends AppTestBase {

    /** Lua's pushClient, then the alarm goes off and its broadcast reaches the manifest's receiver. */
    private Notification pushAndFire(AppActivity activity, String msg, int id, int isClear) {
        // The second argument is the delay in milliseconds; id is the id the notification is
        // looked up by below.
        activity.getRastarSDK().pushClient(msg, 60000, id, isClear);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Allows 1000 ms of slack for the time spent between scheduling and this check.
        assertEquals(System.currentTimeMillis() + 60000, alarm.getTriggerAtMs(), 1000);
        alarms.fireAlarm(alarm);
        // Idles the main looper so that work posted by the fired broadcast has run before the
        // notification is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(id);
        assertNotNull("notification " + id + " posted", notification);
        // Fails if the notification names a channel that was never created.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        return notification;
    }

    @Test
    public void pushClientPostsTheMessageWithTheIconStyle() {
        AppActivity activity = launch();
        // Sets the style before the push: small and large icon resource names and an ARGB color.
        activity.getRastarSDK().setPushIconStyle("liveops_icon", "liveops_icon", 0xFF3399FF);
        Notification notification = pushAndFire(activity, "Come back!", 7, 1);

        assertEquals("Come back!", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("czjyft", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        int icon = activity.getResources().getIdentifier("liveops_icon", "drawable", activity.getPackageName());
        assertEquals(icon, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        // The color set through setPushIconStyle comes through unchanged.
        assertEquals(0xFF3399FF, notification.color);
        // isClear 1 gives a notification that is not ongoing and is cancelled when tapped.
        assertEquals(0, notification.flags & Notification.FLAG_ONGOING_EVENT);
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }

    @Test
    public void isClearZeroPostsANotificationTheUserCannotClear() {
        Notification notification = pushAndFire(launch(), "Your energy is full", 8, 0);

        assertEquals("Your energy is full", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // isClear 0 gives the opposite: ongoing and not auto-cancelled.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(0, notification.flags & Notification.FLAG_AUTO_CANCEL);
    }
}
