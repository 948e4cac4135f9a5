/*
 * Holds one download record: the source file (filePath), where it is saved, its size and progress,
 * a status code and display fields. It also carries runtime objects that are not persisted: the
 * request, the handler and the task handle. Identity in equals and hashCode rests on filePath
 * alone, so any collection lookup by equals matches items that have the same filePath.
 * isDownloading and isPaused read status while holding syncStateCtrl, but setStatus and the public
 * status field write it without that lock. instanceToCV turns the persisted fields into
 * ContentValues for a database row.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.model.download;

import android.content.ContentValues;
import android.os.Handler;

import com.huawei.android.ttshare.magicbox.transferrecord.base.service.threadpool.TaskHandle;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.request.Request;
import com.huawei.android.ttshare.magicbox.transferrecord.model.Module;

/**
 * 下载文件信息实体
 */
public class DownloadItem extends Module {
    public String saveName;
    public String savePath;
    public String userName;
    
    public String fileName;
    public String fileMD5 = "";
    public long fileSize;
    public String filePath;
    public String url;
    public long updatePacSize;

    // 已经开始下载的文件大小
    public long downLen;
    /**
     * Status code. The adapter reads it as 1 downloading, 2 waiting, 3 paused, 4 failed and 5
     * success.
     */
    public int status;
    public String from = "";

    public String fileThumbnailPath;
    private String rate; // update rate of file
    public String fileDownTime; // 下载时间
    public String fileDownDate; // 下载日期
    public int dateDistance;
    public Request downRequest;
    private Handler handler;

    private int childIndex;

    private int fileType; // which type is the file, audio, video ...
    public int orientation = 0;
    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public boolean anyNetwork = false;

    protected TaskHandle taskhandle = null;
    public String errMsg;

    public Boolean isChecked = false;

    /**
     * Monitor for the status reads in isDownloading and isPaused. It is public, so code outside
     * the class can lock the same object.
     */
    public Object syncStateCtrl = new Object();

    /**
     * getLength and setLength are another name for fileSize, so length and fileSize are always the
     * same value.
     */
    public final long getLength() {
        return fileSize;
    }

    public final void setLength(long length) {
        fileSize = length;
    }

    /**
     * Uses filePath only, as equals does, with null counting as 0. With a null filePath the result
     * is 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((filePath == null) ? 0 : filePath.hashCode());
        return result;
    }
    
    /**
     * Only the exact class and filePath are compared, and a null filePath equals only a null one,
     * matching hashCode. A subclass instance never equals a DownloadItem. Progress, status and
     * names are ignored, so two records for the same file are equal.
     */
    @Override
    public boolean equals(Object obj) {
        boolean retVal = true;
        if (this == obj) {
            return retVal;
        }

        if (obj == null) {
            return !retVal;
        }

        if (getClass() != obj.getClass()) {
            return !retVal;
        }

        DownloadItem other = (DownloadItem) obj;
        if (filePath == null) {
            if (other.filePath != null) {
                return !retVal;
            }
        } else if (!filePath.equals(other.filePath)) {
            return !retVal;
        }
        
        return retVal;
    }

    public Boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(Boolean isChecked) {
        this.isChecked = isChecked;
    }

    public TaskHandle getTaskHandle() {
        return taskhandle;
    }

    public void setTaskHandle(TaskHandle task) {
        taskhandle = task;
    }

    public long getDownLen() {
        return downLen;
    }

    public void setDownLen(long downLen) {
        this.downLen = downLen;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setChildIndex(int index) {
        this.childIndex = index;
    }

    public int getChildIndex() {
        return this.childIndex;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getFileType() {
        return fileType;
    }
    
    /**
     * Both status checks take syncStateCtrl, so a writer that holds the same lock cannot change
     * status during the read.
     */
    public boolean isDownloading() {
        boolean isdownloadflag;
        
        synchronized (syncStateCtrl) {
            // 1 = downloading
            isdownloadflag = status == 1;
        }
        
        return isdownloadflag;
    }
    
    public boolean isPaused() {
        boolean isPauseflag;

        synchronized (syncStateCtrl) {
            // 3 = paused
            isPauseflag = status == 3;
        }

        return isPauseflag;
    }
    
    /**
     * Builds the stored row. userName comes from FusionField.UID, not from this object's userName
     * field. A null url, time, date, from or MD5 becomes an empty string, while the names, paths
     * and thumbnail path are put as they are. anyNetwork becomes the text "1" or "0" in data1, and
     * fileType goes to data2. downLen, rate and the runtime handles are not stored.
     */
    public ContentValues instanceToCV() {
        ContentValues cv = new ContentValues();
        cv.put("itemName", fileName);
        cv.put("userName", FusionField.UID);
        cv.put("itemSize", fileSize);
        cv.put("filePath", filePath);
        cv.put("savePath", savePath);
        cv.put("saveName", saveName);
        cv.put("itemStatus", status);
        cv.put("downloadURL", url == null ? "" : url);
        cv.put("downloadTime", fileDownTime == null ? "" : fileDownTime);
        cv.put("downloadDate", fileDownDate == null ? "" : fileDownDate);
        cv.put("fileThumbnailPath", fileThumbnailPath);
        cv.put("fromWhere", from == null ? "" : from);
        cv.put("fileMD5", fileMD5 == null ? "" : fileMD5);
        cv.put("data1", anyNetwork ? "1" : "0");
        cv.put("data2", fileType);

        return cv;
    }
}
