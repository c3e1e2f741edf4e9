/*
 * Keeps one module per channel and module pair under a lock, made through PluginFactory on first
 * request.
 */
package com.solrotra.sdk.oversea.na.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one instance of each channel module.
 */
public class ChannelManager {
    private static final Map<String, Object> modules = new HashMap<>();

    public static synchronized Object getModule(String channel, String module) {
        String key = channel + "/" + module;
        // Uses containsKey, not a null check, so a missing plugin is cached as null and not looked
        // up again.
        if (!modules.containsKey(key)) {
            modules.put(key, PluginFactory.createPlugin(channel, module));
        }
        return modules.get(key);
    }
}
