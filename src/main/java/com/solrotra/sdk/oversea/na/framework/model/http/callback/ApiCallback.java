package com.solrotra.sdk.oversea.na.framework.model.http.callback;

import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;

/**
 * Answers of an API request, delivered on the main thread.
 */
public interface ApiCallback {
    void onStart();

    void onSuccess(int httpStatus, ResponseData responseData);

    void onFailure(Throwable e);
}
