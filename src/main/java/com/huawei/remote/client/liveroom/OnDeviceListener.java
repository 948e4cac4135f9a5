package com.huawei.remote.client.liveroom;

import com.huawei.remote.liveroom.DeviceInfo;

import java.util.List;

/**
 * Discovery events of LiveRoomCtrl, delivered on the main thread.
 */
public interface OnDeviceListener {

    void onWifiEnable(boolean enable);

    void onDiscoverStart();

    void onDiscoverSuccess(List<DeviceInfo> devList);

    void onDiscoverFailed();

    void onConnectedDeviceInfoChanged(DeviceInfo oldDevice, DeviceInfo newDevice);
}
