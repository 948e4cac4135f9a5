/*
 * A RemotePlayer whose constructor installs a RemoteAudioPlayerFactory as its factory.
 */
package com.huawei.android.ttshare.player.playerService.player.remotePlayer;

import android.content.Context;

import com.huawei.android.ttshare.player.playerService.player.remotePlayer.factory.RemoteAudioPlayerFactory;

public class RemoteAudioPlayer extends RemotePlayer {

    public RemoteAudioPlayer(Context context) {
        super(context);
        // Reads mContext, which super(context) sets, so this must come after that call.
        mFactory = new RemoteAudioPlayerFactory(mContext);
    }
}
