package com.solrotra.sdk.oversea.na.core;

import android.app.Activity;

import com.solrotra.sdk.oversea.na.api.RastarCallback;

/**
 * A channel's CORE module, initialised with the SDK.
 */
public abstract class RSAbsCore {

    public abstract void init(Activity activity, String appid, RastarCallback callback);

    public abstract void dispose();
}
