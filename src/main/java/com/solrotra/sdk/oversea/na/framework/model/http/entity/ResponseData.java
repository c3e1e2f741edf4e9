package com.solrotra.sdk.oversea.na.framework.model.http.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server reply: {"code": int, "msg": string, "data": ...}.
 */
public class ResponseData {
    private final JSONObject json;

    public ResponseData(String body) throws JSONException {
        json = new JSONObject(body);
    }

    public int getCode() {
        return json.optInt("code");
    }

    public String getMsg() {
        return json.optString("msg");
    }

    /**
     * @return data as a string: a JSON string as it is, an object or array as its JSON text.
     */
    public String getData() {
        Object data = json.opt("data");
        return data == null || data == JSONObject.NULL ? null : data.toString();
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
