/*
 * This package's checked JSON error. The cause constructor copies the cause's message, so a
 * wrapped error keeps its text.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.base.tools.json;

/**
 * JSON解析异常
 */
public class JSONException extends Exception {

    private static final long serialVersionUID = 1L;

    public JSONException(String message) {
        super(message);
    }

    public JSONException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
