/*
 * Resolves resource ids by name and type at runtime through Resources.getIdentifier against the
 * app's own package name, so callers can find layouts, ids, drawables and strings without the
 * generated R class.
 */
package com.solrotra.sdk.oversea.na.framework.utils;

import android.content.Context;

/**
 * Looks resources up by name in the app's package.
 */
public class ResourcesUtils {

    public static int getLayoutID(String name, Context context) {
        return getIdentifier(name, "layout", context);
    }

    public static int getID(String name, Context context) {
        return getIdentifier(name, "id", context);
    }

    public static int getDrawableID(String name, Context context) {
        return getIdentifier(name, "drawable", context);
    }

    public static String getString(String name, Context context) {
        return context.getString(getIdentifier(name, "string", context));
    }

    private static int getIdentifier(String name, String type, Context context) {
        // Returns 0 when nothing matches; getString then passes 0 on to context.getString, which
        // throws Resources.NotFoundException.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
