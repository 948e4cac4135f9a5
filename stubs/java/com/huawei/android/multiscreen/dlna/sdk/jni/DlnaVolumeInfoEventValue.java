/*
 * Stand-in (stubs/) for the DLNA SDK's volume event (com.huawei.android.multiscreen.dlna.sdk.jni,
 * the maker's native UPnP stack, not available): a renderer's RenderingControl LastChange event
 * carrying its new volume, as the SDK hands it to ListenerManager.notifyVolumeListener.
 */
package com.huawei.android.multiscreen.dlna.sdk.jni;

public class DlnaVolumeInfoEventValue {

    private int deviceId;

    private int currentVol;

    public DlnaVolumeInfoEventValue(int deviceId, int currentVol) {
        this.deviceId = deviceId;
        this.currentVol = currentVol;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public int getCurrentVol() {
        return currentVol;
    }
}
