/*
 * An immutable result handed to RastarCallback: a numeric code, an optional data string and a
 * message, all three printed by toString.
 */
package com.solrotra.sdk.oversea.na.api;

public class RastarResult {
    public final int code;
    public final String data;
    public final String msg;

    public RastarResult(int code, String data, String msg) {
        this.code = code;
        this.data = data;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "RastarResult{code=" + code + ", data=" + data + ", msg=" + msg + "}";
    }
}
