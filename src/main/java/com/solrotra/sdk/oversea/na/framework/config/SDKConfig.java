/*
 * Reads the JSON asset named by CONFIG_FILE and copies its keys into a fresh SDKConfig's public
 * fields on each call to load. Any failure, whether the file is missing, the JSON is bad or a
 * required key is absent, is logged and turns into null, so callers must check the result before
 * using it.
 */
package com.solrotra.sdk.oversea.na.framework.config;

import android.content.Context;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.core.init.entity.SDKChannelConfig;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * The SDK's settings, read from assets/rastar_sdk_config.json.
 */
public class SDKConfig {
    /**
     * Opened through AssetManager, so the file must sit at the root of the app's assets folder.
     */
    public static final String CONFIG_FILE = "rastar_sdk_config.json";

    public String appId;
    public String cchId;
    public String mdId;
    public String apiUrl;
    public String serviceUrl;
    public boolean autoGuestLogin;
    public boolean floatBall;
    public boolean debug;
    public boolean isHkVersion;
    public SDKChannelConfig channel;

    /**
     * @return the config, or null when the file is missing or is not valid JSON.
     */
    public static SDKConfig load(Context context) {
        // Try-with-resources closes both the scanner and the asset stream, even when parsing
        // throws.
        try (InputStream in = context.getAssets().open(CONFIG_FILE);
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            // The "\A" delimiter makes next() return the whole stream as one token; an empty file
            // yields "", which JSONObject rejects, so load returns null.
            JSONObject json = new JSONObject(scanner.hasNext() ? scanner.next() : "");
            SDKConfig config = new SDKConfig();
            // getString throws when app_id is missing, which makes load return null; the optString
            // fields default to "" and the optBoolean fields to false.
            config.appId = json.getString("app_id");
            config.cchId = json.optString("cch_id");
            config.mdId = json.optString("md_id");
            // HttpManager appends paths such as "user/login" straight to this value, so api_url
            // needs its trailing slash.
            config.apiUrl = json.getString("api_url");
            config.serviceUrl = json.optString("service_url");
            config.autoGuestLogin = json.optBoolean("auto_guest_login");
            config.floatBall = json.optBoolean("float_ball");
            config.debug = json.optBoolean("debug");
            config.isHkVersion = json.optBoolean("is_hk_version");
            // channel stays null when the key is absent or is not a JSON object.
            JSONObject channel = json.optJSONObject("channel");
            if (channel != null) {
                config.channel = new SDKChannelConfig(channel.optString("name"), channel.optBoolean("only_channel_login"));
            }
            return config;
        } catch (Exception e) {
            LogUtils.e("load sdk config failed: " + e);
            return null;
        }
    }
}
