/*
 * A single eagerly created instance whose methods forward to SDKCore, UserModule, PayManager,
 * TrackManager, LiveOpsPush and the share plugins. Login, switch account and pay use the activity
 * and callback that SDKCore.init stored, so init must run first. The translation calls post
 * through HttpManager and answer on the callback passed in. Results reach the game as RastarResult
 * codes, such as 1003 for exit and 300x for sharing.
 */
package com.solrotra.sdk.oversea.na.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.solrotra.sdk.oversea.line.packages.PackageUtils;
import com.solrotra.sdk.oversea.liveops.LiveOpsPush;
import com.solrotra.sdk.oversea.na.core.PluginFactory;
import com.solrotra.sdk.oversea.na.core.SDKCore;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManager;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManagerImpl;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.model.http.HttpManager;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.permission.PermissionManager;
import com.solrotra.sdk.oversea.na.framework.permission.RSPermissionWrapper;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.module.floatwindow.FloatWindowManager;
import com.solrotra.sdk.oversea.na.module.pay.PayManager;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;
import com.solrotra.sdk.oversea.na.module.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.share.RSAbsShare;
import com.solrotra.sdk.oversea.na.share.model.RSShareContent;
import com.solrotra.sdk.oversea.na.track.TrackManager;
import com.solrotra.sdk.oversea.na.user.UserModule;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's entry point for the game: each call hands on to the module that does the work.
 */
public class RastarSDKPoxy {
    /**
     * This package name is used both to check that the Facebook app is installed and to aim the
     * share Intent at it.
     */
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final RastarSDKPoxy instance = new RastarSDKPoxy();

    public static RastarSDKPoxy getInstance() {
        return instance;
    }

    /**
     * Stores the application context that SDKCore.getPreferences needs; init falls back to the
     * activity's context when this is skipped.
     */
    public void onApplicationCreate(Application application) {
        SDKCore.getInstance().onApplicationCreate(application);
    }

    /**
     * Answers the callback with 1001 on success or 1002 when the config is missing or invalid.
     */
    public void init(Activity activity, String appKey, RastarCallback callback) {
        SDKCore.getInstance().init(activity, appKey, callback);
    }

    public String getAppID() {
        // These three getters read SDKCore's config, which is null until init loads it, so calling
        // them earlier throws NullPointerException.
        return SDKCore.getInstance().getSdkConfig().appId;
    }

    public String getCCHID() {
        return SDKCore.getInstance().getSdkConfig().cchId;
    }

    public String getMDID() {
        return SDKCore.getInstance().getSdkConfig().mdId;
    }

    public String getSDKVersion() {
        return SDKCore.SDK_VERSION;
    }

    /**
     * Stable per install: generated once, then read back from the SDK preferences.
     */
    public String getSDKDeviceId() {
        return SDKCore.getInstance().getDeviceId();
    }

    public void userLogin() {
        // Uses the activity and callback saved by SDKCore.init; before init both are null.
        UserModule.getInstance().login(SDKCore.getInstance().getActivity(), "", SDKCore.getInstance().getCallback());
    }

    public void userSwitchAccount() {
        UserModule.getInstance().switchAccount(SDKCore.getInstance().getActivity(), "", SDKCore.getInstance().getCallback());
    }

    public void userPay(PayInfo payInfo) {
        PayManager.getInstance().pay(SDKCore.getInstance().getActivity(), payInfo, SDKCore.getInstance().getCallback());
    }

    public void roleCreate(RoleInfo roleInfo) {
        // All three role events send the same five fields from roleParams; only the event name
        // differs.
        TrackManager.getInstance().trackEvent("role_create", roleParams(roleInfo));
    }

    public void roleEnterGame(RoleInfo roleInfo) {
        TrackManager.getInstance().trackEvent("role_enter_game", roleParams(roleInfo));
    }

    public void roleUpgrade(RoleInfo roleInfo) {
        TrackManager.getInstance().trackEvent("role_upgrade", roleParams(roleInfo));
    }

    public void eventTracking(String eventName, Map<String, ?> params) {
        TrackManager.getInstance().trackEvent(eventName, params);
    }

    public void showExitDialog() {
        final Activity activity = SDKCore.getInstance().getActivity();
        // The dialog is built on the main thread, and is posted there when this is called from
        // another thread; it uses the activity stored at init.
        SDKCore.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setMessage(ResourcesUtils.getString("rastar_sdk_exit_tip", activity))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only OK exits; cancel just closes the dialog.
                                userExit();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        });
    }

    public void userExit() {
        // Pending tracking events are flushed before the game is told to exit with 1003.
        TrackManager.getInstance().flush();
        SDKCore.getInstance().getCallback().onResult(new RastarResult(1003, null, "exit game"));
    }

    public void openServiceCenter(Activity activity) {
        AccountInfo accountInfo = SDKCore.getInstance().getAccountInfo();
        // appendQueryParameter encodes the values; with no stored account, uid is sent empty.
        Uri uri = Uri.parse(SDKCore.getInstance().getSdkConfig().serviceUrl).buildUpon()
                .appendQueryParameter("app_id", getAppID())
                .appendQueryParameter("uid", accountInfo == null ? "" : accountInfo.getUid())
                .build();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public void translateText(String text, String source, String target, RastarCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("text", text);
        params.put("source", source);
        params.put("target", target);
        // The callback gets the server's code, data and message, or -1 with the error message on
        // failure.
        request(ApiUrl.TRANSLATE_TEXT, params, callback);
    }

    public void detectText(String text, RastarCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("text", text);
        request(ApiUrl.TRANSLATE_DETECT, params, callback);
    }

    public void supportLanguage(RastarCallback callback) {
        // An empty map still goes through the same POST path.
        request(ApiUrl.TRANSLATE_LANGUAGES, new HashMap<String, String>(), callback);
    }

    public void showFloatBall() {
        // Float ball show and hide touch views, so both run on the main thread through
        // runOnUiThread.
        SDKCore.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FloatWindowManager.getInstance().show(SDKCore.getInstance().getActivity());
            }
        });
    }

    public void hideFloatBall() {
        SDKCore.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FloatWindowManager.getInstance().hide();
            }
        });
    }

    public void openFlowWindow(RSFunctionViewType type) {
        // Unlike the float ball calls, this builds its dialog directly without posting, so call it
        // from the main thread.
        SDKCore.getInstance().showFunctionView(type);
    }

    public void setLiveOpsNotificationIconStyle(Activity activity, String smallIcon, String bigIcon, int iconBgColor) {
        // The icon names are drawable resource names in the app.
        LiveOpsPush.setNotificationIconStyle(activity, smallIcon, bigIcon, iconBgColor);
    }

    public void setLiveOpsNormalClientPushEvent(Activity activity, int delayMs, String msg, int id, boolean canClear) {
        // An id that is already pending replaces that push.
        LiveOpsPush.setNormalClientPushEvent(activity, delayMs, msg, id, canClear);
    }

    public void checkSelfPermissions(Activity activity, RastarCallback callback, RSPermissionWrapper... permissions) {
        PermissionManager.getInstance().checkSelfPermissions(activity, callback, permissions);
    }

    public void share(Activity activity, RSShareContent content, String platform, RastarCallback callback) {
        // Each call makes a new plugin instance, not the one cached by ChannelManager; platform
        // must be non-empty.
        Object plugin = PluginFactory.createPlugin(platform, "SHARE");
        // A null plugin also fails this test, so a missing class answers 3002; with a null
        // callback nothing is reported.
        if (plugin instanceof RSAbsShare) {
            ((RSAbsShare) plugin).share(activity, content, callback);
        } else if (callback != null) {
            callback.onResult(new RastarResult(3002, null, "Unsupported share platform: " + platform));
        }
    }

    /**
     * @param type 2 shares the uri as an image, any other type shares it as a link
     */
    public void shareToFacebook(Activity activity, Uri uri, int type, final RastarCallback callback) {
        // Without the Facebook app nothing is registered or launched, and the caller gets 3004.
        if (!PackageUtils.isPackageInstalled(activity, FACEBOOK_PACKAGE)) {
            if (callback != null) {
                callback.onResult(new RastarResult(3004, null, "Share to facebook failed: need to install facebook app"));
            }
            return;
        }
        int requestCode = RSCallbackManagerImpl.RequestCodeOffset.FacebookShare.toRequestCode();
        // Registered before launching so the result can find it; it replaces any earlier callback
        // for this request code and stays registered afterward.
        RSCallbackManager.getInstance().registerCallbackImpl(requestCode, new RSCallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (callback != null) {
                    callback.onResult(new RastarResult(3001, null, "Share to facebook success"));
                }
                // Returning true tells RSCallbackManager the result was handled.
                return true;
            }
        });
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(FACEBOOK_PACKAGE);
        // Example: type 2 with a content Uri sends the image as EXTRA_STREAM; type 1 sends
        // uri.toString() as plain text.
        if (type == 2) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, uri.toString());
        }
        // The callback runs only when RSCallbackManager.onActivityResult receives this request
        // code.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * A null RoleInfo throws here.
     */
    private static Map<String, String> roleParams(RoleInfo roleInfo) {
        Map<String, String> params = new HashMap<>();
        params.put("role_id", roleInfo.getRoleId());
        params.put("role_name", roleInfo.getRoleName());
        params.put("role_level", roleInfo.getRoleLevel());
        params.put("server_id", roleInfo.getServerId());
        params.put("server_name", roleInfo.getServerName());
        return params;
    }

    /**
     * callback must be non-null, because both paths call it without a check.
     */
    private static void request(String path, Map<String, String> params, final RastarCallback callback) {
        HttpManager.getInstance().post(path, params, new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int httpStatus, ResponseData responseData) {
                // Only the body's code, data and message are passed on; httpStatus is not.
                callback.onResult(new RastarResult(responseData.getCode(), responseData.getData(), responseData.getMsg()));
            }

            @Override
            public void onFailure(Throwable e) {
                // -1 marks any failure that HttpManager reports.
                callback.onResult(new RastarResult(-1, null, e.getMessage()));
            }
        });
    }
}
