/*
 * Thin wrappers over android.util.Log that send every message under one fixed tag, except the
 * two-argument e, which takes its own tag.
 */
package com.solrotra.sdk.library.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "RastarSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
