/*
 * Checks that starting AppActivity fills the RastarSDK fields and AppActivity.gid from SDK init,
 * and that a failed init is retried about two seconds later.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solrotra.sdk.oversea.na.api.RastarResult;

import java.time.Duration;

import org.cocos2dx.sdk.RastarSDK;
import org.junit.Test;

import testsupport.AppTestBase;

public class AppActivityTest extends AppTestBase {

    @Test
    public void startInitialisesTheSdk() {
        RastarSDK sdk = launch().getRastarSDK();

        assertEquals("10086", sdk.appID);
        assertEquals("2", sdk.cchID);
        assertEquals("1", sdk.mdID);
        assertNotNull(sdk.deviceID);
        assertEquals("10086", AppActivity.gid);
        assertEquals(true, sdk.isInitIcon());
    }

    @Test
    public void initFailureRetriesTwoSecondsLater() {
        // The fields are cleared, and the callback is fed a 1002 failure. At 1900 ms nothing is
        // set yet. At 2100 ms in all, init has run again and refilled both fields, so the retry
        // delay lies between those two times.
        RastarSDK sdk = launch().getRastarSDK();
        sdk.appID = null;
        AppActivity.gid = null;

        sdk.getRastarCallback().onResult(new RastarResult(1002, null, "init failed"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(sdk.appID);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertEquals("10086", sdk.appID);
        assertEquals("10086", AppActivity.gid);
    }
}
