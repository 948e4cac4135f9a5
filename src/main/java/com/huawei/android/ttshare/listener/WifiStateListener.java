package com.huawei.android.ttshare.listener;

/**
 * Told by ListenerManager when Wi-Fi connects, is lost or changes network.
 */
public interface WifiStateListener {
    void wifiConnected();

    void wifiLost();

    void wifiChanged();
}
