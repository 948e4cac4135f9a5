package com.huawei.android.ttshare.player.playerService.listener;

import com.huawei.android.ttshare.player.playerService.playerInterface.IMediaplayer;

/**
 * Called when a player fails; what is the error code (-1 DMS gone, -2 DMR gone, ... -7 sync error).
 */
public interface IPlayErrorListener {
    void onPlayError(int extra, int what, IMediaplayer player);
}
