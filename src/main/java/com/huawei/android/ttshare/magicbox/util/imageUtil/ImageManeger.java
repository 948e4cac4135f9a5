/*
 * Gets bitmaps for URLs from a memory cache, then a file cache, then a download, and fills the
 * caches with whatever had to be read or downloaded. A download requests the image twice: first to
 * read only its size and choose a sample size around 1080 pixels, then to decode it from a
 * buffered copy. The buffered copy lets an out-of-memory decode be retried at coarser sampling.
 * JPEG URLs are rotated after caching.
 */
package com.huawei.android.ttshare.magicbox.util.imageUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import com.huawei.android.ttshare.magicbox.util.imageUtil.cache.ImageFileCache;
import com.huawei.android.ttshare.magicbox.util.imageUtil.cache.ImageMemCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 图片加载管理类
 * 
 * 加载图片步骤： 1.软缓存 2.文件缓存 3.下载
 * 
 */
public class ImageManeger {

    private static final int RETRYTIMES = 5;

    private ImageFileCache mFileCache;
    private ImageMemCache mMemCache;
    /**
     * When false, getBitmap skips the memory-cache lookup but still adds new results to it.
     */
    private boolean mUseSoftCache = true;

    public ImageManeger(Context context) {
        mFileCache = new ImageFileCache(context);
        mMemCache = new ImageMemCache(context);

    }

    /**
     * Expects a non-null url of at least four characters, since its last four characters are read
     * to detect ".jpg".
     */
    public Bitmap getBitmap(String url, int angle) {
        Bitmap bitmap = null;

        //1、从软缓存中拿
        if (mUseSoftCache) {
            bitmap = mMemCache.getBitmapFromCache(url);
        }

        if (null == bitmap) {
            //2、从文件缓存中拿
            bitmap = mFileCache.getSDcardImage(url);
            if (null == bitmap) {
                //3、网络下载
                bitmap = getBitMapFromUrl(url);
                if (null != bitmap) {
                    //缓存本地图片到文件缓存		
                    mFileCache.saveBitmap(bitmap, url);
                    //缓存本地图片到软缓存中
                    mMemCache.addToCache(url, bitmap);
                }
            } else {
                //缓存本地图片到软缓存中
                mMemCache.addToCache(url, bitmap);
            }
        }
        // Rotation runs after the caches are filled, so the cached copy stays unrotated and each
        // call rotates again.
        String fileSuffix = url.substring(url.length() - 4);
        if (fileSuffix.equalsIgnoreCase(".jpg") && null != bitmap) {
            bitmap = getPhotoMatrix(bitmap, angle);
        }

        return bitmap;
    }

    /**
     * 根据旋转角度修正图片正确显示角度
     * @param bitmap
     * @param degree
     * @return
     */
    private Bitmap getPhotoMatrix(Bitmap bitmap, int degree) {
        if (degree == 0 || bitmap == null) { // 图片旋转角度为0的时候不需要调整
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // Rotates about the centre. createBitmap returns a new bitmap whose size follows the
        // rotation, e.g. 90 degrees turns 400x300 into 300x400.
        matrix.postRotate(degree, bitmap.getWidth() / 2,
                bitmap.getHeight() / 2);
        bitmap = Bitmap
                .createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);

        return bitmap;
    }

    /**
     * 从网络下载图片，按尺寸采样以避免OOM.
     */
    public Bitmap getBitMapFromUrl(String url) {
        Bitmap bitmap = null;
        InputStream in = null;
        BitmapFactory.Options opt = null;
        HttpURLConnection conn = null;
        HttpURLConnection conn2 = null;
        try {

            //对图片的信息实行预读取
            URL myFileUrl = new URL(url);
            conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(45000);
            conn.connect();

            opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;

            in = conn.getInputStream();

            // With inJustDecodeBounds set, decoding only fills outWidth and outHeight and returns
            // no pixels.
            BitmapFactory.decodeStream(in, null, opt);
            in.close();
            if (opt.outHeight > 1080 || opt.outWidth > 1080) {
                // Takes the larger integer quotient by 1080. An image 4000 wide and 3000 high
                // gives 2 and 3, so every third pixel is kept. An image 1500 by 800 gives 1, which
                // is no sampling.
                opt.inSampleSize = opt.outHeight / 1080 > opt.outWidth / 1080 ? opt.outHeight / 1080
                        : opt.outWidth / 1080;
            } else {
                opt.inSampleSize = 1;
            }
            Log.d("image", "opt.inSampleSize = " + opt.inSampleSize);

            URL myFileUrl2 = new URL(url);
            conn2 = (HttpURLConnection) myFileUrl2
                    .openConnection();
            conn2.setDoInput(true);
            conn2.setRequestMethod("POST");
            conn2.setConnectTimeout(30000);
            conn2.setReadTimeout(45000);
            conn2.connect();
            in = conn2.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            in.close();
            in = new ByteArrayInputStream(buf.toByteArray());

            //根据采集率去读图片
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inJustDecodeBounds = false;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            Log.d("image", "opt.inSampleSize = " + opt.inSampleSize);

            bitmap = BitmapFactory.decodeStream(in, null, opt);

        } catch (OutOfMemoryError e) {
            // Only an out-of-memory error is retried; any other failure leaves the result null.
            bitmap = tryAgain(1, opt, in);
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != conn) {
                conn.disconnect();
            }
            if (null != conn2) {
                conn2.disconnect();
            }
        }

        return bitmap;
    }

    /**
     * 读取图片失败后加大采样率重试，重试次数受RETRYTIMES限制
     */
    private Bitmap tryAgain(int times, BitmapFactory.Options opt,
            InputStream in) {
        // Each call doubles the sample size and recurses only while times is below RETRYTIMES.
        // Starting from 1, decoding is tried four times, at 2, 4, 8 and 16 times the first sample
        // size, and null is returned if all four fail.
        opt.inSampleSize *= 2;
        times++;
        Bitmap bitmap = null;
        try {
            // The default mark of a ByteArrayInputStream is 0, so reset makes each attempt read
            // the whole image again.
            in.reset();
            bitmap = BitmapFactory.decodeStream(in, null, opt);
        } catch (OutOfMemoryError e) {
            if (times < RETRYTIMES) {
                bitmap = tryAgain(times, opt, in);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 获取URL編碼
     * @param url
     * @return
     */
    public static String getEncodeUrl(String url) {
        // The URL is split at the first "/sd". Without it (a media server's res, already encoded),
        // the URL is returned as it is.
        int jRequestPathend = url.indexOf("/sd");
        // Stays empty, and is returned, if UTF-8 encoding throws.
        String result = "";
        if (-1 == jRequestPathend) {
            return url;
        }
        String jPathName = url.substring(0, jRequestPathend);
        String jEncodePathName = url.substring(jRequestPathend + 1, url.length());
        String[] jEncodePathNameArray = jEncodePathName.split("/");
        try {
            String jResultStr = jPathName;
            for (String name : jEncodePathNameArray) {
                jResultStr += "/";
                jResultStr += URLEncoder.encode(name, "UTF-8");
            }

            result = jResultStr.replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 设置是否使用软缓存
     * @param useSoftCache true表示使用软缓存。
     */
    public void setUseSoftCache(boolean useSoftCache) {
        mUseSoftCache = useSoftCache;
    }
}
