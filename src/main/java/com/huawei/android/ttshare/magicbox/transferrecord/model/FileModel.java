/*
 * Plain mutable record of one file's or folder's metadata, with public fields and no behaviour.
 * The boolean flags default to false and the counts to 0 until filled in.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.model;

/**
 * 文件信息实体，用于发起下载
 */
public class FileModel {
    public int _id;
    public String filePath;
    public String fileName;
    public String fileParent;
    public String fileMD5;
    public String fileThumbnailPath;
    public long fileSize;
    public String createTime;
    public String modifyTime;
    public int systemType;
    public int fileType;
    public int fileCount;
    public int dirCount;
    public boolean isDirectory;
    public boolean isGetedInfo;
    public boolean isThumbDownloaded;
}
