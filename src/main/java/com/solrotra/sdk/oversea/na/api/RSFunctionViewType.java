/*
 * Picks which switch-account prompt showFunctionView shows: bound user or guest.
 */
package com.solrotra.sdk.oversea.na.api;

public enum RSFunctionViewType {
    RSUserTypeSwitchAccount,
    RSGuestTypeSwitchAccount
}
