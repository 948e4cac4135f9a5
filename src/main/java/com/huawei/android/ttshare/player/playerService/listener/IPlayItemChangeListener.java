package com.huawei.android.ttshare.player.playerService.listener;

import com.huawei.android.ttshare.player.playerService.playerInterface.IMediaplayer;

/**
 * Called when a player moves to another item of its play list.
 */
public interface IPlayItemChangeListener {
    void onPlayItemChange(int index, IMediaplayer player);
}
