package com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection;

import org.apache.http.Header;

/**
 * 普通请求回调：收到应答的头信息
 */
public interface IRequestCallback extends IHttpCallback {
    void onReceiveData(Header[] allHeader);
}
