/*
 * Stand-in (stubs/) for the DLNA SDK's transport info result (com.huawei.android.multiscreen.dlna.sdk.jni,
 * the maker's native UPnP stack, not available). It holds the answer of a GetTransportInfo action:
 * the return code (0 = ok), the transport state and the transport status.
 */
package com.huawei.android.multiscreen.dlna.sdk.jni;

public class DLNATransportInfo {

    /**
     * UPnP AVTransport TransportState values.
     */
    public enum DlnaTransportStateEnum {
        STOPPED, PLAYING, TRANSITIONING, PAUSED_PLAYBACK, NO_MEDIA_PRESENT, INVALID
    }

    /**
     * UPnP AVTransport TransportStatus values.
     */
    public enum DlnaTransportStatusEnum {
        OK, ERROR_OCCURRED
    }

    private int returnValue;

    private DlnaTransportStateEnum tranState = DlnaTransportStateEnum.INVALID;

    private DlnaTransportStatusEnum tranStatus = DlnaTransportStatusEnum.OK;

    private String currentSpeed = "1";

    public int getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(int returnValue) {
        this.returnValue = returnValue;
    }

    public DlnaTransportStateEnum getTranState() {
        return tranState;
    }

    public void setTranState(DlnaTransportStateEnum tranState) {
        this.tranState = tranState;
    }

    public DlnaTransportStatusEnum getTranStatus() {
        return tranStatus;
    }

    public void setTranStatus(DlnaTransportStatusEnum tranStatus) {
        this.tranStatus = tranStatus;
    }

    public String getCurrentSpeed() {
        return currentSpeed;
    }

    public void setCurrentSpeed(String currentSpeed) {
        this.currentSpeed = currentSpeed;
    }

    @Override
    public String toString() {
        return "DLNATransportInfo[" + returnValue + "," + tranState + "," + tranStatus + "]";
    }
}
