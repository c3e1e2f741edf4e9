/*
 * Gson model of bind_info: three flags filled from JSON fields of the same names, false when a
 * field is absent.
 */
package com.solrotra.sdk.oversea.na.module.user.entity;

public class BindInfo {
    private boolean google_play;
    private boolean email;
    private boolean face_book;

    public boolean isGoogle_play() {
        return google_play;
    }

    public boolean isEmail() {
        return email;
    }

    public boolean isFace_book() {
        return face_book;
    }
}
