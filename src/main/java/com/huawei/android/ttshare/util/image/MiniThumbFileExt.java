package com.huawei.android.ttshare.util.image;

import android.net.Uri;
import android.os.Environment;

import com.huawei.android.ttshare.util.DebugLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

/**
 * Reads the media store's micro-thumbnail cache file of a thumbnails uri
 * (DCIM/.thumbnails/.thumbdata3-&lt;hash of the uri&gt;): one fixed-size record per media id, made of
 * a present flag byte, the magic number (long), the jpeg length (int) and the jpeg bytes. The
 * platform's own reader is hidden, so this is the app's copy of it (reading only).
 */
public class MiniThumbFileExt {
    private static final String TAG = "IShare.MiniThumbFileExt";

    private static final int MINI_THUMB_DATA_FILE_VERSION = 3;

    public static final int BYTES_PER_MINTHUMB = 10000;

    private static final int HEADER_SIZE = 1 + 8 + 4;

    private static final HashMap<String, MiniThumbFileExt> sThumbFiles = new HashMap<String, MiniThumbFileExt>();

    private final Uri mUri;

    private RandomAccessFile mMiniThumbFile;

    public static synchronized MiniThumbFileExt instance(Uri uri) {
        String type = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : uri.toString();
        MiniThumbFileExt file = sThumbFiles.get(type);
        if (file == null) {
            file = new MiniThumbFileExt(Uri.parse("content://media/external/" + type + "/media"));
            sThumbFiles.put(type, file);
        }
        return file;
    }

    private MiniThumbFileExt(Uri uri) {
        mUri = uri;
    }

    private String randomAccessFilePath(int version) {
        String directoryName = Environment.getExternalStorageDirectory().toString() + "/DCIM/.thumbnails";
        return directoryName + "/.thumbdata" + version + "-" + mUri.hashCode();
    }

    private RandomAccessFile miniThumbDataFile() {
        if (mMiniThumbFile == null) {
            File f = new File(randomAccessFilePath(MINI_THUMB_DATA_FILE_VERSION));
            if (f.exists()) {
                try {
                    mMiniThumbFile = new RandomAccessFile(f, "r");
                } catch (IOException e) {
                    DebugLog.w(TAG, "open " + f, e);
                }
            }
        }
        return mMiniThumbFile;
    }

    /**
     * The magic number stored for the id, 0 when the file holds no thumbnail for it.
     */
    public synchronized long getMagic(long id) {
        RandomAccessFile r = miniThumbDataFile();
        if (r == null) {
            return 0;
        }
        long pos = id * BYTES_PER_MINTHUMB;
        try {
            if (pos + HEADER_SIZE > r.length()) {
                return 0;
            }
            r.seek(pos);
            if (r.readByte() == 1) {
                return r.readLong();
            }
        } catch (IOException e) {
            DebugLog.w(TAG, "getMagic " + id, e);
        }
        return 0;
    }

    /**
     * Copies the id's jpeg bytes into data; null when there are none or they do not fit.
     */
    public synchronized byte[] getMiniThumbFromFile(long id, byte[] data) {
        RandomAccessFile r = miniThumbDataFile();
        if (r == null) {
            return null;
        }
        long pos = id * BYTES_PER_MINTHUMB;
        try {
            if (pos + HEADER_SIZE > r.length()) {
                return null;
            }
            r.seek(pos);
            byte flag = r.readByte();
            r.readLong();
            int length = r.readInt();
            if (flag != 1 || length <= 0 || length > data.length || length > BYTES_PER_MINTHUMB - HEADER_SIZE) {
                return null;
            }
            r.readFully(data, 0, length);
            return data;
        } catch (IOException e) {
            DebugLog.w(TAG, "getMiniThumbFromFile " + id, e);
        }
        return null;
    }

    public synchronized void deactivate() {
        if (mMiniThumbFile != null) {
            try {
                mMiniThumbFile.close();
            } catch (IOException e) {
            }
            mMiniThumbFile = null;
        }
    }
}
