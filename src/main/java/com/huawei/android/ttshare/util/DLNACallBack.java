/*
 * Makes a downscaled copy of a photo in a hidden ".tmp" folder beside the original, tells callers
 * which of the two paths to serve, and deletes the copy a while after the transfer closes.
 * doPhotoCompress creates the copy once, doWebServerOpenPhoto returns the copy's path only if the
 * copy exists, and doCompressedPhotoClosed queues its deletion on a main-looper Handler. The first
 * two methods build the temp path the same way, so "/a/b.jpg" maps to "/a/.tmp/b.jpg" in both, and
 * they must stay in step.
 */
package com.huawei.android.ttshare.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;

/**
 * 压缩图片工具类
 */
public class DLNACallBack
{
    /**
     * Created on first use by the synchronized getInstance, so there is one shared instance per
     * process.
     */
    private static DLNACallBack instance;

    private static final String TAG = "IShare.DLNA.DLNACallBack";

    /**
     * Target bounds passed to BitmapUtils.getMatrixBitmap for the compressed copy.
     */
    private static final int COMPRESS_IMAGE_WIDTH = 1280;

    private static final int COMPRESS_IMAGE_HEIGHT = 720;

    /**
     * Message code for a delayed delete; the message object carries the file path.
     */
    private static final int DELETE_THUMB_FILE = 1;

    // 临时文件保留时间ms
    private static final long TIME_THUMB_REMAIN = 10000L;

    /**
     * Bound to the main looper, so deletions run on the main thread whatever thread scheduled
     * them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper())
    {

        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == DELETE_THUMB_FILE)
            {
                // msg.obj is the path string given to obtainMessage in doCompressedPhotoClosed.
                String fileName = msg.obj.toString();
                File deleteFile = new File(fileName);
                if (deleteFile.exists())
                {
                    deleteFile.delete();
                }
            }

        }

    };

    public synchronized static DLNACallBack getInstance()
    {
        if (instance == null)
        {
            instance = new DLNACallBack();
        }
        return instance;
    }

    /**
     * 函数功能：压缩图片
     * 
     * @param srcPhotoPath 原始图片地址
     * @return 压缩后的临时文件地址；压缩失败返回原始图片地址；路径无效返回空字符串
     */
    public synchronized String doPhotoCompress(String srcPhotoPath)
    {
        if (TextUtils.isEmpty(srcPhotoPath))
        {
            return "";
        }
        // end <= 0 rejects a path with no slash (-1) and a path whose only slash is the first
        // character (0).
        int end = srcPhotoPath.lastIndexOf("/");
        if (end <= 0)
        {
            return "";
        }

        // Example: for "/sdcard/DCIM/a.jpg", end is 12, so tempUri becomes
        // "/sdcard/DCIM/.tmp/a.jpg".
        String tempUri = srcPhotoPath.substring(0, end) + "/.tmp" + srcPhotoPath.substring(end);
        DebugLog.d(TAG, "tempUri-----$" + tempUri);
        File file = new File(tempUri);
        // An existing copy is returned as is and is not rebuilt, even if the source has changed
        // since it was made.
        if (!file.exists())
        {
            try
            {
                file.getParentFile().mkdirs();
                // If the ".tmp" folder cannot be created, the caller gets the original path.
                if (!file.getParentFile().exists())
                {
                    return srcPhotoPath;
                }

                Bitmap finallyBitmap = BitmapUtils.getMatrixBitmap(srcPhotoPath, COMPRESS_IMAGE_WIDTH,
                        COMPRESS_IMAGE_HEIGHT);
                // When the save fails, the source path is returned in place of the copy.
                boolean result = BitmapUtils.saveBitmap(finallyBitmap, tempUri);
                if (!result)
                {
                    tempUri = srcPhotoPath;
                }
                SystemClock.sleep(50);
                // Frees the bitmap's pixel memory once it has been written; the null check covers
                // a decode that produced no bitmap.
                if (finallyBitmap != null && !finallyBitmap.isRecycled())
                {
                    finallyBitmap.recycle();
                }
            }
            catch (Throwable e)
            {
                // Throwable also catches errors such as running out of memory while decoding a
                // large image; the caller then falls back to the original path.
                DebugLog.w(TAG, "Throwable-----" + e);
                tempUri = srcPhotoPath;
            }

        }

        return tempUri;
    }

    /**
     * 函数功能：告诉容器打开的文件具体位置
     * 
     * @param srcPhotoPath 原始图片地址
     * @return 临时文件存在时返回临时文件地址，否则返回原始图片地址；路径无效返回空字符串
     */
    public String doWebServerOpenPhoto(String srcPhotoPath)
    {
        if (TextUtils.isEmpty(srcPhotoPath))
        {
            return "";
        }
        int end = srcPhotoPath.lastIndexOf("/");
        if (end <= 0)
        {
            return "";
        }

        String tempUri = srcPhotoPath.substring(0, end) + "/.tmp" + srcPhotoPath.substring(end);
        File file = new File(tempUri);
        // 如果临时文件存在，传入临时文件
        if (file.exists())
        {
            DebugLog.d(TAG, "tempUri-----$" + tempUri);
            return tempUri;
        }

        return srcPhotoPath;
    }

    /**
     * 图片传输结束，10s后删除临时文件
     */
    public int doCompressedPhotoClosed(String filePath)
    {
        if (TextUtils.isEmpty(filePath))
        {
            return 0;
        }
        File file = new File(filePath);

        // Only existing files are scheduled; a missing path is ignored, and 0 is returned in every
        // case.
        if (file.exists())
        {
            Message message = mHandler.obtainMessage(DELETE_THUMB_FILE, filePath);
            // Removes any earlier pending delete for this path before the new one is sent. The
            // freshly obtained message is not queued yet, so this call cannot remove it.
            mHandler.removeMessages(DELETE_THUMB_FILE, filePath);
            mHandler.sendMessageDelayed(message, TIME_THUMB_REMAIN);
        }

        return 0;
    }
}
