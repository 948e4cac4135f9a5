package com.huawei.remote.client.liveroom;

/**
 * Requests the target end sends back to the phone, delivered on the main thread.
 */
public interface OnRemoteListener {

    void showKeyboard(String devType);
}
