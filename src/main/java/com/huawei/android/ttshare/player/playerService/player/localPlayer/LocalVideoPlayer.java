/*
 * Local player for video, which installs a video factory and holds a surface. It attaches that
 * surface both to the current player and to each player that createPlayer later builds.
 */
package com.huawei.android.ttshare.player.playerService.player.localPlayer;

import android.content.Context;
import android.view.SurfaceView;

import com.huawei.android.ttshare.player.playerService.player.localPlayer.factory.LocalVideoPlayerFactory;

public class LocalVideoPlayer extends LocalPlayer {
    
    @SuppressWarnings("unused")
	private static final String TAG = "LocalVideoPlayer";
    
    /**
     * Kept so that players created after setSurface still get it.
     */
    protected SurfaceView mSurfaceView = null;
    
    public LocalVideoPlayer(Context context){
        super(context);
        mFactory = new LocalVideoPlayerFactory(mContext);
    }
    
    /**
     * Applies at once when a player exists. Otherwise the surface waits for the next createPlayer.
     */
    @Override
    public void setSurface(SurfaceView surface){
        mSurfaceView = surface;

        if(mPlayer != null){
            mPlayer.setSurface(mSurfaceView);
        }
    }
    
    /**
     * The base call replaces mPlayer, so the stored surface, which may still be null, is attached
     * again afterward.
     */
    @Override
    protected void createPlayer() {
        super.createPlayer();
        if(mPlayer !=null){
            mPlayer.setSurface(mSurfaceView);
        }
    }
    
}
