/*
 * Shows a list of audio files, either from local storage (deviceId -1) or from a remote device. A
 * tap plays an item. A multi-select mode lets the user share, delete, push or upload the chosen
 * files. The base loader hands results to onLoaderFinish, which refills the mDatas list that
 * ListViewAdapter and AudioFragmentContentHelper hold by reference, sorts it by title pinyin and
 * restores a saved scroll position. Playback observers update mPlayingUrl and mPlayState, and
 * these are pushed into the adapter to highlight the playing row. Upload is a chain of callbacks:
 * backup-list request, optional login retry, list download, duplicate check and dialog, then
 * uploadFiles, which may first request a backup directory before queuing paths with UploadManager.
 */
package com.huawei.android.ttshare.ui.fragment;

import android.annotation.SuppressLint;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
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
import com.huawei.android.ttshare.info.DLNAAudioInfo;
import com.huawei.android.ttshare.info.DLNAMediaInfo;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.magicbox.CommErrorStringUtil;
import com.huawei.android.ttshare.magicbox.DeviceFinderByATP;
import com.huawei.android.ttshare.magicbox.M660XmlParser;
import com.huawei.android.ttshare.magicbox.NetworkIpUtil;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.data.StringUtil;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.upload.UploadManager;
import com.huawei.android.ttshare.player.DragToDMRListener;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.ui.PlayListActivity;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements many listener interfaces so the list view, the observer registrations and the base
 * loader all call back into this one instance. The base-class state it touches (mDatas,
 * mSelectedFiles, mSelectedItemInfos, mPlayingUrl, mPlayState, deviceId) is shared across all of
 * those callbacks.
 */
public class MusicFragment extends MediaBaseFragment implements OversrollListView.OnScrollListner, View.OnClickListener, DragToDMRListener.OnAdapterViewTouchListner, BaseFragment.OnAsyncTaskLoader<List<PlayListItemInfo>>, AdapterView.OnItemClickListener, LocalBaseFragment.DataDeleteObserver<String[]>, LocalBaseFragment.PlayingItemChangedObserver<Integer> {
	
	/**
	 * Message code that makes mRefreshHandler call loadDatas; the media observer also checks
	 * mHandler for it before scheduling another reload.
	 */
	public static final int DATA_RELOAD = 1;
	@SuppressWarnings("unused")
	private static final String URLPREFIX = "http://";
	public static final String TAG = "MusicFragment";
	private static final float DIFF_UP = 3.0f ;
	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate to restore the scroll
	 * row and the device flag.
	 */
	private final static String FIRST_VISIBLE_ITEM = "music_first_visible_item";
    private final static String DEVICE_FLAG = "music_device_flag";
    public static final String PLAY_STATE = "play_state";
    public static final String PLAYING_ITEM_EXRTA = "playing_item_extra";
    public static final int MUSIC_REQUEST_CODE = 5;

    //按歌曲名拼音排序
    public static final Comparator<PlayListItemInfo> NAME_COMPARATOR = new Comparator<PlayListItemInfo>() {
        @Override
        public int compare(PlayListItemInfo lhs, PlayListItemInfo rhs) {
            String lhsPinyin = Utils.getPinYin(lhs.getItemNode().getTitle());
            String rhsPinyin = Utils.getPinYin(rhs.getItemNode().getTitle());
            return lhsPinyin.compareToIgnoreCase(rhsPinyin);
        }
    };

    CustomListView mListView;
    ListViewAdapter mListViewAdapter;
    /**
     * Ratio of the play bar's travel range to 124 dp, recomputed on the first move of each drag in
     * handleTabBarHideOrShow and used to scale finger movement into bar movement.
     */
    private float DIFF_DOWN ;
    LinearLayout mEditHandleLayout;
    /**
     * Header height taken from HomeActivity; used as the bar's bottom margin and added to its
     * lowest drag position.
     */
    private int MARTGIN_BOTTOM;
    
    private RelativeLayout mPlayListRl;
    private RelativeLayout mPlayList;
    
    /**
     * Names of files already on the remote side, parsed from the downloaded backup list;
     * uploadFiles reads it when asked to skip duplicates.
     */
    ArrayList<String> mRemoteFileList = new ArrayList<String>();
    
    public AlertDialog dialog_upload;
    
    
    /**
     * Folder the backup list file is downloaded into, and from which it is read back by name.
     */
    private String mDownLoadDir = Environment.getExternalStorageDirectory().getPath();
    
    /**
     * Device id of the last finished load; onResume reloads when it differs from deviceId, and
     * onLoaderFinish updates it.
     */
    int mLastDeviceId = -1;
    
    /**
     * Row to scroll to after the next load, restored from saved state; 0 means no scroll, and it
     * is reset to 0 once used.
     */
    int mFirstSelectedItem = 0;
    /**
     * Latest first visible row reported by onScroll; saved so the list can return there after
     * recreation.
     */
    int mFirstVisibleItem = 0;
    private boolean mIsSelectedAll = false;
    private Button mEditSelectAllButton;
    private Button mCancelEditBtn;
    
    private TextView mSelectedNum;

    private TextView textView_bottom;
    private ImageView mCloudUpLoadBtn;

    private RelativeLayout mCloudUpLoadBtnLayout;
    private RelativeLayout mShareToOtherBtn;
    private RelativeLayout mDeleteBtn;
    private RelativeLayout mPushBtn;
    
    /**
     * Natural height of the bottom play bar, -1 until setToolBarPro measures it.
     */
    private int mTabBarHeihgt = -1;
    
    /**
     * Drag tracking for handleTabBarHideOrShow: the last raw Y, the current raw Y, and the delta
     * of the latest move, whose sign picks the final animation.
     */
    private float preY, curY, distance = 0;
    private boolean isFirstMove = true;
    /**
     * Shared bottom-aligned layout params for the play bar; resetToolBarView edits their bottom
     * margin and reapplies them.
     */
    private RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
   
    private View mMainView;
    
   
    private RelativeLayout mToolBar;
    private View mToolBarShadow;
            
    public AudioFragmentContentHelper mFragmentContentHelper;
    
    /**
     * Set true below API 12 in onCreateView and otherwise by setEditButtonSate.
     */
    private boolean mEditButtonEnable;
    /**
     * True between a delete confirmed here and the next onDelete call, so that call skips its
     * reload.
     */
    private boolean mClickDeleteFlag = false;
    
    
   
    private int mTabBarY1 = -1;  //顶端吸顶位置
	private int mTabBarY2 = -1;  //底部位置
	
    
    public ImageView getUpLoadImageButton(){
    	return mCloudUpLoadBtn;
    }

    /**
     * Watches the external audio media table so that changes made outside this screen refresh the
     * list.
     */
    private ContentObserver audioMediaCob = new ContentObserver(new Handler()) {

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Schedules a reload 500 ms later on mRefreshHandler; scheduling is skipped when
            // mHandler already holds a pending DATA_RELOAD message.
            if (!mHandler.hasMessages(DATA_RELOAD)) {
                    mRefreshHandler.sendEmptyMessageDelayed(
                            DATA_RELOAD, 500);
                }
        }
    };
  
    /**
     * Runs loadDatas when a delayed DATA_RELOAD message arrives from the media observer.
     */
    protected Handler mRefreshHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if(msg.what == DATA_RELOAD){
            	loadDatas();
            }
        }

    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The helper must exist before super.onCreate and before any load, because the base class
        // and onLoaderFinish read it. It gets the same mDatas list that the adapter later shares.
        mFragmentContentHelper = new AudioFragmentContentHelper(deviceId, mLoader,
                mDatas);
        setFragmentContentHelper(mFragmentContentHelper);
        setOnAsyncTaskLoader(this);
        // After recreation the saved first visible row becomes the scroll target. mDeviceFlag
        // changes from -1 to 0 or 1, and that change is what enables the scroll-back in
        // onLoaderFinish.
        if(savedInstanceState != null){
            mFirstSelectedItem = savedInstanceState.getInt(FIRST_VISIBLE_ITEM);
            mFragmentContentHelper.mDeviceFlag = savedInstanceState.getInt(DEVICE_FLAG, -1);
        }
        
        registerObervers(this,this);
       
        // Registered with notifyForDescendants true, so changes to any row under the audio URI
        // also fire; unregistered in onDestroy.
        getActivity().getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, audioMediaCob);
        super.onCreate(savedInstanceState);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.fragment_phone_music_layout, container, false);
       
        mListView = (CustomListView) mMainView.findViewById(R.id.fragment_list);
        textView_bottom = (TextView)mMainView.findViewById(R.id.list_bottom_space);
        mListView.setOnScrollListner(this);
        mListView.setOnAdapterViewTouchListener(this);
        mListView.setOnItemClickListener(this);
        // The empty view is shown by the list whenever the adapter has no rows.
        mListView.setEmptyView(mMainView.findViewById(R.id.empty));
        mToolBar = (RelativeLayout) mMainView.findViewById(R.id.toolbar_layout);
        mToolBarShadow = (View) mMainView.findViewById(R.id.toobar_shadow);
        mEditSelectAllButton = (Button) mMainView.findViewById(R.id.topbar_select_all);
        mEditSelectAllButton.setOnClickListener(this);
        mListView.setOnItemLongClickListener(this);
        
        mCloudUpLoadBtn = (ImageView) mMainView.findViewById(R.id.edit_cloud);
        mCloudUpLoadBtnLayout = (RelativeLayout)mMainView.findViewById(R.id.edit_cloud_rl );
        // The upload icon keeps its layout alpha unless DlnaApplication.isHasDisk is set, in which
        // case it is made fully opaque.
        if(DlnaApplication.isHasDisk){
        	mCloudUpLoadBtn.setAlpha(1.0f);
        }
        
        mShareToOtherBtn = (RelativeLayout) mMainView.findViewById(R.id.edit_share_rl);
        mDeleteBtn = (RelativeLayout) mMainView.findViewById(R.id.edit_delete_rl);
        mPushBtn = (RelativeLayout) mMainView.findViewById(R.id.edit_push_rl);
        mCancelEditBtn = (Button) mMainView.findViewById(R.id.toolbar_cancel);
        mCancelEditBtn.setOnClickListener(this);
        mSelectedNum = (TextView) mMainView.findViewById(R.id.toolbar_content_media_num);
        mEditHandleLayout = (LinearLayout)mMainView.findViewById(R.id.edit_handle_layout);
        mCloudUpLoadBtnLayout.setOnClickListener(this);
        mShareToOtherBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        mPushBtn.setOnClickListener(this);
        //Fragment底部播放控制条
        mPlayListRl = (RelativeLayout)mMainView.findViewById(R.id.fragment_footer_layout);
       
        mPlayList = (RelativeLayout) mMainView.findViewById(R.id.footer_layout);
        mPlayList.setOnClickListener(this);
        // Requires the host activity to be a HomeActivity, whose header height becomes the bar's
        // bottom offset.
        MARTGIN_BOTTOM = ((HomeActivity) getActivity()).getHeaderViewHeight();
        
        setToolBarPro();
        
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Below API 12 the bar gets its own bottom-aligned params and the edit button is enabled.
        // From API 12 on it uses the shared params field, which resetToolBarView later edits; setY
        // and animate are only called at API 12 and above.
        if(Build.VERSION.SDK_INT < 12) {
        	RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        	params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        	mPlayListRl.setLayoutParams(params2);
        	mEditButtonEnable = true;
        } else {
        	mPlayListRl.setLayoutParams(params);
        }
        
    
        
        return mMainView;
    }
    
    
    /**
     * measure(0, 0) passes UNSPECIFIED specs, so the bar reports its natural height even before
     * layout. Top and bottom are read as they stand at that moment. Y2 adds the header height so a
     * drag can push the bar below its laid-out bottom by that much.
     */
    private void setToolBarPro() {
		if(mPlayListRl != null){
			mPlayListRl.measure(0, 0);
			mTabBarY1 = mPlayListRl.getTop();
			mTabBarY2 = mPlayListRl.getBottom() + MARTGIN_BOTTOM;
			mTabBarHeihgt = mPlayListRl.getMeasuredHeight();
		}
		
	}
    
	/**
	 * Shows the count as "( n )". When n equals the number of loaded rows, for example 3 of 3, the
	 * select-all button switches to its cancel label and mIsSelectedAll becomes true.
	 */
	public void setSelectedNum(int num) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("( ");
        buffer.append(num);
        buffer.append(" )");
        mSelectedNum.setText(buffer.toString());
        if (num == mDatas.size()) {
            mIsSelectedAll = true;
            mEditSelectAllButton.setText(getResources().getString(R.string.cancle_select_all));
        } else {
            mIsSelectedAll = false;
            mEditSelectAllButton.setText(getResources().getString(R.string.select_all));
        }
    }
    
    /**
     * Disabling while the edit toolbar is visible leaves edit mode by clicking the cancel button,
     * so the usual reset in onClick runs.
     */
    public void setEditButtonSate(boolean enable) {
    	mEditButtonEnable = enable;
    	if(!enable) {//取消编辑
    		if(mToolBar.getVisibility() == View.VISIBLE) {
    			mCancelEditBtn.performClick();
    		}
    	}
    }
    
    
    //音频播放标志
    private void setItemAudioPlayFlag(AdapterView<?> parent, View itemView) {
    	// Highlights the clicked row's title and restores the title and author colors of every
    	// other visible row. The clicked row's play icons are hidden unless mPlayState is 2; other
    	// rows always have them hidden. The loop starts at child 1, so child 0 is never touched.
    	int highlightColor = Color.parseColor("#27bec6");
		int colorListItemOut = Color.parseColor("#d8000000");
		int colorListItemInner = Color.parseColor("#a5000000");
        for (int i = 1; i < parent.getChildCount(); ++i) {
            View itemChild = parent.getChildAt(i);
            if (itemChild != null && itemChild == itemView) {
                if(mPlayState != 2){
                    //隐藏播放图标
                    itemChild.findViewById(R.id.play_flag_layout)
                            .setVisibility(View.GONE);
                    //隐藏音频图标
                    itemChild.findViewById(R.id.fileplay_audio_list)
                            .setVisibility(View.GONE);
                    
                }
                //设置当前播放条目文字高亮
                
                ((TextView)itemChild.findViewById(R.id.filelist_fileName_video_list))
                		.setTextColor(highlightColor);
               
                
            } else if(itemChild != null){
                itemChild.findViewById(R.id.play_flag_layout)
                        .setVisibility(View.GONE);
                itemChild.findViewById(R.id.fileplay_audio_list)
                .setVisibility(View.GONE);
                
                //还原设置字体色
                ((TextView)itemChild.findViewById(R.id.filelist_fileName_video_list)).setTextColor(colorListItemOut);
                ((TextView) itemChild.findViewById(R.id.filelist_fileName_author))
                .setTextColor(colorListItemInner);
                
                
            }
        }
	}
    
    /**
     * Works only on API 12+ inside HomeActivity. A top of 0 re-anchors the bar to the parent
     * bottom, with margin 0 when the title is hidden or the header height when shown. Otherwise
     * only its Y moves: to bottom plus header when hidden, or back to its layout top when shown.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void resetToolBarView() {
		if(Build.VERSION.SDK_INT < 12 || !(getActivity() instanceof HomeActivity) || mPlayListRl == null) {
			return;
		}
		HomeActivity activity = (HomeActivity)getActivity();
		if(mPlayListRl.getTop() == 0) {
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			if(activity.isTitleHide()) {//标题隐藏
				params.bottomMargin = 0;
				mPlayListRl.setLayoutParams(params);
			} else {//标题显示
				params.bottomMargin =  MARTGIN_BOTTOM;
				mPlayListRl.setLayoutParams(params);
				
			}
		} else {
			if(activity.isTitleHide()) {
				mPlayListRl.setY(mPlayListRl.getBottom() + MARTGIN_BOTTOM);
			} else {
				mPlayListRl.setY(mPlayListRl.getTop());
			}
		}
	}

    @Override
	public void onResume() {
    	if(mFragmentContentHelper != null) {
    		// Reloads only when the device changed since the last finished load and the loader
    		// callback is already set.
    		if(mLastDeviceId != deviceId) {//不相同则重新加载数据
    			if(asyncTaskLoader != null){
    				loadDatas();
    			}
        	}		
    	}

    	
    	// Clearing isPlaying reopens onItemClick, which accepts one play click and then ignores
    	// further ones until the next resume.
    	if(mListViewAdapter != null) 
    		mListViewAdapter.isPlaying = false;
    	
		super.onResume();
	}
    
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
    	// Undoes both registrations made in onCreate before the base class tears down.
    	unRegisterObservers();
        if (null != audioMediaCob) {
            getActivity().getContentResolver().unregisterContentObserver(audioMediaCob);
        }
        super.onDestroy();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores getDeviceFlag(), which is 0 for local or 1 for remote, rather than the
        // mDeviceFlag field; onCreate restores the value into that field.
        outState.putInt(FIRST_VISIBLE_ITEM, mFirstVisibleItem);
        outState.putInt(DEVICE_FLAG, mFragmentContentHelper.getDeviceFlag());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void notifiedUIChange(final boolean needToRefresh) {
        // Posted to mHandler. With refresh, the selected items are removed from the shared list
        // and both selection sets are cleared before leaving edit mode, so the adapter redraws
        // without them. Without refresh, edit mode is simply left.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (needToRefresh) {
                    mDatas.removeAll(mSelectedItemInfos);
                    mListViewAdapter.isNeedToRefresh = needToRefresh;
                    mListViewAdapter.notifyDataSetChanged();
                    mSelectedFiles.clear();
                    mSelectedItemInfos.clear();
                    cancelEditMode();
                } else {
                    cancelEditMode();
                }

            }
        });
    }

    @Override
    public void cancelEditMode() {
        // Goes through the cancel button's click handler so every exit from edit mode runs the
        // same reset in onClick.
        mCancelEditBtn.performClick();
    }
    @Override
    public void pushEditMode() {
    	// Pushes all selected items to a renderer as audio; with nothing selected only a toast is
    	// shown.
    	if(mSelectedItemInfos.size() > 0){
    		pushMultiMediaToDMR(mSelectedItemInfos, mMainView, "audio");
    	} else {
    		DlnaApplication.showToast(R.string.no_selected_file, Toast.LENGTH_SHORT);
    	}
    }
    
    @Override
    public void setDeviceId(int deviceId) {
        // Forwards the id to the helper and sets the bitmap manager's media type to 1 for local
        // (-1) or 0 for remote. Leaves edit mode if it is active, so no selection survives a
        // device switch.
        super.setDeviceId(deviceId);
        if (mFragmentContentHelper != null) {
            mFragmentContentHelper.setDeviceId(deviceId);
            mFragmentContentHelper.mBitmapManager
            .setMediaType(deviceId == -1 ? 1
                    : 0);

            if (mFragmentContentHelper.getCurrentModel() == 1) {
                mCancelEditBtn.performClick();
            }
        }
        if(mPlayListRl!=null){
        
        }
        
    }

    @Override
    protected int getLoaderId() {
        return 2;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Mode 0 plays the tapped item; mode 1, entered through onSlectButtonClick, toggles its
        // selection.
        if (mFragmentContentHelper.getCurrentModel() == 0) {
            // Only the first click after onResume is handled, because isPlaying then stays true;
            // the adapter gets the new URL and state before the visible rows are restyled.
            if (mListViewAdapter.isPlaying == false) {
                itemClick(parent, view, position, id);
                //更新适配器播放状态
                mListViewAdapter.setPlayState(mPlayState);
                mListViewAdapter.setPlayUrl(mPlayingUrl);
                mListViewAdapter.isPlaying = true;
                //清除正在播放图标
                setItemAudioPlayFlag(parent,view);
            }
        } else if (mFragmentContentHelper.getCurrentModel() == 1) {
            //设置选中条目样式
            PlayListItemInfo item = mDatas.get(position);
            // The row's tag is the ViewItemHolder set in getView. Selecting adds the item's path
            // to mSelectedFiles and the item to mSelectedItemInfos; a second tap removes both and
            // flips the check marks back.
            ViewItemHolder itemHolder = (ViewItemHolder) view.getTag();
            if (item.getChecked() == false) {
                item.setChecked(true);
                mSelectedFiles.add(item.getItemNode().getData());
                mSelectedItemInfos.add(item);
                //显示选中状态选择控件
                itemHolder.mCheckBox.setVisibility(View.VISIBLE);
                itemHolder.mCheckBox2.setVisibility(View.INVISIBLE);
                
            } else if (item.getChecked() == true) {
                item.setChecked(false);
                mSelectedFiles.remove(item.getItemNode().getData());
                mSelectedItemInfos.remove(item);
                //未选中状态样式
                itemHolder.mCheckBox.setVisibility(View.INVISIBLE);
                itemHolder.mCheckBox2.setVisibility(View.VISIBLE);
            }
            
            // The count comes from mSelectedFiles, and setSelectedNum flips the select-all label
            // when it reaches mDatas.size().
            setSelectedNum(mSelectedFiles.size());
            onCancelMultipleChoiceClickListenr
                    .onMultipleChoiceNumClick(mSelectedFiles.size());
        }
    }

    @SuppressLint("NewApi")
	@Override
    public void onLoaderFinish(List<PlayListItemInfo> datas) {
        // Recording the device id here is what stops onResume from reloading the same device
        // again.
        if (mLastDeviceId != deviceId) {
            mLastDeviceId = deviceId;
        }

        // The shared list is emptied first, so a null result for a local device leaves it empty
        // without notifying the adapter.
        mDatas.clear();
        // Local device (flag 0): an empty result hides the list view. The adapter is created and
        // bound only on the first load and is notified on every load.
        if(mFragmentContentHelper.getDeviceFlag() == 0 && datas != null){
            if (mDatas.isEmpty()) {
            	if (null != datas) {
	            	if(datas.size()==0) {
	            		mListView.setVisibility(View.INVISIBLE);
	            	} else {
	            		mListView.setVisibility(View.VISIBLE);
	            	}
	            	mDatas.addAll(datas);
	            	if (mListViewAdapter == null) {
	            		mListViewAdapter = new ListViewAdapter(getActivity(),
	                            (AudioFragmentContentHelper) mFragmentContentHelper, mFileCollection, mDatas);
	            		mListView.setAdapter(mListViewAdapter);
	            	}
	            	mListViewAdapter.notifyDataSetChanged();
	            	// Scrolls back only after recreation, when mDeviceFlag was restored, and only
	            	// once, since the target is then reset to 0.
	            	if(mFirstSelectedItem != 0 && mFragmentContentHelper.mDeviceFlag != -1){
	            	    mListView.smoothScrollToPosition(mFirstSelectedItem);
	                    mFirstSelectedItem = 0;
	            	}
            	}
            }

        }else if (mFragmentContentHelper.getDeviceFlag() == 1) {
        	// Remote device: same refill, but datas is used without a null check. Below API 11,
        	// setSelection replaces the smooth scroll.
        	if(datas.size()==0) {
        		mListView.setVisibility(View.INVISIBLE);
        	} else {
        		mListView.setVisibility(View.VISIBLE);
        	}
            mDatas.addAll(datas);
            
            if (mListViewAdapter == null) {
                mListViewAdapter = new ListViewAdapter(getActivity(),
                        (AudioFragmentContentHelper) mFragmentContentHelper, mFileCollection, mDatas);
                mListView.setAdapter(mListViewAdapter);
            }
            mListViewAdapter.notifyDataSetChanged();
            if(mFirstSelectedItem != 0 && mFragmentContentHelper.mDeviceFlag != -1){
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){       
                 mListView.smoothScrollToPositionFromTop(mFirstSelectedItem, 0);} 
                else{
                 mListView.setSelection(mFirstSelectedItem);
                }
                mFirstSelectedItem = 0;
            }
        }

        // Sorting happens last and in place on the list the adapter reads, so the display order
        // comes from the comparator and not from the loader.
        Collections.sort(mDatas, NAME_COMPARATOR);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)  
	private void handleTabBarHideOrShow(MotionEvent event, float startY, int headerHeight) {
    	// Does nothing below API 12, where setY and animate are not used on the bar.
    	if(Build.VERSION.SDK_INT < 12) {
    		return;
    	}
    	int action = event.getAction();
		int distanceY;
		float currentTop = mPlayListRl.getY();
		switch (action){
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				if(isFirstMove){
					preY = event.getRawY();
					mTabBarY1 = mPlayListRl.getTop();
					mTabBarY2 = mPlayListRl.getBottom() + MARTGIN_BOTTOM;
					// Example: header 48 px, bar 76 px, 124 dp = 124 px at density 1 gives
					// DIFF_DOWN = 124 / 124 = 1.0, so a 10 px finger move shifts the bar 10 px.
					DIFF_DOWN = (MARTGIN_BOTTOM + mTabBarHeihgt) * 1.0f/ (DensityUtils.dip2px(getActivity(), 124));
					isFirstMove = false; 	
				} else {
					curY = event.getRawY();
					distance = (curY - preY);
					preY = curY;
					//向下滑动  位移
					float desViewTop = currentTop - distance * DIFF_DOWN;
					
					// Values from Y1 - 1 up to Y2 are applied unchanged. Lower values snap to the
					// docked top Y1 and higher ones to the hidden position Y2.
					if(desViewTop < mTabBarY1 - 1){
						mPlayListRl.setY(mTabBarY1);
					}
					else if(desViewTop >= mTabBarY2){
						mPlayListRl.setY(mTabBarY2);
					}else{
						mPlayListRl.setY(desViewTop);
					}				
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				distanceY = (int)(event.getRawY() - startY);			
				// On release, the sign of the last move's delta picks the direction; a zero delta
				// falls back to the whole gesture's offset from startY. An upward move slides the
				// bar down by its height plus headerHeight, for example 76 + 48 = 124 px; a
				// downward move returns it to translation 0.
				if(distance < 0 || (distance == 0 && distanceY < 0)) {
					ViewPropertyAnimator va = mPlayListRl.animate();
					va.translationY(mTabBarHeihgt + headerHeight);
					va.setStartDelay(10);
				} else if (distance > 0 || (distance == 0 && distanceY > 0)) {
					ViewPropertyAnimator va = mPlayListRl.animate();
					va.translationY(0);
					va.setStartDelay(10);
				}
				// Reset so the next drag re-reads its anchors on its first move.
				isFirstMove = true;
				distance = 0;
				break;
		}
	}

	@Override
	public void onAdapterViewTouch(View view, MotionEvent event) {
	}
	
	public void onViewTouch(MotionEvent event, int startY, int threshold) {
	}

    @Override
    public int getSelectorFileNumber() {
        return mSelectedFiles.size();
    }

    @Override
    public void onSlectButtonClick() {
    	textView_bottom.setVisibility(View.VISIBLE);
        // Starts from an empty selection before switching the helper to mode 1.
        setSelectAllOrCancel(false);
        mFragmentContentHelper.setCurrentMode(1);
        //设备类型展示不一样的控件
        	if(deviceId!=-1){
        		mDeleteBtn.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams(GlobalVariables.SCREEN_WIDTH/2, DensityUtils.dip2px(getActivity(), 55));
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                mEditHandleLayout.setLayoutParams(params);
        	}else{
        		mDeleteBtn.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(getActivity(), 55));
                params.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                mEditHandleLayout.setLayoutParams(params);
        	}
        mEditHandleLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == mEditSelectAllButton) {
            // Toggles between selecting every row and clearing the selection.
            setSelectAllOrCancel(mIsSelectedAll ? false : true);
        } else if (v == mCancelEditBtn) {
        	// Leaves mode 1, hides the edit bar, toolbar and shadow, tells the listener, then
        	// clears every selection and redraws.
        	textView_bottom.setVisibility(View.GONE);
            mFragmentContentHelper.setCurrentMode(0);
            mEditHandleLayout.setVisibility(View.GONE);
            mToolBar.setVisibility(View.GONE);
            mToolBarShadow.setVisibility(View.GONE);
            if(deviceId==-1){
            }
            if (null != onCancelMultipleChoiceClickListenr) {
                onCancelMultipleChoiceClickListenr.onCancelMultipleChoiceClick();
            }
            setSelectAllOrCancel(false);
        } else if (v == mCloudUpLoadBtnLayout) {  
        	// Upload needs a network; without one, only a toast is shown.
        	if(!NetworkIpUtil.checkNetworkStatus(getActivity().getBaseContext()) ){
        		DlnaApplication.showToast(R.string.wifi_isoff, Toast.LENGTH_SHORT);
        		return;
        	}
        	// When isLoadingByName is false, this click only shows the wait dialog and starts the
        	// gateway lookup.
        	if(DlnaApplication.isLoadingByName==false) {
        		show_wait_dialog();
        		getGateWayIp();
        		return;
        	} else if (mSelectedItemInfos == null || mSelectedItemInfos.size() <= 0) {
        		DlnaApplication.showToast(R.string.no_selected_file, Toast.LENGTH_SHORT);
        		return;
        	} else  {
        		// The uid is fetched and stored off the UI thread, then a backup-list request is
        		// sent. commandId is pre-incremented so each request carries a new sequence
        		// number, and the answer arrives in mBackUpHistoryCallBack.
        		showUploadDialog();
        		new Thread(new Runnable() {
        			@Override
        			public void run() {
        		       	DlnaApplication.mUid = M660XmlParser.getInstance(getActivity()).getUid();
        		        SharedPreferenceManager.getInstance().putString("uid", DlnaApplication.mUid);
        				int savePathType = 0;
        				String savePathAddress = "sdjsdjfjdflsdj"; 
        				String inputparams = "2" + "#" + savePathType + "#" + savePathAddress;
        				String uid = DlnaApplication.getUid();
        				M660XmlParser.getInstance(getActivity()).backupFiles(++MagicBoxClientActivityEvent.commandId,uid,inputparams,mBackUpHistoryCallBack);
        			}
        		}).start();
        	}
        } else if (v == mShareToOtherBtn) {
            if (mSelectedItemInfos.size() > 0) {
			    Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			    intent.setType("audio/*");
			    ArrayList<Uri> uris = new ArrayList<Uri>();
			    for (PlayListItemInfo item : mSelectedItemInfos) {
		            uris.add(Uri.fromFile(new File(item.getItemNode().getData())));
			    }
			    intent.putExtra(Intent.EXTRA_STREAM, uris);
			    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_button));
			    startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_button)));
			} else {
			    DlnaApplication.showToast(R.string.no_selected_file, Toast.LENGTH_SHORT);
			}
        } else if (v == mDeleteBtn) {
            if (mSelectedItemInfos.size() > 0) {
                EspeciallyAlertDialog deleteDialog = new EspeciallyAlertDialog(getActivity());
                deleteDialog.setDefaultText(R.string.alert_title, R.string.comfirm_delete, 
                        R.string.cancel, R.string.delete);
                deleteDialog.setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener() {
                    
                    @Override
                    public void rigntClick(Dialog dialog, View view) {
                    	// Set before the delete thread starts, so the onDelete notification for
                    	// this delete skips its reload.
                    	mClickDeleteFlag = true;
                        LocalBaseFragment.DeleteFilesThread deleteFilesThread = new LocalBaseFragment.DeleteFilesThread(MusicFragment.this, mSelectedItemInfos, 1);
                        deleteFilesThread.start();
                        dialog.dismiss();
                    }
                    
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                    
                    @Override
                    public void leftClick(Dialog dialog, View view) {
                        dialog.dismiss();
                    }
                });
                deleteDialog.show();
            } else {
                DlnaApplication.showToast(R.string.no_selected_file, Toast.LENGTH_SHORT);
            }
        }
        else if (v == mPushBtn) {
            // Toggles select-all exactly like the select-all button.
            setSelectAllOrCancel(mIsSelectedAll ? false : true);
        } else if (v == mPlayList) {
        		// Opens PlayListActivity with the playing URL and state. Because the activity
        		// starts it, the result goes to the activity's onActivityResult under
        		// MUSIC_REQUEST_CODE.
        		Intent intent = new Intent();
        		intent.putExtra(PLAYING_ITEM_EXRTA, mPlayingUrl);
        		intent.putExtra(PLAY_STATE, mPlayState);
        		intent.setClass(getActivity(), PlayListActivity.class);
        		getActivity().startActivityForResult(intent,MUSIC_REQUEST_CODE);
        	}
	}

    /**
     * Selecting all marks every row and fills mSelectedItemInfos, but leaves mSelectedFiles as it
     * is; clearing empties both sets. The count sent to the listener is read from mSelectedFiles.
     * Needs mListViewAdapter, which exists only after the first onLoaderFinish.
     */
    private void setSelectAllOrCancel(boolean isAll){
        if (isAll) {
        	setAllItemState(mDatas, true);
            mEditSelectAllButton.setText(getResources().getString(R.string.cancle_select_all));
            mSelectedNum.setText("( " + mDatas.size() + " )");
            mSelectedItemInfos.clear();
            mSelectedItemInfos.addAll(mDatas);
        } else {
        	setAllItemState(mDatas, false);
            mEditSelectAllButton.setText(getResources().getString(R.string.select_all));
            mSelectedNum.setText("( 0 )");
            mSelectedFiles.clear();
            mSelectedItemInfos.clear();
        }
        mIsSelectedAll = isAll;
        onCancelMultipleChoiceClickListenr
                .onMultipleChoiceNumClick(mSelectedFiles.size());
        mListViewAdapter.isNeedToRefresh = false;
        mListViewAdapter.notifyDataSetChanged();
    }
    
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

            if (view.getAdapter() != null) {
                int itemsLastIndex = view.getAdapter().getCount();
                // Pages in more data when the last row is visible, the loader is live and fewer
                // rows are loaded than the helper's total. For example, with 20 rows loaded, a
                // total of 50 and last visible position 19, getRemoteDataByPager runs.
                if (!mLoader.isAbandoned()
                        && itemsLastIndex > 0
                        && view.getLastVisiblePosition() == itemsLastIndex - 1 && 
                        mListViewAdapter.getCount() < mFragmentContentHelper.getDataSize()) {
                    getRemoteDataByPager();
                }
            }
            break;
        }
        mListViewAdapter.isNeedToRefresh = true;
        if(mToolBar.getVisibility()==View.GONE &&
                mPlayListRl.getVisibility()==View.GONE && scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if( deviceId == -1){
            }
        } else if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL ||
        		scrollState==AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
        	if(mPlayListRl.getVisibility()==View.VISIBLE) {
        	}
        }

    }

    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Kept only so onSaveInstanceState can store the row.
        mFirstVisibleItem = firstVisibleItem;
    }

    @Override
    public byte getInterestedEvents() {
        return 8;
    }
    
    /**
     * Needs the adapter to exist; pushes both values into it and redraws every row.
     */
    void setPlayingData(String playingUrl, int state) {
        mPlayingUrl = playingUrl;
        mPlayState = state;
        mListViewAdapter.setPlayUrl(mPlayingUrl);
        mListViewAdapter.setPlayState(mPlayState);
        mListViewAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void onDelete(String[] datas) {
        // A delete confirmed here consumes the flag without reloading; any other delete
        // notification reloads the list.
        if (!mClickDeleteFlag) {
            // 删除之后刷新列表
            loadDatas();
        } else {
            mClickDeleteFlag = false;
        }
    }

    @Override
    public void onPlayingItemChanged(String action, Integer extraInfo) {
        DebugLog.i(TAG, " onPlayingItemChanged : extraInfo " + extraInfo);
        if (("PLAY_ITEM_CHANGE_LOCAL_AUDIO"
                .equals(action))
                || ("PLAY_ITEM_CHANGE_REMOTE_AUDIO".equals(action))) {
            // Reads the current audio playlist of the push target; extraInfo is an index into it.
            List<PlayListItemInfo> infos = MediaPlayerManager.getInstance().getPlaylist(getPushDeviceId("audio"), 2);
            // Ignored unless 0 <= extraInfo < size and the adapter exists; with 5 entries, index 5
            // leaves the playing URL unchanged.
            if (infos != null && infos.size() > extraInfo && extraInfo >= 0 && mListViewAdapter != null) {
              mPlayingUrl = infos.get(extraInfo).getItemNode().getData();
              mListViewAdapter.setPlayUrl(mPlayingUrl);
              mListViewAdapter.notifyDataSetChanged();
              DebugLog.i(TAG, " onPlayingItemChanged : mPlayingUrl " + mPlayingUrl);
            }
            
            // The notification is updated either way; its last argument is true only while
            // mPlayState is 1.
            if(mPlayState == 1){
                NotificationMgr.getInstance(getActivity()).updateMusicNotification(true,getPushDeviceId("audio"),true);
            } else
                NotificationMgr.getInstance(getActivity()).updateMusicNotification(true,getPushDeviceId("audio"),false);
        }
    }

    @Override
    public void onPlayingItemStateChanged(String action, Integer extraInfo) {
        DebugLog.i(TAG, " onPlayingItemStateChanged : extraInfo " + extraInfo);
        if (("PLAY_STATE_CHANGE_LOCAL_AUDIO".equals(action))
                || ("PLAY_STATE_CHANGE_REMOTE_AUDIO".equals(action))) {
            if (mListViewAdapter != null) {
                // The state is stored only when the adapter exists; otherwise the previous
                // mPlayState decides the notification below.
                mPlayState = extraInfo;
                mListViewAdapter.setPlayState(mPlayState);
                mListViewAdapter.notifyDataSetChanged();
            }
            // Counts as playing only for states 2 or 3 while the player manager also reports
            // non-empty playing info; every other case updates the notification as not playing.
            boolean isPlaying = false;
            if (mPlayState == 2 || mPlayState == 3) {
            	if (MediaPlayerManager.getInstance().getPlayingInfo() != null
            	        && !MediaPlayerManager.getInstance().getPlayingInfo().isEmpty()) {
            	    isPlaying = true;
            	}
             }
            NotificationMgr.getInstance(getActivity()).updateMusicNotification(isPlaying,getPushDeviceId("audio"), false);
        } 
    }
    
    @Override
    public void onPlayerPreempted(String action) {
        if("AUDIO_DMR_PREEMPTED".equals(action)){
        	DebugLog.i(TAG,"remote dmr Stop. ");
            // Resets the play state to 0 and removes the music notification; needs the adapter to
            // exist.
            mPlayState = 0;
            mListViewAdapter.setPlayState(mPlayState);
            mListViewAdapter.notifyDataSetChanged();
            NotificationMgr.getInstance(getActivity()).cancelMusicNotification();
        }
    }
    

    
	private void show_upload_dialog() {
        // Builds a non-cancelable progress dialog; the window size, gravity and content view are
        // set after show().
        dialog_upload = new AlertDialog.Builder(getActivity()).create();
        dialog_upload.setCancelable(false);
        dialog_upload.show();
        Window window = dialog_upload.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER_VERTICAL);
        window.setContentView(R.layout.progressbar);
        TextView text = (TextView) window.findViewById(R.id.pro_bar_text);
        text.setText(R.string.uploading_huawei);
	}
	/**
	 * Answers the upLoadItem request that uploadFiles sends when no backup directory is known. On
	 * state 100 it reads the directory now held by the parser and queues the paths that
	 * uploadFiles left in localPaths.
	 */
	private M660XmlParser.UICallBackListener mUpLoadCommandCallBack = new M660XmlParser.UICallBackListener() {
		@Override
		public void onSuccessedSeq(int command, int cmdseq, int state) {
			if( 100 == state) {//获取上传的路径
				mAudioDir = M660XmlParser.getInstance(getActivity().getApplicationContext()).getAudioBackUpDir();		
				getActivity().runOnUiThread(new Runnable() {
	    			@Override
	    			public void run() {
	    				UploadManager.getInstance().uploadFiles(localPaths, mAudioDir, true, 5);
	    				cancelEditMode();//取消编辑状态
	    				DlnaApplication.showToast(R.string.add_upload_list_message, Toast.LENGTH_SHORT);
	    			}
	    		});
			}else {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DlnaApplication.showToast(R.string.upload_error, Toast.LENGTH_SHORT);
					}
				});
			}
		}

		@Override
		public void onError(int command, int cmdseq, int errorType) {
    		// Maps the error through CommErrorStringUtil; only the unknown and unregistered kinds
    		// show a toast, and other kinds are dropped.
    		CommErrorStringUtil.getCommErrorWhat(command,cmdseq,errorType,new CommErrorStringUtil.UICallBackErrorListener(){
    			@Override
    	    	public void onError(int what, int arg1, int errorType, final int errorInfo) {
    	    		if(errorInfo == CommErrorStringUtil.ERROR_TYPE_UNKNOWN_ENSEND_NEXT) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
	    		    		Toast.makeText(getActivity(),R.string.error_noknown, Toast.LENGTH_SHORT).show();
							}
						});
    	    		}
    	    		if(errorInfo == CommErrorStringUtil.ERROR_TYPE_UNREGISTER) {
    	    			getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(getActivity(),R.string.error_unregister, Toast.LENGTH_SHORT).show();
							}
						});
    	    		}
    	    	}
    			});
		}
	};
	private final Handler mUpdateHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
		}
	};
	M660XmlParser.UICallBackListener mBackUpHistoryCallBack = new M660XmlParser.UICallBackListener() {
		@Override
		public void onSuccessedSeq(int command, int cmdseq, int status) {
			// Command 17 answers the backup-list request. On status 100, the list file is fetched
			// over HTTP from the device IP plus the returned path into mDownLoadDir.
			if (command == 17) {
                if(100 == status){
                	String xmlPath = M660XmlParser.getInstance(getActivity()).getBackupListPath();
                	DownLoadFileUtil downLoadFile = new DownLoadFileUtil();
                	downLoadFile.setCallBack(mDownLoadCallBack);
                	downLoadFile.setDownLoadDirPath(mDownLoadDir);
                	Log.d(TAG, ".....Environment.getExternalStorageDirectory().getPath() = "+Environment.getExternalStorageDirectory().getPath());
                	FileInfo tinfo = new FileInfo();
                	// Building the URL also refreshes mIpString from DeviceFinderByATP.
                	tinfo.setFileName(URLPREFIX + (mIpString = DeviceFinderByATP.getInstance().getDeviceIp()) + xmlPath);
                	ArrayList<FileInfo> filelist = new ArrayList<FileInfo>();
                	filelist.add(tinfo);
                	Log.d(TAG, "....info.getFileName() = " + tinfo.getFileName());
                	downLoadFile.setDownLoadList(filelist);
                	downLoadFile.startDownLoad();
                }else{
                	// Any other status skips the duplicate check, because onDownLoadFinish(null)
                	// ends in uploadFiles(false).
                	mDownLoadCallBack.onDownLoadFinish(null);
                }
            } else if(command == 4) {
            	// On command 4, stores the uid and resends the backup-list request with a new
            	// sequence number.
            	DlnaApplication.mUid = M660XmlParser.getInstance(getActivity()).getUid();
                SharedPreferenceManager.getInstance().putString("uid", DlnaApplication.mUid);
				
				int savePathType = 0;
				String savePathAddress = "sdjsdjfjdflsdj";
				String inputparams = "2" + "#" + savePathType + "#"
						+ savePathAddress;
				String uid = DlnaApplication.getUid();
				M660XmlParser.getInstance(getActivity()).backupFiles(
						++MagicBoxClientActivityEvent.commandId, uid, inputparams,
						mBackUpHistoryCallBack);
            }
		}
		public void onError(int command,int cmdseq,int errorType){
        	Log.d(TAG, " command = " + command + ", cmdseq = " + cmdseq + " , errorType = " + errorType);
        	// Error 105 on command 17 triggers magicLogin, whose answer returns to this same
        	// listener. Every other error on command 17 or 4 goes on to upload all selected files.
        	if(command == 17){
        		if (errorType == 105) {
					String username = DlnaApplication.mUserName;
	        		String indataParam = "123456" + "#" + "12111111" + "#";
	        		M660XmlParser.getInstance(getActivity()).magicLogin(
					++MagicBoxClientActivityEvent.commandId, username, indataParam,
					mBackUpHistoryCallBack);
				}else{
					mDownLoadCallBack.onDownLoadFinish(null);
				}
        	}else if(command == 4) {
        		mDownLoadCallBack.onDownLoadFinish(null);
        	}
		}
	};
	
    DownLoadFileUtil.DownLoadCallback mDownLoadCallBack = new DownLoadFileUtil.DownLoadCallback() {
        @Override
        public void onDownLoadFinish(ArrayList<FileInfo> mFileInfoList) {
        	if(mFileInfoList != null && mFileInfoList.size() > 0){
            // Only the first file's state is checked. State 6 leads to parsing the list; any other
            // state, an empty list or a null list ends in uploadFiles(false).
            int downloadState = mFileInfoList.get(0).getState();
            Log.i(TAG, "downloadState=" + downloadState);
            if(6 == downloadState){
            	Log.d(TAG, ".....download xml success....start read xml");
                String filepathname = mFileInfoList.get(0).getFileName();
                // The local copy is found by the URL's last path segment under mDownLoadDir; for
                // example, a URL ending /a/b/list.xml is read from mDownLoadDir/list.xml.
                String filename = filepathname.substring(filepathname.lastIndexOf('/')+1);
                mRemoteFileList = new UpLoadDataUtil().getUploadedFileName(mDownLoadDir+File.separator+filename);
                if(mRemoteFileList != null){
                    if(mRemoteFileList.size() > 0){
                        // When some selected files already exist remotely, a dialog offers to
                        // upload all of them (left) or skip the existing ones (right). With no
                        // overlap, everything is uploaded without asking.
                        final int uploadedNum = getUploadedNum(mRemoteFileList,mSelectedItemInfos);
                        Log.i(TAG, "uploadedNum=" + uploadedNum);
                        if(uploadedNum > 0){
                            if (uploadDialog.isShowing()) {
                                uploadDialog.dismiss();
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UploadAlertDialog dialog = new UploadAlertDialog(getActivity());
                                    dialog.setContentText(mSelectedItemInfos.size(),uploadedNum);
                                    dialog.setBtnListener(new UploadAlertDialog.OnBtnClickListener(){
                                        @Override
                                        public void leftClick(Dialog dialog, View view) {
                                            uploadFiles(false);
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                            
                                        }
                                        
                                        @Override
                                        public void rigntClick(Dialog dialog, View view) {
                                            uploadFiles(true);
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        }
                                        
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            
                                        }
                                    });
                                    dialog.show();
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
     * 上传选择的文件
     * @param isSkip true:跳过同样的重命名其它文件进行上传
     *               false:选择的文件全部上传
     * 
     * */
    ArrayList<String> localPaths ;
    /**
     * Needs a device IP from DeviceFinderByATP; without one, only a toast is shown. Its UI steps
     * are posted with runOnUiThread.
     */
    public void uploadFiles(boolean isSkip){
        if (uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }
        mIpString = DeviceFinderByATP.getInstance().getDeviceIp();
        if(mIpString == null || mIpString.equals("")){
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    DlnaApplication.showToast(R.string.note_no_device, Toast.LENGTH_SHORT);
                }
            });
            return;
        }
    	// Rebuilt on each call; mUpLoadCommandCallBack later reads it.
    	localPaths = new ArrayList<String>();
        //跳过时剔除远端已存在的同名文件
        if(isSkip){
        	if (mRemoteFileList != null) {
				for (String uploadName : mRemoteFileList) {
					for (int i=0;i<mSelectedItemInfos.size();i++) {
						PlayListItemInfo info = mSelectedItemInfos.get(i);
						DLNAMediaInfo mDLNAImageInfo = info.getItemNode();
						String path = mDLNAImageInfo.getData();
						// Matching is by exact file name after the last slash. Removing shifts
						// later items down, so i-- revisits the same index; selected a.mp3, b.mp3
						// and c.mp3 with b.mp3 remote leaves a.mp3 and c.mp3.
						String name = path.substring(path.lastIndexOf('/') + 1);
			            if(uploadName.equals(name)){
				            mSelectedItemInfos.remove(info);
				            i--;
			            }
					}
				}
      	}
        }
        // Skipping can empty the selection; then edit mode is left and nothing is sent.
        if(mSelectedItemInfos.size() == 0){
        	getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					cancelEditMode();
					DlnaApplication.showToast(R.string.no_fileupload, Toast.LENGTH_SHORT);
				}
        	});
        } else {
        	for (int i=0;i<mSelectedItemInfos.size();i++) {
        		localPaths.add(mSelectedItemInfos.get(i).getItemNode().getData());
        	}
    		// Without a known backup directory, a request carrying the selection count is sent off
    		// the UI thread, and mUpLoadCommandCallBack queues localPaths once the directory
    		// arrives. Otherwise the paths are queued at once.
    		mAudioDir = M660XmlParser.getInstance(getActivity().getApplicationContext()).getAudioBackUpDir();
        	if(mAudioDir == null || "".equals(mAudioDir) || StringUtil.isEmpty(mAudioDir)) {
        		new Thread(new Runnable() {
					@Override
					public void run() {
						String mUid = DlnaApplication.getUid();
		    	       	int mGateAudioSize = mSelectedItemInfos.size();
		        		String indataParam = "sdfsdf" + "#" + 0 + "#"
								+ "skdjfldjfj" + "#" + mGateAudioSize;
						M660XmlParser.getInstance(getActivity().getApplicationContext()).upLoadItem(
								++MagicBoxClientActivityEvent.commandId, mUid, indataParam,
								mUpLoadCommandCallBack);
					}
				}).start();
        	} else {
        		getActivity().runOnUiThread(new Runnable() {
        			@Override
        			public void run() {
        				UploadManager.getInstance().uploadFiles(localPaths, mAudioDir, true, 5);
        				cancelEditMode();//取消编辑状态
        				DlnaApplication.showToast(R.string.add_upload_list_message, Toast.LENGTH_SHORT);
        			}
        		});
        	}
        }
    }

    /**
     * Draws one row per PlayListItemInfo from a list shared with the fragment. It highlights the
     * row whose path equals mPlayUrl and shows check marks while the helper is in mode 1.
     */
    public static class ListViewAdapter extends BaseAdapter {
        /**
         * Gate that the fragment's onItemClick reads and sets, and onResume clears.
         */
        boolean isPlaying = false;
        boolean isNeedToRefresh = true;
        /**
         * -1 until setPlayState is called.
         */
        int mPlalyState = -1;
        int mPlayItemIndex = -1;
        final Context mContext;
        final List<PlayListItemInfo> mDatas;
        final IFilePathCollection mFilePathCollection;
        final AudioFragmentContentHelper mFragmentContentHelper;
        String mPlayUrl;
        final Bitmap defaultIcon;
        public ListViewAdapter(Context context,
                AudioFragmentContentHelper fragmentContentHelper,
                IFilePathCollection filePathCollection,
                List<PlayListItemInfo> datas
                ) {
            mContext = context;
            mDatas = datas;
            mFragmentContentHelper = fragmentContentHelper;
            mFilePathCollection = filePathCollection;
            // Loaded once per adapter as the fallback icon passed to setIconBitmap.
            defaultIcon = ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.default_icon_music)).getBitmap();
        }

        @Override
        public int getCount() {
            return mDatas == null ? 0 : mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

		@SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PlayListItemInfo item = mDatas.get(position);
            ViewItemHolder itemHolder = null;
            
            // A new row view is inflated and its children cached in a ViewItemHolder tag; recycled
            // views reuse that tag.
            if (convertView == null ) {
                itemHolder = new ViewItemHolder();
                convertView = View.inflate(mContext,
                        R.layout.mediacontent_video_list, null);
                itemHolder.mImageIcon = (ImageView) convertView
                        .findViewById(R.id.file_audio_list);
                itemHolder.mCheckBox = (ImageView ) convertView
                        .findViewById(R.id.fileshare_video_list);
                itemHolder.mCheckBox2 = (ImageView ) convertView
                        .findViewById(R.id.fileshare_video_list2);
                itemHolder.mFileVideo = (ImageView) convertView
                        .findViewById(R.id.share_is_video_list);
				itemHolder.mFileShare = (ImageView) convertView
						.findViewById(R.id.share_hand_video_list);
                itemHolder.mText = (TextView) convertView
                        .findViewById(R.id.filelist_fileName_video_list);
                itemHolder.mAuthor = (TextView) convertView
                        .findViewById(R.id.filelist_fileName_author);
                itemHolder.mAudioPlayFlag = (ImageView) convertView
                      .findViewById(R.id.fileplay_audio_list);
                  itemHolder.belowLine = (ImageView) convertView
                  .findViewById(R.id.devider_below);
                
                convertView.setTag(itemHolder);
                
                //由代码设置选中框的右边距
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					// Both check boxes share one params object with a right margin taken from
					// dimens.
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(0, 0, (int)mContext.getResources().getDimension(R.dimen.fileshare_list_item_margin_right), 0);
					itemHolder.mCheckBox.setLayoutParams(params);
					itemHolder.mCheckBox2.setLayoutParams(params);
				}
                
            } else {
                itemHolder = (ViewItemHolder) convertView.getTag();
            }
            itemHolder.position = position;
            // Odd rows use list_item_bg_01 and even rows list_item_bg_02. The background is set
            // every time because recycled views keep their old one.
            if(position%2==1){ 
            	 convertView.setBackgroundResource(R.drawable.list_item_bg_01);
            }
            else{
            	 convertView.setBackgroundResource(R.drawable.list_item_bg_02);
            }
            // The divider is shown only under the last row.
            if(position == mDatas.size()-1){
             	itemHolder.belowLine.setVisibility(View.VISIBLE);
             }
            else{
             	itemHolder.belowLine.setVisibility(View.GONE);
             }
            //确保作者字段可见
            if (itemHolder.mAuthor.getVisibility() != View.VISIBLE)
            	itemHolder.mAuthor.setVisibility(View.VISIBLE);
            
            if (itemHolder.mImageIcon.getVisibility() == View.GONE)
            	itemHolder.mImageIcon.setVisibility(View.GONE);

            itemHolder.mText.setText(item.getItemNode().getName());

            // Requires every item node to be a DLNAAudioInfo, since the cast sits outside the try
            // block.
            itemHolder.mAuthor.setText(((DLNAAudioInfo) item.getItemNode())
                    .getArtist());
            // Errors from icon loading and styling are logged, so one bad row still returns its
            // view.
            try {
                mFragmentContentHelper.setIconBitmap(item,
                        itemHolder.mImageIcon, mContext.getResources(),defaultIcon);
                refreshItemView(itemHolder, item);
            } catch (Throwable e) {
                DebugLog.w(TAG,e);
            }

            return convertView;
        }
        
    	 private void refreshItemView(ViewItemHolder holder,
                 PlayListItemInfo item) throws Throwable {
    	String filePath = item.getItemNode().getData();
        // Playing row: the title is shown in the highlight color. For states 0 and 1 the play flag
        // is hidden; otherwise it keeps whatever visibility the recycled view had.
        if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(mPlayUrl) && filePath.equals(mPlayUrl)) {
			int textViewTitle = Color.parseColor("#27bec6");
			int textViewAuthor = Color.parseColor("#a5000000");
				holder.mText.setTextColor(textViewTitle);// 歌曲名
				holder.mAuthor.setTextColor(textViewAuthor);// 作者
            if(mPlalyState != 2 && mPlalyState != 3 &&
            		(mPlalyState == 1 || mPlalyState == 0)){
			    ((ViewGroup) holder.mAudioPlayFlag.getParent()).setVisibility(View.GONE);
			    holder.mAudioPlayFlag.setVisibility(View.GONE);
				
			}
		} else if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(mPlayUrl) && !filePath.equals(mPlayUrl)) {
			((ViewGroup) holder.mAudioPlayFlag.getParent()).setVisibility(View.GONE);
			// Any other row with both paths set gets the normal colors and no play flag.
			holder.mAudioPlayFlag.setVisibility(View.GONE);
			int textViewAuthor = Color.parseColor("#d8000000");
			int textViewTitle = Color.parseColor("#a5000000");
			holder.mAuthor.setTextColor(textViewTitle);
			holder.mText.setTextColor(textViewAuthor);
		} else if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(mPlayUrl) || mPlalyState == -1) {
			((ViewGroup) holder.mAudioPlayFlag.getParent()).setVisibility(View.GONE);
			// An empty path or an empty play URL gives the same normal style.
			holder.mAudioPlayFlag.setVisibility(View.GONE);
			
			int textViewAuthor = Color.parseColor("#d8000000");
			int textViewTitle = Color.parseColor("#a5000000");
			holder.mAuthor.setTextColor(textViewTitle);
			holder.mText.setTextColor(textViewAuthor);
			
		}
	// Mode 0 makes the flag's container follow the flag and shows the empty check box. Mode 1
	// hides the flag, shows its container so the check boxes are visible, and picks the box from
	// the item's checked state.
	switch (mFragmentContentHelper.getCurrentModel()){
		case 0:
            if(holder.mAudioPlayFlag.getVisibility() == View.VISIBLE){
                ((ViewGroup) holder.mAudioPlayFlag.getParent()).setVisibility(View.VISIBLE);
            } else if (holder.mAudioPlayFlag.getVisibility() == View.GONE) {
                ((ViewGroup) holder.mAudioPlayFlag.getParent()).setVisibility(View.GONE);
            }
            holder.mCheckBox.setVisibility(View.INVISIBLE);
            holder.mCheckBox2.setVisibility(View.VISIBLE);
			break;
		case 1:
            if(holder.mAudioPlayFlag.getVisibility() == View.VISIBLE){
                holder.mAudioPlayFlag.setVisibility(View.GONE);
            } ((ViewGroup) holder.mAudioPlayFlag.getParent()).setVisibility(View.VISIBLE);
            holder.mCheckBox.setVisibility(View.VISIBLE);
            holder.mCheckBox2.setVisibility(View.INVISIBLE);
            // A null checked value counts as unchecked.
            if (item.getChecked() != null && item.getChecked() == true) {
                holder.mCheckBox.setVisibility(View.VISIBLE);
                holder.mCheckBox2.setVisibility(View.INVISIBLE);
            } else {
                holder.mCheckBox.setVisibility(View.INVISIBLE);
                holder.mCheckBox2.setVisibility(View.VISIBLE);
            }
			break;
    }    
        }
        
	public void setPlayState(int mPlalyState) {
			this.mPlalyState = mPlalyState;
	}
	
	public void setPlayUrl (String url) {
		mPlayUrl = url;
	}
    
    public void setPlayIndex(int index){
    	mPlayItemIndex = index;
    }
	
}

    
    /**
     * Supplies audio-specific answers to MediaBaseFragment: the mode flag, a device flag derived
     * from mDeviceId, and the total count that drives paging.
     */
    public static class AudioFragmentContentHelper extends MediaBaseFragment.MediaFragmentContentHelper {

        /**
         * Set only from saved state in onCreate; -1 means not restored, which blocks the
         * scroll-back in onLoaderFinish.
         */
        int mDeviceFlag = -1;
        String mQueryDir = null;
        /**
         * 0 for normal play, 1 for multi-select; the fragment and the adapter branch on it.
         */
        int mCurrentMode = 0;
        final List<PlayListItemInfo> mDatas;
        public AudioFragmentContentHelper(int deviceId, BaseFragment.DatasLoader loader, List<PlayListItemInfo> datas) {
            super(deviceId,loader);
            mDatas = datas;
            // Starts with media type 1; the fragment's setDeviceId switches it to 0 for a remote
            // device.
            mBitmapManager.setMediaType(1);
        }

        @Override
        public void clear() {
            if(mBitmapManager != null)
                mBitmapManager.clear();
            if(mImageDownloadManager != null) {
            }
        }

        @Override
        public void refreshView(List<PlayListItemInfo> result) {
            
        }
        
        public void setDeviceId(int deviceId) {
            mDeviceId = deviceId;
        }
        
        public void setCurrentMode(int mode){
            mCurrentMode = mode;
        }
        
        @Override
        public int getCurrentModel() {
            return mCurrentMode;
        }

        @Override
        public int getDeviceFlag() {
            // 0 for local (-1) and 1 for any remote id; independent of the mDeviceFlag field.
            return mDeviceId == -1 ? 0
                    : 1;
        }

        @Override
        public int getMediaSortType() {
            return mSortType;
        }

        @Override
        public String getMediaType() {
            return "audio";
        }

        @Override
        public String getTitle() {
            return mContext.getString(R.string.localmediaactivity_music);
        }

        @Override
        public String getMediaFileCountTitle() {
            // Example: with a getDataSize of 12, this gives the music title followed by "( 12 )".
            StringBuffer buffer = new StringBuffer();
            buffer.append(getTitle() + "( ");
            buffer.append(getDataSize() + " )");
            return buffer.toString();
        }

        @Override
        public void ShareOperationStarted() {
            
        }

        @Override
        public void ShareOperationFinished() {
            
        }

        @Override
        public String getStoreDir() {
            return null;
        }

        @Override
        public int getDataSize() {
            // Local storage counts the loaded list. Remote devices ask DBManager for the device's
            // total, so paging in onScrollStateChanged continues until the list reaches it.
            return mDeviceId == -1 ? mDatas.size() : DBManager.getTotalAudioByDeviceId(mDeviceId);
        }

        @Override
        public void onPostExecute(List<PlayListItemInfo> result) {
        }
        
		@Override
		public int getCurrentDataSize() {
			return mDatas.size();
		}
    }

}
