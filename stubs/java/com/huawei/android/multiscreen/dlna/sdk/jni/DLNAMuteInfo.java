/*
 * Stand-in (stubs/) for the DLNA SDK's mute result (com.huawei.android.multiscreen.dlna.sdk.jni,
 * the maker's native UPnP stack, not available): the answer of a RenderingControl GetMute action,
 * return code (0 = ok) and the current mute.
 */
package com.huawei.android.multiscreen.dlna.sdk.jni;

public class DLNAMuteInfo {

    private int returnValue;

    private boolean currentMute;

    public DLNAMuteInfo(int returnValue, boolean currentMute) {
        this.returnValue = returnValue;
        this.currentMute = currentMute;
    }

    public int getReturnValue() {
        return returnValue;
    }

    public boolean getCurrentMute() {
        return currentMute;
    }
}
