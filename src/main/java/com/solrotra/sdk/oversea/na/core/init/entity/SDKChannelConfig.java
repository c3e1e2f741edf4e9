/*
 * Immutable channel settings: the channel name that selects plugin classes, and the
 * onlyChannelLogin flag.
 */
package com.solrotra.sdk.oversea.na.core.init.entity;

public class SDKChannelConfig {
    private final String channelName;
    private final boolean onlyChannelLogin;

    public SDKChannelConfig(String channelName, boolean onlyChannelLogin) {
        this.channelName = channelName;
        this.onlyChannelLogin = onlyChannelLogin;
    }

    public String getChannelName() {
        return channelName;
    }

    public boolean isOnlyChannelLogin() {
        return onlyChannelLogin;
    }
}
