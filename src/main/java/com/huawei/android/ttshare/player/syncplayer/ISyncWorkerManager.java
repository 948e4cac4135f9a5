/*
 * Coordinates the sync workers for one renderer, identified by an int device id, and passes on
 * their reports. Failures go to the SyncFailedListener through performFaild, and changes go to the
 * StateChangedListener through performStateChanged. Each report is tagged with an ESyncType. Play
 * commands here return true or false, unlike the int codes of IMediaplayer.
 */
package com.huawei.android.ttshare.player.syncplayer;

import com.huawei.android.multiscreen.dlna.sdk.jni.DLNAPositionInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNATransportInfo;

/**
 * Keeps the phone in step with one renderer (state, progress, volume) and sends it the play
 * commands.
 */
public interface ISyncWorkerManager {
    void start();

    /**
     * Stopping returns a StateValue, the same type getLastValue gives, holding position, transport
     * state and volume.
     */
    StateValue stop();

    void close();

    void setFaildListener(SyncFailedListener listener);

    void setStateChangedListener(StateChangedListener listener);

    void performFaild(ESyncType eSyncType, SyncFaildMessage obj);

    void performStateChanged(ESyncType eSyncType, StateChangedObject obj);

    DLNAPositionInfo getPositionInfo();

    boolean seek(String relTime);

    boolean seek(int unitType, int action, String relTime);

    void setDevice(int deviceId);

    int getDevice();

    boolean pause();

    boolean play();

    boolean play(String url, String metaData, String positionTime, Boolean isAudio);

    boolean privatePlay(String localPath, String positionTime, Boolean isAudio);

    boolean setVolume(int currentVolume);

    int getVolume();

    StateValue getLastValue();

    boolean isSyncRunning();

    void stopProcessSync();

    void startProcessSync();

    void setCurrentMedia(String url);

    String getCurrentMedia();

    DLNATransportInfo.DlnaTransportStateEnum getTransportInfo();
}
