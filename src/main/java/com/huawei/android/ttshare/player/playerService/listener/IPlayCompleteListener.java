package com.huawei.android.ttshare.player.playerService.listener;

import com.huawei.android.ttshare.player.playerService.playerInterface.IMediaplayer;

/**
 * Called when the current item has played to its end; listDone tells that the play list is done too.
 */
public interface IPlayCompleteListener {
    void onPlayComplete(boolean listDone, IMediaplayer player);
}
