/*
 * Static helpers that build the form maps sent for guest, silent, bundle-driven and bind logins,
 * each carrying the common token, plus the JSON login result for the game. Account data comes from
 * the AccountInfo stored in SDKCore, so the silent and bind builders need a stored account.
 * Bundles become string maps through bundleToMap.
 */
package com.solrotra.sdk.oversea.na.module.user.util;

import android.app.Activity;
import android.os.Bundle;

import com.solrotra.sdk.oversea.na.core.SDKCore;
import com.solrotra.sdk.oversea.na.module.user.entity.AccountInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the login requests and the login result handed to the game.
 */
public class UserHelper {

    /**
     * @return true when no account is stored, so the user has to log in.
     */
    public static boolean needLogin(Activity activity) {
        AccountInfo accountInfo = SDKCore.getInstance().getAccountInfo();
        // A stored account without an access token also counts as logged out.
        return accountInfo == null || accountInfo.getAccessToken() == null;
    }

    public static Map<String, String> buildGuestLoginParams(Activity activity, String commonToken) {
        Map<String, String> params = new HashMap<>();
        params.put("common_token", commonToken);
        params.put("device_id", SDKCore.getInstance().getDeviceId());
        return params;
    }

    public static Map<String, String> buildSilentLoginParams(Activity activity, String commonToken) {
        Map<String, String> params = new HashMap<>();
        params.put("common_token", commonToken);
        // Throws if no account is stored, so call it only when needLogin is false.
        params.put("access_token", SDKCore.getInstance().getAccountInfo().getAccessToken());
        return params;
    }

    public static Map<String, String> buildLoginParams(Activity activity, Bundle datas, String commonToken, int loginType) {
        // The bundle is stringified first, so common_token and login_type overwrite any bundle
        // keys of the same names.
        Map<String, String> params = bundleToMap(datas);
        params.put("common_token", commonToken);
        params.put("login_type", String.valueOf(loginType));
        return params;
    }

    public static Map<String, String> buildBindParams(Bundle datas, String commonToken, int bindType) {
        Map<String, String> params = new HashMap<>();
        params.put("common_token", commonToken);
        params.put("access_token", SDKCore.getInstance().getAccountInfo().getAccessToken());
        params.put("bind_type", String.valueOf(bindType));
        // The whole bundle goes as one JSON string under data, e.g. a bundle with email=x gives
        // data={"email":"x"}, not as separate form fields.
        params.put("data", new JSONObject(bundleToMap(datas)).toString());
        return params;
    }

    public static Map<String, String> buildVerifyBody(Activity activity, Map<String, String> params, String token) {
        // Copies params so the caller's map is left unchanged; token replaces any token entry
        // already there.
        Map<String, String> body = new HashMap<>(params);
        body.put("token", token);
        return body;
    }

    /**
     * @return {"uid": ..., "accessToken": ...}, the login data the game reads.
     */
    public static String toResultData(AccountInfo accountInfo) {
        JSONObject data = new JSONObject();
        try {
            data.put("uid", accountInfo.getUid());
            data.put("accessToken", accountInfo.getAccessToken());
        } catch (JSONException e) {
            // both values are strings
        }
        // A null uid or token is left out of the object, because JSONObject.put with a null value
        // removes the key.
        return data.toString();
    }

    private static Map<String, String> bundleToMap(Bundle datas) {
        Map<String, String> map = new HashMap<>();
        // A null bundle gives an empty map.
        if (datas != null) {
            for (String key : datas.keySet()) {
                // String.valueOf turns a null value into the text "null" and a number into its
                // decimal text, e.g. 3 becomes "3".
                map.put(key, String.valueOf(datas.get(key)));
            }
        }
        return map;
    }
}
