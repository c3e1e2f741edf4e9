package com.solrotra.sdk.oversea.na.share.model;

/**
 * 分享内容的基类
 */
public abstract class RSShareContent {
}
