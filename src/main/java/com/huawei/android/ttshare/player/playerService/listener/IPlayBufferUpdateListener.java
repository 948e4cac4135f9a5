package com.huawei.android.ttshare.player.playerService.listener;

import com.huawei.android.ttshare.player.playerService.playerInterface.IMediaplayer;

/**
 * Called with the buffered percentage of a streamed item.
 */
public interface IPlayBufferUpdateListener {
    void onPlayBufferUpdate(int percent, IMediaplayer player);
}
