package com.huawei.android.ttshare.player.playerService.player.remotePlayer.factory;

import android.content.Context;

import com.huawei.android.ttshare.player.playerService.playerInterface.IMediaplayer;

/**
 * Builds the player that drives another device over a remote protocol (1 = DLNA).
 */
public abstract class RemotePlayerFactory {

    protected Context mContext;

    public RemotePlayerFactory(Context context) {
        mContext = context;
    }

    public abstract IMediaplayer createPlayerByProtocol(int protocol);
}
