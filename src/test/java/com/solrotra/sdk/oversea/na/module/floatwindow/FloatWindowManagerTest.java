/*
 * Robolectric tests of the floating ball after login. showFloatBall and hideFloatBall add and
 * remove its window, and a tap opens the account dialog. Dragging onto the hide area removes the
 * ball, while a drop elsewhere snaps it to the edge and saves x in preferences. After idle time
 * the ball collapses to an edge half. The helpers find windows by a view id in the shadow
 * WindowManager and feed MotionEvents to the ball's window.
 */
package com.solrotra.sdk.oversea.na.module.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.guanghuan.czjyft.R;
import com.solrotra.sdk.library.utils.ScreenUtils;
import com.solrotra.sdk.library.utils.SizeUtils;
import com.solrotra.sdk.oversea.na.core.SDKCore;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.module.floatwindow.view.FloatBallView;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.sdk.RastarSDK;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import testsupport.AppTestBase;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowManagerTest extends AppTestBase {

    @Test
    public void loginShowsBall_hideRemovesIt_showAddsIt() {
        RastarSDK sdk = start();
        // Logging in is enough to put the ball on screen.
        assertNotNull(window(R.id.rs_fl_logo_btn));
        sdk.hideFloatBall();
        // Drains work posted to the main looper before the window list is checked.
        idle(0);
        assertNull(window(R.id.rs_fl_logo_btn));
        sdk.showFloatBall();
        idle(0);
        assertNotNull(window(R.id.rs_fl_logo_btn));
    }

    @Test
    public void tapOpensAccountView() {
        start();
        // The previous latest dialog is kept so the check below proves that a new one opened.
        Dialog before = ShadowDialog.getLatestDialog();
        // DOWN and UP at the same point with no move in between act as a tap.
        touch(MotionEvent.ACTION_DOWN, 5, 100);
        touch(MotionEvent.ACTION_UP, 5, 100);
        idle(0);
        AlertDialog view = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(before, view);
        assertTrue(view.isShowing());
        // A guest (no bound login) gets the guest switch view, as UserModule.switchAccount chooses.
        assertEquals(ResourcesUtils.getString("rastar_sdk_switch_account_guest_tip", activity),
                shadowOf(view).getMessage().toString());
    }

    @Test
    public void dropOnHideAreaHidesBall_elsewhereSnapsToEdgeAndIsKept() {
        RastarSDK sdk = start();
        int width = ScreenUtils.getScreenWidth(activity);
        touch(MotionEvent.ACTION_DOWN, 5, 100);
        // After the first move the drop area's window is expected to be present, as checked next.
        touch(MotionEvent.ACTION_MOVE, 40, 100);
        assertNotNull("drop area shown", window(R.id.rs_hideFloatIv));
        // The centre of the hide area's bounds as FloatBallView records them, e.g. bounds 400..600
        // across and 1500..1700 down give (500, 1600).
        int x = (FloatBallView.leftBound + FloatBallView.rightBound) / 2;
        int y = (FloatBallView.topBound + FloatBallView.bottomBound) / 2;
        touch(MotionEvent.ACTION_MOVE, x, y);
        // Releasing inside the area removes both the drop area and the ball.
        touch(MotionEvent.ACTION_UP, x, y);
        assertNull(window(R.id.rs_hideFloatIv));
        assertNull(window(R.id.rs_fl_logo_btn));

        sdk.showFloatBall();
        idle(0);
        touch(MotionEvent.ACTION_DOWN, 5, 100);
        // Dropped 20 px from the right edge, the ball is expected at x = width - 42 dp, e.g. width
        // 1080 at density 3 gives 1080 - 126 = 954.
        touch(MotionEvent.ACTION_MOVE, width - 20, 110);
        touch(MotionEvent.ACTION_UP, width - 20, 110);
        int edge = width - SizeUtils.dp2px(activity, 42);
        assertEquals(edge, ballParams().x);
        // The snapped x is also saved under rs_float_ball_X.
        assertEquals(edge, SDKCore.getInstance().getPreferences().getInt("rs_float_ball_X", 0));

        sdk.hideFloatBall();
        sdk.showFloatBall();
        idle(0);
        // After a hide and a show, x equals the screen width rather than the saved edge value.
        assertEquals(width, ballParams().x);
    }

    @Test
    public void ballCollapsesToItsEdgeHalfAfterShow() {
        RastarSDK sdk = start();
        sdk.showFloatBall();
        idle(0);
        View ball = window(R.id.rs_fl_logo_btn);
        assertEquals(View.VISIBLE, ball.findViewById(R.id.rs_fl_logo_btn).getVisibility());
        // Moves the looper clock 2600 ms ahead so delayed work posted after the show has run.
        idle(2600);
        assertEquals(View.GONE, ball.findViewById(R.id.rs_fl_logo_btn).getVisibility());
        assertEquals(View.VISIBLE, ball.findViewById(R.id.rs_fl_logo_left_btn).getVisibility());
        assertEquals(View.GONE, ball.findViewById(R.id.rs_fl_logo_right_btn).getVisibility());
    }

    private RastarSDK start() {
        return launchLoggedIn().getRastarSDK();
    }

    private void idle(long ms) {
        // idleFor runs the tasks that fall due within the given time; 0 runs only tasks already
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The window whose views hold the given id (the ball, or the drop area), or null. */
    private View window(int id) {
        // Each added window's root view is searched in turn, so the first window holding the id is
        // returned.
        ShadowWindowManagerImpl wm = (ShadowWindowManagerImpl) shadowOf(
                (WindowManager) activity.getSystemService(AppActivity.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            if (v.findViewById(id) != null) {
                return v;
            }
        }
        return null;
    }

    private WindowManager.LayoutParams ballParams() {
        return (WindowManager.LayoutParams) window(R.id.rs_fl_logo_btn).getLayoutParams();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the event is recycled once it has been
        // dispatched.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        // Events always go to the ball's window, so the ball has to be showing; window returns
        // null otherwise.
        window(R.id.rs_fl_logo_btn).dispatchTouchEvent(e);
        e.recycle();
    }
}
