/*
 * Immutable share content holding one photo Uri, built only through the nested Builder because the
 * constructor is private.
 */
package com.solrotra.sdk.oversea.na.share.model;

import android.net.Uri;

/**
 * 分享图片
 */
public class RSSharePhotoContent extends RSShareContent {

    private final Uri photoUri;

    /**
     * build does not check the Uri, so getPhotoUri returns null if setPhotoUri was never called.
     */
    private RSSharePhotoContent(Builder builder) {
        this.photoUri = builder.photoUri;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public static class Builder {
        private Uri photoUri;

        public Builder setPhotoUri(Uri photoUri) {
            this.photoUri = photoUri;
            return this;
        }

        public RSSharePhotoContent build() {
            return new RSSharePhotoContent(this);
        }
    }
}
