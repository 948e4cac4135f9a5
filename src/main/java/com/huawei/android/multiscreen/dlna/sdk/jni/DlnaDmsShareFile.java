/*
 * Holds a shared file's normalized path and its name, with both lengths computed once in the
 * constructor, plus a link to the directory that owns it. Directories extend this class and
 * override isDirectory, clone, clear and getAllOrPartFlag.
 */
package com.huawei.android.multiscreen.dlna.sdk.jni;

import com.huawei.android.ttshare.util.DebugLog;

import java.io.File;

/**
 * @className DlnaDmsShareFile
 * @describe some file info will to share
 */
public class DlnaDmsShareFile implements Cloneable {
    private static final String TAG = "IShare.DLNA.DlnaDmsShareFile";
    private String fileName;
    private int fileNameLength;
    private String path;
    private int pathLength;
    private DlnaDmsShareDir parentDir;

    public DlnaDmsShareFile(String _path) {
        // setPath runs first because the name and both lengths come from the stored path:
        // "/sdcard/Music/" becomes "/sdcard/Music" (length 13), which gives the name "Music"
        // (length 5).
        this.setPath(_path);
        this.setPathLength(path == null ? 0 : path.length());
        this.setFileName(getNameByPath(path));
        this.setFileNameLength(fileName != null ? fileName.length() : 0);
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileNameLength(int fileNameLength) {
        this.fileNameLength = fileNameLength;
    }

    public int getFileNameLength() {
        return this.fileNameLength;
    }

    public void setPath(String _path) {
        // Only one trailing slash is removed, and null and the root "/" are kept as given.
        if (null == _path || _path.equals("/") || !_path.endsWith("/")) {
            this.path = _path;
        } else {
            this.path = _path.substring(0, _path.length() - 1);
        }
    }

    public String getPath() {
        return this.path;
    }

    public void setPathLength(int pathLength) {
        this.pathLength = pathLength;
    }

    public int getPathLength() {
        return this.pathLength;
    }

    /**
     * @Title: getParentPath
     * @Description: return parent dir path
     * @return String
     */
    public String getParentPath() {
        String parentPath = path;
        // Null and "/" are returned unchanged; otherwise "/sdcard/Music" gives "/sdcard".
        if (null != path && !path.equals("/")) {
            parentPath = new File(path).getParentFile().getAbsolutePath();
        }
        return parentPath;
    }

    /**
     * @Title: getNameByPath
     * @Description: return dir name according to dir path
     * @return String
     */
    private String getNameByPath(String _path) {
        String name = _path;
        if (_path != null) {
            // Searches by character code 47 and keeps what follows; with no match pos is -1 and
            // substring(0) keeps the whole string.
            int pos = _path.lastIndexOf(47);
            name = _path.substring(pos + 1);
        }

        return name;
    }

    public boolean isDirectory() {
        return false;
    }

    /**
     * Makes a shallow copy with Object.clone, so parentDir still points at the source's directory
     * until addChild resets it. The class implements Cloneable, so the catch branch, which would
     * return null, is not reached.
     */
    public DlnaDmsShareFile clone() {
        DlnaDmsShareFile clone = null;
        try {
            clone = (DlnaDmsShareFile) super.clone();
        } catch (CloneNotSupportedException exception) {
            DebugLog.w(TAG, "", exception);
        }

        return clone;
    }

    /**
     * parentDir is kept, so a cleared entry still links to its directory.
     */
    public void clear() {
        this.fileName = null;
        this.fileNameLength = 0;
        this.path = null;
        this.pathLength = 0;
    }

    /**
     * Plain files always report ALL_SHARE_FLAG (1), and DlnaDmsShareDir overrides this with its
     * stored flag.
     */
    public int getAllOrPartFlag() {
        return DlnaDmsShareDir.ALL_SHARE_FLAG;
    }

    public void setParentDir(DlnaDmsShareDir parentDir) {
        this.parentDir = parentDir;
    }

    public DlnaDmsShareDir getParentDir() {
        return parentDir;
    }
}
