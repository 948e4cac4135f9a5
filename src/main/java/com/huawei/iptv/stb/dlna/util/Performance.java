package com.huawei.iptv.stb.dlna.util;

import android.util.Log;

/**
 * Measures how long a named step takes: start(), then end() logs the elapsed milliseconds.
 */
public class Performance {
    private static final String TAG = "Performance";

    private final String mName;

    private long mStartTime;

    public Performance(String name) {
        mName = name;
    }

    public void start() {
        mStartTime = System.currentTimeMillis();
    }

    public void end() {
        Log.d(TAG, mName + " took " + (System.currentTimeMillis() - mStartTime) + " ms");
    }
}
