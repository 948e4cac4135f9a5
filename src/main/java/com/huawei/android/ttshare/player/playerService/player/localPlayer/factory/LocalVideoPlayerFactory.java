/*
 * Video factory for local playback: each call to createPlayerByUrl logs itself and returns a new
 * AndroidMediaPlayer built on the factory's context.
 */
package com.huawei.android.ttshare.player.playerService.player.localPlayer.factory;

import android.content.Context;

import com.huawei.android.ttshare.player.playerService.player.localPlayer.localVideoPlayer.AndroidMediaPlayer;
import com.huawei.android.ttshare.player.playerService.playerInterface.IMediaplayer;
import com.huawei.android.ttshare.util.DebugLog;

public class LocalVideoPlayerFactory extends LocalPlayerFactory {

    private final static String TAG = "LocalVideoPlayerFactory";
    
    public LocalVideoPlayerFactory(Context context){
        super(context);
    }
    
    /**
     * A new instance is returned on every call, whatever URL is passed. LocalVideoPlayer then
     * attaches its surface to it.
     */
    @Override
    public IMediaplayer  createPlayerByUrl(String Url){
        DebugLog.i(TAG,"createPlayerByUrl");
        
        return new AndroidMediaPlayer(mContext);
    }
}
