/*
 * Lists the device's photo albums from the media store, opens one album into a photo grid, and
 * lets the user select photos to share, delete, push to a renderer or upload to a disk box. Album
 * rows come from mAllOtherAlbumList. Tapping a row fills mCurrentAlbumImageList in place, and that
 * same list is held by the content helper and the grid adapter, so refilling it and notifying the
 * adapter redraws the grid. Touch events on either view are routed through mGridViewTouchListner
 * into handleTopBarHideOrShow, which slides the top bar and the visible view together. The
 * helper's mode (0 browsing, 1 editing) decides what a tap does. onCreateView must run initView,
 * initData and initEvent in that order, because each step uses what the step before it built.
 */
package com.huawei.android.ttshare.ui.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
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
import com.huawei.android.ttshare.db.DLNAProvider;
import com.huawei.android.ttshare.info.DLNAImageInfo;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.listener.CancelEditAnimationListener;
import com.huawei.android.ttshare.magicbox.CommErrorStringUtil;
import com.huawei.android.ttshare.magicbox.DeviceFinderByATP;
import com.huawei.android.ttshare.magicbox.M660XmlParser;
import com.huawei.android.ttshare.player.DragToDMRListener;
import com.huawei.android.ttshare.player.ListDragToDMRListener;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.player.PlayingInfo;
import com.huawei.android.ttshare.ui.ImagePlayerActivity;
import com.huawei.android.ttshare.ui.OtherAlbumActivity;
import com.huawei.android.ttshare.ui.view.CustomGridView;
import com.huawei.android.ttshare.ui.view.CustomListView;
import com.huawei.android.ttshare.ui.view.EspeciallyAlertDialog;
import com.huawei.android.ttshare.ui.view.MagicBoxClientActivityEvent;
import com.huawei.android.ttshare.ui.view.OversrollGridView;
import com.huawei.android.ttshare.ui.view.ViewItemHolder;
import com.huawei.android.ttshare.ui.vo.OtherAlbumVO;
import com.huawei.android.ttshare.util.DLNAInfoUtil;
import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.util.Utils;
import com.huawei.android.ttshare.util.cache.ImageDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lets the class call view APIs from level 11 and 12, such as setY and animate; the layout code
 * checks Build.VERSION.SDK_INT before most of these calls.
 */
@SuppressLint("NewApi")
public class OtherAlbumFragment extends LocalBaseFragment implements
        View.OnClickListener {

    /**
     * Log tag used by the DebugLog calls in this class; loadItemList logs with the same literal.
     */
    private static final String TAG = "OtherAlbumActivity";

    /**
     * Root view inflated from fragment_other_album; every findViewById in initView goes through
     * it.
     */
    protected View mMainView;

    protected RelativeLayout mTopbarLL;

    private RelativeLayout mContentLL;

    protected RelativeLayout mToolbarLL;

    /**
     * Shown together with mToolbarLL when edit mode starts and hidden again in cancelEdit.
     */
    private LinearLayout mFooterbarLL;

    private TextView mCurrentTitle;

    /**
     * Shows the selection count in the form "( n )", set by setSelectedNum and
     * setSelectAllOrCancel.
     */
    private TextView mSelectedCount;

    /**
     * Its visibility is controlled only by resetEditButton and by its own click, which hides it
     * while edit mode is on.
     */
    protected Button mEditButton;

    /**
     * Made fully opaque in initView when DlnaApplication.isHasDisk is set; its click handler
     * checks the same flag again before uploading.
     */
    protected ImageButton mCloudUpLoadBtn;

    /** 共享 **/
    protected ImageButton mShareToOtherBtn;

    protected ImageButton mDeleteBtn;

    protected ImageButton mPushBtn;

    private ImageView mBackButton;

    /**
     * cancelEditMode and doBack both leave edit mode by clicking this button, so cancelEdit is the
     * one exit path from editing.
     */
    protected Button mEditCancelButton;

    /**
     * Its label switches between select_all and cancle_select_all and follows mIsSelectedAll.
     */
    protected Button mEditSelectAllButton;

    /** A collection containing all the images in the current folder */
    private List<PlayListItemInfo> mCurrentAlbumImageList;

    private CustomListView mOtherAlbumListView;

    private CustomGridView mOtherPhotoGridView;

    /** GridView's Adapter */
    protected PhotoFragmet.GridViewAdapter mOtherPhotoGridViewAdapter;

    private Resources mResources;

    /** The manager used to download the image */
    private ImageDownloadManager mBitmapManager;

    /**
     * Kept from onCreateView so the album adapter can inflate rows later.
     */
    private LayoutInflater mInflater;

    /**
     * The view types: the album list or the photo grid of one album
     */
    private static int VIEW_TYPE_ALBUM = 0x100;

    private static int VIEW_TYPE_PHOTOLIST = 0x101;

    /**
     * Starts as VIEW_TYPE_ALBUM in initData, becomes VIEW_TYPE_PHOTOLIST on an album tap, and goes
     * back to album in doBack.
     */
    private int mViewType;

    /**
     * Never changed in this class, so the content helper is always built with -1.
     */
    private int mDeviceId = -1;

    /**
     * Created in initEvent for dragging a whole album row onto a renderer; its window is closed in
     * onPause.
     */
    private ListDragToDMRListener mAlbumPushListener;

    /**
     * Created in initEvent for dragging one grid photo onto a renderer; its window is closed in
     * onPause.
     */
    private DragToDMRListener mDragToDMRListener;

    /**
     * Indicates whether there is the first move event on the list. Used to
     * avoid hide invalid TopBar.
     */
    private boolean mIsFirstMove = true;

    /**
     * Indicates whether the top toolbar can be hidden when operator scroll the
     * list view to make sure that the action is top/down instead of left/right.
     */
    private boolean mCanScrolled = false;

    /** The flag denotes whether select all items */
    private boolean mIsSelectedAll = false;

    /** The property stores the first press point of Y axis */
    private int mStartY = -1;

    /** The property stores the first press point of X axis */
    private int mStartX = 0;

    /**
     * The property indicate the acceptant offset before it can be thought as a
     * move action instead of ordinal click event
     */
    private int mTouchSlop = -1;

    /**
     * Shown only while the top bar is fully visible; hidden whenever the bar is partly or fully
     * slid away.
     */
    private ImageView mShadowLine;

    private static int THUMB_DEFAULT_WIDTH = 72;

    private static int THUMB_DEFAULT_HEIGHT = 72;

    /**
     * Positions map to keys through keySet().toArray(), so row order is the map's iteration order.
     * getItem, getItemId and the album push listener all depend on that same order, so the map
     * must not change between a layout and a click.
     */
    private Map<String, OtherAlbumVO> mAllOtherAlbumList;

    /* 手势操作 */
    public GestureDetector mGestureDetector;

    /**
     * Its current model is 0 while browsing and 1 while editing; item clicks, drag checks and the
     * touch listener all branch on it.
     */
    private PhotoFragmet.PhotoFragmentContentHelper mOtherFragmentContentHelper;

    /**
     * Passed to the media store query in getOtherAlbumListFromMediaStore.
     */
    private static String CAMERA_FOLDER_PATH = "/DCIM/";

    /**
     * Start of the thumbnail cache key; for media id 42 the album adapter asks for
     * "LOCAL_image42".
     */
    public static final String THUMBNAILS_LOCAL_PREFIX = "LOCAL_";

    /** The previous Y position of the touch */
    private float mPreY;

    private float mCurY;

    private float downY;

    /**
     * Last per-move change in Y; its sign on ACTION_UP decides whether the bar hides or shows, and
     * it is reset to 0 after each gesture.
     */
    private float distance;

    private int failedNum = 0;

    private int successNum = 0;

    /**
     * Passed to getActivity().startActivityForResult, so the share result goes to the hosting
     * activity rather than to this fragment.
     */
    public static final int SHARE_TO_OTHER_REQUEST_CODE = 3;

    /**
     * Adapter for the album list; every call reads mAllOtherAlbumList directly, so
     * notifyDataSetChanged after the map changes is enough to refresh it.
     */
    BaseAdapter mAlbumAdapter = new BaseAdapter() {
        // Decoded once on first use and then reused as the placeholder for every row's thumbnail.
        private Bitmap defaultIcon;

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            // Standard holder reuse: a new row is inflated only when there is no recycled view,
            // and the holder is kept in the row's tag.
            Holder mHolder;
            if (convertView == null) {
                mHolder = new Holder();
                convertView = mInflater.inflate(R.layout.other_album_list_item,
                        parent, false);
                mHolder.mIconImageView = (ImageView) convertView
                        .findViewById(R.id.imageview_other_album_icon);
                mHolder.mAlbumNameTextView = (TextView) convertView
                        .findViewById(R.id.textview_other_album_name);
                mHolder.mAlbumNumTextView = (TextView) convertView
                        .findViewById(R.id.textview_other_album_num);
                convertView.setTag(mHolder);
            } else {
                mHolder = (Holder) convertView.getTag();
            }
            // The bucket id is stored on the name view so mAlbumItemClickListener can read it back
            // from the tapped row and load that album.
            mHolder.mAlbumNameTextView.setTag(getItem(position).getBucketId());
            mHolder.mAlbumNameTextView.setText(getItem(position).getBucketName());
            mHolder.mAlbumNumTextView.setText(String.format(
                    getResources().getString(R.string.other_album_count_num),
                    getItem(position).getSize()));
            // Decoding is lazy because mResources is set in initData, which runs before the list
            // can ask for any rows.
            if (defaultIcon == null) {
                defaultIcon = BitmapFactory.decodeResource(mResources,
                        R.drawable.common_imageview_defaultimage_grid);
            }

            // A thumbnail is requested only when the album has a first photo path; the else branch
            // resets the icon so a recycled row does not keep another album's picture.
            if (getItem(position).getFirstPhotoPath() != null
                    && !getItem(position).getFirstPhotoPath().isEmpty()) {

                String thumbId = THUMBNAILS_LOCAL_PREFIX + "image"
                        + getItem(position).getFirstPhotoMediaId();
                // The media id is parsed with Integer.parseInt, so an id that is not a number
                // throws NumberFormatException here.
                mBitmapManager.getLocalThumbNails(
                        thumbId,
                        Integer.parseInt(getItem(position).getFirstPhotoMediaId()),
                        "image", getItem(position).getFirstPhotoPath(),
                        mHolder.mIconImageView, mResources, defaultIcon);

            } else {
                mHolder.mIconImageView
                        .setImageResource(R.drawable.common_imageview_defaultimage_grid);
            }
            // Rows alternate in color: even positions get setbg(0) and odd ones setbg(1), and each
            // row gets a new drawable.
            convertView
                    .setBackgroundDrawable((position % 2) == 0 ? setbg(0) : setbg(1));

            return convertView;
        }

        // Type 1 uses the selector background color when not pressed; any other type uses the
        // plain album color. Both use list_foucs when pressed. The pressed state is added first
        // because StateListDrawable uses the first state set that matches, and the empty set
        // matches every state.
        public StateListDrawable setbg(int type) {
            Integer[] mBGC = {
                R.color.photo_other_album_selector_bgcolor,
                R.color.photo_other_album_bgcolor, R.drawable.list_foucs
            };
            Drawable unpress, pressed;
            StateListDrawable bg = new StateListDrawable();
            if (type == 1) {
                unpress = getResources().getDrawable(mBGC[0]);

                pressed = getResources().getDrawable(mBGC[2]);

            } else {
                unpress = getResources().getDrawable(mBGC[1]);

                pressed = getResources().getDrawable(mBGC[2]);
            }
            bg.addState(new int[] {
                android.R.attr.state_pressed
            }, pressed);
            bg.addState(new int[]{}, unpress);
            return bg;
        }

        @Override
        public long getItemId(int position) {
            // Parses the map key at this position as a long; a key of "123456" gives id 123456,
            // and a key that is not a number throws.
            return Long.parseLong(mAllOtherAlbumList.keySet().toArray()[position]
                    .toString());
        }

        @Override
        public OtherAlbumVO getItem(int position) {
            // Calls keySet().toArray() again each time, so it gives the same album as getItemId
            // only while the map does not change.
            return mAllOtherAlbumList.get(mAllOtherAlbumList.keySet().toArray()[position]);
        }

        @Override
        public int getCount() {
            return mAllOtherAlbumList.size();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.i(TAG, "onCreate-----");
    }

    /**
     * initView must come first because initData writes into mCurrentTitle, and initEvent attaches
     * adapters that initData creates.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        DebugLog.i(TAG, "onCreateView-----");
        mMainView = inflater.inflate(R.layout.fragment_other_album, container, false);
        mInflater = inflater;
        initView();
        initData();
        initEvent();
        return mMainView;
    }

    /**
     * Looks up every view, places the list and grid below the top bar, and reads the touch slop.
     */
    private void initView() {
        /* 按键实例化 */
        mTopbarLL = (RelativeLayout) mMainView.findViewById(R.id.other_album_topbar_layout);
        mContentLL = (RelativeLayout) mMainView.findViewById(R.id.content_RL);
        mToolbarLL = (RelativeLayout) mMainView.findViewById(R.id.other_album_toolbar_layout);
        mFooterbarLL = (LinearLayout) mMainView.findViewById(R.id.other_album_footer_layout);

        mBackButton = (ImageView) mMainView.findViewById(R.id.other_album_topbar_back);
        /* 控件实例化 */
        mShadowLine = (ImageView) mMainView.findViewById(R.id.bar_shadow);
        mCurrentTitle = (TextView) mMainView.findViewById(R.id.other_album_topbar_title);
        mSelectedCount = (TextView) mMainView.findViewById(R.id.other_album_toolbar_content_media_num);
        mEditButton = (Button) mMainView.findViewById(R.id.other_album_toolbar_edit);
        mEditCancelButton = (Button) mMainView.findViewById(R.id.other_album_topbar_cancel);
        mEditSelectAllButton = (Button) mMainView.findViewById(R.id.other_album_topbar_select_all);
        mOtherAlbumListView = (CustomListView) mMainView.findViewById(R.id.listview_other_album);
        mOtherPhotoGridView = (CustomGridView) mMainView.findViewById(R.id.gridview_other_photo);
        mCloudUpLoadBtn = (ImageButton) mMainView.findViewById(R.id.edit_cloud);
        mShareToOtherBtn = (ImageButton) mMainView.findViewById(R.id.edit_share);
        mDeleteBtn = (ImageButton) mMainView.findViewById(R.id.edit_delete);
        mPushBtn = (ImageButton) mMainView.findViewById(R.id.edit_push);
        if (DlnaApplication.isHasDisk) {
            mCloudUpLoadBtn.setAlpha(1.0f);
        }
        /* 初始化Header、Footer的位置隐藏 */
        if (mTopbarLL.getMeasuredHeight() == 0) {
            mTopbarLL.measure(0, 0);
            if (Build.VERSION.SDK_INT < 12) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.topMargin = mTopbarLL.getMeasuredHeight();
                mOtherAlbumListView.setLayoutParams(params);
                mOtherPhotoGridView.setLayoutParams(params);
            } else {
                mOtherAlbumListView.setY(mTopbarLL.getMeasuredHeight());
                mOtherPhotoGridView.setY(mTopbarLL.getMeasuredHeight());
            }
        }
        mTouchSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();
    }

    /**
     * Data is reloaded only after initData has built the helper and the base class has a loader.
     * Clearing isPlaying lets a grid tap open the player again after the user returns.
     */
    @Override
    public void onResume() {
        DebugLog.i(TAG, "onResume-----");
        if(mOtherFragmentContentHelper !=null && asyncTaskLoader!=null){
            loadDatas();
        }
        if(mOtherPhotoGridViewAdapter!=null){
            mOtherPhotoGridViewAdapter.isPlaying =false;
        }
        super.onResume();
    }

    /**
     * Sets the start state: album view, default title, the album map from the media store, and an
     * empty photo list shared with a new content helper in browse mode (0) and a new grid adapter.
     */
    private void initData() {
        mViewType = VIEW_TYPE_ALBUM;
        mCurrentTitle.setText(getResources().getString(R.string.other_album_default_title));
        mResources = getResources();
        mBitmapManager = ImageDownloadManager.getInstance();
        mAllOtherAlbumList = new HashMap<String, OtherAlbumVO>();
        mCurrentAlbumImageList = new ArrayList<PlayListItemInfo>();
        mAllOtherAlbumList = getOtherAlbumListFromMediaStore();
        // The helper is registered with the base class through setFragmentContentHelper, so
        // edit-mode logic there uses the same photo list.
        mOtherFragmentContentHelper=new PhotoFragmet.PhotoFragmentContentHelper(mDeviceId,mLoader, mCurrentAlbumImageList);
        setFragmentContentHelper(mOtherFragmentContentHelper);
        mOtherFragmentContentHelper.setCurrentMode(0);
        mOtherPhotoGridViewAdapter = new PhotoFragmet.GridViewAdapter(getActivity(),
                mOtherFragmentContentHelper, mFileCollection,mCurrentAlbumImageList);
    }

    /**
     * The download manager is set to null only after super.onDestroy has run.
     */
    @Override
    public void onDestroy() {
        DebugLog.i(TAG, "onDestroy-----");

        super.onDestroy();
        mBitmapManager = null;
    }

    /**
     * Initialize the events on all the buttons and AbsListView.
     */
    private void initEvent() {
        /* 按键触发事件 */
        mCurrentTitle.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
        mEditButton.setOnClickListener(this);
        mEditCancelButton.setOnClickListener(this);
        mEditSelectAllButton.setOnClickListener(this);
        mShareToOtherBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        mPushBtn.setOnClickListener(this);
        mCloudUpLoadBtn.setOnClickListener(this);

        mOtherAlbumListView.setAdapter(mAlbumAdapter);
        mOtherAlbumListView.setOnItemClickListener(mAlbumItemClickListener);
        mOtherAlbumListView.setOnAdapterViewTouchListener(mGridViewTouchListner);
        mOtherPhotoGridView.setAdapter(mOtherPhotoGridViewAdapter);
        mOtherPhotoGridView.setOnScrollListner(mOtherPhotoGridViewScrollListener);
        mOtherPhotoGridView.setOnItemClickListener(mOtherPhotosItemClickListener);
        mOtherPhotoGridView.setOnAdapterViewTouchListener(mGridViewTouchListner);

        // Pushes the grid photo that was dragged onto the renderer chosen last.
        mDragToDMRListener = new DragToDMRListener(getActivity(),mOtherPhotoGridView) {

            @Override
            public void loadPlaylist() {
                // The playlist is the live album list, not a copy, and playback starts at the
                // dragged position.
                List<PlayListItemInfo> playList = mCurrentAlbumImageList;
                MediaPlayerManager.getInstance().setPlaylist(
                        1,
                        String.valueOf(GlobalVariables.getLastPushDMR()),
                        getSelectedPosition(), playList);
                MediaPlayerManager.getInstance().pushToDMR(
                        GlobalVariables.getLastPushDMR(),
                        getSelectedPosition(), false, false,
                        ImagePlayerActivity.class);
            }

            @Override
            public boolean isCanPushToDMR(View view, int position) {
                // Dragging a photo to a renderer is allowed only in browse mode; while editing,
                // the check returns false.
                return mOtherFragmentContentHelper.getCurrentModel() == 0;
            }

            @Override
            public void showTopAlertMessage(int resId) {
                ((OtherAlbumActivity) getActivity()).showTipsOnTop(resId);
            }
        };
        // Pushes a whole album row onto the renderer chosen last, starting from its first photo.
        mAlbumPushListener = new ListDragToDMRListener(getActivity(),
                mOtherAlbumListView) {

            @Override
            public boolean loadPlaylist() {

                boolean result = true;
                // The album is found by the dragged row's position through the same keySet order
                // the adapter uses, and its photos are loaded fresh from the media store.
                List<PlayListItemInfo> playList = loadItemList(mAllOtherAlbumList.keySet().toArray()[getSelectedPosition()].toString());
                // An empty album pushes nothing, shows push_list_null and returns false.
                if (playList.size() > 0) {
                    MediaPlayerManager.getInstance().setPlaylist(
                            1,
                            String.valueOf(GlobalVariables.getLastPushDMR()),
                            0, playList);
                    MediaPlayerManager.getInstance().pushToDMR(
                            GlobalVariables.getLastPushDMR(), 0, true, false,
                            ImagePlayerActivity.class);
                } else {
                    showToast(getResources().getString(R.string.push_list_null),
                            Toast.LENGTH_SHORT);
                    result = false;
                }
                return result;
            }

            @Override
            public boolean isCanPushToDMR(View view, int position) {
                // Any album row can be dragged, whatever the edit mode.
                return true;
            }

            @Override
            public void showTopAlertMessage(int resId) {
                ((OtherAlbumActivity) getActivity()).showTipsOnTop(resId);
            }
        };
    }

    /**
     * Closes both drag windows before pausing so no drag overlay stays on screen.
     */
    @Override
    public void onPause() {
        DebugLog.i(TAG, "onPause-----");
        if (mDragToDMRListener != null) {
            mDragToDMRListener.closeWindow();
        }
        if (mAlbumPushListener != null) {
            mAlbumPushListener.closeWindow();
        }
        super.onPause();
    }

    /**
     * Posts the work to mHandler, so the list and views change on that handler's thread whatever
     * thread reported. With needToRefresh set, the items in mSelectedItemInfos are removed from
     * the shared photo list before the grid refreshes and the selections are cleared. Edit mode
     * ends in both cases.
     */
    @Override
    protected void notifiedUIChange(final boolean needToRefresh) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (needToRefresh) {
                    mCurrentAlbumImageList.removeAll(mSelectedItemInfos);

                    mOtherPhotoGridViewAdapter.isNeedToRefresh = needToRefresh;
                    mOtherPhotoGridViewAdapter.notifyDataSetChanged();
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
     * Reset the edits on the topbar(show edit button and hide
     * cancel&selectAll) and toolbar to the same state as the beginning
     */

    @Override
    public void cancelEditMode() {
        // Goes through the cancel button's click, so leaving edit mode follows the same path as a
        // user tap.
        mEditCancelButton.performClick();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The listener which hides or shows the top bar when the list is moved
     * vertically.
     */
    DragToDMRListener.OnAdapterViewTouchListner mGridViewTouchListner = new DragToDMRListener.OnAdapterViewTouchListner() {

        @Override
        public void onAdapterViewTouch(View view, MotionEvent event) {
            if (mCanScrolled) {
                /* 如果不是在编辑模式中移动list view，当隐藏/显示Topbar & Toolbar */
                if (mOtherFragmentContentHelper.getCurrentModel() != 1) {
                    handleTopBarHideOrShow(event, mStartY);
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
                        int delayY = (int) (event.getRawY() - mStartY);
                        if (Math.abs(event.getRawX() - mStartX) < Math.abs(delayY)
                                && Math.abs(delayY) > mTouchSlop) {
                            mCanScrolled = true;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /** 监听处理相片的点击操作 */
    AdapterView.OnItemClickListener mOtherPhotosItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parentView, View view,
                int position, long id) {
            if (mOtherFragmentContentHelper.getCurrentModel() == 0) {
                if (!mOtherPhotoGridViewAdapter.isPlaying) {
                    // The playlist is a copy, so later changes to the album list do not change
                    // what the player was given.
                    List<PlayListItemInfo> playList = new ArrayList<PlayListItemInfo>();
                    PlayListItemInfo currentItemInfo = new PlayListItemInfo();
                    playList.addAll(mCurrentAlbumImageList);
                    String playUrlString = playList.get(position).getItemNode().getData();
                    DebugLog.d(TAG, "playMediaItem*index/playList.size=====" + position + "/" + playList.size());
                    String deviceId = "-1";
                    List<PlayingInfo> infos = MediaPlayerManager.getInstance()
                            .getPlayingInfo();
                    // Looks for an image entry among what is playing now; when more than one
                    // matches, the last one sets deviceId and currentItemInfo. If none matches,
                    // deviceId stays "-1".
                    if (infos != null) {
                        for (PlayingInfo playingInfo : infos) {
                            if (playingInfo.getPlayListItemInfo() != null
                                    && "image".equals(playingInfo
                                            .getPlayListItemInfo().getItemMediaType())) {
                                deviceId = playingInfo.getDeviceId();
                                currentItemInfo = playingInfo
                                        .getPlayListItemInfo();
                            }
                        }
                    }
                    String currentUrl = null;
                    boolean isPlayingNow=false;
                    if (currentItemInfo.getItemNode() != null
                            && currentItemInfo.getItemNode().getData() != null) {
                        currentUrl = currentItemInfo.getItemNode().getData();
                    }
                    // The player is told it is resuming only when the tapped photo's path equals
                    // the path of the image already playing.
                    if(currentUrl != null && currentUrl.equals(playUrlString)){
                        isPlayingNow = true;
                    }
                    MediaPlayerManager.getInstance().setPlaylist(
                            1, deviceId,
                            position, playList);
                    // Set before the activity starts so a second quick tap is ignored until
                    // onResume clears the flag.
                    mOtherPhotoGridViewAdapter.isPlaying = true;
                    gotoImagePlayer(position, deviceId,isPlayingNow);
                }
            } else {
                PlayListItemInfo item = mCurrentAlbumImageList.get(position);
                ViewItemHolder itemHolder = (ViewItemHolder) view.getTag();
                // mSelectedFiles holds paths and mSelectedItemInfos holds items; both are added to
                // or removed from together so their sizes stay equal, and the count label follows
                // mSelectedFiles.
                if (!item.getChecked()) {
                    item.setChecked(true);
                    mSelectedFiles.add(item.getItemNode().getData());
                    mSelectedItemInfos.add(item);
                    itemHolder.mCheckBox
                            .setImageResource(R.drawable.icon_checkbox_share);
                } else {
                    item.setChecked(false);
                    mSelectedFiles.remove(item.getItemNode().getData());
                    mSelectedItemInfos.remove(item);
                    itemHolder.mCheckBox
                            .setImageResource(R.drawable.icon_checkbox_unshare);
                }
                setSelectedNum(mSelectedFiles.size());
            }
        }
    };

    /**
     * Listener that opens the clicked album and shows its photos in the grid
     * view.
     */
    AdapterView.OnItemClickListener mAlbumItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            mOtherAlbumListView.setVisibility(View.GONE);
            mOtherPhotoGridView.setVisibility(View.VISIBLE);
            mViewType = VIEW_TYPE_PHOTOLIST;
            // With false, the edit button stays visible only on levels below 12; on 12 and above
            // it shows once the bar is slid away.
            resetEditButton(false);
            /* 更新title */
            mCurrentTitle.setText(((Holder) view.getTag()).mAlbumNameTextView.getText()
                    .toString());

            mCurrentAlbumImageList.clear();
            // Reads the bucket id that getView stored on the name view's tag, so the album loaded
            // is the one whose row was tapped.
            mCurrentAlbumImageList.addAll(loadItemList(((Holder) view.getTag()).mAlbumNameTextView.getTag()
                    .toString()));
            mOtherPhotoGridViewAdapter.notifyDataSetChanged();
            /* 修正Edit Button, list view与grid view的位置 */
            if (Build.VERSION.SDK_INT > 12) {
                mTopbarLL.animate().translationY(0);
                ViewPropertyAnimator va = mOtherPhotoGridView.animate();
                va.translationY(mTopbarLL.getMeasuredHeight());
            }
            mShadowLine.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Listener that marks the grid adapter for refresh when the scroll state
     * changes
     */
    OversrollGridView.OnScrollListner mOtherPhotoGridViewScrollListener = new OversrollGridView.OnScrollListner() {

        @Override
        public void onScrollStateChanged(AbsListView makeView, int scrollState) {
            mOtherPhotoGridViewAdapter.isNeedToRefresh = true;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * End of the upload to the box: the progress dialog goes and the cloud button works again; a
     * failed file is told by a toast.
     */
    private DoBackUpCallback mUpLoadEndCallBack = new DoBackUpCallback() {

        @Override
        public void onEndBackUp(final int actualNum, final int failNum, final int selectNum) {
            // Returns at once when the fragment is no longer attached, since the UI work needs an
            // activity.
            if (getActivity() == null) {
                return;
            }
            // Run on the UI thread because the callback is reached from the upload flow, which
            // began on a worker thread in onClick.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (dialog_upload != null && dialog_upload.isShowing()) {
                        dialog_upload.dismiss();
                    }
                    mCloudUpLoadBtn.setEnabled(true);
                    // Only failures raise the toast; the onError path passes 0 failures, so it
                    // shows its own messages instead.
                    if (failNum > 0) {
                        DlnaApplication.showToast(R.string.upload_error, Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    };

    /**
     * Handles the reply to the upload command. A state of 100 reads the backup folders and starts
     * the image upload with the selected items; any other state reports every selected item as
     * failed. Errors close the dialog first and then show a toast for two known error kinds.
     */
    private M660XmlParser.UICallBackListener mUpLoadCommandCallBack = new M660XmlParser.UICallBackListener() {

        @Override
        public void onSuccessedSeq(int command, int cmdseq, int state) {
            if (100 == state) {
                mImageDir = M660XmlParser.getInstance(DlnaApplication.getDlnaApplicationContext()).getImageBackUpDir();
                mAudioDir = M660XmlParser.getInstance(DlnaApplication.getDlnaApplicationContext()).getAudioBackUpDir();
                mVideoDir = M660XmlParser.getInstance(DlnaApplication.getDlnaApplicationContext()).getVideoBackUpDir();
                // Only the image folder is passed; the audio and video arguments are null because
                // this screen uploads photos only.
                upLoad(mIpString, mSelectedItemInfos, mImageDir, null, null, mUpLoadEndCallBack);
            } else {
                mUpLoadEndCallBack.onEndBackUp(0, mSelectedItemInfos.size(), mSelectedItemInfos.size());
            }
            failedNum = 0;
            successNum = 0;
        }

        @Override
        public void onError(int command, int cmdseq, int errorType) {
            mUpLoadEndCallBack.onEndBackUp(0, 0, mSelectedItemInfos.size());
            CommErrorStringUtil.getCommErrorWhat(command, cmdseq, errorType,
                    new CommErrorStringUtil.UICallBackErrorListener() {

                        @Override
                        public void onError(int command, int cmdseq, int errorType, int errorInfo) {
                            if (getActivity() == null) {
                                return;
                            }
                            if (errorInfo == CommErrorStringUtil.ERROR_TYPE_UNKNOWN_ENSEND_NEXT) {
                                getActivity().runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), R.string.error_noknown,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            if (errorInfo == CommErrorStringUtil.ERROR_TYPE_UNREGISTER) {
                                getActivity().runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), R.string.error_unregister,
                                                Toast.LENGTH_SHORT).show();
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

    /**
     * Moves the top bar with the finger on level 12 and above and returns true when a move was
     * used. The bar's Y stays between minus its height and 0, and the visible view sits right
     * below it. With a height of 120 and the bar at -30, a 20-pixel move up gives -50 and the view
     * goes to 70. A target of -130 clamps to -120 with the view at 0, and +10 clamps to 0 with the
     * view at 120.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public boolean handleTopBarHideOrShow(MotionEvent event, float downY) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= 12) {
            int action = event.getAction();
            float curScrollViewTop = mTopbarLL.getY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (mIsFirstMove) {
                        mPreY = event.getRawY();
                        mIsFirstMove = false;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The first move of a gesture only records its position, so a jump from the
                    // DOWN point cannot shift the bar.
                    if (mIsFirstMove) {
                        mPreY = event.getRawY();
                        mIsFirstMove = false;
                        result = true;
                        break;
                    }
                    mCurY = event.getRawY();
                    distance = mCurY - mPreY;
                    mPreY = mCurY;
                    float desListViewTop = curScrollViewTop + distance;
                    if (desListViewTop > (-mTopbarLL.getMeasuredHeight())
                            && desListViewTop <= 0) {
                        mShadowLine.setVisibility(View.GONE);
                        mTopbarLL.setY(desListViewTop);
                        if (mViewType == VIEW_TYPE_ALBUM) {
                            mOtherAlbumListView.setY(mTopbarLL.getMeasuredHeight()
                                    + desListViewTop);
                        } else if (mViewType == VIEW_TYPE_PHOTOLIST) {
                            mOtherPhotoGridView.setY(mTopbarLL.getMeasuredHeight()
                                    + desListViewTop);
                        }
                        result = true;
                    } else if (desListViewTop <= (-mTopbarLL.getMeasuredHeight())) {
                        mShadowLine.setVisibility(View.GONE);
                        mTopbarLL.setY(-mTopbarLL.getMeasuredHeight());
                        if (mViewType == VIEW_TYPE_ALBUM) {
                            mOtherAlbumListView.setY(0);
                        } else if (mViewType == VIEW_TYPE_PHOTOLIST) {
                            mOtherPhotoGridView.setY(0);
                        }
                    } else {
                        mTopbarLL.setY(0);
                        mShadowLine.setVisibility(View.VISIBLE);
                        if (mViewType == VIEW_TYPE_ALBUM) {
                            mOtherAlbumListView.setY(mTopbarLL.getMeasuredHeight());
                        } else if (mViewType == VIEW_TYPE_PHOTOLIST) {
                            mOtherPhotoGridView.setY(mTopbarLL.getMeasuredHeight());
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The last move's change decides, and the total since downY breaks a tie;
                    // since && binds tighter than ||, a last change of 0 with a total of -30 still
                    // hides the bar. When both are 0 the bar stays where it was left.
                    int totalDistance = (int) (event.getRawY() - downY);
                    if (distance < 0 || distance == 0 && totalDistance < 0) {
                        mShadowLine.setVisibility(View.GONE);
                        ViewPropertyAnimator va = mTopbarLL.animate();
                        va.translationY(-mTopbarLL.getMeasuredHeight());
                        if (mViewType == VIEW_TYPE_ALBUM) {
                            va = mOtherAlbumListView.animate();
                        } else if (mViewType == VIEW_TYPE_PHOTOLIST) {
                            va = mOtherPhotoGridView.animate();
                        }
                        va.translationY(0);
                        // Once the bar is fully hidden, the edit button shows in the photo grid
                        // and hides in the album list.
                        resetEditButton(true);
                    } else if (distance > 0 || distance == 0 && totalDistance > 0) {
                        ViewPropertyAnimator va = mTopbarLL.animate();
                        va.translationY(0);
                        mShadowLine.setVisibility(View.VISIBLE);
                        if (mViewType == VIEW_TYPE_ALBUM) {
                            va = mOtherAlbumListView.animate();
                        } else if (mViewType == VIEW_TYPE_PHOTOLIST) {
                            va = mOtherPhotoGridView.animate();
                        }
                        va.translationY(mTopbarLL.getMeasuredHeight());
                        resetEditButton(false);
                    }
                    // Reset for the next gesture so the next first move only records a position.
                    mIsFirstMove = true;
                    distance = 0;
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Starts the image player at the given index on the given device; the flag tells it whether
     * that image is the one already playing.
     */
    protected void gotoImagePlayer(int pos, String mDeviceId,
            boolean isPlaying) {
        Intent intent = new Intent(getActivity(), ImagePlayerActivity.class);
        intent.putExtra("IS_FROM_PLAYING", isPlaying);
        intent.putExtra("PLAY_INDEX", pos);
        intent.putExtra("CHOICED_DEVICE_ID", mDeviceId);
        intent.putExtra("extra", ISMYPHONEFLAG);
        startActivity(intent);
    }

    /**
     * Set the number of the selected items and modify the text of the selectall
     * button if item count is equal to the total num,showing cancle_select_all
     * instead of select_all
     * 
     * @param num
     *            selected item count
     */
    public void setSelectedNum(int num) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("( ");
        buffer.append(num);
        buffer.append(" )");
        mSelectedCount.setText(buffer.toString());
        if (num == mCurrentAlbumImageList.size()) {
            mIsSelectedAll = true;
            mEditSelectAllButton.setText(getResources().getString(R.string.cancle_select_all));
        } else {
            mIsSelectedAll = false;
            mEditSelectAllButton.setText(getResources().getString(R.string.select_all));
        }

    }

    private void showToast(String toastString, int speed) {
        Toast.makeText(getActivity(), toastString, speed).show();
    }

    /**
     * Back goes through three levels: it first leaves edit mode, then goes from the photo grid to
     * the album list, and only from the album list does it pass back to the activity.
     */
    public void doBack() {
        if (mOtherFragmentContentHelper.getCurrentModel() == 1) {
            onClick(mEditCancelButton);
        } else if (mViewType == VIEW_TYPE_ALBUM) {
            getActivity().onBackPressed();
        } else if (mViewType == VIEW_TYPE_PHOTOLIST) {
            // Puts the list back below the top bar: through a top margin below level 12, otherwise
            // by resetting the bar to 0 and moving the list by setY.
            if (Build.VERSION.SDK_INT < 12) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.topMargin = mTopbarLL.getMeasuredHeight();
                mOtherAlbumListView.setLayoutParams(params);
            } else {
                mTopbarLL.setY(0);
                mOtherAlbumListView.setY(mTopbarLL.getMeasuredHeight());
            }
            mShadowLine.setVisibility(View.VISIBLE);
            mViewType = VIEW_TYPE_ALBUM;
            resetEditButton(false);
            mOtherAlbumListView.setVisibility(View.VISIBLE);
            mOtherPhotoGridView.setVisibility(View.GONE);
            mOtherPhotoGridView.smoothScrollToPosition(0);
            // The grid list is cleared so the next album tap starts empty, and the album map is
            // reloaded into the same map so counts reflect deletions made while inside the album.
            mCurrentAlbumImageList.clear();
            mOtherPhotoGridViewAdapter.notifyDataSetChanged();
            mCurrentTitle.setText(getResources().getString(
                    R.string.other_album_default_title));
            /* 更新数据类型 */
            mAllOtherAlbumList.clear();
            mAllOtherAlbumList.putAll(getOtherAlbumListFromMediaStore());
            mAlbumAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Retrieve the other albums from the MediaStore.
     * 
     * @return The albums keyed by their bucket id.
     */
    private Map<String, OtherAlbumVO> getOtherAlbumListFromMediaStore() {
        return DLNAProvider.getOtherAlbumVOFromMediaStore(DlnaApplication.getDlnaApplicationContext(), CAMERA_FOLDER_PATH);
    }

    /**
     * Used to retrieve the folder which the file is contained directly from the
     * file path with the last slash eliminated
     * 
     * @param pathString
     *            The path of the file from which you want get its direct
     *            folder's
     * @return The direct folder containing this file.
     */
    private String getAlbumPathFromPath(String pathString) {
        int lastPosition = pathString.lastIndexOf("/");
        return lastPosition == 0 ? "/" : pathString.substring(0, lastPosition);
    }

    /**
     * Load the pictures of the given bucket for one date category
     * 
     * @param bucketId
     *            The bucket of the album.
     * @param type
     *            The date category.
     * @return A list containing the images of this bucket and category
     */

    private List<PlayListItemInfo> loadItemListByDateAndBucketId(String bucketId,
            int type) {

        List<PlayListItemInfo> result = new ArrayList<PlayListItemInfo>();

        List<DLNAImageInfo> infoList = DLNAProvider.getAllImagesFromMediaStoreByDate(
                getActivity(), type, bucketId);
        PlayListItemInfo item;

        for (DLNAImageInfo itemInfo : infoList) {
            item = DLNAInfoUtil.convert(itemInfo);
            result.add(item);
        }
        return result;

    }

    /**
     * Joins date categories 1, 2 and 3 in that order, so grid positions, player indexes and drag
     * positions all index this combined list.
     */
    private List<PlayListItemInfo> loadItemList(String bucketId) {
        List<PlayListItemInfo> result = new ArrayList<PlayListItemInfo>();

        List<PlayListItemInfo> todayDatas = loadItemListByDateAndBucketId(
                bucketId, 1);
        List<PlayListItemInfo> yesterdayDatas = loadItemListByDateAndBucketId(
                bucketId, 2);
        List<PlayListItemInfo> agoDatas = loadItemListByDateAndBucketId(
                bucketId, 3);

        result.addAll(todayDatas);
        result.addAll(yesterdayDatas);
        result.addAll(agoDatas);

        DebugLog.i("OtherAlbumActivity", "相册内共有图片" + result.size() + "张.");
        return result;
    }

    /**
     * Dispatches every button by identity. Share, delete, push and upload all act on
     * mSelectedItemInfos, and each shows no_selected_file when it is empty.
     */
    @Override
    public void onClick(View v) {
        if (v == mBackButton) {
            doBack();
        } else if (v == mCurrentTitle) {
            // Tapping the title scrolls the visible view to the top, but only when it has children
            // to scroll.
            if (mViewType == VIEW_TYPE_ALBUM) {
                if (mOtherAlbumListView.getChildCount() > 0)
                {
                    mOtherAlbumListView.smoothScrollToPosition(0);
                }
            } else if (mViewType == VIEW_TYPE_PHOTOLIST) {
                if (mOtherPhotoGridView.getChildCount() > 0)
                    mOtherPhotoGridView.smoothScrollToPosition(0);
            }
        } else if (v == mEditButton) {
            /* 保证具体的编辑效果是：全部不选中 */
            setSelectAllOrCancel(false);
            if (Build.VERSION.SDK_INT < 12) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.topMargin = 0;
                mOtherAlbumListView.setLayoutParams(params);
                mOtherPhotoGridView.setLayoutParams(params);
            }

            mOtherFragmentContentHelper.setCurrentMode(1);

            /* 重新计算toolbar */
            if (mToolbarLL.getMeasuredHeight() == 0) {
                mToolbarLL.measure(0, 0);
            }
            v.setVisibility(View.GONE);
            mFooterbarLL.setVisibility(View.VISIBLE);
            mToolbarLL.setVisibility(View.VISIBLE);
            mShadowLine.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.toolbar_slide_in);
            animation.setInterpolator(new DecelerateInterpolator());
            mShadowLine.startAnimation(animation);
            mToolbarLL.startAnimation(animation);

            // On levels above 11 the grid's parent slides from minus the toolbar height down to 1
            // pixel, making room for the toolbar.
            if (Build.VERSION.SDK_INT > 11) {
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        0, 0, -mToolbarLL.getMeasuredHeight(), 1);
                translateAnimation.setDuration(500);
                // 减速效果
                translateAnimation.setInterpolator(new DecelerateInterpolator());
                ViewGroup parent = (ViewGroup) mOtherPhotoGridView.getParent();
                parent.startAnimation(translateAnimation);
            }
        } else if (v == mEditCancelButton) {
            cancelEdit();
        } else if (v == mEditSelectAllButton) {
            setSelectAllOrCancel(!mIsSelectedAll);
        } else if (v == mShareToOtherBtn) {
			// Builds one SEND_MULTIPLE intent with a file Uri for each selected photo and opens a
			// chooser titled with the activity's title.
			if (mSelectedItemInfos.size() > 0) {
				Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
				intent.setType("image/*");

				ArrayList<Uri> uris = new ArrayList<Uri>();
				for (PlayListItemInfo item : mSelectedItemInfos) {
					uris.add(Uri.fromFile(new File(item.getItemNode().getData())));
				}
				intent.putExtra(Intent.EXTRA_STREAM, uris);
				intent.putExtra(Intent.EXTRA_SUBJECT,
						getResources().getString(R.string.share_button));
				getActivity().startActivityForResult(Intent.createChooser(intent, getActivity().getTitle()),
						SHARE_TO_OTHER_REQUEST_CODE);
			} else {
				DlnaApplication.showToast(R.string.no_selected_file, Toast.LENGTH_SHORT);
			}
        } else if (v == mDeleteBtn) {
			// Deletion needs a confirming tap on the right button, which starts DeleteFilesThread
			// with the current selection; the left button and back only close the dialog.
			if (mSelectedItemInfos.size() > 0) {
				EspeciallyAlertDialog deleteDialog = new EspeciallyAlertDialog(
						getActivity());
				deleteDialog.setDefaultText(R.string.alert_title,
						R.string.comfirm_delete, R.string.cancel, R.string.delete);
				deleteDialog.setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener() {

					@Override
					public void leftClick(Dialog dialog, View view) {
						dialog.dismiss();
					}

					@Override
					public void rigntClick(Dialog dialog, View view) {
						DeleteFilesThread deleteFilesThread = new DeleteFilesThread(
								OtherAlbumFragment.this, mSelectedItemInfos,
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
				DlnaApplication.showToast(R.string.no_selected_file, Toast.LENGTH_SHORT);
			}
        } else if (v == mPushBtn) {
            if (mSelectedItemInfos.size() > 0) {
                pushMultiMediaToDMR(mSelectedItemInfos,mMainView,"image");
            } else {
                DlnaApplication.showToast(R.string.no_selected_file, Toast.LENGTH_SHORT);
            }
        } else if (v == mCloudUpLoadBtn) {
            // Checks run in order: disk flag, then network, then selection, then a device IP. Each
            // failure shows its own toast and stops.
            if (!DlnaApplication.isHasDisk) {
                DlnaApplication.showToast(R.string.noharddisk, Toast.LENGTH_SHORT);
            } else if (!Utils.hasNetwork(getActivity().getBaseContext())) {
                DlnaApplication.showToast(R.string.alert_message, Toast.LENGTH_SHORT);
            } else if (null != mSelectedItemInfos
                    && mSelectedItemInfos.size() > 0) {
                mIpString = DeviceFinderByATP.getInstance().getDeviceIp();
                if (mIpString != null && !mIpString.equals("")) {
                    // The dialog cannot be cancelled and the button stays disabled until
                    // mUpLoadEndCallBack dismisses and enables them again.
                    show_upload_dialog();
                    mCloudUpLoadBtn.setEnabled(false);
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // The command parameter ends with the number of selected items after
                            // the last '#'.
                            String indataParam = "sdfsdf#0#skdjfldjfj#" + mSelectedItemInfos.size();
                            // commandId is incremented before use, so each upload command gets the
                            // next sequence number.
                            M660XmlParser.getInstance(getActivity().getApplicationContext())
                                    .upLoadItem(++MagicBoxClientActivityEvent.commandId,
                                            DlnaApplication.getUid(), indataParam,
                                            mUpLoadCommandCallBack);
                        }
                    }).start();
                } else {
                    DlnaApplication.showToast(R.string.note_no_device, Toast.LENGTH_SHORT);
                }
            } else {
                DlnaApplication.showToast(R.string.no_selected_file, Toast.LENGTH_SHORT);
            }
        }
    }

    
    /**
     * Shown by show_upload_dialog and dismissed by mUpLoadEndCallBack, so both reach it through
     * this field.
     */
    public AlertDialog dialog_upload;
	/**
	 * Shows a plain dialog, then sets its window to full width and centered, and replaces its
	 * content with the progress layout and the uploading text.
	 */
	private void show_upload_dialog() {
		dialog_upload = new AlertDialog.Builder(getActivity()).create();
		dialog_upload.setCancelable(false);
		dialog_upload.show();
		Window window = dialog_upload.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER_VERTICAL);
		window.setContentView(R.layout.progressbar);
		final TextView textView = (TextView) window.findViewById(R.id.pro_bar_text);
		textView.setText(R.string.uploading_huawei);
	}
    /**
     * Returns to browse mode: it restores the top margin below level 12, hides the edit bars and
     * shadow, and slides the toolbar out.
     */
    protected void cancelEdit() {
        /* 更新list view位置 */
        if (Build.VERSION.SDK_INT < 12) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.topMargin = mTopbarLL.getMeasuredHeight();
            mOtherAlbumListView.setLayoutParams(params);
            mOtherPhotoGridView.setLayoutParams(params);
        }
        mOtherFragmentContentHelper.setCurrentMode(0);
        mShadowLine.setVisibility(View.GONE);
        mToolbarLL.setVisibility(View.GONE);
        mFooterbarLL.setVisibility(View.GONE);
        resetEditButton(true);
        Animation animation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.toolbar_slide_out);
        animation.setInterpolator(new DecelerateInterpolator());
        // 结束后清空已选中列表，全部。
        animation.setAnimationListener(new CancelEditAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                setSelectAllOrCancel(false);
            }
        });
        mToolbarLL.startAnimation(animation);
        // 更新校正List Image编辑框在原来的位置下
        if (Build.VERSION.SDK_INT > 11) {
            TranslateAnimation translateAnimation = new TranslateAnimation(0,
                    0, mToolbarLL.getMeasuredHeight(), 1);
            translateAnimation.setDuration(500);
            // 减速效果
            translateAnimation.setInterpolator(new DecelerateInterpolator());
            ViewGroup parent = (ViewGroup) mOtherPhotoGridView.getParent();
            parent.startAnimation(translateAnimation);
        }
    }

    /**
     * Selecting all checks every photo and copies the whole album into mSelectedItemInfos, but
     * leaves mSelectedFiles unchanged. Clearing empties both. The adapter is then redrawn with
     * isNeedToRefresh off.
     */
    private void setSelectAllOrCancel(boolean isSelectedAll) {
        if (isSelectedAll) {
            /* 全选 */
            setAllItemState(mCurrentAlbumImageList, true);
            mEditSelectAllButton.setText(getResources().getString(R.string.cancle_select_all));
            mSelectedCount.setText("( " + mCurrentAlbumImageList.size() + " )");
            mSelectedItemInfos.clear();
            mSelectedItemInfos.addAll(mCurrentAlbumImageList);
        } else {
            /* 取消 */
            setAllItemState(mCurrentAlbumImageList, false);
            mEditSelectAllButton.setText(getResources().getString(R.string.select_all));
            mSelectedCount.setText("( 0 )");
            mSelectedFiles.clear();
            mSelectedItemInfos.clear();
        }
        mIsSelectedAll = isSelectedAll;
        mOtherPhotoGridViewAdapter.isNeedToRefresh = false;
        mOtherPhotoGridViewAdapter.notifyDataSetChanged();
    }

    /**
     * Switch the editButton's visibility depending on the current view type
     * and the SDK version
     * 
     * @param isVisable
     *            Indicates whether the editButton is visible
     */

    private void resetEditButton(boolean isVisable) {
        if (isVisable) {
            if (mViewType == VIEW_TYPE_ALBUM) {
                mEditButton.setVisibility(View.GONE);
            } else if (mViewType == VIEW_TYPE_PHOTOLIST) {
                mEditButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (Build.VERSION.SDK_INT < 12 && mViewType == VIEW_TYPE_PHOTOLIST) {
            	mEditButton.setVisibility(View.VISIBLE);
            } else {
                mEditButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The helper class accommodating the properties of the album list's items.
     *
     */
    class Holder {
        ImageView mIconImageView;

        TextView mAlbumNameTextView;

        TextView mAlbumNumTextView;
    }

}
