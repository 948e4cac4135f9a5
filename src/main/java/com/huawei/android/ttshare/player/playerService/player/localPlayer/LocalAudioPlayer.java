/*
 * Local player for audio, which installs an audio factory after the base constructor so that
 * createPlayer builds its players through it.
 */
package com.huawei.android.ttshare.player.playerService.player.localPlayer;

import android.content.Context;

import com.huawei.android.ttshare.player.playerService.player.localPlayer.factory.LocalAudioPlayerFactory;

public class LocalAudioPlayer extends LocalPlayer {

    private static final String TAG = "LocalAudioPlayer";
    
    public LocalAudioPlayer(Context context){
        super(context);
        mFactory = new LocalAudioPlayerFactory(mContext);
    }
}
