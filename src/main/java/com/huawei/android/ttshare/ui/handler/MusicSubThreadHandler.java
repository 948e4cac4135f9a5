/*
 * Builds local music lists for the UI and stores favorite choices, running on the looper given to
 * the constructor. handleMessage dispatches on msg.what. Case 48 lists MediaStore audio with
 * favorites first and replies with what=32. Case 49 writes checked states back to the favorite
 * store and sends no reply. Case 50 builds a play list of favorites and replies with what=34,
 * together with the index of a requested audio id. Favorite state is read through mFavoriteManager
 * and share state through mShareFileManager; both are created per handler instance.
 */
package com.huawei.android.ttshare.ui.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.android.ttshare.db.DLNAProvider;
import com.huawei.android.ttshare.info.DLNAAudioInfo;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.ui.vo.MediaListItem;
import com.huawei.android.ttshare.util.DLNAInfoUtil;
import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.util.favorite.MyFavoriteManager;
import com.huawei.android.ttshare.util.share.IShareFileManager;
import com.huawei.android.ttshare.util.share.ShareFileManagerEx;

import java.util.ArrayList;
import java.util.List;

/**
 * 子线程用到的到handler
 *   
 */
public class MusicSubThreadHandler extends Handler{

    private Context mContext;
    private Handler mUIHandler;
    /**
     * Compared with msg.arg1 in case 48; only this value makes non-favorite tracks appear,
     * unchecked, so that they can be ticked.
     */
    public static final int TYPE_FAVORITE_EDIT = 1;
    private MyFavoriteManager mFavoriteManager=new MyFavoriteManager();
    protected IShareFileManager mShareFileManager;
    
    private static final String TAG = "IShare.Music";

    public MusicSubThreadHandler(Context context, Handler uiHandler, Looper looper){
        super(looper);
        mContext = context;
        mUIHandler = uiHandler;
        mShareFileManager = new ShareFileManagerEx();
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 48: { // local audio list, favorites first
            Message newMsg = null;
            List<MediaListItem> mediaList = new ArrayList<MediaListItem>(); 
            List<MediaListItem> mediaListNotFav = new ArrayList<MediaListItem>();            	            	            	
            for(DLNAAudioInfo tempAudioInfo:DLNAProvider.getAllAudioFromMediaStore(mContext))
            {
            	String path = tempAudioInfo.getData();            	
            	MediaListItem tempItem = new MediaListItem();
            	tempItem.setId(tempAudioInfo.getId());
            	tempItem.setPath(path);
            	tempItem.setName(tempAudioInfo.getName());
            	tempItem.setDesc(tempAudioInfo.getArtist());
            	// A track counts as shared, and in the next test as favorite, only when the
            	// manager's state is exactly 1.
            	tempItem.setSharing(mShareFileManager.getState(path) == 1);
            	if(mFavoriteManager.getState(path)==1)
            	{            		
            		tempItem.setBackendChecked(true);
            		tempItem.setChecked(true);
            		mediaList.add(tempItem);
            	}
            	else
            	{
            		// Outside edit mode non-favorites are dropped, so the list holds favorites
            		// only. In edit mode they follow the favorites, each group keeping MediaStore
            		// order; for example, favorites A, C and others B, D give A, C, B, D.
            		if(msg.arg1==TYPE_FAVORITE_EDIT)
            		{
            			tempItem.setBackendChecked(false);
                		tempItem.setChecked(false);
            			mediaListNotFav.add(tempItem);
            		}
            	}
            }	
            mediaList.addAll(mediaListNotFav);
            newMsg = mUIHandler.obtainMessage(32, mediaList);
            mUIHandler.sendMessage(newMsg);
            
            break;
        }
        case 49: { // store the edited favorite states
        	// msg.obj must be a List of MediaListItem; the cast is unchecked, so a list of another
        	// type fails inside the loop.
        	List<MediaListItem> updateList = (List<MediaListItem>) msg.obj;           
        	for(MediaListItem mliItem:updateList)
        	{
        		// Each item is wrapped in its own start/end pair, not one pair around the whole
        		// list.
        		mFavoriteManager.startTransaction();
            	if(mliItem.isChecked())
            	{
            		mFavoriteManager.addPath(mliItem.getPath());
            	}
            	else
            	{
            		
            		mFavoriteManager.removePath(mliItem.getPath());
            	}
            	mFavoriteManager.endTransaction();                
            }	
            break;
        }
        case 50: { // favorite play list, arg1 is the id of the audio to locate
        	List<PlayListItemInfo> mediaList = new ArrayList<PlayListItemInfo>(); 
            // rightIndex counts favorites only, because i grows only for them: favorites with ids
            // 5, 9 and 12 and arg1 = 9 give 1. It stays -1 when no favorite has that id, and a
            // repeated id keeps the last match.
            int rightIndex=-1;
            int i=0;
            List <DLNAAudioInfo> allDataSet = DLNAProvider.getAllAudioFromMediaStore(mContext); 
            for(DLNAAudioInfo tempAudioInfo : allDataSet)
            {
            	String path = tempAudioInfo.getData();
            	if(mFavoriteManager.getState(path)==1)
            	{
            		mediaList.add(DLNAInfoUtil.convert(tempAudioInfo));
            		DebugLog.d(TAG, "tempAudioInfo.getId()-----$" + tempAudioInfo.getId() + ", msg.arg1-----$" + msg.arg1);
            		if(tempAudioInfo.getId()==msg.arg1)
            		{
            			rightIndex=i;
            		}
            		i++;
            	}            	            	
            }	
            DebugLog.d(TAG, "rightIndex-----$" + rightIndex);
            Message newMsg = mUIHandler.obtainMessage(34, mediaList);
  	        // The receiver gets the list in obj and the position to start from in arg1.
  	        newMsg.arg1=rightIndex;
            mUIHandler.sendMessage(newMsg);
            break;
        }
        }
    }
}
