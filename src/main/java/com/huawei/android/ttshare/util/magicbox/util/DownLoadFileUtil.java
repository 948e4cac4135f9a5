/*
 * Downloads a list of files over HTTP into one local directory on a background thread. It marks
 * each FileInfo with a result state and reports the whole list through DownLoadCallback when done.
 * Callers set the list, directory and callback, then call startDownLoad; closeDownLoadThread
 * clears a volatile flag that both the per-file loop and the per-buffer loop check. For each item
 * the URL is validated, its size is fetched by a separate request in getFileSize, and its path
 * segments after "/sd" are re-encoded. The body is then streamed to a file named after the last
 * URL segment. Index, percent and speed are updated as work proceeds and are exposed through
 * getters for polling.
 */
package com.huawei.android.ttshare.util.magicbox.util;

import android.os.Environment;
import android.util.Log;

import com.huawei.android.ttshare.util.FileInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class DownLoadFileUtil {

    private final int READTIMEOUT = 10000;
    private final static String TAG = "DownLoadFileUtil";
    private String mDownLoadDirPath = null;
    private Thread mDownLoadThread;
    private ArrayList<FileInfo> mFileInfoList;
    private int mDownLoadIndex;
    private int mDownLoadListCount;
    private int mDownLoadSpeed;
    private long mDownLoadPercent;
    /**
     * Set true by startDownLoad and false by closeDownLoadThread. It is volatile so the download
     * thread sees a stop request between buffers. Once it is cleared, the current file is left
     * partly written and its state is not changed.
     */
    private volatile boolean mCanRun = false;
    private DownLoadCallback mDownLoadCallback;
    /** 重试次数 */
    private int mRetryTimes;
    private static int TOTALRETRYTIME = 3;

    private int mSuccessCount = 0;

    public DownLoadFileUtil() {
        mRetryTimes = TOTALRETRYTIME;
    }

    /**
     * Resets the index to 0 and captures the count at this moment, so items added to the list
     * afterwards are not downloaded. A null list gives a count of zero, so downLoadFiles does no
     * transfers and only reports finish.
     */
    public void setDownLoadList(ArrayList<FileInfo> fileInfoList) {
        mFileInfoList = fileInfoList;
        if (null != mFileInfoList) {
            mDownLoadListCount = mFileInfoList.size();
        } else {
            mDownLoadListCount = 0;
        }
        mDownLoadIndex = 0;
    }

    public void setDownLoadDirPath(String dirPath) {
        mDownLoadDirPath = dirPath;
    }

    public void addDownLoadList() {

    }

    public int getDownLoadListIndex() {
        return mDownLoadIndex;
    }

    public int getDownLoadSpeed() {
        return mDownLoadSpeed;
    }

    public long getDownLoadPercent() {
        return mDownLoadPercent;
    }

    /**
     * Returns the item at the current index. It returns null when no list is set, or once every
     * item has been processed and the index equals the size.
     */
    public FileInfo getDownLoadFileInfo() {
        FileInfo fileInfo = null;
        int size = 0;

        if (mFileInfoList != null) {
            size = mFileInfoList.size();
            if (size > 0 && mDownLoadIndex < size) {
                fileInfo = mFileInfoList.get(mDownLoadIndex);
            }
        }

        return fileInfo;
    }

    private Runnable task = new Runnable() {

        @Override
        public void run() {
            Log.d("backup", "DownLoadFileUtil.....startDownLoad....run()....");
            downLoadFiles();
        }
    };

    /**
     * Each call starts a new thread running downLoadFiles. The flag is set before start so the
     * loop does not exit at once.
     */
    public void startDownLoad() {
        mDownLoadThread = new Thread(task);
        mCanRun = true;
        mDownLoadThread.start();
    }

    /**
     * Runs synchronously on the calling thread; startDownLoad runs it on a worker. The callback
     * receives the list when external storage is mounted and null when it is not, so the callback
     * must be set before this runs.
     */
    public void downLoadFiles() {

        String message;
        String sDStateString = Environment.getExternalStorageState();
        if (sDStateString.equals(Environment.MEDIA_MOUNTED)) {
            Log.d("backup", "DownLoadFileUtil.....downLoadFiles()....."
                    + "mDownLoadDirPath : " + mDownLoadDirPath);
            makedirs(mDownLoadDirPath);

            // Every path through one iteration advances mDownLoadIndex exactly once, which keeps
            // it in step with i for getDownLoadFileInfo.
            for (int i = 0; i < mDownLoadListCount && mCanRun == true; i++) {
                Log.d("backup", "DownLoadFileUtil.....downLoadFiles().....");

                HttpURLConnection conn = null;
                InputStream inStream = null;
                RandomAccessFile randomSaveFile = null;
                FileInfo fileInfo = mFileInfoList.get(i);

                String fileName;
                String fileUrl = fileInfo.getFileName();
                Log.d("backup", "DownLoadFileUtil.....downLoadFiles()....." + "file url : " + fileUrl);
                long fileLength = 0;
                // An item whose URL is null, has no '/', or ends with '/' has no usable file name.
                // It is marked with state 7, the value every failure path here uses.
                if (null == fileUrl) {
                    mFileInfoList.get(mDownLoadIndex).setState(7);
                    mDownLoadIndex++;
                    continue;
                }
                int indexOfFileName = fileUrl.lastIndexOf('/');
                if (-1 == indexOfFileName) {
                    mFileInfoList.get(mDownLoadIndex).setState(7);
                    mDownLoadIndex++;
                    continue;
                }
                if (indexOfFileName == fileUrl.length() - 1) {
                    mFileInfoList.get(mDownLoadIndex).setState(7);
                    mDownLoadIndex++;
                    continue;
                }
                fileName = fileUrl.substring(indexOfFileName + 1);
                // A negative size skips the item; that covers a request failure, an HTTP error
                // status or a missing Content-Length.
                fileLength = getFileSize(fileUrl);
                if (fileLength < 0) {
                    mFileInfoList.get(mDownLoadIndex).setState(7);
                    mDownLoadIndex++;
                    continue;
                }
                // URL-encode every path segment after the "/sd" prefix
                int sd_index = fileUrl.indexOf("/sd");
                if (-1 == sd_index) {
                    Log.d("backup", "DownLoadFileUtil.....downLoadFiles()....." + "file url is error...");
                    mFileInfoList.get(mDownLoadIndex).setState(7);
                    mDownLoadIndex++;
                    continue;
                }
                String strPrefix = fileUrl.substring(0, sd_index);
                // Using sd_index + 1 drops the leading '/', which the loop below adds back before
                // each segment.
                String strAfter = fileUrl.substring(sd_index + 1, fileUrl.length());
                String[] array = strAfter.split("/");
                StringBuilder sb = new StringBuilder();
                sb.append(strPrefix);
                try {
                    for (String string : array) {
                        sb.append("/");
                        sb.append(URLEncoder.encode(string, "UTF-8"));
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Log.d("backup", "DownLoadFileUtil.....downLoadFiles()..." + "UnsupportedEncodingException.....");
                    mFileInfoList.get(mDownLoadIndex).setState(7);
                    mDownLoadIndex++;
                    continue;
                }
                fileUrl = sb.toString();
                fileUrl = fileUrl.replace("+", "%20");
                long pos = 0;

                Log.d("backup", "DownLoadFileUtil.....downLoadFiles()....." + "start try download.....");

                try {
                    URL url = new URL(fileUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    message = "........write file == " + mDownLoadDirPath + File.separator + fileName;
                    Log.d("backup", message);

                    // The old file is deleted first because mode "rw" does not truncate, so a
                    // longer old file would otherwise keep its trailing bytes.
                    removeExistFile(mDownLoadDirPath + File.separator + fileName);

                    randomSaveFile = new RandomAccessFile(mDownLoadDirPath + File.separator + fileName, "rw");

                    conn.setRequestProperty("User-Agent", "Internet Explorer");
                    conn.setReadTimeout(READTIMEOUT);
                    // pos is always 0 here, so the range asks for the whole body from the start.
                    String sProperty = "bytes=" + pos + "-";
                    conn.setRequestProperty("RANGE", sProperty);
                    inStream = conn.getInputStream();
                    byte[] buffer = new byte[8192];
                    int temp = 0;
                    int count = 0;
                    mDownLoadPercent = 0;
                    while (mCanRun == true && (temp = inStream.read(buffer)) != -1) {
                        Long startTime = System.currentTimeMillis();
                        randomSaveFile.write(buffer, 0, temp);
                        Long endTime = System.currentTimeMillis();

                        // Speed is bytes per millisecond of the local write only, not of the
                        // network read: 8192 bytes written in 4 ms gives 2048. A write that takes
                        // under 1 ms leaves the previous value.
                        count = (int) (endTime - startTime);
                        pos += temp;
                        // This is an integer percent of the size from getFileSize; for example,
                        // 4096 of 16384 bytes gives 25. A size of 0 with data read throws
                        // ArithmeticException, which the catch below turns into state 7.
                        mDownLoadPercent = 100 * pos / fileLength;
                        if (0 != count) {
                            mDownLoadSpeed = temp / count;
                        }
                    }
                    // Reaching here with the flag still set means the stream ended. The item is
                    // then marked with state 6 and percent is forced to 100, while a stopped
                    // transfer skips this and keeps its earlier state.
                    if (mCanRun)
                    {
                        mDownLoadPercent = 100;
                        mSuccessCount++;
                        mFileInfoList.get(mDownLoadIndex).setState(6);
                        Log.d("backup", "DownLoadFileUtil.....downLoadFiles()....." + "success.....");
                    }
                    inStream.close();
                    randomSaveFile.close();
                    conn.disconnect();

                } catch (Exception e) {
                    Log.d("backup", "DownLoadFileUtil.....downLoadFiles()....." + "catch exception.....");
                    // Any failure after the file was opened leaves the partial file on disk.
                    mFileInfoList.get(mDownLoadIndex).setState(7);
                    e.printStackTrace();
                } finally {
                    // Repeats the closes for paths where the try block exited early; on the
                    // success path these objects were already closed above.
                    try {
                        if (null != inStream) {
                            inStream.close();
                        }
                        if (null != randomSaveFile) {
                            randomSaveFile.close();
                        }
                        if (null != conn) {
                            conn.disconnect();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                mDownLoadIndex++;
            }
            Log.d("backup", "DownLoadFileUtil.....downLoad end..........");
            // Reached both when the list is exhausted and when closeDownLoadThread stopped the
            // loop. The per-item states show which files completed.
            mDownLoadCallback.onDownLoadFinish(mFileInfoList);

        } else {
            Log.d("backup", "DownLoadFileUtil.....there is no sdcard.....");
            mDownLoadCallback.onDownLoadFinish(null);
        }
    }

    private void removeExistFile(String filepath) {

        Log.d("backup", "DownLoadFileUtil.....removeExistFile.....");
        File file = new File(filepath);
        if (file.exists()) {
            file.delete();
        }
    }

    private void makedirs(String sPath) {
        File fileDir = null;
        fileDir = new File(sPath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
    }

    /**
     * Returns the Content-Length of the URL after the same "/sd" path encoding that downLoadFiles
     * applies. It returns -2 for an HTTP status of 400 or above. It returns -1 for a null or empty
     * URL, a URL without "/sd", a missing header, or any exception. It opens its own connection,
     * which the finally block disconnects.
     */
    private long getFileSize(String sURL) {
        int nFileLength = -1;
        HttpURLConnection urlcon = null;
        try {
            if (sURL == null || "".equalsIgnoreCase(sURL)) {
                return -1;
            } else {
                // URL-encode every path segment after the "/sd" prefix
                int sd_index = sURL.indexOf("/sd");
                if (-1 == sd_index) {
                    return -1;
                }
                String strPrefix = sURL.substring(0, sd_index);
                String strAfter = sURL.substring(sd_index + 1, sURL.length());
                String[] array = strAfter.split("/");
                StringBuilder sb = new StringBuilder();
                sb.append(strPrefix);

                for (String string : array) {
                    sb.append("/");
                    sb.append(URLEncoder.encode(string, "UTF-8"));
                }
                sURL = sb.toString();
                sURL = sURL.replace("+", "%20");
                URL url = new URL(sURL);
                urlcon = (HttpURLConnection) url.openConnection();
                urlcon.setRequestProperty("User-Agent", "Internet Explorer");
                urlcon.setReadTimeout(READTIMEOUT);
                int nState = urlcon.getResponseCode();
                if (nState >= HttpURLConnection.HTTP_BAD_REQUEST) {
                    System.err.println("Error Code : " + nState);
                    return -2;
                }
                // Header keys are scanned from index 1 because a null key ends the scan, and index
                // 0 is the status line, whose key is null.
                int i = 1;
                while (true) {
                    String sHeader = urlcon.getHeaderFieldKey(i);
                    if (sHeader == null) {
                        break;
                    }
                    // Matched ignoring case. A value over Integer.MAX_VALUE fails parseInt, and
                    // the catch then returns -1.
                    if (sHeader.equalsIgnoreCase("Content-Length")) {
                        nFileLength = Integer.parseInt(urlcon.getHeaderField(sHeader));
                        break;
                    }
                    i++;
                }
                urlcon.disconnect();
            }
        } catch (SocketTimeoutException e) {
            nFileLength = -1;
            e.printStackTrace();
        } catch (IOException e) {
            nFileLength = -1;
            e.printStackTrace();
        } catch (Exception e) {
            nFileLength = -1;
            e.printStackTrace();
        } finally {
            if (null != urlcon) {
                urlcon.disconnect();
            }
        }
        return nFileLength;
    }

    /**
     * closeDownLoadThread. <BR>
     * Close downLoad thread
     */
    public void closeDownLoadThread() {
        // Only requests a stop: the worker finishes its current buffer and then still calls the
        // callback with the list.
        mCanRun = false;
    }

    /**
     * setCallBack. <BR>
     * Set callback method, make sure call back method is not NULL
     * 
     * @param downLoadCallback
     *            the call back instance
     */
    public void setCallBack(DownLoadCallback downLoadCallback) {
        mDownLoadCallback = downLoadCallback;
    }

    /**
     * DownLoadCallback.
     * <P>
     * Description: Call back interface
     * </P>
     */
    public interface DownLoadCallback {
        /**
         * onDownLoadFinish. <BR>
         * Call back after downLoadFiles method
         * 
         * @param fileInfoList
         */
        void onDownLoadFinish(ArrayList<FileInfo> fileInfoList);
    }
}
