package com.solrotra.sdk.oversea.na.framework.common;

import android.content.Intent;

/**
 * Hands activity results on to the callback registered for their request code.
 */
public interface RSCallbackManager {

    static RSCallbackManager getInstance() {
        return RSCallbackManagerImpl.getInstance();
    }

    void registerCallbackImpl(int requestCode, RSCallbackManagerImpl.Callback callback);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
