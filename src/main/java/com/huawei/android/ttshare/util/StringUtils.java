package com.huawei.android.ttshare.util;

/**
 * String helpers for media URLs and device ids.
 */
public class StringUtils {
    /**
     * True for an http(s) or rtsp URL, as served by a DLNA server or a web host.
     */
    public static boolean isNetworkURI(String uri) {
        if (uri == null) {
            return false;
        }
        String lower = uri.trim().toLowerCase(java.util.Locale.US);
        return lower.startsWith("http://") || lower.startsWith("https://")
                || lower.startsWith("rtsp://");
    }

    /**
     * The number in the string, or -1 when it is null or not a number.
     */
    public static int getInt(String value) {
        if (value == null) {
            return -1;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
