package com.solrotra.sdk.oversea.na.module.user;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.module.user.entity.AccountInfo;

import android.text.TextUtils;

public class AccountInfoParser {

    /**
     * @return the account in the reply's data, or null when the data holds no account.
     */
    public static AccountInfo parse(ResponseData responseData) {
        try {
            AccountInfo accountInfo = new Gson().fromJson(responseData.getData(), AccountInfo.class);
            return accountInfo == null || TextUtils.isEmpty(accountInfo.getUid()) ? null : accountInfo;
        } catch (JsonParseException e) {
            return null;
        }
    }
}
