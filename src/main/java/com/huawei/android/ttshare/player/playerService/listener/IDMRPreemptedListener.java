package com.huawei.android.ttshare.player.playerService.listener;

import com.huawei.android.ttshare.player.playerService.playerInterface.IMediaplayer;

/**
 * Called when another sender has taken the renderer a remote player plays on.
 */
public interface IDMRPreemptedListener {
    void onDMRPreempted(IMediaplayer player);
}
