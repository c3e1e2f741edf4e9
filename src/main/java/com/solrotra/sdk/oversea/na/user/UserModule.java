/*
 * Routes account actions either to a channel's own user module or to the SDK's own account
 * manager, depending on whether the channel config asks for channel-only login. For a channel
 * login or switch, the channel's result goes through handleLoginResult. There, a 2001 success
 * carries a JSON payload whose cch_login_data is sent, together with a freshly requested common
 * token, to the login-verify endpoint. Only an account parsed from a 200 response marks the SDK
 * logged in. Login and switching need SDKCore to be initialized first, otherwise they report 1004,
 * and every outcome goes through the optional callback, which may be null.
 */
package com.solrotra.sdk.oversea.na.user;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.google.gson.JsonSyntaxException;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RSFunctionViewType;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.core.ChannelManager;
import com.solrotra.sdk.oversea.na.core.SDKCore;
import com.solrotra.sdk.oversea.na.core.init.entity.SDKChannelConfig;
import com.solrotra.sdk.oversea.na.framework.model.http.HttpManager;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.module.floatwindow.FloatWindowManager;
import com.solrotra.sdk.oversea.na.module.token.CommonTokenHelper;
import com.solrotra.sdk.oversea.na.module.user.AccountInfoParser;
import com.solrotra.sdk.oversea.na.module.user.UserAccountManager;
import com.solrotra.sdk.oversea.na.module.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.module.user.entity.BindInfo;
import com.solrotra.sdk.oversea.na.module.user.entity.UserDetail;
import com.solrotra.sdk.oversea.na.module.user.util.UserHelper;
import com.solrotra.sdk.oversea.na.track.TrackManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserModule extends RSAbsUser {
    /**
     * Shared singleton, created lazily by getInstance and cleared by dispose, so the next
     * getInstance builds a fresh module.
     */
    private static UserModule instance = null;

    /**
     * The null check happens inside the class lock on every call, so two threads can never each
     * create their own instance.
     */
    public static UserModule getInstance() {
        synchronized (UserModule.class) {
            if (instance == null) {
                instance = new UserModule();
            }
            return instance;
        }
    }

    /**
     * Without initialization this only logs and reports 1004. With channel-only login it delegates
     * to loginWithChannel. Otherwise the account manager runs its own login flow, and the callback
     * is not passed along on that path.
     */
    @Override
    public void login(Activity activity, String extraData, RastarCallback callback) {
        if (SDKCore.getInstance().isInitialized()) {
            SDKChannelConfig config = SDKCore.getInstance().getChannelConfig();
            if (config != null && config.isOnlyChannelLogin()) {
                loginWithChannel(activity, config.getChannelName(), extraData, callback);
            } else {
                UserAccountManager.getInstance().login(activity);
            }
        } else {
            LogUtils.d("user login fail, sdk not init.");
            if (callback != null) {
                callback.onResult(new RastarResult(1004, null, "please init first."));
            }
        }
    }

    @Override
    public void logout(RastarCallback callback) {
        // The flag is cleared and tracked events are flushed before any branching, so both paths
        // start logged out. When the channel lookup returns null, no callback is made at all.
        SDKCore.getInstance().isLoggedIn = false;
        TrackManager.getInstance().flush();
        SDKChannelConfig config = SDKCore.getInstance().getChannelConfig();
        if (config != null && config.isOnlyChannelLogin()) {
            RSAbsUser user = (RSAbsUser) ChannelManager.getModule(config.getChannelName(), "USER");
            if (user != null) {
                user.logout(callback);
            }
        } else {
            // The non-channel path only hides the floating window and reports 2010 at once, with
            // no network call.
            FloatWindowManager.getInstance().hide();

            if (callback != null) {
                callback.onResult(new RastarResult(2010, null, "Logout success"));
            }
        }
    }

    /**
     * Mirrors login: without initialization it reports 1004, and a channel-only config goes
     * through switchAccountWithChannel. Otherwise the work is posted through SDKCore.post.
     */
    @Override
    public void switchAccount(final Activity activity, final String extraData, RastarCallback callback) {
        if (!SDKCore.getInstance().isInitialized()) {
            LogUtils.d("user switch account fail, sdk not int.");
            if (callback != null) {
                callback.onResult(new RastarResult(1004, null, "please init first."));
            }
        } else {
            SDKChannelConfig config = SDKCore.getInstance().getChannelConfig();
            if (config != null && config.isOnlyChannelLogin()) {
                switchAccountWithChannel(activity, config.getChannelName(), extraData, callback);
            } else {
                SDKCore.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is read when the posted runnable runs, not when switchAccount
                        // was called, so a logout in between changes the branch. A logged-in user
                        // gets a switch view chosen by whether an account is bound, and a
                        // logged-out user goes straight to the manager's switch flow.
                        if (SDKCore.getInstance().isLoggedIn) {
                            if (UserAccountManager.getInstance().hasBoundAccount()) {
                                SDKCore.getInstance().showFunctionView(RSFunctionViewType.RSUserTypeSwitchAccount);
                            } else {
                                SDKCore.getInstance().showFunctionView(RSFunctionViewType.RSGuestTypeSwitchAccount);
                            }
                        } else {
                            UserAccountManager.getInstance().switchAccount(activity);
                        }
                    }
                });
            }
        }
    }

    /**
     * Dismisses any open account dialog and drops the singleton, so the next getInstance creates a
     * new UserModule.
     */
    @Override
    public void dispose() {
        UserAccountManager.getInstance().dismissAccountDialog();
        instance = null;
    }
    /**
     * 是否已经绑定谷歌、邮箱或FB账号
     */
    public boolean hasBoundAccount() {
        // Each link of account info, user detail and bind info is null-checked, and any missing
        // link gives false. One true binding flag among the three is enough for true.
        AccountInfo accountInfo = SDKCore.getInstance().getAccountInfo();
        boolean bdFlag = false;
        if (accountInfo != null) {
            UserDetail userDetail = accountInfo.getUserDetail();
            if (userDetail != null) {
                BindInfo bindInfo = userDetail.getBind_info();
                if (bindInfo != null && (bindInfo.isGoogle_play() || bindInfo.isEmail() || bindInfo.isFace_book())) {
                    bdFlag = true;
                }
            }
        }
        return bdFlag;
    }
    /**
     * 渠道登录
     * @param channelName 渠道名
     * @param extraData 额外数据
     */
    public void loginWithChannel(final Activity activity, String channelName,
                                 final String extraData, final RastarCallback callback) {
        // Looks up the channel's USER module. A null result means the channel has no user support
        // and is reported as 2002 with the channel name.
        final RSAbsUser channelUser = (RSAbsUser) ChannelManager.getModule(channelName, "USER");
        if (channelUser == null) {
            if (callback != null) {
                callback.onResult(new RastarResult(2002, null, String.format("Unsupported login channel: %s", channelName)));
            }
        } else {
            // The channel login runs inside SDKCore.post. Its result goes to handleLoginResult
            // instead of straight to the caller, so a success can be verified with the server
            // first.
            SDKCore.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    channelUser.login(activity, extraData, new RastarCallback() {
                        @Override
                        public void onResult(@NonNull RastarResult result) {
                            handleLoginResult(activity, result, callback);
                        }
                    });
                }
            });
        }
    }
    /**
     * 切换账号
     * @param channelName 渠道名
     * @param extraData 额外数据
     */
    private void switchAccountWithChannel(final Activity activity, String channelName,
                                 final String extraData, final RastarCallback callback) {
        // Same lookup and posting as loginWithChannel, but it calls the channel's switchAccount,
        // and the result is verified the same way as a login.
        final RSAbsUser channelUser = (RSAbsUser) ChannelManager.getModule(channelName, "USER");
        if (channelUser == null) {
            if (callback != null) {
                callback.onResult(new RastarResult(2002, null, String.format("Unsupported login channel: %s", channelName)));
            }
        } else {
            SDKCore.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    channelUser.switchAccount(activity, extraData, new RastarCallback() {
                        @Override
                        public void onResult(@NonNull RastarResult result) {
                            handleLoginResult(activity, result, callback);
                        }
                    });
                }
            });
        }
    }
    /**
     * 渠道登录返回
     * @param result  返回数据
     */
    private void handleLoginResult(@NonNull Activity activity, @NonNull RastarResult result, RastarCallback callback) {

        // Only code 2001 triggers server verification. Any other code from the channel module is
        // passed to the caller unchanged.
        if (result.code == 2001) {
            try {
                // result.data must be a JSON object string, and a JSONException here becomes 2002
                // "Login failed". A missing cch_login_data key becomes an empty string through
                // optString and is still sent.
                JSONObject resultData = new JSONObject(result.data);
                String cch_login_data = resultData.optString("cch_login_data");//渠道登录返回字段
                Map<String, String> params = new HashMap<>();
                params.put("cch_login_data", cch_login_data);
                verifyLoginToken(activity, params, callback);
            } catch (JSONException e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onResult(new RastarResult(2002, null, "Login failed"));
                }
            }
        } else {
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }
    /**
     * 获取Token并校验渠道登录
     * */
    private void verifyLoginToken(final Activity activity, final Map<String, String> params,
                                  final RastarCallback callback) {
        // Verification is two chained requests: a common token first, then the verify post
        // carrying that token. Each failure maps to code 2002 with its own message.
        CommonTokenHelper.requestCommonToken(new ApiCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int code, ResponseData response) {
                // The data string of the token response is the token handed to buildVerifyBody.
                String token = response.getData();
                // A JsonSyntaxException raised while building the body or issuing the post is
                // reported as 2002 with its localized message.
                try {
                    HttpManager.getInstance().post(ApiUrl.LOGIN_VERIFY,
                            UserHelper.buildVerifyBody(activity, params, token), new ApiCallback() {
                                @Override
                                public void onStart() {

                                }
                                @Override
                                public void onSuccess(int code, ResponseData response) {
                                    // Success needs the transport success callback, a 200 code
                                    // inside the body and an account that AccountInfoParser can
                                    // parse. A non-200 code returns 2002 with the response text as
                                    // data.
                                    if (response.getCode() == 200) {
                                        AccountInfo accountInfo = AccountInfoParser.parse(response);
                                        if (accountInfo == null) {
                                            if (callback != null) {
                                                callback.onResult(new RastarResult(2002, response.toString(), "Login verify Fail"));
                                            }
                                        } else {
                                            // The account manager records this as a
                                            // LOGIN_TYPE_OTHER login before the logged-in flag is
                                            // set and before the caller is notified.
                                            UserAccountManager.getInstance().
                                                    onLoginSuccess(activity, accountInfo, UserAccountManager.LOGIN_TYPE_OTHER, false);
                                            SDKCore.getInstance().isLoggedIn = true;
                                            if (callback != null) {
                                                // The caller gets 2001, with the account converted
                                                // by toResultData and the server's message.
                                                callback.onResult(new RastarResult(2001, UserHelper.toResultData(accountInfo), response.getMsg()));
                                            }
                                        }
                                    } else {
                                        if (callback != null) {
                                            callback.onResult(new RastarResult(2002, response.toString(), "Login verify Fail"));
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Throwable error) {
                                    // Transport failures are logged and reported as 2002, with the
                                    // error message as data.
                                    LogUtils.d("Login account with channel failed. exception -> " + error.toString());
                                    if (callback != null) {
                                        callback.onResult(new RastarResult(2002, error.getMessage(), "Login verify Fail"));
                                    }
                                }
                            });
                } catch (JsonSyntaxException ex) {
                    LogUtils.d("Login account failed. exception -> " + ex.toString());
                    if (callback != null) {
                        callback.onResult(new RastarResult(2002, null, "Login account Fail: " + ex.getLocalizedMessage()));
                    }
                }
            }
            @Override
            public void onFailure(Throwable error) {
                if (callback != null) {
                    callback.onResult(new RastarResult(2002, null, "Get token Fail: " + error.getLocalizedMessage()));
                }
            }
        });
    }
}
