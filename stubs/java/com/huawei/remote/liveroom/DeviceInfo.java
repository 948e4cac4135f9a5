/*
 * Stand-in for com.huawei.remote.liveroom.DeviceInfo of the LiveRoom remote-control SDK (the maker's
 * library for its TV boxes, not in the app): a TV box found by LiveRoom.searchDevicesByBroadcast.
 */
package com.huawei.remote.liveroom;

public class DeviceInfo {

    private String mIp;

    private String mName;

    public DeviceInfo(String ip, String name) {
        mIp = ip;
        mName = name;
    }

    public String getIp() {
        return mIp;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return "DeviceInfo [ip=" + mIp + ", name=" + mName + "]";
    }
}
