/*
 * Fetches one URL into a file by splitting it into byte ranges that parallel threads write into
 * one shared ".part" file, which is then renamed onto the target. download() first probes with
 * "Range: bytes=0-". A 206 answer with a known length starts up to three range threads; any other
 * answer makes one thread read the whole body. Each fetch opens its own RandomAccessFile and
 * writes at its own offset, so ranges do not overlap. Failures from any thread go through fail(),
 * which keeps only the first; that shared mError also stops the other read loops and decides
 * whether the part file is renamed or deleted.
 */
package com.huawei.android.ttshare.ui.download;

import android.graphics.Bitmap;

import com.huawei.android.ttshare.util.DebugLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads one URL into a file with several threads, each fetching a byte range (HTTP Range)
 * into a temporary file in the temp dir; the finished temporary file is renamed to the target.
 * A server that does not tell the length or ignores ranges is read by one thread. download()
 * blocks until the end and reports the outcome to the listener.
 */
public class MultiThreadDownloader {
    private static final String TAG = "IShare.MultiThreadDownloader";

    public static final int ERROR_NONE = 0;

    public static final int ERROR_CONNECT = 1;

    public static final int ERROR_HTTP = 2;

    public static final int ERROR_IO = 3;

    /**
     * Upper bound on the range threads. Fewer run when the length is tiny: for length 2, block is
     * 1 and only ranges 0-0 and 1-1 are fetched.
     */
    private static final int THREAD_COUNT = 3;

    /**
     * Milliseconds, used for both the connect and the read timeout of every connection.
     */
    private static final int TIMEOUT = 10000;

    private final URL mUrl;

    private final File mFile;

    private String mTempDir;

    private MultiDownloadListener mListener;

    private Bitmap mDefaultBitmap;

    /**
     * Written only through fail() and read by every fetch thread without a lock, hence volatile.
     */
    private volatile int mError = ERROR_NONE;

    private volatile Object mErrorDetail;

    public MultiThreadDownloader(URL url, File file) {
        mUrl = url;
        mFile = file;
    }

    public void setTempDir(String tempDir) {
        mTempDir = tempDir;
    }

    public void setMListener(MultiDownloadListener listener) {
        mListener = listener;
    }

    /**
     * The picture the caller shows when the download fails.
     */
    public void setDefaultBitmap(Bitmap bitmap) {
        mDefaultBitmap = bitmap;
    }

    public Bitmap getDefaultBitmap() {
        return mDefaultBitmap;
    }

    public void download() {
        File dir = mTempDir != null ? new File(mTempDir) : mFile.getParentFile();
        File temp = new File(dir, mFile.getName() + ".part");
        try {
            // dir is null only when no temp dir is set and mFile has no parent; temp is then
            // resolved against the working directory.
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            if (mFile.getParentFile() != null && !mFile.getParentFile().exists()) {
                mFile.getParentFile().mkdirs();
            }
            long length = -1;
            boolean ranges = false;
            HttpURLConnection conn = open();
            try {
                // Asking for the whole file as a range makes the status reveal range support: 206
                // means ranges work, 200 means the header was ignored.
                conn.setRequestProperty("Range", "bytes=0-");
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    // The listener is told here and the method returns, so the final callback
                    // below is skipped and the outcome is reported once.
                    fail(ERROR_HTTP, Integer.valueOf(code));
                    if (mListener != null) {
                        mListener.onError(this, mError, mErrorDetail);
                    }
                    return;
                }
                // -1 when the server sends no length.
                length = conn.getContentLength();
                ranges = code == HttpURLConnection.HTTP_PARTIAL;
            } finally {
                conn.disconnect();
            }

            // Pre-sizing the part file lets each thread seek to its offset before earlier ranges
            // exist. The handle is closed at once because every fetch opens its own.
            RandomAccessFile raf = new RandomAccessFile(temp, "rw");
            if (length > 0) {
                raf.setLength(length);
            }
            raf.close();

            // Single-stream fallback: end -1 sends no Range header and writes from offset 0.
            if (!ranges || length <= 0) {
                fetch(temp, 0, -1);
            } else {
                // Ceiling division so the blocks cover every byte; length 10 gives block 4 and
                // ranges 0-3, 4-7, 8-9.
                long block = (length + THREAD_COUNT - 1) / THREAD_COUNT;
                List<Thread> threads = new ArrayList<Thread>();
                for (int i = 0; i < THREAD_COUNT; i++) {
                    final long start = i * block;
                    final long end = Math.min(length, start + block) - 1;
                    if (start > end) {
                        break;
                    }
                    final File target = temp;
                    Thread t = new Thread() {
                        @Override
                        public void run() {
                            fetch(target, start, end);
                        }
                    };
                    threads.add(t);
                    t.start();
                }
                // Every thread is joined before mError is read, so all writes and failures are in
                // before the rename decision.
                for (Thread t : threads) {
                    t.join();
                }
            }
            if (mError == ERROR_NONE) {
                // Removes an existing copy so the rename onto that name can succeed.
                if (mFile.exists()) {
                    mFile.delete();
                }
                if (!temp.renameTo(mFile)) {
                    fail(ERROR_IO, "rename " + temp + " to " + mFile);
                }
            }
        } catch (IOException e) {
            // Any I/O error of the probe or the file setup is reported as a connection error.
            fail(ERROR_CONNECT, e);
        } catch (InterruptedException e) {
            fail(ERROR_IO, e);
        } finally {
            // After a failure the partial file is removed. After success it has already been
            // renamed away.
            if (temp.exists() && mError != ERROR_NONE) {
                temp.delete();
            }
        }
        if (mListener != null) {
            mListener.onError(this, mError, mErrorDetail);
        }
    }

    private HttpURLConnection open() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    /**
     * Writes bytes start..end (end -1: to the end of the stream) at their place in the file.
     */
    private void fetch(File target, long start, long end) {
        HttpURLConnection conn = null;
        RandomAccessFile raf = null;
        try {
            conn = open();
            // A negative end sends no Range header, so the whole body is read.
            if (end >= 0) {
                conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                fail(ERROR_HTTP, Integer.valueOf(code));
                return;
            }
            raf = new RandomAccessFile(target, "rw");
            raf.seek(start);
            InputStream in = conn.getInputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Checking mError on each pass stops this thread soon after any other thread fails.
            while (mError == ERROR_NONE && (n = in.read(buffer)) != -1) {
                raf.write(buffer, 0, n);
            }
            in.close();
        } catch (IOException e) {
            DebugLog.w(TAG, "fetch " + mUrl + " " + start + "-" + end, e);
            fail(ERROR_IO, e);
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Synchronized so two threads failing together cannot interleave; the first code and its
     * detail are kept, later ones dropped.
     */
    private synchronized void fail(int code, Object detail) {
        if (mError == ERROR_NONE) {
            mError = code;
            mErrorDetail = detail;
        }
    }
}
