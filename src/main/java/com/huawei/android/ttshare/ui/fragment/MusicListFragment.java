/*
 * Lists the songs of one folder, album or artist, or of the play-history folder, as chosen by the
 * hosting FolderMusicListActivity. The user can play a song, drag one onto a renderer, or enter an
 * edit mode to select, delete or push several. Two parallel lists carry the rows: mMusicList of
 * MusicVO feeds the adapter's text and thumbnails, while the inherited mDatas of PlayListItemInfo
 * holds check state and is what gets handed to MediaPlayerManager, so both must keep the same
 * order. Player callbacks update mPlayingUrl and mPlayState, the adapter repaints from them, and
 * setResult reports them back under the same extra keys onCreate reads. The history folder reloads
 * on broadcasts and keeps the playing song at the top.
 */
package com.huawei.android.ttshare.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.base.GlobalVariables;
import com.huawei.android.ttshare.info.DLNAMediaInfo;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.listener.CancelEditAnimationListener;
import com.huawei.android.ttshare.logic.MusicLogic;
import com.huawei.android.ttshare.player.DragToDMRListener;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.player.PlayingInfo;
import com.huawei.android.ttshare.ui.MusicPlayerActivity;
import com.huawei.android.ttshare.ui.view.CustomListView;
import com.huawei.android.ttshare.ui.view.EspeciallyAlertDialog;
import com.huawei.android.ttshare.ui.view.ViewItemHolder;
import com.huawei.android.ttshare.ui.vo.AlbumVO;
import com.huawei.android.ttshare.ui.vo.ArtistVO;
import com.huawei.android.ttshare.ui.vo.MusicFolderVO;
import com.huawei.android.ttshare.ui.vo.MusicVO;
import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.util.image.BitmapManager;
import com.huawei.android.ttshare.util.image.ImageBitmapManager;
import com.huawei.android.ttshare.util.notification.NotificationMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for its toolbar buttons, as an observer of playing-item and
 * play-state changes, and as an observer of delete events.
 */
@TargetApi(11)
public class MusicListFragment extends LocalBaseFragment implements
        View.OnClickListener,
        LocalBaseFragment.PlayingItemChangedObserver<Integer>,
        LocalBaseFragment.DataDeleteObserver<String[]> {

    private static final String TAG = "MusicListFragment";

    /**
     * Loads row thumbnails; created in initData, shared with the adapter, and cleared in
     * onDestroyView.
     */
    private BitmapManager mBitmapManager;

    /**
     * The adapter is built with this same list object, so in-place changes such as the receiver's
     * clear and addAll show up after notifyDataSetChanged without handing the adapter a new list.
     */
    private List<MusicVO> mMusicList;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it spans the whole fragment
     * lifetime rather than only the view's.
     */
    private BroadcastReceiver mMusicHistoryReceiver;

    /**
     * Drives the select-all button: true means the next press clears every check, false means it
     * checks all. Kept in step by setSelectedNum, resetCheckState and setSelectAllOrCancel.
     */
    private boolean mIsSelectedAll = false;

    private CustomListView mMusicListView;

    private PlayListAdapter mListViewAdapter;

    private Button mEditButton;
    private Button mSelectAllButton;
    private Button mEditCancelButton;
    private RelativeLayout mToolbarLL;
    private LinearLayout mFooterbarLL;

    private TextView mSelectedCount;
    private View mMainView;
    private DragToDMRListener mDragToDMRListener;
    private ImageButton mDeleteBtn;
    /**
     * True between a press of the edit button and a press of the cancel button; while set, row
     * taps toggle checks instead of playing, drags to a renderer are refused and rows show
     * checkboxes instead of the play flag.
     */
    private boolean isEditMode = false;

    private ImageButton mPushBtn;
    /**
     * Spacer shown only while edit mode is on.
     */
    private TextView textView_bottom;

    /**
     * Reloads the history rows when history is added to or deleted from elsewhere.
     */
    class MusicHistoryReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two history actions matter, and only when the host is showing the history
            // folder, which is detected by comparing the folder name with the localized history
            // title.
            String action = intent.getAction();
            if ("com.huawei.multiscreen.ACTION_ADD_MUSIC_HISTORY".equals(action) 
                    || "com.huawei.multiscreen.ACTION_DELETE_MUSIC_HISTORY".equals(action)) {
                if (MusicListFragment.this.getActivity() instanceof FolderMusicListActivity) {
                    FolderMusicListActivity activity = (FolderMusicListActivity) MusicListFragment.this.getActivity();
                    Object object = activity.getObject();
                    if (object instanceof MusicFolderVO) {
                        MusicFolderVO folderVO = (MusicFolderVO) object;
                        if (folderVO
                                .getName()
                                .equals(MusicListFragment.this.getActivity()
                                        .getString(
                                                R.string.music_list_item_history_title))) {
                            // Both lists are rebuilt from stored history: mMusicList is cleared
                            // and refilled in place so the adapter keeps the same list object,
                            // then mDatas is regenerated from it so positions match row for row.
                            List<PlayListItemInfo> datas = MusicLogic
                                    .getInstance().getALLMusicPlayHistory(
                                            MusicListFragment.this.getActivity());
                            MusicListFragment.this.mMusicList.clear();
                            MusicListFragment.this.mMusicList
                                    .addAll(MusicLogic.getInstance()
                                            .getAllHistoryMusicVOs(datas));
                            MusicListFragment.this.mDatas = MusicLogic
                                    .getInstance().getDlnaListItemInfos(
                                            MusicListFragment.this.mDatas,
                                            MusicListFragment.this.mMusicList);
                            // The playing song is pinned to row 0 again after the reload, in both
                            // lists.
                            if (mPlayingUrl != null) {
                                setItemToFirstPosition(mPlayingUrl);
                            }
                            MusicListFragment.this.mListViewAdapter
                                    .notifyDataSetChanged();
                        }
                    }
                }
            }
        }

        private String getDMRDeviceId() {
            String deviceId = "-1";
            List<PlayingInfo> infos = MediaPlayerManager.getInstance()
                    .getPlayingInfo();
            if (infos != null) {
                for (int i = 0; i < infos.size(); i++) {
                    PlayingInfo info = infos.get(i);
                    String mediaType = info.getPlayListItemInfo().getItemMediaType();
                    if ("audio".equals(mediaType)) {
                        deviceId = info.getDeviceId();
                    }
                }

            }
            return deviceId;
        }
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Observers are registered before the superclass onCreate runs; the playing URL and play
        // state come from the launching intent under the keys that setResult writes back.
        registerObervers(null, this);
        Intent intent = getActivity().getIntent();
        mPlayingUrl = intent.getStringExtra("playing_item_extra");
        mPlayState = intent.getIntExtra("play_state", 0);
        // The receiver accepts both history actions with the default category; it is removed in
        // onDestroy, not in onDestroyView.
        mMusicHistoryReceiver = new MusicHistoryReciever();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.huawei.multiscreen.ACTION_ADD_MUSIC_HISTORY");
        filter.addAction("com.huawei.multiscreen.ACTION_DELETE_MUSIC_HISTORY");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        getActivity().registerReceiver(mMusicHistoryReceiver, filter);
        registerDeleteDataObserver(this);
        super.onCreate(savedInstanceState);
    }
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The three init steps must run in this order: initView finds the views that initData
        // attaches the adapter to and that initEvent attaches listeners to.
        mMainView = inflater.inflate(R.layout.fragment_music_list, container,
                false);
        initView(inflater);
        initData();
        initEvent();
        return mMainView;
    }

    private void initView(LayoutInflater inflater) {
        mToolbarLL = (RelativeLayout) mMainView
                .findViewById(R.id.music_toolbar_layout);
        mFooterbarLL = (LinearLayout) mMainView
                .findViewById(R.id.music_footer_layout);
        mSelectedCount = (TextView) mMainView
                .findViewById(R.id.music_toolbar_content_media_num);
        mEditButton = (Button) mMainView.findViewById(R.id.music_toolbar_edit);
        mSelectAllButton = (Button) mMainView
                .findViewById(R.id.topbar_select_all);
        mEditCancelButton = (Button) mMainView
                .findViewById(R.id.music_topbar_cancel);

        mMusicListView = (CustomListView) mMainView
                .findViewById(R.id.listview_music_list);

        mDeleteBtn = (ImageButton) mMainView.findViewById(R.id.edit_delete);
        mPushBtn = (ImageButton) mMainView.findViewById(R.id.edit_push);
        textView_bottom = (TextView) mMainView.findViewById(R.id.list_bottom_space);
        // Below API level 12 the edit button is made visible here; on later levels it is left as
        // the layout inflated it until edit mode toggles it.
        if (Build.VERSION.SDK_INT < 12) {
            mEditButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        // Rows are redrawn on return so the highlight and play flag reflect mPlayingUrl and
        // mPlayState as they stand now.
        if (mMusicListView.getAdapter() instanceof PlayListAdapter) {
            mListViewAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Closes any window the drag-to-renderer listener has open, so it does not remain after
        // the fragment is paused.
        if (mDragToDMRListener != null) {
            mDragToDMRListener.closeWindow();
        }
        super.onPause();
    }

    private void initData() {
        // Rows without a thumbnail fall back to the default music icon.
        mBitmapManager = new ImageBitmapManager(getActivity());
        mBitmapManager.setDefaultResource(R.drawable.default_icon_music);

        mBitmapManager.setMediaType(1);
        // getMusicListData also rebuilds mDatas as a side effect, so after this line both lists
        // describe the same songs in the same order.
        mMusicList = getMusicListData();
        mListViewAdapter = new PlayListAdapter(getActivity(), mMusicList);
        mListViewAdapter.setBitmapManager(mBitmapManager);
        // The adapter starts with the state and URL read from the intent in onCreate, so the
        // playing row is highlighted on the first draw.
        mListViewAdapter.setPlayState(mPlayState);
        mListViewAdapter.setPlayUrl(mPlayingUrl);
        mMusicListView.setAdapter(mListViewAdapter);
    }

    @Override
    public void onDestroyView() {
        if (mBitmapManager != null) {
            mBitmapManager.clear();
        }
        // Drops the observers registered in onCreate; the broadcast receiver stays until
        // onDestroy.
        unRegisterObservers();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(mMusicHistoryReceiver);
        super.onDestroy();
    }

    /**
     * Chooses the song source from the activity's object: the history folder loads play history
     * through MusicLogic, any other folder uses its children, an album is queried by id, and any
     * other object is treated as an ArtistVO. If the host is not a FolderMusicListActivity nothing
     * is loaded and the current mMusicList is returned, which is null on first use; the adapter
     * then reports zero rows.
     */
    private List<MusicVO> getMusicListData() {
        if (getActivity() instanceof FolderMusicListActivity) {
            FolderMusicListActivity activity = (FolderMusicListActivity) getActivity();
            Object object = activity.getObject();
            if (object instanceof MusicFolderVO) {
                MusicFolderVO folderVO = (MusicFolderVO) object;
                if (folderVO.getName().equals(
                        getActivity().getString(
                                R.string.music_list_item_history_title))) {
                    List<PlayListItemInfo> datas = MusicLogic.getInstance()
                            .getALLMusicPlayHistory(getActivity());
                    mMusicList = MusicLogic.getInstance().getAllHistoryMusicVOs(
                            datas);
                } else {
                    mMusicList = folderVO.getMusicChilds();
                }
            } else if (object instanceof AlbumVO) {
                AlbumVO albumVO = (AlbumVO) object;
                mMusicList = MusicLogic.getInstance().getMusicsByAlbum(getActivity(),
                        albumVO.getId());
            } else {
                ArtistVO artistVO = (ArtistVO) object;
                mMusicList = artistVO.getMusicList();
            }
            // mDatas is regenerated from mMusicList so check state and playlist entries line up
            // with the visible rows.
            mDatas = MusicLogic.getInstance().getDlnaListItemInfos(mDatas,
                    mMusicList);
        }
        return mMusicList;
    }

    private void initEvent() {
        // All five buttons share onClick, which tells them apart by view identity.
        mEditButton.setOnClickListener(this);
        mEditCancelButton.setOnClickListener(this);
        mSelectAllButton.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        mPushBtn.setOnClickListener(this);
        mMusicListView.setOnItemClickListener(mOnItemClickListener);
        // Dragging a row hands the whole list to the renderer that was last pushed to and starts
        // playback at the dragged row.
        mDragToDMRListener = new DragToDMRListener(getActivity(),
                mMusicListView) {

            @Override
            public void loadPlaylist() {
                List<PlayListItemInfo> PlayList = mDatas;

                // The full mDatas list is sent as the playlist, not only the dragged row, with the
                // dragged position as the start index.
                MediaPlayerManager.getInstance().setPlaylist(1,
                        String.valueOf(GlobalVariables.getLastPushDMR()),
                        getSelectedPosition(), PlayList);
                MediaPlayerManager
                        .getInstance()
                        .pushToDMR(GlobalVariables.getLastPushDMR(),
                                getSelectedPosition(), false, false,
                                MusicPlayerActivity.class);
                // Marks the pushed song as playing; in the history folder it is also moved to row
                // 0 in both lists before the redraw.
                mPlayingUrl = mDatas.get(getSelectedPosition()).getItemNode()
                        .getData();
                mListViewAdapter.setPlayUrl(mPlayingUrl);
                if (isHistoryFragment()) {
                    setItemToFirstPosition(mPlayingUrl);
                }
                mListViewAdapter.notifyDataSetChanged();
            }

            @Override
            public boolean isCanPushToDMR(View view, int position) {
                boolean isCanPush = false;
                // Dragging to a renderer is allowed only outside edit mode.
                if (!isEditMode) {
                    isCanPush = true;
                }
                return isCanPush;
            }

            @Override
            public void showTopAlertMessage(int resId) {
                ((FolderMusicListActivity)MusicListFragment.this.getActivity()).showTipsOnTop(resId);
            }

        };
        mMusicListView
                .setOnAdapterViewTouchListener(adapterViewTouchListner);
    }

    /**
     * Becomes true once a gesture is judged a vertical drag; from then on each event of that
     * gesture goes to the activity's top-bar handler.
     */
    private boolean mCanScrolled = false;
    /**
     * Raw screen Y of the last ACTION_DOWN, passed to the top-bar handler as the drag origin.
     */
    private int mStartY = -1;
    /**
     * Vertical travel, in pixels, that a move must exceed before it counts as a drag; compared
     * against the absolute Y distance.
     */
    private int mTouchSlop = -1;
    private int mStartX = 0;
    private DragToDMRListener.OnAdapterViewTouchListner adapterViewTouchListner = new DragToDMRListener.OnAdapterViewTouchListner() {

        @Override
        public void onAdapterViewTouch(View view, MotionEvent event) {
            if (mCanScrolled) {
                if (!isEditMode) {
                    ((FolderMusicListActivity) getActivity()).handleTopBarHideOrShow(event,
                            mStartY);
                    // The drag ends on UP or CANCEL, so the next DOWN starts a fresh detection.
                    if (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        mCanScrolled = false; 
                    }   
                }
            } else {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mStartY = (int) event.getRawY();
                    mStartX = (int) event.getRawX();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Worked case: DOWN at raw (100, 200) then MOVE at (110, 240) gives delayX 10
                    // and delayY 40; since 10 < 40 and 40 exceeds mTouchSlop, the gesture becomes
                    // a vertical drag. A move to (160, 220) gives 60 and 20 and is left as
                    // horizontal.
                    int delayY = (int) (event.getRawY() - mStartY);
                    float delayX = event.getRawX() - mStartX;
                    if (Math.abs(delayX) < Math.abs(delayY)
                            && Math.abs(delayY) > mTouchSlop) {
                        mCanScrolled = true;
                    }
                    break;
                }
            }
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // In edit mode a tap toggles the row's check; otherwise it opens the player.
            if (isEditMode) {
                // Positions outside mDatas are ignored.
                if (position < mDatas.size()) {

                    PlayListItemInfo info = mDatas.get(position);
                    // The checkbox image is set directly through the row's ViewItemHolder tag
                    // instead of redrawing the list; mSelectedFiles holds the paths and
                    // mSelectedItemInfos the items, and each toggle changes both so they stay in
                    // step.
                    ViewItemHolder itemHolder = (ViewItemHolder) view.getTag();
                    if (info.getChecked()) {
                        info.setChecked(false);
                        mSelectedFiles.remove(info.getItemNode().getData());
                        mSelectedItemInfos.remove(info);
                        itemHolder.mCheckBox
                                .setImageResource(R.drawable.ic_checkbox_share_list_unchecked);
                    } else {
                        info.setChecked(true);
                        mSelectedFiles.add(info.getItemNode().getData());
                        mSelectedItemInfos.add(info);
                        itemHolder.mCheckBox
                                .setImageResource(R.drawable.ic_checkbox_share_list_check);
                    }
                    // Refreshes the count and flips the select-all label when every row is
                    // checked.
                    setSelectedNum(mSelectedFiles.size());
                }
            } else {
                openMusic(parent, view, position);
            }

        }
    };

    /**
     * <br>Description:打开音乐 
     * @param parent
     * @param view
     * @param position
     */
    private void openMusic(AdapterView<?> parent, View view, int position) {
        // The list given to the player is a new ArrayList holding the same items as mDatas.
        PlayingInfo info = null;
        ArrayList<PlayListItemInfo> playList = new ArrayList<PlayListItemInfo>();
        playList.addAll(mDatas);

        Intent intent = new Intent(getActivity(), MusicPlayerActivity.class);
        String deviceId = "-1";

        PlayListItemInfo mCurrentItemInfo = null;
        List<PlayingInfo> infos = MediaPlayerManager.getInstance().getPlayingInfo();
        if (infos != null) {
            // The loop keeps overwriting, so the last audio entry in getPlayingInfo supplies the
            // current song and device id; with none, the device id stays "-1".
            for (PlayingInfo playingInfo : infos) {
                if (playingInfo.getPlayListItemInfo() != null &&
                        "audio".equals(playingInfo.getPlayListItemInfo().getItemMediaType())) {
                    info = playingInfo;
                    deviceId = info.getDeviceId();
                }
            }
        }
        
        if (info != null) {
            mCurrentItemInfo = info.getPlayListItemInfo();
        }

        mPlayingUrl = playList.get(position).getItemNode().getData();
        
        int playState = MediaPlayerManager.getInstance().getPlayState(
                2, deviceId);
        
        // A state of -101 from getPlayState is replaced by 2 before it is stored and shown.
        if (playState == -101) {
            playState = 2;
        }
        mPlayState = playState;
        mListViewAdapter.setPlayState(mPlayState);
        mListViewAdapter.setPlayUrl(mPlayingUrl);

        String mCurrentUrl = null;
        boolean isNeedUpdatePlayList = false;
        if (mCurrentItemInfo != null) {
            mCurrentUrl = mCurrentItemInfo.getItemNode().getData();
        } 

        DebugLog.d(TAG, "播放列表打开音乐当前/点击" + mCurrentUrl + "/" + mPlayingUrl);
        
        // Worked case: if song A is the current audio item and the user taps A, the intent carries
        // IS_FROM_PLAYING and the device's playlist is only updated; tapping B, or tapping
        // anything when no audio item exists, sends IS_NEW_PLAY and sets a fresh playlist starting
        // at the tapped position.
        if (mCurrentItemInfo == null || !mPlayingUrl.equals(mCurrentUrl)) {
            intent.putExtra("IS_NEW_PLAY", true);
        } else if (mCurrentItemInfo != null && mPlayingUrl.equals(mCurrentUrl)) {
            intent.putExtra("IS_FROM_PLAYING", true);
            isNeedUpdatePlayList = true;
        }
        
        // Only a fresh start passes the tapped position to setPlaylist; a resume replaces the list
        // for the device without a start index.
        if (isNeedUpdatePlayList) {
            MediaPlayerManager.getInstance().updatePlayList(deviceId, playList);
        } else {
            MediaPlayerManager.getInstance().setPlaylist(
                    1, deviceId, position, playList);
        }

        // Highlights the tapped row on the visible views right away, before the player activity
        // starts.
        setItemAudioPlayFlag(parent, view);
        intent.putExtra("PLAY_INDEX", position);
        intent.putExtra("CHOICED_DEVICE_ID", deviceId);
        startActivity(intent);
    }

    /**
     * Repaints only the row views currently attached to the list: the tapped row gets the
     * highlight color and, when mPlayState is 2, the play flag; every other attached row loses the
     * flag and returns to the normal title and byline colors. Rows off screen are styled by the
     * adapter when next bound.
     */
    protected void setItemAudioPlayFlag(AdapterView<?> parent, View itemView) {
        int pressColor = Color.parseColor("#00aa2d");
        int color = Color.parseColor("#414141");
        int authorColor = Color.parseColor("#999999"); 
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child != null && (child == itemView)) {
                if (mPlayState == 2) {
                    child.findViewById(R.id.fileplay_audio_flag).setVisibility(
                            View.VISIBLE);
                } else {
                    child.findViewById(R.id.fileplay_audio_flag).setVisibility(
                            View.GONE);
                }
                ((TextView) child.findViewById(R.id.txt_display)).setTextColor(pressColor);
                ((TextView) child.findViewById(R.id.txt_desc)).setTextColor(pressColor);
            } else if (child != null) {
                child.findViewById(R.id.fileplay_audio_flag).setVisibility(
                        View.GONE);
                ((TextView) child.findViewById(R.id.txt_display)).setTextColor(color);
                ((TextView) child.findViewById(R.id.txt_desc)).setTextColor(authorColor);
            }
        }
    }

    /**
     * Shows the count as "( n )" and syncs the select-all button with it. Worked case: with 4
     * rows, num 4 sets mIsSelectedAll and shows the cancel-all label, while num 3 restores the
     * select-all label. With an empty list, num 0 equals the size, so the cancel-all label shows.
     */
    public void setSelectedNum(int num) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("( ");
        buffer.append(num);
        buffer.append(" )");
        mSelectedCount.setText(buffer.toString());

        if (num == mDatas.size()) {
            mIsSelectedAll = true;
            mSelectAllButton.setText(getResources().getString(
                    R.string.cancle_select_all));
        } else {
            mIsSelectedAll = false;
            mSelectAllButton.setText(getResources().getString(
                    R.string.select_all));
        }
    }

    @Override
    protected void notifiedUIChange(boolean needToRefresh) {

        // Posted to mHandler so the adapter refresh and the exit from edit mode run on that
        // handler's thread rather than the caller's.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                PlayListAdapter adapter = (PlayListAdapter) mMusicListView
                        .getAdapter();
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
                cancelEditMode();
            }
        });
    }

    @Override
    protected void cancelEditMode() {
        // Leaving edit mode goes through the cancel button's click path, so the toolbar hiding,
        // the slide-out animation and the delayed check reset in onClick all run.
        mEditCancelButton.performClick();
    }

    /**
     * true checks every row in mDatas but does not fill the selection lists or the count text,
     * which setSelectAllOrCancel does afterwards; false unchecks every row, empties both selection
     * lists and shows "( 0 )".
     */
    private void resetCheckState(boolean isSelectALL) {
        if (isSelectALL) {
            for (int i = 0; i < mDatas.size(); i++) {
                mDatas.get(i).setChecked(true);
            }
            mSelectAllButton.setText(getResources().getString(
                    R.string.cancle_select_all));
        } else {
            mSelectedCount.setText("( 0 )");
            for (int i = 0; i < mDatas.size(); i++) {
                mDatas.get(i).setChecked(false);
            }
            mSelectedFiles.clear();
            mSelectedItemInfos.clear();
            mSelectAllButton.setText(getResources().getString(
                    R.string.select_all));
        }
        mIsSelectedAll = isSelectALL;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        PlayListAdapter adapter = (PlayListAdapter) mMusicListView
                .getAdapter();
        if (v == mEditButton) {
            // Entering edit mode starts from a clean selection and hides the edit button.
            textView_bottom.setVisibility(View.VISIBLE);
            resetCheckState(false);
            isEditMode = true;
            resetEditButton(false);
            mToolbarLL.setVisibility(View.VISIBLE);
            // A footer never laid out reports height 0, so it is measured with unspecified specs
            // first to get a real height.
            if (mFooterbarLL.getMeasuredHeight() == 0) {
                mFooterbarLL.measure(0, 0);
            }
            mFooterbarLL.setVisibility(View.VISIBLE);
            mSelectedCount.setText("( 0 )");
            Animation animation = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.toolbar_slide_in);
            animation.setInterpolator(new DecelerateInterpolator());
            mToolbarLL.startAnimation(animation);
            // The deltas are in pixels: the list's parent starts one toolbar height above its
            // place and slides down over 500 ms. With a 120-pixel toolbar it moves from -120 to 1.
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    0.0f, 0.0f, -mToolbarLL.getMeasuredHeight(), 1.0f);
            translateAnimation.setDuration(500);
            translateAnimation.setInterpolator(new DecelerateInterpolator());

            ((ViewGroup) mMusicListView.getParent())
                    .startAnimation(translateAnimation);
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }

        } else if (v == mEditCancelButton) {
            textView_bottom.setVisibility(View.GONE);
            isEditMode = false;
            resetEditButton(true);
            mToolbarLL.setVisibility(View.GONE);
            mFooterbarLL.setVisibility(View.GONE);
            Animation animationOut = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.toolbar_slide_out);
            animationOut.setInterpolator(new DecelerateInterpolator());

            // Checks are cleared only when the slide-out ends; until then isEditMode is already
            // false, so the adapter hides the checkboxes anyway.
            animationOut.setAnimationListener(new CancelEditAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    resetCheckState(false);
                }
            });

            mToolbarLL.startAnimation(animationOut);
            // Reverse of the entry slide: the list's parent starts one toolbar height lower and
            // moves back up.
            TranslateAnimation translateAnimationOut = new TranslateAnimation(
                    0.0f, 0.0f, mToolbarLL.getMeasuredHeight(), 1.0f);
            translateAnimationOut.setDuration(500);
            translateAnimationOut.setInterpolator(new DecelerateInterpolator());
            ((ViewGroup) mMusicListView.getParent())
                    .startAnimation(translateAnimationOut);
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }

        } else if (v == mSelectAllButton) {
            // Toggles: when all rows are selected this clears them, otherwise it checks them all.
            setSelectAllOrCancel(mIsSelectedAll ? false : true);
        } else if (v == mDeleteBtn) {

            // Delete asks for confirmation; with nothing selected it shows a toast instead.
            if (mSelectedItemInfos.size() > 0) {
                final EspeciallyAlertDialog deleteDialog = new EspeciallyAlertDialog(
                        getActivity());
                deleteDialog.setDefaultText(R.string.alert_title,
                        R.string.comfirm_delete, R.string.cancel,
                        R.string.delete);
                deleteDialog
                        .setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener() {

                            @Override
                            public void leftClick(Dialog dialog, View view) {
                                dialog.dismiss();
                            }

                            @Override
                            public void rigntClick(Dialog dialog, View view) {
                                // Outside the history folder the selected items go to a
                                // DeleteFilesThread with the value 1; in the history folder only
                                // history records and rows are removed, on the current thread.
                                if (!isHistoryFragment()) {
                                    DeleteFilesThread deleteFilesThread = new DeleteFilesThread(
                                            MusicListFragment.this,
                                            mSelectedItemInfos,
                                            1);
                                    deleteFilesThread.start();
                                } else {
                                    deleteMusicHistoryData();
                                }
                                dialog.dismiss();
                            }

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }

                        });
                deleteDialog.show();
            } else {
                DlnaApplication.showToast(R.string.no_selected_file, 0);
            }
        } else if (v == mPushBtn) {
            // The first selected item becomes the playing URL before the selection is pushed as
            // audio; in the history folder it is pinned to row 0.
            if (mSelectedItemInfos.size() > 0) {
                mPlayingUrl = mSelectedItemInfos.get(0).getItemNode()
                        .getData();
                mListViewAdapter.setPlayUrl(mPlayingUrl);
                if (isHistoryFragment()) {
                    setItemToFirstPosition(mPlayingUrl);
                }
                mListViewAdapter.notifyDataSetChanged();
                pushMultiMediaToDMR(mSelectedItemInfos, mMainView, "audio");
            } else {
                DlnaApplication.showToast(R.string.no_selected_file, 0);
            }
        }

    }

    /**
     *<br>描述: select All or Cancel
     *<br>功能详细描述:
     * 1.when select all need deal with the status of items in the adapter and the selected list 
     * 2.when cancel select all need clear the items in selected list(and reset the status)
     * @param isSelectedAll
     */
    private void setSelectAllOrCancel(boolean isSelectedAll) {
        // After resetCheckState(true) both selection lists are rebuilt from scratch, so earlier
        // toggles cannot leave duplicates; both end up holding every row in mDatas order.
        if (isSelectedAll) {
            resetCheckState(true);
            mSelectedCount.setText("( " + mDatas.size() + " )");
            mSelectedItemInfos.clear();
            mSelectedItemInfos.addAll(mDatas);
            mSelectedFiles.clear();
            for (PlayListItemInfo info : mDatas) {
                mSelectedFiles.add(info.getItemNode().getData());
            }
        } else {
            resetCheckState(false);
        }
        mIsSelectedAll = isSelectedAll;
        PlayListAdapter adapter = (PlayListAdapter) mMusicListView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * <br>Description:Remove items accordingly in DMR history play records. 
     * From this point, if delete items contain currently playing item(first or 
     * last) do not remove them here.
     */
    protected void removeDeleteItemsFromHistoryRecords(List<PlayListItemInfo> mSelectedItems) {
        if (mSelectedItemInfos != null) {
            List<PlayingInfo> playInfos = MediaPlayerManager.getInstance().getPlayingInfo();
            // Walks mSelectedItemInfos and, for each item not skipped below, removes its row from
            // mMusicList by path and deletes its history record through MusicLogic; mDatas is left
            // for deleteMusicHistoryData to rebuild.
            for (PlayListItemInfo itemInfo : mSelectedItemInfos) {
                if (itemInfo != null && itemInfo.getItemNode() != null) {
                    DLNAMediaInfo itemMediaInfo = itemInfo.getItemNode();
                    String path = itemMediaInfo.getData();
                    // Items whose path matches the song of the first or the last PlayingInfo are
                    // kept. Worked case: with PlayingInfo entries for X and Y, selecting X and Z
                    // removes only Z.
                    if (playInfos != null && !playInfos.isEmpty() &&
                            (path.equals(playInfos.get(0).getPlayListItemInfo().getItemNode().getData()) ||
                            path.equals(playInfos.get(playInfos.size() - 1).getPlayListItemInfo().getItemNode().getData()))) {
                        continue;
                    }
                    // getItemPosition returns -1 when the path is not in mMusicList; then there is
                    // nothing to remove from the list.
                    int position = getItemPosition(itemMediaInfo.getData());
                    if (position >= 0) {
                        mMusicList.remove(position);
                    }
                    MusicLogic.getInstance().deleteMusicPlayHistory(getActivity(), itemInfo);
                }
            }
        }
        // Ends edit mode; the selection lists are emptied when the slide-out animation finishes.
        cancelEditMode();
    }

    /**
     * Linear search by path; duplicate paths return the earliest index, and an absent path returns
     * -1.
     */
    private int getItemPosition(String data) {
        int position;
        for (position = 0; position < mMusicList.size(); position ++) {
            MusicVO musicVO = mMusicList.get(position);
            if (musicVO.getData().equals(data)) {
                return position;
            }
        }
        return -1;
    }

    /**
     *<br>描述: reset the operate Button status
     *<br>功能详细描述:
     *<br>注意:
     * @param isVisable
     */
    public void resetEditButton(boolean isVisable) {
        if (isVisable) {
            mEditButton.setVisibility(View.VISIBLE);
        } else {
            mEditButton.setVisibility(View.GONE);
        }
    }

    // move the given item to the top of both lists
    private void setItemToFirstPosition(String data) {
        // Each list is searched on its own and only its first match moves. Worked case: [A, B, C]
        // with C becomes [C, A, B]; a path absent from a list leaves that list unchanged.
        for (int i = 0; i < mMusicList.size(); i++) {
            MusicVO musicVO = mMusicList.get(i);
            if (data.equals(musicVO.getData())) {
                mMusicList.remove(i);
                mMusicList.add(0, musicVO);
                break;
            }
        }
        for (int i = 0; i < mDatas.size(); i++) {
            PlayListItemInfo info = mDatas.get(i);
            if (data.equals(info.getItemNode().getData())) {
                mDatas.remove(i);
                mDatas.add(0, info);
                break;
            }
        }

    }

    @Override
    public void onPlayingItemChanged(String action, Integer extraInfo) {
        DebugLog.i(TAG, " onPlayingItemChanged : extraInfo " + extraInfo);
        if ("PLAY_ITEM_CHANGE_LOCAL_AUDIO".equals(action) 
                || "PLAY_ITEM_CHANGE_REMOTE_AUDIO".equals(action)) {

            List<PlayListItemInfo> infos = null;
            // extraInfo indexes the playlist that MediaPlayerManager holds for the audio push
            // device, not mDatas. Worked case: a 5-item playlist accepts 0 to 4, while 5 or -1
            // skips the row update but still refreshes the notification and result.
            infos = MediaPlayerManager.getInstance().getPlaylist(getPushDeviceId("audio"), 2); 
            if (infos != null && infos.size() > extraInfo &&
                    extraInfo >= 0 && mListViewAdapter != null) {
                mPlayingUrl = infos.get(extraInfo).getItemNode().getData(); 
                mListViewAdapter.setPlayUrl(mPlayingUrl);
                if (isHistoryFragment()) {
                    setItemToFirstPosition(mPlayingUrl);
                }
                mListViewAdapter.notifyDataSetChanged();
                DebugLog.i(TAG, " onPlayingItemChanged : mPlayingUrl " + mPlayingUrl);
            }
            // The notification is updated as playing whether or not the index was accepted.
            NotificationMgr.getInstance(getActivity())
                    .updateMusicNotification(true, getPushDeviceId("audio"), false);
            setResult();
        }
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public void onPlayingItemStateChanged(String action, Integer extraInfo) {
        DebugLog.i(TAG, " onPlayingItemStateChanged : extraInfo " + extraInfo);
        // mPlayState changes only while the adapter exists; the notification reports playing only
        // for states 2 or 3 with a non-empty playing-info list.
        if ("PLAY_STATE_CHANGE_LOCAL_AUDIO".equals(action) || "PLAY_STATE_CHANGE_REMOTE_AUDIO".equals(action)) {
            if (mListViewAdapter != null) {
                mPlayState = extraInfo;
                mListViewAdapter.setPlayState(extraInfo);
                mListViewAdapter.notifyDataSetChanged();
            }
            boolean isPlaying = false;
            // update the notification status and set result
            if (mPlayState == 2 ||
                    mPlayState == 3) {
                if (MediaPlayerManager.getInstance().getPlayingInfo() != null &&
                        !MediaPlayerManager.getInstance().getPlayingInfo().isEmpty()) {
                    isPlaying = true;
                }
                
            }
            NotificationMgr.getInstance(getActivity()).updateMusicNotification(isPlaying,
                    getPushDeviceId("audio"), false);
            setResult();
        }
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public void onPlayerPreempted(String action) {
        // A preempted renderer resets the state to 0, which makes the playing row drop its flag on
        // the redraw.
        if ("AUDIO_DMR_PREEMPTED".equals(action)) {
            DebugLog.i(TAG, "remote dmr Stop. ");
            mPlayState = 0;
            mListViewAdapter.setPlayState(mPlayState);
            mListViewAdapter.notifyDataSetChanged();
            setResult();
        }
    }
    
    /**
     * Uses the same extra keys onCreate reads, so the launching screen can pass them back on the
     * next open; nothing is set until a playing URL is known.
     */
    protected void setResult() {
        if (mPlayingUrl != null) {
            Intent data = new Intent();
            data.putExtra("play_state", mPlayState);
            data.putExtra("playing_item_extra", mPlayingUrl);
            getActivity().setResult(Activity.RESULT_OK, data);
        }
    }

    /**
     * Same name test as the receiver and getMusicListData: the folder's name must equal the
     * localized history title.
     */
    protected boolean isHistoryFragment() {
        FolderMusicListActivity activity = (FolderMusicListActivity) getActivity();
        Object object = activity.getObject();
        if (object instanceof MusicFolderVO) {
            MusicFolderVO folderVO = (MusicFolderVO) object;
            if (folderVO.getName().equals(
                    getActivity().getResources().getString(R.string.music_list_item_history_title))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDelete(String[] datas) {
        deleteMusicHistoryData();
    }

    /**
     * Order matters: updateList runs first, then rows and history records are removed, then mDatas
     * is rebuilt from the trimmed mMusicList and the adapter is pointed at it, so both lists match
     * again before the redraw. Nothing happens when the list view has no adapter.
     */
    protected void deleteMusicHistoryData() {
        PlayListAdapter adapter = (PlayListAdapter) mMusicListView.getAdapter();
        if (adapter != null) {
            updateList();
            removeDeleteItemsFromHistoryRecords(mSelectedItemInfos);
            mDatas = MusicLogic.getInstance().getDlnaListItemInfos(mDatas, mMusicList);
            adapter.setDataList(mMusicList);
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Row text and thumbnails come from mDataList, while check state comes from the fragment's
     * mDatas at the same position; highlight and play flag follow mPlayUrl and mPlalyState as set
     * by the fragment.
     */
    class PlayListAdapter extends BaseAdapter {
        private List<MusicVO> mDataList;
        private BitmapManager mBitmapManager;
        String mPlayUrl;
        /**
         * Starts at -1 until setPlayState is called.
         */
        int mPlalyState = -1;
        int mPlayItemIndex = -1;
        
        private LayoutInflater mInflater;

        /**
         * Replaces the list reference only; the caller must call notifyDataSetChanged.
         */
        public void setDataList(List<MusicVO> datas) {
            mDataList = datas;
        }
        public PlayListAdapter(Context context, List<MusicVO> dataList) {
            mDataList = dataList;
            this.mInflater = LayoutInflater.from(context);
        }

        public void setBitmapManager(BitmapManager bitmapManager) {
            this.mBitmapManager = bitmapManager;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return mDataList == null ? 0 : mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList == null ? null : mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewItemHolder holder = null;
            // Inflated rows get a ViewItemHolder tag and recycled rows reuse it, so every
            // visibility and color below is set on each bind to clear what the previous row left.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listview_item_musicfolder, null, false);
                holder = new ViewItemHolder();
                holder.mImageIcon = (ImageView) convertView.findViewById(R.id.iv_thumb);
                holder.mTxtDisplay = (TextView) convertView.findViewById(R.id.txt_display);
                holder.mFolderCount = (TextView) convertView.findViewById(R.id.txt_filecount);
                holder.textFileInfo = (TextView) convertView.findViewById(R.id.txt_desc);
                holder.mCheckBox = (ImageView) convertView.findViewById(R.id.iv_share_check_box);
                holder.mArrowView = (ImageView) convertView.findViewById(R.id.iv_arrow);
                holder.mAudioPlayFlag = (ImageView) convertView.findViewById(R.id.fileplay_audio_flag);
                // Hidden once per inflated row, so the folder count never shows in this list.
                holder.mFolderCount.setVisibility(View.GONE);
                holder.mTxtDisplay.setMaxWidth(Integer.MAX_VALUE);
                convertView.setTag(holder);
            } else {
                holder = (ViewItemHolder) convertView.getTag();
            }
            // Worked case: positions 0, 2 and 4 use list_item_bg_01, and 1, 3 and 5 use
            // list_item_bg_02.
            if (position % 2 == 0) {
                convertView.setBackgroundResource(R.drawable.list_item_bg_01);
            } else {
                convertView.setBackgroundResource(R.drawable.list_item_bg_02);
            }

            holder.mArrowView.setVisibility(View.GONE);
            if (mDataList != null && position < mDataList.size()) {
                MusicVO itemData = mDataList.get(position);
                holder.mTxtDisplay.setText(itemData.getTitle());
                holder.textFileInfo.setVisibility(View.VISIBLE);
                holder.textFileInfo.setText(itemData.getArtist());
                // The thumbnail is requested by id and path at WIDTH_THUMB by HEIGHT_THUMB.
                mBitmapManager.loadBitmap(itemData.getId(), itemData.getData(), holder.mImageIcon,
                        WIDTH_THUMB, HEIGHT_THUMB);
                // refreshItemView declares Throwable, so any failure while styling a row is
                // printed and the row is still returned with its text and thumbnail.
                try {
                    // Styling is skipped for rows with no matching entry in mDatas.
                    if (position < mDatas.size()) {
                        refreshItemView(holder, mDatas.get(position), position);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            return convertView;
        }

        /**
         * Picks colors and the flag from whether the row's path equals mPlayUrl; the third branch
         * runs only when the path or the playing URL is empty, since the first two cover every
         * pair of non-empty strings.
         */
        private void refreshItemView(ViewItemHolder holder, PlayListItemInfo item,
                int position) throws Throwable {
            
            MusicVO itemData = mDataList.get(position);
            String filePath = itemData.getData();

            holder.mCheckBox.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(mPlayUrl)
                    && filePath.equals(mPlayUrl) ) {
                int color = Color.parseColor("#00aa2d");
                // title byline
                holder.textFileInfo.setTextColor(color);
                holder.mTxtDisplay.setTextColor(color);
                // For the playing row, states 2 and 3 show the flag and 0 and 1 hide it; any other
                // state leaves the flag as the recycled view had it.
                if (mPlalyState == 2
                        || mPlalyState == 3) {
                    holder.mAudioPlayFlag.setVisibility(View.VISIBLE);
                } else if (mPlalyState == 0 
                        || mPlalyState == 1) {
                    holder.mAudioPlayFlag.setVisibility(View.GONE);
                }
            } else if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(mPlayUrl)
                    && !filePath.equals(mPlayUrl)) {
                holder.mAudioPlayFlag.setVisibility(View.GONE);
                int color = Color.parseColor("#414141");
                int authorColor = Color.parseColor("#999999");
                // title byline
                holder.textFileInfo.setTextColor(authorColor);
                holder.mTxtDisplay.setTextColor(color);
            } else if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(mPlayUrl)
                    || mPlalyState == -1) {
                holder.mAudioPlayFlag.setVisibility(View.GONE);
                int color = Color.parseColor("#414141");
                int authorColor = Color.parseColor("#999999");
                // title byline
                holder.textFileInfo.setTextColor(authorColor);
                holder.mTxtDisplay.setTextColor(color);
            }
            // Edit mode overrides all of the above with the plain colors, no flag and a checkbox;
            // getChecked returns a Boolean where null counts as unchecked.
            if (isEditMode) {
                holder.mCheckBox.setVisibility(View.VISIBLE);
                holder.mArrowView.setVisibility(View.GONE);
                holder.mAudioPlayFlag.setVisibility(View.GONE);
                // set the color of the item
                int color = Color.parseColor("#414141");
                int authorColor = Color.parseColor("#999999");
                holder.mTxtDisplay.setTextColor(color);
                holder.textFileInfo.setTextColor(authorColor);

                // set the check box status
                if (item.getChecked() != null && item.getChecked()) {
                    holder.mCheckBox
                            .setImageResource(R.drawable.ic_checkbox_share_list_check);
                } else {
                    holder.mCheckBox
                            .setImageResource(R.drawable.ic_checkbox_share_list_unchecked);
                }

            }
        }

        public void setPlayState(int playState) {
            this.mPlalyState = playState;
        }
        
        public void setPlayUrl(String playUrl) {
            this.mPlayUrl = playUrl;
        }
        
        public void setPlayIndex(int playIndex) {
            mPlayItemIndex = playIndex;
        }
    }

    /**
     * Thumbnail size passed to loadBitmap for every row.
     */
    private static final int HEIGHT_THUMB = 130;
    private static final int WIDTH_THUMB = 130;
}
