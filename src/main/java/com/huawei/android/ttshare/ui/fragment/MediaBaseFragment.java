/*
 * Shows media lists for the local device or for a remote device chosen by id, and adds gateway
 * lookup, disk checking and upload on top of LocalBaseFragment. A device change through
 * onSetDevice, or a browse response for the remote device being shown, updates deviceId and calls
 * loadDatas. The nested content helper answers the list queries: it sends local requests to the
 * superclass and remote ones to RemoteDBDataProvider, according to media type. getGateWayIp starts
 * a device finder whose result codes arrive on mFindHandler; on success a worker thread asks
 * M660XmlParser about the disk, and the callback posts every dialog dismissal and toast back to
 * that handler. Uploads turn the selected items into FileInfo records and hand them to a fresh
 * FileUpLoadUtil, which getFileInfoList later reads.
 */
package com.huawei.android.ttshare.ui.fragment;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.db.RemoteDBDataProvider;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.info.DLNAMediaInfo;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.listener.BrowseResponseListener;
import com.huawei.android.ttshare.listener.ListenerManager;
import com.huawei.android.ttshare.magicbox.DeviceFinderByATP;
import com.huawei.android.ttshare.magicbox.M660XmlParser;
import com.huawei.android.ttshare.magicbox.NetworkIpUtil;
import com.huawei.android.ttshare.ui.view.MagicBoxClientActivityEvent;
import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.util.FileInfo;
import com.huawei.android.ttshare.util.FileUpLoadUtil;
import com.huawei.android.ttshare.util.StringUtils;
import com.huawei.android.ttshare.util.image.ImageBitmapManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Media Base Fragment
 */
public class MediaBaseFragment extends LocalBaseFragment implements BrowseResponseListener, BaseFragment.OnSetDeviceChangedListener,    AdapterView.OnItemLongClickListener 
{
    /**
     * Bundle key under which onSaveInstanceState stores deviceId and from which onCreate reads it
     * back.
     */
    public static final String DEVICE_ID = "device_id";
    
    private static final String TAG = "MediaBaseFragment";
    
    /**
     * Device id that means the local device; it is also the fallback when no id was saved, and
     * browse responses never trigger a reload while it is set.
     */
    public static final int LOCAL_DEVICE_ID = -1;
    
    /**
     * Id of the device whose media is shown; the delayed browse-response task reads it when it
     * runs, so a device switch made during the delay cancels that reload.
     */
    protected int deviceId = LOCAL_DEVICE_ID;
    
    /**
     * Receives multiple-choice mode events; onItemLongClick calls it without a null check, so it
     * must be set before a long click can happen.
     */
    protected onCancelMultipleChoiceClickListener onCancelMultipleChoiceClickListenr;
    

    /**
     * Restores the saved device id before super.onCreate runs, registers for device changes
     * (undone in onDestroy), and prepares the loading view, image and rotation that
     * show_wait_dialog reuses on every show.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) 
    {
        DebugLog.i(TAG, " on create ..");
        
        if (savedInstanceState != null)
        {
            deviceId = savedInstanceState.getInt(DEVICE_ID, LOCAL_DEVICE_ID);
            setDeviceId(deviceId);
        }
        //wait dialog
        ListenerManager.getInstance().addOnSetDeviceChangedListener(this);
        // Inflated only once; show_wait_dialog needs this view and contentIv, so the fragment must
        // have passed onCreate before the wait dialog is shown.
        loadingContentView = View.inflate(getActivity(), R.layout.login_dialog_windows, null);
        contentIv = (ImageView)loadingContentView.findViewById(R.id.loading_content);
        tmpSa = (RotateAnimation)AnimationUtils.loadAnimation(getActivity(), R.anim.loading_dialog);
        super.onCreate(savedInstanceState);
    }

    
	/**
	 * Raw status text from the last disk query; the success callback parses it as an int.
	 */
	private String mHardDiskStatus;
	private View loadingContentView;
	private ImageView contentIv;
	private RotateAnimation tmpSa;	
	
	/**
	 * Bound to the Looper of the thread that constructs the fragment, and receives the device
	 * finder's result codes, whose meaning is given only by their log tags. Only code 1002 goes on
	 * to the disk check; the other listed codes end the wait dialog with a toast, and unlisted
	 * codes are ignored.
	 */
	private Handler mFindHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				Log.d(TAG, "MSG_FINDIP_EMPTY");
				dismiss_wait_dialog();
				DlnaApplication.showToast(R.string.find_fail_initgateway,Toast.LENGTH_SHORT);
				break;
			case 1002:
				Log.d(TAG, "MSG_FINDIP_SUCC");
				checkHarddiskComm();
				break;
			case 1000:
				Log.d(TAG, "MSG_FINDIP_ERROR");
				dismiss_wait_dialog();
				DlnaApplication.showToast(R.string.find_fail_notic,Toast.LENGTH_SHORT);
				break;
			case 1003:
				Log.d(TAG, "MSG_NEED_GUIDE");
				dismiss_wait_dialog();
				DlnaApplication.showToast(R.string.find_fail_initgateway,Toast.LENGTH_SHORT);
				break;
			}
		}
	};
		
	private void checkHarddiskComm() {
		// The disk check runs on a worker thread; every dialog and toast change in the callback is
		// posted back through mFindHandler.
		new Thread(new Runnable() {			
			@Override
			public void run() {				
				// The pre-increment gives each request a new value of the shared static command
				// counter, which is passed as its sequence number.
				M660XmlParser.getInstance(getActivity())
				.checkDiskExist(
						++MagicBoxClientActivityEvent.commandId, 
						mCheckHardDiskCallBack);
			}
		}).start();
	}
	
	//*************************************************M660 begin.*********************************************************//
	private M660XmlParser.UICallBackListener mCheckHardDiskCallBack = new M660XmlParser.UICallBackListener() {
		// Handles command 1 only. Status 100 records that a disk is present, both in
		// DlnaApplication.isHasDisk and in the "is_has_disk" preference, and then picks a toast
		// from the disk status text. Status 109 records that no disk is present, and any other
		// status shows the unknown-error toast. Each toast, together with its dialog dismissal, is
		// posted to mFindHandler.
		@Override
		public void onSuccessedSeq(int command, int cmdseq, int status) {
			switch (command) {
			case 1:
				mHardDiskStatus = M660XmlParser.getInstance(getActivity()).getHardDiskStatus();
				if(status == 100){
					DlnaApplication.isHasDisk = true;
					SharedPreferenceManager.getInstance().putBoolean("is_has_disk", true);
					if(mHardDiskStatus == null){
						mFindHandler.post(new Runnable() {
							@Override
							public void run() {
								dismiss_wait_dialog();
								DlnaApplication.showToast(
										R.string.nologin_or_logout,
										Toast.LENGTH_SHORT);
						}
						});
					}else{
						// parseInt throws NumberFormatException for non-numeric text; the parsed
						// number chooses between the two toasts below.
						int harddiskstatus = Integer.parseInt(mHardDiskStatus);
						// Disk statuses 123 and 125 share one toast; every other number gets the
						// same not-logged-in toast as a null status.
						if(harddiskstatus == 123 ||
								harddiskstatus == 125) {
							mFindHandler.post(new Runnable() {
								@Override
								public void run() {
									dismiss_wait_dialog();
									DlnaApplication.showToast(
											R.string.format_hard_disk_or_features_not_available,
											Toast.LENGTH_SHORT);
								}
							});
						} else{
							mFindHandler.post(new Runnable() {
								@Override
								public void run() {
									dismiss_wait_dialog();
									DlnaApplication.showToast(
											R.string.nologin_or_logout,
											Toast.LENGTH_SHORT);
								}
							});
						}
						
					}
				}else if(status == 109) {
					DlnaApplication.isHasDisk = false;
					SharedPreferenceManager.getInstance().putBoolean("is_has_disk", false);
					mFindHandler.post(new Runnable() {
						@Override
						public void run() {
							dismiss_wait_dialog();
							DlnaApplication.showToast(
									R.string.noharddisk,
									Toast.LENGTH_SHORT);
						}
					});
				}else{
					mFindHandler.post(new Runnable() {
						@Override
						public void run() {
							dismiss_wait_dialog();
							DlnaApplication.showToast(
									R.string.error_noknown,
									Toast.LENGTH_SHORT);
						}
					});
					
				}
			default:
				break;
			}
		}

		// Any communication error on command 1 ends the wait dialog with the unknown-error toast;
		// errorType is only logged.
		@Override
		public void onError(int command, int cmdseq, int errorType) {
			Log.d(TAG, "check disk communication error......errorType = " + errorType);
			switch (command) {
			case 1:
				mFindHandler.post(new Runnable() {
					@Override
					public void run() {
						dismiss_wait_dialog();
						DlnaApplication.showToast(
								R.string.error_noknown, Toast.LENGTH_SHORT);
					}
				});
			default:
				break;
			}
		}
	};
	
    
    /**
     * The finder's handler is set before startFinderDeviceIp, so its result messages reach
     * mFindHandler; the request address comes from this device's own IP via NetworkIpUtil.
     */
    public void getGateWayIp() 
	{
		DeviceFinderByATP.getInstance().setFindIpHandler(mFindHandler);
	    DeviceFinderByATP.getInstance().setRequestUrl(NetworkIpUtil.getIPAddress(getActivity()));
		DeviceFinderByATP.getInstance().startFinderDeviceIp();
		
	}
    /*Shows the loading dialog for network requests*/
	public void show_wait_dialog()
	{
		// Only one dialog is built, lazily, and it is reused on later calls, so repeated shows do
		// not stack new dialogs.
		if (null == mloginDialog)
		{
			mloginDialog = new AlertDialog.Builder(getActivity()).create();
		}
		
		mloginDialog.setCancelable(false);
		// The content view is set after show(), so it replaces the layout that AlertDialog
		// installs when it is first shown; the rotation restarts on each show.
		mloginDialog.show();
		Window window = mloginDialog.getWindow();
		window.setGravity(Gravity.CENTER_VERTICAL);
		window.setContentView(loadingContentView);
		contentIv.startAnimation(tmpSa);
	}
	/*Dismisses the loading dialog for network requests*/
	private AlertDialog mloginDialog;
	/**
	 * Does nothing when no dialog has been created yet; onDestroy and every finder or disk-check
	 * outcome call it.
	 */
	public void dismiss_wait_dialog()
	{
		if (null != mloginDialog)
		{
			mloginDialog.dismiss();
		}
	}
    //*************************************************M660 over.*********************************************************//
    
	
    public void setOnCancelMultipleChoiceClickListenr(onCancelMultipleChoiceClickListener onCancelMultipleChoiceClickListenr) {
        this.onCancelMultipleChoiceClickListenr = onCancelMultipleChoiceClickListenr;
    }
    
    /**
     * The most recent delayed reload task, kept so the next browse response can cancel it.
     */
    private Runnable lastBrowseResponseRunnable;

    /**
     * Debounces refresh requests: each response with needRefresh cancels the pending task and
     * posts a new one 8000 ms later, so a burst of responses reloads once, 8 s after the last. A
     * response without needRefresh changes nothing.
     */
    @Override
    public void onBrowseResponse(final int _deviceId, final boolean needRefresh) 
    {
        
        if (needRefresh)
        {
            mHandler.removeCallbacks(lastBrowseResponseRunnable);
            Runnable r = new Runnable()
            {
                public void run() 
                {
                    // Checked when the task runs, not when it is posted: it reloads only if the
                    // shown device is still remote and is the one that responded. Example: a
                    // response arrives for device 5 while 5 is shown, and the user switches to 7
                    // within 8 s; the task then returns without loading.
                    if ((deviceId == LOCAL_DEVICE_ID) 
                            || (deviceId != _deviceId) 
                            || !needRefresh)
                    {
                       return;
                    }
                    else if (((deviceId != LOCAL_DEVICE_ID) 
                             && (deviceId == _deviceId) 
                             && needRefresh))
                    {
                    	loadDatas();
                    }
                }
            };
            mHandler.postDelayed(r, 8000);
            lastBrowseResponseRunnable = r;
        }
    }

    @Override
    public byte getInterestedEvents() 
    {
        return 0;
    }

    /**
     * Releases the previous device's thumbnail resources before switching the id and reloading.
     * fragmentContentHelper must be a non-null MediaFragmentContentHelper here, since it is cast
     * and dereferenced without checks.
     */
    @Override
    public void onSetDevice(int mdeviceId) 
    {
        if(((MediaFragmentContentHelper)fragmentContentHelper).mBitmapManager != null){
            
            ((MediaFragmentContentHelper)fragmentContentHelper).mBitmapManager.clearResource();
        }
        setDeviceId(mdeviceId);
        loadDatas();
    }
    
    /**
     * Maps each selected item to a FileInfo with a type code, full path and file name. A null list
     * yields an empty list, and any media type other than the three known ones keeps type 0.
     */
    @Override
    public List<FileInfo> convertToFileInfo(List<PlayListItemInfo> mSelectedItemInfos)
    {
    	List<FileInfo> FileInfoList =  new ArrayList<FileInfo>();
    	PlayListItemInfo  mInfo = new PlayListItemInfo();
    	if(mSelectedItemInfos != null)
    	{
    		for(int i = 0; i < mSelectedItemInfos.size(); i++)
    		{   
    			FileInfo mFileInfo = new FileInfo();
    			mInfo= mSelectedItemInfos.get(i);
    			String mFilePath =  mInfo.getItemNode().getData();
    			// Example: "/sdcard/Music/song.mp3" gives "song.mp3"; with no '/', lastIndexOf
    			// returns -1, so the whole path becomes the name.
    			String fileName = mFilePath.substring(mFilePath.lastIndexOf("/") + 1, mFilePath.length());// 从路 径字符 串中取出文件名
    			String MediaType = mInfo.getItemMediaType();
    			int  mFileType = 0;//audio = 2;video = 3;image = 1;
    			if(MediaType.equals("image"))
    			{
    				mFileType = 1;
    			}
    			else if(MediaType.equals("audio"))
    			{
    				mFileType = 2;
    			}
    			else if(MediaType.equals("video"))
    			{
    				mFileType = 3;
    			}
    			mFileInfo.setFileType(mFileType);
    			mFileInfo.setFilePath(mFilePath);
    			mFileInfo.setFileName(fileName);
    			FileInfoList.add(mFileInfo);
    		}
    		
    	}
    	
    	return FileInfoList;
    }
    
    
    /**
     * Each call builds a new FileUpLoadUtil and replaces the previous reference, so
     * getFileInfoList afterwards reflects only the latest upload. The target URL is formed from
     * deviceIp on port 80, and the callback is handed on unchanged.
     */
    @Override
    public void upLoad(String deviceIp, 
    		List<PlayListItemInfo> mSelectedItemInfos, String imageDir, String audioDir, String videoDir, 
    		DoBackUpCallback mBackUpCallBack) 
    {

    	List<FileInfo> FileInfoList =  convertToFileInfo(mSelectedItemInfos);
    	upLoadUtil = new FileUpLoadUtil();
    	upLoadUtil.setUpLoadList(FileInfoList);
    	upLoadUtil.setImageUpLoadDir(imageDir);
    	upLoadUtil.setAudioUpLoadDir(audioDir);
    	upLoadUtil.setVideoUpLoadDir(videoDir);
    	upLoadUtil.setUrlStr("http://" + deviceIp + ":80/mnt/.lighttpd/accept.php");
    	upLoadUtil.setCallBack(mBackUpCallBack);
    	upLoadUtil.startUpLoad();
    
    }
    
    @Override
    public List<FileInfo> getFileInfoList()
    {
        // Before any upload has started, this returns a fresh empty list instead of null.
        return  upLoadUtil != null ? upLoadUtil.getUpLoadList() : new ArrayList<FileInfo>();
    }
    
    
    @Override
    public void onResume() 
    {
        // Browse responses are only registered for a device flag of 1; onDestroy unregisters under
        // the same condition, so the two checks must stay in step.
        if (fragmentContentHelper!=null && fragmentContentHelper.getDeviceFlag() == 1) 
        {
            ListenerManager.getInstance().registerBrowseResponseListener(this);
        }

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) 
    {
        // Pairs with the restore in onCreate, so the shown device survives recreation.
        outState.putInt(DEVICE_ID, deviceId);
        super.onSaveInstanceState(outState);
    }
    @Override
    public void onDestroy() {
        DebugLog.i(TAG, " on destroy ..");
        // Dismissed here so the wait dialog does not outlive the fragment's window.
        dismiss_wait_dialog();
        ListenerManager.getInstance().removeOnSetDeviceChangedListener(this);
        if(fragmentContentHelper!=null && fragmentContentHelper.getDeviceFlag()==1){
            ListenerManager.getInstance().removeBrowseResponseListener(this);
            // Thumbnail memory is fully cleared here, whereas onSetDevice only calls
            // clearResource.
            if(((MediaFragmentContentHelper)fragmentContentHelper).mBitmapManager != null){
                ((MediaFragmentContentHelper)fragmentContentHelper).mBitmapManager.clear();
            }
        }
        super.onDestroy();
    }
    
    
    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        // In mode 0 a long click asks the listener to enter multiple choice; returning false
        // leaves the event unconsumed.
        if(fragmentContentHelper.getCurrentModel() == 0){
            onCancelMultipleChoiceClickListenr.onMultipleChoiceClick();
        }
        return false;
    }

    
    /**
     * Answers list and thumbnail queries. With device flag 0, each loader defers to the local
     * superclass version; otherwise it queries RemoteDBDataProvider for mDeviceId by media type
     * "image", "audio" or "video". Remote paging steps start offsets by 100 in all three paged
     * loaders, so changing the stride means changing all of them.
     */
    public static abstract class MediaFragmentContentHelper extends LocalBaseFragment.LocalFragmentContentHelper {
        public static final String THUMBNAILS_DMS_PREFIX = "DMS_";
        
        /**
         * The remote device whose rows are queried; set once, in the constructor.
         */
        int mDeviceId = LOCAL_DEVICE_ID;
        
        final RemoteDBDataProvider mDataProvider;
        
        public MediaFragmentContentHelper(int deviceId, BaseFragment.DatasLoader loader) 
        {
            mDeviceId = deviceId;
            mDataProvider = new RemoteDBDataProvider();
        }

        /**
         * Below 100 rows, the whole set comes from one call; otherwise dataSize/100 + 1 pages are
         * fetched and joined. Example: 250 rows give 3 pages, at starts 0, 100 and 200. For an
         * unrecognised media type the result is null.
         */
        @Override
        public List<PlayListItemInfo> loadItemList() 
        {
            List<PlayListItemInfo> items = null;
            if (getDeviceFlag() == 0)
            {
                items = super.loadItemList();
            }
            else if (getMediaType().equals("image"))
            {
                int dataSize = getDataSize();
                if (dataSize < 100)
                {
                    items = mDataProvider.getImagesInfoByDeviceId(mDeviceId);
                }
                else
                {
                    // Exact multiples still add a page: 200 rows give 3 fetches, the last one
                    // starting at 200.
                    int fetchTimes = dataSize/100 + 1;
                    items = new ArrayList<PlayListItemInfo>();
                    for (int i = 0; i < fetchTimes; i++) 
                    {
                        int start = i*100;
                        items.addAll(mDataProvider.getImagesInfoByDeviceIdWithPagination(mDeviceId, start));
                    }
                }
            }
            else if (getMediaType().equals("audio"))
            {
                int dataSize = getDataSize();
                if (dataSize < 100)
                {
                    items = mDataProvider.getAudioInfoByDeviceId(mDeviceId);
                }
                else
                {
                    int fetchTimes = dataSize/100 + 1;
                    items = new ArrayList<PlayListItemInfo>();
                    for (int i = 0; i < fetchTimes; i++) 
                    {
                        int start = i*100;
                        items.addAll(mDataProvider.getAudioInfoByDeviceIdWithPagination(mDeviceId, start));
                    }
                }
            }
            else if (getMediaType().equals("video"))
            {
                int dataSize = getDataSize();
                if (dataSize < 100)
                {
                    items = mDataProvider.getVideoInfoByDeviceId(mDeviceId);
                }
                else
                {
                    int fetchTimes = dataSize/100 + 1;
                    items = new ArrayList<PlayListItemInfo>();
                    for (int i = 0; i < fetchTimes; i++) 
                    {
                        int start = i*100;
                        items.addAll(mDataProvider.getVideoInfoByDeviceIdWithPagination(mDeviceId, start));
                    }
                }
            }
            return items;
        }
        
        @Override
        public List<PlayListItemInfo> loadItemListByPage(int page) 
        {
            // Fetches a single page; page 2 starts at offset 200. The result is null for an
            // unrecognised media type.
            List<PlayListItemInfo> items = null;
            if (getDeviceFlag() == 0)
            {
                items = super.loadItemListByPage(page);
            }
            else if (getMediaType().equals("image"))
            {
                int start = page * 100;
                items = mDataProvider.getImagesInfoByDeviceIdWithPagination(mDeviceId, start);
            }
            else if (getMediaType().equals("audio"))
            {
                int start = page * 100;
                items = mDataProvider.getAudioInfoByDeviceIdWithPagination(mDeviceId,start);
            }
            else if (getMediaType().equals("video"))
            {
                int start = page * 100;
                items = mDataProvider.getVideoInfoByDeviceIdWithPagination(mDeviceId, start);
            }
            return items;
        }

        @Override
        public List<PlayListItemInfo> loadItemListToPage(int page) 
        {
            // Returns pages 0 through page inclusive, joined; page 2 fetches starts 0, 100 and
            // 200. Unlike the other loaders, an unrecognised media type gives an empty list
            // instead of null.
            List<PlayListItemInfo> items = new ArrayList<PlayListItemInfo>();
            if (getDeviceFlag() == 0)
            {
                items = super.loadItemListToPage(page);
            }
            else if (getMediaType().equals("image"))
            {
                for (int i = 0; i <= page; i++) 
                {
                    int start = i * 100;
                    items.addAll(mDataProvider.getImagesInfoByDeviceIdWithPagination(mDeviceId, start));
                }
            }
            else if (getMediaType().equals("audio"))
            {
                for (int i = 0; i <= page; i++) 
                {
                    int start = i * 100;
                    items.addAll(mDataProvider.getAudioInfoByDeviceIdWithPagination(mDeviceId,start));
                }
            }
            else if (getMediaType().equals("video"))
            {
                for (int i = 0; i <= page; i++) 
                {
                    int start = i * 100;
                    items.addAll(mDataProvider.getVideoInfoByDeviceIdWithPagination(mDeviceId,start));
                }
            }
            return items;
        }
        
        /**
         * Passes start and limit straight to the provider without page arithmetic; the result is
         * null for an unrecognised media type.
         */
        @Override
        public List<PlayListItemInfo> loadItemListWithStartAndLimit(int start,
                int limit) 
        {
            List<PlayListItemInfo> items = null;
            if (getDeviceFlag() == 0)
            {
                items = super.loadItemListWithStartAndLimit(start, limit);
            } 
            else if (getMediaType().equals("image"))
            {
                items = mDataProvider.getImagesInfoByDeviceIdWithStartAndLimit(mDeviceId, start, limit);
            }
            else if (getMediaType().equals("audio"))
            {
                items = mDataProvider.getAudioInfoByDeviceIdWithStartAndLimit(mDeviceId, start, limit);
            }
            else if (getMediaType().equals("video"))
            {
                items = mDataProvider.getVideoInfoByDeviceIdWithStartAndLimit(mDeviceId, start, limit);
            }
            return items;
        }

        /**
         * For flag 0 the superclass groups items by date; for a remote device, the empty list
         * created here is returned.
         */
        @Override
        public List<PlayListItemInfo> loadItemListByDate(int groupIndex) 
        {
            List<PlayListItemInfo> infos = new ArrayList<PlayListItemInfo>();
            if (getDeviceFlag() == 0)
            {
                infos = super.loadItemListByDate(groupIndex);
            }
            else if (getMediaType().equals("image"))
            {
            }
            else if (getMediaType().equals("audio"))
            {
                
            }
            else if (getMediaType().equals("video"))
            {     
            }
            
            return infos;
        }

        /**
         * As with the grouped overload, only flag 0 reaches the superclass; a remote device gets
         * the empty list created here.
         */
        @Override
        public List<PlayListItemInfo> loadItemListByDate()
        {
            List<PlayListItemInfo> infos = new ArrayList<PlayListItemInfo>();
            if (getDeviceFlag() == 0)
            {
                infos = super.loadItemListByDate();
            }
            else if (getMediaType().equals("image"))
            {
            }
            else if (getMediaType().equals("audio"))
            {
            
            }
            else if (getMediaType().equals("video"))
            {     
            }
            return infos;
        }       
        
        /**
         * Local items use the superclass icon logic; remote items go through setRemoteDeviceIcon.
         */
        @Override
        public void setIconBitmap(PlayListItemInfo item, ImageView imageView,
                Resources r, Bitmap defaultImage) 
        {
           if (getDeviceFlag() == 0)
           {
               super.setIconBitmap(item, imageView, r, defaultImage);
           }
           else 
           {
               setRemoteDeviceIcon(item, imageView, r, defaultImage);
           }
        }
        
        /**
         * The bitmap manager is created on first use with that call's default image, and later
         * calls do not change its default. Album art is preferred; without it, an image item loads
         * from its own data path, while audio and video fall back to defaultImage.
         */
        private void setRemoteDeviceIcon(PlayListItemInfo item, ImageView imageView, Resources r, Bitmap defaultImage)
        {
            if (mBitmapManager == null) 
            {
                mBitmapManager = new ImageBitmapManager(mContext);
                mBitmapManager.setDefaultBitmap(defaultImage);
            }
            
            if (TextUtils.isEmpty(item.getItemNode().getAlbumArtUri())) 
            {
                if (getMediaType().equals("image")) 
                {
                    mBitmapManager.loadBitmap(item.getId(), 
                            item.getItemNode().getData(), 
                            imageView,
                            mThumbWidthPx, mThumbHeightPx);
                }
                else
                {
                    imageView.setImageBitmap(defaultImage);
                }
            }
            else
            {
                mBitmapManager.loadBitmap(item.getId(), item.getItemNode().getAlbumArtUri(),
                        imageView,
                        mThumbWidthPx, mThumbHeightPx);
            }
        }

        private String matchUrl(PlayListItemInfo pli)
        {
            String url = pli.getItemNode().getData();
            boolean isImg = false;
            if (url == null)
            {
                isImg = false;
            }
            else 
            {
                isImg = url.matches("^.*?\\.(?i)(jpg|png|gif|bmp|jpeg|tif|tiff|ico|jpe|pcd|pnm|ppm|qti|qtf|qtif)(?-i)$");
            }
            
            if (url != null && StringUtils.isNetworkURI(url)) 
            {
                int end = url.indexOf('?');
                if (end >= 0) 
                {
                    url = url.substring(0, end);
                }
            }
            
            return isImg == false ? null : url;
        }
        
        
    }
    
    /**
     * Callbacks for multiple-choice mode; in this class only onMultipleChoiceClick is invoked,
     * from onItemLongClick.
     */
    public interface onCancelMultipleChoiceClickListener {
        
        void onCancelMultipleChoiceClick();
        void onMultipleChoiceClick();
        void onMultipleChoiceNumClick(int num);
    }
    
    
    /**
     * Public so callers can reach it; showUploadDialog overwrites it with a new dialog on each
     * call.
     */
    public AlertDialog uploadDialog;
    public void onSlectButtonClick() 
    {
        
    }

    public int getSelectorFileNumber() 
    {
        
        return 0;
    }
    
    public void pushEditMode() {

    }
    
    /**
     * Counts matches between uploaded names and item file names, where a file name is the text
     * after the last '/'. Each matching pair counts once, so duplicate names count more than once.
     * Example: uploaded ["a.jpg", "b.jpg"] against items ".../a.jpg" and ".../x/a.jpg" gives 2. A
     * null list gives 0.
     */
    public int getUploadedNum(ArrayList<String> uploadedList, List<PlayListItemInfo> list)
    {
    	int ulNum = 0;
    	if(list != null && list.size() >= 0)
    	{
    		for(String uploadName:uploadedList){
                
                Log.i(TAG, "uploadName=" + uploadName);
                for(int i = 0 ; i < list.size(); i++)
                {
                	
                	PlayListItemInfo info = list.get(i);
                	DLNAMediaInfo mediaInfo = info.getItemNode();
                	String path = mediaInfo.getData();
                	String name = path.substring(path.lastIndexOf('/') + 1);
                	
                	if(uploadName.equals(name))
                	{
                		ulNum++;
                	}
                 }
                
    		} 
    		
    	}		

		return ulNum;
    }
    
    
    /**
     * Builds a fresh non-cancelable dialog on each call, full width with wrap-content height; as
     * with the wait dialog, the layout is set after show() so it replaces the default one.
     */
    @SuppressWarnings("deprecation")
    public void showUploadDialog()
    {
    	uploadDialog = new AlertDialog.Builder(getActivity()).create();
    	uploadDialog.setCancelable(false);
    	uploadDialog.show();
    	Window window = uploadDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER_VERTICAL);
        
        window.setContentView(R.layout.upload_progressbar);	
    }
}
