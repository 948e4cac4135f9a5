/*
 * Drives the magic-box media list screens: it shows rows, opens the matching player activity or
 * pushes a selection to a renderer, and fills in rows whose data URL is still null in the
 * background. Rows live in mDatas, or in mDatasOfUser when the private view is shown. While isLoad
 * is true, LoadDataThread wakes every 5 seconds and calls getCommandParams, which finds the next
 * run of empty rows and stores its range in mMap under a freshly incremented command id. The
 * thread sends that id with the parser request, and loadDataCallBackListener looks the id up in
 * mMap to copy the returned records into those rows. A handler shows and hides a blocking progress
 * dialog, and a broadcast receiver passes play-item, play-state and preemption actions to one
 * registered observer.
 */
package com.huawei.android.ttshare.magicbox.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.base.BaseActivity;
import com.huawei.android.ttshare.base.GlobalVariables;
import com.huawei.android.ttshare.device.Device;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.magicbox.Contents;
import com.huawei.android.ttshare.magicbox.M660XmlParser;
import com.huawei.android.ttshare.magicbox.info.CommandPageInfo;
import com.huawei.android.ttshare.magicbox.info.DataBaseInfo;
import com.huawei.android.ttshare.magicbox.info.FloderDataInfo;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.player.PlayingInfo;
import com.huawei.android.ttshare.ui.ImagePlayerActivity;
import com.huawei.android.ttshare.ui.MusicPlayerActivity;
import com.huawei.android.ttshare.ui.NativePlayerActivity;
import com.huawei.android.ttshare.ui.fragment.FragmentContentHelper;
import com.huawei.android.ttshare.ui.view.MagicBoxClientActivityEvent;
import com.huawei.android.ttshare.util.DLNAInfoUtil;
import com.huawei.android.ttshare.util.DownLoadFile;
import com.huawei.android.ttshare.util.MediaPlayerManagerUtils;
import com.huawei.android.ttshare.util.cache.ImageDownloadManager;
import com.huawei.android.ttshare.util.image.BitmapManager;
import com.huawei.android.ttshare.util.image.ImageBitmapManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A long press in normal mode asks the host to enter multiple choice; subclasses fill in the empty
 * hooks such as loadData, cancelEditMode and notifiedUIChange.
 */
public class MagicBaseFragment extends Fragment implements AdapterView.OnItemLongClickListener {
    @SuppressLint("ValidFragment")
    static class MyDialogFragment extends DialogFragment {
        
        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The frameless panel style is set before super.onCreate, so it is already in place
            // when the dialog is built.
            setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Panel);
            super.onCreate(savedInstanceState);
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            
            // The whole dialog content is a single large indeterminate spinner with no text.
            ProgressBar progress = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleLarge);
            return progress;
        }
    }
    
    DialogFragment dialogFragment;
    
    /**
     * The filter and receiver are built together on the first registerPlayingItemChangedObserver
     * call, and a non-null receiver marks that this has happened.
     */
    protected IntentFilter filter;
    
    protected BroadcastReceiver receiver;
    
    /***
     * 列表数据
     */
    public List<PlayListItemInfo> mDatas = new ArrayList<PlayListItemInfo>();
    
    /***
     * 选择的item数据
     */
    protected List<PlayListItemInfo> mSelectedItemInfos = new ArrayList<PlayListItemInfo>();
    
    /**
     * Rows for the selected user; itemClick plays from this list instead of mDatas when
     * mDisPlayPublic is false.
     */
    public List<PlayListItemInfo> mDatasOfUser = new ArrayList<PlayListItemInfo>();
    
    /**
     * Callbacks to the host screen for multiple-choice mode; onMultipleChoiceClick is fired by a
     * long press while the helper reports model 0.
     */
    public interface onCancelMultipleChoiceClickListener {
        public void onCancelMultipleChoiceClick();
        
        public void onMultipleChoiceClick();
        
        public void onMultipleChoiceNumClick(int num);
        
    }
    
    /**
     * onItemLongClick calls this without a null check, so it must be set through the setter before
     * the list can be long-pressed in normal mode.
     */
    protected onCancelMultipleChoiceClickListener onCancelMultipleChoiceClickListenr;
    
    /**
     * Rebuilt on every showDialog call; dismisDialog and the 30 second timer close the most recent
     * one.
     */
    private AlertDialog selectedUserDialog;
    
    /**
     * Message codes read by mHandler.
     */
    public static final int SHOW_DIALOG = 0;
    
    public static final int DISMISS_DIALOG = 1;
    
    /**
     * Handler() binds to the looper of the thread that builds the fragment, so the timer thread in
     * showDialog can post DISMISS_DIALOG here and have the dialog closed on that thread.
     */
    protected Handler mHandler = new Handler() { // 控制dialog的显示和隐藏
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SHOW_DIALOG:
                    showDialog();
                    break;
                case DISMISS_DIALOG:
                    dismisDialog();
                    break;
                default:
                    break;
            }
            
        }
        
    };
    
    /***
     * dlna文件夹服务正在响应  true代表正在查找
     */
    public boolean isFindD=false;
    
    public M660XmlParser.UICallBackListener getUiCallBackListener() {
        return uiCallBackListener;
    }
    
    public void setOnCancelMultipleChoiceClickListenr(
            onCancelMultipleChoiceClickListener onCancelMultipleChoiceClickListener) {
        onCancelMultipleChoiceClickListenr = onCancelMultipleChoiceClickListener;
    }
    
    public void setFragmentContentHelper(FragmentContentHelper<List<PlayListItemInfo>> fragmentContentHelper) {
        
        mFragmentContentHelper = fragmentContentHelper;
        
    }
    
    public boolean getIsFindD() {
        return isFindD;
    }
    
    public void setIsFindD(boolean isFind) {
        isFindD = isFind;
    }
    
    /**
     * Hook for subclasses; empty here.
     */
    public void loadData() {
        
    }
    
    public void loadingView(boolean isPubPrivate) {
        
    }
    
    /**
     * Reached only through a SHOW_DIALOG message on mHandler.
     */
    private void showDialog() {
        
        // Cancelling the earlier timer stops an old 30 second countdown from closing the dialog
        // about to be shown.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            
            @Override
            public void run() {
                
                mHandler.sendEmptyMessage(DISMISS_DIALOG);
                
            }
            
        }, 30 * 1000);
        
        // The dialog is not cancelable, so the back key cannot close it; only dismisDialog or the
        // 30000 ms timer can.
        selectedUserDialog = new AlertDialog.Builder(getActivity()).create();
        selectedUserDialog.setCancelable(false);
        selectedUserDialog.show();
        
        Window window = selectedUserDialog.getWindow();
        
        // The layout is set on the window after show(), because the alert dialog puts its own
        // content in place when it is first shown.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER_VERTICAL);
        window.setContentView(R.layout.changedataprogressbar);
        
    }
    
    /**
     * Cancels the auto-dismiss timer and closes the dialog only if it is showing, so a second call
     * does nothing visible.
     */
    public void dismisDialog() {
        
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (null != selectedUserDialog && selectedUserDialog.isShowing()) {
            selectedUserDialog.dismiss();
        }
        
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }
    
    /**
     * Hooks below are empty here; pushMultiMediaToDMR calls notifiedUIChange(false, false) after a
     * push.
     */
    public void cancelEditMode() {
        
    }
    
    /**
     * 更新UI
     * @param changeDataSet
     */
    protected void notifiedUIChange(boolean needToRefresh, boolean changeDataSet) {
        
    }
    
    /***
     * 返回是否成功推送数据
     * 
     * @param datas
     * @return
     */
    
    protected boolean pushMultiMediaToDMR(final List<PlayListItemInfo> datas, View itemLayout, final String mediaType,
            final List<FloderDataInfo> mfolderinfo, final String currentPhotoType) {
        
        // True only means a non-empty list with a non-null first item was handed to the device
        // picker; it does not report the outcome of any callback.
        boolean isSuccess = false;
        
        /***
         * 复制选中的数据
         */
        final List<PlayListItemInfo> selectedInfoList = new ArrayList<PlayListItemInfo>();
        
        // The copy is what the callback later hands to the player manager, so later edits to the
        // caller's list do not reach it.
        selectedInfoList.addAll(datas);
        
        final PlayListItemInfo firstItem = selectedInfoList.isEmpty() ? null : selectedInfoList.get(0);
        
        if (selectedInfoList.size() > 0 && firstItem != null) {
            MediaPlayerManagerUtils.pushToOtherDevice(getActivity(), false, new MediaPlayerManagerUtils.PushCallBack() {
                
                @Override
                public void onSelectInvalidDevice(Device device) {
                    DlnaApplication.showToast(R.string.common_selected_dmr_down, Toast.LENGTH_SHORT);
                    
                }
                
                @Override
                public void onSelectedDevice(Device device) {
                    // The playlist is stored as type 1 under the device id as text, starting at
                    // index 0, before the push.
                    int mDeviceId = device.getDeviceID();
                    
                    // The media type string picks the player: image passes folder info and photo
                    // type, audio passes ISMAGICBOX, video passes neither, and any other value
                    // sets the playlist but pushes nothing.
                    MediaPlayerManager.getInstance().setPlaylist(1,
                            String.valueOf(mDeviceId), 0, selectedInfoList);
                    /** 设置播放模式**/
                    if ("image".equals(mediaType)) {
                        MediaPlayerManager.getInstance().pushToDMR(mDeviceId, 0, true, false,
                                ImagePlayerActivity.class, ISMAGICBOX, mfolderinfo, currentPhotoType);
                    } else if ("audio".equals(mediaType)) {
                        MediaPlayerManager.getInstance().pushToDMR(mDeviceId, 0, false, false,
                                MusicPlayerActivity.class, ISMAGICBOX);
                    } else if ("video".equals(mediaType)) {
                        MediaPlayerManager.getInstance().pushToDMR(mDeviceId, 0, false, false,
                                NativePlayerActivity.class);
                    }
                    /** 数据变化后刷新UI**/
                    notifiedUIChange(false, false);
                }
                
                @Override
                public void onDMRInvalid() {
                    DlnaApplication.showToast(R.string.common_no_renderer_exist, Toast.LENGTH_SHORT);
                    
                }
            });
            
            isSuccess = true;
        }
        
        return isSuccess;
    }
    
    /***
     * 全选操作
     */
    protected void setAllItemState(List<PlayListItemInfo> datas, boolean selectedstate) {
        
        for (PlayListItemInfo dlnaListItemInfo : datas) {
            dlnaListItemInfo.setChecked(selectedstate);
            
            if (selectedstate) {
                mSelectedFiles.add(dlnaListItemInfo.getItemNode().getData());
            } else {
                mSelectedFiles.remove(dlnaListItemInfo.getItemNode().getData());
            }
            
        }
        
    }
    
    /**
     * Data URL of the row last clicked, set in itemClick.
     */
    protected String mPlayingUrl;
    
    protected boolean mSelectedFilePlaying;
    
    /**
     * Builds the playlist from the visible list, registers it with the player manager at the
     * clicked position and opens the player for a result; position must be a valid index in that
     * list.
     */
    protected void itemClick(AdapterView<?> parent, View view, int position, long id,
            List<FloderDataInfo> mfolderinfo, String currentPhotoType) {
        List<PlayListItemInfo> playList = new ArrayList<PlayListItemInfo>();
        // mDisPlayPublic picks the public list or the selected user's list.
        if (mDisPlayPublic)
            playList.addAll(mDatas);
        else {
            playList.addAll(mDatasOfUser);
        }
        
        // 判断当前页面媒体播放类型
        final String mediaType = mFragmentContentHelper.getMediaType();
        
        // 判断是否有设备正在推送播放
        final String deviceId = getPushDeviceId(mediaType);
        PlayListItemInfo currentItemInfo = getCurrentPlayListItem(mediaType);
        
        /**
         * 获取当前页面类型
         **/
        Intent intent = getIntentFromMediaType(mediaType, mfolderinfo, currentPhotoType);
        // For rows that have not loaded yet, this URL can be null.
        mPlayingUrl = playList.get(position).getItemNode().getData();
        
        // Images skip the play-state lookup; for audio and video a state of -101 is stored as 2,
        // any other value as is.
        if (!"image".equals(mediaType)) {
            int tempState = MediaPlayerManager.getInstance().getPlayState(getplayBackType(mediaType), deviceId);
            
            mPlayState = tempState == -101 ? 2
                    : tempState;
        }
        
        // 判断用户选中的和正在播放的内容是否相同
        if (currentItemInfo != null) {
            String currentUrl = currentItemInfo.getItemNode().getData();
            if (mPlayingUrl != null && mPlayingUrl.equals(currentUrl)) {
                intent.putExtra("IS_FROM_PLAYING", true);
            }
        }
        
        // The playlist is set before the activity starts, so the player opens on the clicked
        // index; 101 is the request code for the result.
        MediaPlayerManager.getInstance().setPlaylist(1, deviceId, position, playList);
        intent.putExtra("PLAY_INDEX", position);
        intent.putExtra("CHOICED_DEVICE_ID", deviceId);
        
        startActivityForResult(intent, 101);
        
    }
    
    /***
     * 获取正在推送指定类型媒体的DMR设备ID，没有则为"-1"
     * 
     * @param targetMediaType
     *            图片：image 音频：audio 视频：video
     * @return
     */
    public String getPushDeviceId(String targetMediaType) {
        String deviceId = "-1";
        
        List<PlayingInfo> infos = MediaPlayerManager.getInstance().getPlayingInfo();
        
        if (infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                PlayingInfo info = infos.get(i);
                String mediaType = info.getPlayListItemInfo().getItemMediaType();
                if (targetMediaType.equals(mediaType)) {
                    deviceId = info.getDeviceId();
                }
            }
        }
        
        return deviceId;
    }
    
    /***
     * 获取当前正在播放的item
     * 
     * @return PlayListItemInfo
     */
    protected PlayListItemInfo getCurrentPlayListItem(String mediaType) {
        PlayListItemInfo currentItemInfo = null;
        
        List<PlayingInfo> infos = MediaPlayerManager.getInstance().getPlayingInfo();
        
        if (infos != null) {
            for (PlayingInfo playingInfo : infos) {
                if (playingInfo.getPlayListItemInfo() != null
                        && mediaType.equals(playingInfo.getPlayListItemInfo().getItemMediaType())) {
                    currentItemInfo = playingInfo.getPlayListItemInfo();
                }
            }
        }
        
        return currentItemInfo;
    }
    
    /**
     * Play state last read in itemClick; stays 0 until a non-image item is clicked.
     */
    protected int mPlayState = 0;
    
    /***
     * 
     * 根据当前的Fragment类型，获取到指定播放类型的Activity
     * 
     * @return
     */
    protected Intent getIntentFromMediaType(String mediaType, List<FloderDataInfo> mfolderinfo, String currentPhotoType) {
        Intent intent = null;
        String meidaType = mFragmentContentHelper.getMediaType();
        if (meidaType == "image") {
            intent = new Intent(getActivity(), ImagePlayerActivity.class);
            intent.putExtra("extra", ISMAGICBOX);
            intent.putExtra("currentPhotoType", currentPhotoType);
        } else if (meidaType == "video") {
            intent = new Intent(getActivity(), NativePlayerActivity.class);
            intent.putExtra("extra", ISMAGICBOX);
        } else if (meidaType == "audio") {
            intent = new Intent(getActivity(), MusicPlayerActivity.class);
            intent.putExtra("extra", ISMAGICBOX);
        }
        
        return intent;
    }
    
    /**
     * Maps image to 1, audio to 2, video to 3 and any other value, null included, to 0.
     */
    public int getplayBackType(String mediaType) {
        int playBackType = 0;
        
        if ("image".equals(mediaType)) {
            playBackType = 1;
        } else if ("audio".equals(mediaType)) {
            playBackType = 2;
        } else if ("video".equals(mediaType)) {
            playBackType = 3;
        }
        return playBackType;
    }
    
    /***
     * 用默认效果切换到目标Activity
     * 
     * @param intent
     */
    protected void startToActivity(Intent intent) {
        final boolean orgAnim = ((BaseActivity) getActivity()).getActivityAnimationEnabled();
        ((BaseActivity) getActivity()).setActivityAnimationEnabled(false);
        getActivity().startActivity(intent);
        ((BaseActivity) getActivity()).setActivityAnimationEnabled(orgAnim);
    }
    
    /**
     * Collects each row's data URL in list order, nulls included, and starts a download only when
     * the list is non-empty.
     */
    public void downLoadFile(List<PlayListItemInfo> mSelectedItemInfos, String mStoragePath, Handler mDownloadHandler) {
        
        List<String> urlString = new ArrayList<String>();
        for (int i = 0; i < mSelectedItemInfos.size(); i++) {
            String urlStr = mSelectedItemInfos.get(i).getItemNode().getData();
            urlString.add(urlStr);
        }
        if (urlString.size() > 0)
            DownLoadFile.downFile(mDownloadHandler, urlString, mStoragePath);
    }
    
    /**
     * Same as downLoadFile, but uses album art URIs and the magic-box share download.
     */
    public void downLoadIcon(List<PlayListItemInfo> mSelectedItemInfos, String mStoragePath, Handler mDownloadHandler) {
        
        List<String> urlString = new ArrayList<String>();
        for (int i = 0; i < mSelectedItemInfos.size(); i++) {
            String urlStr = mSelectedItemInfos.get(i).getItemNode().getAlbumArtUri();
            urlString.add(urlStr);
        }
        if (urlString.size() > 0)
            DownLoadFile.magicBoxshareDownFile(mDownloadHandler, urlString, mStoragePath);
    }
    
    /***
     * 获取已经选中的文件数量
     * 
     * @return
     */
    public int getSelectorFileNumber() {
        // Base count is always 0; subclasses that track selection return their own.
        return 0;
    }
    
    /***
     * 设置公共和私有选项
     */
    public void onSlectButtonClick() {
        
    }
    
    /**
     * Model 0 is the normal mode here. Returning false reports the long press as not consumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // 普通模式下长按进入多选
        if (mFragmentContentHelper.getCurrentModel() == 0) {
            onCancelMultipleChoiceClickListenr.onMultipleChoiceClick();
        }
        return false;
    }
    
    /**
     * True shows mDatas, false shows mDatasOfUser.
     */
    public boolean mDisPlayPublic = true;
    
    /**
     * Data URLs of checked rows, kept in step with the checked flags by setAllItemState.
     */
    protected HashSet<String> mSelectedFiles = new HashSet<String>();
    
    /**
     * Listener returned by getUiCallBackListener; it is separate from loadDataCallBackListener.
     */
    public M660XmlParser.UICallBackListener uiCallBackListener;
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
    
    /**
     * Ends background loading when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLoadDataBack();
    }
    
    /** 
         * 加载数据线程
         */
    public LoadDataThread loadThread;
    
    /**
     * 用一定间隔获取剩下的数据, 展示出来
     * 
     */
    public void startLoadDataBack() {
        // 启动后台加载数据线程
        loadThread = new LoadDataThread(this);
        isLoad = true;
        loadThread.start();
        
    }
    
    /**
     * 停止加载后续数据, 在onDestroy()中执行
     */
    public void stopLoadDataBack() {
        // The thread is not interrupted; it sees isLoad false only after its current sleep and the
        // request that follows it, then leaves its loop.
        if (null != loadThread && loadThread.isAlive()) {
            isLoad = false;
        }
        loadThread = null;
    }
    
    /**
     * 获取指令map
     */
    public Map<Integer, CommandPageInfo> getmMap() {
        return mMap;
    }
    
    /**
     * 判断是否加载
     * 
     */
    public boolean getisLoad() {
        return isLoad;
    }
    
    /**
     * 设置是否加载
     */
    public void setisLoad(boolean isload) {
        isLoad = isload;
    }
    
    /**
     * 向map添加一个pageInfo集合
     */
    public void addCommandPageInfo(CommandPageInfo commandPageInfo) {
        mMap.put(++MagicBoxClientActivityEvent.commandId, commandPageInfo);
    }
    
    /**
     * 删除已加载的commandId和startIndex，endIndex
     * 
     * @param commandId
     */
    public void removePageInfo(int commandId) {
        mMap.remove(commandId);
    }
    
    /**
     * 加载数据的回调
     */
    public M660XmlParser.UICallBackListener loadDataCallBackListener = new M660XmlParser.UICallBackListener() {
        
        /**
         * 返回成功的回调函数
         */
        
        @Override
        public void onSuccessedSeq(int command, int cmdseq, int status) {
            // Only sequences this fragment registered are handled, and the entry is removed, so a
            // repeated reply for the same sequence finds nothing.
            if (mMap.containsKey(cmdseq)) {
                CommandPageInfo pageInfo = mMap.remove(cmdseq);
                List<DataBaseInfo> mMediaInfo = new ArrayList<DataBaseInfo>();
                // Copies the parser's current record list so later parser changes do not affect
                // this pass.
                mMediaInfo.addAll(M660XmlParser.getInstance(getActivity()).getlistinfo());
                if (null != mMediaInfo && mMediaInfo.size() > 0 && pageInfo != null) {
                    int start = pageInfo.getmBeginIndex();
                    int last = pageInfo.getmEndIndex();
                    // The range is 1-based and inclusive; a non-positive bound skips the reply.
                    if (start > 0 && last > 0) {
                        
                        if (start <= mDatas.size() && last <= mDatas.size()) {
                            
                            // The record count must equal the range length; a range 51 to 100
                            // needs exactly 50 records.
                            if ((last - start + 1) == mMediaInfo.size()) { // 校验
                                                                           // 是否跟返回的数据一致
                                int dataIndex = 0;
                                // Converted to 0-based list indexes: 51 to 100 becomes 50 to 99,
                                // paired with records 0 to 49.
                                start--;
                                last--;
                                // Holds the list's own lock for the whole copy, so other code that
                                // synchronizes on mDatas waits until all rows are filled.
                                synchronized (mDatas) {
                                    for (int i = start; i <= last; i++, dataIndex++) {
                                        PlayListItemInfo pItem = mDatas.get(i);
                                        // Only rows whose data is still empty are filled;
                                        // dataIndex still advances past filled rows, which keeps
                                        // each record paired with its own row.
                                        if (pItem != null && null != pItem.getItemNode()
                                                && TextUtils.isEmpty(pItem.getItemNode().getData())) {
                                            DLNAInfoUtil.convert(mMediaInfo.get(dataIndex), mDatas.get(i));
                                            // The player manager's type 1 playlist for the last
                                            // pushed renderer gets a new item built from the same
                                            // record, at the same index.
                                            MediaPlayerManager.getInstance().setPlaylistItem(
                                                    1,
                                                    String.valueOf(GlobalVariables.getLastPushDMR()), i,
                                                    DLNAInfoUtil.convert(mMediaInfo.get(dataIndex)));
                                        }
                                    }
                                }
                                
                            }
                            
                        }
                        
                    }
                    
                }
            }
        }
        
        // Nothing is done on error, so the range stays in mMap.
        @Override
        public void onError(int command, int cmdseq, int errorType) {
            
        }
        
    };
    
    /**
     * 
     * 生成下一批空数据的请求参数
     */
    
    public String getCommandParams(List<PlayListItemInfo> mInfos) {
        // Returns null for a null or empty list without touching isLoad, and null when no row is
        // empty after clearing isLoad; otherwise it registers the range it describes in mMap.
        String dataIndex = null;
        
        if (null != mInfos && mInfos.size() > 0) {
            
            int nullStartIndex = getNullDataStartIndex(mInfos);
            if (nullStartIndex != -1) {
                int nullEndIndex;
                int beginIndex;
                // Photo fragments turn the row range into per-folder segments through
                // getPhotoParams and load up to 120 rows per request.
                if (this instanceof MagicPhotoFragment) {
                    nullEndIndex = getNullDataEndIndex(mInfos, nullStartIndex, true);
                    
                    List<FloderDataInfo> fdi = ((MagicPhotoFragment) this).mfolderinfo;
                    
                    // For photos the first empty 0-based index becomes 1-based, so index 0 gives 1
                    // and index 9 gives 10.
                    beginIndex = nullStartIndex == 0 ? 1 : nullStartIndex + 1;
                    if ((nullEndIndex != -1)) {
                        dataIndex = getPhotoParams(fdi, beginIndex, nullEndIndex);
                    } else { // nullEnd = -1,表示只有一个空值null
                        dataIndex = getPhotoParams(fdi, beginIndex, beginIndex);
                    }
                } else {
                    
                    // Other types send "begin#end"; with the first 60 of 200 rows empty, the end
                    // is 51 and the text is "1#51".
                    nullEndIndex = getNullDataEndIndex(mInfos, nullStartIndex, false); // null的最后索引
                    
                    beginIndex = nullStartIndex == 0 ? 1 : nullStartIndex;
                    if ((nullEndIndex != -1)) { // 有很多空值null
                        dataIndex = beginIndex + "#" + nullEndIndex;
                    } else { // nullEnd = -1,表示只有一个空值null
                        dataIndex = beginIndex + "#" + beginIndex;
                    }
                }
                
                if (dataIndex != null) {
                    // 添加需要加载的数据索引
                    CommandPageInfo commandPageInfo = new CommandPageInfo(beginIndex, nullEndIndex);
                    addCommandPageInfo(commandPageInfo);
                    
                }
                
            } else { // null == nullStart 没有null, 立即返回
                // Every row has data, so loading stops.
                isLoad = false;
                dataIndex = null;
            }
        }
        return dataIndex;
        
    }
    
    /**
     * Splits a 1-based range over the folder list by running totals of folder counts into
     * "[title:from:to]" parts with folder-local indexes. With counts A=100, B=30, C=50 and range
     * 90 to 150 it gives "[A:90:100][B:1:30][C:1:20]"; range 10 to 40 gives "[A:10:40]". Folders
     * with count 0 never match, and a start past the total gives "".
     */
    public String getPhotoParams(List<FloderDataInfo> fdi, int beginIndex, int endIndex) {
        StringBuffer param = new StringBuffer("");
        
        int firstIndex = 0;
        int lastIndex = 0;
        int countSum = 0;
        int f = 0;
        int e = 0;
        boolean isFirst = false;
        String cmdFirstItem = "";
        String cmdLastItem = "";
        param.setLength(0);
        for (int i = 0; i < fdi.size(); i++) {
            FloderDataInfo f_info = fdi.get(i);
            // Running total before this folder, used to turn global indexes into folder-local
            // ones.
            int count = countSum;
            if (f_info.getmCount() > 0) {
                countSum += f_info.getmCount();
                // isFirst keeps the start folder from being matched again once the range spills
                // into later folders.
                if ((beginIndex <= countSum) && !isFirst) {
                    cmdFirstItem = f_info.getTitle();
                    firstIndex = i;
                    if (endIndex <= countSum) {// 一天加载
                        cmdLastItem = f_info.getTitle();
                        f = beginIndex - count;
                        e = endIndex - count;
                        param.append("[" + cmdFirstItem + ":" + f + ":" + e + "]");
                        break;
                    } else {// n天加载
                    
                        f = beginIndex - count;
                        e = f_info.getmCount();
                        param.append("[" + cmdFirstItem + ":" + f + ":" + e + "]");
                        isFirst = true;
                    }
                } else if (endIndex <= countSum) {// 第n天
                    cmdLastItem = f_info.getTitle();
                    lastIndex = i;
                    // At least one whole folder lies between the first and last, so each of those
                    // is added in full.
                    if (lastIndex - 1 > firstIndex) { // 3天以上的照片
                        
                        for (int j = firstIndex + 1; j < lastIndex; j++) {
                            f_info = fdi.get(j);
                            int m = f_info.getmCount();
                            f = 1;
                            e = m;
                            param.append("[" + f_info.getTitle() + ":" + f + ":" + e + "]");
                            
                        }
                        
                        f = 1;
                        e = endIndex - count;
                        param.append("[" + cmdLastItem + ":" + f + ":" + e + "]");
                    } else if (lastIndex - 1 == firstIndex) {// 两天的照片
                    
                        f = 1;
                        e = endIndex - count;
                        param.append("[" + cmdLastItem + ":" + f + ":" + e + "]");
                        
                    }
                    break;
                }
            }
        }
        return param.toString();
    }
    
    /**
     * First row whose data URL is null, or -1 when there is none or the list is empty.
     */
    public int getNullDataStartIndex(List<PlayListItemInfo> mInfos) {
        int nullStart = -1;
        if (null != mInfos && mInfos.size() > 0) {
            int totalCount = mInfos.size();
            
            for (int i = 0; i < totalCount; i++) {
                if (null == mInfos.get(i).getItemNode().getData()) {
                    nullStart = i;
                    break;
                }
            }
        }
        
        return nullStart;
    }
    
    /**
     * Returns the 0-based index of the first loaded row after the start, which is also the 1-based
     * position of the last empty row; rows 0 to 9 empty and row 10 loaded gives 10. The caps match
     * MAX_LOAD_PHOTO and MAX_LOAD_OTHER.
     */
    public int getNullDataEndIndex(List<PlayListItemInfo> mInfos, int nullStartIndex, boolean isPhoto) {
        int nullEnd = -1;
        if (null == mInfos || mInfos.size() <= 0 || mInfos.size() <= nullStartIndex) {
            return nullEnd;
        }
        // 根据 nullStart进行累加比较
        int totalCount = mInfos.size();
        int loadCount;
        if (isPhoto) {
            loadCount = 120;
        } else {
            loadCount = 50;
        }
        for (int i = nullStartIndex; i < totalCount; i++) {
            if (null == mInfos.get(i).getItemNode().getData()) {
                // With start 0 and cap 50, the check first passes at i=50, giving 51.
                if ((i - nullStartIndex) >= loadCount) { // 达到单次加载上限
                    nullEnd = i + 1;
                    break;
                }
                
                // A run reaching the last row ends at the list size and clears isLoad, so the
                // thread stops after this request.
                if ((i) == (totalCount - 1)) { // 到最后一个item终止
                    nullEnd = i + 1;
                    isLoad = false;
                }
                
            } else {
                nullEnd = i;// 第一个非null索引
                break;
            }
        }
        return nullEnd;
    }
    
    /**
     * 是否加载
     */
    public boolean isLoad = true;
    
    /**
     * map，存放已经加载数据第一个id 和最后一个id
     */
    public Map<Integer, CommandPageInfo> mMap = new HashMap<Integer, CommandPageInfo>();
    
    /* 设置最大加载数目,加载数目超过后停止加载 */
    public static final int MAX_LOAD_PHOTO = 120;
    
    public static final int MAX_LOAD_OTHER = 50;
    
    /**
     * Passed as the "extra" to the player activities and to the image and audio pushes.
     */
    public static String ISMAGICBOX = "magicbox";
    
    /**
     * Auto-dismiss timer for the progress dialog; cancelled before each new show and on dismiss.
     */
    Timer mTimer;
    
    /**
     * Inner thread that shares the fragment's isLoad, mDatas and mMap; the fragment reference is
     * only used to pick which kind of request to send.
     */
    public class LoadDataThread extends Thread {
        private MagicBaseFragment mFragment;
        
        public LoadDataThread(MagicBaseFragment fragment) {
            mFragment = fragment;
        }
        
        /**
         * 当isLoad=true时，每隔5秒进行一次请求
         */
        @Override
        public void run() {
            
            while (isLoad) {
                try {
                    // Sleep comes first, so the first request goes out 5 seconds after start; an
                    // interrupt is only printed and the loop goes on.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // This call registers the range and bumps commandId, so the commandId read below
                // is the key of that range.
                String inData = getCommandParams(mDatas);
                if (null != inData) {
                    // Photos are requested by day with getmSelectedUserName(true); video and audio
                    // pass false. Other fragment types send nothing and keep looping.
                    if (mFragment instanceof MagicPhotoFragment) {
                        M660XmlParser.getInstance(getActivity()).getPhotosInfo(MagicBoxClientActivityEvent.commandId,
                                DlnaApplication.getUid(), MagicBoxClientActivityEvent.getmSelectedUserName(true),
                                Contents.BROSWERTYPE_DAY, inData, loadDataCallBackListener);
                    } else if (mFragment instanceof MagicVideoFragment) {
                        M660XmlParser.getInstance(getActivity()).getVideosInfo(MagicBoxClientActivityEvent.commandId,
                                DlnaApplication.getUid(), MagicBoxClientActivityEvent.getmSelectedUserName(false),
                                inData, loadDataCallBackListener);
                    } else if (mFragment instanceof MagicMusicFragment) {
                        M660XmlParser.getInstance(getActivity()).getAudiosInfo(MagicBoxClientActivityEvent.commandId,
                                DlnaApplication.getUid(), MagicBoxClientActivityEvent.getmSelectedUserName(false),
                                inData, loadDataCallBackListener);
                    }
                } else {
                    // No empty rows or no rows at all, so the loop ends.
                    isLoad = false;
                }
            }
        }
        
    };
    
    /**
     * Base for content helpers; it sizes thumbnails and picks the bitmap loader by media type.
     */
    public abstract static class MagicMediaFragmentContentHelper implements
            FragmentContentHelper<List<PlayListItemInfo>> {
        
        /**
         * Icon edge in dp, turned into pixels in the constructor.
         */
        private static final int ICON_SIZE = 72;// 图标的宽度
        
        public BitmapManager mBitmapManager;
        
        ImageDownloadManager mImageDownloadManager;
        
        int mSortType = 0;
        
        /**
         * Both are the 72 dp size in pixels, so at density 2.0 they are 144.
         */
        final int mThumbWidthPx, mThumbHeightPx;
        
        final Context mContext = DlnaApplication.getsContext();
        
        /**
         * getMediaType is called here, before subclass fields are set, so subclasses must return a
         * non-null value that does not depend on their own fields.
         */
        public MagicMediaFragmentContentHelper() {
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            final float iconSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ICON_SIZE, dm);
            mThumbHeightPx = mThumbWidthPx = (int) iconSize;
            if (getMediaType().equals("image")) { // 如果在图片界面
                mBitmapManager = new ImageBitmapManager(mContext);
            } else {
                mBitmapManager = new BitmapManager(mContext);
            }
        }
        
        @Override
        public List<PlayListItemInfo> loadItemList() {
            final List<PlayListItemInfo> result = new ArrayList<PlayListItemInfo>();
            
            if (getMediaType().equals("image")) { // 如果在图片界面
                
            } else if (getMediaType().equals("audio")) { // 如果在音频界面
            } else if (getMediaType().equals("video")) {
                
            }
            
            return result;
        }
        
        /**
         * 设置列表项的图标
         * 
         * @param item
         * @param imageView
         * @param r
         * @param defaultImage
         */
        public void setIconBitmap(final PlayListItemInfo item, final ImageView imageView, final Resources r,
                final Bitmap defaultImage) {
            setRemoteDeviceIcon(item, imageView, r, defaultImage);
        }
        
        /**
         * A null manager is rebuilt as an image manager, and only then is defaultImage set as its
         * default.
         */
        private void setRemoteDeviceIcon(PlayListItemInfo item, ImageView imageView, Resources r, Bitmap defaultImage) {
            if (mBitmapManager == null) {
                mBitmapManager = new ImageBitmapManager(mContext);
                mBitmapManager.setDefaultBitmap(defaultImage);
            }
            
            // With no album art, images load a thumbnail from the data URL and other types show
            // defaultImage; otherwise the album art is loaded at thumbnail size.
            if (TextUtils.isEmpty(item.getItemNode().getAlbumArtUri())) {
                if (getMediaType().equals("image")) {
                    mBitmapManager.loadBitmap(item.getId(), item.getItemNode().getData(), imageView, mThumbWidthPx,
                            mThumbHeightPx);
                } else {
                    imageView.setImageBitmap(defaultImage);
                }
            } else {
                mBitmapManager.loadBitmap(item.getId(), item.getItemNode().getAlbumArtUri(), imageView, mThumbWidthPx,
                        mThumbHeightPx);
            }
        }
        
    }
    
    public void pushEditMode() {
        
    }
    
    /**
     * Must be set before itemClick, onItemLongClick or getIntentFromMediaType run, since they read
     * it without a null check.
     */
    public FragmentContentHelper<List<PlayListItemInfo>> mFragmentContentHelper;
    
    /**
     * Each call replaces the observer, adds the audio, video and image actions to the same filter
     * and registers with the host activity, which must be attached.
     */
    protected void registerPlayingItemChangedObserver(PlayingItemChangedObserver<Integer> observer) {
        if (receiver == null) {
            receiver = new ItemChangedBroadcastReveiver();
            filter = new IntentFilter();
            filter.addCategory(Intent.CATEGORY_DEFAULT);
        }
        mPlayingItemChangedObserver = observer;
        filter.addAction("PLAY_ITEM_CHANGE_LOCAL_AUDIO");
        filter.addAction("PLAY_ITEM_CHANGE_REMOTE_AUDIO");
        filter.addAction("PLAY_STATE_CHANGE_LOCAL_AUDIO");
        filter.addAction("PLAY_STATE_CHANGE_REMOTE_AUDIO");
        filter.addAction("AUDIO_DMR_PREEMPTED");
        filter.addAction("PLAY_ITEM_CHANGE_LOCAL_VIDEO");
        filter.addAction("PLAY_ITEM_CHANGE_REMOTE_VIDEO");
        filter.addAction("PLAY_STATE_CHANGE_LOCAL_VIDEO");
        filter.addAction("PLAY_STATE_CHANGE_REMOTE_VIDEO");
        filter.addAction("VIDEO_DMR_PREEMPTED");
        filter.addAction("PLAY_ITEM_CHANGE_REMOTE_IMAGE");
        filter.addAction("PLAY_STATE_CHANGE_REMOTE_IMAGE");
        filter.addAction("IMAGE_DMR_PREEMPTED");
        this.getActivity().registerReceiver(receiver, filter);
    }
    
    private PlayingItemChangedObserver<Integer> mPlayingItemChangedObserver;
    
    /**
     * Unregisters only if a receiver was ever built; the field stays set, so a later register
     * reuses it.
     */
    protected void unRegisterPlayingItemChangedObserver() {
        if (receiver != null) {
            this.getActivity().unregisterReceiver(receiver);
        }
    }
    
    class ItemChangedBroadcastReveiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            int extraInfo;
            String action = intent.getAction();
            
            // -1 marks a missing extra; item and state changes are passed on only when it is
            // present, preemptions never read it.
            extraInfo = intent.getIntExtra("BROADCAST_EXTRA_INFO", -1);
            
            // Image has only a remote item-change action; audio and video have local and remote
            // ones.
            if ("PLAY_ITEM_CHANGE_LOCAL_AUDIO".equals(action)
                    || "PLAY_ITEM_CHANGE_REMOTE_AUDIO".equals(action)
                    || "PLAY_ITEM_CHANGE_REMOTE_VIDEO".equals(action)
                    || "PLAY_ITEM_CHANGE_LOCAL_VIDEO".equals(action)
                    || "PLAY_ITEM_CHANGE_REMOTE_IMAGE".equals(action)) {
                if (mPlayingItemChangedObserver != null && extraInfo != -1) {
                    mPlayingItemChangedObserver.onPlayingItemChanged(action, extraInfo);
                }
                
            } else if ("PLAY_STATE_CHANGE_LOCAL_AUDIO".equals(action)
                    || "PLAY_STATE_CHANGE_REMOTE_AUDIO".equals(action)
                    || "PLAY_STATE_CHANGE_LOCAL_VIDEO".equals(action)
                    || "PLAY_STATE_CHANGE_REMOTE_VIDEO".equals(action)
                    || "PLAY_STATE_CHANGE_REMOTE_IMAGE".equals(action)) {
                if (mPlayingItemChangedObserver != null && extraInfo != -1) {
                    mPlayingItemChangedObserver.onPlayingItemStateChanged(action, extraInfo);
                }
            } else if ("AUDIO_DMR_PREEMPTED".equals(action)
                    || "VIDEO_DMR_PREEMPTED".equals(action)
                    || "IMAGE_DMR_PREEMPTED".equals(action)) {
                if (mPlayingItemChangedObserver != null) {
                    mPlayingItemChangedObserver.onPlayerPreempted(action);
                }
            }
            
        }
        
    }
    
    public M660XmlParser.UICallBackListener getLoadDataCallBackListener() {
        return this.loadDataCallBackListener;
        
    }
    
    /**
     * The fragment uses it with Integer extras taken from BROADCAST_EXTRA_INFO.
     */
    interface PlayingItemChangedObserver<T> {
        
        void onPlayingItemChanged(String action, T extraInfo);
        
        void onPlayingItemStateChanged(String action, T extraInfo);
        
        void onPlayerPreempted(String action);
    }
}
