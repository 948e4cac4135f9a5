/*
 * Keeps a JPEG thumbnail cache in the application's cache folder. Bitmaps are stored and looked up
 * under file names derived from an id, and the cleanup helpers prune files by name prefix or age
 * while measuring free space on that folder's file system. writeBitmapToFile and getBitmapById
 * both name files through getCacheFileNameById, so a stored thumbnail is found only while that
 * naming stays the same. allocateSpaceToCreateNewFile loops over getOldestFile and
 * getAvailableSpaceInKB, deleting the oldest cached file until a free-space reserve is met.
 */
package com.huawei.android.ttshare.util.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.StatFs;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * 缓存文件查找类
 * 
 */
public class CacheFileUtils {

    // 最大缓存大小5MB
    private static final long MAX_SIZE = 5 * 1024 * 1024;

    // 缓存文件存放路径
    private static final File cacheDir = DlnaApplication.getsContext().getCacheDir();
    private static final String TAG = "IShare.Cache";

    /**
     * A name longer than 128 characters is replaced by one built from a digest of the id.
     */
    public static String getCacheFileNameById(String id) {

        String name = "thumb_" + id + ".jpg";
        // Short ids keep a readable name; for example, id "42" gives "thumb_42.jpg".
        if (name.length() <= 128) {
            return name;
        }
        try {
            // SHA-256 yields 32 bytes, written as 64 hex digits, so a hashed name is 74 characters
            // long.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(id.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder("thumb_");
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.append(".jpg").toString();
        } catch (Exception e) {
            // This is reached only if the digest or encoding cannot be obtained; distinct ids can
            // share a hashCode, and the length suffix separates them only partly.
            return "thumb_" + Integer.toHexString(id.hashCode()) + "_" + id.length() + ".jpg";
        }
    }

    /**
     * 以id字段拼接一个"thumb_"开头的文件，把bitmap写入该文件
     */
    @SuppressLint("NewApi")
    public static void writeBitmapToFile(String id, Bitmap bmp) {

        if (id == null || bmp == null) {
            return;
        }

        String cacheName = getCacheFileNameById(id);
        File localCache = new File(cacheDir, cacheName);

        // An existing file is never overwritten, so a new bitmap for the same id is ignored until
        // that file is removed.
        if (!localCache.exists()) {

            ByteArrayOutputStream baos = null;
            FileOutputStream fos = null;
            try {
                // createNewFile returns false when the file already exists, for example if another
                // caller created it after the check above; this call then leaves that file alone.
                if (!localCache.createNewFile()) {
                    return;
                }

                baos = new ByteArrayOutputStream();
                // The bitmap is compressed in memory at JPEG quality 60 before the file is opened.
                bmp.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                fos = new FileOutputStream(localCache);
                fos.write(baos.toByteArray());

            } catch (IOException e) {
                DebugLog.w(TAG, "", e);
            } finally {
                if (fos != null) {
                    try {
                        baos.close();
                        fos.close();
                    } catch (IOException e) {
                        DebugLog.w(TAG, "", e);
                    }
                }
            }
        }
    }

    /**
     * 获取缓存文件并且填充到bitmap，若没有返回null，调用时需要做判空处理
     */
    public static Bitmap getBitmapById(String id) {

        if (id == null) {
            return null;
        }

        Bitmap bitmap = null;
        String cacheName = getCacheFileNameById(id);
        File localCache = new File(cacheDir, cacheName);

        // isFile rules out a missing file or a directory before decoding is attempted.
        if (localCache != null && localCache.isFile()) {
            bitmap = Util.creatBitmapFromFile(localCache.getAbsolutePath());
        }

        return bitmap;
    }

    /* 删除所有image_或cache_开头的缓存；thumb_缓存总量超过5M时，删除所有thumb_缓存文件 */
    public static void clearCacheFiles() {

        // listFiles returns null when the folder cannot be listed, and this method then does
        // nothing.
        File[] files = cacheDir.listFiles();
        long totalSize = 0;
        if (files != null) {

            for (File f : files) {
                if (f.getName().startsWith("image_") || f.getName().startsWith("cache_")) {
                    DebugLog.i(TAG, "delete file: " + f.getName());
                    f.delete();
                } else if (f.getName().startsWith("thumb_")) {
                    totalSize += f.length();
                }
            }

            // Once their combined size exceeds 5,242,880 bytes, all thumbnails are removed
            // together rather than oldest first.
            if (totalSize > MAX_SIZE) {
                for (File f : files) {
                    if (f.getName().startsWith("thumb_")) {
                        f.delete();
                    }
                }
            }
        }
    }

    /**
     * Prunes the same way as the version without arguments, but in the given context's cache
     * folder; here the listing is used without a null check, so the folder must be listable.
     */
    public static void clearCacheFiles(Context context) {

        File cacheDirTmp = context.getCacheDir();
        File[] files = cacheDirTmp.listFiles();
        long totalSize = 0;
        for (File f : files) {

            String filename = f.getName();

            if (filename.startsWith("image_") || filename.startsWith("cache_")) {
                DebugLog.i(TAG, "delete file: " + filename);
                f.delete();
            } else if (filename.startsWith("thumb_")) {
                totalSize += f.length();
            }
        }

        if (totalSize > MAX_SIZE) {
            for (File f : files) {
                if (f.getName().startsWith("thumb_")) {
                    f.delete();
                }
            }
        }
    }

    /**
     * 获取缓存文件夹中最老的文件
     */
    public static File getOldestFile() {

        File file = null;
        // Starting at Long.MAX_VALUE lets the first file always win. The strict comparison keeps
        // the earlier-listed file on ties, and an empty folder yields null.
        long time = Long.MAX_VALUE;
        if (cacheDir != null) {

            for (File f : cacheDir.listFiles()) {

                if (f.lastModified() < time) {
                    time = f.lastModified();
                    file = f;
                }
            }
        }

        DebugLog.i(TAG, "最老文件是：" + (file == null ? "" : file.getName()));
        return file;
    }

    /**
     * 取缓存文件夹所有文件数量
     */
    public static int getCacheFileCount() {

        if (cacheDir != null) {
            // Counts every entry in the folder, whatever its prefix.
            return cacheDir.listFiles().length;
        } else {
            return 0;
        }
    }

    /**
     * 获取可用空间(b)
     */
    public static long getAvailableSpace() {

        long availableSpare = 0;
        if (cacheDir != null) {
            StatFs sf = new StatFs(cacheDir.getPath());
            sf.restat(cacheDir.getPath());
            // Available blocks times block size gives bytes; for example, 1000 blocks of 4096
            // bytes give 4,096,000 bytes.
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            availableSpare = availCount * blockSize;
        }
        return availableSpare;
    }

    /**
     * 获取可用空间(kb)
     */
    public static long getAvailableSpaceInKB() {

        return getAvailableSpace() / 1024;
    }

    /**
     * 获取可用空间(mb)
     */
    public static long getAvailableSpaceInMB() {

        return getAvailableSpace() / (1024 * 1024);
    }

    /**
     * 询问是否允许创建文件，如果创建后空间小于限定值会删除最早文件，直到空间满足为止
     */
    public static boolean allocateSpaceToCreateNewFile(long size) {

        boolean result = false;
        long availableSpare = getAvailableSpaceInKB();
        // The reserve is in KB: 150 * 1024 KB is 150 MB.
        long reservedSpare = 150 * 1024;

        // Space is granted when the reserve is already met or when at least one cached file exists
        // that could be deleted.
        if (availableSpare >= reservedSpare || getCacheFileCount() != 0) {
            result = true;

            DebugLog.i(TAG, "剩余空间: " + (availableSpare - size / 1024));

            // size is in bytes and is converted to KB. For example, 160,000 KB free and a 20,480
            // KB file leave 139,520 KB, which is below the 153,600 KB reserve, so the oldest file
            // is deleted and free space is measured again.
            while (availableSpare - size / 1024 < reservedSpare) {

                File file = getOldestFile();

                if (file != null) {

                    // Returns false when the oldest file cannot be deleted or none is left,
                    // because the reserve can no longer be reached.
                    if (!file.delete()) {
                        return false;
                    }
                } else {
                    return false;
                }

                availableSpare = getAvailableSpaceInKB();
            }
        }

        return result;
    }
}
