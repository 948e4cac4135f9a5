/*
 * Keeps one process-wide list of login observers and calls each of them when notifyLogin runs.
 * Adding and removing observers lock the instance. Adding ignores null and any observer already in
 * the list.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.base.service.receiver;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络连接（登录）状态的被观察者，单例
 */
public class ConnectionObservable {

    private static ConnectionObservable instance = new ConnectionObservable();

    private final List<ConnectionObserver> observers = new ArrayList<ConnectionObserver>();

    public static ConnectionObservable getInstance() {
        return instance;
    }

    public synchronized void addObserver(ConnectionObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void deleteObserver(ConnectionObserver observer) {
        observers.remove(observer);
    }

    /**
     * 通知所有观察者已登录
     */
    public void notifyLogin() {
        List<ConnectionObserver> copy;
        // The list is copied under the lock and the callbacks run outside it, on the caller's
        // thread. An observer can then add or remove itself from onLogin without breaking the
        // loop.
        synchronized (this) {
            copy = new ArrayList<ConnectionObserver>(observers);
        }
        for (ConnectionObserver observer : copy) {
            observer.onLogin();
        }
    }
}
