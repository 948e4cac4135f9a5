package com.huawei.android.ttshare.util;

import org.mozilla.universalchardet.UniversalDetector;

/**
 * Guesses the charset of a text by its byte statistics (juniversalchardet, Mozilla's detector).
 * Text it cannot tell apart (e.g. plain ASCII) is taken as GBK, the usual charset of Chinese .lrc
 * files, which reads ASCII unchanged.
 */
public class CharsetDetector {

    private static final String DEFAULT_CHARSET = "GBK";

    public String detectCharset(byte[] data) {
        if (data == null || data.length == 0) {
            return DEFAULT_CHARSET;
        }
        UniversalDetector detector = new UniversalDetector(null);
        detector.handleData(data, 0, data.length);
        detector.dataEnd();
        String charset = detector.getDetectedCharset();
        detector.reset();
        return charset == null ? DEFAULT_CHARSET : charset;
    }
}
