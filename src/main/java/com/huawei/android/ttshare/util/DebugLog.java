/*
 * Static wrapper over android.util.Log. Every method checks its own priority against the single
 * shared sLogLevel through isLoggable, and only then forwards the tag, message and throwable
 * unchanged. setLogLevel changes the threshold for every caller at once, so one call can silence
 * or restore logging across the whole app.
 */
package com.huawei.android.ttshare.util;

import android.util.Log;

/**
 * The app's log: android.util.Log, with lines below the level set by setLogLevel left out.
 */
public class DebugLog {
    /**
     * Starts at VERBOSE, the lowest Log priority, so nothing is filtered until setLogLevel raises
     * it.
     */
    private static int sLogLevel = Log.VERBOSE;

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    /**
     * Log priorities rise from VERBOSE (2) to ERROR (6). With the level set to Log.WARN (5), w and
     * e still print while v, d and i are dropped. Setting Log.ASSERT (7) drops every method here.
     */
    private static boolean isLoggable(int level) {
        return level >= sLogLevel;
    }

    public static void v(String tag, String msg) {
        if (isLoggable(Log.VERBOSE)) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isLoggable(Log.DEBUG)) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (isLoggable(Log.DEBUG)) {
            Log.d(tag, msg, tr);
        }
    }

    public static void i(String tag, String msg) {
        if (isLoggable(Log.INFO)) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (isLoggable(Log.WARN)) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (isLoggable(Log.WARN)) {
            Log.w(tag, msg, tr);
        }
    }

    public static void w(String tag, Throwable tr) {
        if (isLoggable(Log.WARN)) {
            Log.w(tag, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (isLoggable(Log.ERROR)) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (isLoggable(Log.ERROR)) {
            Log.e(tag, msg, tr);
        }
    }
}
