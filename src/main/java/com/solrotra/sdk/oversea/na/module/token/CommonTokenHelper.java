/*
 * Posts an empty form to the COMMON_TOKEN endpoint through the shared HttpManager and hands the
 * caller's ApiCallback over unchanged, so handling the reply is left to the caller.
 */
package com.solrotra.sdk.oversea.na.module.token;

import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.model.http.HttpManager;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;

import java.util.HashMap;

/**
 * Fetches the common token that each login request carries.
 */
public class CommonTokenHelper {

    public static void requestCommonToken(ApiCallback callback) {
        HttpManager.getInstance().post(ApiUrl.COMMON_TOKEN, new HashMap<String, String>(), callback);
    }
}
