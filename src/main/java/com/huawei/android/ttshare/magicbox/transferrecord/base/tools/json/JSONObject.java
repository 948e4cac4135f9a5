/*
 * Parses JSON text into a wrapped org.json.JSONObject and rethrows org.json's parse error as this
 * package's JSONException. Callers handle bad input through that type. toString writes the object
 * back as JSON text.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.base.tools.json;

/**
 * JSON对象，解析交给org.json.JSONObject
 */
public class JSONObject {

    private final org.json.JSONObject object;

    public JSONObject(String source) throws JSONException {
        try {
            object = new org.json.JSONObject(source);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    @Override
    public String toString() {
        return object.toString();
    }
}
