/*
 * An immutable value holding one permission name and the title and body text PermissionManager
 * shows in its dialog before asking the system.
 */
package com.solrotra.sdk.oversea.na.framework.permission;

/**
 * 一个要申请的权限，以及申请前向用户解释它的两段文字
 */
public class RSPermissionWrapper {

    private final String permission;
    /**
     * Shown as the dialog's title, while reason is its body.
     */
    private final String message;
    private final String reason;
    /**
     * PermissionManager reads this only while the permission is still ungranted.
     */
    private final boolean explain;

    /**
     * @param explain 为 true 时，系统申请之前先用对话框显示 message 和 reason
     */
    public RSPermissionWrapper(String permission, String message, String reason, boolean explain) {
        this.permission = permission;
        this.message = message;
        this.reason = reason;
        this.explain = explain;
    }

    public String getPermission() {
        return permission;
    }

    public String getMessage() {
        return message;
    }

    public String getReason() {
        return reason;
    }

    public boolean isExplain() {
        return explain;
    }
}
