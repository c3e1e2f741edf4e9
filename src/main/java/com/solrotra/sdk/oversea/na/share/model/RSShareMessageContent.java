/*
 * Immutable share content holding one text message; the constructor does not check it, so it may
 * be null.
 */
package com.solrotra.sdk.oversea.na.share.model;

/**
 * 分享文字
 */
public class RSShareMessageContent extends RSShareContent {

    private final String messageContent;

    public RSShareMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public String getMessageContent() {
        return messageContent;
    }
}
