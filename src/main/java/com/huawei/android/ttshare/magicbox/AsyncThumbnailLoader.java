/*
 * Fetches raw bytes from an HTTP URL and reads the whole response into memory, after
 * percent-encoding each path segment from "/sd" on. getUrlByteDatas is the entry point that the
 * image cache uses; it catches its own failures and returns null. The private createBitmap
 * combines a sample size with those bytes to build a thumbnail of a requested size.
 */
package com.huawei.android.ttshare.magicbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class AsyncThumbnailLoader {

    private static final String TAG = "AsyncThumbnailLoader";

    public AsyncThumbnailLoader() {
        super();
    }

    @SuppressWarnings("unused")
    private Bitmap createBitmap(String url, int width, int height) {
        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds come from decoding url as a local file path, while the pixels come from the
        // network bytes below, and the sample size from those bounds is applied to that byte
        // decode. The bitmap from this bounds-only pass is discarded.
        bm = BitmapFactory.decodeFile(url, options);

        options.inJustDecodeBounds = false;
        int h = options.outHeight;
        int w = options.outWidth;
        int beWidth = w / width;
        int beHeight = h / height;
        int be = 0;
        if (beWidth < beHeight) {
            be = beWidth;
        } else {
            be = beHeight;
        }
        if (be <= 0) {
            be = 1;
        }
        options.inSampleSize = be;

        byte[] imagedatas = getUrlByteDatas(url, "POST");

        if (imagedatas != null) {
            int length = imagedatas.length;
            bm = BitmapFactory.decodeByteArray(imagedatas, 0, length, options);

            bm = ThumbnailUtils.extractThumbnail(bm, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }

        return bm;

    }

    public static byte[] getUrlByteDatas(String urlStr, String method) {
        HttpURLConnection conn = null;
        URL url = null;
        try {

            // Returns null for a null or empty string, and for one without "/sd", before any
            // connection is made.
            if ((urlStr == null) || ("".equalsIgnoreCase(urlStr))) {
                return null;
            }

            int sd_index = urlStr.indexOf("/sd");
            if (-1 == sd_index) {
                return null;
            }
            String urlPrefix = urlStr.substring(0, sd_index);
            // Trace: "p/sd/My Pic.jpg" keeps the prefix "p", and "sd/My Pic.jpg" splits into "sd"
            // and "My Pic.jpg". Each segment is encoded and rejoined with "/", which gives
            // "p/sd/My+Pic.jpg".
            String urlEncode = urlStr.substring(sd_index + 1, urlStr.length());
            String[] encodeArray = urlEncode.split("/");
            String requestUrl = urlPrefix;

            for (String keyUrl : encodeArray) {
                requestUrl = requestUrl + "/";
                requestUrl = requestUrl
                        + URLEncoder.encode(keyUrl, "UTF-8");
            }

            // URLEncoder turns spaces into "+", and a path needs "%20", so the example becomes
            // "p/sd/My%20Pic.jpg". A literal "+" in a name was already encoded as "%2B" and is not
            // affected.
            requestUrl = requestUrl.replace("+", "%20");
            Log.d(TAG,
                    "AsyncThumbnailLoader.java......blank encode after requestUrl ==== "
                            + requestUrl);

            url = new URL(requestUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            // The request is sent as POST whatever value the method parameter has.
            conn.setRequestMethod("POST");// 设置请求方式为POST

            conn.setConnectTimeout(5000);
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=utf-8");
            conn.setRequestProperty("Accept-Language", "zh-CN");
            conn.setRequestProperty("Referer", url.toString());
            conn.setRequestProperty("Charset", "UTF-8");
            // An open-ended range starting at byte 0, which asks for the whole body.
            conn.setRequestProperty("Range", "bytes=0-");
            conn.connect();
        } catch (IOException e1) {
            Log.d(TAG,
                    "AsyncThumbnailLoader.java......getUrlByteDatas()......................connect exception");
            e1.printStackTrace();
            return null;
        }

        try {
            Log.d(TAG,
                    "AsyncThumbnailLoader.java.....getUrlByteDatas()........getInputStream......");
            InputStream inputStream = conn.getInputStream();
            byte[] imagedatas = getBytesFromStream(inputStream);
            return imagedatas;
        } catch (OutOfMemoryError e) {
            Log.d(TAG,
                    "OutOfMemoryError........getUrlByteDatas().......get input exception......");
            e.printStackTrace();
            return null;

        } catch (Exception e) {
            Log.d(TAG,
                    "AsyncThumbnailLoader.java........getUrlByteDatas().......get input exception......");
            e.printStackTrace();
            return null;

        } finally {
            // Runs on every path once the connection is open, including the return of the data.
            conn.disconnect();
        }
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1. It returns null if reading
     * fails, and the full array otherwise, which is empty for an empty body.
     */
    private static byte[] getBytesFromStream(InputStream inputStream) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0, length = 0;
        byte[] decodedBytes = null;
        try {
            do {
                len = inputStream.read(buffer, 0, buffer.length);
                if (len != -1) {

                    length += len;
                    baos.write(buffer, 0, len);
                }

            } while (len != -1);
            if (inputStream != null) {
                inputStream.close();
            }
            decodedBytes = baos.toByteArray();

        } catch (Exception e) {
            Log.d(TAG,
                    "AsyncThumbnailLoader.java...getBytesFromStream()...exception......");
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                baos = null;
            }

        }
        return decodedBytes;

    }

}
