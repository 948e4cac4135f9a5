/*
 * Static helpers for a DLNA media-sharing app: network and IP lookup, one ongoing status-bar
 * notification, bitmap decoding with downsampling and mirrored-reflection effects, downloading web
 * images into a file cache, time and date string conversion, device naming, and starting the DLNA
 * service. Most helpers reach the system through DlnaApplication's application context rather than
 * a passed-in context. Web photos flow through getWebPhoto, which tries getWebPhotoFromCache
 * first, downloads into the cache directory on a miss, and then decodes the file with
 * creatBitmapFromFile. Reflection images flow from a decoded bitmap, optionally through
 * creatHalfBitmap, into creatReflectionBitmap; each step recycles the bitmap it was given, so
 * callers must not reuse their input after passing it in.
 */
package com.huawei.android.ttshare.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.base.GlobalVariables;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.util.string.StringUtil;
import com.huawei.android.ttshare.wifi.WifiStateManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Formatter;
import java.util.Locale;

@SuppressLint({"SdCardPath", "DefaultLocale"})
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class Util {
    private static final String TAG = "IShare.Util";

    public static final String SHARE_NOTIFICATION = "com.huawei.friendShare";

    // Minimum edge, in pixels, that creatBitmapFromFile keeps both dimensions at or above while
    // doubling its sample size.
    public static final int REQUIRED_SIZE = 600;

    public static final int REQUIRED_FUZZY_SIZE = 75;

    // Size of the scratch buffer, 16 KiB, that creatReflectionBitmapFromUrl hands to BitmapFactory
    // for decoding.
    public static final int BITMAP_TEMP_STORAGE_SIZE = 16 * 1024;

    // Public mutable flags shared through the class; nothing in this class reads or writes them,
    // and they have no synchronization.
    public static boolean IS_MUSIC_PLAYING = false;

    public static final String HUAWEI = "HUAWEI";

    public static final String path_sdcard = "/sdcard";

    public static final String path_mnt_sdcard = "/mnt/sdcard";

    public static final String path_storage_sdcard = "/storage/sdcard0";

    public static final String path_mnt_sdcard_2 = "/mnt/sdcard2";

    public static final String path_mnt_usb = "/mnt/usb";

    public static final String path_mnt_external = "/mnt/external";

    public static final String path_mnt_ext_sdcard = "/mnt/ext_sdcard";

    public static final String path_storage_ext_sdcard = "/storage/sdcard1";

    public static final String path_HWUserData = "/HWUserData";

    public static final String EXTERNAL_SDCARD_STATE_FILE = "/dev/hw_extern_sdcard";

    private static final String CACHEFILE_PREFIX = "TN_MEDIA_";

    /** 缓存文件名称的最大长度 */
    private static final int MAX_LENGTH_OF_CACHE_FILE_NAME = 200;

    // DateUtils exposes these as long; the int casts are exact because an hour is only 3,600,000
    // ms, and they let timeMs2TimeStr work in int arithmetic.
    private static final int SECOND_IN_MILLIS = (int) DateUtils.SECOND_IN_MILLIS;

    private static final int MINUTE_IN_MILLIS = (int) DateUtils.MINUTE_IN_MILLIS;

    private static final int HOUR_IN_MILLIS = (int) DateUtils.HOUR_IN_MILLIS;

    public static boolean IS_VIDEO_PLAYING_TO_OTHER_DEVICE = false;

    public static boolean IS_PLAYING_TO_OTHER_DEVICE = false;

    public static boolean isHWMobile() {
        // Any one of three signals is enough: the manufacturer string matches case-insensitively,
        // or either of two device-specific filesystem paths exists.
        boolean ret = HUAWEI.equalsIgnoreCase(android.os.Build.MANUFACTURER)
                || (new File(path_HWUserData)).exists() || (new File(
                        EXTERNAL_SDCARD_STATE_FILE)).exists();
        return ret;
    }

    /**
     * @param ip
     * @return Return String format IP
     */
    public static String intToIp(int ip) {
        StringBuilder sb = new StringBuilder();
        sb.append(ip & 0xFF);
        sb.append("." );
        sb.append((ip >> 8) & 0xFF);
        sb.append("." );
        sb.append((ip >> 16) & 0xFF);
        sb.append("." );
        sb.append((ip >> 24) & 0xFF);
        return sb.toString();
    }

    /**  <br>Function: 显示通知消息</br>
     * <br>Description: </br>
     * @param contextFrom
     * @param contextTo
     * @param icon
     */
    public static void showNotification(Context contextFrom, Class<? extends Activity> contextTo, int icon, int tickID, int titleID, int contenttID) {
        // A null source context makes this a silent no-op rather than a failure.
        if (null != contextFrom) {
            NotificationManager nm = (NotificationManager) contextFrom.getSystemService(Context.NOTIFICATION_SERVICE);
            // 实例化Notification
            Notification n = new Notification();
            n.icon = icon;
            // 发到系统时将要显示的文字
            n.tickerText = contextFrom.getResources().getString(tickID);
            // 将要启动的Activity
            Intent intent = new Intent(contextFrom, contextTo);
            // CLEAR_TOP means tapping the notification returns to an existing instance of the
            // target activity instead of stacking a new copy on top of it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            n.setLatestEventInfo(contextFrom, contextFrom.getResources().getString(titleID), contextFrom.getResources().getString(contenttID), PendingIntent
                    .getActivity(contextFrom, 0, intent, 0));
            // FLAG_ONGOING_EVENT keeps the notification from being cleared by the user; it stays
            // until cancelNotification is called.
            n.flags = Notification.FLAG_ONGOING_EVENT;
            // 把notification发到系统中
            nm.notify(19890831, n);
        }
    }

    // Cancels the notification posted by showNotification through the same fixed id; unlike
    // showNotification it does not guard against a null context.
    public static void cancelNotification(Context contextFrom) {
        NotificationManager nm = (NotificationManager) contextFrom.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(19890831);
    }

    /**  <br>Function: 获得当前Wifi链接的IP</br>
     * <br>Description: </br>
     * @return the current Wifi IP address.
     */
    public static String getCurrentWifiIP() {
        // Stays empty whenever Wi-Fi is not connected, so callers should treat "" as "no address".
        String strIP = "" ;
        if ( checkWifiState() ) {
            WifiStateManager mWifiStateManager = WifiStateManager.getInstance();
            strIP = mWifiStateManager.getIPAddress();
        }

        return strIP;
    }

    /**
     * @return 第一个非回环的IPv4地址，没有则返回空串
     */
    public static String getWiFiAPIPv4() {
        try {
            for ( Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface ni = en.nextElement();
                for ( Enumeration<InetAddress> enumIPAddr = ni.getInetAddresses(); enumIPAddr.hasMoreElements(); ) {
                    InetAddress addr = enumIPAddr.nextElement();
                    if ( null != addr && addr instanceof Inet4Address ) {
                        String ip = addr.getHostAddress();
                        if ( !"127.0.0.1".equals( ip ) ) {
                            return addr.getHostAddress();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while enumerating is logged and falls through to the empty-string
            // result.
            DebugLog.w(TAG, e);
        }

        return "";
    }

    /**  <br>Function: 获得Wifi联接状态</br>
     * <br>Description: </br>
     * @return the Wifi state.
     */
    public static boolean checkWifiState() {
        // Reports only the Wi-Fi network type, independently of whichever network is currently
        // active.
        ConnectivityManager connManager = (ConnectivityManager) DlnaApplication.getDlnaApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return mWifi.isConnected();
    }

    /**  <br>Function: 获得网络联接状态</br>
     * <br>Description: </br>
     * @return
     */
    public static boolean checkNetworkState() {
        ConnectivityManager connManager = (ConnectivityManager) DlnaApplication.getDlnaApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = connManager.getActiveNetworkInfo();
        // A null active network means no connection at all, so it maps to false instead of
        // throwing.
        return null != networkinfo ? networkinfo.isConnected() : false;
    }

    public static boolean isMobileConnected() {
        ConnectivityManager connManager = (ConnectivityManager) DlnaApplication.getDlnaApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return null != mMobile ? mMobile.isConnected() : false;
    }

    // Null-safe and safe to call repeatedly: an already-recycled bitmap is left alone.
    public static void recycleBitmap(Bitmap bitmap) {
        // 自动识别回收
        if (null != bitmap ) {
            // 防止出现同步异常错误
            synchronized (bitmap) {
                // Locking on the bitmap and rechecking isRecycled inside the lock keeps two
                // threads from both recycling the same bitmap.
                if ((null != bitmap) && ( !bitmap.isRecycled()) ) {
                    bitmap.recycle();
                }
            }
        }
    }

    /**  <br>Function: 取图像上面一半</br>
     * <br>Description: </br>
     * @param iconBitmap
     * @return
     */
    public static Bitmap creatHalfBitmap(Bitmap iconBitmap) {
        Bitmap halfImage = null;
        if (null == iconBitmap) {
            return null;
        }
        int width = iconBitmap.getWidth();
        int height = iconBitmap.getHeight();
        Matrix matrix = new Matrix();
        // Keeps rows 0 to height/2 with integer division, so a 101-pixel-high image yields 50
        // rows.
        halfImage = Bitmap.createBitmap(iconBitmap, 0, 0, width, height / 2, matrix, false);
        // 释放图片所占用的空间
        recycleBitmap(iconBitmap);
        if (null == halfImage) {
            return null;
        }
        return halfImage;
    }

    /**  <br>Function: 根据上下文，资源ID创建倒影效果图片</br>
     * <br>Description: </br>
     * @param context 上下文
     * @param image 图片资源ID
     * @param bHalfImage true-取图像上面一半.
     * @return 根据上下文，资源ID创建倒影效果图片
     */
    public static Bitmap creatReflectionBitmapFromAssets(Context context, int image, boolean bHalfImage) {
        if (null == context) {
            return null;
        }

        // With bHalfImage the decoded resource is cropped to its top half first; both branches end
        // with the intermediate bitmaps recycled by the helpers.
        if (bHalfImage) {
            return creatReflectionBitmap(creatHalfBitmap(BitmapFactory.decodeResource(context.getResources(), image)));
        }

        return creatReflectionBitmap(BitmapFactory.decodeResource(context.getResources(), image));
    }

    /**  <br>Function: 根据Url地址创建倒影效果图片</br>
     * <br>Description: </br>
     * @param iconUrL 图片URL地址
     * @param bHalfImage true-取图像上面一半.
     * @return 根据Url地址创建倒影效果图片
     */
    public static Bitmap creatReflectionBitmapFromUrl(String iconUrL, Boolean bHalfImage) {
        if ((null == iconUrL) || ("".equals(iconUrL)) ) {
            return null;
        }

        InputStream getImageStream = null;
        Bitmap bitmap = null;
        try {
            URL imageUrl = new URL(iconUrL);
            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
            // Connect and read timeouts are in milliseconds, 1.2 s and 2.8 s, which bounds how
            // long a caller blocks on a slow server.
            conn.setConnectTimeout(1200);
            conn.setReadTimeout(2800);// 单位毫秒
            conn.connect();
            getImageStream = conn.getInputStream();
            int length = conn.getContentLength();
            // 超出图片3M大小，返回空
            if (length > 3 * 1000 * 1000) {
                return null;
            }
            // When the server sends no length (-1) nothing is decoded, bitmap stays null, and the
            // reflection helpers below turn that into a null result.
            if (length != -1) {
                Options options = new Options();
                options.inPurgeable = true;
                options.inInputShareable = true;
                options.inTempStorage = new byte[BITMAP_TEMP_STORAGE_SIZE];

                // The sample size rises with the advertised byte size; for example a 500 KiB
                // response is above 360 KiB but not above 1 MiB, so it decodes with inSampleSize
                // 3.
                if (length > 1024 * 1024) {
                    options.inSampleSize = 4; // 压缩为原图的1/4
                } else if (length > 360 * 1024) {
                    options.inSampleSize = 3; // 压缩为原图的1/3
                } else if (length > 90 * 1024) {
                    options.inSampleSize = 2; // 压缩为原图的1/2
                } else {
                    options.inSampleSize = 1; // 不压缩
                }
                bitmap = BitmapFactory.decodeStream(getImageStream, null, options);
            }
        } catch (Exception e) {
            DebugLog.w(TAG, "", e );
            // Any exception during connect or decode yields null; the stream is still closed in
            // finally.
            return null;
        } finally {
            if (null != getImageStream) {
                try {
                    getImageStream.close();
                } catch (IOException e) {
                    DebugLog.w(TAG, "", e );
                }
            }
        }

        // Both paths pass through creatReflectionBitmap, which returns null for a null input, so a
        // failed decode ends as null here.
        if (bHalfImage) {
            return creatReflectionBitmap(creatHalfBitmap(bitmap));
        }

        return creatReflectionBitmap(bitmap);
    }

    /**  <br>Function: 取图像的倒影效果</br>
     * <br>Description: </br>
     * @param originalBitmap 
     * @return
     */
    public static Bitmap creatReflectionBitmap(Bitmap originalBitmap) {
        Bitmap reflectionBitmap = null;

        if (null == originalBitmap) {
            return null;
        }
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        Matrix matrix = new Matrix();
        // 图片缩放，x轴变为原来的1，y轴为-1表明沿x轴翻转
        matrix.preScale(1, -1);
        // Takes the lower half of the source (rows height/2 to height) and flips it vertically
        // with the -1 y scale, so the image's bottom edge meets the top of its reflection.
        Bitmap reflectionImage = Bitmap.createBitmap(originalBitmap, 0, height / 2, width, height / 2, matrix, false);
        // The result is 1.5 times the original height: the full image on top, the half-height
        // reflection below; for a 100x80 source the output is 100x120.
        reflectionBitmap = Bitmap.createBitmap(width, (height + height / 2), Bitmap.Config.ARGB_8888);
        if ( null == reflectionBitmap ) {
            // On this failure path both inputs are still recycled so the caller's bitmap does not
            // leak.
            recycleBitmap(reflectionImage);
            recycleBitmap(originalBitmap);
            return null;
        }
        Paint deafalutPaint = new Paint();
        deafalutPaint.setAntiAlias(true);
        Canvas canvas = new Canvas(reflectionBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        canvas.drawBitmap(originalBitmap, 0, 0, deafalutPaint);
        canvas.drawRect(0, height, width, height, deafalutPaint);

        canvas.drawBitmap(reflectionImage, 0, height, deafalutPaint);
        Paint paint = new Paint();
        // 设置倒影的位置，与图片中间无间距
        LinearGradient shader = new LinearGradient(0, originalBitmap.getHeight(), 0, reflectionBitmap.getHeight(), 0xafffffff, 0x00000000, Shader.TileMode.MIRROR);
        paint.setShader(shader);
        // 设置覆盖模式为MULTIPLY
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        paint.setAntiAlias(true);
        // 设置透明区域，单位像素
        canvas.drawRect(0, height, width, reflectionBitmap.getHeight(), paint);

        // 释放图片所占用的空间
        recycleBitmap(reflectionImage);
        // The original is recycled as well, so callers must not touch originalBitmap after this
        // method returns.
        recycleBitmap(originalBitmap);

        return reflectionBitmap;
    }

    /**  <br>Function: 低质量图片创建</br>
     * <br>Description: </br>
     * @param webPhotoCachePath
     * @return bitmap
     */
    public static Bitmap creatLowQualityBitmapFromFile(String webPhotoCachePath) {
        if (TextUtils.isEmpty( webPhotoCachePath )) {
            return null;
        }

        File mCacheFile = new File( webPhotoCachePath );
        if (!mCacheFile.exists()) {
            return null;
        }
        Bitmap bitmap = null;
        Options opts = new Options();
        opts.inJustDecodeBounds = false;
        // A fixed sample size of 64 gives a very small preview; a 4096x3072 file decodes to about
        // 64x48. RGB_565 uses two bytes per pixel and has no alpha channel.
        opts.inSampleSize = 64;// 根据比例缩小图片大小
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        try {
            bitmap = BitmapFactory.decodeFile(mCacheFile.getAbsolutePath(), opts);
        } catch (OutOfMemoryError e) {
            DebugLog.w(TAG, "", e );
            DebugLog.w(TAG, "BitmapFactory.decodeFile OutOfMemoryError!!!" );
            return null;
        }
        return bitmap;
    }

    /**  <br>Function: 正常图片质量图片创建</br>
     * <br>Description: </br>
     * @param webPhotoCachePath
     * @return bitmap
     */
    public static Bitmap creatBitmapFromFile(String webPhotoCachePath) {
        try {
            if (TextUtils.isEmpty( webPhotoCachePath )) {
                return null;
            }

            File mCacheFile = new File( webPhotoCachePath );
            if (!mCacheFile.exists()) {
                return null;
            }
            Bitmap bitmap = null;
            // 获取图片高宽
            Options opts = new Options();
            // First pass decodes bounds only, filling outWidth and outHeight without allocating
            // pixels; inDensity set here carries into the second pass because the same Options
            // object is reused.
            opts.inJustDecodeBounds = true;
            opts.inDensity = DlnaApplication.getDlnaApplicationContext().getResources().getDisplayMetrics().densityDpi;
            BitmapFactory.decodeFile(mCacheFile.getAbsolutePath(), opts);

            int scale = 1;
            // Doubles the scale while both dimensions would stay at or above REQUIRED_SIZE; for
            // 2400x1800 the loop stops at 4 because 1800/4 = 450 falls below 600.
            while ((opts.outWidth / scale >= REQUIRED_SIZE) && (opts.outHeight / scale >= REQUIRED_SIZE) ) {
                scale *= 2;
            }
            // Turning off inJustDecodeBounds is required, or the second decode would again return
            // no pixels.
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = scale;// 根据比例缩小图片大小
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeFile(mCacheFile.getAbsolutePath(), opts);
            return bitmap;
        } catch (OutOfMemoryError e) {
            DebugLog.w(TAG, "", e );
            DebugLog.w(TAG, "BitmapFactory.decodeFile OutOfMemoryError!!!" );
            return null;
        } catch (Exception e) {
            // Non-memory exceptions are logged and fall through to the null return below.
            DebugLog.w(TAG, " create fuzzy bitmap exception .", e );
        }
        return null;
    }

    /**按屏幕八分之一大小创建模糊图片*/
    public static Bitmap createFuzzyBitmap(String webPhotoCachePath) {
        try {
            if (TextUtils.isEmpty( webPhotoCachePath )) {
                return null;
            }

            File mCacheFile = new File( webPhotoCachePath );
            if (!mCacheFile.exists()) {
                return null;
            }
            Bitmap bitmap = null;

            // 获取图片高宽
            Options opts = new Options();
            opts.inJustDecodeBounds = true;
            opts.inDensity = DlnaApplication.getDlnaApplicationContext().getResources().getDisplayMetrics().densityDpi;
            BitmapFactory.decodeFile(mCacheFile.getAbsolutePath(), opts);
            opts.inJustDecodeBounds = false;

            int scale = 1;
            // The target is one eighth of the screen in each dimension, taken from the screen-size
            // globals; on a 1080x1920 screen that is 135x240.
            int requireWidth = GlobalVariables.SCREEN_WIDTH >> 3;
            int requireHeight = GlobalVariables.SCREEN_HEIGHT >> 3;
            // For a 4000x3000 image against 135x240 the scale reaches 16: at 8 both 500 and 375
            // still pass, at 16 the height 187 is below 240 and the loop stops.
            while ((opts.outWidth / scale >= requireWidth) && (opts.outHeight / scale >= requireHeight) ) {
                scale *= 2;
            }
            opts.inSampleSize = scale;// 根据比例缩小图片大小

            // ARGB_8888 keeps alpha and full color, unlike the RGB_565 used by the other file
            // decoders.
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeFile(mCacheFile.getAbsolutePath(), opts);
            return bitmap;
        } catch (OutOfMemoryError e) {
            DebugLog.w(TAG, "", e );
            DebugLog.w(TAG, "BitmapFactory.decodeFile OutOfMemoryError!!!" );
            return null;
        } catch (Exception e) {
            DebugLog.w(TAG, " create fuzzy bitmap exception .", e );
        }
        return null;
    }

    /**从资源创建默认缩略图标*/
    public static Bitmap createDefaultThumbnailIcon(int image, Resources res) {
        try {
            Bitmap bitmap = null;

            // 获取图片高宽
            Options opts = new Options();
            // Bounds are read first with the application's screen density as inDensity, and the
            // same Options object is then reused for the real decode.
            opts.inJustDecodeBounds = true;
            opts.inDensity = DlnaApplication.getDlnaApplicationContext().getResources().getDisplayMetrics().densityDpi;
            BitmapFactory.decodeResource(res, image, opts);
            opts.inJustDecodeBounds = false;

            int scale = 1;
            while ((opts.outWidth / scale >= REQUIRED_FUZZY_SIZE) && (opts.outHeight / scale >= REQUIRED_FUZZY_SIZE) ) {
                scale *= 2;
            }
            // The resource is decoded at full resolution with a sample size of 1.
            opts.inSampleSize = 1;// 不缩小图片

            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeResource(res, image, opts);
            return bitmap;
        } catch (OutOfMemoryError e) {
            DebugLog.w(TAG, "", e );
            DebugLog.w(TAG, "BitmapFactory.decodeFile OutOfMemoryError!!!" );
            return null;
        } catch (Exception e) {
            DebugLog.w(TAG, " create fuzzy bitmap exception .", e );
        }
        return null;
    }

    /**用于显示缩略图*/
    public static Bitmap createThumbNailBitmap(String webPhotoCachePath, int width_size, int height_size) {
        // Both requested dimensions must be reached for the scale to double, so the result is at
        // least as large as the request in one dimension whenever the source is.
        int request_width_size = width_size;
        int request_height_size = height_size;

        if (TextUtils.isEmpty( webPhotoCachePath )) {
            return null;
        }

        File mCacheFile = new File( webPhotoCachePath );
        if (!mCacheFile.exists()) {
            return null;
        }
        Bitmap bitmap = null;

        // 获取图片高宽
        Options opts = new Options();
        opts.inJustDecodeBounds = true;
        opts.inDensity = DlnaApplication.getDlnaApplicationContext().getResources().getDisplayMetrics().densityDpi;
        BitmapFactory.decodeFile(mCacheFile.getAbsolutePath(), opts);
        opts.inJustDecodeBounds = false;

        int scale = 1;
        while ((opts.outWidth / scale >= request_width_size) && (opts.outHeight / scale >= request_height_size) ) {
            scale *= 2;
        }
        opts.inSampleSize = scale;// 根据比例缩小图片大小

        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        // Only the pixel decode is guarded; an OutOfMemoryError here is logged and turned into
        // null.
        try {
            bitmap = BitmapFactory.decodeFile(mCacheFile.getAbsolutePath(), opts);
        } catch (OutOfMemoryError e) {
            Log.w(TAG, e );
            return null;
        }

        return bitmap;
    }

    /**按目标密度解码资源图片*/
    public static Bitmap createBitmapAccordingToTargetDensity(Context context, int resID, int targetDensity) {
        Options opt = new Options();
        opt.inPurgeable = true;
        // inDensity marks the decoded bitmap with targetDensity; inPurgeable lets the decoder use
        // purgeable memory for the pixels. A null context throws here because it is dereferenced
        // without a check.
        opt.inDensity = targetDensity;

        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), resID, opt);
        return bm;
    }

    /**  <br>Function: 将秒数转换为显示格式</br>
     * <br>Description: </br>
     * @param second 秒值
     * @return 秒值的显示格式
     */
    public static String makeTimeString(Context context, long second) {
        // One hour (3600 s) chooses between the short and long format resources.
        String durationformat = context.getString(second < 3600 ? R.string.durationformatshort : R.string.durationformatlong);

        /* Now set the values */
        Object[] sTimeArgs = new Object[5];
        Object[] timeArgs = sTimeArgs;
        // Argument slots hold total hours, total minutes, minutes within the hour, total seconds
        // and seconds within the minute; for 3725 s they are 1, 62, 2, 3725 and 5, and the chosen
        // format string picks which slots it prints.
        timeArgs[0] = second / 3600;
        timeArgs[1] = second / 60;
        timeArgs[2] = (second / 60) % 60;
        timeArgs[3] = second;
        timeArgs[4] = second % 60;

        StringBuilder sb = new StringBuilder();
        sb.setLength(0);
        // A fresh Formatter and builder are made per call, so no buffer is shared between threads.
        Formatter sFormatter = new Formatter(sb, Locale.getDefault());

        return sFormatter.format(durationformat, timeArgs).toString();
    }

    /**  <br>Function: 时间字符串转化为秒</br>
     * <br>Description: </br>
     * @param timestr
     * @return
     */
    public static long timeStr2TimeSecond(String timestr) {
        String splitstr = ":" ;
        long result = 0;

        // 时间字符串为空，返回0.
        if (null == timestr || "".equals(timestr.trim()) ) {
            return 0;
        }

        // 如果有.则表示有毫秒字段，只取毫秒前字段
        int intindex = timestr.indexOf(".");
        if (timestr.contains(".") ) {
            // Everything from the first dot onward is cut, so "01:02:03.500" becomes "01:02:03"
            // and fractional seconds are dropped.
            timestr = timestr.substring(0, intindex);
        }
        String[] tempstr = timestr.split(splitstr);
        int arraycount = tempstr.length;
        for (int i = 0; i < arraycount; i++) {
            // Fields made only of zeros, and fields made only of dashes, end up as "0" so
            // Integer.valueOf can parse them.
            int pos = StringUtil.findFirstNotOf(tempstr[i], "0" );
            // 如果时间字段全为"0"，置为"".
            if (pos == -1) {
                tempstr[i] = "" ;
            }

            if (!("".equals(tempstr[i].trim()) )) {
                pos = StringUtil.findFirstNotOf(tempstr[i], "-" );
                // 查询第一个不等于"-"的位置
                if (pos == -1) {
                    tempstr[i] = "" ;
                }
            }

            // 空字段转换为"0".
            if ("".equals(tempstr[i].trim()) ) {
                tempstr[i] = "0" ;
            }
        }
        // 按 时:分:秒 / 分:秒 / 秒 解析
        if (arraycount > 2) {
            result += Integer.valueOf(tempstr[arraycount -1]) + 60 * Integer.valueOf(tempstr[arraycount -1 -1]) + 60 * 60
                    * Integer.valueOf(tempstr[arraycount -1 -1 -1]);
        } else if (arraycount == 2) {
            result += Integer.valueOf(tempstr[arraycount -1]) + 60 * Integer.valueOf(tempstr[arraycount -1 -1]);
        } else if (arraycount == 1) {
            result += Integer.valueOf(tempstr[arraycount -1]);
        }

        return result;
    }

    /**  <br>Function: 从缓存中获取网络图片</br>
     * <br>Description: </br>
     * @param cachefilename 
     * @return
     */
    public static Bitmap getWebPhotoFromCache(String cachefilename) {
        Bitmap tmpBitmap = null;

        if (null == cachefilename) {
            return null;
        }
        if (null != cachefilename) {
            File mCacheFile = new File(DlnaApplication.getDlnaApplicationContext().getCacheDir(), cachefilename);
            // Empty files are treated as cache misses, so a zero-length leftover does not produce
            // a null decode that hides a stale entry.
            if (mCacheFile.exists() && (mCacheFile.length() > 0) ) {
                tmpBitmap = creatBitmapFromFile(mCacheFile.getAbsolutePath());
                if (null != tmpBitmap) {
                    return tmpBitmap;
                }
            }
        }
        return tmpBitmap;
    }

    /**  <br>Function: 获取网络图片</br>
     * <br>Description: </br>
     * @param cachefilename
     * @param urlpath
     * @return
     */
    public static Bitmap getWebPhoto(String cachefilename, String urlpath) {
        Bitmap tmpBitmap = null;

        // Both the cache name and the URL are required; either being null returns null without
        // touching the network or cache.
        if (null == cachefilename || null == urlpath) {
            return null;
        }
        if (null != cachefilename && null != urlpath) {
            // A decodable cached file short-circuits the download entirely.
            tmpBitmap = getWebPhotoFromCache(cachefilename);
            if (null == tmpBitmap) {
                HttpURLConnection connection = null;
                InputStream inStream = null;
                BufferedInputStream bufIn = null;
                FileOutputStream outStream = null;
                File mCacheFile = null;
                try {
                    connection = (HttpURLConnection) new URL(urlpath).openConnection();
                    connection.setConnectTimeout(2 * 1000);
                    connection.setReadTimeout(5 * 1000);
                    connection.connect();
                    inStream = connection.getInputStream();
                    long fileLegth = connection.getContentLength();// 文件大小
                    // A response without a content length is abandoned before any cache file is
                    // created.
                    if (-1 == fileLegth) {
                        return null;
                    }
                    // The download is written into the app cache directory under cachefilename,
                    // the same location getWebPhotoFromCache reads, so a later call finds it.
                    mCacheFile = new File(DlnaApplication.getDlnaApplicationContext().getCacheDir(), cachefilename);
                    outStream = new FileOutputStream(mCacheFile);

                    bufIn = new BufferedInputStream(inStream, 1024);
                    byte[] buffer = new byte[1024];
                    int len;

                    // Copies until read returns -1; the streams are closed in finally whether or
                    // not the copy finishes.
                    while ((len = bufIn.read(buffer)) >= 0) {
                        outStream.write(buffer, 0, len);
                    }
                } catch (Exception e) {
                    DebugLog.w(TAG, "", e );
                    // On any failure the partly written file is deleted and the reference cleared,
                    // so no decode is attempted and no truncated file stays in the cache.
                    if (null != mCacheFile) {
                        mCacheFile.delete();
                        mCacheFile = null;
                    }
                } finally {
                    try {
                        if (null != outStream) {
                            outStream.close();
                        }
                        if (null != bufIn) {
                            bufIn.close();
                        }

                        if (null != inStream) {
                            inStream.close();
                        }

                        if (null != connection) {
                            connection.disconnect();
                        }
                    } catch (Exception e2) {
                        DebugLog.w(TAG, "", e2 );
                    }
                }
                if (null != mCacheFile) {
                    // The bitmap comes from the freshly cached file, decoded with the same
                    // downsampling as cache hits.
                    tmpBitmap = creatBitmapFromFile(mCacheFile.getAbsolutePath());
                }
            }
        }
        return tmpBitmap;
    }

    /**  <br>Function: 时间(MS)转化为字符串</br>
      * <br>Description: </br>
      * @param timeMs
      * @return
      */
    @SuppressLint("DefaultLocale")
    public static String timeMs2TimeStr(int timeMs) {
        // Milliseconds are truncated to whole seconds and then split; 3,723,500 ms gives h=1, m=2,
        // s=3 and the text "01:02:03.000", whose fraction is always ".000".
        int second = timeMs / SECOND_IN_MILLIS;
        int h = second / (HOUR_IN_MILLIS / SECOND_IN_MILLIS);
        int m = (second % (HOUR_IN_MILLIS / SECOND_IN_MILLIS)) / (MINUTE_IN_MILLIS / SECOND_IN_MILLIS);
        int s = (second % (HOUR_IN_MILLIS / SECOND_IN_MILLIS)) % (MINUTE_IN_MILLIS / SECOND_IN_MILLIS);
        return String.format("%02d:%02d:%02d.000" , h, m, s);
    }

    /**  <br>Function: 获取设备名称</br>
     * <br>Description: </br>
     * @param deviceMode
     * @return
     */
    public static String getDeviceName(String deviceMode) {
        String deviceName = "" ;
        String defaultPhoneDevName = "" ;
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(DlnaApplication.getDlnaApplicationContext());
        try {
            // DMS and DMR read the same preference key and differ only in the fallback resource
            // prefix; any other mode, or any error, yields "unknown_device_type".
            if ("DMS".equals(deviceMode) ) {
                deviceName = mSharedPreferences.getString("device_name", "" );
                defaultPhoneDevName = DlnaApplication.getDlnaApplicationContext().getResources().getString(R.string.default_server_name_prefix);
            } else if ("DMR".equals(deviceMode) ) {
                deviceName = mSharedPreferences.getString("device_name", "" );
                defaultPhoneDevName = DlnaApplication.getDlnaApplicationContext().getResources().getString(R.string.default_player_name_prefix);
            } else {
                deviceName = "unknown_device_type";
            }
        } catch (Throwable e) {
            deviceName = "unknown_device_type";
        }
        // An empty stored name is replaced by the device model, and by the mode's resource prefix
        // only if the model is null.
        if ("".equals(deviceName) ) {
            String phoneDevName = android.os.Build.MODEL;
            if (null == phoneDevName) {
                phoneDevName = defaultPhoneDevName;
            }
            deviceName = phoneDevName;
        }
        return deviceName;
    }

    public static void startDLNAServer() {
        String mWifiIP = WifiStateManager.getInstance().getIPAddress();
        // Without an IP the start is retried once after 3 s, and only if Wi-Fi is connected by
        // then; new Handler() binds to the calling thread's Looper, so the caller must run on a
        // thread that has one.
        if (TextUtils.isEmpty(mWifiIP)) {
            // 暂时获取不到IP时延时3秒再启动
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DebugLog.d(TAG, "不能够获取IP，延时直接调用startDLNAService" );
                    if (WifiStateManager.getInstance().isWifiConnected()) {
                        WifiStateManager.getInstance().setLastIP(WifiStateManager.getInstance().getIPAddress());
                        DLNAServiceManager.startDLNAService(true);
                    }
                }
            }, 3 * 1000L);
        } else {
            DebugLog.d(TAG, "能够获取IP,非M886，U8860，直接调用startDLNAService" );
            // The IP is stored as the last known address before the service is started.
            WifiStateManager.getInstance().setLastIP(mWifiIP);
            DLNAServiceManager.startDLNAService(true);
        }
    }

    public static boolean isLocalPlay(PlayListItemInfo currentItem) {
        // An item counts as local when it, its node, or the node's metadata is missing.
        return ( null == currentItem ) || ( null == currentItem.getItemNode() ) || ( null == currentItem.getItemNode().getMetaData() );
    }

    /**  <br>Function: 获取设备ID</br>
     * <br>Description: </br>
     * @return
     */
    public static int getCurrentDMSDeviceId(PlayListItemInfo currentItem) {
        if ( null == currentItem || null == currentItem.getItemNode() ) {
            // -1 signals that there is no item or node to take a device id from.
            return -1;
        }

        return currentItem.getItemNode().getDeviceId();
    }

    /**  <br>Function: 获取设备ID</br>
     * <br>Description: </br>
     * @return
     */
    public static int getCurrentDMSDeviceIdForMusic() {
        // Same lookup as getCurrentDMSDeviceId, but applied to the music item held by the
        // MediaPlayerManager singleton.
        PlayListItemInfo currentItem = MediaPlayerManager.getInstance().getCurrentMusicItem();
        if ( null == currentItem || null == currentItem.getItemNode() ) {
            return -1;
        }

        return currentItem.getItemNode().getDeviceId();
    }

    /**  <br>Function: 获取缩放比例</br>
     * <br>Description: </br>
     * @param matrix
     * @return
     */
    public static float getScale(Matrix matrix) {
        float[] mMatrixValues = new float[9];
        matrix.getValues(mMatrixValues);
        // Only the x-axis scale entry is returned; it is a pure scale only while the matrix has no
        // rotation or skew.
        return mMatrixValues[Matrix.MSCALE_X];
    }

    /**  <br>Function: 获取X轴的位置</br>
     * <br>Description: </br>
     * @param matrix
     * @return
     */
    public static float getX(Matrix matrix) {
        float[] mMatrixValues = new float[9];
        matrix.getValues(mMatrixValues);
        return mMatrixValues[Matrix.MTRANS_X];
    }

    /**  <br>Function: 获取Y轴的位置</br>
     * <br>Description: </br>
     * @param matrix
     * @return
     */
    public static float getY(Matrix matrix) {
        float[] mMatrixValues = new float[9];
        matrix.getValues(mMatrixValues);
        return mMatrixValues[Matrix.MTRANS_Y];
    }

    public static int getTargetDensity(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Returns the density bucket of the activity's default display, the kind of value
        // createBitmapAccordingToTargetDensity takes as its targetDensity.
        return dm.densityDpi;
    }

    /**
     * 格式化日期
     * @param time
     * @return
     */
    public static String formatDate(long time) {
        if (time == 0) {
            // Zero is rejected with a NullPointerException; any other value, including negative
            // ones, is formatted in the default time zone as year-month-day.
            throw new NullPointerException("日期毫秒数不能为空！");
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(time);
        String date2 = format.format(date);
        return date2;
    }

    /**
     * 格式化日期比较大小
     * @param dateTime1 date1
     * @param dateTime2 date2
     * @param formatType dateTime1和dateTime2格式
     * @return date1的年份 <= date2的年份 返回true，否则返回false
     */
    public static boolean formatDateComparison(String dateTime1, String dateTime2, String formatType) {
        // Locale.CHINA fixes how formatType is parsed; a ParseException is logged and leaves a
        // date null, which makes the result false.
        SimpleDateFormat format = new SimpleDateFormat(formatType, Locale.CHINA);
        Date date1 = null;
        Date date2 = null;
        try {
            date1 = format.parse(dateTime1);
            date2 = format.parse(dateTime2);
        } catch (ParseException e) {
            Log.e("formatDateComparison", e.toString());
        }
        // Only the years are compared (getYear counts from 1900), so equal years return true
        // whatever the months or days.
        if (date1 != null && date2 != null && date1.getYear() <= date2.getYear()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断图片日期的年份是否不晚于1970年（秘密相册日期）
     * @param timeInfo 图片信息中相关日期信息，例如“2012-12-11”
     * @param currentPhotoType 当前相册请求类型，为空时返回false
     * @return true：年份不晚于1970；false：不满足或参数为空
     */
    public static boolean isSecretDate(String timeInfo, String currentPhotoType) {
        boolean result = false;
        if (!TextUtils.isEmpty(timeInfo) && !TextUtils.isEmpty(currentPhotoType)) {
            String formatType = "yyyy";
            String formatDate = "1970";
            // Only the part before the first dash is kept; "2012-12-11" becomes "2012", which is
            // later than 1970 and returns false, while "1970-01-01" returns true.
            if (timeInfo.contains("-")) {// 去掉月、日等信息
                String[] splitInfo = timeInfo.split("-");
                timeInfo = splitInfo[0];// 得到yyyy
            }
            Log.d("isSecretDate", "isSecretDate  timeInfo=" + timeInfo + ",formatDate=" + formatDate + ",formatType=" + formatType);
            // The album type is only checked for being non-empty; its value does not change the
            // comparison.
            if (formatDateComparison(timeInfo, formatDate, formatType)) {
                result = true;
            }
        }
        return result;
    }
}
