/*
 * Value object for one play-history entry: the playlist item that was playing and the position it
 * was last played at, read and replaced through plain getters and setters.
 */
package com.huawei.android.ttshare.player.playerService.history;

import com.huawei.android.ttshare.info.PlayListItemInfo;

public class PlayHistoryInfo {
    
    private PlayListItemInfo mPlayingItem = null;
    private int mLastPlayPosition;

    /**
     * Leaves the item null and the position at zero until the setters are called.
     */
    public PlayHistoryInfo(){
        
    }
    
    /**
     * The item is kept as given, so changes made to it elsewhere show here too.
     */
    public PlayHistoryInfo(PlayListItemInfo itemInfo,int lastPlayPosition){
        mPlayingItem=itemInfo;
        mLastPlayPosition=lastPlayPosition;
    }
    
    /**
     * @return Returns the mPlayingItem.
     */
    public PlayListItemInfo getPlayingItem() {
        return mPlayingItem;
    }

    /**
     * @param playingItem The mPlayingItem to set.
     */
    public void setPlayingItem(PlayListItemInfo playingItem) {
        this.mPlayingItem = playingItem;
    }

    /**
     * @return Returns the mLastPlayPosition.
     */
    public int getLastPlayPosition() {
        return mLastPlayPosition;
    }

    /**
     * @param lastPlayPosition The mLastPlayPosition to set.
     */
    public void setLastPlayPosition(int lastPlayPosition) {
        this.mLastPlayPosition = lastPlayPosition;
    }

}
