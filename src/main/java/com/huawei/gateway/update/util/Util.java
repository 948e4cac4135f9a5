package com.huawei.gateway.update.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * Facts about the phone and this app for the update check, and file helpers for the download.
 */
public class Util {
    private static final String TAG = "UpdateUtil";

    private Context mContext;

    public Util(Context context) {
        mContext = context;
    }

    /**
     * @return the IMEI, or the Android id where the phone does not give the IMEI to apps
     */
    public String getDeviceID() {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                id = tm.getDeviceId();
            }
        } catch (SecurityException e) {
            Log.w(TAG, "getDeviceID: " + e.toString());
        }
        if (id == null || id.length() == 0) {
            id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }

    public String getPackageName() {
        return mContext.getPackageName();
    }

    /**
     * @return the installed versionCode as text, "" when unknown
     */
    public String getPackageVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    /**
     * @return the installed versionName, "" when unknown
     */
    public String getPackageVersionName() {
        PackageInfo info = getPackageInfo();
        return (info == null || info.versionName == null) ? "" : info.versionName;
    }

    private PackageInfo getPackageInfo() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }

    /**
     * @return the phone's firmware build
     */
    public static String getFirmWare() {
        return Build.DISPLAY;
    }

    /**
     * @return the phone's language as "language-country" in lower case, e.g. "zh-cn"
     */
    public static String getTelephoneLanguage() {
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        if (locale.getCountry().length() > 0) {
            lang = lang + "-" + locale.getCountry();
        }
        return lang.toLowerCase(Locale.US);
    }

    public static String getDeviceSDKVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * @return the MD5 of the file as lower-case hex
     */
    public static String getMD5Checksum(String filePath) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(filePath);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * @return the bytes free for this app on the external storage
     */
    @SuppressWarnings("deprecation")
    public static long getAvaiableSDSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
    }

    /**
     * Runs a command and waits for it.
     *
     * @return what it printed, "" when it could not run
     */
    public static String exec(String[] args) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            process.waitFor();
        } catch (Exception e) {
            Log.e(TAG, "exec: " + e.toString());
        }
        return out.toString();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
