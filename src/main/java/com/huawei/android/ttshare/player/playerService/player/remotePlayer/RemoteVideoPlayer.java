/*
 * A RemotePlayer whose constructor installs a RemoteVideoPlayerFactory as its factory.
 */
package com.huawei.android.ttshare.player.playerService.player.remotePlayer;

import android.content.Context;

import com.huawei.android.ttshare.player.playerService.player.remotePlayer.factory.RemoteVideoPlayerFactory;

public class RemoteVideoPlayer extends RemotePlayer {

    public RemoteVideoPlayer(Context context) {
        super(context);
        // Reads mContext, which super(context) sets, so this must come after that call.
        mFactory = new RemoteVideoPlayerFactory(mContext);
    }
}
