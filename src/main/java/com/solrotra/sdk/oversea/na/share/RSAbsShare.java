/*
 * Base for channel share plugins; each subclass implements share for the content it supports and
 * receives a callback for the outcome.
 */
package com.solrotra.sdk.oversea.na.share;

import android.app.Activity;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.share.model.RSShareContent;

/**
 * 分享插件的基类，每个渠道的 SHARE 插件（如 RSLineShare）继承它
 */
public abstract class RSAbsShare {

    public abstract void share(Activity activity, RSShareContent content, RastarCallback callback);
}
