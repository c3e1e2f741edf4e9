/*
 * Receives each SDK outcome as one result object with a code.
 */
package com.solrotra.sdk.oversea.na.api;

import android.support.annotation.NonNull;

public interface RastarCallback {
    void onResult(@NonNull RastarResult result);
}
