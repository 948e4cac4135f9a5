/*
 * Process-wide singleton that passes play-history adds, deletes and reads to MusicLogic. Each
 * history entry carries only its playlist item across that boundary, so a stored position is not
 * kept.
 */
package com.huawei.android.ttshare.player.playerService.history;

import android.content.Context;

import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.logic.MusicLogic;

import java.util.ArrayList;
import java.util.List;

public class PlayHistoryManager {
    
    /**
     * Created once by getInstance and never cleared.
     */
    private static PlayHistoryManager mPlayHistoryManager = null;
    
    private MusicLogic mMusicLogic = null;
    
    private Context mContext = null;

    private PlayHistoryManager(){
        mMusicLogic = MusicLogic.getInstance();
    }

    /**
     * Synchronized so that two threads cannot both build an instance. Only the context from the
     * first call is stored, and later contexts are dropped.
     */
    public static synchronized PlayHistoryManager getInstance(Context context){
        if(mPlayHistoryManager == null){
            mPlayHistoryManager = new PlayHistoryManager();
            mPlayHistoryManager.mContext = context;
        }
        return mPlayHistoryManager;
    }

    public void addHistory(PlayHistoryInfo item,int mediaType){
        mMusicLogic.addMusicPlayHistory(mContext, item.getPlayingItem());
    }
    
    public void deleteHistory(PlayHistoryInfo item,int mediaType){
        mMusicLogic.deleteMusicPlayHistory(mContext, item.getPlayingItem());
    }
    
    /**
     * Uses the context passed here, not the stored one. Each entry is wrapped with position 0
     * because MusicLogic returns only items, so three stored items yield three entries, all at 0.
     */
    public List<PlayHistoryInfo> getAllHistoroy(int mediaType,Context context){
        List<PlayHistoryInfo> list = new ArrayList<PlayHistoryInfo>();
        List<PlayListItemInfo> listTemp = mMusicLogic.getALLMusicPlayHistory(context);
        for(int i=0;i<listTemp.size();i++){
            PlayHistoryInfo info =new PlayHistoryInfo(listTemp.get(i),0);
            list.add(info);
        }
        return list;
    }
}
