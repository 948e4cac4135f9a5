/*
 * Base for local players: createPlayer takes the playlist's current item and asks the factory for
 * a player. Before that it stops any player it replaces, and it wires listeners and the device id
 * onto the new one.
 */
package com.huawei.android.ttshare.player.playerService.player.localPlayer;

import android.content.Context;

import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.player.playerService.basePlayer.BasePlayer;
import com.huawei.android.ttshare.player.playerService.player.localPlayer.factory.LocalPlayerFactory;

public class LocalPlayer extends BasePlayer{
    
    /**
     * Subclasses assign this in their constructors.
     */
    protected LocalPlayerFactory mFactory;
    
    public LocalPlayer(Context context){
        super(context);
    }
    
    /**
     * The old player is stopped and dropped first, so a failed create leaves mPlayer null rather
     * than stale.
     */
    @Override
    protected void createPlayer(){
        PlayListItemInfo Info = mPlayList.getPlayingItem();
        
        if(mPlayer != null){
            mPlayer.stop(false);
            mPlayer = null;
        }
        
        // The item, its node and the node's data must all be present. Otherwise no player is
        // built.
        if(Info != null && Info.getItemNode() != null && Info.getItemNode().getData() != null){
            mPlayer = mFactory.createPlayerByUrl(Info.getItemNode().getData());
            
            // Listeners and the device id are set only once a factory has returned a player.
            if(mPlayer != null){
                setPlayerListener();
                mPlayer.setPlayingDeviceId(mDeviceId);
            }
        }
    }
}
