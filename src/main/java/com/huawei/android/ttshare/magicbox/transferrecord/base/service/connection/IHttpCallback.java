package com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection;

/**
 * HTTP任务结果回调
 */
public interface IHttpCallback {
    void onTimeOut(int id, String timeOutDesc);

    void onConnError(int id, String connErrorDesc);

    void onError(int errCode, String errDesc);
}
