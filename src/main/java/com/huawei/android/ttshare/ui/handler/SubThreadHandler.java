/*
 * Gathers media statistics and media-server lists on the looper given to the constructor, and
 * posts each result to mUIHandler. On msg.what 16 it counts local images, audio and video from
 * MediaStore. On 17 it posts every known server, and then any icons it had to download. On 18 it
 * counts one server's media from DBManager. setCacheFileName supplies the key that both the icon
 * cache lookup and the download use for a device.
 */
package com.huawei.android.ttshare.ui.handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.android.ttshare.db.DBManager;
import com.huawei.android.ttshare.db.DLNAProvider;
import com.huawei.android.ttshare.device.Device;
import com.huawei.android.ttshare.device.DeviceManager;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.ui.vo.MediaGroupStat;
import com.huawei.android.ttshare.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 子线程用到的到handler
 *   
 */
public class SubThreadHandler extends Handler{

    private Context mContext;
    private Handler mUIHandler;
    private static final String CACHEFILE_PREFIX =  "";  
    /**
     * Bundle key under which a what=3 icon message carries its device's UDN, so the receiver can
     * match the bitmap to the earlier what=2 entry.
     */
    public static final String KEY_UDN = "udn";
    private static final String ROOT_FOLDERID = "0";
    
    /**
     * handleMessage runs on the given looper; context and uiHandler are stored unchecked.
     */
    public SubThreadHandler(Context context, Handler uiHandler, Looper looper){
        super(looper);
        mContext = context;
        mUIHandler = uiHandler;
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 16: { // statistics of the local phone
            MediaGroupStat stat = new MediaGroupStat();
            stat.setMyPhone(true);
            stat.setPictureCount(DLNAProvider.getMediaStoreImageCount(mContext));
            stat.setMusicCount(DLNAProvider.getMediaStoreAudioCount(mContext));
            stat.setVideoCount(DLNAProvider.getMediaStoreVideoCount(mContext));
            // No folder count is set here, so the stat carries only the three MediaStore counts.
            Message newMsg = mUIHandler.obtainMessage(0, stat);
            mUIHandler.sendMessage(newMsg);
            break;
        }
        case 17: { // list of external media servers
            Map<Integer, Device> deviceMap = DeviceManager.getInstance().getDeviceDMSMap();
            // With no servers, only the empty what=1 is sent and nothing else happens for this
            // message.
            if(deviceMap.size() == 0){
                mUIHandler.sendEmptyMessage(1);
            }
            else{
                // Maps UDN to icon URL for devices missing a cached icon; a repeated UDN keeps
                // only its last URL.
                Map<String, String> iconMap = new HashMap<String, String>();
                for(Device device : deviceMap.values()){
                    if(device != null){
                        PlayListItemInfo mListItemInfo = new PlayListItemInfo();
                        mListItemInfo.setDevice(device);
                        mListItemInfo.setIconBitmap(Util.getWebPhotoFromCache(setCacheFileName(device.getUDN())));
                        if(mListItemInfo.getIconBitmap() == null && !TextUtils.isEmpty(device.getSmallestIconUrl())){
                            iconMap.put(device.getUDN(), device.getSmallestIconUrl());
                        }
                        
                        // Entries go out immediately with a cached icon or null, so the list
                        // appears before any download.
                        Message newMsg = mUIHandler.obtainMessage(2, mListItemInfo);
                        mUIHandler.sendMessage(newMsg);
                    }
                }
                
                // Icons are fetched only after all entries are posted; a null bitmap sends nothing
                // for that UDN.
                for(String iconKey : iconMap.keySet()){
                    Bitmap bitmap = Util.getWebPhoto(setCacheFileName(iconKey), iconMap.get(iconKey));
                    if(bitmap != null){
                        Message newMsg = mUIHandler.obtainMessage(3, bitmap);
                        Bundle bundle = new Bundle();
                        bundle.putString(KEY_UDN, iconKey);
                        newMsg.setData(bundle);
                        mUIHandler.sendMessage(newMsg);
                    }
                }
                
            }
            
            break;
        }
        case 18:// 设置单个设备下的媒体统计信息
            MediaGroupStat deviceStat = new MediaGroupStat();
            deviceStat.setMyPhone(false);
            // msg.obj must be a non-null Device, since getDeviceID() is called on it for each of
            // the four counts.
            deviceStat.setDevice((Device)msg.obj);
            deviceStat.setPictureCount(DBManager.getTotalImageByDeviceId(deviceStat.getDevice().getDeviceID()));
            deviceStat.setMusicCount(DBManager.getTotalAudioByDeviceId(deviceStat.getDevice().getDeviceID()));
            deviceStat.setVideoCount(DBManager.getTotalVideoByDeviceId(deviceStat.getDevice().getDeviceID()));
            deviceStat.setFolderCount(DBManager.getTotalFolderByDeviceIdAndFolderId(deviceStat.getDevice().getDeviceID(), ROOT_FOLDERID));
            Message newMsg = mUIHandler.obtainMessage(0, deviceStat);
            mUIHandler.sendMessage(newMsg);
            break;
            
        }
    }
    
    /**
     * Turns a UDN into a cache name; a combined name over 128 characters becomes "too_long_name_"
     * plus the hex hashCode of the UDN, so a hashCode of 255 gives too_long_name_ff.
     */
    private String setCacheFileName(String friname){
        StringBuilder cacheName = new StringBuilder();
        cacheName.append(CACHEFILE_PREFIX);
        cacheName.append(friname);
        
        String cacheFileName = cacheName.toString();
        if(cacheFileName.length() > 128)
        {
        	cacheFileName = "too_long_name_" + Integer.toHexString(friname.hashCode());
        }
        
        return cacheFileName;
    }
}
