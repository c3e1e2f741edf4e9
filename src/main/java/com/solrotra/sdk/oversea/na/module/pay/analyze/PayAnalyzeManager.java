/*
 * Keeps purchases whose verification got no reply and sends them again. keepPurchase appends a
 * purchase map to a Gson JSON list stored under one key in SDKCore's preferences. onUserLogin
 * posts each saved map to pay/verify with the current access_token, and a reply with code 200
 * removes entries by purchase_token. Each change reloads the list, edits it and writes the whole
 * list back.
 */
package com.solrotra.sdk.oversea.na.module.pay.analyze;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.core.SDKCore;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.model.http.HttpManager;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.module.user.entity.AccountInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 未校验订单管理: 校验无应答的购买保存在 SDK 的 SP 中 (JSON 数组), 登录后补发 pay/verify
 */
public class PayAnalyzeManager {

    private static final String KEY_UNVERIFIED_PURCHASES = "unverified_purchases";

    /**
     * 单例
     */
    private static PayAnalyzeManager instance;

    private PayAnalyzeManager() {

    }

    /**
     * The lock and the second null check ensure that only one instance is created.
     */
    private static PayAnalyzeManager createInstance() {

        synchronized (PayAnalyzeManager.class) {

            if (instance == null) {
                instance = new PayAnalyzeManager();
            }
        }

        return instance;
    }

    public static PayAnalyzeManager getInstance() {
        return instance == null ? createInstance() : instance;
    }

    /**
     * 保存一笔已购买但未校验的订单 (不含 access_token)
     */
    public void keepPurchase(Map<String, String> purchase) {

        // Load, add, save: an identical purchase is appended again, not merged.
        List<Map<String, String>> purchases = loadPurchases();
        purchases.add(purchase);
        savePurchases(purchases);
    }

    /**
     * 登录后用当前账号的 access_token 补发未校验的订单, 服务器接受 (200) 的删除
     */
    public void onUserLogin() {

        // Without an account nothing is sent and the saved list stays as it is.
        AccountInfo accountInfo = SDKCore.getInstance().getAccountInfo();
        if (accountInfo == null) {
            return;
        }

        // Loops over a list loaded now; the callbacks run later and reload the list themselves, so
        // removals never touch this loop.
        for (final Map<String, String> purchase : loadPurchases()) {

            LogUtils.d("payAnalyze : re-send purchase of order " + purchase.get("order_id"));
            // access_token is added only to the request copy, never to the saved map.
            Map<String, String> params = new HashMap<>(purchase);
            params.put("access_token", accountInfo.getAccessToken());
            HttpManager.getInstance().post(ApiUrl.PAY_VERIFY, params, new ApiCallback() {

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int httpStatus, ResponseData data) {

                    // Any other code keeps the entry, so it is sent again at each later login.
                    if (data.getCode() == 200) {
                        // Removes every saved entry with this token, so duplicates go together.
                        dropPurchase(purchase.get("purchase_token"));
                    }
                }

                @Override
                public void onFailure(Throwable e) {

                    LogUtils.w("payAnalyze : re-send failed, kept. " + e);
                }
            });
        }
    }

    /**
     * With saved entries [{token A}, {token B}], dropping A saves [{token B}].
     */
    private void dropPurchase(String purchaseToken) {

        List<Map<String, String>> purchases = loadPurchases();
        Iterator<Map<String, String>> iterator = purchases.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().get("purchase_token").equals(purchaseToken)) {
                iterator.remove();
            }
        }
        savePurchases(purchases);
    }

    private List<Map<String, String>> loadPurchases() {

        // null when nothing was ever saved.
        String json = SDKCore.getInstance().getPreferences().getString(KEY_UNVERIFIED_PURCHASES, null);
        // Gson yields null for an empty string, which becomes an empty list below.
        List<Map<String, String>> purchases = json == null ? null
                : new Gson().<List<Map<String, String>>>fromJson(json, new TypeToken<List<Map<String, String>>>() {}.getType());
        return purchases == null ? new ArrayList<Map<String, String>>() : purchases;
    }

    private void savePurchases(List<Map<String, String>> purchases) {

        // Stored as a string through SPHelper.put, replacing the whole previous list.
        SDKCore.getInstance().getPreferences().put(KEY_UNVERIFIED_PURCHASES, new Gson().toJson(purchases));
    }
}
