package com.huawei.android.ttshare.util.string;

/**
 * String search helpers.
 */
public class StringUtil {
    /**
     * The index of the first character of s that is not one of chars, or -1 when there is none
     * (or s is null).
     */
    public static int findFirstNotOf(String s, String chars) {
        if (s == null) {
            return -1;
        }
        for (int i = 0; i < s.length(); i++) {
            if (chars.indexOf(s.charAt(i)) < 0) {
                return i;
            }
        }
        return -1;
    }
}
