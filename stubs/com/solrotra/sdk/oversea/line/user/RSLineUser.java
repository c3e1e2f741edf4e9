package com.solrotra.sdk.oversea.line.user;

import android.app.Activity;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.user.RSAbsUser;

import org.json.JSONObject;

import java.util.Collections;
import java.util.UUID;

/**
 * Stand-in for LINE login, the LINE channel's sign-in service (not rebuilt): the device's LINE user is an
 * id made on the first sign-in and kept by this module; login answers it as the channel's login data.
 */
public class RSLineUser extends RSAbsUser {

    private String lineUserId;

    @Override
    public void login(Activity activity, String extraData, RastarCallback callback) {
        if (lineUserId == null) {
            lineUserId = UUID.randomUUID().toString();
        }
        answer(callback, "Login with LINE success");
    }

    @Override
    public void logout(RastarCallback callback) {
        lineUserId = null;
        if (callback != null) {
            callback.onResult(new RastarResult(2010, null, "Logout success"));
        }
    }

    /** Signs in as another LINE user. */
    @Override
    public void switchAccount(Activity activity, String extraData, RastarCallback callback) {
        lineUserId = UUID.randomUUID().toString();
        answer(callback, "Switch LINE account success");
    }

    @Override
    public void dispose() {
        lineUserId = null;
    }

    private void answer(RastarCallback callback, String msg) {
        if (callback != null) {
            callback.onResult(new RastarResult(2001,
                    new JSONObject(Collections.singletonMap("cch_login_data", lineUserId)).toString(), msg));
        }
    }
}
