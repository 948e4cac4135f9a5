/*
 * Shows local music as a list of folders, artists or albums, picked by mShowType, which subclasses
 * set in setShowType before anything else runs. In folder mode an extra play-history row is always
 * placed first. LoadDataRunnable calls getDataList on a worker thread. That fills mFolderDataList
 * with the row objects and the inherited mDatas with one PlayListItemInfo per row, and
 * mInternalHandler then builds a fresh PlayListAdapter from them. Both lists are read by the same
 * position, so they must stay aligned. Edit mode shows checkboxes, and the selection lives in
 * mSelectedFiles (row paths) and mSelectedItemInfos (songs), which the delete and push buttons act
 * on. Outside edit mode, clicks open a row's songs and drags push them to a renderer; playing URL
 * and state changes are written back as the activity result.
 */
package com.huawei.android.ttshare.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.Toast;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.base.GlobalVariables;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.listener.CancelEditAnimationListener;
import com.huawei.android.ttshare.logic.MusicLogic;
import com.huawei.android.ttshare.player.DragToDMRListener;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.ui.MusicPlayerActivity;
import com.huawei.android.ttshare.ui.PlayListActivity;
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

public class PlayListFragment extends LocalBaseFragment implements View.OnClickListener, View.OnTouchListener, 
LocalBaseFragment.DataDeleteObserver<String[]>, LocalBaseFragment.PlayingItemChangedObserver<Integer> {
    /**
     * tag
     */
    protected static final String TAG = "IShare.Music.PlayListFragment";

    // variables
    private static final boolean EDIT_MODE_ENABLE = false;
    /**
     * Requested thumbnail size, passed unchanged to every loadBitmap call in the adapter.
     */
    private static final int WIDTH_THUMB = 130;
    private static final int HEIGHT_THUMB = 130;

    private BitmapManager mMusicBitmapManager;
    private BitmapManager mImageBitmapManager;

    private View mMainView;
    protected CustomListView mLvPlayList;
    protected PlayListAdapter mAdapter;
    private Button mCancelEditBtn;
    /**
     * 左上角选三个或选四个的标识
     */
    private TextView mSelectedNum;
    private Button mBtnEdit;
    private Button mSelectAllButton;
    private ImageButton mDeleteBtn;
    private ImageButton mPushBtn;
    private RelativeLayout mToolBarLayout;
    private LinearLayout mEditHandleLayout;

    /**
     * Read in onResume and on cancel to decide whether the edit button is shown.
     */
    private boolean mEditButtonEnable = false;
    private DragToDMRListener mDragToDMRListener;

    /**
     * True while the folder-mode history row (position 0) is checked; the delete confirmation then
     * clears all history records instead of per-song ones.
     */
    private boolean isSelectLatestPlayList = false;
    /**
     * Drives refreshItemView (checkboxes versus arrows), the meaning of row clicks, and whether
     * drag-to-renderer is allowed.
     */
    private boolean mCurrentEditMode = false;

    public boolean isCurrentEditMode() {
        return mCurrentEditMode;
    }

    public void setCurrentEditMode(boolean mCurrentEditMode) {
        this.mCurrentEditMode = mCurrentEditMode;
    }

    /**
     * Whether the select-all button currently means "cancel all"; onClick flips it through
     * setSelectAllOrCancel.
     */
    private boolean mIsSelectedAll = false;
    private BroadcastReceiver mMusicHistoryReceiver;

    /**
     * History entries used to build the history row; the delete dialog also reads them to remove
     * every history record.
     */
    private List<PlayListItemInfo> musicHistoryInfos = new ArrayList<PlayListItemInfo>();

    protected static final int FIRST_LOADED_DATA = 0;
    protected static final int LOADED_DATA_AGAIN = 1;

    protected static final int SHOW_TYPE_FOLDER = 1;//navigator
    protected static final int SHOW_TYPE_ALBUM = 2;//album
    protected static final int SHOW_TYPE_ARTIST = 3;//singer
    protected int mShowType = SHOW_TYPE_FOLDER;


    /**
     * Row objects for the list: MusicFolderVO in folder and artist modes, AlbumVO in album mode.
     * They are replaced wholesale by each LoadDataRunnable.
     */
    private List mFolderDataList;
    /**
     * Songs of the last row resolved by getFolderItemMusicInfos or the drag listener; each call
     * overwrites it.
     */
    private List mChildList;
    /**
     * Set just before this fragment starts its own delete, so the next onDelete callback skips one
     * reload and clears the flag.
     */
    private boolean mClickDeleteFlag = false;

    /**
     * 消息处理
     */
    @SuppressLint("HandlerLeak")
    protected Handler mInternalHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FIRST_LOADED_DATA:
                    // The loader may finish after the fragment has detached, in which case no
                    // adapter is built.
                    if (getActivity() == null) {
                        break;
                    }
                    // A new adapter is created on every load instead of updating the old one, so
                    // the list always reflects the latest mFolderDataList.
                    mAdapter = new PlayListAdapter(getActivity(), mFolderDataList);
                    mAdapter.setBitmapManager(mMusicBitmapManager);
                    mAdapter.setImageBitmapManager(mImageBitmapManager);
                    mLvPlayList.setAdapter(mAdapter);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.i(TAG, "onCreate-----");
        // Must run first: the receiver registration below and onDestroy's unregister both depend
        // on mShowType being final from here on.
        setShowType();
        Intent intent = getActivity().getIntent();
        // Playing URL and state arrive as extras from the host activity's intent and are later
        // echoed back by setResult.
        mPlayingUrl = intent.getStringExtra("playing_item_extra");
        mPlayState = intent.getIntExtra("play_state", 0);
        registerObervers(this,this);
        // Only folder mode shows the history row, so only it listens for history add and delete
        // broadcasts; onDestroy unregisters under the same condition.
        if(mShowType == SHOW_TYPE_FOLDER) {
            mMusicHistoryReceiver = new MusicHistoryReciever();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.huawei.multiscreen.ACTION_ADD_MUSIC_HISTORY");
            filter.addAction("com.huawei.multiscreen.ACTION_DELETE_MUSIC_HISTORY");
            filter.addCategory("android.intent.category.DEFAULT");
            getActivity().registerReceiver(mMusicHistoryReceiver, filter);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.i(TAG, "onCreateView-----$" + savedInstanceState);
        // Views are found first and listeners bound second, because bindEvents needs the widgets
        // from initViews. The bitmap managers made in setDefaultValues must exist before the
        // handler builds the adapter.
        mMainView = inflater.inflate(R.layout.fragment_playlist, container, false);
        initViews();
        bindEvents();
        setDefaultValues(savedInstanceState);
        createThreads();
        DebugLog.i(TAG, "onCreateView-----end");
        return mMainView;
    }

    protected void setShowType() {
    }

    private void initViews() {
        mLvPlayList = (CustomListView) mMainView.findViewById(R.id.lv_playlist);
        mBtnEdit = (Button) mMainView.findViewById(R.id.btn_edit);
        // 全选按钮
        mSelectAllButton = (Button) mMainView.findViewById(R.id.topbar_select_all);
        // 取消按钮
        mCancelEditBtn = (Button) mMainView.findViewById(R.id.toolbar_cancel);
        // 下面两个按钮总体布局
        mToolBarLayout = (RelativeLayout) mMainView.findViewById(R.id.toolbar_layout);
        // 删除和推送布局
        mEditHandleLayout = (LinearLayout) mMainView.findViewById(R.id.edit_handle_layout);
        // 删除按钮
        mDeleteBtn = (ImageButton) mMainView.findViewById(R.id.edit_delete);
        // 推送按钮
        mPushBtn = (ImageButton) mMainView.findViewById(R.id.edit_push);
        mSelectedNum= (TextView) mMainView.findViewById(R.id.toolbar_content_media_num);
    }

    /**
     * 左上角选三个或选四个的标识
     * @param num  实际选择几个
     */
    public void setSelectedNum(int num){
        StringBuffer buffer = new StringBuffer();
        buffer.append("( ");
        buffer.append(num);
        buffer.append(" )");
        mSelectedNum.setText(buffer.toString());
        // Compares against the row count in mDatas. For example, with 3 rows and num 3 the label
        // reads "( 3 )", mIsSelectedAll becomes true and the button offers cancel-all; num 2
        // reverts both.
        if(num == mDatas.size())
        {
            //如果选中的等于总数的时候，设置全选按钮的状态（ 取消按钮名字为 取消全选，状态是 mIsSelectedAll = true）
            mIsSelectedAll = true;
            mSelectAllButton.setText(getResources().getString(R.string.cancle_select_all)); //设置取消显示
        }else {
            //如果选中的不等于总数的时候，设置全选按钮的状态（按钮名字为 全选，状态是 mIsSelectedAll = false）
            mIsSelectedAll = false;
            mSelectAllButton.setText(getResources().getString(R.string.select_all));
        }
    }

    private void bindEvents() {
        mLvPlayList.setOnItemClickListener(mOnItemClickListener);

        mDeleteBtn.setOnClickListener(this);
        mPushBtn.setOnClickListener(this);

        // Drag-to-renderer support on the list. loadPlaylist runs for the row returned by
        // getSelectedPosition and resolves its songs the same way getFolderItemMusicInfos does.
        mDragToDMRListener = new DragToDMRListener(getActivity(), mLvPlayList) {
            @Override
            public void loadPlaylist() {
                final int position = mDragToDMRListener.getSelectedPosition();
                // Folder and artist rows carry their songs; album rows need a query by album id.
                if (mShowType != SHOW_TYPE_ALBUM) {
                    MusicFolderVO musicFolderVO = (MusicFolderVO) mFolderDataList.get(position);
                    mChildList = musicFolderVO.getMusicChilds();
                } else {
                    AlbumVO albumVO = (AlbumVO) mFolderDataList.get(position);
                    mChildList = MusicLogic.getInstance().getMusicsByAlbum(getActivity(), albumVO.getId());
                }

                List<PlayListItemInfo> pushDatas = new ArrayList<PlayListItemInfo>();
                pushDatas = MusicLogic.getInstance().getDlnaListItemInfos(pushDatas, mChildList);
                // The first pushed song becomes the reported playing item, and the state is set to
                // 2 before setResult reports it.
                if (!pushDatas.isEmpty()) {
                    mPlayingUrl = pushDatas.get(0).getItemNode().getData();
                    mPlayState = 2;
                }
                final List<PlayListItemInfo> playList = pushDatas;
                // The playlist is stored for the last-used push device, and playback there starts
                // at index 0.
                MediaPlayerManager.getInstance().setPlaylist(1, String.valueOf(GlobalVariables.getLastPushDMR()), 0, playList);
                MediaPlayerManager.getInstance().pushToDMR(GlobalVariables.getLastPushDMR(), 0, false, false, MusicPlayerActivity.class);

                setResult();
            }

            @Override
            public boolean isCanPushToDMR(View view, int position) {
                boolean isCanPush = false;

                // Dragging to a renderer is allowed only outside edit mode, so drags don't compete
                // with checkbox selection.
                if (!isCurrentEditMode()) {
                    isCanPush = true;
                }
                return isCanPush;
            }

            @Override
            public void showTopAlertMessage(int resId) {
                ((PlayListActivity) getActivity()).showTipsOnTop(resId);
            }
        };

        mBtnEdit.setOnClickListener(this);
        mBtnEdit.setOnTouchListener(this);
        mCancelEditBtn.setOnClickListener(this);
        mSelectAllButton.setOnClickListener(this);
    }

    /**
     * 设置默认值
     * @param savedInstanceState
     * @return void
     */
    private void setDefaultValues(Bundle savedInstanceState) {
        mMusicBitmapManager = new BitmapManager(getActivity());
        mMusicBitmapManager.setDefaultResource(R.drawable.default_icon_music);
        mImageBitmapManager = new ImageBitmapManager(getActivity());
        // 2 is SHOW_TYPE_ALBUM, so album mode falls back to an album icon while the other modes
        // use the music icon.
        if (mShowType ==2) {
            mImageBitmapManager.setDefaultResource(R.drawable.default_icon_album);
        } else {
            mImageBitmapManager.setDefaultResource(R.drawable.default_icon_music);
        }
    }

    public void setPlayUrlAndState(String playUrl, int state) {
        mPlayingUrl = playUrl;
        mPlayState = state;
    }

    private void createThreads() {
    }

    @Override
    public void onPause() {
        // Closes any open drag window so it doesn't outlive the paused screen.
        if (mDragToDMRListener != null) {
            mDragToDMRListener.closeWindow();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        unRegisterObservers();
        // Mirrors the registration condition in onCreate. Unregistering a receiver that was never
        // registered would throw.
        if (mShowType == SHOW_TYPE_FOLDER) {
            getActivity().unregisterReceiver(mMusicHistoryReceiver);
        }
        super.onDestroy();
    }
    @Override
    public void onDestroyView(){
        // Both managers are released with the view, because the next onCreateView creates new
        // ones.
        if (mMusicBitmapManager != null) {
            mMusicBitmapManager.clear();
        }
        if(mImageBitmapManager != null) {
            mImageBitmapManager.clear();
        }
        super.onDestroyView();
    }

    /**
     * Runs on the loader thread. It returns the row objects and, as a side effect, rebuilds mDatas
     * from the same rows through getDlnaListItemInfos.
     */
    protected List getDataList() {
        List ret = null;
        if (mShowType == SHOW_TYPE_FOLDER) {
        	musicHistoryInfos.clear();
            // Fresh history is read on every folder load so the history row's song list and count
            // stay current.
            musicHistoryInfos = MusicLogic.getInstance().getALLMusicPlayHistory(getActivity());

            List<MusicFolderVO> musicFolderVOs = new ArrayList<MusicFolderVO>();
            MusicFolderVO historyFolderVO = new MusicFolderVO();
            historyFolderVO.setName(getActivity().getString(R.string.music_list_item_history_title));
            historyFolderVO.setMusicChilds(MusicLogic.getInstance().getAllHistoryMusicVOs(musicHistoryInfos));
            historyFolderVO.setSubFileCount(musicHistoryInfos.size());
            // The history row has an empty path, unlike real folders.
            historyFolderVO.setPath("");
            historyFolderVO.setDisplay(getActivity().getString(R.string.music_list_item_history_title));
            historyFolderVO.setCountDelay(false);
            musicFolderVOs.add(historyFolderVO);
            // Real folders follow the history row, so they start at index 1.
            musicFolderVOs.addAll(MusicLogic.getInstance().getMusicFolderList(getActivity()));

            mDatas = MusicLogic.getInstance().getDlnaListItemInfos(mDatas, musicFolderVOs);
            ret = musicFolderVOs;
        } else if (mShowType == SHOW_TYPE_ARTIST) {
            // One row per artist, shown and opened like a folder holding the artist's songs.
            List<MusicFolderVO> artistFolderVOs = new ArrayList<MusicFolderVO>();
            for (ArtistVO artistVO : MusicLogic.getInstance().getALlArtists(getActivity())) {
                MusicFolderVO artistFolderVO = new MusicFolderVO();
                artistFolderVO.setName(artistVO.getArtist());
                artistFolderVO.setDisplay(artistVO.getArtist());
                // The artist name also serves as the row's path, which is the key stored in
                // mSelectedFiles when the row is checked.
                artistFolderVO.setPath(artistVO.getArtist());
                artistFolderVO.setMusicChilds(artistVO.getMusicList());
                artistFolderVO.setSubFileCount(artistVO.getMusicList().size());
                artistFolderVO.setCountDelay(false);
                artistFolderVOs.add(artistFolderVO);
            }
            mDatas = MusicLogic.getInstance().getDlnaListItemInfos(mDatas, artistFolderVOs);
            ret = artistFolderVOs;
        } else {
            List<AlbumVO> albumVOs = MusicLogic.getInstance().getAllAlbums(getActivity());

            mDatas = MusicLogic.getInstance().getDlnaListItemInfos(mDatas, albumVOs);
            ret = albumVOs;
        }
        return ret;
    }

    public void pageChangedUpdate() throws Exception {
        // Only the history row is rebuilt, and only in folder mode; mDatas is not reloaded here.
        if (mShowType == SHOW_TYPE_FOLDER) {
            musicHistoryInfos.clear();
            musicHistoryInfos = MusicLogic.getInstance().getALLMusicPlayHistory(getActivity());
            resetFolderList();
            // A new adapter is bound so the rebuilt history row is drawn.
            mAdapter = new PlayListAdapter(getActivity(), mFolderDataList);
            mAdapter.setBitmapManager(mMusicBitmapManager);
            mAdapter.setImageBitmapManager(mImageBitmapManager);
            mLvPlayList.setAdapter(mAdapter);
        }
    }

    private void resetFolderList() throws Exception {
        // This assumes index 0 is the history entry that getDataList puts first. That holds only
        // in folder mode, which is why pageChangedUpdate skips the album and artist modes.
        // mFolderDataList must already be loaded by LoadDataRunnable before this runs.
        mFolderDataList.remove(0);
        // Built with the same fields getDataList uses, so the replacement row matches a fresh
        // load.
        MusicFolderVO historyFolderVO = new MusicFolderVO();
        historyFolderVO.setName(getActivity().getString(R.string.music_list_item_history_title));
        historyFolderVO.setMusicChilds(MusicLogic.getInstance().getAllHistoryMusicVOs(musicHistoryInfos));
        historyFolderVO.setSubFileCount(musicHistoryInfos.size());
        historyFolderVO.setPath("");
        historyFolderVO.setDisplay(getActivity().getString(R.string.music_list_item_history_title));
        historyFolderVO.setCountDelay(false);
        mFolderDataList.add(0, historyFolderVO);
    }

    private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            if (isCurrentEditMode()) {
                // Guards against clicks on rows that have no entry in mDatas yet.
                if (position < mDatas.size()) {
                    PlayListItemInfo info = (PlayListItemInfo) mDatas.get(position);
                    ViewItemHolder itemHolder = (ViewItemHolder) view.getTag();

                    if (itemHolder != null) {
                        // The history flag takes the row's new checked state. Here the flag is set
                        // before the row itself is toggled, so an unchecked row sets it true.
                        if(position == 0 && mShowType == SHOW_TYPE_FOLDER ){
                            if(info.getChecked()){
                                isSelectLatestPlayList = false;
                            }else{
                                isSelectLatestPlayList = true;
                            }
                        }
                       /* 如果当前已选中 */
                        if (info.getChecked()) {
                            info.setChecked(false);
                            // Rows are keyed in mSelectedFiles by their folder item node's data.
                            mSelectedFiles.remove(info.getFolderItemNode().getData());
                            // Once no row is checked, the whole song selection is cleared in one
                            // step instead of removing songs one by one.
                            if (mSelectedFiles.size() == 0) {
                                mSelectedItemInfos.clear();
                            } else {

                                List<PlayListItemInfo> itemInfos = getFolderItemMusicInfos(position);
                                for (PlayListItemInfo itemInfo : itemInfos) {
                                    // Each song is matched by data path against the selection, and
                                    // the first match is removed. A song selected through two rows
                                    // loses one entry per uncheck; with no match, null is passed
                                    // to remove.
                                    itemInfo = getItemInfoInSelectedInfos(mSelectedItemInfos, itemInfo);
                                    mSelectedItemInfos.remove(itemInfo);
                                }
                            }
                            itemHolder.mCheckBox.setImageResource(R.drawable.ic_checkbox_share_list_unchecked);

                        } else {
                            info.setChecked(true);
                            mSelectedFiles.add(info.getFolderItemNode().getData());
                            // Every song of the row is added, so a song in two checked rows
                            // appears twice in the selection.
                            List<PlayListItemInfo> itemInfos = getFolderItemMusicInfos(position);
                            for (PlayListItemInfo itemInfo : itemInfos) {
                                mSelectedItemInfos.add(itemInfo);
                            }
                            itemHolder.mCheckBox.setImageResource(R.drawable.ic_checkbox_share_list_check);
                        }
                        // Updates the counter and the select-all label, based on the number of
                        // checked rows rather than songs.
                        setSelectedNum(mSelectedFiles.size());
                    }
                }
            } else {
                // 打开文件
                openMusicChilds(position);
            }
        }
    };

    private void openMusicChilds(int position) {
        Intent intent = new Intent(getActivity(), FolderMusicListActivity.class);
        Bundle bundle = new Bundle();
        // Folder and artist rows are passed as MusicFolderVO, album rows as AlbumVO, under the
        // same "folderInfo" key.
        if (mShowType != SHOW_TYPE_ALBUM) {
            MusicFolderVO musicFolderVO = (MusicFolderVO) mFolderDataList.get(position);
            bundle.putSerializable("folderInfo", musicFolderVO);
        } else {
            AlbumVO albumVO = (AlbumVO) mFolderDataList.get(position);
            bundle.putSerializable("folderInfo", albumVO);
        }
        // The current playing state and URL are forwarded so the song list can mark the playing
        // item.
        bundle.putInt("play_state", mPlayState);
        bundle.putString("playing_item_extra", mPlayingUrl);
        intent.putExtras(bundle);
        // Started from the activity, so the request code 18 result comes back to the activity, not
        // to this fragment.
        getActivity().startActivityForResult(intent, 18);
    }

    /*
     * 标记正在播放的项目并改变文字颜色
     */
    protected void setItemAudioPlayFlag(AdapterView<?> parent, View itemView) {
        int pressColor = Color.parseColor("#00aa2d");
        int color = Color.parseColor("#414141");
        // Only the list's current child views are visited, so rows that are scrolled off screen
        // are not touched here.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The clicked row gets the visible play flag and the highlight color; every other
            // visible row is reset to the normal color with the flag hidden.
            if (child != null && child == itemView) {
                child.findViewById(R.id.fileplay_audio_flag).setVisibility(View.VISIBLE);
                ((TextView) child.findViewById(R.id.txt_display)).setTextColor(pressColor);
                ((TextView) child.findViewById(R.id.txt_desc)).setTextColor(pressColor);
            } else if (child != null) {
                child.findViewById(R.id.fileplay_audio_flag).setVisibility(View.GONE);
                ((TextView) child.findViewById(R.id.txt_display)).setTextColor(color);
                ((TextView) child.findViewById(R.id.txt_desc)).setTextColor(color);
            }
        }
    }

    /**
     * Binds mDataList entries (folder, artist or album rows) to list rows and reads the parallel
     * mDatas entry at the same position to draw the checkbox state.
     */
    class PlayListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List mDataList;
        private BitmapManager mBitmapManager;
        private BitmapManager mImageBitmapManager;

        public void setDataList(List dataList) {
            mDataList = dataList;
        }

        public PlayListAdapter(Context context, List dataList) {
            mDataList = dataList;
            this.mInflater = LayoutInflater.from(context);
        }

        public void setBitmapManager(BitmapManager bitmapManager) {
            this.mBitmapManager = bitmapManager;
        }

        public void setImageBitmapManager(BitmapManager imageBitmapManager) {
            this.mImageBitmapManager = imageBitmapManager;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list draws no rows before the first load.
            return mDataList == null ? 0 : mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList == null ? null : mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, because rows have no stable key here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewItemHolder holder;
            // New rows are inflated and their child views cached in a ViewItemHolder tag; recycled
            // rows reuse that holder.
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
                holder.belowLine = (ImageView) convertView.findViewById(R.id.devider_below);
                convertView.setTag(holder);
            } else {
                holder = (ViewItemHolder) convertView.getTag();
            }

            // The bottom divider shows only on the last row, measured by mDatas. For example, with
            // 5 rows only position 4 shows it.
            if (position == mDatas.size() - 1) {
                holder.belowLine.setVisibility(View.VISIBLE);
            } else {
                holder.belowLine.setVisibility(View.GONE);
            }

            // Backgrounds alternate by position: even rows such as 0 and 2 get bg_01, odd rows get
            // bg_02.
            if (position % 2 == 0) {
                convertView.setBackgroundResource(R.drawable.list_item_bg_01);
            } else {
                convertView.setBackgroundResource(R.drawable.list_item_bg_02);
            }

            if (mDataList != null && position < mDataList.size()) {
                Object itemData = mDataList.get(position);

                if (itemData instanceof MusicFolderVO) {
                    MusicFolderVO musicFolderVO = (MusicFolderVO) itemData;

                    holder.mTxtDisplay.setText(musicFolderVO.getDisplay());
                    holder.mFolderCount.setText(String.format(
                            getString(R.string.list_item_songs_count), Integer.valueOf(musicFolderVO.getSubFileCount())));
                    holder.textFileInfo.setVisibility(View.GONE);
                    // A folder thumbnail is taken from its first song. An empty folder passes id
                    // -1 and a null path to the bitmap manager.
                    if (musicFolderVO.getMusicChilds() != null && musicFolderVO.getMusicChilds().size() > 0) {
                        MusicVO musicVO = (MusicVO) musicFolderVO.getMusicChilds().get(0);
                        mBitmapManager.loadBitmap(musicVO.getId(), musicVO.getData(), holder.mImageIcon, WIDTH_THUMB,
                                HEIGHT_THUMB);
                    } else {
                        mBitmapManager.loadBitmap(-1, null, holder.mImageIcon, WIDTH_THUMB,
                                HEIGHT_THUMB);
                    }

                } else if (itemData instanceof AlbumVO) {
                    AlbumVO albumVO = (AlbumVO) itemData;
                    holder.mTxtDisplay.setText(albumVO.getAlbum());
                    holder.textFileInfo.setVisibility(View.VISIBLE);
                    holder.textFileInfo.setText(albumVO.getArtist());
                    mImageBitmapManager.loadBitmap(albumVO.getId(), albumVO.getAlbum_art(), holder.mImageIcon, WIDTH_THUMB,
                            HEIGHT_THUMB);
                }

                // 刷新绘制界面
                try {

                    // Drawn only when mDatas has an entry for this row.
                    if (position < mDatas.size()) {
                        refreshItemView(holder, (PlayListItemInfo) mDatas.get(position), position);
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            return convertView;
        }

        private void refreshItemView(final ViewItemHolder holder, PlayListItemInfo item, int position)
                throws Throwable {
            // In edit mode the checkbox replaces the arrow and song count, and reflects the row's
            // checked flag; a null flag counts as unchecked.
            if (isCurrentEditMode()) {
                holder.mCheckBox.setVisibility(View.VISIBLE);

                holder.mArrowView.setVisibility(View.GONE);
                holder.mFolderCount.setVisibility(View.GONE);

                if (item.getChecked() != null && item.getChecked()) {
                    holder.mCheckBox.setImageResource(R.drawable.ic_checkbox_share_list_check);
                } else {
                    holder.mCheckBox.setImageResource(R.drawable.ic_checkbox_share_list_unchecked);
                }
            } else {
                // Outside edit mode the song count's visibility is left as it was; only the
                // checkbox and arrow are switched.
                holder.mCheckBox.setVisibility(View.GONE);
                holder.mArrowView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Resolves the songs behind row position and converts them into PlayListItemInfo entries for
     * selection, push or delete. Album rows are queried on every call.
     */
    private List<PlayListItemInfo> getFolderItemMusicInfos(int position) {
        List<PlayListItemInfo> listItemInfos = new ArrayList<PlayListItemInfo>();

        if (mShowType != SHOW_TYPE_ALBUM) {
            MusicFolderVO musicFolderVO = (MusicFolderVO) mFolderDataList.get(position);
            mChildList = musicFolderVO.getMusicChilds();
        } else {
            AlbumVO albumVO = (AlbumVO) mFolderDataList.get(position);
            mChildList = MusicLogic.getInstance().getMusicsByAlbum(getActivity(), albumVO.getId());
        }
        listItemInfos = MusicLogic.getInstance().getDlnaListItemInfos(listItemInfos, mChildList);
        return listItemInfos;
    }

    /**
     * Finds the selected entry with the same item data path, so removal works even when the caller
     * holds a different object for the same song. Returns null when no entry matches.
     */
    private PlayListItemInfo getItemInfoInSelectedInfos(List<PlayListItemInfo> mSelectedItemInfos, PlayListItemInfo itemInfo) {
        for (PlayListItemInfo info : mSelectedItemInfos) {
            if (itemInfo.getItemNode().getData().equals(info.getItemNode().getData())) {
                return info;
            }
        }
        return null;
    }

    @Override
    public void onResume() {
        // The edit button's visibility is recomputed on every resume from mEditButtonEnable.
        if (mBtnEdit != null) {
            mBtnEdit.setVisibility(mEditButtonEnable ? View.VISIBLE : View.GONE);
        }
        // Data is loaded only when the list has no adapter yet, so returning to this screen does
        // not reload it.
        if (mLvPlayList != null && mLvPlayList.getAdapter() == null) {
            Thread thread = new Thread(new LoadDataRunnable(true));
            thread.start();
        }
        super.onResume();
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        // Returns false in every case, so the button's normal click handling still runs after
        // this.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (v == mBtnEdit) {
                    setCurrentEditMode(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                if (v == mBtnEdit) {
                    setCurrentEditMode(false);
                }
                break;
            default:
                break;
        }
        return false;
    }

    public void setEditButtonSate(boolean enable) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onClick(View v) {
        // Read once so both edit branches can refresh every row after switching modes.
        PlayListAdapter adapter = (PlayListAdapter) mLvPlayList.getAdapter();
        int viewId = v.getId();
        if (viewId == R.id.btn_edit) {
            // Entering edit mode always starts from an empty selection.
            resetCheckState(false);
            setCurrentEditMode(true);
            setEditButtonSate(false);
            v.setVisibility(View.GONE);
            mEditHandleLayout.setVisibility(View.VISIBLE);
            // The toolbar is measured by hand when it has no height yet, because the slide offset
            // below is taken from getMeasuredHeight.
            if(mToolBarLayout.getMeasuredHeight() == 0){
                mToolBarLayout.measure(0, 0);
            }
            mToolBarLayout.setVisibility(View.VISIBLE);
            mSelectedNum.setText("( 0 )");
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.toolbar_slide_in);
            animation.setInterpolator(new DecelerateInterpolator());
            mToolBarLayout.startAnimation(animation);
            // The list's container starts one toolbar height up (for example -120 for a 120 px
            // toolbar) and slides down over 500 ms while the toolbar slides in.
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -mToolBarLayout.getMeasuredHeight(), 1);
            translateAnimation.setDuration(500);
            translateAnimation.setInterpolator(new DecelerateInterpolator());
            ((ViewGroup) mLvPlayList.getParent()).startAnimation(translateAnimation);

            if (adapter != null) {
                // Rebinding every row makes refreshItemView show checkboxes now that edit mode is
                // on.
                adapter.notifyDataSetChanged();
            }
        } else if (viewId == R.id.toolbar_cancel) {
            setCurrentEditMode(false);
            setEditButtonSate(true);
            mBtnEdit.setVisibility(mEditButtonEnable ? View.VISIBLE : View.GONE);
            mEditHandleLayout.setVisibility(View.GONE);
            mToolBarLayout.setVisibility(View.GONE);
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.toolbar_slide_out);
            animation.setInterpolator(new DecelerateInterpolator());
            mToolBarLayout.startAnimation(animation);
            // The reverse slide: the container starts one toolbar height down and returns.
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, mToolBarLayout.getMeasuredHeight(), 1);
            translateAnimation.setDuration(500);
            translateAnimation.setInterpolator(new DecelerateInterpolator());
            translateAnimation.setAnimationListener(new CancelEditAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Checks are cleared only after the slide ends, so they stay visible while the
                    // toolbar leaves.
                    resetCheckState(false);
                }
            });
            ((ViewGroup) mLvPlayList.getParent()).startAnimation(translateAnimation);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (viewId == R.id.topbar_select_all) {
            // The button's meaning comes from the current mIsSelectedAll, so each press toggles
            // between all and none.
            setSelectAllOrCancel(!mIsSelectedAll);
        } else if (viewId == R.id.edit_delete) {
            // Delete asks for confirmation only when songs are selected; otherwise a toast is
            // shown.
            if (mSelectedItemInfos.size() > 0) {
                EspeciallyAlertDialog deleteDialog = new EspeciallyAlertDialog(getActivity());
                deleteDialog.setDefaultText(R.string.alert_title, R.string.comfirm_delete, R.string.cancel,
                        R.string.delete);
                deleteDialog.setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener() {

                    @Override
                    public void leftClick(Dialog dialog, View view) {
                        dialog.dismiss();
                    }

                    @Override
                    public void rigntClick(Dialog dialog, View view) {
                        // When the history row is checked, its songs are taken out of the
                        // selection and all history records are dropped. This way, songs picked
                        // only through history are not deleted as files.
                        if (isSelectLatestPlayList) {
                            for (PlayListItemInfo itemInfo : musicHistoryInfos) {
                                itemInfo = getItemInfoInSelectedInfos(mSelectedItemInfos, itemInfo);
                                mSelectedItemInfos.remove(itemInfo);
                            }
                            removeALLHistoryRecords();
                        } else {
                            // Otherwise each song being deleted also loses its history record.
                            removeDeleteItemsFromHistoryRecords(mSelectedItemInfos);
                        }
                        // File deletion starts only if songs are left after the history handling.
                        // The flag is set first so the resulting onDelete skips one reload.
                        if (mSelectedItemInfos.size() > 0) {
                            mClickDeleteFlag = true;
                            DeleteFilesThread deleteFilesThread = new DeleteFilesThread(
                                    PlayListFragment.this, mSelectedItemInfos, 1);
                            deleteFilesThread.start();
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
                DlnaApplication.showToast(R.string.no_selected_file, Toast.LENGTH_SHORT);
            }

        } else if (viewId == R.id.edit_push) {
            // Pushes the selected songs as audio from the main view; an empty selection shows a
            // toast instead.
            if (mSelectedItemInfos.size() > 0) {
                pushMultiMediaToDMR(mSelectedItemInfos, mMainView, "audio");
            } else {
                DlnaApplication.showToast(R.string.no_selected_file, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * 全选或取消
     * @param  isSeleactALL 是全选，或者是取消
     */
    private void setSelectAllOrCancel(boolean isSeleactALL) {
        /*全选*/
        if (isSeleactALL) {
            // Checks every row and fills mSelectedFiles, then rebuilds the song selection from
            // scratch so it holds every row's songs.
            resetCheckState(true);
            mSelectedNum.setText("( " + mDatas.size() + " )"); //实时更新选中数目

            mSelectedItemInfos.clear();
            // Loops over mDatas but resolves songs through mFolderDataList, so this relies on the
            // two lists staying aligned.
            for (int i = 0; i < mDatas.size(); i++) {
                List<PlayListItemInfo> itemInfos = getFolderItemMusicInfos(i);
                for (PlayListItemInfo itemInfo : itemInfos) {
                    mSelectedItemInfos.add(itemInfo);
                }
            }
        } else {
        /*取消*/
            resetCheckState(false);
        }
        // Set here as well, so the select-all button's next press takes the opposite action.
        mIsSelectedAll = isSeleactALL;
        PlayListAdapter adapter = (PlayListAdapter) mLvPlayList.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged(); //整体刷新
        }
    }

    /**
     * Deletes the history record of each entry in musicHistoryInfos as it was last loaded.
     */
    private void removeALLHistoryRecords() {
        for (PlayListItemInfo itemInfo : musicHistoryInfos) {
            MusicLogic.getInstance().deleteMusicPlayHistory(getActivity(), itemInfo);
        }
    }

    /**
     * The parameter hides the inherited field of the same name; callers pass the current
     * selection.
     */
    private void removeDeleteItemsFromHistoryRecords(List<PlayListItemInfo> mSelectedItemInfos) {
        if (mSelectedItemInfos != null) {
            for (PlayListItemInfo itemInfo : mSelectedItemInfos) {
                MusicLogic.getInstance().deleteMusicPlayHistory(getActivity(), itemInfo);
            }
        }
    }

    /**
     * 刷新状态
     * @param isSelectALL 全选或者反选
     */
    private void resetCheckState(boolean isSelectALL) {
        // Select-all marks every mDatas row and records each row's path. The song selection is
        // left for the caller to rebuild.
        if (isSelectALL) {
            mSelectedNum.setText("( " +mDatas.size() + " )");
            mSelectedFiles.clear();
            for (int i = 0; i < mDatas.size(); i++) {
                mDatas.get(i).setChecked(true);
                mSelectedFiles.add(mDatas.get(i).getFolderItemNode().getData());
            }
            mSelectAllButton.setText(getResources().getString(R.string.cancle_select_all));
        } else {
            // Clearing resets every row flag and empties both selection lists, so no stale songs
            // stay selected.
            mSelectedNum.setText("( 0 )");
            for (int i = 0; i < mDatas.size(); i++) {
                mDatas.get(i).setChecked(false);
            }
            mSelectedFiles.clear();
            mSelectedItemInfos.clear();
            mSelectAllButton.setText(getResources().getString(R.string.select_all));
        }
        mIsSelectedAll = isSelectALL;

    }

    @Override
    protected void notifiedUIChange(final boolean needToRefresh) {
        // Posted to the inherited handler, which starts a background reload and then leaves edit
        // mode.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Thread thread = new Thread(new LoadDataRunnable(false));
                thread.start();
                cancelEditMode();
            }
        });
    }

    @Override
    protected void cancelEditMode() {
        // Runs the cancel branch of onClick directly, including its animations and delayed check
        // reset.
        mCancelEditBtn.performClick();
    }

    @Override
    public void onDelete(String[] datas) {
        // 此处需要再次刷新列表(删除情况)mClickDeleteFlag默认值为false
        if (!mClickDeleteFlag) {
            Thread thread = new Thread(new LoadDataRunnable(false));
            thread.start();
        } else {
            mClickDeleteFlag = false;
        }
    }

    @Override
    public void onPlayingItemChanged(String action, Integer extraInfo) {
        DebugLog.i(TAG, " onPlayingItemChanged : extraInfo " + extraInfo);
        // Reacts only to audio play-item changes, local or remote.
        if ("PLAY_ITEM_CHANGE_LOCAL_AUDIO".equals(action) || "PLAY_ITEM_CHANGE_REMOTE_AUDIO".equals(action)) {
            List<PlayListItemInfo> infos = MediaPlayerManager.getInstance().getPlaylist(getPushDeviceId("audio"),
                    2);
            // extraInfo is an index into the audio playlist and is used only when it is in range.
            // For example, with 3 entries, index 3 is skipped.
            if (infos != null && infos.size() > extraInfo && extraInfo >= 0) {
                mPlayingUrl = infos.get(extraInfo).getItemNode().getData();
                DebugLog.i(TAG, " onPlayingItemChanged : mPlayingUrl " + mPlayingUrl);
            }
            NotificationMgr.getInstance(getActivity()).updateMusicNotification(true, getPushDeviceId("audio"), false);
            setResult();
        }
    }

    @Override
    public void onPlayingItemStateChanged(String action, Integer extraInfo) {
        DebugLog.i(TAG, " onPlayingItemStateChanged : extraInfo " + extraInfo);
        // Only audio state changes are handled; the new state is stored and reported.
        if ("PLAY_STATE_CHANGE_LOCAL_AUDIO".equals(action) || "PLAY_STATE_CHANGE_REMOTE_AUDIO".equals(action)) {
            mPlayState = extraInfo;
            // The notification is marked active only for states 2 or 3 while the player has a
            // non-empty playing info.
            NotificationMgr.getInstance(getActivity()).updateMusicNotification(
                    ((mPlayState == 2 || mPlayState == 3)
                            && MediaPlayerManager.getInstance().getPlayingInfo() != null && !MediaPlayerManager
                            .getInstance().getPlayingInfo().isEmpty()), getPushDeviceId("audio"), false);
            setResult();
        }
    }

    protected void setResult() {
        // Nothing is reported until some playing URL is known. Each call replaces the activity's
        // previous result.
        if (mPlayingUrl != null) {
            Intent data = new Intent();
            data.putExtra("play_state", mPlayState);
            data.putExtra("playing_item_extra", mPlayingUrl);
            getActivity().setResult(Activity.RESULT_OK, data);
        }
    }

    @Override
    public void onPlayerPreempted(String action) {
        // When the remote renderer is preempted, the state is reset to 0 and reported.
        if ("AUDIO_DMR_PREEMPTED".equals(action)) {
            DebugLog.i(TAG, "remote dmr Stop. ");
            mPlayState = 0;
            setResult();
        }
    }

    class MusicHistoryReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both history actions trigger the same background reload, and only in folder mode.
            if ("com.huawei.multiscreen.ACTION_ADD_MUSIC_HISTORY".equals(action) && mShowType == SHOW_TYPE_FOLDER) {
                Thread thread = new Thread(new LoadDataRunnable(false));
                thread.start();
            } else if ("com.huawei.multiscreen.ACTION_DELETE_MUSIC_HISTORY".equals(action) && mShowType == SHOW_TYPE_FOLDER) {
                Thread thread = new Thread(new LoadDataRunnable(false));
                thread.start();
            }
        }

    }

    /**
     * Loads the list data off the UI thread: it rebuilds mFolderDataList and mDatas through
     * getDataList and then signals mInternalHandler to bind a new adapter.
     */
    class LoadDataRunnable implements Runnable {
        boolean isFirst;

        public LoadDataRunnable(boolean first) {
            this.isFirst = first;
        }

        @Override
        public void run() {
            // Stops early if the fragment has detached, because getDataList needs the activity.
            if (getActivity() == null) {
                return;
            }
            mFolderDataList = getDataList();

            // The same message is sent for first and later loads, so each load ends with a new
            // adapter.
            mInternalHandler.sendEmptyMessage(FIRST_LOADED_DATA);

        }

    }

}
