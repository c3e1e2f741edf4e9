/*
 * Holds the SDK's shared state in a lazily made singleton. init stores the game's activity, app
 * key and callback, loads the config and starts the channel's CORE module; later calls read these
 * back through the getters. The application context backs the preferences that hold the device id,
 * and a main-looper Handler runs work on the UI thread for other threads.
 */
package com.solrotra.sdk.oversea.na.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.solrotra.sdk.oversea.na.api.RSFunctionViewType;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.core.init.entity.SDKChannelConfig;
import com.solrotra.sdk.oversea.na.framework.config.SDKConfig;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.module.user.UserAccountManager;
import com.solrotra.sdk.oversea.na.module.user.entity.AccountInfo;

import java.util.UUID;

/**
 * The SDK's state: its config, the game's activity and callback, and the logged-in account.
 */
public class SDKCore {
    public static final String SDK_VERSION = "1.0.0";

    private static SDKCore instance;

    /**
     * Per-session user state: the account after login and the float ball flag, seeded from the
     * config at init.
     */
    public static class UserData {
        public AccountInfo accountInfo;
        public boolean floatBallEnabled;
    }

    public boolean isLoggedIn = false;
    public SDKConfig config;
    public final UserData userData = new UserData();

    private boolean initialized = false;
    private Context context;
    private Activity activity;
    private String appKey;
    private RastarCallback callback;
    private SPHelper preferences;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Lazy and synchronized, so parallel first calls share one instance.
     */
    public static synchronized SDKCore getInstance() {
        if (instance == null) {
            instance = new SDKCore();
        }
        return instance;
    }

    public void onApplicationCreate(Context context) {
        // Keeps the application context, not the one passed in, so no activity is held through it.
        this.context = context.getApplicationContext();
    }

    public void init(Activity activity, String appKey, RastarCallback callback) {
        this.activity = activity;
        this.appKey = appKey;
        this.callback = callback;
        // Falls back to the activity's application context when onApplicationCreate was not
        // called, so getPreferences still has a context.
        if (context == null) {
            context = activity.getApplicationContext();
        }
        config = SDKConfig.load(activity);
        // A missing or invalid config answers 1002 and stops; initialized stays false and no
        // channel module starts.
        if (config == null) {
            callback.onResult(new RastarResult(1002, null, "init failed: no valid " + SDKConfig.CONFIG_FILE));
            return;
        }
        userData.floatBallEnabled = config.floatBall;
        SDKChannelConfig channelConfig = getChannelConfig();
        if (channelConfig != null) {
            // The channel name picks the CORE module class through ChannelManager; when no such
            // class exists, this step is skipped.
            RSAbsCore core = (RSAbsCore) ChannelManager.getModule(channelConfig.getChannelName(), "CORE");
            if (core != null) {
                core.init(activity, config.appId, callback);
            }
        }
        // Set before the account manager starts and before 1001 is sent, so the callback already
        // sees isInitialized as true.
        initialized = true;
        UserAccountManager.getInstance().init(activity, callback);
        callback.onResult(new RastarResult(1001, null, "init success"));
    }

    public boolean isInitialized() {
        return initialized;
    }

    public SDKConfig getSdkConfig() {
        return config;
    }

    public SDKChannelConfig getChannelConfig() {
        return config == null ? null : config.channel;
    }

    public AccountInfo getAccountInfo() {
        return userData.accountInfo;
    }

    /**
     * isLoggedIn is never cleared in this class.
     */
    public void onLoginSuccess(AccountInfo accountInfo) {
        userData.accountInfo = accountInfo;
        isLoggedIn = true;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getAppKey() {
        return appKey;
    }

    public RastarCallback getCallback() {
        return callback;
    }

    /**
     * Needs the context set by onApplicationCreate or init; otherwise SPHelper receives null.
     */
    public synchronized SPHelper getPreferences() {
        if (preferences == null) {
            preferences = new SPHelper(context, "rs_sdk_data");
        }
        return preferences;
    }

    /**
     * @return this device's id: a UUID made on first use and kept in the SDK's preferences.
     */
    public synchronized String getDeviceId() {
        // Shares the lock with getPreferences, so two first calls cannot make and store different
        // ids.
        String deviceId = getPreferences().getString("device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            getPreferences().put("device_id", deviceId);
        }
        return deviceId;
    }

    /**
     * Runs the runnable later on the main thread.
     */
    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * On the main thread the runnable runs at once, before this returns; from any other thread it
     * is queued as post does.
     */
    public void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /**
     * The account view: a bound user confirms the switch, a guest is warned that an unbound guest
     * account is lost. Yes switches the account, no answers 2006.
     */
    public void showFunctionView(RSFunctionViewType type) {
        final Activity activity = this.activity;
        // A guest gets the guest warning; any other type gets the bound-user text.
        String message = ResourcesUtils.getString(type == RSFunctionViewType.RSGuestTypeSwitchAccount
                ? "rastar_sdk_switch_account_guest_tip" : "rastar_sdk_switch_account_user_tip", activity);
        // The dialog is not cancelable, so the user must press one of the two buttons.
        new AlertDialog.Builder(activity)
                .setTitle(ResourcesUtils.getString("rastar_sdk_switch_account_title", activity))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserAccountManager.getInstance().switchAccount(activity);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the callback field at click time, so it reports to the callback
                        // from the latest init.
                        callback.onResult(new RastarResult(2006, null, "switch account user canceled."));
                    }
                })
                .show();
    }
}
