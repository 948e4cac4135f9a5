/*
 * Stand-in (stubs/) for the DLNA SDK's volume result (com.huawei.android.multiscreen.dlna.sdk.jni,
 * the maker's native UPnP stack, not available): the answer of a RenderingControl GetVolume action,
 * return code (0 = ok) and the current volume 0..100.
 */
package com.huawei.android.multiscreen.dlna.sdk.jni;

public class DLNAVolumeInfo {

    private int returnValue;

    private int currentVolume;

    public DLNAVolumeInfo(int returnValue, int currentVolume) {
        this.returnValue = returnValue;
        this.currentVolume = currentVolume;
    }

    public int getReturnValue() {
        return returnValue;
    }

    public int getCurrentVolume() {
        return currentVolume;
    }
}
