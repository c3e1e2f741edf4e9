/*
 * Plugs this module into the RSAbsCore lifecycle with empty init and dispose bodies, so nothing is
 * set up or released here.
 */
package com.solrotra.sdk.oversea.line.core;

import android.app.Activity;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.core.RSAbsCore;

public class RSLineCore extends RSAbsCore {

    @Override
    public void init(Activity activity, String appid, RastarCallback callback) {
        // irrelevant of line core
    }

    @Override
    public void dispose() {
        // irrelevant of line core
    }

}
