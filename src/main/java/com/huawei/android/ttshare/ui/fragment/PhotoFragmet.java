/*
 * Shows the device's photos, or a remote device's photos, in a grid and handles a multi-select
 * edit mode for sharing, deleting, pushing to a renderer and uploading to a box device. Data comes
 * in through the async loader callback onLoaderFinish, which refills the shared mDatas list that
 * both the grid adapter and PhotoFragmentContentHelper read. A MediaStore observer posts a delayed
 * DATA_RELOAD message so that bursts of media changes lead to a single reload. Uploading is a
 * callback chain: the cloud button sends a backupFiles request, mBackUpHistoryCallBack downloads
 * the backup list, and mDownLoadCallBack finds the already-uploaded names. It then calls
 * uploadFiles, which either queues the files with UploadManager or first asks for the backup
 * directory through mUpLoadCommandCallBack. Selection state lives in mSelectedFiles (paths) and
 * mSelectedItemInfos (items), which edit mode, the upload chain and notifiedUIChange all read and
 * clear.
 */
package com.huawei.android.ttshare.ui.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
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
import com.huawei.android.ttshare.cloud.impl.UpLoadDAOImpl;
import com.huawei.android.ttshare.db.DBManager;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.info.DLNAMediaInfo;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.magicbox.CommErrorStringUtil;
import com.huawei.android.ttshare.magicbox.DeviceFinderByATP;
import com.huawei.android.ttshare.magicbox.M660XmlParser;
import com.huawei.android.ttshare.magicbox.NetworkIpUtil;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.data.StringUtil;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.upload.UploadManager;
import com.huawei.android.ttshare.player.DragToDMRListener;
import com.huawei.android.ttshare.ui.ImagePlayerActivity;
import com.huawei.android.ttshare.ui.OtherAlbumActivity;
import com.huawei.android.ttshare.ui.adapter.PhotoGridViewAdapter;
import com.huawei.android.ttshare.ui.view.CustomGridView;
import com.huawei.android.ttshare.ui.view.EspeciallyAlertDialog;
import com.huawei.android.ttshare.ui.view.MagicBoxClientActivityEvent;
import com.huawei.android.ttshare.ui.view.OversrollGridView;
import com.huawei.android.ttshare.ui.view.PinnedHeaderListView;
import com.huawei.android.ttshare.ui.view.UploadAlertDialog;
import com.huawei.android.ttshare.ui.view.ViewItemHolder;
import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.util.DensityUtils;
import com.huawei.android.ttshare.util.FileInfo;
import com.huawei.android.ttshare.util.magicbox.util.DownLoadFileUtil;
import com.huawei.android.ttshare.util.magicbox.util.UpLoadDataUtil;
import com.huawei.android.ttshare.util.share.IFilePathCollection;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the loader callback, the click and item-click listener for its own views, the grid touch
 * listener and the share-SDK response handler, so most entry points into this class are framework
 * or SDK callbacks rather than direct calls.
 */
public class PhotoFragmet extends MediaBaseFragment implements
        OversrollGridView.OnScrollListner, View.OnClickListener,
        DragToDMRListener.OnAdapterViewTouchListner, BaseFragment.OnAsyncTaskLoader<List<PlayListItemInfo>>,
        AdapterView.OnItemClickListener, IWXAPIEventHandler {
    private final static String TAG = "PhotoFragmet";
    protected static final String DEVICE_FLAG = "photo_device_flag";
    protected static final String FIRST_VISIBLE_ITEM = "photo_first_visible_item";
    /**
     * Absolute paths of the files to upload, rebuilt by each uploadFiles call and read later by
     * the Runnables it posts and by mUpLoadCommandCallBack, so a new upload replaces the list that
     * a pending callback will send.
     */
    ArrayList<String> localPaths;
    public static final int SHARE_TO_OTHER_REQUEST_CODE = 6;
    /**
     * Message code used by both imageMediaCob and mRefreshHandler, and also the only code
     * mRefreshHandler reacts to.
     */
    public static final int DATA_RELOAD = 0x1;
    protected View mMainView;
    protected CustomGridView mGridView;
    protected RelativeLayout mToolBar;
    private View mToolBarShadow;
    protected Button mEditSelectAllButton;
    protected Button mCancelEditBtn;
    private TextView mSelectedNum;
    LinearLayout mEditHandleLayout;
    private TextView fragment_photo_bottom_space;

    protected ImageView mPushBtn;
    protected ImageView mCloudUpLoadBtn;
    protected RelativeLayout mselectAllBtn;
    protected RelativeLayout mCloudUpLoadBtnLayout;
    protected RelativeLayout mDeleteBtn;

    protected RelativeLayout mShareToOtherBtn;
    protected PhotoGridViewAdapter mGridViewAdapter;
    /**
     * Built in onCreate around the same mDatas list this fragment fills, so the helper's size and
     * title methods see the same items as the grid.
     */
    public PhotoFragmentContentHelper mFragmentContentHelper;
    /**
     * Names of files already on the box, replaced by mDownLoadCallBack after it parses the
     * downloaded backup list; it starts empty, so a skip upload before any download removes
     * nothing.
     */
    ArrayList<String> mRemoteFileList = new ArrayList<String>();
    /**
     * The backup list is downloaded into this directory and read back from the same directory plus
     * the file's last path segment, so both steps must use this value.
     */
    private String mDownLoadDir = Environment.getExternalStorageDirectory()
            .getPath();
    /**
     * Device id of the last finished load; starting at -1 lets onResume compare it with deviceId
     * to decide whether a reload is needed.
     */
    int mLastDeviceId = -1;
    protected String mStoreDir = "/DCIM";

    private UpLoadDAOImpl upLoadDAO;

    /**
     * Grid position to scroll back to after a restore, read from saved state in onCreate and reset
     * to 0 once onLoaderFinish has scrolled there.
     */
    int mFirstSelectedItem = 0;
    /**
     * Updated on every onScroll and written to saved state, where onCreate reads it back into
     * mFirstSelectedItem.
     */
    int mFirstVisibleItem = 0;
    private boolean mIsSelectedAll = false;
    public AlertDialog dialog_upload;

    private static final float DIFF_UP = 3.0f;
    /**
     * Ratio that scales finger movement to toolbar movement in handleTabBarHideOrShow, recomputed
     * at the first move of each drag.
     */
    private float DIFF_DOWN;

    private static final String URLPREFIX = "http://";

    /**
     * Measured height of mOtherAlbumRL, used as part of the distance the bar slides down when
     * hidden.
     */
    private int mTabBarHeihgt = -1;
    /**
     * Upper and lower clamps for the bar's Y while dragging: its top, and its bottom plus the
     * header height.
     */
    private int mTabBarY1 = -1;
    private int mTabBarY2 = -1;
    /**
     * True until the first ACTION_MOVE of a drag has set the baseline preY, and reset on ACTION_UP
     * or ACTION_CANCEL.
     */
    private boolean isFirstMove = true;
    private float preY;
    private float curY;
    private float distance;
    /**
     * Gate for the share button: it is false for defer_sleep_time milliseconds (2000) after a
     * share chooser opens, so repeat taps in that window do nothing.
     */
    private boolean defer_time = true;
    private int defer_sleep_time = 2 * 1000;
    private boolean mEditButtonEnable;

    /**
     * Must be set before setToolBarViewPro runs, because that method adds it to the bar's bottom
     * bound.
     */
    private int MARTGIN_BOTTOM ; // 只是做一个比局部，定义一个值为了计算偏移。
    private RelativeLayout mOtherAlbum;
    private RelativeLayout mOtherAlbumRL;
    private PinnedHeaderListView mListView;
    /**
     * One layout params object shared by onCreateView and resetToolBarView; rules added to it
     * stay, and any bottomMargin set in resetToolBarView applies whenever it is set on
     * mOtherAlbumRL again.
     */
    private RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);

    public ImageView getUpLoadImageButton() {
        return mCloudUpLoadBtn;
    }

    /**
     * Listens for image MediaStore changes (descendants included, as registered in onCreate) and
     * turns them into at most one pending reload.
     */
    private ContentObserver imageMediaCob = new ContentObserver(
            new Handler()) {
        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // If a reload is already queued, later changes are dropped, so ten quick changes give
            // one loadDatas call 500 ms after the first of them.
            if (!mRefreshHandler.hasMessages(DATA_RELOAD)) {
                mRefreshHandler.sendEmptyMessageDelayed(DATA_RELOAD,
                        500);
            }
        }

    };
    /**
     * Created along with the fragment, so loadDatas runs on the Looper of the thread that built
     * it; the observer's notifications are turned into these messages.
     */
    protected Handler mRefreshHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == DATA_RELOAD) {
                loadDatas();
            }
        };
    };

    /**
     * The helper and the loader callback are set up before super.onCreate, so the base class sees
     * them when it creates itself; the observer registered here is removed in onDestroy.
     */
    public void onCreate(Bundle savedInstanceState) {
        mFragmentContentHelper = new PhotoFragmentContentHelper(deviceId,
                mLoader, mDatas);
        setFragmentContentHelper(mFragmentContentHelper);
        loadData();
        // The restored device flag is checked again in onLoaderFinish, where a value of -1 stops
        // the scroll back to mFirstSelectedItem.
        if (savedInstanceState != null) {
            mFirstSelectedItem = savedInstanceState.getInt(FIRST_VISIBLE_ITEM);
            mFragmentContentHelper.mDeviceFlag = savedInstanceState.getInt(
                    DEVICE_FLAG, -1);
        }
        mFragmentContentHelper.setStoreDir(mStoreDir);
        getActivity()
                .getContentResolver()
                .registerContentObserver(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
                        imageMediaCob);
        // Called last, after the helper, restored state and observer are all in place.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (imageMediaCob != null)
            getActivity().getContentResolver().unregisterContentObserver(
                    imageMediaCob);
        super.onDestroy();
    }

    protected void loadData() {
        setOnAsyncTaskLoader(this);
    }

    /**
     * Inflates the layout, keeps references to every toolbar and edit-bar view and routes their
     * clicks to onClick; the grid's item clicks go to onItemClick.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.fragment_photo_layout, container,
                false);
        mGridView = (CustomGridView) mMainView.findViewById(R.id.fragment_grid);
        fragment_photo_bottom_space =  (TextView)mMainView.findViewById(R.id.fragment_photo_bottom_space);
        mGridView.setOnAdapterViewTouchListener(this);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnItemLongClickListener(this);
        // The grid shows the layout's empty view whenever its adapter reports no items.
        mGridView.setEmptyView(mMainView.findViewById(R.id.empty));
        mOtherAlbumRL = (RelativeLayout) mMainView
                .findViewById(R.id.fragment_footer_layout);
        mOtherAlbum = (RelativeLayout) mMainView
                .findViewById(R.id.footer_layout);
        mToolBar = (RelativeLayout) mMainView.findViewById(R.id.toolbar_layout);
        mToolBarShadow = mMainView.findViewById(R.id.toobar_shadow);
        mEditSelectAllButton = (Button) mMainView
                .findViewById(R.id.topbar_select_all);
        mEditSelectAllButton.setOnClickListener(this);
        mCancelEditBtn = (Button) mMainView.findViewById(R.id.toolbar_cancel);
        mCancelEditBtn.setOnClickListener(this);
        mSelectedNum = (TextView) mMainView
                .findViewById(R.id.toolbar_content_media_num);
        mEditHandleLayout = (LinearLayout) mMainView
                .findViewById(R.id.edit_handle_layout);
        mCloudUpLoadBtn = (ImageView) mMainView.findViewById(R.id.edit_cloud);
        mCloudUpLoadBtnLayout = (RelativeLayout) mMainView
                .findViewById(R.id.edit_cloud_rl);

        // When the user is logged in by name the cloud button is drawn fully opaque; the branch in
        // onClick for this same flag decides whether an upload starts at once.
        if (DlnaApplication.isLoadingByName == true) {
            mCloudUpLoadBtn.setAlpha(1.0f);
        }
        mShareToOtherBtn = (RelativeLayout) mMainView
                .findViewById(R.id.edit_share_rl);
        mDeleteBtn = (RelativeLayout) mMainView.findViewById(R.id.edit_delete_rl);
        mPushBtn = (ImageView) mMainView.findViewById(R.id.edit_push);
        mselectAllBtn = (RelativeLayout) mMainView.findViewById(R.id.edit_select_rl);
        mselectAllBtn.setOnClickListener(this);
        mShareToOtherBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        mPushBtn.setOnClickListener(this);
        mCloudUpLoadBtnLayout.setOnClickListener(this);
        mOtherAlbum.setOnClickListener(this);

        // The cast assumes the host activity is HomeActivity; any other host throws
        // ClassCastException here.
        MARTGIN_BOTTOM = ((HomeActivity) getActivity()).getHeaderViewHeight();
        setToolBarViewPro();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Both branches give the footer the same bottom-aligned params; only below API 12 is
        // mEditButtonEnable also set to true.
        if (android.os.Build.VERSION.SDK_INT < 12) {

            mOtherAlbumRL.setLayoutParams(params);
            mEditButtonEnable = true;
        } else {

            mOtherAlbumRL.setLayoutParams(params);
        }
        return mMainView;
    }

    /**
     * Writes the count as "( n )" and syncs the select-all label and flag; for example with 5
     * items and num 5 the button reads cancel-select-all and mIsSelectedAll becomes true, so the
     * next tap clears the selection. With no items, num 0 also counts as all selected.
     */
    public void setSelectedNum(int num) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("( ");
        buffer.append(num);
        buffer.append(" )");
        mSelectedNum.setText(buffer.toString());
        if (num == mDatas.size()) {
            mIsSelectedAll = true;
            mEditSelectAllButton.setText(getResources().getString(
                    R.string.cancle_select_all));
        } else {
            mIsSelectedAll = false;
            mEditSelectAllButton.setText(getResources().getString(
                    R.string.select_all));
        }
    }

    /**
     * Turning the edit button off while the toolbar is visible leaves edit mode through a
     * cancel-button click, so the same cleanup as a user tap runs.
     */
    public void setEditButtonSate(boolean enable) {
        mEditButtonEnable = enable;
        if (enable == false && mToolBar.getVisibility() == View.VISIBLE) {
            mCancelEditBtn.performClick();
        }
    }

    /**
     * Records the bar's drag bounds; measure(0, 0) asks for the size with unspecified specs so the
     * height is known even before layout, while getTop and getBottom show the last layout.
     */
    private void setToolBarViewPro() {
        if (mOtherAlbumRL != null) {
            mOtherAlbumRL.measure(0, 0);
            mTabBarY1 = mOtherAlbumRL.getTop();
            mTabBarY2 = mOtherAlbumRL.getBottom() + MARTGIN_BOTTOM;
            mTabBarHeihgt = mOtherAlbumRL.getMeasuredHeight();
        }
    }

    /**
     * Re-places the footer bar on API 12+ when the host is HomeActivity: if the bar's top is still
     * 0 it uses layout margins, otherwise it moves it with setY.
     */
    @TargetApi(11)
    public void resetToolBarView() {
        if (android.os.Build.VERSION.SDK_INT >= 12
                && getActivity() instanceof HomeActivity) {
            if (mOtherAlbumRL == null) {
                return;
            }
            HomeActivity activity = (HomeActivity) getActivity();
            // A top of 0 is handled with margins: a hidden title gives bottomMargin 0, a shown
            // title gives bottomMargin equal to the header height, for example 150 px.
            if (mOtherAlbumRL.getTop() == 0) {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                if (activity.isTitleHide()) {
                    params.bottomMargin = 0;
                    mOtherAlbumRL.setLayoutParams(params);
                } else {
                    params.bottomMargin = MARTGIN_BOTTOM;
                    mOtherAlbumRL.setLayoutParams(params);
                }
            } else {

                // Otherwise the bar is moved directly, to its bottom plus the header height when
                // the title is hidden or back to its layout top when it is shown.
                if (activity.isTitleHide()) {
                    mOtherAlbumRL.setY (mOtherAlbumRL.getBottom()
                            + MARTGIN_BOTTOM);
                } else {
                    mOtherAlbumRL.setY (mOtherAlbumRL.getTop() );
                }

            }
        }
    }

    /**
     * Reloads only if a device change happened since the last finished load and the loader exists.
     */
    public void onResume() {
        if (mFragmentContentHelper != null && mLastDeviceId != deviceId
                && asyncTaskLoader != null) {
            loadDatas();
        }

         // onItemClick sets isPlaying after opening an item and blocks further opens, so resetting
         // it here lets the next tap open the player again.
         if(mGridViewAdapter!=null){
            mGridViewAdapter.isPlaying = false;
        }

        super.onResume();


    };

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Runs on mHandler's thread, so it may be called from a worker; with needToRefresh true the
     * selected items are removed from the grid data before the selections are cleared and edit
     * mode is left.
     */
    @Override
    protected void notifiedUIChange(final boolean needToRefresh) {
        mHandler.post(new Runnable() {
            public void run() {
                if (needToRefresh) {
                    mDatas.removeAll(mSelectedItemInfos);
                    mGridViewAdapter.isNeedToRefresh = needToRefresh;
                    mGridViewAdapter.notifyDataSetChanged();
                    mSelectedFiles.clear();
                    mSelectedItemInfos.clear();
                    cancelEditMode();
                } else {
                    cancelEditMode();
                }
            }

        });
    }

    /**
     * Uses a click on the cancel button so the multiple-choice listener is told and the bottom
     * spacer is hidden, not only the mode reset in cancelEdit.
     */
    public void cancelEditMode() {
        mCancelEditBtn.performClick();
    }

    /**
     * Triggers the same path as tapping the push button, including the toast when nothing is
     * selected.
     */
    public void pushEditMode() {
        mPushBtn.performClick();
    }

    /**
     * Passes the new id to the helper; if the helper is in mode 1 (edit) the fragment leaves edit
     * mode so no selection carries over to the other device.
     */
    @Override
    public void setDeviceId(int deviceId) {
        super.setDeviceId(deviceId);
        if (mFragmentContentHelper != null) {
            mFragmentContentHelper.setDeviceId(deviceId);
            if (mFragmentContentHelper.getCurrentModel() == 1) {
                mCancelEditBtn.performClick();
            }
        }
        if (mOtherAlbumRL != null) {
        }
    }

    @Override
    protected int getLoaderId() {
        return 0;
    }

    /**
     * FIRST_VISIBLE_ITEM is read back into mFirstSelectedItem in onCreate; the device flag is
     * saved only once the helper exists.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(FIRST_VISIBLE_ITEM, mFirstVisibleItem);
        if (mFragmentContentHelper != null) {
            outState.putInt(DEVICE_FLAG, mFragmentContentHelper.getDeviceFlag());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Loads the next page when the user stops or drags at the end of the grid. For example, if the
     * remote device's DB reports 200 images, the adapter holds 100 and the last visible position
     * is 99, getRemoteDataByPager is called; for the local device getDataSize is mDatas.size(),
     * the same list the adapter shows.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            if (view.getAdapter() != null) {
                int totalItemCount = view.getAdapter().getCount();
                // Nothing is paged once the loader has been abandoned or while the adapter is
                // empty.
                if (mLoader.isAbandoned() == false && totalItemCount > 0) {
                    boolean lastIndex = view.getLastVisiblePosition() == totalItemCount - 1;
                    if (lastIndex
                            && mGridViewAdapter.getCount() < mFragmentContentHelper
                                    .getDataSize()) {
                        getRemoteDataByPager();
                    }
                }
            }
            break;
        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            break;

        default:
            break;
        }

        // Runs for every scroll state, after the paging check.
        mGridViewAdapter.isNeedToRefresh = true;
        if (mToolBar.getVisibility() == View.GONE
                && mOtherAlbumRL.getVisibility() == View.GONE
                && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
        } else if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
                && mOtherAlbumRL.getVisibility() == View.VISIBLE) {
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        mFirstVisibleItem = firstVisibleItem;

    }

    protected void setBottomIvVisiable() {
        mShareToOtherBtn.setVisibility(View.VISIBLE);
        mDeleteBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Enters edit mode: clears any selection, sets mode 1 on both the activity and the helper, and
     * lays out the 55 dp edit bar at the bottom.
     */
    public void onSlectButtonClick() {
        setSelectAllOrCancel(false);
        HomeActivity activity = (HomeActivity)getActivity();
        activity.setMordel(1);
        mFragmentContentHelper.setCurrentMode(1);

        mSelectedNum.setText("( 0 )");

        // On a remote device only push remains, so upload, share and delete are hidden and the bar
        // is half the screen width and centred; on the local device share and delete are shown and
        // the bar spans the full width.
        if (deviceId != -1) {
            mCloudUpLoadBtnLayout.setVisibility(View.GONE);
            mShareToOtherBtn.setVisibility(View.GONE);
            mDeleteBtn.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    GlobalVariables.SCREEN_WIDTH / 2,
                    DensityUtils.dip2px(getActivity(), 55));
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            mEditHandleLayout.setLayoutParams(params);
        } else {
            setBottomIvVisiable();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    DensityUtils.dip2px(getActivity(), 55));
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            mEditHandleLayout.setLayoutParams(params);
        }

        mEditHandleLayout.setVisibility(View.VISIBLE);
        mOtherAlbum.setVisibility(View.GONE);
        fragment_photo_bottom_space.setVisibility(View.VISIBLE);

    }

    /**
     * Dispatches by comparing v with each stored view; a view not listed here is ignored.
     */
    @Override
    public void onClick(View v) {

        if (v == mEditSelectAllButton) {
            // Both select-all controls toggle the current state, so a second tap undoes a full
            // selection.
            setSelectAllOrCancel(mIsSelectedAll ? false : true);
        } else if (v == mselectAllBtn) {
            setSelectAllOrCancel(mIsSelectedAll ? false : true);
        } else if (v == mCancelEditBtn) {
            // The listener check here guards against a missing multiple-choice listener before it
            // is told edit mode was cancelled.
            cancelEdit();
            if (onCancelMultipleChoiceClickListenr != null)
                onCancelMultipleChoiceClickListenr
                        .onCancelMultipleChoiceClick();
            fragment_photo_bottom_space.setVisibility(View.GONE);
        } else if (v == mOtherAlbum) {
            gotoOtherAlbumActivity();
        } else if (v == mShareToOtherBtn) {
            // The gate closes before the chooser opens; with an empty selection it opens again at
            // once, otherwise a worker thread opens it after defer_sleep_time.
            if (true == defer_time) {
                defer_time = false;
                if (mSelectedItemInfos.size() > 0) {
                    // Each selected item becomes a file Uri from its data path, all sent in one
                    // ACTION_SEND_MULTIPLE; since the activity starts the chooser, its result goes
                    // to the activity with SHARE_TO_OTHER_REQUEST_CODE.
                    Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    intent.setType("image/*");
                    ArrayList<Uri> uris = new ArrayList<Uri>();
                    for (PlayListItemInfo item : mSelectedItemInfos) {
                        uris.add(Uri.fromFile(new File(item.getItemNode()
                                .getData())));
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, uris);
                    intent.putExtra(Intent.EXTRA_SUBJECT,
                            getResources().getString(R.string.share_button));
                    getActivity().startActivityForResult(
                            Intent.createChooser(intent, getResources()
                                    .getString(R.string.share_button)),
                            SHARE_TO_OTHER_REQUEST_CODE);
                    new Thread() {

                        public void run() {
                            try {
                                Thread.sleep(defer_sleep_time);
                                defer_time = true;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                } else {
                    DlnaApplication.showToast(R.string.no_selected_file, 0);
                    defer_time = true;
                }
            }

        } else if (v == mDeleteBtn) {
            // Deletion waits for confirmation; only the right button starts a DeleteFilesThread
            // over the current selection, and the other two actions just dismiss the dialog.
            if (mSelectedItemInfos.size() > 0) {
                EspeciallyAlertDialog deleteDialog = new EspeciallyAlertDialog(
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
                                LocalBaseFragment.DeleteFilesThread deleteFilesThread = new LocalBaseFragment.DeleteFilesThread(
                                        PhotoFragmet.this, mSelectedItemInfos,
                                        3);
                                deleteFilesThread.start();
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
            // Sends the whole selection to the renderer with media type "image"; an empty
            // selection only shows a toast.
            if (mSelectedItemInfos.size() > 0) {
                pushMultiMediaToDMR(mSelectedItemInfos, mMainView,
                        "image");
            } else {
                DlnaApplication.showToast(R.string.no_selected_file, 0);
            }
        } else if (v == mCloudUpLoadBtnLayout) {
            if (!NetworkIpUtil.checkNetworkStatus(getActivity()
                    .getBaseContext())) {
                DlnaApplication.showToast(R.string.wifi_isoff,0);
            } else {
                if (DlnaApplication.isLoadingByName == false) {

                    show_wait_dialog();
                    getGateWayIp();

                } else {
                    if (mSelectedItemInfos != null && mSelectedItemInfos.size()>0) {
                        showUploadDialog();

                        // The uid is fetched and stored on a worker thread, then a backupFiles
                        // request is sent whose reply goes to mBackUpHistoryCallBack.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                DlnaApplication.mUid = M660XmlParser
                                        .getInstance(getActivity()).getUid();
                                SharedPreferenceManager
                                        .getInstance()
                                        .putString("uid",
                                                DlnaApplication.mUid);

                                int type = 0;
                                String validFrom = "1";
                                String validTo = "sdjsdjfjdflsdj";

                                // The request parameter joins the three parts with '#', giving
                                // "1#0#" followed by validTo.
                                String inputparam = validFrom + "#" + type
                                        + "#" + validTo;
                                String uid = DlnaApplication.getUid();
                                // The static command counter is pre-incremented so this request
                                // gets a new id.
                                int cmd = ++MagicBoxClientActivityEvent.commandId;
                                M660XmlParser.getInstance(getActivity())
                                        .backupFiles(cmd, uid, inputparam,
                                                mBackUpHistoryCallBack);

                            }
                        }).start();

                    } else {
                        DlnaApplication.showToast(R.string.no_selected_file, 0);
                    }
                }
            }
        }

    }

    // Lazily creates the upload DAO.
    private void iniUploadImpl() {
        if (upLoadDAO == null) {
            upLoadDAO = new UpLoadDAOImpl(getActivity().getBaseContext());
        }
    }

    protected void gotoOtherAlbumActivity() {
        Intent intent = new Intent(getActivity(), OtherAlbumActivity.class);
        startActivity(intent);
    }

    /**
     * Sets mode 0 on the activity and helper, hides the edit and toolbar views, then clears the
     * selection.
     */
    protected void cancelEdit() {
        HomeActivity activity = (HomeActivity) getActivity();
        activity.setMordel(0);
        mFragmentContentHelper.setCurrentMode(0);
        mEditHandleLayout.setVisibility(View.GONE);
        mToolBar.setVisibility(View.GONE);
        mToolBarShadow.setVisibility(View.GONE);
        if (deviceId == -1) {
        }
        setSelectAllOrCancel(false);
    }

    /**
     * Selecting all marks every item and copies mDatas into mSelectedItemInfos; clearing unmarks
     * all items and empties both selection lists. In both cases the multiple-choice listener gets
     * mSelectedFiles.size(), and isNeedToRefresh is set to false before the adapter is notified.
     */
    protected void setSelectAllOrCancel(boolean isSelectedAll) {
        if (isSelectedAll) {
            setAllItemState(mDatas, true);
            mEditSelectAllButton.setText(getResources().getString(
                    R.string.cancle_select_all));
            mSelectedNum.setText("( " + mDatas.size() + " )");
            mSelectedItemInfos.clear();
            mSelectedItemInfos.addAll(mDatas);
        } else {
            setAllItemState(mDatas, false);
            mEditSelectAllButton.setText(getResources().getString(
                    R.string.select_all));
            mSelectedNum.setText("( 0 )");
            mSelectedFiles.clear();
            mSelectedItemInfos.clear();
        }
        mIsSelectedAll = isSelectedAll;
        onCancelMultipleChoiceClickListenr
                .onMultipleChoiceNumClick(mSelectedFiles.size());
        mGridViewAdapter.isNeedToRefresh = false;
        mGridViewAdapter.notifyDataSetChanged();
    }

    /**
     * Drags the footer bar with the finger on API 12+ and snaps it on release. The first
     * ACTION_MOVE only records the baseline and computes DIFF_DOWN as (header height + bar height)
     * divided by 124 dp in pixels: with header 150 px, bar 120 px and density 2 (248 px) this is
     * about 1.09. A later 10 px drag down moves the bar up by about 10.9 px, kept between
     * mTabBarY1 and mTabBarY2.
     */
    @TargetApi(14)
    private void handleTabBarHideOrShow(MotionEvent event, float downY,
            int headerHeight) {
        if (android.os.Build.VERSION.SDK_INT >= 12) {
            int action = event.getAction();
            float curTop = mOtherAlbumRL.getY();
            switch (action) {
            case MotionEvent.ACTION_DOWN:

                break;
            case MotionEvent.ACTION_MOVE:
                if (isFirstMove) {
                    preY = event.getRawY();
                    mTabBarY1 = mOtherAlbumRL.getTop();
                    mTabBarY2 = mOtherAlbumRL.getBottom() + MARTGIN_BOTTOM;
                    DIFF_DOWN = ((1.0f * (MARTGIN_BOTTOM + mTabBarHeihgt)) / (float) DensityUtils
                            .dip2px(getActivity(), 124));
                    isFirstMove = false;
                } else {
                    curY = event.getRawY();
                    distance = curY - preY;
                    preY = curY;
                    float desViewTop = curTop - DIFF_DOWN * distance;
                    if (desViewTop < (mTabBarY1 - 1)) {
                        mOtherAlbumRL.setY(mTabBarY1);
                    } else if (desViewTop >= mTabBarY2) {
                        mOtherAlbumRL.setY(mTabBarY2);
                    } else {
                        mOtherAlbumRL.setY(desViewTop);
                    }
                }
                break;
            // The last step's sign decides the snap, and the whole drag since downY decides only
            // when that last step was zero: upward slides the bar down by its height plus
            // headerHeight, downward brings it back to translation 0; the drag state is then reset
            // for the next gesture.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int totalDistance = (int) (event.getRawY() - downY);
                if (distance < 0 || (distance == 0.0f && totalDistance < 0)) {
                    final ViewPropertyAnimator va = mOtherAlbumRL.animate();
                    va.translationY(mTabBarHeihgt + headerHeight);
                    va.setStartDelay(10);
                } else if (distance > 0
                        || (distance == 0.0f && totalDistance > 0)) {
                    final ViewPropertyAnimator va = mOtherAlbumRL.animate();
                    va.translationY(0);
                    va.setStartDelay(10);
                }
                isFirstMove = true;
                distance = 0.0f;
                break;
            }

        }
    }

    @Override
    public void onAdapterViewTouch(View view, MotionEvent event) {
    }

    public void onViewTouch(MotionEvent event, int startY, int headerHeight) {
    }

    /**
     * Records the loaded device so onResume won't reload again, then refills mDatas in place. A
     * flag of 0 (local) needs a non-null result and a flag of 1 (remote) always takes it; an empty
     * result hides the grid with INVISIBLE.
     */
    @Override
    public void onLoaderFinish(List<PlayListItemInfo> datas) {
        if (mLastDeviceId != deviceId) {
            mLastDeviceId = deviceId;
        }
        mDatas.clear();
        if (mFragmentContentHelper.getDeviceFlag() == 0 && datas !=null && mDatas.isEmpty()) {
            if (datas.size() == 0) {
                mGridView.setVisibility(View.INVISIBLE);
            } else {
                mGridView.setVisibility(View.VISIBLE);
            }
            mDatas.addAll(datas);
            // The adapter is created only on the first result and wraps mDatas itself, so later
            // results need only notifyDataSetChanged.
            if (mGridViewAdapter == null) {
                mGridViewAdapter = new PhotoGridViewAdapter(getActivity(),
                        mDatas, mGridView);
                mGridView.setAdapter(mGridViewAdapter);
            }

            mGridViewAdapter.notifyDataSetChanged();

            // The saved position is restored once: after scrolling there it is reset to 0, so
            // later reloads don't jump.
            if (mFirstSelectedItem != 0
                    && mFragmentContentHelper.mDeviceFlag != -1) {
                mGridView.smoothScrollToPosition(mFirstSelectedItem);
                mFirstSelectedItem = 0;
            }
        } else if (mFragmentContentHelper.getDeviceFlag() == 1) {
            if (datas.size() == 0) {
                mGridView.setVisibility(View.INVISIBLE);
            } else {
                mGridView.setVisibility(View.VISIBLE);
            }
            mDatas.addAll(datas);
            if (mGridViewAdapter == null) {
                mGridViewAdapter = new PhotoGridViewAdapter(getActivity(),
                        mDatas, mGridView);
                mGridView.setAdapter(mGridViewAdapter);
            }
            mGridViewAdapter.notifyDataSetChanged();

            if (mFirstSelectedItem != 0
                    && mFragmentContentHelper.mDeviceFlag != -1) {
                mGridView.smoothScrollToPosition(mFirstSelectedItem);
                mFirstSelectedItem = 0;
            }
        }
    }

    /**
     * In mode 0 a tap opens the item only while isPlaying is false, so a double tap can't start
     * the player twice; onResume clears the flag. In mode 1 a tap toggles the item's checked state
     * and its checkbox and updates both selection lists.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        if (mFragmentContentHelper.getCurrentModel() == 0) {
            if(mGridViewAdapter.isPlaying==false){
              itemClick(parent,view,position,id);
              mGridViewAdapter.isPlaying = true;
             }
         }else if (mFragmentContentHelper.getCurrentModel() == 1) {
              PlayListItemInfo item = mDatas.get(position);

              ViewItemHolder itemHolder = (ViewItemHolder) view.getTag();

              if (item.getChecked() == false) {
                  item.setChecked(true);
                  // The contains check guards only the next statement, adding the item to
                  // mSelectedItemInfos; the path is added to mSelectedFiles either way.
                  if (!mSelectedFiles.contains(item.getItemNode().getData()))

                      mSelectedItemInfos.add(item);
                  mSelectedFiles.add(item.getItemNode().getData());
                  itemHolder.mCheckBox.setVisibility(View.VISIBLE);
              } else {
                  item.setChecked(false);
                  mSelectedFiles.remove(item.getItemNode().getData());
                  mSelectedItemInfos.remove(item);
                  itemHolder.mCheckBox.setVisibility(View.INVISIBLE);
              }

              // The count shown and sent to the listener is the size of mSelectedFiles, the path
              // list.
              setSelectedNum(mSelectedFiles.size());
              onCancelMultipleChoiceClickListenr
                .onMultipleChoiceNumClick(mSelectedFiles.size());
        }
    }

    @Override
    public int getSelectorFileNumber() {
        return mSelectedFiles.size();
    }

    /**
     * The player gets the start index, the device id string and IS_FROM_PLAYING set to false.
     */
    protected void gotoImagePlayer(int pos, String mDeviceId) {
        Intent intent = new Intent(getActivity(), ImagePlayerActivity.class);
        intent.putExtra("PLAY_INDEX", pos);
        intent.putExtra("CHOICED_DEVICE_ID", mDeviceId);
        intent.putExtra("IS_FROM_PLAYING", false);
        startActivity(intent);
    }

    /**
     * Holds per-view state for the base fragment: mode 0 means browsing and 1 means editing, and
     * the device flag is 0 for local (id -1) and 1 for any other device.
     */
    public static class PhotoFragmentContentHelper extends
            MediaBaseFragment.MediaFragmentContentHelper {
        /**
         * Public field set from saved state; it is separate from getDeviceFlag, which is derived
         * from mDeviceId each time.
         */
        public int mDeviceFlag = -1;
        int mCurrentMode = 0;
        /**
         * The same list object the fragment fills, so sizes reported here follow each load.
         */
        final List<PlayListItemInfo> mDatas;
        private String mQueryDir = null;

        public PhotoFragmentContentHelper(int deviceId, BaseFragment.DatasLoader loader,
                List<PlayListItemInfo> datas) {
            super(deviceId, loader);
            mDatas = datas;

        }

        public void setDeviceId(int deviceId) {
            this.mDeviceId = deviceId;
        };

        public void setCurrentMode(int mode) {
            mCurrentMode = mode;
        }

        @Override
        public int getCurrentModel() {
            return mCurrentMode;
        }

        @Override
        public int getDeviceFlag() {
            return mDeviceId == -1 ? 0 : 1;
        }

        @Override
        public int getMediaSortType() {
            return mSortType;
        }

        @Override
        public String getMediaType() {
            return "image";
        }

        @Override
        public String getTitle() {
            return mContext.getString(R.string.localmediaactivity_photo);
        }

        /**
         * Returns the title followed by the count, for example "<title>( 12 )" when getDataSize is
         * 12.
         */
        @Override
        public String getMediaFileCountTitle() {
            StringBuffer buffer = new StringBuffer();
            buffer.append(getTitle());
            buffer.append("( ");
            buffer.append(getDataSize());
            buffer.append(" )");
            return buffer.toString();
        }

        /**
         * For the local device this is the in-memory count; for a remote device it is the DB
         * total, which may exceed what has been paged in, and onScrollStateChanged uses that gap
         * to page.
         */
        @Override
        public int getDataSize() {
            return mDeviceId == -1 ? mDatas.size() : DBManager
                    .getTotalImageByDeviceId(mDeviceId);
        }

        @Override
        public int getCurrentDataSize() {
            return mDatas.size();
        }

        @Override
        public void refreshView(List<PlayListItemInfo> loadDatas) {
        }

        @Override
        public void onPostExecute(List<PlayListItemInfo> datas) {
        }

        @Override
        public void ShareOperationFinished() {
        }

        @Override
        public void ShareOperationStarted() {
        }

        /**
         * Releases cached bitmaps when a bitmap manager exists.
         */
        @Override
        public void clear() {
            if (mBitmapManager != null)
                mBitmapManager.clear();
            if (mImageDownloadManager != null) {
            }
        }

        @Override
        public String getStoreDir() {
            return null;
        }

        /**
         * Stores the query directory; onCreate sets it to mStoreDir ("/DCIM").
         */
        public void setStoreDir(String queryDir) {
            mQueryDir = queryDir;

        }
    }

    /**
     * Grid adapter over a list of PlayListItemInfo that fills recycled cells through a
     * ViewItemHolder and highlights a cell while it is pressed.
     */
    public static class GridViewAdapter extends BaseAdapter implements
            View.OnTouchListener {

        public boolean isPlaying = false ;
        final PhotoFragmentContentHelper mFragmentContentHelper;
        final IFilePathCollection mFilePathCollection;
        final List<PlayListItemInfo> mDatas;
        final Context mContext;
        final DisplayMetrics mDisplayMetrics ;
        final int mPaddingTop ;
        final int mPadding ;
        boolean isNeedToRefresh = true;
        int mThumbWidth;
        int mThumbHeight;

        public GridViewAdapter(Context context,
                PhotoFragmentContentHelper fragmentContentHelper,
                IFilePathCollection filePathCollection,
                List<PlayListItemInfo> datas) {
            this.mDatas = datas;
            this.mContext = context;
            this.mFragmentContentHelper = fragmentContentHelper;
            this.mFilePathCollection = filePathCollection;
            // The placeholder is decoded once per adapter and handed to setIconBitmap for every
            // cell.
            defaultIcon = BitmapFactory
                    .decodeResource( mContext .getResources(),
                            R.drawable.common_imageview_defaultimage_grid);
            mDisplayMetrics = context.getResources().getDisplayMetrics();
            // Converts dp to pixels with the screen density; at density 2, 7 dp gives 14 px and 3
            // dp gives 6 px.
            mPaddingTop = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, mDisplayMetrics);
            mPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, mDisplayMetrics);

            Resources r = mContext.getResources();
            // get width and height for the image list
            mThumbWidth =
                    r.getDimensionPixelSize(R.dimen.image_list_thumb_width);
            mThumbHeight =
                    r.getDimensionPixelSize(R.dimen.image_list_thumb_height);
        }

        @Override
        public int getCount() {
            return mDatas == null ? 0 : mDatas.size();
        };

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        };

        /**
         * Every row has id 0, so ids can't tell rows apart.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        Bitmap defaultIcon;

        /**
         * Inflates a cell and caches its child views in a ViewItemHolder tag only when no recycled
         * view is given; a recycled view reuses its tag.
         */
        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            final PlayListItemInfo item = mDatas.get(position);
            ViewItemHolder holder;
            if (convertView == null) {
                holder = new ViewItemHolder();
                convertView = View.inflate(mContext, R.layout.grid_icon_item,
                        null);
                holder.mImageIcon = (ImageView) convertView
                        .findViewById(R.id.imgdetail);
                holder.mCheckBox = (ImageView) convertView
                        .findViewById(R.id.imageCheckbox);
                holder.mFileShare = (ImageView) convertView
                        .findViewById(R.id.imageFileShare);
                holder.mUploadFlag = (ImageView) convertView
                        .findViewById(R.id.mUploadFlag);
                holder.mUploadBG = (ImageView) convertView
                        .findViewById(R.id.upload_border);
                holder.mBoardIcon = (ImageView) convertView
                        .findViewById(R.id.imgdetail_board);
                holder.mAboveDivider = convertView
                        .findViewById(R.id.above_divider);
                convertView.setTag(holder);
            } else {
                holder = (ViewItemHolder) convertView.getTag();
            }

            holder.mBoardIcon.setBackgroundResource(R.color.transparent);

            holder.position = position;
            // Only positions 0 to 3 show the divider above the cell.
            if(position < 4) {
                holder.mAboveDivider.setVisibility(View.VISIBLE);
            } else {
                holder.mAboveDivider.setVisibility(View.GONE);
            }
            // Any error from loading the icon or refreshing the markers is logged and the cell is
            // still returned, so one bad item doesn't break the grid.
            try {
                mFragmentContentHelper.setIconBitmap(item, holder.mImageIcon,
                        mContext.getResources(), defaultIcon);
                refreshItemView(item,holder);
            } catch (Throwable e) {
                DebugLog.w(TAG, e);
            }
            return convertView;
        }

        /**
         * Expects the item at index 0 and its holder at index 1; another order or fewer arguments
         * throws. It clears the share and upload markers and shows the checkbox only for checked
         * items.
         */
        public void refreshItemView(Object... object) throws Throwable {
            PlayListItemInfo item = (PlayListItemInfo) object[0];
            ViewItemHolder itemHolder = (ViewItemHolder) object[1];

            itemHolder.mFileShare.setImageBitmap(null);
            itemHolder.mUploadFlag.setImageBitmap(null);
            itemHolder.mUploadBG.setVisibility(View.GONE);
            itemHolder.mCheckBox.setVisibility(item.getChecked()?View.VISIBLE:View.INVISIBLE);
        }

        /**
         * Returns false so the touch still reaches normal click handling; only the background
         * changes.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundResource(R.color.hafl_alpha);

            } else {
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.color.transparent);

                }
            }
            return false;
        }

    }

    @Override
    public byte getInterestedEvents() {

        return 2;
    }

    /**
     * Filters the selection and starts the upload; it is called from the download callback and
     * from the duplicate-choice dialog, so every UI step goes through runOnUiThread. Without a
     * device IP it shows a toast and stops.
     */
    private void uploadFiles(boolean isSkip) {
         if(uploadDialog.isShowing()){
                uploadDialog.dismiss();
            }
        mIpString = DeviceFinderByATP.getInstance().getDeviceIp();
        if (mIpString == null || mIpString.equals("")) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    DlnaApplication.showToast(R.string.note_no_device,0);
                }
            });
            return;
        }

        localPaths = new ArrayList<String>();

        // With isSkip, selected files whose last path segment matches a remote name are dropped;
        // for example, remote ["a.jpg"] and selection /sdcard/DCIM/a.jpg and b.jpg leaves only
        // b.jpg. The i-- keeps the loop from skipping the item that moves into the removed slot.
        if (isSkip && mRemoteFileList != null) {
            for (final String uploadName : mRemoteFileList) {
                for (int i = 0; i < mSelectedItemInfos.size(); i++) {
                    PlayListItemInfo info = mSelectedItemInfos.get(i);
                    DLNAMediaInfo mediaInfo = info.getItemNode();
                    String path = mediaInfo.getData();
                    String name = path.substring(path.lastIndexOf('/') + 1);
                    if (uploadName.equals(name)) {
                        mSelectedItemInfos.remove(info);
                        i--;
                    }
                }
            }
        }
        // If filtering empties the selection, nothing is uploaded: edit mode ends and a toast says
        // so.
        if(mSelectedItemInfos.size()==0){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                   cancelEditMode();
                   DlnaApplication.showToast(R.string.no_fileupload,0);
                }
            });
        }else {
           for (int i = 0; i < mSelectedItemInfos.size(); i++) {
             localPaths.add(mSelectedItemInfos.get(i).getItemNode().getData());
           }

          // If the backup directory isn't known yet it is requested first, and
          // mUpLoadCommandCallBack starts the queue once the reply arrives; otherwise the files
          // are queued at once.
          mImageDir = M660XmlParser.getInstance(getActivity().getApplicationContext()).getImageBackUpDir();

           if (mImageDir == null || "".equals(mImageDir) || StringUtil.isEmpty(mImageDir)) {
              new Thread(new Runnable() {

              public void run() {
                //sdfsdf#0#skdjfldjfj#1
                String indataParam = "sdfsdf" + "#" + 0 + "#" + "skdjfldjfj" + "#" + mSelectedItemInfos.size();
                int cmd = ++MagicBoxClientActivityEvent.commandId;
                M660XmlParser.getInstance(getActivity().getApplicationContext())
                        .upLoadItem(cmd, DlnaApplication.getUid(), indataParam, mUpLoadCommandCallBack);
              }
            }).start();

           }else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UploadManager.getInstance().uploadFiles(localPaths, mImageDir, true,
                            SHARE_TO_OTHER_REQUEST_CODE);
                    cancelEditMode();
                    DlnaApplication.showToast(R.string.add_upload_list_message,0);
                }
            });
         }
       }
    }

    /**
     * Reply to the upLoadItem request sent by uploadFiles; a state of 100 re-reads the backup
     * directory and queues localPaths, and any other state shows an upload-error toast.
     */
    private M660XmlParser.UICallBackListener mUpLoadCommandCallBack = new M660XmlParser.UICallBackListener() {

      @Override
      public void onSuccessedSeq(int command, int cmdseq, int state) {
        if (100 == state) {
            mImageDir = M660XmlParser.getInstance(
                            getActivity().getApplicationContext())
                    .getImageBackUpDir();

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UploadManager.getInstance().uploadFiles(localPaths, mImageDir,
                            true, SHARE_TO_OTHER_REQUEST_CODE);
                    cancelEditMode();
                    DlnaApplication.showToast(R.string.add_upload_list_message,0);
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        DlnaApplication.showToast(R.string.upload_error,0);
                    }

                });

            }
        }

        // Maps the error through CommErrorStringUtil; only the two error kinds checked below show
        // a toast, and any other kind is dropped silently.
        @Override
        public void onError(int command, int cmdseq, int errorType) {
            CommErrorStringUtil.getCommErrorWhat(command, cmdseq,
            errorType, new CommErrorStringUtil.UICallBackErrorListener() {
                @Override
                public void onError(int command, int cmdseq,
                int errorType, int errorInfo) {
                if (errorInfo ==
                CommErrorStringUtil.ERROR_TYPE_UNKNOWN_ENSEND_NEXT) {
                getActivity().runOnUiThread(new Runnable() {
                public void run() {
                Toast.makeText(getActivity(),
                R.string.error_noknown, Toast.LENGTH_SHORT)
                .show();
                                            }
                });
                }
                if (errorInfo ==
                CommErrorStringUtil.ERROR_TYPE_UNREGISTER) {
                getActivity().runOnUiThread(new Runnable() {
                public void run() {
                Toast.makeText(getActivity(),
                R.string.error_unregister, Toast.LENGTH_SHORT)
                .show();
                }
                });
                }
                }
            });
        }
    };



    // 微信回调处理 微信分享回调
    public void onReq(BaseReq arg0) {

    }

    /**
     * Maps the share SDK's error code to a message string; any code other than OK, user cancel and
     * auth denied shows the unknown-error text.
     */
    @Override
    public void onResp(BaseResp resp) {

        int result = 0;
        switch (resp.errCode) {

        case BaseResp.ErrCode.ERR_OK:
            result = R.string.errcode_success;
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            result = R.string.errcode_cancel;
            break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
            result = R.string.errcode_deny;
            break;
        default:
            result = R.string.errcode_unknown;
            break;
        }
        Toast.makeText(getActivity(), result, Toast.LENGTH_LONG).show();

    }

    private final Handler mUpdateHandler = new Handler() {
        public void handleMessage(Message msg) {
        };
    };

     /**
      * Drives the backup-list step of the upload. A command-17 reply with status 100 downloads the
      * list; any other status ends the step with null, which goes on to uploadFiles(false). A
      * command-4 success re-reads and stores the uid and sends the backup request again with this
      * same listener.
      */
     M660XmlParser.UICallBackListener mBackUpHistoryCallBack = new M660XmlParser.UICallBackListener() {
            @Override
            public void onSuccessedSeq(int command, int cmdseq, int status) {
                if (command == 17) {
                    if (100 == status) {

                        String mBackUpHistory = M660XmlParser.getInstance(
                                getActivity()).getBackupListPath();
                        DownLoadFileUtil downLoadFile = new DownLoadFileUtil();
                        downLoadFile.setCallBack(mDownLoadCallBack);
                        downLoadFile.setDownLoadDirPath(mDownLoadDir);
                        Log.d(TAG,
                                ".....Environment.getExternalStorageDirectory().getPath() = "
                                        + Environment.getExternalStorageDirectory().getPath());
                        FileInfo info = new FileInfo();
                        info.setFileName(PhotoFragmet.URLPREFIX + (mIpString = DeviceFinderByATP.getInstance().getDeviceIp()) + mBackUpHistory);
                        ArrayList<FileInfo> filelist = new ArrayList<FileInfo>();
                        filelist.add(info);
                        Log.d(TAG, "....info.getFileName() = "
                                + info.getFileName());
                        downLoadFile.setDownLoadList(filelist);
                        downLoadFile.startDownLoad();
                    } else {
                        mDownLoadCallBack.onDownLoadFinish(null);
                    }
                } else if (command == 4) {
                        DlnaApplication.mUid = M660XmlParser.getInstance(getActivity()).getUid();
                        SharedPreferenceManager.getInstance().putString("uid", DlnaApplication.mUid);

                        int type = 0;
                        String validFrom = "1";
                        String validTo = "sdjsdjfjdflsdj";

                        String inputparam = validFrom + "#" + type + "#" + validTo;
                        String uid = DlnaApplication.getUid();
                        int cmd = ++MagicBoxClientActivityEvent.commandId;
                        M660XmlParser.getInstance(getActivity()).backupFiles(cmd, uid, inputparam, mBackUpHistoryCallBack);

                 }
        }

            @Override
            public void onError(int command, int cmdseq, int errorType) {
                Log.d(TAG, " command = " + command + ", cmdseq = "
                        + cmdseq + " , errorType = " + errorType);
                // For command 17, error type 105 starts a magicLogin whose reply also comes here;
                // any other command-17 or command-4 error ends the step with null.
                if (command == 17) {

                    if (errorType == 105) {

                        String username = DlnaApplication.mUserName;
                        String indataparam = "123456#12111111#";
                        M660XmlParser
                                .getInstance(getActivity())
                                .magicLogin(
                                        ++MagicBoxClientActivityEvent.commandId,
                                        username, indataparam,
                                        mBackUpHistoryCallBack);
                    } else {

                        mDownLoadCallBack.onDownLoadFinish(null);
                    }
                }else if (command == 4) {
                    mDownLoadCallBack.onDownLoadFinish(null);
                }
            }
        };

        /**
         * Decides whether to offer skipping files already on the box; every path that doesn't show
         * the choice dialog calls uploadFiles(false), so the upload still goes ahead.
         */
        DownLoadFileUtil.DownLoadCallback mDownLoadCallBack = new DownLoadFileUtil.DownLoadCallback(){

            @Override
            public void onDownLoadFinish(ArrayList<FileInfo> mFileInfoList) {
                if (mFileInfoList != null&&mFileInfoList.size() > 0) {
                    int downloadState = mFileInfoList.get(0).getState();
                    Log.i(TAG, "downloadState = " + downloadState);
                    // Only download state 6 leads to reading the file; it is read from
                    // mDownLoadDir plus the last segment of the downloaded URL.
                    if (6 == downloadState) {
                        Log.d(TAG,".....download xml success....start read xml");
                        String filepathname = mFileInfoList.get(0).getFileName();
                        String filename = filepathname.substring(filepathname
                                .lastIndexOf('/') + 1);
                        Log.i(TAG, "path = " + mDownLoadDir
                                + File.separator + filename);
                        mRemoteFileList =new UpLoadDataUtil().getUploadedFileName(mDownLoadDir
                                        + File.separator + filename);

                        if (mRemoteFileList!=null) {
                          Log.i(TAG,
                                "mRemoteFileList.size()="
                                        + mRemoteFileList.size());

                          if (mRemoteFileList.size() > 0) {
                            // Counts how many selected files are already uploaded; only a count
                            // above 0 dismisses the wait dialog and asks the user.
                            int uploadedNum = getUploadedNum(mRemoteFileList,mSelectedItemInfos);
                            Log.i(TAG, "uploadedNum=" + uploadedNum);
                            if (uploadedNum > 0) {
                                if(uploadDialog.isShowing()){
                                    uploadDialog.dismiss();
                                }
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // This local dialog is separate from the uploadDialog
                                        // field dismissed above; it shows the selected count and
                                        // the uploaded count.
                                        UploadAlertDialog uploadDialog = new UploadAlertDialog(getActivity());
                                        uploadDialog.setContentText(mSelectedItemInfos.size(), uploadedNum);
                                        uploadDialog.setBtnListener(new UploadAlertDialog.OnBtnClickListener() {
                                             public void leftClick(Dialog dialog, View view) {
                                                // The left button uploads everything, and the right
                                                // button skips names found in mRemoteFileList.
                                                uploadFiles(false);
                                                if (dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }
                                            }

                                            public void rigntClick(Dialog dialog, View view) {
                                                uploadFiles(true);
                                                if (dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }
                                            }

                                            public void onCancel(DialogInterface dialog) {

                                            }
                                        });
                                        uploadDialog.show();
                                    }
                                });
                            } else {
                                uploadFiles(false);
                            }
                        } else {

                            uploadFiles(false);
                        }


                      } else {

                        uploadFiles(false);
                    }
                }else {
                      uploadFiles(false);
                }
            }else {
                  uploadFiles(false);

              }
            }
        };
}
