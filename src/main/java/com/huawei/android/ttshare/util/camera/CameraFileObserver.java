/*
 * Watches one directory for files that finish being written or are moved in, and passes on those
 * judged to be photos to a registered listener. The path given to the constructor is both watched
 * and used to rebuild full paths from the relative names that events carry. Nothing is reported
 * until setCameraCatchListener has been called, and startWatching, inherited from FileObserver,
 * must still be called before any events arrive.
 */
package com.huawei.android.ttshare.util.camera;

import android.os.FileObserver;

import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.util.FileUtil;

import java.io.File;

public class CameraFileObserver extends FileObserver {

    private static final String TAG = "IShare.Camera";
    private String mRootPath;
    private CameraCatchListener mCameraCatchListener;

    public interface CameraCatchListener {

        public void onCatchPhoto(String path);
    }

    public CameraFileObserver(String path) {

        // By default only close-after-write and moved-in events are requested.
        super(path, FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO);
        this.mRootPath = path;
    }

    public CameraFileObserver(String path, int mask) {

        super(path, mask);
        this.mRootPath = path;

    }

    @Override
    public void onEvent(int event, String path) {

        DebugLog.d(TAG, "onEvent-----$" + event + "," + path);
        // An event's path is relative to the watched folder; for example, root /sdcard/DCIM and
        // name a.jpg give /sdcard/DCIM/a.jpg.
        String filePath = mRootPath + "/" + path;
        DebugLog.i(TAG, "onEvent filePath-----$" + filePath);
        switch (event) {
        case FileObserver.CLOSE_WRITE:
        case FileObserver.MOVED_TO:
            if (mCameraCatchListener != null) {
                File f = new File(filePath);
                int fileStyle = FileUtil.getFileStyle(f);
                // Only files that FileUtil.getFileStyle classifies as 2 or 3 are passed on.
                boolean ck = fileStyle == 3 || fileStyle == 2;
                // 忽略小于2KB的文件
                if (ck && f.length() >= 2 * 1024) {
                    mCameraCatchListener.onCatchPhoto(filePath);
                }
            }
            break;
        default:
            break;
        }
    }

    public void setCameraCatchListener(CameraCatchListener splitImageListener) {

        this.mCameraCatchListener = splitImageListener;
    }
}
