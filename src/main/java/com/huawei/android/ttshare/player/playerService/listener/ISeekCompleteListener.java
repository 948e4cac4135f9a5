package com.huawei.android.ttshare.player.playerService.listener;

import com.huawei.android.ttshare.player.playerService.playerInterface.IMediaplayer;

/**
 * Called when a seek has finished.
 */
public interface ISeekCompleteListener {
    void onSeekComplete(IMediaplayer player);
}
