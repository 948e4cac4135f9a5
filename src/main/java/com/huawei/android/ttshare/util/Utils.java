package com.huawei.android.ttshare.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Sort keys, cache-name hashes, time labels and the network check.
 */
public class Utils {
    private static final String TAG = "IShare.Utils";

    private static final long POLY64REV = 0x95AC9329AC4BC9B5L;

    private static final long INITIALCRC = 0xFFFFFFFFFFFFFFFFL;

    private static long[] sCrcTable;

    private static HanyuPinyinOutputFormat sPinyinFormat;

    /**
     * The sort key of a title: each Chinese character replaced by its pinyin (lower case, no
     * tone), other characters kept. A null title gives "".
     */
    public static synchronized String getPinYin(String src) {
        if (src == null) {
            return "";
        }
        if (sPinyinFormat == null) {
            sPinyinFormat = new HanyuPinyinOutputFormat();
            sPinyinFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
            sPinyinFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < src.length(); i++) {
            char c = src.charAt(i);
            String[] pinyin = null;
            if (Character.toString(c).matches("[\\u4E00-\\u9FA5]")) {
                try {
                    pinyin = PinyinHelper.toHanyuPinyinStringArray(c, sPinyinFormat);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    DebugLog.w(TAG, "", e);
                }
            }
            if (pinyin != null && pinyin.length > 0) {
                sb.append(pinyin[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The 64-bit CRC of the string's UTF-16 code units, for cache file names.
     */
    public static synchronized long crc64(String in) {
        if (in == null || in.length() == 0) {
            return 0;
        }
        if (sCrcTable == null) {
            sCrcTable = new long[256];
            for (int i = 0; i < 256; i++) {
                long part = i;
                for (int j = 0; j < 8; j++) {
                    part = (part >> 1) ^ ((((int) part) & 1) != 0 ? POLY64REV : 0);
                }
                sCrcTable[i] = part;
            }
        }
        long crc = INITIALCRC;
        for (int k = 0, n = in.length(); k < n; ++k) {
            char c = in.charAt(k);
            crc = sCrcTable[(((int) crc) ^ (c & 0xff)) & 0xff] ^ (crc >> 8);
            crc = sCrcTable[(((int) crc) ^ (c >> 8)) & 0xff] ^ (crc >> 8);
        }
        return crc;
    }

    /**
     * A time in milliseconds in the app's duration format (durationformatshort, or
     * durationformatlong from one hour on).
     */
    public static String formatTime(int timeMs) {
        return Util.makeTimeString(com.huawei.android.ttshare.app.DlnaApplication.getsContext(), timeMs < 0 ? 0 : timeMs / 1000);
    }

    /**
     * True when the active network is connected.
     */
    public static boolean hasNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
