package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.solrotra.sdk.oversea.na.core.SDKCore;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.sdk.RastarSDK;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import myshare.MyShare;
import standin.server.AccountServer;

/**
 * Starts the server stand-in for each test and launches the game as Android's launcher would.
 * Robolectric keeps static state between tests, so the SDK's singletons are dropped first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static final String[] SINGLETONS = {
            "com.solrotra.sdk.oversea.na.core.SDKCore",
            "com.solrotra.sdk.oversea.na.track.TrackManager",
            "com.solrotra.sdk.oversea.na.framework.common.RSCallbackManagerImpl",
            "com.solrotra.sdk.oversea.na.module.user.UserAccountManager",
            "com.solrotra.sdk.oversea.na.user.UserModule",
            "com.solrotra.sdk.oversea.na.module.pay.PayManager",
            "com.solrotra.sdk.oversea.na.framework.permission.PermissionManager",
            "com.solrotra.sdk.oversea.na.module.floatwindow.FloatWindowManager",
    };

    protected AccountServer server;
    protected AppActivity activity;

    @Before
    public void startServer() throws Exception {
        resetStatics();
        server = AccountServer.start(0);
    }

    /** Drops the SDK's singletons and the game's Lua ids, as a new process would have them. */
    protected void resetStatics() throws Exception {
        for (String name : SINGLETONS) {
            setStatic(Class.forName(name), "instance", null);
        }
        ((Map<?, ?>) getStatic(Class.forName("com.solrotra.sdk.oversea.na.core.ChannelManager"), "modules")).clear();
        setStatic(MyShare.class, "is_init", false);
        AppActivity.luaVerifyFunctionID = -1;
        AppActivity.luaLoginCancelFuncID = -1;
        AppActivity.luaPayCallbackFunctionID = -1;
        AppActivity.luaExitFunctionID = -1;
        AppActivity.gid = null;
        RastarSDK.is_logout = false;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Launches AppActivity from the launcher intent and points the config's api_url at the server. */
    protected AppActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.guanghuan.czjyft");
        activity = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
        if (SDKCore.getInstance().getSdkConfig() != null) {
            SDKCore.getInstance().getSdkConfig().apiUrl = "http://127.0.0.1:" + server.getPort() + "/";
        }
        return activity;
    }

    /** Launches and logs in as Lua does at start (verify function id 1), waiting for Lua's verify call. */
    protected AppActivity launchLoggedIn() {
        launch();
        AppActivity.luaVerifyFunctionID = 1;
        int logins = luaCalls(1).size();
        activity.getRastarSDK().login();
        waitFor("login", () -> luaCalls(1).size() > logins);
        return activity;
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; Lua got " + lua());
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What reached the Lua bridge stand-in, in order. */
    protected List<String> lua() {
        return ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /** The arguments of the calls to Lua function id, in order. */
    protected List<String> luaCalls(int id) {
        String prefix = "callLuaFunctionWithString " + id + " ";
        return lua().stream().filter(m -> m.startsWith(prefix)).map(m -> m.substring(prefix.length())).collect(Collectors.toList());
    }

    /** The argument of the last call to Lua function id, or null when it was not called. */
    protected String luaArg(int id) {
        List<String> calls = luaCalls(id);
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    protected boolean luaCalled(int id) {
        return luaArg(id) != null;
    }

    /** How many times CallBackReceiver logged the line of that result code. */
    protected static long answered(String line) {
        return ShadowLog.getLogsForTag("CallBackReceiver").stream().filter(l -> l.msg.startsWith(line)).count();
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
