/*
 * Maps request codes to callbacks in a lazily made singleton; register and lookup share one lock,
 * and each code keeps only its latest callback.
 */
package com.solrotra.sdk.oversea.na.framework.common;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class RSCallbackManagerImpl implements RSCallbackManager {
    private static RSCallbackManagerImpl instance;

    private static final int REQUEST_CODE_BASE = 0xface;

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public enum RequestCodeOffset {
        RSLoginDialog,
        LineShare,
        FacebookShare;

        /**
         * RSLoginDialog gives the base, LineShare base + 1 and FacebookShare base + 2; reordering
         * the constants changes the codes.
         */
        public int toRequestCode() {
            return REQUEST_CODE_BASE + ordinal();
        }
    }

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    static synchronized RSCallbackManagerImpl getInstance() {
        if (instance == null) {
            instance = new RSCallbackManagerImpl();
        }
        return instance;
    }

    @Override
    public synchronized void registerCallbackImpl(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback;
        synchronized (this) {
            callback = callbacks.get(requestCode);
        }
        // The callback runs outside the lock and is not removed, so it fires again for a later
        // result with the same code; an unknown code gives false.
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
