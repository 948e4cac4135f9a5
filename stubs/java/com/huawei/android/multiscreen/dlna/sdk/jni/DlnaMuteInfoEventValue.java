/*
 * Stand-in (stubs/) for the DLNA SDK's mute event (com.huawei.android.multiscreen.dlna.sdk.jni,
 * the maker's native UPnP stack, not available): a renderer's RenderingControl LastChange event
 * carrying its new mute, as the SDK hands it to ListenerManager.notifyMuteListener.
 */
package com.huawei.android.multiscreen.dlna.sdk.jni;

public class DlnaMuteInfoEventValue {

    private int deviceId;

    private boolean currentMute;

    public DlnaMuteInfoEventValue(int deviceId, boolean currentMute) {
        this.deviceId = deviceId;
        this.currentMute = currentMute;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public boolean getCurrentMute() {
        return currentMute;
    }
}
