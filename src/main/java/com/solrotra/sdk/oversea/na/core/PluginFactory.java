/*
 * Builds a module object by reflection, mapping the channel and module names to a package and
 * class name by fixed casing rules.
 */
package com.solrotra.sdk.oversea.na.core;

import com.solrotra.sdk.library.utils.LogUtils;

import java.util.Locale;

/**
 * Makes a channel's module: LINE / SHARE is com.solrotra.sdk.oversea.line.share.RSLineShare.
 */
public class PluginFactory {

    public static Object createPlugin(String channel, String module) {
        // Both names must be non-empty, because substring(0, 1) throws outside the try; "line" and
        // "core" give line.core.RSLineCore.
        String channelName = channel.substring(0, 1).toUpperCase(Locale.US) + channel.substring(1).toLowerCase(Locale.US);
        String moduleName = module.substring(0, 1).toUpperCase(Locale.US) + module.substring(1).toLowerCase(Locale.US);
        String className = String.format("com.solrotra.sdk.oversea.%s.%s.RS%s%s", channel.toLowerCase(Locale.US),
                module.toLowerCase(Locale.US), channelName, moduleName);
        try {
            // Needs an accessible no-argument constructor; any failure logs and returns null.
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            LogUtils.d("no plugin " + className);
            return null;
        }
    }
}
