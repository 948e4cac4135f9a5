/*
 * Wraps an org.json.JSONArray that takes only strings. put returns this so calls can be chained,
 * and toString gives the JSON text.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.base.tools.json;

/**
 * JSON数组，交给org.json.JSONArray
 */
public class JSONArray {

    private final org.json.JSONArray array = new org.json.JSONArray();

    public JSONArray put(String value) {
        array.put(value);
        return this;
    }

    @Override
    public String toString() {
        return array.toString();
    }
}
