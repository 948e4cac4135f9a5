/*
 * Mutable bean for one file in a backup list: name, path, type, size, MIME type, creation time and
 * state. Each field has a plain getter and setter with no validation. A fresh instance holds Java
 * defaults, so fileType is 0 and matches none of the listed types until it is set.
 */
package com.huawei.android.ttshare.util;

/**
 * One file of a backup list, local or on the box. fileType: 1 image, 2 audio, 3 video;
 * state: 0 new, then the upload or download result code.
 */
public class FileInfo {
    private String fileName;
    private String filePath;
    private int fileType;
    private long filesize;
    private String fileMimeType;
    private long createTime;
    /**
     * 0 is the int default, so a new FileInfo already counts as new without calling setState.
     */
    private int state;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public String getFileMimeType() {
        return fileMimeType;
    }

    public void setFileMimeType(String fileMimeType) {
        this.fileMimeType = fileMimeType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
