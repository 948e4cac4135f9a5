package com.huawei.android.ttshare.player.playerService.listener;

import com.huawei.android.ttshare.player.playerService.playerInterface.IMediaplayer;

/**
 * Called when a player's play state changes (see IMediaplayer for the codes).
 */
public interface IPlayStateChangeListener {
    void onPlayStateChange(int state, IMediaplayer player);
}
