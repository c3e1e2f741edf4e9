/*
 * Immutable share content holding one link Uri, built only through the nested Builder because the
 * constructor is private.
 */
package com.solrotra.sdk.oversea.na.share.model;

import android.net.Uri;

/**
 * 分享链接
 */
public class RSShareLinkContent extends RSShareContent {

    private final Uri linkUri;

    /**
     * build does not check the Uri, so getLinkUri returns null if setLinkUri was never called.
     */
    private RSShareLinkContent(Builder builder) {
        this.linkUri = builder.linkUri;
    }

    public Uri getLinkUri() {
        return linkUri;
    }

    public static class Builder {
        private Uri linkUri;

        public Builder setLinkUri(Uri linkUri) {
            this.linkUri = linkUri;
            return this;
        }

        public RSShareLinkContent build() {
            return new RSShareLinkContent(this);
        }
    }
}
