/*
 * Gson model of an account; @SerializedName maps the snake_case JSON names to fields, and toString
 * writes the same fields back out as JSON.
 */
package com.solrotra.sdk.oversea.na.module.user.entity;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * A logged-in account, as the server sends it and as it is stored.
 */
public class AccountInfo {
    private String uid;
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("first_login")
    private int firstLogin;
    @SerializedName("user_detail")
    private UserDetail userDetail;

    public String getUid() {
        return uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getFirstLogin() {
        return firstLogin;
    }

    public UserDetail getUserDetail() {
        return userDetail;
    }

    /**
     * The JSON text includes the access token along with every other field.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
