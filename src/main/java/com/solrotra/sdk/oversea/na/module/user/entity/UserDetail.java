/*
 * Gson model of user_detail; either field stays null when the JSON omits it.
 */
package com.solrotra.sdk.oversea.na.module.user.entity;

public class UserDetail {
    private String user_name;
    private BindInfo bind_info;

    public String getUser_name() {
        return user_name;
    }

    public BindInfo getBind_info() {
        return bind_info;
    }
}
