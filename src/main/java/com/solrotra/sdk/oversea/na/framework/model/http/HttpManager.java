/*
 * Sends each API call as a form POST. post copies the caller's map, adds the app, key, device and
 * version fields from SDKCore, and posts onStart. It then runs request on a cached thread pool,
 * and request form-encodes the map, writes it and returns the reply text, which is parsed into
 * ResponseData. onStart, onSuccess and onFailure are all delivered through the main looper, so
 * callbacks can touch the UI directly.
 */
package com.solrotra.sdk.oversea.na.framework.model.http;

import android.os.Handler;
import android.os.Looper;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.core.SDKCore;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts form-encoded requests to the config's api_url off the main thread and answers on it.
 */
public class HttpManager {
    /**
     * Created eagerly when the class loads, so getInstance needs no lock.
     */
    private static final HttpManager instance = new HttpManager();

    /**
     * A cached pool starts a thread when none is idle, so concurrent requests don't wait on each
     * other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static HttpManager getInstance() {
        return instance;
    }

    public void post(final String path, Map<String, String> params, final ApiCallback callback) {
        // Copying keeps the caller's map unchanged; a caller key named app_id, app_key, device_id
        // or sdk_version is overwritten by the lines below.
        final Map<String, String> body = new HashMap<>(params);
        SDKCore core = SDKCore.getInstance();
        // These values are read on the caller's thread at call time, not when the request runs.
        body.put("app_id", core.getSdkConfig().appId);
        body.put("app_key", core.getAppKey());
        body.put("device_id", core.getDeviceId());
        body.put("sdk_version", SDKCore.SDK_VERSION);
        // Plain concatenation: an api_url ending in "/v1/" plus "pay/verify" gives
        // ".../v1/pay/verify".
        final String url = core.getSdkConfig().apiUrl + path;
        // Posted before the task is queued, so on the main queue onStart always comes before
        // onSuccess or onFailure.
        mainHandler.post(callback::onStart);
        executor.execute(() -> {
            try {
                // A one-element array carries the status code out, since request already returns
                // the body.
                final int[] status = new int[1];
                // The ResponseData constructor throws JSONException on a non-JSON body, which
                // sends even an HTTP 200 reply to onFailure.
                final ResponseData data = new ResponseData(request(url, body, status));
                mainHandler.post(() -> callback.onSuccess(status[0], data));
            } catch (final Exception e) {
                LogUtils.d("request " + path + " failed: " + e);
                mainHandler.post(() -> callback.onFailure(e));
            }
        });
    }

    private static String request(String url, Map<String, String> params, int[] status) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Puts '&' only between pairs; HashMap iteration leaves the field order unspecified.
            if (form.length() > 0) {
                form.append('&');
            }
            // URLEncoder turns spaces into '+' and a null value is sent as empty, e.g. {a="x y",
            // b=null} gives "a=x+y&b=".
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connect and read timeouts throw SocketTimeoutException, which post reports through
            // onFailure.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            // Required before getOutputStream, or the body cannot be written.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Reading the status sends the request if needed and blocks until the reply headers
            // arrive.
            status[0] = connection.getResponseCode();
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                // Decoded as UTF-8 whatever charset the server declares.
                return bytes.toString("UTF-8");
            }
        } finally {
            // Runs even when writing or reading throws.
            connection.disconnect();
        }
    }
}
