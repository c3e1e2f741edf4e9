package com.solrotra.sdk.oversea.na.user;

import android.app.Activity;

import com.solrotra.sdk.oversea.na.api.RastarCallback;

/**
 * A login module: the SDK's own accounts, or a channel's.
 */
public abstract class RSAbsUser {

    public abstract void login(Activity activity, String extraData, RastarCallback callback);

    public abstract void logout(RastarCallback callback);

    public abstract void switchAccount(Activity activity, String extraData, RastarCallback callback);

    public abstract void dispose();
}
