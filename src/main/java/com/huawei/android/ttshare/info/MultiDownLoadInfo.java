package com.huawei.android.ttshare.info;

/**
 * A finished multi-thread download: the url it came from and the file it was saved to.
 */
public class MultiDownLoadInfo {

    private String downLoadUrl;

    private String savePath;

    public String getDownLoadUrl() {
        return downLoadUrl;
    }

    public void setDownLoadUrl(String downLoadUrl) {
        this.downLoadUrl = downLoadUrl;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }
}
