package com.solrotra.sdk.oversea.na.framework.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The encodings of the stored account: Base64 of its UTF-8 text, in the preferences and in the
 * shared file on the SD card.
 */
public class SDKUtils {

    public static String encodeSpecial(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decodeSpecial(String encoded) {
        try {
            return new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String encodeLocalInfo(String text) {
        return encodeSpecial(text);
    }

    public static String decodeLocalInfo(String encoded) {
        return decodeSpecial(encoded);
    }
}
