/*
 * Callback interface whose one method takes a DownloadItem and returns nothing.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.logic.download;

import com.huawei.android.ttshare.magicbox.transferrecord.model.download.DownloadItem;

/**
 * 下载成功后的回调
 */
public interface IDownloadSuccessCallBack {
    void execute(DownloadItem item);
}
