/*
 * Runs a purchase in two stages. StoreBilling.purchase gets a purchase token from the store, then
 * that token, the order fields and the role fields are posted to pay/verify with the account's
 * access_token. Every outcome reaches the caller through notifyResult as a code: 5001 success,
 * 5002 not logged in, 5003 not paid, 5004 already paying, 5005 rejected by the server, 5007 no
 * reply. isPaying refuses a second pay while one is running. When verification gets no reply, the
 * purchase map without the token goes to PayAnalyzeManager to be sent again at login.
 */
package com.solrotra.sdk.oversea.na.module.pay;

import android.app.Activity;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.core.SDKCore;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.model.http.HttpManager;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.module.pay.analyze.PayAnalyzeManager;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;
import com.solrotra.sdk.oversea.na.module.user.entity.AccountInfo;

import java.util.HashMap;
import java.util.Map;

import standin.billing.StoreBilling;

/**
 * <p>
 * 支付管理类: 商店购买 -> 服务器校验 (pay/verify)
 */
public class PayManager {

    private static final String PAY_LOG_PREFIX = "payManager : ";

    /**
     * 单例
     */
    private static PayManager instance;

    // 是否有支付正在进行
    private boolean isPaying = false;

    private PayManager() {

    }

    /**
     * The lock and the second null check inside it ensure that only one instance is ever created,
     * even when threads race past the unlocked check in getInstance.
     */
    private static PayManager createInstance() {

        synchronized (PayManager.class) {

            if (instance == null) {
                instance = new PayManager();
            }
        }

        return instance;
    }

    public static PayManager getInstance() {
        return instance == null ? createInstance() : instance;
    }

    public void pay(Activity activity, final PayInfo payInfo, final RastarCallback callback) {

        final AccountInfo accountInfo = SDKCore.getInstance().getAccountInfo();
        // Checked before isPaying, so a rejected call never sets the flag.
        if (!SDKCore.getInstance().isLoggedIn || accountInfo == null) {
            notifyResult(callback, 5002, "pay failed: user not logged in", null);
            return;
        }

        if (isPaying) {
            notifyResult(callback, 5004, "pay failed: another pay is running", null);
            return;
        }

        // Cleared in each path that ends this purchase: not paid, a server answer, or no reply.
        isPaying = true;
        LogUtils.d(PAY_LOG_PREFIX + "purchase order " + payInfo.getOrderId());
        StoreBilling.purchase(activity, payInfo.getOrderId(), new StoreBilling.PurchaseListener() {

            @Override
            public void onPurchaseResult(boolean paid, String purchaseToken) {

                // Not paid answers 5003 with no server call.
                if (!paid) {
                    isPaying = false;
                    notifyResult(callback, 5003, "pay canceled: not paid", null);
                    return;
                }

                /// 购买成功, 交给服务器校验
                final Map<String, String> purchase = new HashMap<>();
                // These keys are what PayAnalyzeManager saves, and purchase_token is the key its
                // dropPurchase matches on.
                purchase.put("order_id", payInfo.getOrderId());
                purchase.put("purchase_token", purchaseToken);
                purchase.put("money", payInfo.getMoney());
                purchase.put("currency", payInfo.getCurrency());
                purchase.put("role_id", payInfo.getRoleId());
                purchase.put("role_name", payInfo.getRoleName());
                purchase.put("role_level", payInfo.getRoleLevel());
                purchase.put("server_id", payInfo.getServerId());
                purchase.put("server_name", payInfo.getServerName());

                // The access_token goes only into this copy, so a saved purchase never holds it; a
                // later attempt adds the token of that login.
                Map<String, String> params = new HashMap<>(purchase);
                params.put("access_token", accountInfo.getAccessToken());
                HttpManager.getInstance().post(ApiUrl.PAY_VERIFY, params, new ApiCallback() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(int httpStatus, ResponseData data) {

                        isPaying = false;
                        // Success is judged by the JSON code, not the HTTP status: a reply of
                        // {"code":403,"msg":"bad token"} gives 5005 "pay verify failed: 403 bad
                        // token".
                        if (data.getCode() == 200) {
                            // getData passes the server's data as text, or null when absent.
                            notifyResult(callback, 5001, "pay success", data.getData());
                        } else {
                            notifyResult(callback, 5005, "pay verify failed: " + data.getCode() + " " + data.getMsg(), null);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {

                        // onFailure also covers replies that are not JSON, so those purchases are
                        // kept too.
                        isPaying = false;
                        /// 无应答: 保存购买, 下次登录时补发
                        PayAnalyzeManager.getInstance().keepPurchase(purchase);
                        // PayAnalyzeManager.onUserLogin sends the kept purchase again.
                        notifyResult(callback, 5007, "pay verify got no reply: " + e, null);
                    }
                });
            }
        });
    }

    /**
     * Every code is logged; a null callback is allowed, and then the result is only logged.
     */
    private void notifyResult(RastarCallback callback, int code, String msg, String data) {

        LogUtils.d(PAY_LOG_PREFIX + code + " " + msg);
        if (callback != null) {
            // RastarResult takes the data second and the message third.
            callback.onResult(new RastarResult(code, data, msg));
        }
    }
}
