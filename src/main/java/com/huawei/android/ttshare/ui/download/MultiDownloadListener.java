package com.huawei.android.ttshare.ui.download;

/**
 * Told how a MultiThreadDownloader's download ended: errCode 0 when the file is complete, else one
 * of MultiThreadDownloader's ERROR_* codes with a detail (the exception or the HTTP status).
 */
public interface MultiDownloadListener {
    void onError(MultiThreadDownloader downloader, int errCode, Object detail);
}
