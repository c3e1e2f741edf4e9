/*
 * Holds the relative endpoint paths passed to HttpManager.post, which appends each one to
 * SDKConfig.apiUrl with no separator.
 */
package com.solrotra.sdk.oversea.na.framework.model.http;

/**
 * Paths of the SDK server's API, relative to the config's api_url.
 */
public class ApiUrl {
    public static final String COMMON_TOKEN = "common/token";
    public static final String GUEST_LOGIN = "user/guest_login";
    public static final String SILENT_LOGIN = "user/silent_login";
    public static final String LOGIN = "user/login";
    public static final String BIND_ACCOUNT = "user/bind";
    public static final String LOGIN_VERIFY = "user/login_verify";
    public static final String TRACK_EVENTS = "track/events";
    /**
     * PayManager posts here after a store purchase, and PayAnalyzeManager posts saved purchases
     * here again after login.
     */
    public static final String PAY_VERIFY = "pay/verify";
    public static final String TRANSLATE_TEXT = "translate/text";
    public static final String TRANSLATE_DETECT = "translate/detect";
    public static final String TRANSLATE_LANGUAGES = "translate/languages";
}
