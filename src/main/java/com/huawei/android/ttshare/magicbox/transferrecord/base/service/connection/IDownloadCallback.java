package com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection;

import com.huawei.android.ttshare.magicbox.transferrecord.base.exception.SDNotEnouchSpaceException;
import com.huawei.android.ttshare.magicbox.transferrecord.base.exception.SDUnavailableException;

import java.io.RandomAccessFile;

/**
 * 下载任务回调
 */
public interface IDownloadCallback extends IHttpCallback {
    void startDownloadCallback();

    void successDownloadCallback();

    void canceledCallback(boolean isNeed);

    void pausedCallback(boolean isNeed);

    void onProgressChanged(long getLength, long totalLength, DownloadTask task);

    RandomAccessFile createFile(long fileLength) throws SDUnavailableException, SDNotEnouchSpaceException;
}
