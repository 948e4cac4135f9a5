/*
 * Percent-encodes the path part of a URL with UTF-8. Everything before the first "/sd" is kept as
 * is, and each slash-separated segment after it is encoded separately.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.base.tools;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 针对Url进行UTF-8编码的功能包装类。
 */
public class UrlUTFEncodeUtil {

    /**
     * 对URL进行UTF-8编码的方法。
     * 
     * @param srcUrl
     *            String.class 未编码的URL。
     * @return String.class URL进行UTF-8编码后的结果；编码不支持时返回空字符串。
     */
    public static String urlEncodeToUTF(String srcUrl) {
        String encodeUrl = null;
        if ((null != srcUrl) && !"".equalsIgnoreCase(srcUrl)) {
            Log.d("url", "......getUrlByteDatas()...........before encode url ==== " + srcUrl);
            // 找到"/sd"字符串的位置，即/sdcard
            int sd_index = srcUrl.indexOf("/sd");
            if (-1 != sd_index) {
                // 获取应该编码的字符串
                String urlPrefix = srcUrl.substring(0, sd_index);
                String urlEncode = srcUrl.substring(sd_index + 1, srcUrl.length());
                Log.d("url", "......getUrlByteDatas()...........urlPrefix = " + urlPrefix + "urlEncode = " + urlEncode);
                String[] encodeArray = urlEncode.split("/");

                try {
                    String requestUrl = urlPrefix;
                    for (String urlSplit : encodeArray) {
                        // urlPrefix之后以/分隔的每一段内容都要单独编码
                        requestUrl += "/";
                        requestUrl += URLEncoder.encode(urlSplit, "UTF-8");
                    }
                    Log.d("url", "AsyncThumbnailLoader.java......after requestUrl ==== " + requestUrl);

                    // 将编码后URL中的字符"+"替换为%20
                    encodeUrl = requestUrl.replace("+", "%20");
                    return encodeUrl;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return "";
                }
            }
        }
        // Reached only for null or empty input, or input with no "/sd", and in those cases it
        // returns null.
        return encodeUrl;
    }

}
