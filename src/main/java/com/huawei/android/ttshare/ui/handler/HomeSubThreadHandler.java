/*
 * Gathers media statistics and media-server lists on the looper passed to the constructor, and
 * posts each result to mUIHandler as a message. handleMessage dispatches on msg.what. Case 16
 * counts local images, audio, video and storage folders. Case 17 reports the known servers and
 * then their icons. Case 18 counts one server's media from the database. Folder counting goes
 * through getFolderCount, which probes fixed mount points. setCacheFileName supplies one key per
 * UDN, so the icon cache lookup and the later web fetch use the same name.
 */
package com.huawei.android.ttshare.ui.handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.huawei.android.ttshare.db.DBManager;
import com.huawei.android.ttshare.db.DLNAProvider;
import com.huawei.android.ttshare.device.Device;
import com.huawei.android.ttshare.device.DeviceManager;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.ui.vo.MediaGroupStat;
import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.util.FileUtil;
import com.huawei.android.ttshare.util.MemoryManager;
import com.huawei.android.ttshare.util.Util;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 子线程用到的到handler
 *   
 */
public class HomeSubThreadHandler extends Handler{

    /**
     * Needed for the MediaStore counts and for reaching StorageManager in getFolderCount.
     */
    private Context mContext;
    /**
     * Receives every result; replies are built with obtainMessage on this handler, so they are
     * delivered on its looper rather than on this one.
     */
    private Handler mUIHandler;
    private static final String CACHEFILE_PREFIX =  "";  
    /**
     * Bundle key under which a what=3 icon message carries the UDN of its device, so the receiver
     * can match the bitmap to the entry sent earlier as what=2.
     */
    public static final String KEY_UDN = "udn";
    private static final String ROOT_FOLDERID = "0";
    
    private static final String TAG = "IShare.Home";

    /**
     * The looper decides which thread runs handleMessage; context and uiHandler are stored as
     * given and are not checked for null.
     */
    public HomeSubThreadHandler(Context context, Handler uiHandler, Looper looper){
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
            // getFolderCount touches the file system and may call StorageManager by reflection, so
            // this step can be the slowest of the four counts.
            stat.setFolderCount(getFolderCount());
            // what=0 carries the filled stat; case 18 also uses what=0, and only the setMyPhone
            // flag and the device tell the two apart.
            Message newMsg = mUIHandler.obtainMessage(0, stat);
            mUIHandler.sendMessage(newMsg);
            break;
        }
        case 17: { // list of external media servers
            Map<Integer, Device> deviceMap = DeviceManager.getInstance().getDeviceDMSMap();
            // With no known servers, the UI gets an empty what=1 and a fresh device search is
            // started; the results of that search are not awaited here.
            if(deviceMap.size() == 0){
                mUIHandler.sendEmptyMessage(1);
                DlnaUniswitch.getInstance().dlnaApiDmcSearchDevice(); // no known device yet, start a new search
            }
            else{
                // Maps UDN to icon URL for devices whose icon was not in the cache; as a HashMap,
                // a repeated UDN keeps only its last URL.
                Map<String, String> iconMap = new HashMap<String, String>();
                for(Device device : deviceMap.values()){
                    if(device != null){
                        PlayListItemInfo mListItemInfo = new PlayListItemInfo();
                        mListItemInfo.setDevice(device);
                        mListItemInfo.setIconBitmap(Util.getWebPhotoFromCache(setCacheFileName(device.getUDN())));
                        if(mListItemInfo.getIconBitmap() == null && !TextUtils.isEmpty(device.getSmallestIconUrl())){
                            iconMap.put(device.getUDN(), device.getSmallestIconUrl());
                        }
                        
                        // Each entry is sent at once with its cached icon or null, so the list
                        // shows before any download begins.
                        Message newMsg = mUIHandler.obtainMessage(2, mListItemInfo);
                        mUIHandler.sendMessage(newMsg);
                    }
                }
                
                // Downloads start only after every entry has been posted; a null bitmap sends
                // nothing, so that entry stays without an icon.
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
            // msg.obj must be a non-null Device: its getDeviceID() is read four times below, and
            // any other type fails at this cast.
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
     * Builds the icon cache name from a UDN. A combined name longer than 128 characters is
     * replaced by "too_long_name_" plus the hex hashCode of the UDN; for example, a 150-character
     * UDN whose hashCode is 255 becomes too_long_name_ff. Two long UDNs with equal hashes then
     * share one cache name.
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

    /**
     * Counts storage folders for the local phone. When Util.isHWMobile() is true, it checks
     * /HWUserData, /mnt/ext_sdcard, /mnt/sdcard2 and /mnt/external in that order, and the first
     * that exists picks the branch. A readable and writable mount gives the number of volume
     * paths. A mount that is not both readable and writable gives the entry count of /mnt/sdcard.
     * Other devices count the entries in the external storage directory.
     */
    private int getFolderCount() {
		int mFolderCount = 0;
		if (Util.isHWMobile()) {
			File file_HWUserData = new File("/HWUserData");
			if (file_HWUserData.exists()) {
				// With /HWUserData present, a card gives a fixed count of 2 without reading the
				// file system.
				if (MemoryManager.isHasCard()) {
					mFolderCount = 2;
				} else {
					mFolderCount = getFileNumber("/mnt/sdcard");
				}
			} else {
				File file_sdcard = new File("/mnt/ext_sdcard");
				if (file_sdcard.exists()) {
					if (file_sdcard.canRead() && file_sdcard.canWrite()) {
						// getVolumePaths is looked up by name through reflection, and the length
						// of the returned array becomes the count; any exception there falls back
						// to 2 and is logged.
						if (android.os.Build.VERSION.SDK_INT >= 14) {
							StorageManager mStorageManager = (StorageManager) mContext
									.getSystemService(Context.STORAGE_SERVICE);
							try {
								Method mMethodGetPaths = mStorageManager
										.getClass().getMethod("getVolumePaths");
								String[] paths = (String[]) mMethodGetPaths
										.invoke(mStorageManager);
								DebugLog.i(TAG, "paths-----$"
										+ String.valueOf(Arrays.asList(paths)));
								mFolderCount = paths.length;
							} catch (Exception e) {
								mFolderCount = 2;
								DebugLog.w(TAG, e);
							}
						}
					} else {
						mFolderCount = getFileNumber("/mnt/sdcard");
					}
				} else {
					File file_sdcard1 = new File("/mnt/sdcard2");
					if (file_sdcard1.exists()) {
						if (file_sdcard1.canRead() && file_sdcard1.canWrite()) {
							if (android.os.Build.VERSION.SDK_INT >= 14) {
								StorageManager mStorageManager = (StorageManager) mContext
										.getSystemService(Context.STORAGE_SERVICE);
								try {
									Method mMethodGetPaths = mStorageManager
											.getClass().getMethod(
													"getVolumePaths");
									String[] paths = (String[]) mMethodGetPaths
											.invoke(mStorageManager);
									DebugLog.i(TAG, "paths-----$" + String.valueOf(Arrays.asList(paths)));
									mFolderCount = paths.length;
								} catch (Exception e) {
									mFolderCount = 2;
									DebugLog.w(TAG, e);
								}
							}
						} else {
							mFolderCount = getFileNumber("/mnt/sdcard");
						}
					} else {
						File file_sdcard2 = new File("/mnt/external");
						if (file_sdcard2.exists()) {
							if (file_sdcard2.canRead()
									&& file_sdcard2.canWrite()) {
								if (android.os.Build.VERSION.SDK_INT >= 14) {
									StorageManager mStorageManager = (StorageManager) mContext
											.getSystemService(Context.STORAGE_SERVICE);
									try {
										Method mMethodGetPaths = mStorageManager
												.getClass().getMethod(
														"getVolumePaths");
										String[] paths = (String[]) mMethodGetPaths
												.invoke(mStorageManager);
										DebugLog.i(TAG, "paths-----$" + String.valueOf(Arrays.asList(paths)));
										mFolderCount = paths.length;
									} catch (Exception e) {
										mFolderCount = 2;
										DebugLog.w(TAG, e);
									}
								}
							} else {
								mFolderCount = getFileNumber("/mnt/sdcard");
							}
						} else {
							// None of the listed mount points exists, so the count falls back to
							// the platform's external storage directory.
							mFolderCount = getFileNumber(Environment
									.getExternalStorageDirectory()
									.getAbsolutePath());
						}
					}
				}
			}
		} else {
			mFolderCount = getFileNumber(Environment
					.getExternalStorageDirectory().getAbsolutePath());
		}
    	return mFolderCount;    	
    }

	/**
	 * Delegates to FileUtil.getFileNumberOfDir on the given path; what a missing directory yields
	 * depends on that helper.
	 */
	public int getFileNumber(String fileName) {
		File file = new File(fileName);
		int count = FileUtil.getFileNumberOfDir(file);
		return count;
	}

}
