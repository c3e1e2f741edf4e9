package com.solrotra.sdk.oversea.google.user;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.module.user.UserAccountManager;
import com.solrotra.sdk.oversea.na.user.RSAbsUser;

import org.json.JSONObject;

import java.util.Collections;

/**
 * Stand-in for Google sign-in (not rebuilt): login signs in with the device's first Google account and
 * answers its name as the email. Its other members are not called and do nothing.
 */
public class RSGoogleUser extends RSAbsUser {

    @Override
    public void login(Activity activity, String extraData, RastarCallback callback) {
        Account[] accounts = AccountManager.get(activity).getAccountsByType(UserAccountManager.GOOGLE_ACCOUNT_TYPE);
        if (accounts.length == 0) {
            callback.onResult(new RastarResult(2002, null, "No Google account on this device"));
            return;
        }
        callback.onResult(new RastarResult(2001,
                new JSONObject(Collections.singletonMap("email", accounts[0].name)).toString(), "Google sign-in success"));
    }

    @Override
    public void logout(RastarCallback callback) {
    }

    @Override
    public void switchAccount(Activity activity, String extraData, RastarCallback callback) {
    }

    @Override
    public void dispose() {
    }
}
