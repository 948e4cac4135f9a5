/*
 * Downloads a list of HTTP file URLs into a folder on external storage and reports progress and
 * outcome to a Handler. Three entry points each run downLoadFile on a new thread. Each maps its
 * result code (1 success, 0 not enough space, -1 failure) or any exception to its own message
 * codes. For each URL, downLoadFile asks getFileSize for the Content-Length, compares it with
 * getSDFreeSize, rebuilds a percent-encoded URL and streams the body to disk. Every Handler
 * message is sent from the worker thread.
 */
package com.huawei.android.ttshare.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.magicbox.fragment.MagicPhotoFragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class DownLoadFile {
    private static final String TAG = "DownLoadFile";

    public void initData() {
    }

    /**
     * Sends what -1 on failure or on any exception, 0 when space runs out, and 1 on success. The
     * file-start and progress messages with what 0x0B come from downLoadFile while it runs.
     */
    public static void downFile(final Handler mHandler, final List<String> urlStr, final String storePath) {
        new Thread() {
            public void run() {
                try {
                    Message msg = new Message();
                    int downLoadResult = DownLoadFile.downLoadFile(mHandler, urlStr, storePath);
                    switch (downLoadResult) {
                    case -1:
                        mHandler.sendEmptyMessage(-1);
                        break;

                    case 0:
                        mHandler.sendEmptyMessage(0);
                        Log.i("Message=DOWN_LOAD_NOSPACE", "0");
                        break;

                    case 1:
                        msg.what = 1;
                        mHandler.sendMessage(msg);

                        // 下载完后通知媒体库重新识别
                        try {
                            // After a success, broadcasts a media-mounted intent for the photo
                            // storage path so the media library rescans. A refused broadcast is
                            // logged and does not turn the result into a failure.
                            DlnaApplication.getDlnaApplicationContext().sendBroadcast(
                                    new Intent("android.intent.action.MEDIA_MOUNTED", Uri.fromFile(new File(
                                            MagicPhotoFragment.mStoragePath))));
                        } catch (SecurityException e) {
                            Log.w(TAG, "media rescan broadcast not permitted");
                        }
                        break;

                    default:
                        break;
                    }
                } catch (Exception e) {
                    // The success message may already be queued when a later step throws, so any
                    // pending what 1 is removed before failure is reported.
                    mHandler.removeMessages(1, null);
                    mHandler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }

    /**
     * Returns 1 when every URL was saved, 0 when a file's reported size is not below free space,
     * and -1 when storage is not mounted or a URL is empty or lacks "/sd". An empty list returns 1
     * without downloading anything. Files saved before a stopping URL stay on disk. Network and
     * file errors propagate to the caller.
     */
    public static int downLoadFile(Handler mHandler, List<String> urlStr, String storePath) throws Exception {
        int filecount = 0;
        int item = 0;

        String sDStateString = Environment.getExternalStorageState();
        // 判断是否有SD卡
        if (sDStateString.equals(Environment.MEDIA_MOUNTED)) {
            // 创建目录路径
            makedirs(storePath);
            // 获取文件总数
            if (urlStr.size() > 0) {
                // filecount is the total reported in each file-start bundle, and item is the
                // file's 1-based index.
                filecount = urlStr.size();
            }
            // 逐个下载
            for (String urlFile : urlStr) {
                long nStartPos = 0;
                // One bad entry ends the whole batch with -1, not just that file.
                if (null == urlFile || "".equalsIgnoreCase(urlFile) || urlFile.isEmpty()) {
                    return -1;
                }
                // The name keeps its leading slash: for ".../pics/a.jpg" it is "/a.jpg". That
                // value is used both for the saved path and in the bundle.
                String fileName = urlFile.substring(urlFile.lastIndexOf('/'));
                // This can be -1 (size unknown) or -2 (server error). Any non-negative free size
                // exceeds those values, so such files pass the space check and their progress
                // stays at 0.
                long nEndPos = getFileSize(urlFile);

                // 判断手机剩余空间是否够
                if (!checkFileSizeAddFreeSdcard(nEndPos)) {
                    // 手机空间不够，下载失败
                    return 0;
                }

                // Everything before "/sd" is kept verbatim. Each "/"-separated segment after it is
                // URL-encoded; getFileSize builds its request the same way.
                int sd_index = urlFile.indexOf("/sd");
                if (-1 == sd_index) {
                    return -1;
                }
                String urlPrefix = urlFile.substring(0, sd_index);
                String urlEncode = urlFile.substring(sd_index + 1, urlFile.length());
                String[] encodeArray = urlEncode.split("/");

                String requestUrl = urlPrefix;
                for (String str : encodeArray) {
                    requestUrl += "/";
                    requestUrl += URLEncoder.encode(str, "UTF-8");
                }
                requestUrl = requestUrl.replace("+", "%20");

                URL myURL = new URL(requestUrl);
                HttpURLConnection httpConnection = (HttpURLConnection) myURL.openConnection();

                RandomAccessFile oSavedFile = null;
                InputStream input = null;
                try {
                oSavedFile = new RandomAccessFile(storePath + "/" + fileName, "rw");
                // Truncating any existing file means each download starts at byte 0, which matches
                // the "bytes=0-" range sent below.
                oSavedFile.setLength(0);

                httpConnection.setRequestProperty("User-Agent", "Internet Explorer");
                String sProperty = "bytes=" + nStartPos + "-";
                httpConnection.setRequestProperty("RANGE", sProperty);
                System.out.println(sProperty);
                input = httpConnection.getInputStream();
                byte[] b = new byte[8192];
                int nRead;
                item++;

                // File-start message: what 0x0B with arg2 0 and a bundle carrying the name, the
                // total count and the 1-based index.
                Message msg = mHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putInt("newfile", 0);
                bundle.putString("fileName", fileName);
                bundle.putInt("filecount", filecount);
                bundle.putInt("item", item);
                msg.setData(bundle);
                msg.arg2 = 0;
                msg.what = 0x0B;
                mHandler.sendMessage(msg);

                while ((nRead = input.read(b)) != -1) {
                    nStartPos = nStartPos + nRead;
                    // Percent done is bytes so far over Content-Length. For example, 8192 of 40960
                    // bytes gives 20. When the size is 0 or negative it stays 0, which avoids
                    // dividing by zero.
                    long count = nEndPos > 0 ? (100 * nStartPos) / nEndPos : 0;
                    Message msg1 = mHandler.obtainMessage();
                    // Progress message: what 0x0B with arg2 1 and the percentage in arg1.
                    msg1.arg1 = (int) count;
                    msg1.arg2 = 1;
                    msg1.what = 0x0B;
                    mHandler.sendMessage(msg1);
                    oSavedFile.write(b, 0, nRead);
                }
                } finally {
                    // These close steps run on both normal end and exception, so the file handle
                    // and connection are released before the next URL or before the error
                    // propagates.
                    if (input != null) {
                        input.close();
                    }
                    if (oSavedFile != null) {
                        oSavedFile.close();
                    }
                    httpConnection.disconnect();
                }
            }
            return 1;
        } else {

            return -1;
        }
    }

    private static boolean checkFileSizeAddFreeSdcard(long nEndPos) {
        long freeSize = getSDFreeSize();
        Log.i(TAG, "freeSize=" + freeSize + "||nEndPos=" + nEndPos);
        // Equal sizes count as too little space.
        if (freeSize <= nEndPos) {
            Log.i(TAG, "手机空间不足，下载失败");
            return false;
        }
        return true;
    }

    /**
     * 取SD卡文件空间大小
     */
    public static long getSDFreeSize() {
        // 取得SD卡文件路径
        File path = Environment.getExternalStorageDirectory();
        // Free bytes are available blocks times block size, multiplied as longs, so large cards do
        // not overflow an int.
        StatFs sf = new StatFs(path.getPath());
        // 获取单个数据块的大小(Byte)
        long blockSize = sf.getBlockSize();
        // 空闲的数据块的数量
        long freeBlocks = sf.getAvailableBlocks();
        // 返回SD卡空闲大小
        return freeBlocks * blockSize; // 单位Byte
    }

    /**
     * 创建文件夹
     * 
     * @param sPath 地址信息
     */
    private static void makedirs(String sPath) {
        // mkdirs creates any missing parents too. Its result is ignored, so a failure shows up
        // later when the file is opened.
        File f = new File(sPath);
        if (!f.exists()) {
            // 根据文件名创建相应的目录
            f.mkdirs();
        }
    }

    public static long getFileSize(String sURL) {
        URL url = null;
        HttpURLConnection conn = null;
        // Returns -1 for a null or empty URL, a URL without "/sd", a missing Content-Length header
        // or any exception. Returns -2 for status 400 or higher. Otherwise it returns the header
        // value.
        long nFileLength = -1;

        try {
            if (null == sURL || "".equalsIgnoreCase(sURL)) {
                return -1;
            }

            int sd_index = sURL.indexOf("/sd");
            if (-1 == sd_index) {
                return -1;
            }
            String urlPrefix = sURL.substring(0, sd_index);
            String urlEncode = sURL.substring(sd_index + 1, sURL.length());
            String[] encodeArray = urlEncode.split("/");

            String requestUrl = urlPrefix;
            for (String str : encodeArray) {
                requestUrl += "/";
                requestUrl += URLEncoder.encode(str, "UTF-8");
            }
            requestUrl = requestUrl.replace("+", "%20");

            url = new URL(requestUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("User-Agent", "Internet Explorer");
            // getResponseCode sends the request with the default GET method. This size probe is
            // therefore a separate round trip from the download itself.
            int responseCode = conn.getResponseCode();

            if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                // 连接出错
                return -2;
            }
            // Header index 0 is the status line, so the scan starts at 1. A null key means the
            // headers are exhausted; names are compared case-insensitively.
            for (int i = 1;; i++) {
                String sHeader = conn.getHeaderFieldKey(i);
                if (sHeader == null) {
                    break;
                }
                if (sHeader.equalsIgnoreCase("Content-Length")) {
                    // A non-numeric value throws NumberFormatException, which the generic catch
                    // absorbs, leaving -1.
                    nFileLength = Long.parseLong(conn.getHeaderField(sHeader));
                    break;
                }
            }
        } catch (IOException e) {
            Log.d(TAG, "IOException");
            e.printStackTrace();
        } catch (Exception e) {
            Log.d(TAG, "Exception");
            e.printStackTrace();
        } finally {
            if (conn != null) {
                // Runs on the early returns as well, so every opened connection is disconnected.
                conn.disconnect();
            }
        }

        return nFileLength;
    }

    /**
     * Sends 522 only when downLoadFile returns 1. Results 0 and -1 both map to 521, and so does an
     * exception, after any queued 522 is removed.
     */
    public static void shareDownFile(final Handler mHandler, final List<String> urlStr, final String storePath) {
        new Thread() {
            public void run() {
                try {
                    Message msg = new Message();
                    if (DownLoadFile.downLoadFile(mHandler, urlStr, storePath) == 1) {
                        msg.what = 522;
                        mHandler.sendMessage(msg);
                    } else {
                        mHandler.sendEmptyMessage(521);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.removeMessages(522, null);
                    mHandler.sendEmptyMessage(521);
                }
            }
        }.start();
    }

    /**
     * 云空间下载文件
     */
    public static void magicBoxshareDownFile(final Handler mHandler, final List<String> urlStr, final String storePath) {
        // Same flow as shareDownFile but with codes 523 for success and 524 for every other
        // outcome.
        new Thread() {
            public void run() {
                try {
                    Message msg = new Message();
                    if (DownLoadFile.downLoadFile(mHandler, urlStr, storePath) == 1) {
                        msg.what = 523;
                        mHandler.sendMessage(msg);
                    } else {
                        mHandler.sendEmptyMessage(524);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.removeMessages(523, null);
                    mHandler.sendEmptyMessage(524);
                }
            }
        }.start();
    }
}
