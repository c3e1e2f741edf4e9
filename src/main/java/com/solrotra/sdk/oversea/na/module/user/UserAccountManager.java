/*
 * Manages the user account lifecycle: it chooses between showing the login screen, a guest login
 * and a silent login, and it posts login and bind requests to the backend. Every network flow
 * first calls CommonTokenHelper.requestCommonToken and posts only after that returns a token. On
 * success the returned AccountInfo goes into SDKCore, is persisted, and drives the account dialog,
 * the float ball and the tracking events. Results reach a RastarCallback with codes 2001/2004 for
 * login/switch success and 2002/2005 for failure. Account data is written to shared preferences
 * and, when storage permission allows, to a file on external storage; loadAccountInfo reads the
 * preferences first and falls back to that file. init must run first so that the callback and the
 * preferences helper exist.
 */
package com.solrotra.sdk.oversea.na.module.user;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.solrotra.sdk.library.utils.AppUtils;
import com.solrotra.sdk.library.utils.FileUtils;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.library.utils.SDCardUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.RastarSDKPoxy;
import com.solrotra.sdk.oversea.na.core.PluginFactory;
import com.solrotra.sdk.oversea.na.core.SDKCore;
import com.solrotra.sdk.oversea.na.core.init.entity.SDKChannelConfig;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManager;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManagerImpl;
import com.solrotra.sdk.oversea.na.framework.config.SDKConfig;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.model.http.HttpManager;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.framework.permission.PermissionManager;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.framework.view.debug.DebugDialog;
import com.solrotra.sdk.oversea.na.module.floatwindow.FloatWindowManager;
import com.solrotra.sdk.oversea.na.module.pay.analyze.PayAnalyzeManager;
import com.solrotra.sdk.oversea.na.module.token.CommonTokenHelper;
import com.solrotra.sdk.oversea.na.module.user.activity.RSLoginActivity;
import com.solrotra.sdk.oversea.na.module.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.module.user.entity.BindInfo;
import com.solrotra.sdk.oversea.na.module.user.entity.UserDetail;
import com.solrotra.sdk.oversea.na.module.user.util.UserHelper;
import com.solrotra.sdk.oversea.na.track.TrackManager;
import com.solrotra.sdk.oversea.na.user.RSAbsUser;
import com.solrotra.sdk.oversea.na.user.UserModule;

import java.util.Map;
import java.util.Set;

/**
 * <p>
 * 用户账号管理类
 */
public class UserAccountManager {

    /**
     * Account type passed to AccountManager by hasGoogleAccount, so only accounts of this type on
     * the device count.
     */
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google"; // The Google account type.

    ////////////////////////////////// 登录类型 ////////////////////////////////////////////////////
    /**
     * 登录类型 - Google Play
     */
    public static final int LOGIN_TYPE_GOOGLE_PLAY = 1;
    /**
     * 登录类型 - Facebook
     */
    public static final int LOGIN_TYPE_FACEBOOK = 2;
    /**
     * 登录类型 - Email
     */
    public static final int LOGIN_TYPE_EMAIL = 3;
    /**
     * 登录类型 - Guest
     */
    public static final int LOGIN_TYPE_GUEST = 4;
    /**
     * 登录类型 - Silent
     */
    public static final int LOGIN_TYPE_SILENT = 5;

    /**
     * This value matches no case in either switch in onLoginSuccess, so a login of this type shows
     * no account dialog and fires no per-type event.
     */
    public static final int LOGIN_TYPE_OTHER = 6;
    ////////////////////////////////////////////////////////////////////////////////////////////////


    ////////////////////////////////// 绑定类型 ////////////////////////////////////////////////////

    /**
     * 绑定类型 - Google Play
     */
    public static final int BIND_TYPE_GOOGLE_PLAY = 1;
    /**
     * 绑定类型 - Facebook
     */
    public static final int BIND_TYPE_FACEBOOK = 2;
    /**
     * 绑定类型 - Email
     */
    public static final int BIND_TYPE_EMAIL = 3;
    /**
     * 绑定类型 - Guest
     */
    public static final int BIND_TYPE_GUEST = 4;
    /**
     * 绑定类型 - Silent
     */
    public static final int BIND_TYPE_SILENT = 5;

    /**
     * Prefix prepended to many log lines in this class, so its messages can be filtered together
     * in the log.
     */
    public static final String USER_LOG_PREFIX = "userManager : ";

    /**
     * 账号信息文件格式化
     */
    public static final String ACCOUNT_INFO_STORAGE_FILE_NAME = ".rastar_games_account_info_storage";
    /**
     * 账号信息缓存，格式化字符串 参数 -> appPackage
     */
    public static final String ACCOUNT_INFO_FILE_FORMAT = "user/.%s_account_info";

    /**
     * 单例
     */
    private static UserAccountManager instance;

    /**
     * Request code for two things: the result handler that showLoginDialog registers with
     * RSCallbackManager, and the startActivityForResult call for the login activity. The manager
     * uses it to route that activity's result back to the handler.
     */
    private static final int REQUEST_CODE_LOGIN_DIALOG = RSCallbackManagerImpl.RequestCodeOffset.RSLoginDialog.toRequestCode();

    /**
     * Set only by init. login, switchAccount and notifyResult all use it, so their results are
     * silently dropped until init has run.
     */
    private RastarCallback loginCallback;

    /**
     * Holds the last LoginDialog created by onLoginSuccess; each later login of a dialog-showing
     * type replaces it, and dismissAccountDialog closes whichever one is current.
     */
    private LoginDialog accountDialog;

    // 登录弹窗是否正在显示
    private boolean isDialogShowing = false;

    /**
     * Private so that instances come only from createInstance.
     */
    private UserAccountManager() {

    }

    /**
     * Takes the class lock and checks for null again inside it, so two threads that both saw a
     * null instance in getInstance still end up sharing one object.
     */
    private static UserAccountManager createInstance() {

        synchronized (UserAccountManager.class) {

            if (instance == null) {
                instance = new UserAccountManager();
            }
        }

        return instance;
    }

    public static UserAccountManager getInstance() {
        // Reads the field without the lock and takes the locked path only while no instance exists
        // yet.
        return instance == null ? createInstance() : instance;
    }

    /**
     * Stores the login callback, opens the "rs_account_data" preferences and loads any stored
     * account. saveAccountInfo and loadAccountInfo skip the preferences while spHelper is still
     * null, so calling them before init uses only the external storage file.
     */
    public void init(Activity activity, RastarCallback callback) {

        this.loginCallback = callback;
        // Built from the application context, not the passed activity.
        spHelper = new SPHelper(activity.getApplicationContext(), "rs_account_data");
        /// 加载账号数据
        loadAccountInfo(activity);
    }

    // 关闭账号弹窗
    public void dismissAccountDialog() {

        // Null until onLoginSuccess has shown a dialog, so calling this before any login does
        // nothing.
        if (accountDialog != null) {
            accountDialog.close();
        }
    }

    /**
     * 用户登录
     */
    public void login(Activity activity) {

        LogUtils.d(USER_LOG_PREFIX + "userLogin");
        /// 尚未加载账号数据时先加载
        if (SDKCore.getInstance().getAccountInfo() == null) {
            // Pulls data persisted by an earlier session into SDKCore before the login flow
            // decides what to do, but only when nothing is loaded yet; repeated logins do not
            // reread storage.
            loadAccountInfo(activity);
        }
        // Uses the callback from init, so all results of this flow reach the caller registered
        // there.
        startLoginFlow(activity, this.loginCallback);
    }

    /**
     * 用户切换账号
     */
    public void switchAccount(Activity activity) {

        LogUtils.d(USER_LOG_PREFIX + "userSwitchAccount");

        // Logs the current user out through UserModule, passing the same callback, before the
        // login screen opens.
        UserModule.getInstance().logout(this.loginCallback);

        // Type 2 opens the login screen in switch mode; the cancel handler in showLoginDialog then
        // reports 2006 instead of 2003.
        showLoginDialog(activity, 2);
    }

    /**
     * 判断是否有绑定账号
     *
     * @return true - 有绑定, false - 无绑定
     */
    public boolean hasBoundAccount() {

        // True only when at least one of the Google Play, email or Facebook flags is set; a
        // missing AccountInfo, UserDetail or BindInfo at any level leaves the result false.
        boolean hasBound = false;
        AccountInfo accountInfo = SDKCore.getInstance().getAccountInfo();
        if (accountInfo != null) {

            UserDetail userDetail = accountInfo.getUserDetail();
            if (userDetail != null) {

                BindInfo bindInfo = userDetail.getBind_info();
                if (bindInfo != null) {

                    if (bindInfo.isGoogle_play() || bindInfo.isEmail() || bindInfo.isFace_book()) {
                        hasBound = true;
                    }
                }
            }
        }

        return hasBound;
    }

    /**
     * 判断账号是否绑定
     *
     * @return true - 有绑定, false - 无绑定
     */
    public boolean isAccountBound(int bindValue) {

        // Checks one bind flag: 2 reads Google Play, 3 reads Facebook and 4 reads Email, the same
        // numbers onBindSuccess receives as bind types. Any other value, for example 1, returns
        // false, as does a missing AccountInfo, UserDetail or BindInfo.
        boolean hasBound = false;
        AccountInfo accountInfo = SDKCore.getInstance().getAccountInfo();
        if (accountInfo != null) {

            UserDetail userDetail = accountInfo.getUserDetail();
            if (userDetail != null) {

                BindInfo bindInfo = userDetail.getBind_info();
                if (bindInfo != null) {

                    if (2 == bindValue) {
                        hasBound = bindInfo.isGoogle_play();
                    } else if (3 == bindValue) {
                        hasBound = bindInfo.isFace_book();
                    } else if (4 == bindValue) {
                        hasBound = bindInfo.isEmail();
                    }
                }
            }
        }

        return hasBound;
    }

    /**
     * Used for results not tied to a single login request, such as a dialog cancel or a bind
     * success; does nothing when no callback has been set.
     */
    public void notifyResult(int code, String msg, String data) {

        if (this.loginCallback != null) {

            // RastarResult takes data before msg, so the arguments are swapped compared with this
            // method's own parameter order.
            this.loginCallback.onResult(new RastarResult(code, data, msg));
        }
    }

    private void startLoginFlow(Activity activity, RastarCallback loginCallback) {

        // True when UserHelper decides the user must log in again; false leads to a silent login
        // with the existing identity.
        final boolean isLogin = UserHelper.needLogin(activity);
        SDKConfig sdkConfig = SDKCore.getInstance().getSdkConfig();
        // Three outcomes. If a login is needed and autoGuestLogin is off, the login screen opens
        // in login mode. If a login is needed and autoGuestLogin is on, a guest login with silent
        // Google binding runs. If no login is needed, a silent login runs.
        if (isLogin && !sdkConfig.autoGuestLogin) {
            showLoginDialog(activity, 1);
        } else {
            if (isLogin) {
                // Both flags are true: this counts as a first login (codes 2001/2002), and a
                // Google account is bound silently after success.
                loginAsGuest(activity, true, true, loginCallback);
            } else {
                loginSilently(activity, true, loginCallback);
            }
        }
    }

    /**
     * Runs on the UI thread. isDialogShowing makes a second call a no-op while a login screen
     * started here has not yet returned a result.
     */
    private void showLoginDialog(final Activity activity, final int type) {

        SDKCore.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Set before the activity starts and cleared only by the result handler or a
                // failed launch, so repeated taps open at most one screen.
                if (!isDialogShowing) {

                    isDialogShowing = true;
                    // The handler is registered before the activity starts, so it is in place when
                    // the result for REQUEST_CODE_LOGIN_DIALOG comes back.
                    RSCallbackManager.getInstance().registerCallbackImpl(REQUEST_CODE_LOGIN_DIALOG, new RSCallbackManagerImpl.Callback() {
                        @Override
                        public boolean onActivityResult(int resultCode, Intent extras) {

                            // Only RESULT_CANCELED reports anything here; any other result code
                            // just clears the showing flag below.
                            switch (resultCode) {

                                case Activity.RESULT_CANCELED:
                                    boolean isLoginType = true;
                                    if (null != extras) {
                                        // The default of 1 means that missing extras or a missing
                                        // key count as a login cancel; any other value, for
                                        // example 2 from switchAccount, counts as a switch cancel.
                                        if (1 != extras.getIntExtra("extra_login_dialog_type", 1)) {
                                            isLoginType = false;
                                        }
                                    }
                                    String cancelMsg = isLoginType ? "login account user canceled" : "switch account user canceled.";
                                    LogUtils.d(cancelMsg);
                                    // Refreshes the float window, then reports 2003 (login
                                    // cancelled) or 2006 (switch cancelled) with null data.
                                    FloatWindowManager.getInstance().refresh();
                                    notifyResult(isLoginType ? 2003 : 2006, cancelMsg, null);
                                    break;
                            }

                            // Cleared for every result code, so the login screen can be opened
                            // again afterwards.
                            isDialogShowing = false;
                            return true;
                        }
                    });

                    try {
                        Intent intent = new Intent(activity, RSLoginActivity.class);
                        // The cancel handler above reads this same extra key from the returned
                        // intent to tell login from switch.
                        intent.putExtra("extra_login_dialog_type", type);
                        activity.startActivityForResult(intent, REQUEST_CODE_LOGIN_DIALOG);
                        // Zero for both animation resources, so the login activity opens without a
                        // transition.
                        activity.overridePendingTransition(0, 0);
                    } catch (Exception e) {

                        // If the launch throws, the flag is reset so that a later call can try
                        // again, and no result is reported to the callback.
                        isDialogShowing = false;
                    }
                }
            }
        });
    }

    /**
     * Guest login in two steps: fetch a common token, then post the guest login parameters built
     * from it. isFirstLogin chooses between login codes and messages (2001/2002) and switch ones
     * (2004/2005). doSilentBind starts a silent Google bind after success.
     */
    public void loginAsGuest(final Activity activity, final boolean isFirstLogin, final boolean doSilentBind, final RastarCallback loginCallback) {

        CommonTokenHelper.requestCommonToken(new ApiCallback() {

            @Override
            public void onSuccess(int statusCode, ResponseData result) {

                // Only a common-token response with code 200 continues; its data is the token sent
                // with the guest login request.
                if (200 == result.getCode()) {

                    String commonToken = result.getData();

                    HttpManager.getInstance().post(ApiUrl.GUEST_LOGIN,
                            UserHelper.buildGuestLoginParams(activity, commonToken), new ApiCallback() {

                                @Override
                                public void onSuccess(int statusCode, ResponseData responseData) {

                                    // Success needs both code 200 and a parsable AccountInfo. A
                                    // 200 whose body fails to parse falls through to the failure
                                    // report below, with code 200 in its message.
                                    if (responseData.getCode() == 200) {

                                        // onLoginSuccess stores and saves the account
                                        // synchronously before the callback fires, so the caller
                                        // already sees the new account in SDKCore. The UI work
                                        // inside it is only posted. !isFirstLogin is passed as
                                        // isSwitchAccount.
                                        AccountInfo accountInfo = AccountInfoParser.parse(responseData);

                                        if (accountInfo != null) {

                                            /// account info parse success

                                            onLoginSuccess(activity, accountInfo, LOGIN_TYPE_GUEST, !isFirstLogin);
                                            String msg = isFirstLogin ? "Login account with guest successfully." : "Switch account with guest successfully.";
                                            LogUtils.d(UserAccountManager.USER_LOG_PREFIX + msg);
                                            if (loginCallback != null) {
                                                loginCallback.onResult(new RastarResult(isFirstLogin ? 2001 : 2004,
                                                        UserHelper.toResultData(accountInfo), msg));
                                            }

                                            // The bind starts only after the login result has been
                                            // delivered, and its own outcome is reported
                                            // separately through onBindSuccess.
                                            if (doSilentBind) {
                                                /// silently bind a Google account
                                                LogUtils.d(USER_LOG_PREFIX + "do silent bind google account flow.");
                                                bindGoogleSilently(activity);
                                            }
                                            // Returning here keeps the success path from also
                                            // running the failure report below.
                                            return;
                                        }
                                    }

                                    /// request failed or account info could not be parsed

                                    String errorMsg = String.format("code : %d,\nmsg : %s", responseData.getCode(), responseData.getMsg());

                                    // Example: a response with code 500 and msg "busy" gives
                                    // "Login account with guest failed.\ncode : 500,\nmsg : busy"
                                    // on a first login.
                                    String logMsg = isFirstLogin ? "Login account with guest failed.\n" + errorMsg : "Switch account with guest failed: \n" + errorMsg;

                                    LogUtils.d(UserAccountManager.USER_LOG_PREFIX + logMsg);
                                    if (loginCallback != null) {
                                        loginCallback.onResult(new RastarResult(isFirstLogin ? 2002 : 2005, null, logMsg));
                                    }
                                    // A server-side failure is tracked under error_login or
                                    // error_switch and also shown in a debug dialog; the
                                    // network-exception path below tracks the error but shows no
                                    // dialog.
                                    if (isFirstLogin) {
                                        TrackManager.getInstance().trackError("error_login", logMsg);
                                        DebugDialog.showDebugDialog(activity, "error_login", logMsg);
                                    } else {
                                        TrackManager.getInstance().trackError("error_switch", logMsg);
                                        DebugDialog.showDebugDialog(activity, "error_switch", logMsg);
                                    }
                                }

                                @Override
                                public void onFailure(Throwable e) {

                                    // Transport failure of the guest login request: reports 2002
                                    // or 2005 with the exception text as the message.
                                    String logMsg = isFirstLogin ? "Login account with failed. exception ->" + e.toString() : "Switch account with failed. exception -> " + e.toString();

                                    LogUtils.d(UserAccountManager.USER_LOG_PREFIX + logMsg);
                                    if (loginCallback != null) {
                                        loginCallback.onResult(new RastarResult(isFirstLogin ? 2002 : 2005, null, logMsg));
                                    }

                                    if (isFirstLogin) {
                                        TrackManager.getInstance().trackError("error_login", logMsg);
                                    } else {
                                        TrackManager.getInstance().trackError("error_switch", logMsg);
                                    }
                                }

                                @Override
                                public void onStart() {

                                }
                            });
                } else {

                    // A non-200 token response reports 2002 or 2005, but it is always tracked
                    // under error_login, even when this is a switch.
                    String logMsg = isFirstLogin ? "Login account with guest failed: Get common token failed" : "Switch account with guest failed: Get common token failed.";

                    LogUtils.d(UserAccountManager.USER_LOG_PREFIX + logMsg);
                    if (loginCallback != null) {
                        loginCallback.onResult(new RastarResult(isFirstLogin ? 2002 : 2005, null, logMsg));
                    }
                    TrackManager.getInstance().trackError("error_login", "Get common token failed. " + logMsg);
                }
            }

            @Override
            public void onFailure(Throwable e) {

                // The common-token request itself failed; this is handled like a transport failure
                // of the login request, with no debug dialog.
                String logMsg = isFirstLogin ? "Login account with failed. exception ->" + e.toString() : "Switch account with failed. exception -> " + e.toString();

                LogUtils.d(UserAccountManager.USER_LOG_PREFIX + logMsg);
                if (loginCallback != null) {
                    loginCallback.onResult(new RastarResult(isFirstLogin ? 2002 : 2005, null, logMsg));
                }

                if (isFirstLogin) {
                    TrackManager.getInstance().trackError("error_login", logMsg);
                } else {
                    TrackManager.getInstance().trackError("error_switch", logMsg);
                }
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * Same two-step shape as loginAsGuest, but it posts to the silent-login endpoint, reports the
     * success as LOGIN_TYPE_SILENT, and has no follow-up bind step.
     */
    public void loginSilently(final Activity activity, final boolean isFirstLogin, final RastarCallback loginCallback) {

        CommonTokenHelper.requestCommonToken(new ApiCallback() {

            @Override
            public void onSuccess(int statusCode, ResponseData result) {

                if (200 == result.getCode()) {

                    String commonToken = result.getData();

                    HttpManager.getInstance().post(ApiUrl.SILENT_LOGIN,
                            UserHelper.buildSilentLoginParams(activity, commonToken), new ApiCallback() {

                                @Override
                                public void onSuccess(int statusCode, ResponseData responseData) {

                                    // Success needs code 200 and a non-null parsed AccountInfo;
                                    // anything else is reported as a server failure below.
                                    if (responseData.getCode() == 200) {

                                        AccountInfo accountInfo = AccountInfoParser.parse(responseData);

                                        if (accountInfo != null) {

                                            // Stores, saves and posts the UI work before the
                                            // caller's callback runs; !isFirstLogin tells
                                            // onLoginSuccess whether this is an account switch.
                                            onLoginSuccess(activity, accountInfo, LOGIN_TYPE_SILENT, !isFirstLogin);
                                            String msg = isFirstLogin ? "Login account with silent successfully." : "Switch account with silent successfully.";
                                            LogUtils.d(UserAccountManager.USER_LOG_PREFIX + msg);
                                            if (loginCallback != null) {
                                                loginCallback.onResult(new RastarResult(isFirstLogin ? 2001 : 2004,
                                                        UserHelper.toResultData(accountInfo), msg));
                                            }
                                            return;
                                        }
                                    }

                                    // Formats the server code and message into the failure text,
                                    // for example "code : 401,\nmsg : expired".
                                    String errorMsg = String.format("code : %d,\nmsg : %s", responseData.getCode(), responseData.getMsg());

                                    String logMsg = isFirstLogin ? "Login account with silent failed.\n" + errorMsg : "Switch account with silent failed:\n" + errorMsg;

                                    LogUtils.d(UserAccountManager.USER_LOG_PREFIX + logMsg);
                                    if (loginCallback != null) {
                                        loginCallback.onResult(new RastarResult(isFirstLogin ? 2002 : 2005, null, logMsg));
                                    }
                                    // As in the guest flow, server-side failures are tracked and
                                    // shown in a debug dialog, under error_login or error_switch.
                                    if (isFirstLogin) {
                                        TrackManager.getInstance().trackError("error_login", logMsg);
                                        DebugDialog.showDebugDialog(activity, "error_login", logMsg);
                                    } else {
                                        TrackManager.getInstance().trackError("error_switch", logMsg);
                                        DebugDialog.showDebugDialog(activity, "error_switch", logMsg);
                                    }
                                }

                                @Override
                                public void onFailure(Throwable e) {
                                    // Transport failure of the silent login request: callback and
                                    // tracking only, no debug dialog.
                                    String logMsg = isFirstLogin ? "Login account with silent failed. exception ->" + e.toString() : "Switch account with silent failed. exception -> " + e.toString();

                                    LogUtils.d(UserAccountManager.USER_LOG_PREFIX + logMsg);
                                    if (loginCallback != null) {
                                        loginCallback.onResult(new RastarResult(isFirstLogin ? 2002 : 2005, null, logMsg));
                                    }

                                    if (isFirstLogin) {
                                        TrackManager.getInstance().trackError("error_login", logMsg);
                                    } else {
                                        TrackManager.getInstance().trackError("error_switch", logMsg);
                                    }
                                }

                                @Override
                                public void onStart() {

                                }
                            });
                } else {

                    // A non-200 token response is tracked under error_login whether or not this is
                    // a switch.
                    String logMsg = isFirstLogin ? "Login account with silent failed: Get common token failed" : "Switch account with silent failed: Get common token failed.";

                    LogUtils.d(UserAccountManager.USER_LOG_PREFIX + logMsg);
                    if (loginCallback != null) {
                        loginCallback.onResult(new RastarResult(isFirstLogin ? 2002 : 2005, null, logMsg));
                    }
                    TrackManager.getInstance().trackError("error_login", "Get common token failed. " + logMsg);
                }
            }

            @Override
            public void onFailure(Throwable e) {

                // Failure of the token request itself, reported with the same codes as a failed
                // login.
                String logMsg = isFirstLogin ? "Login account with failed. exception ->" + e.toString() : "Switch account with failed. exception -> " + e.toString();

                LogUtils.d(UserAccountManager.USER_LOG_PREFIX + logMsg);
                if (loginCallback != null) {
                    loginCallback.onResult(new RastarResult(isFirstLogin ? 2002 : 2005, null, logMsg));
                }

                if (isFirstLogin) {
                    TrackManager.getInstance().trackError("error_login", logMsg);
                } else {
                    TrackManager.getInstance().trackError("error_switch", logMsg);
                }
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * Provider login: the provider's data in datas and loginType go to
     * UserHelper.buildLoginParams, and the request is posted to the general login endpoint.
     * loginType also passes through loginType2BindType before it reaches onLoginSuccess.
     */
    public void loginWithBundle(final Activity activity, final int loginType, final Bundle datas, final boolean isFirstLogin, final RastarCallback loginCallback) {

        CommonTokenHelper.requestCommonToken(new ApiCallback() {

            @Override
            public void onSuccess(int statusCode, ResponseData result) {

                // A non-200 token response is sent into this callback's own onFailure, so it gets
                // the same callback, message and tracking as a failed token request.
                if (200 != result.getCode()) {
                    onFailure(new IllegalStateException("Get common token failed. " + result));
                    return;
                }

                String commonToken = result.getData();

                // The try covers building the parameters and starting the post; a
                // JsonSyntaxException thrown there is reported as a failed login, without
                // tracking.
                try {
                    HttpManager.getInstance().post(ApiUrl.LOGIN,
                            UserHelper.buildLoginParams(activity, datas, commonToken, loginType), new ApiCallback() {

                                @Override
                                public void onSuccess(int statusCode, ResponseData responseData) {

                                    if (responseData.getCode() == 200) {

                                        AccountInfo accountInfo = AccountInfoParser.parse(responseData);

                                        if (accountInfo != null) {

                                            // The value onLoginSuccess receives is the converted
                                            // one. For example, a loginType of 3 becomes 2 and is
                                            // handled there as LOGIN_TYPE_FACEBOOK; a loginType of
                                            // 2 becomes 1, LOGIN_TYPE_GOOGLE_PLAY, which shows no
                                            // account dialog.
                                            onLoginSuccess(activity, accountInfo, loginType2BindType(loginType), !isFirstLogin);

                                            // The server's message is passed to the caller when it
                                            // is non-empty; otherwise a fixed login or switch
                                            // message is used.
                                            String msg = TextUtils.isEmpty(responseData.getMsg()) ? (isFirstLogin ? "Login account successfully." : "Switch account successfully.") : responseData.getMsg();

                                            LogUtils.d(msg);
                                            if (loginCallback != null) {
                                                loginCallback.onResult(new RastarResult(isFirstLogin ? 2001 : 2004,
                                                        UserHelper.toResultData(accountInfo), msg));
                                            }

                                            return;
                                        }
                                    }

                                    String errorMsg = String.format("code : %d,\nmsg : %s", responseData.getCode(), responseData.getMsg());

                                    // There is no separator before errorMsg, so the text reads
                                    // "Login account failed.code : ...".
                                    String logMsg = isFirstLogin ? "Login account failed." + errorMsg : "Switch account failed." + errorMsg;

                                    LogUtils.d(logMsg);
                                    if (loginCallback != null) {
                                        loginCallback.onResult(new RastarResult(isFirstLogin ? 2002 : 2005, null, logMsg));
                                    }
                                    if (isFirstLogin) {
                                        TrackManager.getInstance().trackError("error_login", "account login fail. " + logMsg);
                                        DebugDialog.showDebugDialog(activity, "error_login", "account login fail. " + logMsg);
                                    } else {
                                        TrackManager.getInstance().trackError("error_switch", "account switch fail. " + logMsg);
                                        DebugDialog.showDebugDialog(activity, "error_switch", "account switch fail. " + logMsg);
                                    }
                                }

                                @Override
                                public void onFailure(Throwable e) {

                                    // The exception text goes only to the log and tracking; the
                                    // caller receives the localized rastar_sdk_network_exception
                                    // string instead.
                                    String logMsg = isFirstLogin ? "Login account failed. exception -> " + e.toString() : "Switch account failed. exception -> " + e.toString();

                                    LogUtils.d(logMsg);
                                    if (loginCallback != null) {
                                        loginCallback.onResult(new RastarResult(isFirstLogin ? 2002 : 2005,
                                                null, ResourcesUtils.getString("rastar_sdk_network_exception", activity)));
                                    }

                                    if (isFirstLogin) {
                                        TrackManager.getInstance().trackError("error_login", logMsg);
                                    } else {
                                        TrackManager.getInstance().trackError("error_switch", logMsg);
                                    }
                                }

                                @Override
                                public void onStart() {

                                }
                            });
                } catch (JsonSyntaxException e) {
                    // A malformed-JSON failure while building the request reaches the callback
                    // with the network-exception string; nothing is tracked.
                    String logMsg = isFirstLogin ? "Login account failed. exception -> " + e.toString() : "Switch account failed. exception -> " + e.toString();

                    LogUtils.d(logMsg);
                    if (loginCallback != null) {
                        loginCallback.onResult(new RastarResult(isFirstLogin ? 2002 : 2005,
                                null, ResourcesUtils.getString("rastar_sdk_network_exception", activity)));
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {

                // Also reached from the non-200 token branch above, whose IllegalStateException
                // message includes the token response.
                String logMsg = isFirstLogin ? "Login account failed. exception -> " + e.toString() : "Switch account failed. exception -> " + e.toString();

                LogUtils.d(logMsg);
                if (loginCallback != null) {
                    loginCallback.onResult(new RastarResult(isFirstLogin ? 2002 : 2005,
                            null, ResourcesUtils.getString("rastar_sdk_network_exception", activity)));
                }
                if (isFirstLogin) {
                    TrackManager.getInstance().trackError("error_login", logMsg);
                } else {
                    TrackManager.getInstance().trackError("error_switch", logMsg);
                }
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * 通过google通道静默登录绑定
     */
    private void bindGoogleSilently(@NonNull Activity activity) {

        // Each precondition that fails logs and returns without notifying any callback, so a
        // silent bind that does not start is invisible to the caller.
        if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS)) {

            LogUtils.e("Login Google", "Login Google failed: No GET_ACCOUNTS permission!");
            return;
        }

        // Goes through getAccountsByType, which returns null when the accounts cannot be read;
        // hasGoogleAccount treats that as no account.
        if (!hasGoogleAccount(activity)) {

            LogUtils.e("Login Google", "Login Google failed: No Google account in this devices!");
            return;
        }

        // The plugin is looked up by name; null means no Google user plugin is available in this
        // build.
        final RSAbsUser googleUser = ((RSAbsUser) PluginFactory.createPlugin("GOOGLE", "USER"));
        if (googleUser == null) {

            LogUtils.e("Login Google", "Login Google failed: google login not supported!");
            return;
        }

        // The Google login runs on the UI thread with SDKCore's current activity, not the activity
        // passed to this method.
        SDKCore.getInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                googleUser.login(SDKCore.getInstance().getActivity(), "", new RastarCallback() {

                    @Override
                    public void onResult(@NonNull RastarResult result) {

                        // 2001 is the plugin's login success and continues to binding. 2003 is
                        // ignored. Every other code is tracked as error_bind.
                        switch (result.code) {

                            case 2001:

                                try {

                                    // Parses the plugin's result data as a JSON object into a raw
                                    // Map, then copies each entry into a Bundle. Each key and
                                    // value is cast to String.
                                    Map googleUserDetail = new Gson().fromJson(result.data, new TypeToken<Map>() {}.getType());
                                    final Bundle googleUserDatas = new Bundle();
                                    Set<Map.Entry> entries = googleUserDetail.entrySet();
                                    for(Map.Entry entry : entries) {

                                        googleUserDatas.putString((String) entry.getKey(), (String) entry.getValue());
                                    }

                                    // Fetches a fresh common token, then posts the Google user
                                    // data to the bind endpoint with bind type 2.
                                    CommonTokenHelper.requestCommonToken(new ApiCallback() {

                                        @Override
                                        public void onSuccess(int statusCode, ResponseData result) {

                                            String commonToken = result.getData();

                                            HttpManager.getInstance().post(ApiUrl.BIND_ACCOUNT,
                                                    UserHelper.buildBindParams(googleUserDatas, commonToken, 2), new ApiCallback() {

                                                        @Override
                                                        public void onSuccess(int statusCode, ResponseData responseData) {

                                                            // Code 200 with a parsable AccountInfo replaces the
                                                            // stored account and, through onBindSuccess, reports
                                                            // 2007 to the login callback.
                                                            if (responseData.getCode() == 200) {

                                                                AccountInfo accountInfo = AccountInfoParser.parse(responseData);

                                                                if (accountInfo != null) {

                                                                    getInstance().onBindSuccess(activity, accountInfo, 2);
                                                                    return;
                                                                }
                                                            }

                                                            // A server-side bind failure is only logged, while
                                                            // the transport failure below is also tracked as
                                                            // error_bind.
                                                            LogUtils.d("do silent bind google account fail. msg -> " + responseData.getMsg());
                                                        }

                                                        @Override
                                                        public void onFailure(Throwable e) {

                                                            LogUtils.d("do silent bind google account fail. exception -> " + e.toString());
                                                            TrackManager.getInstance().trackError("error_bind", "do silent bind google account fail. exception -> " + e.toString());
                                                        }

                                                        @Override
                                                        public void onStart() {

                                                        }
                                                    });
                                        }

                                        @Override
                                        public void onFailure(Throwable e) {

                                        }

                                        @Override
                                        public void onStart() {

                                        }
                                    });
                                } catch (JsonSyntaxException e) {
                                    // malformed google user data, skip binding
                                }
                                break;

                            // Code 2003 is skipped so that it is not tracked as a bind error.
                            case 2003:
                                break;

                            default:
                                TrackManager.getInstance().trackError("error_bind", "google login fail. exception -> " + result.toString());
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * Marks the user as logged in and stores accountInfo in SDKCore synchronously, then saves it,
     * then posts the dialog, float ball and tracking work to the UI thread. Callers rely on this
     * order because they report success right after this returns.
     */
    public void onLoginSuccess(final Context context, final AccountInfo accountInfo, final int loginType, final boolean isSwitchAccount) {

        SDKCore.getInstance().isLoggedIn = true;
        SDKCore.getInstance().userData.accountInfo = accountInfo;

        // saveAccountInfo serializes SDKCore's userData.accountInfo, so it has to run after the
        // assignment above.
        getInstance().saveAccountInfo(context);

        SDKCore.getInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // The account dialog opens only for email, Facebook, guest and silent logins;
                // Google Play and any other type show none.
                switch (loginType) {

                    case LOGIN_TYPE_EMAIL:
                    case LOGIN_TYPE_FACEBOOK:
                    case LOGIN_TYPE_GUEST:
                    case LOGIN_TYPE_SILENT:

                        /// show the account dialog
                        accountDialog = new LoginDialog(SDKCore.getInstance().getActivity(), loginType);
                        // Creating a new dialog replaces the one held in accountDialog, so
                        // dismissAccountDialog later closes only this one.
                        accountDialog.show();
                        break;
                    default:
                        break;
                }

                SDKChannelConfig channelConfig = SDKCore.getInstance().getChannelConfig();
                // The float ball shows only when userData enables it and the channel is not
                // login-only; a missing channel config counts as not login-only.
                if (SDKCore.getInstance().userData.floatBallEnabled && (channelConfig == null || !channelConfig.isOnlyChannelLogin())) {
                    /// show float ball
                    RastarSDKPoxy.getInstance().showFloatBall();
                }
                // Tracking, SDKCore and pay analysis are told about the login in this order, after
                // the dialog and the float ball.
                TrackManager.getInstance().onUserLogin();
                SDKCore.getInstance().onLoginSuccess(accountInfo);
                PayAnalyzeManager.getInstance().onUserLogin();

                // The private isFirstLogin reads the account just stored, which is not the
                // isFirstLogin parameter of the login methods. When its check is true, the
                // vs_login events fire (switch_vs_login_success for a switch); otherwise
                // login_success fires.
                if (isFirstLogin()) {
                    if (isSwitchAccount) {
                        TrackManager.getInstance().trackLoginEvent("switch_vs_login_success", null);
                    } else {
                        TrackManager.getInstance().trackLoginEvent("vs_login_success", null);
                    }
                } else {

                    /// normal login
                    TrackManager.getInstance().trackLoginEvent("login_success", null);
                }

                // One event per login type; a guest login also tells switch and first login apart.
                // Types not listed here fire nothing.
                switch (loginType) {

                    case LOGIN_TYPE_GOOGLE_PLAY:
                        TrackManager.getInstance().trackEvent("gp_login_success", null);
                        break;
                    case LOGIN_TYPE_EMAIL:
                        TrackManager.getInstance().trackEvent("email_login_success", null);
                        break;
                    case LOGIN_TYPE_FACEBOOK:
                        TrackManager.getInstance().trackEvent("fb_login_success", null);
                        break;
                    case LOGIN_TYPE_GUEST:
                        if (isSwitchAccount) {
                            TrackManager.getInstance().trackEvent("switch_vs_login_success", null);
                        } else {
                            TrackManager.getInstance().trackEvent("vs_login_success", null);
                        }
                        break;
                    case LOGIN_TYPE_SILENT:
                        TrackManager.getInstance().trackEvent("sl_login_success", null);
                        break;
                }
            }
        });
    }

    /**
     * True when no account is loaded or when the account's getFirstLogin() returns 0; any other
     * value counts as a returning login.
     */
    private boolean isFirstLogin() {

        AccountInfo accountInfo = SDKCore.getInstance().getAccountInfo();
        return accountInfo == null || accountInfo.getFirstLogin() == 0;
    }

    /**
     * Replaces the stored account with the one returned by the bind request and saves it. On the
     * UI thread it tracks an event for bind type 2, 3 or 4 and reports 2007 with the account as
     * result data. Any other bind type only gets the 2007 report.
     */
    public void onBindSuccess(@NonNull Context context, AccountInfo accountInfo, int bindType) {

        LogUtils.d("handle bind success.");
        SDKCore.getInstance().userData.accountInfo = accountInfo;
        getInstance().saveAccountInfo(context);
        SDKCore.getInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (bindType == 2) {
                    /// google bind success
                    LogUtils.d("handle bind success:Google");
                    TrackManager.getInstance().trackEvent("gp_bind_success", null);
                } else if (bindType == 3) {

                    /// facebook bind success
                    LogUtils.d("handle bind success:Facebook");
                    TrackManager.getInstance().trackEvent("fb_bind_success", null);
                } else if (bindType == 4) {
                    LogUtils.d("handle bind success:Email");
                    TrackManager.getInstance().trackEvent("email_bind_success", null);
                }
                notifyResult(2007,
                        "bind account success", UserHelper.toResultData(accountInfo));
            }

        });
    }

    // SP for account info
    private SPHelper spHelper = null;

    /**
     * Does nothing when the channel config is login-only. Otherwise it writes the account to
     * preferences with encodeSpecial and, when write permission and storage allow, to a file with
     * encodeLocalInfo. loadAccountInfo reverses these with decodeSpecial and decodeLocalInfo.
     */
    public void saveAccountInfo(@NonNull Context context) {

        SDKChannelConfig channelConfig = SDKCore.getInstance().getChannelConfig();
        if (channelConfig == null || !channelConfig.isOnlyChannelLogin()) {
            /// 不是纯渠道登录

            String writeStr = SDKCore.getInstance().userData.accountInfo.toString();
            LogUtils.d(USER_LOG_PREFIX + "writeAccountInfo");
            // loadAccountInfo parses what it reads back with Gson into AccountInfo, so the round
            // trip relies on AccountInfo.toString producing JSON of that shape.
            String secretData = SDKUtils.encodeSpecial(writeStr);
            if (spHelper != null) {
                spHelper.put("account_info", secretData);
            }

            // Permission is checked against SDKCore's current activity, not the context passed in.
            if (PermissionManager.getInstance().hasPermission(SDKCore.getInstance().getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // 写入文件到外部存储卡
                try {
                    // The file path is the shared data path plus ACCOUNT_INFO_FILE_FORMAT with the
                    // package name filled in. For package com.example.game that is
                    // "user/.com.example.game_account_info" under the shared path.
                    if (SDCardUtils.isSDCardEnable()) {
                        // 设置本地文件路径
                        String filePath = SDCardUtils.getShareDataPath() + String.format(ACCOUNT_INFO_FILE_FORMAT, AppUtils.getAppPackageName(context));
                        LogUtils.d(USER_LOG_PREFIX + "filePath -> " + filePath);
                        // The old file is deleted first and the string is written with append set
                        // to false, so the file holds only the latest account.
                        FileUtils.createFileByDeleteOldFile(filePath);
                        if (FileUtils.writeFileFromString(filePath, SDKUtils.encodeLocalInfo(writeStr), false, "UTF-8")) {
                            LogUtils.d("Write account info to SDCard success");
                        } else {
                            LogUtils.e("Write account info to SDCard failed");
                        }
                    }
                } catch (Exception exception) {
                    // Any exception from the storage helpers is caught and logged, so a failed
                    // file write never interrupts login; the preferences copy is already saved by
                    // then.
                    LogUtils.e("Write account info to SDCard failed with exception: " + exception.getMessage());
                }
            } else {
                LogUtils.w(USER_LOG_PREFIX + "Write account info to SDCard file failed: No SDCard write permission");
            }
        }
    }

    /**
     * Loads the account into SDKCore's userData, unless the channel config is login-only.
     * Preferences are tried first; if they are empty or their JSON fails to parse, the external
     * storage file is read instead. If both fail, the previously held account stays as it was.
     */
    public void loadAccountInfo(@NonNull Context context) {

        SDKChannelConfig channelConfig = SDKCore.getInstance().getChannelConfig();
        if (channelConfig == null || !channelConfig.isOnlyChannelLogin()) {

            // 优先读sp数据
            String sdCardFileData = null;
            // readStr is shared by the preferences step and the file step.
            String readStr = null;
            if (spHelper != null) {
                readStr = spHelper.getString("account_info", null);
                // Only non-empty stored text is decoded; an absent key leaves readStr null, so the
                // file fallback runs.
                if (!TextUtils.isEmpty(readStr)) {
                    readStr = SDKUtils.decodeSpecial(readStr);
                }

                if (!TextUtils.isEmpty(readStr)) {

                    try {

                        LogUtils.d(USER_LOG_PREFIX + "Read account info from SP file success");
                        AccountInfo accountInfo = new Gson().fromJson(readStr, AccountInfo.class);
                        SDKCore.getInstance().userData.accountInfo = accountInfo;
                        // A successful preferences parse returns here, so the external file is not
                        // read at all.
                        return;
                    } catch (JsonSyntaxException jsonException) {

                        LogUtils.e(USER_LOG_PREFIX + "Read account info from SP file failed with exception --> " + jsonException.getLocalizedMessage());
                    }
                }
            }

            // The read permission is checked only on API 16 (JELLY_BEAN) and above, where
            // READ_EXTERNAL_STORAGE exists; on older devices the file is read without this check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && !PermissionManager.getInstance().hasPermission(SDKCore.getInstance().getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {

                /// No permission
                LogUtils.w(USER_LOG_PREFIX + "Read account info from SDCard file failed: No SDCard read permission");
            } else {

                // 从SDCard里读
                try {
                    if (SDCardUtils.isSDCardEnable()) {
                        // 设置本地文件路径
                        String filePath = SDCardUtils.getShareDataPath() + String.format(UserAccountManager.ACCOUNT_INFO_FILE_FORMAT, AppUtils.getAppPackageName(context));

                        // The current per-package file is preferred; when it is missing, the older
                        // file kept directly under the data path root is read instead.
                        if (FileUtils.isFileExists(filePath)) {
                            LogUtils.d("path == " + filePath);
                            sdCardFileData = FileUtils.readFile2String(filePath, "UTF-8");
                        } else {
                            // 读取旧版本存储在SDCard根目录下的文件
                            // 获取外部存储设备的路径
                            String oldFilePath = SDCardUtils.getDataPath() + UserAccountManager.ACCOUNT_INFO_STORAGE_FILE_NAME;
                            // Only the path is logged; whatever text is read is decoded in the
                            // steps below.
                            LogUtils.d("path == " + oldFilePath);
                            sdCardFileData = FileUtils.readFile2String(oldFilePath, "UTF-8");
                        }

                        if (!TextUtils.isEmpty(sdCardFileData)) {

                            // Only non-empty file contents are decoded with decodeLocalInfo.
                            readStr = SDKUtils.decodeLocalInfo(sdCardFileData);
                        }

                        if (!TextUtils.isEmpty(readStr)) {

                            try {

                                LogUtils.d(USER_LOG_PREFIX + "Read account info from SP file success");
                                // A successful parse here replaces userData.accountInfo; a parse
                                // failure is logged and the existing value is kept.
                                AccountInfo accountInfo = new Gson().fromJson(readStr, AccountInfo.class);
                                SDKCore.getInstance().userData.accountInfo = accountInfo;
                            } catch (JsonSyntaxException jsonException) {
                                LogUtils.e(USER_LOG_PREFIX + "Read account info from SDCard file failed with exception --> " + jsonException.getLocalizedMessage());
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any other exception from the storage calls is caught here, so a broken or
                    // unreadable file never stops init or login.
                    LogUtils.e(USER_LOG_PREFIX + "Read account info from SDCard file failed with exception --> " + e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * A null result, meaning the accounts could not be read, and an empty array both give false.
     */
    public boolean hasGoogleAccount(Context context) {

        Account[] googleAccounts = getAccountsByType(context, GOOGLE_ACCOUNT_TYPE);
        return googleAccounts != null && googleAccounts.length > 0;
    }

    /**
     * The lint warning is suppressed because the shown caller, bindGoogleSilently, checks
     * GET_ACCOUNTS before reaching this call.
     */
    @SuppressLint("MissingPermission")
    @Nullable
    public Account[] getAccountsByType(Context context, String accountType) {

        Account[] accounts = null;
        // An empty or null type returns null without querying AccountManager; an exception from
        // the query also leaves the null in place.
        if (!TextUtils.isEmpty(accountType)) {
            try {
                accounts = AccountManager.get(context).getAccountsByType(accountType);
                return accounts;
            } catch (Exception e) {
                // accounts not accessible, return null
            }
        }
        return accounts;
    }

    /**
     * Shifts a login type down by one: 2 becomes 1, 3 becomes 2, 4 becomes 3 and 5 becomes 4. For
     * example, loginType 4 returns 3. 1, 6 and any other value return -1.
     */
    public static int loginType2BindType(int loginType) {

        // -1 is returned for every value without a case, and onLoginSuccess treats it as a type
        // with no dialog and no per-type event.
        int bindType = -1;
        switch (loginType) {

            case 2:
                bindType = 1;
                break;
            case 3:
                bindType = 2;
                break;
            case 4:
                bindType = 3;
                break;
            case 5:
                bindType = 4;
                break;
            default:
                break;
        }

        return bindType;
    }

}
