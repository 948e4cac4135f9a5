/*
 * Callback that ConnectionObservable.notifyLogin calls once on each registered observer.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.base.service.receiver;

/**
 * 网络连接（登录）状态的观察者
 */
public interface ConnectionObserver {
    void onLogin();
}
