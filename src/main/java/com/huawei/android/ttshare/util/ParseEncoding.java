/*
 * Picks a charset name through an ordered chain: byte order marks, a 7-bit scan, a strict UTF-8
 * decode, then juniversalchardet. getEncoding first calls initParseEncoding so the shared UTF-8
 * Charset exists before isUtf8 uses it. The strict decode runs before the detector, so well-formed
 * UTF-8 without a BOM is never left to byte statistics.
 */
package com.huawei.android.ttshare.util;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

import org.mozilla.universalchardet.UniversalDetector;

/**
 * Tells the encoding of a text file's bytes (lyric files): by its byte order mark, then as a
 * Chinese or Unicode charset recognised by juniversalchardet; bytes all below 0x80 give "ASCII",
 * other unrecognised bytes "ISO8859-1" (the caller then asks CharsetDetector).
 */
public class ParseEncoding {

    private static Charset sUtf8;

    /**
     * synchronized makes the null check and the assignment one step across threads, so concurrent
     * first calls see a single sUtf8.
     */
    public static synchronized void initParseEncoding() {
        if (sUtf8 == null) {
            sUtf8 = Charset.forName("UTF-8");
        }
    }

    public static String getEncoding(byte[] data) {
        initParseEncoding();
        // Null is treated like empty, and both are reported as ASCII.
        if (data == null || data.length == 0) {
            return "ASCII";
        }
        // EF BB BF is the UTF-8 byte order mark and is checked before the two-byte UTF-16 marks.
        if (data.length >= 3 && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF) {
            return "UTF-8";
        }
        if (data.length >= 2 && (data[0] & 0xFF) == 0xFE && (data[1] & 0xFF) == 0xFF) {
            return "UTF-16BE";
        }
        if (data.length >= 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xFE) {
            return "UTF-16LE";
        }
        boolean ascii = true;
        for (byte b : data) {
            // Any byte with the top bit set ends the scan. "abc" stays ASCII, while a single 0xC3
            // byte sends the data on to the later checks.
            if ((b & 0x80) != 0) {
                ascii = false;
                break;
            }
        }
        if (ascii) {
            return "ASCII";
        }
        if (isUtf8(data)) {
            return "UTF-8";
        }
        UniversalDetector detector = new UniversalDetector(null);
        detector.handleData(data, 0, data.length);
        detector.dataEnd();
        String charset = detector.getDetectedCharset();
        detector.reset();
        // Charset.isSupported rejects detector names this runtime cannot load, so a null or
        // unsupported name falls through to ISO8859-1.
        if (charset != null && Charset.isSupported(charset)) {
            return charset;
        }
        return "ISO8859-1";
    }

    private static boolean isUtf8(byte[] data) {
        CharsetDecoder decoder = sUtf8.newDecoder();
        // REPORT makes decode throw instead of substituting replacement characters. Any invalid or
        // truncated sequence, such as a lone trailing 0xC3, therefore makes isUtf8 return false.
        decoder.onMalformedInput(CodingErrorAction.REPORT);
        decoder.onUnmappableCharacter(CodingErrorAction.REPORT);
        try {
            decoder.decode(ByteBuffer.wrap(data));
            return true;
        } catch (CharacterCodingException e) {
            return false;
        }
    }
}
