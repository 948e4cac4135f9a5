/*
 * Lists the video files kept under "PocketCinema/download" on each external storage root, newest
 * first, and lets the user play one or select several and delete them. loadData shows a loading
 * view and starts a worker thread that scans the folders, drops ".td" files and files the
 * DownloadManager still reports as downloading, and then posts the new rows to the UI thread. The
 * fragment, the ListViewAdapter and the PocketDownloadedFragmentContentHelper all read the same
 * mDatas list. The helper's mode (0 for normal, 1 for selection) decides what a tap and each row
 * do. The selection is kept in mSelectedFiles (paths) and mSelectedItemInfos (rows), and deletion
 * runs on a worker thread that re-enables the delete button when it finishes.
 */
package com.huawei.android.ttshare.pocketcinema.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.huawei.android.ttshare.db.DLNAProvider;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.magicbox.SdCardDirUtil;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.download.DownloadManager;
import com.huawei.android.ttshare.magicbox.transferrecord.model.download.DownloadItem;
import com.huawei.android.ttshare.magicbox.util.imageUtil.ImageLoad;
import com.huawei.android.ttshare.player.DragToDMRListener;
import com.huawei.android.ttshare.pocketcinema.info.DataBaseInfo;
import com.huawei.android.ttshare.pocketcinema.info.PocketDownloadableInfo;
import com.huawei.android.ttshare.ui.fragment.HomeActivity;
import com.huawei.android.ttshare.ui.view.CustomListView;
import com.huawei.android.ttshare.ui.view.ViewItemHolder;
import com.huawei.android.ttshare.util.DLNAInfoUtil;
import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.util.DensityUtils;
import com.huawei.android.ttshare.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 口袋影院已下载文件界面
 */
public class PocketDownloadedFragment extends PocketBaseFragment implements View.OnClickListener,
        DragToDMRListener.OnAdapterViewTouchListner, AdapterView.OnItemClickListener {
    /**
     * Log Tag
     */
    private static final String TAG = "PocketDownloadedFragment";

    /**
     * Set by scrollListener when scrolling stops: true when the first visible row index did not go
     * down. It is static, so all instances share it.
     */
    public static boolean gridDerector = true;// true 代表向下滚动
    /**
     * oldfirst and newfirst hold the previous and the current first visible row index, updated
     * only when that index changes.
     */
    public static int oldfirst = 0;
    public static int newfirst = 0;
    /**
     * 缓存路径
     */
    public static final String mStoragePath = Environment.getExternalStorageDirectory() + "/Download";
    public static List<Integer> lstPosition = new ArrayList<Integer>();
    public static List<View> lstView = new ArrayList<View>();

    private Dialog dialog;
    /**
     * 删除确认对话框的View
     */
    private View view;
    public AlertDialog dialog_delete;
    /**
     * Built in a field initializer, which runs after the superclass constructor, so it gets the
     * mDatas list the base class holds at that point. The shown code only clears and refills that
     * list and never reassigns it, so the helper and the adapter see the same rows as the
     * fragment.
     */
    public PocketDownloadedFragmentContentHelper mVideoHelper = new PocketDownloadedFragmentContentHelper(mDatas);

    /**
     * 显示该类的View
     */
    protected View mMainView;

    protected CustomListView mListView;
    protected ImageView mEditSelectAllButton;
    protected Button mCancelEditBtn;
    protected RelativeLayout mToolBar;
    protected ImageView mDeleteBtn;
    protected ImageView mCloudUpLoadBtn;

    protected ImageView mPushBtn;
    protected TextView mSelectAllTextView;
    protected TextView mDeleteTextView;
    protected TextView mCancleTextView;
    protected ListViewAdapter mListViewAdapter;
    private View mToolBarShadow;
    private TextView textView_bottom;

    LinearLayout mEditHandleLayout;
    /**
     * True when the selected count equals the row count; the select-all control reads it to decide
     * whether to select or deselect.
     */
    private boolean mIsSelectedAll = false;
    private TextView mSelectedNum;
    /**
     * onResume replaces this with TelephonyManager.getDeviceId(); only whether the result is empty
     * is logged.
     */
    private String mImei = "deviceId";
    private Button mRightButton;
    private Button mLeftButton;

    /**
     * 不可编辑且工具栏可见时退出编辑模式
     * 
     * @param flag 是否可编辑
     */
    public void setEditButtonSate(boolean flag) {
        // Leaves edit mode by clicking the cancel button, so the full onClick cancel path runs,
        // including the listener callback.
        if (!flag && mToolBar.getVisibility() == View.VISIBLE) {
            mCancelEditBtn.performClick();
        }

    }

    /**
     * Set in loadData before the scan thread starts; getDownloadedFileList reads it and needs it
     * to be non-null.
     */
    private DownloadManager mDownloadManager = null;

    /**
     * 设置滚动状态事件
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // Only the idle state is handled. Example: if the first visible row went from 3 to 7,
            // then newfirst - oldfirst = 4 >= 0 and gridDerector becomes true; from 7 back to 2 it
            // is -5, so it becomes false.
            switch (scrollState) {
                // 当不滚动时
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // 判断滚动方向
                    gridDerector = (newfirst - oldfirst >= 0);
                    break;
                default:
                    break;
            }
        }

        /**
         * 设置滚动方向判断
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // Shifts the pair only when the first visible row changes, so repeated callbacks for
            // the same position keep the earlier value in oldfirst.
            if (newfirst != firstVisibleItem) {
                oldfirst = newfirst;
                newfirst = firstVisibleItem;
            }

        }
    };

    public int currentDirItem = 0;

    public List<DataBaseInfo> mMediaInfo = new ArrayList<DataBaseInfo>();

    /**
     * A tap does one of two things, depending on the helper's mode. Mode 0 starts playback of the
     * row's file. Mode 1 toggles the row in the multi-selection. Other mode values do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (mVideoHelper.getCurrentModel() == 0) {
            // isPlaying is set below after a play starts and is cleared in onResume. Taps are
            // therefore ignored from the moment a play starts until the fragment resumes.
            if (!mListViewAdapter.isPlaying) {
                // A row past the end of mDatas, or a row with no node or an empty path, shows an
                // error toast instead of opening a player.
                if (mDatas.size() <= position || mDatas.get(position).getItemNode() == null
                        || TextUtils.isEmpty(mDatas.get(position).getItemNode().getData())) {
                    DlnaApplication.showToast(R.string.audioPlayer_ErrorFile, Toast.LENGTH_SHORT);
                    return;
                }
                String mUrl = mDatas.get(position).getItemNode().getData();
                String mTitle = mDatas.get(position).getItemNode().getName();
                // The duration is read by casting the node to PocketDownloadableInfo, so this
                // branch expects the row's node to be of that type.
                int mMediaDuration = ((PocketDownloadableInfo) mDatas.get(position).getItemNode()).getmDuration();
                if (mUrl != null && !"".equals(mUrl)) {
                    Uri uri = Uri.fromFile(new File(mUrl));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setDataAndType(uri, "video/*");
                    intent.putExtra("FILE_TITLE", mTitle);
                    intent.putExtra("FILE_MEDIA_DURATION", mMediaDuration);
                    Log.d(TAG, "mUrl=" + mUrl + ",mTitle=" + mTitle + ",mMediaDuration=" + mMediaDuration);
                    startActivity(intent);
                }
                // Records play state 2 and the played path in the adapter. refreshItemView later
                // uses them to highlight the row whose path matches and to leave its play flag as
                // it is.
                mListViewAdapter.setPlayState(2);
                mListViewAdapter.setPlayUrl(mUrl);
                mListViewAdapter.isPlaying = true;
                setItemVideoPlayFlag(adapterView, view);
            }
        } else if (mVideoHelper.getCurrentModel() == 1) {
            // In selection mode, mCheckBox visible means checked and mCheckBox2 visible means
            // unchecked. The two are always switched together.
            PlayListItemInfo item = mDatas.get(position);
            ViewItemHolder itemHolder = (ViewItemHolder) view.getTag();
            if (!item.getChecked()) {

                // Only rows with a non-empty path can be checked, so every entry added to
                // mSelectedFiles is a real path.
                if (mDatas.size() <= position || mDatas.get(position).getItemNode() == null
                        || TextUtils.isEmpty(mDatas.get(position).getItemNode().getData())) {
                    return;
                }
                item.setChecked(true);
                // The path goes into mSelectedFiles and the row goes into mSelectedItemInfos.
                // Unchecking removes both, so the two lists stay in step.
                mSelectedFiles.add(item.getItemNode().getData());
                mSelectedItemInfos.add(item);
                itemHolder.mCheckBox.setVisibility(View.VISIBLE);
                itemHolder.mCheckBox2.setVisibility(View.INVISIBLE);
            }
            else {
                item.setChecked(false);
                mSelectedFiles.remove(item.getItemNode().getData());
                mSelectedItemInfos.remove(item);
                itemHolder.mCheckBox.setVisibility(View.INVISIBLE);
                itemHolder.mCheckBox2.setVisibility(View.VISIBLE);
            }
            // The counter and the listener both get the size of mSelectedFiles. setSelectedNum
            // also updates mIsSelectedAll from that count.
            setSelectedNum(mSelectedFiles.size());
            onCancelMultipleChoiceClickListenr.onMultipleChoiceNumClick(mSelectedFiles.size());

        }
    }

    /**
     * Goes only through the list's current child views. The tapped row gets the accent title
     * color, and every other visible row has its play flags hidden and its default title and size
     * colors restored. Rows that are off screen get their colors from refreshItemView when they
     * are bound again.
     */
    private void setItemVideoPlayFlag(AdapterView<?> adapterView, View view) {
        int color = Color.parseColor("#27bec6");
        int ohtercolor = Color.parseColor("#d8000000");
        int authorColor = Color.parseColor("#a5000000");

        for (int i = 0; i < adapterView.getChildCount(); i++) {
            View curView = adapterView.getChildAt(i);
            if (curView != null && curView == view) {
                // Unless mPlayState is 2, the tapped row's play indicators are hidden as well.
                if (mPlayState != 2) {
                    curView.findViewById(R.id.play_flag_layout).setVisibility(View.GONE);
                    curView.findViewById(R.id.fileplay_audio_list).setVisibility(View.GONE);
                }
                TextView Title = (TextView) curView.findViewById(R.id.filelist_fileName_video_list);
                Title.setTextColor(color);
            }
            else if (curView != null) {
                curView.findViewById(R.id.play_flag_layout).setVisibility(View.GONE);
                curView.findViewById(R.id.fileplay_audio_list).setVisibility(View.GONE);
                TextView Title = (TextView) curView.findViewById(R.id.filelist_fileName_video_list);
                TextView author = (TextView) curView.findViewById(R.id.filelist_fileName_author);
                Title.setTextColor(ohtercolor);
                author.setTextColor(authorColor);

            }
        }
    }

    /**
     * 设置已选中的视频数量
     */
    public void setSelectedNum(int num) {
        // Shows the count as "( n )". Example: with 3 rows and num 3, mIsSelectedAll becomes true,
        // so the next tap on select-all deselects everything; with num 2 it is false.
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("( ");
        sBuffer.append(num);
        sBuffer.append(" )");
        mSelectedNum.setText((sBuffer.toString()));
        if (num == mDatas.size()) {
            mIsSelectedAll = true;
        }
        else {
            mIsSelectedAll = false;
        }

    }

    @Override
    public void onAdapterViewTouch(View view, MotionEvent event) {
        // No touch action is handled; every action falls to the default case.
        switch (event.getAction()) {
            default:
                break;
        }

    }

    @Override
    public int getSelectorFileNumber() {
        return mSelectedFiles.size();
    }

    @Override
    public void onSlectButtonClick() {
        textView_bottom.setVisibility(View.VISIBLE);
        setSelectAllOrCancel(false);
        HomeActivity homeActivity = (HomeActivity) getActivity();
        homeActivity.setMordel(1);
        mVideoHelper.setCurrentMode(1);
        mSelectedNum.setText("( " + "0" + " )");
        setBottomIvVisiable();
        // The height is converted from 55dp into pixels for the current screen density, so the bar
        // has the same physical size on every screen.
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, DensityUtils.dip2px(getActivity(), 55));
        layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        mEditHandleLayout.setLayoutParams(layoutParams2);
        mEditHandleLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (view == mEditSelectAllButton || view == mSelectAllTextView) {
            // Toggles: when everything is selected the tap deselects all, and otherwise it selects
            // every row that has a path.
            setSelectAllOrCancel(!mIsSelectedAll ? true : false);
        }
        else if (view == mCancelEditBtn) {
            textView_bottom.setVisibility(View.GONE);
            cancelEdit();
            if (onCancelMultipleChoiceClickListenr != null) {
                onCancelMultipleChoiceClickListenr.onCancelMultipleChoiceClick();
            }
        }
        else if (view == mDeleteBtn || view == mDeleteTextView) {

            // A selection that holds any row with an empty path is refused as a whole, and nothing
            // is deleted.
            if (checkSelectedItemInfos()) {
                DlnaApplication.showToast(R.string.del_error_file, Toast.LENGTH_SHORT);
            }
            else {

                if (mSelectedItemInfos.size() > 0) {
                    // A new confirmation dialog is inflated on each tap. mLeftButton and
                    // mRightButton are taken from it, so onClick can match that dialog's buttons.
                    this.view = LayoutInflater.from(getActivity()).inflate(R.layout.transferrecord_upload_dialog, null);
                    dialog = new Dialog(getActivity(), R.style.ott_process_dialog);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setContentView(this.view);
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                    mLeftButton = (Button) this.view.findViewById(R.id.transferrecord_dialog_cancel_bt);
                    mRightButton = (Button) this.view.findViewById(R.id.transferrecord_dialog_delete_bt);
                    mLeftButton.setOnClickListener(this);
                    mRightButton.setOnClickListener(this);
                }
                else {
                    DlnaApplication.showToast(R.string.no_selected_file, Toast.LENGTH_SHORT);
                }

            }
        }
        else if (view == mLeftButton) {// cancle delete in dialog
            dialog.dismiss();
        }
        else if (view == mRightButton) {// delete in dialog
            // Deletion touches the file system and the provider, so it runs off the UI thread. The
            // delete button stays disabled until setBtnEnable turns it back on when the work ends.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    deleteSelectFile();
                }
            }).start();
            mDeleteBtn.setEnabled(false);
        }
        else if (view == mCloudUpLoadBtn || view == mCancleTextView) {
            Log.i(TAG, "--cancel.");
            cancelEditMode();
        }
    }

    /**
     * Returns true as soon as one selected row has an empty path, and false when the selection is
     * empty.
     */
    private boolean checkSelectedItemInfos() {
        if (mSelectedItemInfos.size() > 0) {
            for (int i = 0; i < mSelectedItemInfos.size(); i++) {
                if (TextUtils.isEmpty(mSelectedItemInfos.get(i).getItemNode().getData())) {
                    return true;
                }
            }
        }
        return false;
    }

    protected void setBottomIvVisiable() {
        mDeleteBtn.setVisibility(View.VISIBLE);
    }

    /**
     * 全选或取消全选
     */
    private void setSelectAllOrCancel(boolean selectAll) {
        // Only rows whose path is non-null can be selected or deselected here. A row with an empty
        // but non-null path is still included, and checkSelectedItemInfos then turns down a delete
        // that contains it.
        List<PlayListItemInfo> items = new ArrayList<PlayListItemInfo>();
        for (PlayListItemInfo dlnaListItemInfo : mDatas) {
            if (dlnaListItemInfo.getItemNode().getData() != null) {
                items.add(dlnaListItemInfo);
            }
        }
        if (selectAll) {
            setAllItemState(items, true);
            mSelectedNum.setText("( " + items.size() + " )");
            Log.d(TAG, "select All  selectfile size:" + mSelectedFiles.size());
            onCancelMultipleChoiceClickListenr.onMultipleChoiceNumClick(items.size());
            // On select-all, the row list is replaced with exactly the filtered rows, so rows
            // chosen earlier are not counted twice.
            mSelectedItemInfos.clear();
            mSelectedItemInfos.addAll(items);

        }
        else {
            setAllItemState(items, false);
            mSelectedNum.setText("( 0 )");
            onCancelMultipleChoiceClickListenr.onMultipleChoiceNumClick(0);
            // Deselecting empties both the path list and the row list, so a later selection starts
            // from nothing.
            mSelectedFiles.clear();
            mSelectedItemInfos.clear();
        }
        mIsSelectedAll = selectAll;
        // Thumbnails are not reloaded when only the check state changes. While this flag is
        // false, getView loads an image only into a row that shows another item's.
        mListViewAdapter.isNeedToRefresh = false;
        mListViewAdapter.notifyDataSetChanged();
    }

    /**
     * 取消编辑
     */
    public void cancelEdit() {
        // Puts the activity and the helper back into mode 0 and hides the edit bar, the toolbar
        // and its shadow. Clearing the selection then redraws the rows without checkboxes.
        HomeActivity homeActivity = (HomeActivity) getActivity();
        homeActivity.setMordel(0);
        mVideoHelper.setCurrentMode(0);
        mEditHandleLayout.setVisibility(View.GONE);
        mToolBar.setVisibility(View.GONE);
        mToolBarShadow.setVisibility(View.GONE);
        setSelectAllOrCancel(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setFragmentContentHelper(mVideoHelper);
        super.onCreate(savedInstanceState);
    }

    /**
     * 恢复删除按钮并关闭删除对话框
     */
    private void setBtnEnable() {
        // Called from the delete worker thread, so the button and dialog changes are posted to the
        // UI thread.
        getActivity().runOnUiThread(new Runnable() {

            public void run() {
                mDeleteBtn.setEnabled(true);
                if (dialog_delete != null && dialog_delete.isShowing()) {
                    dialog_delete.dismiss();
                }
            }
        });
    }

    /**
     * 创建view用于创建界面控件
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and wires the controls. The fragment itself listens for item clicks,
        // long clicks, custom touch events and clicks on the edit controls.
        mMainView = inflater.inflate(R.layout.fragment_pocketdownloaded_layout, container, false);
        mListView = (CustomListView) mMainView.findViewById(R.id.fragment_list);
        textView_bottom = (TextView) mMainView.findViewById(R.id.list_bottom_space);
        mListView.setOnAdapterViewTouchListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        mToolBar = (RelativeLayout) mMainView.findViewById(R.id.toolbar_layout);
        mToolBarShadow = (View) mMainView.findViewById(R.id.toobar_shadow);
        mEditSelectAllButton = (ImageView) mMainView.findViewById(R.id.edit_select_all);
        mEditSelectAllButton.setOnClickListener(this);
        mEditSelectAllButton.setVisibility(View.VISIBLE);
        mCancelEditBtn = (Button) mMainView.findViewById(R.id.toolbar_cancel);
        mCancelEditBtn.setOnClickListener(this);
        mSelectedNum = (TextView) mMainView.findViewById(R.id.toolbar_content_media_num);
        mEditHandleLayout = (LinearLayout) mMainView.findViewById(R.id.edit_handle_layout);
        mDeleteBtn = (ImageView) mMainView.findViewById(R.id.edit_delete);
        mPushBtn = (ImageView) mMainView.findViewById(R.id.edit_push);
        mDeleteTextView = (TextView) mMainView.findViewById(R.id.edit_delete_text);
        mSelectAllTextView = (TextView) mMainView.findViewById(R.id.edit_select_text);
        mDeleteTextView.setOnClickListener(this);
        mSelectAllTextView.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        mPushBtn.setOnClickListener(this);

        return mMainView;
    }

    /**
     * Gets the device ID, makes the adapter only on the first resume, and clears isPlaying so that
     * taps can play again after returning from the player. isNeedToRefresh is set to false so a
     * resume does not reload every thumbnail.
     */
    @Override
    public void onResume() {
        Log.d(TAG, "PocketDownloadedFragment onResume");
        TelephonyManager tm = (TelephonyManager) super.getActivity().getBaseContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        mImei = tm.getDeviceId();
        Log.d(TAG, "mImei available:" + !TextUtils.isEmpty(mImei));
        // The adapter keeps the fragment's mDatas list, so later refills of mDatas reach it
        // without a new adapter.
        if (mListViewAdapter == null) {
            mListViewAdapter = new ListViewAdapter(getActivity(), mVideoHelper, mDatas);
        }
        // A list view made again with the fragment's view gets the same adapter.
        if (mListView.getAdapter() == null) {
            mListView.setAdapter(mListViewAdapter);
        }
        if (mListViewAdapter != null) {
            mListViewAdapter.isPlaying = false;
            mListViewAdapter.isNeedToRefresh = false;
        }

        // The scroll listener is attached here and removed in onPause, so the direction is tracked
        // only while the fragment is resumed.
        mListView.setOnScrollListener(scrollListener);
        super.onResume();
    }

    /**
     * Starts a reload: the loading view appears at once and the folder scan runs on a new thread.
     * The thread ends by posting the new rows and the final view state to the UI thread.
     */
    @Override
    public void loadData() {
        Log.d(TAG, "PocketDownloadedFragment loadData");
        loadingView(true);
        mDownloadManager = DownloadManager.getInstance();
        new Thread() {
            @Override
            public void run() {
                getDownloadedFileList();
            }
        }.start();

    }

    /**
     * Posted to the UI thread because worker threads call it. true shows the spinner and hides
     * both the list and the empty view. false hides the spinner and shows the list if mDatas has
     * rows, or the empty view if it has none.
     */
    private void loadingView(final boolean flag) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (flag) {
                    mMainView.findViewById(R.id.loading_list).setVisibility(View.VISIBLE);
                    mMainView.findViewById(R.id.empty).setVisibility(View.GONE);
                    if (mListView.getVisibility() != View.GONE) {
                        mListView.setVisibility(View.GONE);
                    }
                }
                else {
                    mMainView.findViewById(R.id.loading_list).setVisibility(View.GONE);
                    if (mDatas.size() > 0) {
                        mMainView.findViewById(R.id.empty).setVisibility(View.GONE);
                        if (mListView.getVisibility() != View.VISIBLE) {
                            mListView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        mMainView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
                        if (mListView.getVisibility() != View.GONE) {
                            mListView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void notifiedUIChange(final boolean mFlag, final boolean mDataFlag) {
        // Posted through mHandler. Edit mode is always left. Only when mFlag is true does the
        // adapter also redraw, with thumbnail reloading set to mDataFlag.
        mHandler.post(new Runnable() {

            public void run() {
                if (mFlag) {
                    cancelEditMode();
                    mListViewAdapter.isNeedToRefresh = mDataFlag;
                    mListViewAdapter.notifyDataSetChanged();
                }
                else {
                    cancelEditMode();
                }

            }
        });
    }

    @Override
    public void cancelEditMode() {
        mCancelEditBtn.performClick();
    }

    @Override
    public void pushEditMode() {
        mPushBtn.performClick();
    }

    @Override
    public void onPause() {
        mListView.setOnScrollListener(null);
        super.onPause();
    }

    /**
     * Runs on the loadData worker thread. It checks each external storage root in turn and joins
     * what it finds into one list. Unreadable folders, null listings and unreadable files are
     * skipped, with a log entry for the folders.
     */
    public void getDownloadedFileList() {
        List<String> rootDirs = SdCardDirUtil.getAllExterSdcardPath();
        ArrayList<PocketDownloadableInfo> downloadedDataBaseInfos = new ArrayList<PocketDownloadableInfo>();
        if (rootDirs != null) {
            Log.d(TAG, "sdcard list size:" + rootDirs.size());
            for (int i = 0; i < rootDirs.size(); i++) {
                File popketFile = new File(rootDirs.get(i) + "/PocketCinema/download");
                if (!popketFile.canRead()) {
                    Log.e(TAG, "file cannot be read");
                }
                else {
                    File[] Files = popketFile.listFiles();
                    if (Files == null) {
                        Log.e(TAG, "files is null");
                    }
                    else {
                        int countFile = Files.length;
                        for (int j = 0; j < countFile; j++) {
                            File childFile = Files[j];
                            if (!childFile.canRead()) {
                                continue;
                            }
                            String fileName = childFile.getName();
                            String lastName = null;
                            // Only names with a dot after the first character are kept. Example:
                            // "a.mp4" gives ".mp4" and is kept. "movie" (no dot) and ".nomedia"
                            // (dot at index 0) are skipped.
                            if (fileName.lastIndexOf(".") > 0) {
                                lastName = fileName.substring(fileName.lastIndexOf("."));
                                // The extension test is exact and case-sensitive: "clip.mp4.td"
                                // ends in ".td" and is skipped, while "clip.TD" is kept.
                                if (".td".equals(lastName)) {
                                    continue;
                                }
                                Log.d(TAG, "get filepath:" + childFile.getAbsolutePath());
                                Log.d(TAG, "get modifiedtime:" + childFile.lastModified());
                                // Each kept file becomes a row with its name and byte size. Its
                                // absolute path is stored as the image URL, and its modification
                                // time is stored for sorting.
                                PocketDownloadableInfo curDataBaseInfo = new PocketDownloadableInfo(fileName, null, null,
                                        0, null, childFile.length());
                                curDataBaseInfo.setImageUrl(childFile.getAbsolutePath());
                                curDataBaseInfo.setLastModifiedTime(childFile.lastModified());
                                downloadedDataBaseInfos.add(curDataBaseInfo);
                            }
                        }
                    }
                }
            }
        }

        // Sorts by modification time, largest first, so the newest download is at the top.
        Collections.sort(downloadedDataBaseInfos, new Comparator<PocketDownloadableInfo>() {

            @Override
            public int compare(PocketDownloadableInfo lhs, PocketDownloadableInfo rhs) {
                return (lhs.getLastModifiedTime() < rhs.getLastModifiedTime()) ? 1 : -1;
            }
        });

        // An entry is left out when its getData() exactly equals the savePath of any item the
        // DownloadManager still reports as downloading. Example: a file that is half written and
        // listed there does not appear.
        List<DownloadItem> downloadingList = mDownloadManager.getPocketCinemaDownloadingData();

        // The rows are built here and swapped into mDatas on the UI thread, where the adapter
        // reads it, together with the adapter's notification.
        final List<PlayListItemInfo> items = new ArrayList<PlayListItemInfo>();
        for (int j = 0; j < downloadedDataBaseInfos.size(); j++) {
            Boolean isDownloading = false;
            for (int i = 0; i < downloadingList.size(); i++) {
                if (downloadedDataBaseInfos.get(j).getData() != null
                        && downloadedDataBaseInfos.get(j).getData().equals(downloadingList.get(i).savePath)) {
                    Log.d(TAG, "downloading filepath:" + downloadingList.get(i).savePath);
                    isDownloading = true;
                }
            }

            if (!isDownloading) {
                items.add(DLNAInfoUtil.convert(downloadedDataBaseInfos.get(j)));
            }
        }
        // The screen was left while the scan ran: there is no list to show the rows in.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDatas.clear();
                mDatas.addAll(items);
                mListViewAdapter.notifyDataSetChanged();
            }
        });

        // refreshUI's runnables are posted from this same thread after the swap above. The UI
        // thread runs them in order, so loadingView(false) sees the new row count.
        refreshUI();
    }

    /**
     * Hides the loading view, leaves edit mode, and redraws twice with isNeedToRefresh true, so
     * every visible row reloads its thumbnail after a scan.
     */
    public void refreshUI() {
        loadingView(false);
        notifiedUIChange(true, true);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListViewAdapter.isNeedToRefresh = true;
                mListViewAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Runs on a worker thread started from the delete dialog. Each selected path is removed from
     * disk only if it names an existing regular file. Every selected path is then passed to
     * DLNAProvider.deleteMediaFiles with type 2, and the list is updated.
     */
    public void deleteSelectFile() {
        String[] filePaths = new String[mSelectedItemInfos.size()];
        for (int i = 0; i < mSelectedItemInfos.size(); i++) {
            PlayListItemInfo selectItem = mSelectedItemInfos.get(i);
            filePaths[i] = selectItem.getItemNode().getData();
            File tempfFile = new File(filePaths[i]);
            // Directories and paths that are already missing are not deleted here, but they still
            // go to the provider call and are still removed from the list.
            if (tempfFile.isFile() && tempfFile.exists()) {
                tempfFile.delete();
            }
        }
        DLNAProvider.deleteMediaFiles(getActivity(), filePaths, 2);
        deleteItemFromList();
    }

    /**
     * Called from the delete worker. The removal runnable is posted before setBtnEnable and
     * loadingView(false), so the empty view is chosen from the row count after the removal.
     */
    public void deleteItemFromList() {
        Log.d(TAG, "delete success ");
        // The screen was left while the files were deleted: there is no list to update.
        if (getActivity() == null) {
            return;
        }

        // Items are removed from mDatas by object match, and the selection is then emptied so that
        // a later delete starts clean. This runs on the UI thread, where the adapter reads mDatas,
        // together with the adapter's notification.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mSelectedItemInfos.size(); i++) {
                    mDatas.remove(mSelectedItemInfos.get(i));
                }
                mSelectedItemInfos.clear();
                mListViewAdapter.notifyDataSetChanged();
            }
        });
        setBtnEnable();
        loadingView(false);
        notifiedUIChange(true, true);
    }

    /**
     * One storage root gives that root's download folder. Exactly two roots give the second root's
     * folder. No roots, more than two, or a null list give an empty string.
     */
    public String getDownloadSavePath() {
        String localPath = new String();

        List<String> rootDirs = SdCardDirUtil.getAllExterSdcardPath();
        if (rootDirs != null) {
            if (rootDirs.size() == 1) {
                localPath = rootDirs.get(0) + "/PocketCinema/download";
            }
            if (rootDirs.size() == 2) {
                localPath = rootDirs.get(1) + "/PocketCinema/download";
            }
        }

        return localPath;
    }

    /**
     * Shifts a date by the difference between the raw offsets of the two zones; daylight-saving
     * offsets are not taken into account. Example: old zone UTC+8 (28800000 ms) and new zone UTC
     * (0) give an offset of 28800000, so the result is eight hours earlier. A null date gives
     * null.
     */
    public Date changeTimeZone(Date date, TimeZone oldZone, TimeZone newZone) {

        Date dateTmp = null;
        if (date != null) {
            int timeOffset = oldZone.getRawOffset() - newZone.getRawOffset();
            dateTmp = new Date(date.getTime() - timeOffset);
        }

        return dateTmp;
    }

    /**
     * 内部类
     */
    class CommandPageInfo {

        /**
         * Holds a begin and end index pair that is set in the constructor or through the setters.
         */
        private int mBeginIndex = 0;
        private int mEndIndex = 0;

        public CommandPageInfo(int beginIndex, int endIndex) {
            mBeginIndex = beginIndex;
            mEndIndex = endIndex;
        }

        public int getmBeginIndex() {
            return mBeginIndex;
        }

        public void setmBeginIndex(int mBeginIndex) {
            this.mBeginIndex = mBeginIndex;
        }

        public int getmEndIndex() {
            return mEndIndex;
        }

        public void setmEndIndex(int mEndIndex) {
            this.mEndIndex = mEndIndex;
        }
    }

    /**
     * Binds rows of the shared mDatas list. Playback highlighting, play flags and the selection
     * checkboxes are applied in refreshItemView, based on the last played path, the play state and
     * the helper's mode.
     */
    public static class ListViewAdapter extends BaseAdapter {
        /**
         * When true, every bound row reloads its thumbnail. When false, only a row whose image
         * view is tagged with another URL reloads.
         */
        boolean isNeedToRefresh = true;
        /**
         * -1 until a play is recorded. onItemClick sets it to 2 when a file is opened.
         * refreshItemView hides the played row's flag only for 0 or 1.
         */
        int mPlalyState = -1;
        int mPlayItemIndex = -1;
        /**
         * The path of the last file opened. A row whose path equals it is drawn with the accent
         * title color.
         */
        private String mPlayUrl;
        /**
         * While true, the fragment ignores play taps; the fragment clears it in onResume.
         */
        public boolean isPlaying = false;

        final Context mContext;
        final List<PlayListItemInfo> mDatas;
        final PocketDownloadedFragmentContentHelper mFragmentContentHelper;
        Bitmap defaultIcon;
        public static boolean gridDerector = true;
        /**
         * Keeps the last non-zero position bound, so binding row 0 does not overwrite it.
         */
        int taskposition = 0;

        public ListViewAdapter(Context context, PocketDownloadedFragmentContentHelper fragmentContentHelper,
                List<PlayListItemInfo> datas) {
            mContext = context;
            mDatas = datas;
            mFragmentContentHelper = fragmentContentHelper;
            // The default thumbnail is taken from the drawable as a bitmap, which requires that
            // drawable to be a BitmapDrawable.
            defaultIcon = ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.default_movie)).getBitmap();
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PlayListItemInfo item = mDatas.get(position);
            ViewItemHolder itemHolder = null;
            // A new row gets its holder, the default icon and an image tag of Boolean false. That
            // tag never equals a URL string, so the first bind of a new row always starts a
            // thumbnail load.
            if (convertView == null) {
                itemHolder = new ViewItemHolder();
                convertView = View.inflate(mContext, R.layout.pocketcontent_downloaded_list, null);
                itemHolder.mImageIcon = (ImageView) convertView.findViewById(R.id.file_video_list);
                itemHolder.mImageIcon.setImageBitmap(this.defaultIcon);
                itemHolder.mImageIcon.setTag(false);
                itemHolder.mCheckBox = (ImageView) convertView.findViewById(R.id.fileshare_video_list);
                itemHolder.mCheckBox2 = (ImageView) convertView.findViewById(R.id.fileshare_video_list2);
                itemHolder.mFileVideo = (ImageView) convertView.findViewById(R.id.share_is_video_list);
                itemHolder.mFileShare = (ImageView) convertView.findViewById(R.id.share_hand_video_list);
                itemHolder.mText = (TextView) convertView.findViewById(R.id.filelist_fileName_video_list);
                itemHolder.mAuthor = (TextView) convertView.findViewById(R.id.filelist_fileName_author);
                itemHolder.mAudioPlayFlag = (ImageView) convertView.findViewById(R.id.fileplay_audio_list);
                itemHolder.belowLine = (ImageView) convertView.findViewById(R.id.devider_below);
                itemHolder.mUploadBG = (ImageView) convertView.findViewById(R.id.upload_border);

                convertView.setTag(itemHolder);

                if (itemHolder.mImageIcon.getVisibility() == View.GONE) {
                    itemHolder.mImageIcon.setVisibility(View.VISIBLE);
                }
                itemHolder.position = position;
                // Backgrounds alternate by position: even rows use list_item_bg_01 and odd rows
                // use list_item_bg_02.
                if (position % 2 == 0) {
                    convertView.setBackgroundResource(R.drawable.list_item_bg_01);

                }
                else {
                    convertView.setBackgroundResource(R.drawable.list_item_bg_02);

                }

                // The divider below is shown only on the last row.
                if (position == (mDatas.size() - 1)) {
                    itemHolder.belowLine.setVisibility(View.VISIBLE);

                }
                else {
                    itemHolder.belowLine.setVisibility(View.GONE);

                }

                itemHolder.mText.setText(item.getItemNode().getTitle());

                // For nodes that are not DLNA items, the second line shows the file size as
                // formatted by FileUtil.getFileSize, or stays blank for node types other than
                // PocketDownloadableInfo.
                if (!item.getItemNode().isDlna()) {
                    if (itemHolder.mAuthor.getVisibility() != View.VISIBLE) {
                        itemHolder.mAuthor.setVisibility(View.VISIBLE);
                    }
                    String size = "";
                    if (item.getItemNode() instanceof PocketDownloadableInfo) {
                        PocketDownloadableInfo nodeInfo = (PocketDownloadableInfo) item.getItemNode();
                        size = FileUtil.getFileSize(nodeInfo.getFileSize());
                    }

                    itemHolder.mAuthor.setText(size);
                }
                else {
                    itemHolder.mAuthor.setVisibility(View.GONE);
                }

            }
            else {
                // A recycled row may have shown another position, so the background, divider,
                // title and size are set again for this one.
                itemHolder = (ViewItemHolder) convertView.getTag();
                convertView.setBackgroundResource(position % 2 == 0 ? R.drawable.list_item_bg_01 : R.drawable.list_item_bg_02);
                itemHolder.belowLine.setVisibility(position == mDatas.size() - 1 ? View.VISIBLE : View.GONE);
                itemHolder.mText.setText(item.getItemNode().getTitle());
                if (!item.getItemNode().isDlna()) {
                    if (itemHolder.mAuthor.getVisibility() != View.VISIBLE) {
                        itemHolder.mAuthor.setVisibility(View.VISIBLE);
                    }
                    String size = "";

                    if (item.getItemNode() instanceof PocketDownloadableInfo) {
                        PocketDownloadableInfo nodeInfo = (PocketDownloadableInfo) item.getItemNode();
                        size = FileUtil.getFileSize(nodeInfo.getFileSize());
                    }

                    itemHolder.mAuthor.setText(size);
                }

            }

            String url = mDatas.get(position).getItemNode().getAlbumArtUri();
            // The image view is tagged with its URL before the async load starts. While
            // isNeedToRefresh is false, only a row that shows another item's image loads again.
            if (!TextUtils.isEmpty(url) && (isNeedToRefresh || !url.equals(itemHolder.mImageIcon.getTag()))) {
                itemHolder.mImageIcon.setTag(url);
                ImageLoad.getInstance(mContext).refreshImageUI(itemHolder.mImageIcon, url);
            }
            // Position 0 is skipped, so taskposition keeps the last non-zero position bound.
            if (position != 0) {
                taskposition = position;
            }
            itemHolder.position = position;
            // Any Throwable from the state drawing is logged and dropped, so the row view is still
            // returned.
            try {
                refreshItemView(itemHolder, item);
            } catch (Throwable e) {

                DebugLog.w(TAG, e);

            }
            return convertView;
        }

        /**
         * First sets colors and play flags from how the row's path compares with mPlayUrl, then
         * applies the mode. The three path cases are tried in order: the same path, a different
         * path, then an empty path or state -1.
         */
        private void refreshItemView(ViewItemHolder itemHolder, PlayListItemInfo item) throws Throwable {

            String url = item.getItemNode().getData();
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(mPlayUrl) && url.equals(mPlayUrl)) {
                int color = Color.parseColor("#27bec6");
                int authorColor = Color.parseColor("#a5000000");
                itemHolder.mText.setTextColor(color);
                itemHolder.mAuthor.setTextColor(authorColor);
                // The condition holds only for states 0 and 1. Example: state 2, set when a tap
                // opens the player, leaves the played row's flag as it was.
                if (mPlalyState != 2 && mPlalyState != 3 && (mPlalyState == 1 || mPlalyState == 0)) {
                    ViewGroup playTimeRLayout = (ViewGroup) itemHolder.mAudioPlayFlag.getParent();
                    playTimeRLayout.setVisibility(View.GONE);
                    itemHolder.mAudioPlayFlag.setVisibility(View.GONE);
                }

            }
            else if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(mPlayUrl) && !url.equals(mPlayUrl)) {
                // Any row other than the played one gets its play flags hidden and the default
                // title and size colors.
                ViewGroup playTimeRLayout = (ViewGroup) itemHolder.mAudioPlayFlag.getParent();
                playTimeRLayout.setVisibility(View.GONE);
                itemHolder.mAudioPlayFlag.setVisibility(View.GONE);
                int itemcolor = Color.parseColor("#d8000000");
                int authorLolor = Color.parseColor("#a5000000");
                itemHolder.mAuthor.setTextColor(authorLolor);
                itemHolder.mText.setTextColor(itemcolor);

            }
            else if (TextUtils.isEmpty(url) || TextUtils.isEmpty(mPlayUrl) || mPlalyState == -1) {
                // When either path is empty, or the state is -1, the row is drawn as not playing.
                ViewGroup playTimeRLayout = (ViewGroup) itemHolder.mAudioPlayFlag.getParent();
                playTimeRLayout.setVisibility(View.GONE);
                itemHolder.mAudioPlayFlag.setVisibility(View.GONE);
                int itemcolor = Color.parseColor("#d8000000");
                int authorLolor = Color.parseColor("#a5000000");
                itemHolder.mAuthor.setTextColor(authorLolor);
                itemHolder.mText.setTextColor(itemcolor);
            }

            // Mode 0 makes the flag's parent layout follow the flag's own visibility and shows the
            // unchecked box. Mode 1 hides the play flag and shows a box that matches the row's
            // checked state.
            switch (mFragmentContentHelper.getCurrentModel()) {
                case 0:

                    if (itemHolder.mAudioPlayFlag.getVisibility() == View.VISIBLE) {
                        ViewGroup playTimeRLayout = (ViewGroup) itemHolder.mAudioPlayFlag.getParent();
                        playTimeRLayout.setVisibility(View.VISIBLE);
                    }
                    else if (itemHolder.mAudioPlayFlag.getVisibility() == View.GONE) {
                        ViewGroup playTimeRLayout = (ViewGroup) itemHolder.mAudioPlayFlag.getParent();
                        playTimeRLayout.setVisibility(View.GONE);
                    }
                    itemHolder.mCheckBox.setVisibility(View.INVISIBLE);
                    itemHolder.mCheckBox2.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    if (itemHolder.mAudioPlayFlag.getVisibility() == View.VISIBLE) {
                        itemHolder.mAudioPlayFlag.setVisibility(View.GONE);
                    }
                    ViewGroup playTimeRLayout = (ViewGroup) itemHolder.mAudioPlayFlag.getParent();
                    playTimeRLayout.setVisibility(View.VISIBLE);
                    itemHolder.mCheckBox.setVisibility(View.VISIBLE);
                    itemHolder.mCheckBox2.setVisibility(View.INVISIBLE);

                    // A null checked value counts as unchecked.
                    if (item.getChecked() != null && item.getChecked().booleanValue()) {
                        itemHolder.mCheckBox.setVisibility(View.VISIBLE);
                        itemHolder.mCheckBox2.setVisibility(View.INVISIBLE);

                    }
                    else {
                        itemHolder.mCheckBox.setVisibility(View.INVISIBLE);
                        itemHolder.mCheckBox2.setVisibility(View.VISIBLE);

                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * @param mPlalyState the mPlalyState to set
         */
        public void setPlayState(int mPlalyState) {
            // Read by refreshItemView at the next redraw; setting it does not redraw the list.
            this.mPlalyState = mPlalyState;
        }

        public void setPlayUrl(String mPlayUrl) {
            this.mPlayUrl = mPlayUrl;
        }

        /**
         * Stored only; nothing in this adapter reads mPlayItemIndex.
         */
        public void setPlayIndex(int mPlayItemIndex) {
            this.mPlayItemIndex = mPlayItemIndex;
        }
    }

    /**
     * Keeps the fragment's mode (0 for normal, 1 for selection) and answers size and title queries
     * from the shared mDatas list. The list is filled by the fragment's own folder scan, so every
     * loader method returns null.
     */
    public static class PocketDownloadedFragmentContentHelper extends PocketBaseFragmentContentHelper {

        public int mDeviceFlag = -1;
        /**
         * 0 for normal mode and 1 for selection mode. onSlectButtonClick and cancelEdit set it,
         * and onItemClick and refreshItemView read it.
         */
        int mCurrentMode = 0;
        private String mQueryDir = null;
        final List<PlayListItemInfo> mDatas;

        public PocketDownloadedFragmentContentHelper(List<PlayListItemInfo> datas) {
            super();
            mDatas = datas;
        }

        public void setCurrentMode(int mCurrentMode) {
            this.mCurrentMode = mCurrentMode;
        }

        public int getCurrentModel() {
            return mCurrentMode;
        }

        @Override
        public int getLoadDatasPage() {
            return 0;
        }

        @Override
        public List<PlayListItemInfo> loadItemListByPage(int page) {
            return null;
        }

        @Override
        public List<PlayListItemInfo> loadItemListToPage(int toPage) {
            return null;
        }

        @Override
        public List<PlayListItemInfo> loadItemListWithStartAndLimit(int startIndex, int limit) {
            return null;
        }

        @Override
        public List<PlayListItemInfo> loadItemListByDate(int type) {
            return null;
        }

        @Override
        public List<PlayListItemInfo> loadItemListByDate() {
            return null;
        }

        @Override
        public int getDeviceFlag() {
            // Always returns 1; the mDeviceFlag field is not consulted.
            return 1;
        }

        @Override
        public int getMediaSortType() {
            return mSortType;
        }

        @Override
        public String getMediaType() {
            return "video";
        }

        @Override
        public void refreshView(List<PlayListItemInfo> infos) {
        }

        @Override
        public void onPostExecute(List<PlayListItemInfo> result) {
        }

        @Override
        public void clear() {
            // Clears the bitmap manager only if one has been set.
            if (mBitmapManager != null) {
                mBitmapManager.clear();
            }
            if (mImageDownloadManager != null) {
            }

        }

        @Override
        public String getTitle() {
            return mContext.getString(R.string.localmediaactivity_photo);
        }

        @Override
        public String getMediaFileCountTitle() {
            // Builds the title plus the row count, for example the title followed by "( 4 )" when
            // mDatas holds 4 rows.
            StringBuffer buffer = new StringBuffer();
            buffer.append(getTitle());
            buffer.append("( ");
            buffer.append(getDataSize());
            buffer.append(" )");
            return buffer.toString();
        }

        @Override
        public int getDataSize() {
            return mDatas.size();
        }

        @Override
        public String getStoreDir() {
            // null until setStoreDir is called.
            return mQueryDir;
        }

        /**
         * @param mQueryDir the mQueryDir to set
         */
        public void setStoreDir(String mQueryDir) {
            this.mQueryDir = mQueryDir;
        }

        @Override
        public List<PlayListItemInfo> loadItemListByStoreDir(String storeDir) {
            return null;

        }

        @Override
        public int getCurrentDataSize() {
            return mDatas.size();
        }

    }
}
