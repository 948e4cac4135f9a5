package com.huawei.android.ttshare.magicbox.transferrecord.base.service.data;

import java.util.ArrayList;
import java.util.List;

/**
 * String helpers of the transfer service.
 */
public class StringUtil {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Splits on the literal separator (no regular expression), keeping empty parts.
     */
    public static String[] split2(String str, String separator) {
        List<String> parts = new ArrayList<String>();
        int start = 0;
        int index;
        while ((index = str.indexOf(separator, start)) >= 0) {
            parts.add(str.substring(start, index));
            start = index + separator.length();
        }
        parts.add(str.substring(start));
        return parts.toArray(new String[parts.size()]);
    }
}
