/*
 * Mutable holder of three renderer values. None is set at construction, so each getter returns
 * null until its setter has run.
 */
package com.huawei.android.ttshare.player.syncplayer;

import com.huawei.android.multiscreen.dlna.sdk.jni.DLNAPositionInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNATransportInfo.DlnaTransportStateEnum;

/**
 * The last synced renderer state: position, transport state and volume.
 */
public class StateValue {
    private DLNAPositionInfo currentPositionInfo;
    private DlnaTransportStateEnum state;
    /**
     * Boxed, so an unset volume stays null rather than 0. Unboxing it into an int before it is set
     * throws NullPointerException.
     */
    private Integer volume;

    public DLNAPositionInfo getCurrentPositionInfo() {
        return currentPositionInfo;
    }

    public void setCurrentPositionInfo(DLNAPositionInfo currentPositionInfo) {
        this.currentPositionInfo = currentPositionInfo;
    }

    public DlnaTransportStateEnum getState() {
        return state;
    }

    public void setState(DlnaTransportStateEnum state) {
        this.state = state;
    }

    public Integer getVolume() {
        return volume;
    }

    public void setVolume(Integer volume) {
        this.volume = volume;
    }
}
