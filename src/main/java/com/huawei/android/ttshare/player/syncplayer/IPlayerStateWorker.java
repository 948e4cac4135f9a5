/*
 * A sync worker for the renderer's transport state. getPlayerState reads it, and play,
 * privatePlay, sendStop and pause return true or false rather than a status code. setProcessWorker
 * links this worker to a progress worker.
 */
package com.huawei.android.ttshare.player.syncplayer;

import com.huawei.android.multiscreen.dlna.sdk.jni.DLNATransportInfo.DlnaTransportStateEnum;

/**
 * Polls the renderer's transport state and sends the transport commands.
 */
public interface IPlayerStateWorker extends ISyncWorker {
    DlnaTransportStateEnum getPlayerState();

    boolean play(String contenturl, String metadatas, String localPositionTime, Boolean isAudio);

    boolean privatePlay(String contenturl, String localPositionTime, Boolean isAudio);

    boolean play();

    boolean sendStop();

    boolean pause();

    void setProcessWorker(IProgressSyncWorker processWorker);
}
