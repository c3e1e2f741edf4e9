/*
 * Drives the user login flows end to end through the game activity, the RastarSDK facade and the
 * account server the base class keeps in server. The flows are automatic guest login and then
 * silent login on the next start, the login screen's guest, email and back paths, LINE channel
 * login, account switching, Google account binding and the login errors. Each test starts with
 * launch or launchLoggedIn and sets the Lua callback ids on AppActivity's statics. It then
 * triggers a call and waits on what reached Lua or the server. openLoginScreen and returnResult
 * replay Android's start-for-result round trip between the game and the login screen.
 */
package com.solrotra.sdk.oversea.na.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.guanghuan.czjyft.R;
import com.solrotra.sdk.oversea.na.core.SDKCore;
import com.solrotra.sdk.oversea.na.core.init.entity.SDKChannelConfig;
import com.solrotra.sdk.oversea.na.module.user.UserAccountManager;
import com.solrotra.sdk.oversea.na.module.user.activity.RSLoginActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.sdk.RastarSDK;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTestBase;

public class UserModuleTest extends AppTestBase {

    @Test
    public void firstStartLogsInAsGuestAndNextStartLogsInSilently() throws Exception {
        // The first start has no stored token, so it goes through user/guest_login. What Lua
        // function 1 received is parsed as JSON, and its token must equal the access token the SDK
        // now holds.
        launchLoggedIn();
        JSONObject verify = new JSONObject(luaArg(1));
        String token = SDKCore.getInstance().getAccountInfo().getAccessToken();
        assertEquals(token, verify.getString("token"));
        assertEquals("10086", verify.getString("gid"));
        // utime must exceed the fixed lower bound, so a zero time makes the test fail.
        assertTrue(verify.getLong("utime") > 1700000000L);
        assertEquals(1, server.received("user/guest_login").size());

        // resetStatics makes the second launch act like a new process start. The stored token
        // still survives it: that token must be the one sent to user/silent_login, and guest_login
        // must stay at a single request.
        resetStatics();
        launchLoggedIn();
        assertEquals(token, server.received("user/silent_login").get(0).get("access_token"));
        assertEquals(1, server.received("user/guest_login").size());
    }

    @Test
    public void withoutAutoGuestLoginTheLoginScreenLogsInOrCancels() {
        launch();
        // autoGuestLogin is switched off after launch, so login() opens the login screen with type
        // 1 instead of signing in as a guest.
        SDKCore.getInstance().getSdkConfig().autoGuestLogin = false;
        AppActivity.luaVerifyFunctionID = 1;
        AppActivity.luaLoginCancelFuncID = 2;
        activity.getRastarSDK().login();
        ActivityController<RSLoginActivity> login = openLoginScreen(1);
        // Pressing back on the screen sets a result, and returnResult hands that result to the
        // game activity. Lua's cancel function 2 must then be called.
        login.get().onBackPressed();
        returnResult(login);
        assertTrue(luaCalled(2));

        activity.getRastarSDK().login();
        login = openLoginScreen(1);
        // The guest button logs in from the screen itself. Verify function 1 is called, and the
        // screen finishes with RESULT_OK.
        login.get().findViewById(R.id.rs_login_guest_btn).performClick();
        waitFor("guest login", () -> luaCalled(1));
        assertEquals(Activity.RESULT_OK, shadowOf(login.get()).getResultCode());
    }

    @Test
    public void guestSwitchWarnsThenLogsOutAndSwitches() {
        launchLoggedIn();
        AppActivity.luaLoginCancelFuncID = 2;
        // A guest account gets the guest switch tip. The negative button abandons the switch and
        // calls cancel function 2.
        activity.getRastarSDK().userSwitch();
        AlertDialog warning = latestDialog();
        assertEquals(activity.getString(R.string.rastar_sdk_switch_account_guest_tip),
                shadowOf(warning).getMessage().toString());
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("cancel", () -> luaCalled(2));

        activity.getRastarSDK().userSwitch();
        // Confirming the switch logs the guest out first: is_logout turns true and gf_userLogout
        // goes to Lua. The login screen then opens with type 2 rather than 1. A guest login there
        // sends gf_userSwitchSucc with a token object and clears is_logout.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("logout", () -> RastarSDK.is_logout);
        assertTrue(lua().contains("callLuaGlobalFunctionWithString gf_userLogout "));
        ActivityController<RSLoginActivity> login = openLoginScreen(2);
        login.get().findViewById(R.id.rs_login_guest_btn).performClick();
        waitFor("switch", () -> lua().stream().anyMatch(m -> m.startsWith("callLuaGlobalFunctionWithString gf_userSwitchSucc {\"token\"")));
        assertFalse(RastarSDK.is_logout);
    }

    @Test
    public void loginWhileLoggingOutCallsNothing() {
        launch();
        // While is_logout is set, login() must send nothing. waitFor on an always-true condition
        // serves as an idle step before common/token is checked.
        RastarSDK.is_logout = true;
        activity.getRastarSDK().login();
        waitFor("idle", () -> true);
        assertTrue(server.received("common/token").isEmpty());
    }

    @Test
    public void emailLoginFromTheScreenLogsInABoundAccount() throws Exception {
        launch();
        SDKCore.getInstance().getSdkConfig().autoGuestLogin = false;
        AppActivity.luaVerifyFunctionID = 1;
        activity.getRastarSDK().login();
        ActivityController<RSLoginActivity> login = openLoginScreen(1);
        // With the email field empty the server answers 400. The toast carries that code, the
        // request's email is the empty string, and the screen stays open so the user can try
        // again.
        login.get().findViewById(R.id.rs_login_email_btn).performClick();
        waitFor("refused", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("code : 400"));
        assertEquals("", server.received("user/login").get(0).get("email"));
        assertFalse(login.get().isFinishing());

        ((EditText) login.get().findViewById(R.id.rs_login_email_edit)).setText("player@example.com");
        // After an email is typed in, the second user/login request carries it. The token given to
        // Lua must match the stored token.
        login.get().findViewById(R.id.rs_login_email_btn).performClick();
        waitFor("login", () -> luaCalled(1));
        assertEquals("player@example.com", server.received("user/login").get(1).get("email"));
        assertEquals(SDKCore.getInstance().getAccountInfo().getAccessToken(), new JSONObject(luaArg(1)).getString("token"));
        // An email account is not a guest, so switching shows the user tip instead of the guest
        // tip.
        activity.getRastarSDK().userSwitch();
        assertEquals(activity.getString(R.string.rastar_sdk_switch_account_user_tip),
                shadowOf(latestDialog()).getMessage().toString());
    }

    @Test
    public void channelLoginVerifiesTheLineUserAndSwitchSignsInAnother() throws Exception {
        launch();
        // With a LINE channel config whose flag is true, login() reaches Lua function 1 through
        // user/login_verify without the test touching a login screen. The cch_login_data sent must
        // not be empty.
        SDKCore.getInstance().config.channel = new SDKChannelConfig("LINE", true);
        AppActivity.luaVerifyFunctionID = 1;
        activity.getRastarSDK().login();
        waitFor("channel login", () -> luaCalled(1));
        String lineUser = server.received("user/login_verify").get(0).get("cch_login_data");
        assertFalse(lineUser.isEmpty());
        String token = new JSONObject(luaArg(1)).getString("token");
        assertEquals(SDKCore.getInstance().getAccountInfo().getAccessToken(), token);

        // Switching on this channel signs in a different LINE user. Function 1 is called a second
        // time, and both the cch_login_data and the token differ from the first login.
        activity.getRastarSDK().userSwitch();
        waitFor("channel switch", () -> luaCalls(1).size() == 2);
        assertNotEquals(lineUser, server.received("user/login_verify").get(1).get("cch_login_data"));
        assertNotEquals(token, new JSONObject(luaArg(1)).getString("token"));
    }

    @Test
    public void guestLoginFromTheScreenBindsTheDevicesGoogleAccountSilently() {
        // GET_ACCOUNTS is granted before launch. On the first guest login the device has no Google
        // account, so nothing goes to user/bind.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        launch();
        SDKCore.getInstance().getSdkConfig().autoGuestLogin = false;
        AppActivity.luaVerifyFunctionID = 1;
        activity.getRastarSDK().login();
        // The login screen's intent is only peeked, so openLoginScreen can still consume it. The
        // test keeps the intent to build a second login screen later.
        Intent screen = shadowOf(activity).peekNextStartedActivityForResult().intent;
        openLoginScreen(1).get().findViewById(R.id.rs_login_guest_btn).performClick();
        waitFor("guest login without a Google account", () -> luaCalled(1));
        assertTrue(server.received("user/bind").isEmpty());

        // Once a Google-type account exists, a guest login from a fresh screen binds it without
        // asking. bind_type is "2", the data includes the account name, and hasBoundAccount
        // becomes true.
        shadowOf(AccountManager.get(activity)).addAccount(new Account("player@gmail.com", UserAccountManager.GOOGLE_ACCOUNT_TYPE));
        Robolectric.buildActivity(RSLoginActivity.class, screen).setup().get()
                .findViewById(R.id.rs_login_guest_btn).performClick();
        waitFor("bind", () -> answered("Do sdk bind account success") > 0);
        Map<String, String> bind = server.received("user/bind").get(0);
        assertEquals("2", bind.get("bind_type"));
        assertTrue(bind.get("data").contains("player@gmail.com"));
        assertTrue(UserAccountManager.getInstance().hasBoundAccount());
    }

    @Test
    public void loginErrors() throws Exception {
        List<String> results = new ArrayList<>();
        // login before any launch fails at once through the callback with 1004.
        UserModule.getInstance().login(null, "", result -> results.add(result.code + " " + result.msg));
        assertEquals("1004 please init first.", results.get(0));

        launchLoggedIn();
        // A new AccountServer replaces the one that issued the stored token. After resetStatics,
        // the relaunch sends exactly one silent_login, which is refused, and that reaches cancel
        // function 2.
        server.stop();
        server = standin.server.AccountServer.start(0);
        resetStatics();
        launch();
        AppActivity.luaLoginCancelFuncID = 2;
        activity.getRastarSDK().login();
        waitFor("silent login refused", () -> luaCalled(2));
        assertEquals(1, server.received("user/silent_login").size());

        // KAKAO is not a login channel the module accepts, so login reports 2002 with the channel
        // name in the message.
        SDKCore.getInstance().config.channel = new SDKChannelConfig("KAKAO", true);
        UserModule.getInstance().login(activity, "", result -> results.add(result.code + " " + result.msg));
        assertEquals("2002 Unsupported login channel: KAKAO", results.get(1));
    }

    /**
     * Consumes the game activity's next start-for-result and checks that its
     * EXTRA_LOGIN_DIALOG_TYPE equals type. The default 0 makes a missing extra fail. It then
     * builds and sets up the login activity from that same intent.
     */
    private ActivityController<RSLoginActivity> openLoginScreen(int type) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(type, started.intent.getIntExtra(RSLoginActivity.EXTRA_LOGIN_DIALOG_TYPE, 0));
        return Robolectric.buildActivity(RSLoginActivity.class, started.intent).setup();
    }

    /**
     * Delivers the login activity's result code and data to the game activity, as the answer to
     * the intent that opened the screen.
     */
    private void returnResult(ActivityController<RSLoginActivity> login) {
        ShadowActivity shadow = shadowOf(login.get());
        Intent loginIntent = login.getIntent();
        shadowOf(activity).receiveResult(loginIntent, shadow.getResultCode(), shadow.getResultIntent());
    }

    /**
     * Waits until the latest dialog is an AlertDialog, since the dialog may appear only after
     * queued work runs, and only then casts it.
     */
    private AlertDialog latestDialog() {
        waitFor("dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
