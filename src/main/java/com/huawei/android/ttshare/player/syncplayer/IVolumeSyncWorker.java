package com.huawei.android.ttshare.player.syncplayer;

import com.huawei.android.multiscreen.dlna.sdk.jni.DLNAVolumeInfo;

/**
 * Reads and sets the renderer's volume and listens for its volume events.
 */
public interface IVolumeSyncWorker extends ISyncWorker {
    DLNAVolumeInfo getVolumeInfo();

    boolean setVolume(int desiredVolume);

    void stopListener();

    void startListener();
}
