package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.solrotra.sdk.oversea.na.framework.config.SDKConfig;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.server.AccountServer;

/**
 * The README's start: the server stand-in on the config's port, then AppActivity launched as
 * Android's launcher starts it, and the login Lua asks for. The log, with what reaches the Lua
 * bridge and the SDK's callbacks, goes to standard output. Run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        ShadowLog.stream = System.out;
        SDKConfig config = SDKConfig.load(RuntimeEnvironment.getApplication());
        AccountServer server = AccountServer.start(Uri.parse(config.apiUrl).getPort());
        try {
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            AppActivity activity = Robolectric.buildActivity(AppActivity.class, launcher).setup().get();
            AppActivity.luaVerifyFunctionID = 1;
            AppActivity.luaLoginCancelFuncID = 2;
            activity.getRastarSDK().login();
            for (int i = 0; i < 1000 && ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG).isEmpty(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            server.stop();
        }
    }
}
