/*
 * Lists the videos of either the phone's media store (deviceId -1) or a remote device, and lets
 * the user play, multi-select, share, delete, push or back up the items. onCreate builds a
 * VideoFragmentContentHelper over the shared mDatas list and registers this fragment as the async
 * loader. onLoaderFinish refills mDatas and creates the ListViewAdapter on first delivery; a
 * media-store ContentObserver and mRefreshHandler trigger later reloads. Edit mode (model 1)
 * starts in onSlectButtonClick and ends through the cancel button, and mSelectedFiles and
 * mSelectedItemInfos hold the selection meanwhile. Cloud upload chains a backupFiles request,
 * mBackUpHistoryCallBack, mDownLoadCallBack and uploadFiles, which hands paths to UploadManager,
 * after an upLoadItem round trip through mUpLoadCommandCallBack when no backup directory is known
 * yet.
 */
package com.huawei.android.ttshare.ui.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.base.GlobalVariables;
import com.huawei.android.ttshare.db.DBManager;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.info.DLNAMediaInfo;
import com.huawei.android.ttshare.info.DLNAVideoInfo;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.magicbox.CommErrorStringUtil;
import com.huawei.android.ttshare.magicbox.DeviceFinderByATP;
import com.huawei.android.ttshare.magicbox.M660XmlParser;
import com.huawei.android.ttshare.magicbox.NetworkIpUtil;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.data.StringUtil;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.upload.UploadManager;
import com.huawei.android.ttshare.player.DragToDMRListener;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.ui.view.CustomListView;
import com.huawei.android.ttshare.ui.view.EspeciallyAlertDialog;
import com.huawei.android.ttshare.ui.view.MagicBoxClientActivityEvent;
import com.huawei.android.ttshare.ui.view.OversrollListView;
import com.huawei.android.ttshare.ui.view.UploadAlertDialog;
import com.huawei.android.ttshare.ui.view.ViewItemHolder;
import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.util.DensityUtils;
import com.huawei.android.ttshare.util.FileInfo;
import com.huawei.android.ttshare.util.Utils;
import com.huawei.android.ttshare.util.magicbox.util.DownLoadFileUtil;
import com.huawei.android.ttshare.util.magicbox.util.UpLoadDataUtil;
import com.huawei.android.ttshare.util.notification.NotificationMgr;
import com.huawei.android.ttshare.util.share.IFilePathCollection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Video Fragment
 */
public class VideoFragment extends MediaBaseFragment implements OversrollListView.OnScrollListner, View.OnClickListener,
		DragToDMRListener.OnAdapterViewTouchListner, BaseFragment.OnAsyncTaskLoader<List<PlayListItemInfo>>,
		AdapterView.OnItemClickListener, LocalBaseFragment.PlayingItemChangedObserver<Integer>
{
	/**
	 * Log ID
	 */
	private static final String TAG = "VideoFragment";

    /**
     * List View
     */
	protected CustomListView mListView;
	
	/**
     * Tool Bar
     */
	protected RelativeLayout mToolBar;
	
	/**
	 * Cloud upload button layout
	 */
	protected RelativeLayout mCloudUpLoadBtnLayout;
	
	/**
     * Tool Bar Shadow
     */
	private View mToolBarShadow;
	
	/**
	 * Delete Button
	 */
	protected ImageView mDeleteBtn;
	
	/**
	 * Share Button
	 */
	protected RelativeLayout mShareToOtherBtn;
	
	/**
	 * Push Button
	 */
	protected RelativeLayout mPushBtn;
	/**
	 *CloudUpLoad Button
	 */
	protected ImageView mCloudUpLoadBtn;
	/**
     * Edit Mode Cancel Button
     */
	protected Button mCancelEditBtn;
	
	/**
     * Edit Mode Select All Button
     */
	protected Button mEditSelectAllButton;
	
	/**
	 * List View Adapter
	 */
	protected ListViewAdapter mListViewAdapter;
	
	/**
     * Main view
     */
	protected View mMainView;
	
	/**
     * bottom bar
     */
	LinearLayout mEditHandleLayout;
	
	/**
	 * Selected count text
	 */
	private TextView mSelectedNum;
	
	/**
     * 保存设备标志位
     */
    private static final String DEVICE_FLAG = "video_device_flag";

	/**
     * 保存list显示位置
     */
    private static final String FIRST_VISIBLE_ITEM = "video_first_visible_item";
    
    /**
     * Last value given to setEditButtonSate.
     */
    private boolean mEditButtonEnable;
    
    private static final String URLPREFIX = "http://";
	/**
	 * Local file paths handed to UploadManager; rebuilt by uploadFiles and read again by
	 * mUpLoadCommandCallBack once the backup directory arrives.
	 */
	ArrayList<String> localPaths;
	
	public static final String PLAY_DATA_INDEX = "play_data_index";
	
	/**
	 * Bottom spacer shown by onSlectButtonClick on entering edit mode and hidden again when the
	 * cancel button is handled.
	 */
	private TextView textView_bottom;
	
	//保存从AP侧获取的已经备份过的视频的名称的集合
	ArrayList<String> mRemoteFileList = new ArrayList<String>();
	
	//提示上传的pull mAlert Dialog
	public AlertDialog dialog_upload;
	
	//保存xml的路径
	private String mDownLoadDir = Environment.getExternalStorageDirectory().getPath();
	
	/**
	 * File Content Helper
	 */
	public VideoFragmentContentHelper mFragmentContentHelper;
	
	/**
	  *  DeviceId
	  */
  int mLastDeviceId = -1;
  
  /**
	 * 第一个选中的Item
	 */
	int mFirstSelectedItem = 0;
	
	/**
	 * 第一个可见的Item
	 */
	int mFirstVisibleItem = 0;
	
	/**
	 * True while every row counts as selected; decides whether the select-all and push buttons
	 * select or clear, and is kept by setSelectedNum and setSelectAllOrCancel.
	 */
	private boolean mIsSelectedAll = false;
	
	/**
	 * Set to true by onAdapterViewTouch once a finger moves vertically farther than mTouchSlop.
	 */
	private boolean mCanScrolled = false;
	
	/**
	 * Raw Y of the last ACTION_DOWN, -1 before the first touch.
	 */
	private int mStartY = -1;
	
	/**
	 * System touch slop in pixels, read in onCreateView; -1 until the view exists.
	 */
	private int mTouchSlop = -1;

	/**
	 * Message code for mRefreshHandler; videoMediaCob sends it delayed so that a burst of
	 * media-store changes leads to one reload.
	 */
	public static final int DATA_RELOAD = 1;
	
    /**
     * Exposes the cloud upload image so other code can change its look, as onCreateView does with
     * its alpha.
     */
    public ImageView getUpLoadImageButton()
    {
    	return mCloudUpLoadBtn;
    }



	/**
	 * The helper is built first, from the current deviceId, the base loader and the shared mDatas
	 * list, so that loadData and the base class already find it set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// 创建一个内容助手
		mFragmentContentHelper = new VideoFragmentContentHelper(deviceId, mLoader, mDatas);
		// 设置内容助手
		setFragmentContentHelper(mFragmentContentHelper);
		//加载数据
		loadData();
		
		// On recreation, the first visible row saved by onSaveInstanceState becomes the scroll
		// target that onLoaderFinish applies once, and the saved device flag (0 local, 1 remote,
		// per getDeviceFlag) must differ from -1 for that scroll to happen.
		if (savedInstanceState != null)
		{
			mFirstSelectedItem = savedInstanceState.getInt(FIRST_VISIBLE_ITEM);
			mFragmentContentHelper.mDeviceFlag = savedInstanceState.getInt(DEVICE_FLAG, -1);
		}
		
		// Passes this fragment as the playing-item observer; onDestroy removes it again with
		// unRegisterObservers.
		registerObervers(null, this);
		// Watches the external video store including descendant URIs (true), so adding or removing
		// a video leads to a delayed reload through videoMediaCob.
		getActivity().getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true,
		        videoMediaCob);
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Registers this fragment as the receiver of loaded lists, which arrive in onLoaderFinish.
	 */
	protected void loadData()
	{
		setOnAsyncTaskLoader(this);
	}
	
	/**
	 * Inflates the layout, caches the toolbar and edit-bar views, and wires this fragment as the
	 * list's scroll, touch, click and long-click listener and as click listener of the edit
	 * buttons.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		
		mMainView = inflater.inflate(R.layout.fragment_phone_video_layout, container, false);
		
		mCloudUpLoadBtn = (ImageView)mMainView.findViewById(R.id.edit_cloud);
		mCloudUpLoadBtnLayout = (RelativeLayout)mMainView.findViewById(R.id.edit_cloud_rl);
		// The cloud button is made fully opaque only when the application reports a disk;
		// otherwise it keeps the layout's alpha but still receives clicks through its layout.
		if(DlnaApplication.isHasDisk){
			mCloudUpLoadBtn.setAlpha((float) 1);
		}
		mShareToOtherBtn = (RelativeLayout)mMainView.findViewById(R.id.edit_share_rl);
		mDeleteBtn = (ImageView)mMainView.findViewById(R.id.edit_delete);
		mPushBtn = (RelativeLayout)mMainView.findViewById(R.id.edit_push_rl);
		mListView = (CustomListView)mMainView.findViewById(R.id.fragment_list);
		textView_bottom = (TextView)mMainView.findViewById(R.id.list_bottom_space);
		mListView.setOnScrollListner(this);
		mListView.setOnAdapterViewTouchListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		// The list shows this view instead of rows whenever the adapter has none.
		mListView.setEmptyView(mMainView.findViewById(R.id.empty));
		
		mToolBar = (RelativeLayout)mMainView.findViewById(R.id.toolbar_layout);
		mToolBarShadow = mMainView.findViewById(R.id.toobar_shadow);
		
		mEditSelectAllButton = (Button)mMainView.findViewById(R.id.topbar_select_all);
		mEditSelectAllButton.setOnClickListener(this);
		mCancelEditBtn = (Button)mMainView.findViewById(R.id.toolbar_cancel);
		mCancelEditBtn.setOnClickListener(this);
		
		mSelectedNum = (TextView)mMainView.findViewById(R.id.toolbar_content_media_num);
		
		mEditHandleLayout =  (LinearLayout)mMainView.findViewById(R.id.edit_handle_layout);
		
		mShareToOtherBtn.setOnClickListener(this);
		mDeleteBtn.setOnClickListener(this);
		mPushBtn.setOnClickListener(this);
		mCloudUpLoadBtnLayout.setOnClickListener(this);
		mTouchSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();
		
		return mMainView;
	}
	
	/**
	 * Shows the count as "( n )" and flips the select-all button: with 5 rows and n = 5 the button
	 * offers to clear and mIsSelectedAll becomes true. With an empty list, n = 0 equals the size,
	 * so the button also shows the cancel text.
	 */
	public void setSelectedNum(int num){
		StringBuffer sb = new StringBuffer();
		sb.append("( ");
		sb.append(num);
		sb.append(" )");
		mSelectedNum.setText(sb.toString());
		if(num == mDatas.size()){
			mIsSelectedAll = true;
			mEditSelectAllButton.setText(getResources().getString(R.string.cancle_select_all));
		}else{
			mIsSelectedAll = false;
			mEditSelectAllButton.setText(getResources().getString(R.string.select_all));
		}
	}
	
	/**
	 * 设置多媒体编辑状态
	 * @param enable
	 */
	public void setEditButtonSate(boolean enable)
	{
		// Disabling while the toolbar is visible leaves edit mode by simulating the cancel
		// button's click, so the same steps as a user cancel run.
		mEditButtonEnable = enable;
		if(!enable)
		{
			if(mToolBar.getVisibility() == View.VISIBLE){
				mCancelEditBtn.performClick();
			}
		}
	}
	
	/**
	 * Repaints the rows currently attached to parent after a tap: the tapped row's title takes the
	 * highlight color, every other row gets normal title and duration colors with its play-flag
	 * views hidden, and the tapped row's flag views are hidden too unless mPlayState is 2. Rows
	 * scrolled off screen are redrawn later by the adapter from mPlayUrl.
	 */
	private void setItemVideoPlayFlag(AdapterView<?> parent, View view)
    {
        int pressColor = Color.parseColor("#27bec6");
        int color = Color.parseColor("#d8000000");
        int authorColor = Color.parseColor("#a5000000");
        for (int i = 0; i < parent.getChildCount(); i++)
        {
            View itemView = parent.getChildAt(i);
            if (itemView != null && itemView == view)
            {
                if (mPlayState != 2)
                {
                    itemView.findViewById(R.id.play_flag_layout).setVisibility(View.GONE);
                    itemView.findViewById(R.id.fileplay_audio_list).setVisibility(View.GONE);
                }
                ((TextView)itemView.findViewById(R.id.filelist_fileName_video_list)).setTextColor(pressColor);
            }
            else
            {
                if (itemView != null)
                {
                    itemView.findViewById(R.id.play_flag_layout).setVisibility(View.GONE);
                    itemView.findViewById(R.id.fileplay_audio_list).setVisibility(View.GONE);
                    ((TextView)itemView.findViewById(R.id.filelist_fileName_video_list)).setTextColor(color);
                    ((TextView)itemView.findViewById(R.id.filelist_fileName_author)).setTextColor(authorColor);
                }
            }
        }
    }
	
	@Override
	public void onResume()
	{
		// Reloads only when the device changed since the last finished load (mLastDeviceId is set
		// in onLoaderFinish) and a loader exists.
		if (mFragmentContentHelper != null && mLastDeviceId != deviceId && asyncTaskLoader != null)
		{
			loadDatas();
		}
		if (mListViewAdapter != null)
		{
			// Clearing isPlaying re-enables the taps that onItemClick ignores once playback has
			// been started.
			mListViewAdapter.isPlaying = false;
		}
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Saves the first visible row tracked by onScroll and the helper's device flag, 0 for the
		// local store and 1 for a remote device; onCreate reads both back.
		outState.putInt(FIRST_VISIBLE_ITEM, mFirstVisibleItem);
		outState.putInt(DEVICE_FLAG, mFragmentContentHelper.getDeviceFlag());
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onDestroy()
	{
		// Removes both observers added in onCreate, so the content observer stops calling into a
		// destroyed fragment.
		unRegisterObservers();
		if (videoMediaCob != null)
		{
			getActivity().getContentResolver().unregisterContentObserver(videoMediaCob);
		}
		super.onDestroy();
	}
	
	/**
	 * Runs on mHandler: with needToRefresh true the selected items leave mDatas, the list redraws,
	 * both selection sets are emptied and edit mode ends; with false only edit mode ends.
	 */
	protected  void notifiedUIChange(final boolean needToRefresh)
	{
		mHandler.post(new Runnable() {
			public void run() {
				if(needToRefresh)
				{
						// Removal has to come before mSelectedItemInfos is cleared, since that
						// list names the rows to drop.
						mDatas.removeAll(mSelectedItemInfos);
						mListViewAdapter.isNeedToRefresh = needToRefresh;
						mListViewAdapter.notifyDataSetChanged();
					  mSelectedFiles.clear();
					  mSelectedItemInfos.clear();
					  cancelEditMode();
				}
				else{
					cancelEditMode();
				}
			}
		});
		
	}
	
	/**
	 * Goes through the cancel button's click so that the bottom spacer, cancelEdit and the
	 * multiple-choice listener all run together.
	 */
	public void cancelEditMode()
	{
	    mCancelEditBtn.performClick();
	}
	
	public void pushEditMode()
	{
	    // Pushes the selected items as "video" through pushMultiMediaToDMR; with nothing selected
	    // only a toast appears.
	    if(mSelectedItemInfos.size() > 0)
            pushMultiMediaToDMR(mSelectedItemInfos, mMainView, "video");
        else
            DlnaApplication.showToast(R.string.no_selected_file, Toast.LENGTH_SHORT);
	}
	/**
	 * Set device id
	 */
	@Override
	public void setDeviceId(int deviceId)
	{
		// Keeps the helper in step with the base class: the bitmap media type becomes 2 for the
		// local store (-1) and 0 for any remote device.
		super.setDeviceId(deviceId);
		if (mFragmentContentHelper != null)
		{
		    mFragmentContentHelper.setDeviceId(deviceId);
		    mFragmentContentHelper.mBitmapManager.setMediaType(deviceId == -1 ? 2 : 0);
		    // Switching device while in model 1 leaves edit mode, so the old selection is not
		    // carried over to the new list.
		    if(mFragmentContentHelper.getCurrentModel() == 1)
		    {
		    	mCancelEditBtn.performClick();
		    }
		}
	}
	
	/**
	 * Created with the default constructor, so it is bound to the looper of the thread that builds
	 * the fragment; on DATA_RELOAD it reloads through loadDatas.
	 */
	protected Handler mRefreshHandler = new Handler()
	   {
	       public void handleMessage(android.os.Message msg)
	       {
				if (msg.what == DATA_RELOAD) {
					loadDatas();
				}
			}
		};
	
		/**
		 * Its Handler is created on the fragment's thread, so onChange is delivered there.
		 */
		private ContentObserver videoMediaCob = new ContentObserver(new Handler())
	    {
	    	public boolean deliverSelfNotifications()
	    	{
	    		return super.deliverSelfNotifications();
	    	}
	    	
	    	public void onChange(boolean selfChange)
	    	{
	    		super.onChange(selfChange);
	    		// 延迟更新
	    		if (!mRefreshHandler.hasMessages(DATA_RELOAD)) {
	    			mRefreshHandler.sendEmptyMessageDelayed(DATA_RELOAD, 500);
	    		}
	    	}
	    };
	    
	    /**
	     * Reply to the upLoadItem request that uploadFiles sends when no backup directory is
	     * known. State 100 is the success case: the directory is read again from the parser and,
	     * if localPaths has entries, they are queued with UploadManager on the UI thread, after
	     * which edit mode ends with a toast. Any other state only shows the upload error toast.
	     */
	    private M660XmlParser.UICallBackListener mUpLoadCommandCallBack = new M660XmlParser.UICallBackListener(){
	    	
	    	public void onSuccessedSeq(int command, int cmdseq, int state)
	    	{
	    		if(100 == state){
	    			mVideoDir = M660XmlParser.getInstance(getActivity().getApplicationContext()).getVideoBackUpDir();
	    			if(localPaths.size() > 0)
	    			{
	    				getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								UploadManager.getInstance().uploadFiles(localPaths, mVideoDir,
					  	    			true, 4);
								cancelEditMode();
								DlnaApplication.showToast(R.string.add_upload_list_message, Toast.LENGTH_SHORT);
							}
						});
	    			}
	    		}
	    		else{
	    			getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							DlnaApplication.showToast(R.string.upload_error, Toast.LENGTH_SHORT);
						}
					});
	    		}
	    	}
	    	
	    	public void onError(int command, int cmdseq, int errorType)
	    	{
	    		// CommErrorStringUtil maps the raw error; only the unknown-error and unregistered
	    		// codes show a toast, any other code passes silently.
	    		CommErrorStringUtil.getCommErrorWhat(command, cmdseq, errorType, new CommErrorStringUtil.UICallBackErrorListener(){

					@Override
					public void onError(int command, int cmdseq, int errorType,
							int errorInfo) {
						if(errorInfo == CommErrorStringUtil.ERROR_TYPE_UNKNOWN_ENSEND_NEXT)
						{
							getActivity().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(getActivity(), R.string.error_noknown, Toast.LENGTH_SHORT).show();
								}
							});
						}
						if(errorInfo == CommErrorStringUtil.ERROR_TYPE_UNREGISTER)
						{
							getActivity().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(getActivity(), R.string.error_unregister, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
					
				});
	    	}
	    };
	    
	    private final Handler mUpdateHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                
            }
        };
        
        /**
         * First step of cloud upload. For command 17 with status 100 it downloads the backup list
         * file from the device into mDownLoadDir and lets mDownLoadCallBack continue; any other
         * status goes straight to mDownLoadCallBack with null. For command 4 it stores the uid in
         * memory and preferences, then sends the same backup request again with this listener.
         */
        M660XmlParser.UICallBackListener mBackUpHistoryCallBack = new M660XmlParser.UICallBackListener(){
			
			public void onSuccessedSeq(int command,int cmdseq, int status)
			{
					if(command == 17){
						if(100 == status){				
									String mBackUpHistory = M660XmlParser.getInstance(getActivity()).getBackupListPath();
									DownLoadFileUtil downLoadFile = new DownLoadFileUtil();
									downLoadFile.setCallBack(mDownLoadCallBack);
									downLoadFile.setDownLoadDirPath(mDownLoadDir);
									Log.d(TAG,".....Environment.getExternalStorageDirectory().getPath() = " + Environment.getExternalStorageDirectory().getPath());
									FileInfo info = new FileInfo();
									info.setFileName("http://" + (mIpString = DeviceFinderByATP.getInstance().getDeviceIp()) + mBackUpHistory);
									ArrayList<FileInfo> filelist = new ArrayList<FileInfo>();
									filelist.add(info);
									Log.d(TAG,"....info.getFileName() = " + info.getFileName());
									downLoadFile.setDownLoadList(filelist);
									downLoadFile.startDownLoad();
					    }else{
							// A failed status still carries on, with a null list, so the upload
							// runs without skipping files already on the device.
							mDownLoadCallBack.onDownLoadFinish(null);
						}
					}else if(command == 4){
						DlnaApplication.mUid = M660XmlParser.getInstance(getActivity()).getUid();
						SharedPreferenceManager.getInstance().putString(
								"uid",
								DlnaApplication.mUid);
						String typeString = "3";
						String pathString = "sdjsdjfjdflsdj";
						String indataparam = typeString + "#" + 0 + "#" + pathString;
						String tempUid = DlnaApplication.getUid();
						// commandId is pre-incremented, so each request takes the next sequence
						// number.
						M660XmlParser.getInstance(getActivity()).backupFiles(++MagicBoxClientActivityEvent.commandId,tempUid,indataparam,
								mBackUpHistoryCallBack);
					}
			}
			
			public void onError(int command, int cmdseq, int errorType)
			{
				Log.d(TAG, " command = " + command + ", cmdseq = " + cmdseq + " , errorType = " + errorType);
				// For command 17, error 105 calls magicLogin with this same listener, whose reply
				// returns here; other errors on 17, and any error on 4, continue the upload
				// without skipping.
				if(command == 17)
				{
					if(errorType == 105){
						String username = DlnaApplication.mUserName;
						String indataParamString = "123456" + "#" + "12111111" + "#" + "";
						M660XmlParser.getInstance(getActivity()).magicLogin(++MagicBoxClientActivityEvent.commandId,
								username,indataParamString,mBackUpHistoryCallBack);
					}else{
					mDownLoadCallBack.onDownLoadFinish(null);
				    }
				}else if(command == 4){
					mDownLoadCallBack.onDownLoadFinish(null);
				}
			}
		};
		
		/**
		 * Second step of cloud upload. Only when the first file's state is 6 does it parse the
		 * downloaded file for names already backed up and count the selected items among them; a
		 * null or empty list, another state, null or empty names or zero matches all call
		 * uploadFiles(false). With matches a choice dialog appears: its right button uploads while
		 * skipping those files, its left button uploads everything.
		 */
		DownLoadFileUtil.DownLoadCallback mDownLoadCallBack = new DownLoadFileUtil.DownLoadCallback() {
			
			public void onDownLoadFinish(ArrayList<FileInfo> mFileInfoList)
			{	
				if(mFileInfoList != null && mFileInfoList.size() > 0){
					int downloadState = mFileInfoList.get(0).getState();
					Log.i(TAG,"downloadState=" + downloadState);
					if(6 == downloadState){
						Log.d(TAG,".....download xml success....start read xml");
						String filepathname = mFileInfoList.get(0).getFileName();
						// The local copy is named after the last URL segment, so a URL ending in
						// /list.xml is read from mDownLoadDir/list.xml.
						String filename = filepathname.substring(filepathname.lastIndexOf('/')+1);
						UpLoadDataUtil mDataUtil = new UpLoadDataUtil();
						mRemoteFileList = mDataUtil.getUploadedFileName(mDownLoadDir+File.separator+filename);
						if(mRemoteFileList != null){
							if(mRemoteFileList.size() > 0){
								final int uploadedNum = getUploadedNum(mRemoteFileList,mSelectedItemInfos);
								Log.i(TAG,"uploadedNum="+uploadedNum);
								if(uploadedNum > 0){
									// The pending uploadDialog is closed before the choice dialog
									// appears.
									if(uploadDialog.isShowing()){
										uploadDialog.dismiss();
									}
									// The choice dialog is built and shown on the UI thread
									// through runOnUiThread.
									getActivity().runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											// This local uploadDialog shadows the field, so the
											// button handlers below close the choice dialog, not
											// the field's one.
											UploadAlertDialog uploadDialog = new UploadAlertDialog(getActivity());
											uploadDialog.setContentText(mSelectedItemInfos.size(), uploadedNum);
											uploadDialog.setBtnListener(new UploadAlertDialog.OnBtnClickListener() {
												
												@Override
												public void rigntClick(Dialog dialog, View v) {
													uploadFiles(true);
													if(dialog.isShowing()){
													   dialog.dismiss();
													}
												}
												
												@Override
												public void onCancel(DialogInterface dialog) {
												}

												@Override
												public void leftClick(Dialog dialog, View v) {
													uploadFiles(false);
													if(dialog.isShowing()){
														   dialog.dismiss();
													}
												}
											});
											uploadDialog.show();
										}
									});
								}else{
									uploadFiles(false);
								}
							}else{
								uploadFiles(false);
							}
						}else{
							uploadFiles(false);
						}
					}else{
						uploadFiles(false);
					}
				}else{
				    uploadFiles(false);
				}
			}
		};
		
	/**
	 * List View adapter,Show video file's data.
	 */
	public static class ListViewAdapter extends BaseAdapter
	{
		/**
		 * Data path of the item being played; rows whose path equals it get the highlight color in
		 * refreshItemView.
		 */
		private String mPlayUrl;
		/**
		 * Set once onItemClick starts playback and cleared in onResume; while true, taps in normal
		 * mode are ignored.
		 */
		public boolean isPlaying = false;
		boolean isNeedToRefresh = true;
		/**
		 * Last play state from setPlayState, -1 until one arrives; 0 and 1 hide the flag views on
		 * the playing row.
		 */
		int mPlalyState = -1;
		int mPlayItemIndex = -1;
		final Context mContext;
		final List<PlayListItemInfo> mDatas;
		final VideoFragmentContentHelper mFragmentContentHelper;
		/**
		 * Placeholder bitmap, decoded once per adapter and passed to setIconBitmap for each row.
		 */
		Bitmap defaultIcon;

		public ListViewAdapter(Context context, VideoFragmentContentHelper fragmentContentHelper,
				IFilePathCollection filePathCollection, List<PlayListItemInfo> datas)
		{
			// The context must be a FragmentActivity, since it is cast to read display metrics.
			// mDatas is held by reference and is the fragment's own list, so the fragment only has
			// to call notifyDataSetChanged after editing it.
			super();
			this.mContext = context;
			this.mDatas = datas;
			this.mFragmentContentHelper = fragmentContentHelper;
			this.mFilePathCollection = filePathCollection;
			 DisplayMetrics dm = new DisplayMetrics();
		        ((FragmentActivity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		        //default_movie
		        defaultIcon = ((BitmapDrawable)mContext.getResources().getDrawable(R.drawable.default_movie)).getBitmap();
		}

		final IFilePathCollection mFilePathCollection;

		@Override
		public int getCount()
		{
			// A null list yields zero rows.
			return mDatas == null ? 0 : mDatas.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Each row reports id 0, so rows cannot be told apart by id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Reuses the ViewItemHolder stored in the tag of a recycled row, or inflates a new row
			// and caches its views; the body then sets background, divider, title, duration and
			// icon, and refreshItemView applies play highlight and edit-mode checkboxes.
			PlayListItemInfo item = mDatas.get(position);
			ViewItemHolder itemHolder;
			if (convertView == null)
			{
				itemHolder = new ViewItemHolder();
				convertView = View.inflate(mContext, R.layout.mediacontent_video_list, null);
				itemHolder.mImageIcon = (ImageView)convertView.findViewById(R.id.file_video_list);
				itemHolder.mCheckBox = (ImageView)convertView.findViewById(R.id.fileshare_video_list);
				itemHolder.mCheckBox2 = (ImageView)convertView.findViewById(R.id.fileshare_video_list2);
				itemHolder.mFileVideo = (ImageView)convertView.findViewById(R.id.share_is_video_list);
				itemHolder.mFileShare = (ImageView)convertView.findViewById(R.id.share_hand_video_list);
				itemHolder.mText = (TextView)convertView.findViewById(R.id.filelist_fileName_video_list);
				itemHolder.mAuthor = (TextView)convertView.findViewById(R.id.filelist_fileName_author);
				itemHolder.mAudioPlayFlag = (ImageView)convertView.findViewById(R.id.fileplay_audio_list);
				itemHolder.belowLine = (ImageView)convertView.findViewById(R.id.devider_below);
				itemHolder.mUploadBG = (ImageView)convertView.findViewById(R.id.upload_border);
				convertView.setTag(itemHolder);
				// From KitKat on, both checkbox images get a right margin from the dimen resource;
				// they share one params object.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				{
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(0, 0, (int) mContext.getResources().getDimension(R.dimen.fileshare_list_item_margin_right), 0);
					itemHolder.mCheckBox.setLayoutParams(layoutParams);
					itemHolder.mCheckBox2.setLayoutParams(layoutParams);
				}
			}
			else
			{
				itemHolder = (ViewItemHolder)convertView.getTag();
			}
			
			// A recycled row may carry a hidden icon, so it is made visible again.
			if( itemHolder.mImageIcon.getVisibility() == View.GONE){
				itemHolder.mImageIcon.setVisibility(View.VISIBLE);
			}
			itemHolder.position = position;
			// Rows alternate backgrounds: even positions use bg_01, odd ones bg_02.
			if(position%2==0)
			{
				convertView.setBackgroundResource(R.drawable.list_item_bg_01);
			}
			else
			{
				convertView.setBackgroundResource(R.drawable.list_item_bg_02);
			}
			// Only the last row shows the bottom divider, e.g. position 9 of 10 rows.
			if(position==(mDatas.size()-1))
			{
				itemHolder.belowLine.setVisibility(View.VISIBLE);
			}
			else
			{
				itemHolder.belowLine.setVisibility(View.GONE);
			}
			itemHolder.mText.setText(item.getItemNode().getTitle());
			// Non-DLNA items show their duration in the author line, with a null duration
			// formatted as 0; DLNA items hide that line. The node is cast to DLNAVideoInfo to read
			// the duration.
			if(!item.getItemNode().isDlna())
			{
			if (itemHolder.mAuthor.getVisibility() != View.VISIBLE)
			{
				itemHolder.mAuthor.setVisibility(View.VISIBLE);
			}
			// 显示视频时长
			String str;
			if(((DLNAVideoInfo)item.getItemNode()).getDuration()==null){str = Utils.formatTime(Integer.parseInt("0"));}
			else{str = Utils.formatTime(Integer.parseInt(((DLNAVideoInfo)item.getItemNode()).getDuration()));}
			itemHolder.mAuthor.setText(str);
			}else{
			   itemHolder.mAuthor.setVisibility(View.GONE);
			}
			try
			{
				// Failures while setting the icon or state are logged and swallowed, so the row is
				// still returned.
				mFragmentContentHelper.setIconBitmap(item, itemHolder.mImageIcon, mContext.getResources(),
						defaultIcon);
				refreshItemView(itemHolder, item);
			}
			catch (Throwable r)
			{
				DebugLog.w(TAG, r);
			}
			return convertView;
		}
		
		private void refreshItemView(ViewItemHolder holder, PlayListItemInfo item) throws Throwable
		{
			// Picks colors by comparing the item's path with mPlayUrl: equal non-empty paths get
			// the highlight title color, different non-empty paths get normal colors with hidden
			// flags, and an empty path or url gets the same normal look. The helper's model then
			// decides which checkbox image shows.
			String filePath = item.getItemNode().getData();
	        if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(mPlayUrl) && filePath.equals(mPlayUrl))
	        {
	            // 播放标志位
	            int color = Color.parseColor("#27bec6");
	            // 作者标志位
                int authorColor = Color.parseColor("#a5000000");
	            holder.mText.setTextColor(color);
	            holder.mAuthor.setTextColor(authorColor);
	            // The condition reduces to state 0 or 1; in any other state the playing row keeps
	            // the flag visibility it already had.
	            if (mPlalyState != 2 && mPlalyState != 3
	            		&& (mPlalyState == 1 || mPlalyState == 0))
	            {
	                ((ViewGroup)holder.mAudioPlayFlag.getParent()).setVisibility(View.GONE);
	                holder.mAudioPlayFlag.setVisibility(View.GONE);
	            }
	        }
	        else if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(mPlayUrl) && !filePath.equals(mPlayUrl))
	        {
	            ((ViewGroup)holder.mAudioPlayFlag.getParent()).setVisibility(View.GONE);
	            holder.mAudioPlayFlag.setVisibility(View.GONE);
	            int color = Color.parseColor("#d8000000");
                // 作者标志位
                int authorColor = Color.parseColor("#a5000000");
                holder.mAuthor.setTextColor(authorColor);
	            holder.mText.setTextColor(color);
	        }
	        else if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(mPlayUrl) || mPlalyState == -1)
	        {
	            ((ViewGroup)holder.mAudioPlayFlag.getParent()).setVisibility(View.GONE);
	            holder.mAudioPlayFlag.setVisibility(View.GONE);
	            int color = Color.parseColor("#d8000000");
	            // 作者标志位
                int authorColor = Color.parseColor("#a5000000");
                holder.mAuthor.setTextColor(authorColor);
	            holder.mText.setTextColor(color);
	        }
	        switch (mFragmentContentHelper.getCurrentModel())
	        {
	        case 0:
	            // In model 0 the flag's parent follows the flag's own visibility and the unchecked
	            // image shows.
	            if (holder.mAudioPlayFlag.getVisibility() == View.VISIBLE)
	            {
	                ((ViewGroup)holder.mAudioPlayFlag.getParent()).setVisibility(View.VISIBLE);
	            }
	            else if (holder.mAudioPlayFlag.getVisibility() == View.GONE)
	            {
	                ((ViewGroup)holder.mAudioPlayFlag.getParent()).setVisibility(View.GONE);
	            }
	            holder.mCheckBox.setVisibility(View.INVISIBLE);
	            holder.mCheckBox2.setVisibility(View.VISIBLE);
	            break;
	        case 1:
	            // In model 1 the flag is hidden while its parent stays visible, and the checkbox
	            // pair reflects getChecked(); null counts as unchecked.
	            if (holder.mAudioPlayFlag.getVisibility() == View.VISIBLE)
                {
                    holder.mAudioPlayFlag.setVisibility(View.GONE);
                }
	            ((ViewGroup)holder.mAudioPlayFlag.getParent()).setVisibility(View.VISIBLE);
	            holder.mCheckBox.setVisibility(View.VISIBLE);
	            holder.mCheckBox2.setVisibility(View.INVISIBLE);
	            if (item.getChecked() != null && item.getChecked() == true)
                {
                    holder.mCheckBox.setVisibility(View.VISIBLE);
                    holder.mCheckBox2.setVisibility(View.INVISIBLE);
                }
                else
                {
                    holder.mCheckBox.setVisibility(View.INVISIBLE);
                    holder.mCheckBox2.setVisibility(View.VISIBLE);
                }
	            break;
	        default:
	            
	            break;
	        }
		}
		
		/**
		 * The three setters only store values; callers call notifyDataSetChanged afterwards so
		 * rows redraw with them.
		 */
		public void setPlayState(int state)
		{
            mPlalyState = state;
		}
		
		public void setPlayUrl(String url)
		{
		    mPlayUrl = url;
		}
		
		public void setPlayIndex(int index)
		{
		    mPlayItemIndex = index;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// When scrolling stops or starts by touch and the last row is visible, asks for the next
		// remote page if the adapter holds fewer rows than getDataSize reports. Locally
		// getDataSize is mDatas.size(), so no page is ever requested; for a remote device showing
		// 40 of 120 videos, the next page is loaded.
		switch (scrollState)
		{
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			if (view.getAdapter() != null)
			{
				int totalItemCount = view.getAdapter().getCount();
				// An abandoned loader stops paging.
				if (!mLoader.isAbandoned() && totalItemCount > 0
						&& view.getLastVisiblePosition() == totalItemCount - 1)
				{
					if (mListViewAdapter.getCount() < mFragmentContentHelper.getDataSize())
					    getRemoteDataByPager();
				}
			}
			break;
		default:
			break;
		}
		// isNeedToRefresh is set to true after every scroll state change.
		mListViewAdapter.isNeedToRefresh = true;
	}
	
	@Override
	public byte getInterestedEvents()
	{
		return 4;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Records the first visible row for onSaveInstanceState.
		mFirstVisibleItem = firstVisibleItem;
	}
	
	@Override
	protected int getLoaderId()
	{
		return 2;
	}
	
	public static class VideoFragmentContentHelper extends MediaBaseFragment.MediaFragmentContentHelper
	{
		/**
		 * Restored from saved state; -1 means nothing was restored, and onLoaderFinish scrolls to
		 * the saved row only when it differs from -1.
		 */
		public int mDeviceFlag = -1;
		/**
		 * The fragment's list, shared by reference.
		 */
		final List<PlayListItemInfo> mDatas;
		/**
		 * 0 while browsing, 1 in edit mode; set to 1 by onSlectButtonClick and to 0 by cancelEdit.
		 */
		int mCurrentMode = 0;
		public VideoFragmentContentHelper(int _deviceId,
				BaseFragment.DatasLoader loader, List<PlayListItemInfo> datas)
		{
			super(_deviceId, loader);
			this.mDatas = datas;
			// Starts with media type 2; the fragment's setDeviceId later picks 2 for the local
			// store and 0 otherwise.
			mBitmapManager.setMediaType(2);
		}

		public void setDeviceId(int _deviceId)
		{
			// Only updates the id; the bitmap media type is set by the fragment's setDeviceId.
			this.mDeviceId = _deviceId;
		}
		
		public void setCurrentMode(int _model)
		{
			this.mCurrentMode = _model;
		}
		
		@Override
		public int getCurrentModel()
		{
			return mCurrentMode;
		}

		@Override
		public int getDeviceFlag()
		{
			// 0 for the local store (id -1), 1 for any remote device; onLoaderFinish branches on
			// this value.
			return this.mDeviceId == -1 ? 0 : 1;
		}

		@Override
		public void refreshView(List<PlayListItemInfo> datas)
		{
		}

		@Override
		public int getMediaSortType()
		{
			return mSortType;
		}

		@Override
		public String getMediaType()
		{
			return "video";
		}

		@Override
		public String getTitle()
		{
			return mContext.getString(R.string.localmediaactivity_video);
		}

		@Override
		public String getMediaFileCountTitle()
		{
			// Yields the title followed by "( 12 )" when getDataSize returns 12.
			StringBuffer sb = new StringBuffer();
			sb.append(getTitle());
			sb.append("( ");
			sb.append(getDataSize());
			sb.append(" )");
			return sb.toString();
		}

		@Override
		public int getDataSize()
		{
			// Local: the rows already loaded; remote: the device's total from DBManager, which can
			// exceed the loaded rows and so drives paging.
			return mDeviceId == -1 ? mDatas.size() : DBManager.getTotalVideoByDeviceId(mDeviceId);
		}
		@Override
		public int getCurrentDataSize()
		{
			// Always the rows loaded so far, whatever the device.
			return mDatas.size();
		}
		
		@Override
		public void clear()
		{
			// Releases the thumbnail cache held by the bitmap manager.
			if(mBitmapManager != null)
			{
				mBitmapManager.clear();
			}
			if(mImageDownloadManager != null){
			}
		}

		@Override
		public String getStoreDir() {
			return null;
		}

		@Override
		public void onPostExecute(List<PlayListItemInfo> datas) {			
		}

		@Override
		public void ShareOperationStarted() {			
		}

		@Override
		public void ShareOperationFinished() {			
		}
	}
	
	@Override
	public void onAdapterViewTouch(View view, MotionEvent event)
	{
		// Tracks a vertical drag: the raw Y is stored on down, and on move mCanScrolled turns true
		// once the distance passes the slop, e.g. slop 16 and a 20-pixel move.
		int action = event.getAction();
    	switch(action)
    	{
    		case MotionEvent.ACTION_DOWN:
    			mStartY = (int) event.getRawY();
    			break;
    		case MotionEvent.ACTION_MOVE:
    			int delayY = (int) (event.getRawY() - mStartY);
    			if (Math.abs(delayY)>mTouchSlop)
    			{
    				mCanScrolled = true;
    			}
    			break;
    	}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onLoaderFinish(List<PlayListItemInfo> datas)
	{
		// Records which device this data belongs to, so onResume can tell when a reload is due.
		if (mLastDeviceId != deviceId)
        {
            mLastDeviceId = deviceId;
        }
		// Clearing first means the isEmpty() test below always holds, so the local branch depends
		// only on the flag and a non-null list.
		mDatas.clear();

		// Both branches hide the list on an empty result, copy the data, create and attach the
		// adapter on first use and restore the saved row once; locally it scrolls smoothly to the
		// row, remotely it puts the row at the top, where smoothScrollToPositionFromTop needs API
		// 11, hence the version check and the annotation.
		if (mFragmentContentHelper.getDeviceFlag() == 0 && datas != null && mDatas.isEmpty())
		{

			if(datas.size() == 0)
			{
				mListView.setVisibility(View.INVISIBLE);
			}
			else
			{
				mListView.setVisibility(View.VISIBLE);
			}
			mDatas.addAll(datas);

			if(mListViewAdapter == null)
			{
				mListViewAdapter = new ListViewAdapter(getActivity(), mFragmentContentHelper, mFileCollection, mDatas);
				mListView.setAdapter(mListViewAdapter);
			}
			mListViewAdapter.notifyDataSetChanged();
			
			// The saved row is used once and then set to 0, so later reloads do not jump back to
			// it.
			if (mFirstSelectedItem != 0  && mFragmentContentHelper.mDeviceFlag != -1)
			{
				mListView.smoothScrollToPosition(mFirstSelectedItem);
				mFirstSelectedItem = 0;
			}
		}
		else if (mFragmentContentHelper.getDeviceFlag() == 1)
		{
			// 添加数据
			if(datas.size() == 0)
			{
				mListView.setVisibility(View.INVISIBLE);
			}
			else
			{
				mListView.setVisibility(View.VISIBLE);
			}
			mDatas.addAll(datas);
			if (mListViewAdapter == null)
			{
				mListViewAdapter = new ListViewAdapter(getActivity(), mFragmentContentHelper, mFileCollection, mDatas);
				mListView.setAdapter(mListViewAdapter);
			}
			mListViewAdapter.notifyDataSetChanged();
			if (mFirstSelectedItem != 0 && mFragmentContentHelper.mDeviceFlag != -1)
			{
				if (Build.VERSION.SDK_INT >= 11)
				{
				    mListView.smoothScrollToPositionFromTop(mFirstSelectedItem, 0);
				}
				else
				{
				    mListView.setSelection(mFirstSelectedItem);
				}
				mFirstSelectedItem = 0;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Model 0 plays the tapped item, model 1 toggles its selection.
		if(mFragmentContentHelper.getCurrentModel() == 0)
		{
			// Ignores taps until onResume clears isPlaying, so a second tap while the player
			// starts does nothing.
			if(mListViewAdapter.isPlaying)
				return;
			List<PlayListItemInfo> playList = new ArrayList<PlayListItemInfo>();
			playList.addAll(mDatas);
			
			mPlayingUrl = playList.get(position).getItemNode().getData();
			String extraInfo = getPushDeviceId("video");
			int playState = MediaPlayerManager.getInstance().getPlayState(getplayBackType("video"), extraInfo);
			if(playState == -101)
			{
			    // 特殊处理Jpg解码错误，在这里把它变成PLAY_ERROR状态
			    playState = 2;
			}
			mPlayState = playState;
			if(mPlayingUrl != null && !"".equals(mPlayingUrl))
			{
				// a media server's video (its http address) opens as the server's songs do: the player's
				// play list holds the server's items, whose metadata a push to a renderer sends
				if (mPlayingUrl.startsWith("http")) {
					itemClick(parent, view, position, id);
				} else {
					Uri uri = Uri.fromFile(new File(mPlayingUrl));
			        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        intent.setDataAndType(uri, "video/*");
			        intent.putExtra("FILE_TITLE", playList.get(position).getItemNode().getName());
			        startToActivity(intent);
				}
		        // The adapter keeps state and url so rows drawn later still highlight the item,
		        // while setItemVideoPlayFlag repaints the visible rows at once.
		        mListViewAdapter.setPlayState(mPlayState);
		        mListViewAdapter.setPlayUrl(mPlayingUrl);
		        mListViewAdapter.isPlaying = true;
		        setItemVideoPlayFlag(parent, view);
			}
		}
		else if(mFragmentContentHelper.getCurrentModel() == 1)
		{
			// Toggles the item in both mSelectedFiles (paths) and mSelectedItemInfos (items) and
			// flips the row's two checkbox images directly, without a full redraw.
			PlayListItemInfo item = mDatas.get(position);

			ViewItemHolder itemHolder = (ViewItemHolder)view.getTag();
			if (item.getChecked() == false)
            {
                item.setChecked(true);
                mSelectedFiles.add(item.getItemNode().getData());
                mSelectedItemInfos.add(item);
                itemHolder.mCheckBox.setVisibility(View.VISIBLE);
                itemHolder.mCheckBox2.setVisibility(View.INVISIBLE);
            }
            else
            {
                item.setChecked(false);
                mSelectedFiles.remove(item.getItemNode().getData());
                mSelectedItemInfos.remove(item);
                itemHolder.mCheckBox.setVisibility(View.INVISIBLE);
                itemHolder.mCheckBox2.setVisibility(View.VISIBLE);
            }
			// The count comes from the path list, so a third selected item shows "( 3 )".
			setSelectedNum(mSelectedFiles.size());
	        onCancelMultipleChoiceClickListenr.onMultipleChoiceNumClick(mSelectedFiles.size());
		}
	}

	protected void setBottomIvVisiable()
	{
		// Shows the delete button; onSlectButtonClick calls this only for the local store.
		mDeleteBtn.setVisibility(View.VISIBLE);
	}
	
	public int getSelectorFileNumber()
    {
        // Number of selected paths.
        return mSelectedFiles.size();
    }

	@Override
	public void onSlectButtonClick()
	{
		// Enters edit mode: clears any selection, tells HomeActivity and the helper model 1, and
		// shows the edit bar with "( 0 )" selected.
		textView_bottom.setVisibility(View.VISIBLE);
		setSelectAllOrCancel(false);
		HomeActivity homeActivity = (HomeActivity)getActivity();
		homeActivity.setMordel(1);
		mFragmentContentHelper.setCurrentMode(1);
		mSelectedNum.setText("( 0 )");
		
		// For a remote device delete is hidden and the bar is half the screen width, centered;
		// locally delete shows and the bar fills the width. Both are 55 dp tall at the bottom.
		if(deviceId != -1)
		{
			mDeleteBtn.setVisibility(View.GONE);
			RelativeLayout.LayoutParams layoutParmes = new RelativeLayout.LayoutParams
					(GlobalVariables.SCREEN_WIDTH/2, DensityUtils.dip2px(getActivity(), 55));
			layoutParmes.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
			layoutParmes.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			mEditHandleLayout.setLayoutParams(layoutParmes);
		}
		else
		{
			setBottomIvVisiable();
			RelativeLayout.LayoutParams layoutParmes = new RelativeLayout.LayoutParams
					(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(getActivity(), 55));
			layoutParmes.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
			layoutParmes.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			mEditHandleLayout.setLayoutParams(layoutParmes);
		}
		
		mEditHandleLayout.setVisibility(View.VISIBLE);
	}
    
    public void onClick(View view) {
    	
		// Handles the toolbar and edit-bar buttons by comparing the clicked view with each cached
		// one.
		if (view == mEditSelectAllButton) {
			setSelectAllOrCancel(mIsSelectedAll ? false : true);
		} else if (view == mCancelEditBtn) {
			textView_bottom.setVisibility(View.GONE);
			cancelEdit();
			if (onCancelMultipleChoiceClickListenr != null)
				onCancelMultipleChoiceClickListenr.onCancelMultipleChoiceClick();
		} else if (view == mShareToOtherBtn) {//分享
            // Sends each selected file as a file Uri in one ACTION_SEND_MULTIPLE chooser.
            if(mSelectedItemInfos.size()>0)
            {
                Intent share_intent = new Intent();
                share_intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                share_intent.setType("video/*");//此处可发送多种文件
                ArrayList<Uri> imageUris = new ArrayList<Uri>();
                for (PlayListItemInfo item : mSelectedItemInfos) {
                	imageUris.add(Uri.fromFile(new File(item.getItemNode().getData())));
				}
                share_intent.putExtra(Intent.EXTRA_STREAM, imageUris);
                share_intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_button));
                startActivity(Intent.createChooser(share_intent, getResources().getString(R.string.share_button)));
            }
            else
                DlnaApplication.showToast(R.string.no_selected_file, Toast.LENGTH_SHORT);
		} else if (view == mDeleteBtn) {//删除
			// After confirmation with the right button a DeleteFilesThread removes the selected
			// items; the left button and cancel only close the dialog.
			if(mSelectedItemInfos.size()>0)
	        {
	        	final EspeciallyAlertDialog mDialog = new EspeciallyAlertDialog(getActivity());
	        	mDialog.setDefaultText(R.string.alert_title, R.string.comfirm_delete, R.string.cancel, R.string.delete);
	      		mDialog.setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener() {
	      			public void rigntClick(Dialog dialog, View v) {
	      			    LocalBaseFragment.DeleteFilesThread deleteFilesThread = new LocalBaseFragment.DeleteFilesThread(VideoFragment.this, mSelectedItemInfos, 2);
	      			    deleteFilesThread.start();
	      			  dialog.dismiss();
	      		    }
	      			public void onCancel(DialogInterface dialog) {
	      			    dialog.dismiss();
	      		    }
	      			public void leftClick(Dialog dialog, View v) {
	      				dialog.dismiss();
	      			}
	      		});
	      		mDialog.show();
	        }
            else
                DlnaApplication.showToast(R.string.no_selected_file, Toast.LENGTH_SHORT);
		} else if (view == mPushBtn) {//全选
            setSelectAllOrCancel(mIsSelectedAll ? false : true);
		} else if(view == mCloudUpLoadBtnLayout) { // 云上传
			// Without a network only a toast appears and nothing else runs.
			if (!NetworkIpUtil.checkNetworkStatus(getActivity()
					.getBaseContext())) {
				DlnaApplication.showToast(R.string.wifi_isoff, Toast.LENGTH_SHORT);
			    return;
			}
			// If isLoadingByName is false, a wait dialog shows and getGateWayIp runs instead of
			// the upload; otherwise, with a selection, the upload dialog shows and a background
			// thread stores the uid and sends the backup request answered in
			// mBackUpHistoryCallBack.
			if(DlnaApplication.isLoadingByName == false){
				show_wait_dialog();
				getGateWayIp();
			}else{
				if(mSelectedItemInfos != null && mSelectedItemInfos.size() > 0){
					
						showUploadDialog();
						new Thread(new Runnable(){
							
							@Override
							public void run() {
								DlnaApplication.mUid = M660XmlParser.getInstance(getActivity()).getUid();
								SharedPreferenceManager.getInstance().putString(
										"uid",
										DlnaApplication.mUid);
								String typeString = "3";
								String pathString = "sdjsdjfjdflsdj";
								String indataparam = typeString + "#" + 0 + "#" + pathString;
								String tempUid = DlnaApplication.getUid();
								M660XmlParser.getInstance(getActivity()).backupFiles(++MagicBoxClientActivityEvent.commandId,tempUid,indataparam,
										mBackUpHistoryCallBack);
							}
						}).start();
					   
				}else{
					DlnaApplication.showToast(R.string.no_selected_file, Toast.LENGTH_SHORT);
				}
			}
		}
	}
    
    /**
     * Shows a non-cancelable progress dialog, full width and wrapped height (-1 and -2 are
     * MATCH_PARENT and WRAP_CONTENT), centered vertically with the uploading text; its content
     * layout is set on the window after show().
     */
    private void show_upload_dialog() {
    	dialog_upload = new AlertDialog.Builder(getActivity()).create();
    	dialog_upload.setCancelable(false);
    	dialog_upload.show();
    	Window window = dialog_upload.getWindow();
    	window.setLayout(-1, -2);
    	window.setGravity(Gravity.CENTER_VERTICAL);
    	window.setContentView(R.layout.progressbar);
		TextView pro_bar_text = (TextView)window.findViewById(R.id.pro_bar_text);
		pro_bar_text.setText(R.string.uploading_huawei);
    }
	
	/**
	 * 退出编辑模式
	 */
	public void cancelEdit()
	{
		// Restores model 0 in HomeActivity and the helper, hides the edit bar, toolbar and shadow,
		// and clears the selection, which also redraws rows without checkboxes.
		HomeActivity homeActivity = (HomeActivity)getActivity();
		homeActivity.setMordel(0);
		mFragmentContentHelper.setCurrentMode(0);
		mEditHandleLayout.setVisibility(View.GONE);
		mToolBar.setVisibility(View.GONE);
		mToolBarShadow.setVisibility(View.GONE);
		setSelectAllOrCancel(false);
	}

	/**
	 * 全选、取消全选
	 * @param isSelectAll
	 */
	private void setSelectAllOrCancel(boolean isSelectAll)
	{
		// Select-all marks every row, shows the row count and copies every row into
		// mSelectedItemInfos, leaving mSelectedFiles as it was; clearing unmarks every row and
		// empties both lists.
		if(isSelectAll)
		{
			setAllItemState(mDatas, true);
			mEditSelectAllButton.setText(getResources().getString(R.string.cancle_select_all));
			mSelectedNum.setText("( " + mDatas.size() + " )");
			mSelectedItemInfos.clear();
			mSelectedItemInfos.addAll(mDatas);
		} else
		{
			setAllItemState(mDatas, false);
			mEditSelectAllButton.setText(getResources().getString(R.string.select_all));
			mSelectedNum.setText("( 0 )");
			mSelectedFiles.clear();
			mSelectedItemInfos.clear();
		}
		mIsSelectedAll = isSelectAll;
		// The listener receives mSelectedFiles.size(), e.g. 0 right after clearing;
		// isNeedToRefresh is set to false before the redraw.
		onCancelMultipleChoiceClickListenr.onMultipleChoiceNumClick(mSelectedFiles.size());
		mListViewAdapter.isNeedToRefresh = false;
		mListViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPlayingItemChanged(String action, Integer extraInfo)
	{
		DebugLog.i(TAG, " onPlayingItemChanged : extraInfo " + extraInfo);
		// Handles only the two video play-item actions; extraInfo is the index of the new item in
		// the player's playlist for the push device.
		if ("PLAY_ITEM_CHANGE_REMOTE_VIDEO".equals(action) || "PLAY_ITEM_CHANGE_LOCAL_VIDEO".equals(action))
	    {
	        List<PlayListItemInfo> playlist = MediaPlayerManager.getInstance().getPlaylist(getPushDeviceId("video"), 3);
	        // The index must be inside the playlist, so index 3 in a list of 3 is ignored; the
	        // adapter must also exist.
	        if (playlist != null && playlist.size() > extraInfo && mListViewAdapter != null)
	        {
                mPlayingUrl = playlist.get(extraInfo).getItemNode().getData();
                mListViewAdapter.setPlayUrl(mPlayingUrl);
                mListViewAdapter.notifyDataSetChanged();
                DebugLog.i(TAG, " onPlayingItemChanged : mPlayingUrl " + mPlayingUrl);
	        }
	        
	    }
	}

	@Override
	public void onPlayingItemStateChanged(String action, Integer extraInfo)
	{
		DebugLog.i(TAG, " onPlayingItemStateChanged : extraInfo " + extraInfo);
		// Stores the new video play state in the fragment and the adapter and redraws, so
		// refreshItemView can update the playing row's flag views.
		if (("PLAY_STATE_CHANGE_LOCAL_VIDEO".equals(action) || "PLAY_STATE_CHANGE_REMOTE_VIDEO".equals(action))
				&& mListViewAdapter != null)
		{
			mPlayState = extraInfo;
			mListViewAdapter.setPlayState(extraInfo);
			mListViewAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPlayerPreempted(String action)
	{
		// On VIDEO_DMR_PREEMPTED the state drops to 0, which refreshItemView treats as hiding the
		// flag views on the playing row, and the player notification is cancelled.
		if ("VIDEO_DMR_PREEMPTED".equals(action))
		{
			DebugLog.i(TAG, "remote dmr Stop. ");
			mPlayState = 0;
			mListViewAdapter.setPlayState(mPlayState);
			mListViewAdapter.notifyDataSetChanged();
			NotificationMgr.getInstance(getActivity()).cancelMusicNotification();
		}
	}
	public void uploadFiles(boolean mCondition)
	{
		// Last step of cloud upload. It needs a device IP; without one only a toast appears. With
		// mCondition true, selected items whose file name, the part after the last '/', is in
		// mRemoteFileList are first dropped from mSelectedItemInfos.
		boolean mIsSkip = mCondition;
		if(uploadDialog.isShowing()){
			uploadDialog.dismiss();
		}
		mIpString = DeviceFinderByATP.getInstance().getDeviceIp();
		if(mIpString != null && !mIpString.equals("")){
			localPaths = new ArrayList<String>();
			if(mIsSkip && mRemoteFileList != null){
				for(String uploadName:mRemoteFileList)
				{
					for(int i = 0; i < mSelectedItemInfos.size(); i++)
					{
						PlayListItemInfo info = mSelectedItemInfos.get(i);
						DLNAMediaInfo mediaInfo = info.getItemNode();
						String path = mediaInfo.getData();
						String name = path.substring(path.lastIndexOf('/')+1);
						if(uploadName.equals(name)){
							// Decrementing i keeps the loop on the element that slid into the
							// removed slot; removing index 1 of [a, b, c] puts c at 1, which the
							// next pass checks.
							mSelectedItemInfos.remove(info);
							i--;
						}
					}
				}
			}
			// If nothing remains, edit mode ends with a toast on the UI thread.
			if(mSelectedItemInfos.size() == 0)
			{
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						cancelEditMode();
						DlnaApplication.showToast(R.string.no_fileupload, Toast.LENGTH_SHORT);
					}
				});
			}
			else{
				// Otherwise the remaining paths go to UploadManager with the known backup
				// directory, or an upLoadItem request asks for one first and the upload continues
				// in mUpLoadCommandCallBack.
				for(int i = 0 ; i < mSelectedItemInfos.size(); i++)
				{
					localPaths.add(mSelectedItemInfos.get(i).getItemNode().getData());
				}
				mVideoDir = M660XmlParser.getInstance(getActivity().getApplicationContext()).getVideoBackUpDir();
				// A null or empty directory means none is known yet, so the request goes out on a
				// new thread.
				if(mVideoDir == null || "".equals(mVideoDir)|| StringUtil.isEmpty(mVideoDir)){
					new Thread(new Runnable() {
						public void run() {
							String fileNum = "#0#";
							String pathString = "sdfsdf";
							String typeString = "skdjfldjfj";
							// The last field is the number of files, so with 3 selected the
							// parameter ends in "#3".
							String indataParamString = pathString + fileNum + typeString + "#" + mSelectedItemInfos.size();
							M660XmlParser.getInstance(getActivity().getApplicationContext()).upLoadItem(++MagicBoxClientActivityEvent.commandId, DlnaApplication.getUid(),
									indataParamString,mUpLoadCommandCallBack);
						}
					}).start();
				}else{
					// The upload is queued and edit mode ended on the UI thread.
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							UploadManager.getInstance().uploadFiles(localPaths, mVideoDir,
				  	    			true, 4);
							cancelEditMode();
							DlnaApplication.showToast(R.string.add_upload_list_message, Toast.LENGTH_SHORT);
						}
					});			
				}
			}
		}else{
		    getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					DlnaApplication.showToast(R.string.note_no_device, Toast.LENGTH_SHORT);
				}
			});
		   
		}
			
		}

}
