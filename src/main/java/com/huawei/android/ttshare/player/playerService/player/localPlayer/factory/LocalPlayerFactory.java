package com.huawei.android.ttshare.player.playerService.player.localPlayer.factory;

import android.content.Context;

import com.huawei.android.ttshare.player.playerService.playerInterface.IMediaplayer;

/**
 * Builds the engine that plays one item on the phone.
 */
public abstract class LocalPlayerFactory {

    protected Context mContext;

    public LocalPlayerFactory(Context context) {
        mContext = context;
    }

    public abstract IMediaplayer createPlayerByUrl(String url);
}
