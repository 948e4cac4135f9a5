/*
 * A sync worker for the renderer's play position. It reads position info, seeks by a time string
 * or by unit type and action, and starts and stops its position polling. It also offers
 * lockProcess and unlockProcess.
 */
package com.huawei.android.ttshare.player.syncplayer;

import com.huawei.android.multiscreen.dlna.sdk.jni.DLNAPositionInfo;

/**
 * Polls the renderer's play position and seeks.
 */
public interface IProgressSyncWorker extends ISyncWorker {
    void notifySeek(int seekValue);

    DLNAPositionInfo getPositionInfo();

    boolean seek(String targetPosition);

    boolean seek(int unitType, int action, String targetPosition);

    void stopProcessSync();

    void startProcessSync();

    boolean lockProcess();

    void unlockProcess();

    void notifyPlay(String positionTime);
}
