/*
 * Builds a BasePlayer from where it plays and a media type code, passing each player the factory's
 * Context. Local players exist for codes 2 and 3, and remote players for 1, 2 and 3. Any other
 * combination, including local with code 1, gives null, so callers must check the result.
 */
package com.huawei.android.ttshare.player.playerService;

import android.content.Context;

import com.huawei.android.ttshare.player.playerService.basePlayer.BasePlayer;
import com.huawei.android.ttshare.player.playerService.player.localPlayer.LocalAudioPlayer;
import com.huawei.android.ttshare.player.playerService.player.localPlayer.LocalVideoPlayer;
import com.huawei.android.ttshare.player.playerService.player.remotePlayer.RemoteAudioPlayer;
import com.huawei.android.ttshare.player.playerService.player.remotePlayer.RemoteImagePlayer;
import com.huawei.android.ttshare.player.playerService.player.remotePlayer.RemoteVideoPlayer;

/**
 * Builds the service's players by place and media type (1 image, 2 audio, 3 video). There is no
 * local image player: null.
 */
public class PlayerFactory {

    private Context mContext;

    public PlayerFactory(Context context) {
        mContext = context;
    }

    public BasePlayer createPlayer(boolean isLocal, int mediaType) {
        BasePlayer player = null;
        if (isLocal) {
            // For example, createPlayer(true, 2) gives a LocalAudioPlayer, while
            // createPlayer(true, 1) matches no branch and returns null.
            if (mediaType == 2) {
                player = new LocalAudioPlayer(mContext);
            } else if (mediaType == 3) {
                player = new LocalVideoPlayer(mContext);
            }
        } else {
            if (mediaType == 1) {
                player = new RemoteImagePlayer(mContext);
            } else if (mediaType == 2) {
                player = new RemoteAudioPlayer(mContext);
            } else if (mediaType == 3) {
                player = new RemoteVideoPlayer(mContext);
            }
        }
        return player;
    }
}
