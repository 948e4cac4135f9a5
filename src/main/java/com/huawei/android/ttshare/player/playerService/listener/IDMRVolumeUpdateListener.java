package com.huawei.android.ttshare.player.playerService.listener;

import com.huawei.android.ttshare.player.playerService.playerInterface.IMediaplayer;

/**
 * Called when a renderer reports a new volume.
 */
public interface IDMRVolumeUpdateListener {
    void onDMRVolumeUpdate(IMediaplayer player, int volume);
}
