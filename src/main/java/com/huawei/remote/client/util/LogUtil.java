package com.huawei.remote.client.util;

import android.util.Log;

/**
 * Log output of the remote client.
 */
public class LogUtil {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
