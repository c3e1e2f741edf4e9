/*
 * Singleton event queue. trackEvent turns each event into a JSON object, appends it under the
 * instance lock and calls flush. flush does nothing until SDKCore reports initialisation; after
 * that it swaps the queue for an empty one and posts the whole batch as one events form field.
 * onUserLogin refreshes the uid put on later events and flushes. A failed post is logged and its
 * batch is not queued again.
 */
package com.solrotra.sdk.oversea.na.track;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.core.SDKCore;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.model.http.HttpManager;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.module.user.entity.AccountInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queues the SDK's events (name, params, uid, time) and sends them to the server's track/events.
 */
public class TrackManager {
    /**
     * Created lazily, under the class lock, in getInstance.
     */
    private static TrackManager instance;

    /**
     * Guarded by this. flush replaces it instead of clearing it, so a batch already taken out is
     * not touched again.
     */
    private JSONArray queue = new JSONArray();
    /**
     * Unset until onUserLogin; events tracked before then carry an empty uid.
     */
    private String uid;

    public static synchronized TrackManager getInstance() {
        if (instance == null) {
            instance = new TrackManager();
        }
        return instance;
    }

    public void trackEvent(String name, Map<String, ?> params) {
        JSONObject event = new JSONObject();
        try {
            event.put("name", name);
            // A null params map becomes an empty {} object.
            event.put("params", new JSONObject(params == null ? Collections.emptyMap() : params));
            event.put("uid", uid == null ? "" : uid);
            // Wall-clock milliseconds at tracking time, not at sending time.
            event.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            LogUtils.e("track " + name + " failed: " + e);
            return;
        }
        synchronized (this) {
            queue.put(event);
        }
        // Because every event triggers a flush, events go out one by one once the SDK is
        // initialised; before that they pile up.
        flush();
    }

    public void trackLoginEvent(String name, Map<String, ?> params) {
        trackEvent(name, params);
    }

    public void trackError(String tag, String msg) {
        Map<String, String> params = new HashMap<>();
        params.put("msg", msg);
        trackEvent(tag, params);
    }

    public void onUserLogin() {
        AccountInfo accountInfo = SDKCore.getInstance().getAccountInfo();
        // With no stored account the uid is cleared, so later events carry "".
        uid = accountInfo == null ? null : accountInfo.getUid();
        flush();
    }

    /**
     * Sends the queued events and clears the queue. Until the SDK is initialised they stay queued.
     */
    public void flush() {
        // Checked before the lock is taken; the queued events wait for the next trackEvent or
        // onUserLogin to send them.
        if (!SDKCore.getInstance().isInitialized()) {
            return;
        }
        JSONArray events;
        synchronized (this) {
            if (queue.length() == 0) {
                return;
            }
            // Swapping under the lock lets trackEvent keep appending to the new queue while this
            // batch is sent outside the lock.
            events = queue;
            queue = new JSONArray();
        }
        Map<String, String> params = new HashMap<>();
        params.put("events", events.toString());
        HttpManager.getInstance().post(ApiUrl.TRACK_EVENTS, params, new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int httpStatus, ResponseData responseData) {
            }

            @Override
            public void onFailure(Throwable e) {
                LogUtils.d("send events failed: " + e);
            }
        });
    }
}
