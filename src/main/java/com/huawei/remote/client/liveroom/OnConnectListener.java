package com.huawei.remote.client.liveroom;

import com.huawei.remote.liveroom.DeviceInfo;

/**
 * Connection events of LiveRoomCtrl, delivered on the main thread.
 */
public interface OnConnectListener {

    void onConnectStart(DeviceInfo device);

    void onConnected(DeviceInfo device);

    void onConnectFailed(DeviceInfo device);

    void onDisconnect(DeviceInfo device);
}
