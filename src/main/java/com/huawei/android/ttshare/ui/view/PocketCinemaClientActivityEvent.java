/*
 * Runs a two-page pocket cinema screen for a host Activity: one page of new downloadable files and
 * one of downloaded files, with a title bar, a multi-choice selector bar, a device drop menu and a
 * tab strip over a view pager. The host first calls onCreate, which inflates and wires the views,
 * builds the pages and registers wifi, device and DLNA listeners; it must later call onDestroy to
 * unregister them. Clicks, page changes and back presses are routed to the page fragment fetched
 * through the adapter's instantiateItem, mostly at mLastSelectPageId. That fragment's current
 * model decides whether the title bar or the selector bar shows. Wifi callbacks reset the device
 * selection on the handler thread and then queue handler messages that tell listeners the device
 * id and refresh the drop menu and title.
 */
package com.huawei.android.ttshare.ui.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.base.GlobalVariables;
import com.huawei.android.ttshare.device.Device;
import com.huawei.android.ttshare.listener.DLNAServiceStateListener;
import com.huawei.android.ttshare.listener.DeviceChangeListener;
import com.huawei.android.ttshare.listener.ListenerManager;
import com.huawei.android.ttshare.listener.WifiStateListener;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.pocketcinema.fragment.PocketBaseFragment;
import com.huawei.android.ttshare.pocketcinema.fragment.PocketDownloadedFragment;
import com.huawei.android.ttshare.pocketcinema.fragment.PocketNewFileFragment;
import com.huawei.android.ttshare.ui.LoadingActivity;
import com.huawei.android.ttshare.ui.fragment.HomeActivity;
import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.util.Util;
import com.huawei.android.ttshare.util.cache.ImageDownloadManager;
import com.huawei.android.ttshare.util.notification.NotificationMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the view references and UI state for one host Activity, which forwards its lifecycle, key
 * and state-saving calls here; the class itself is the listener for clicks, touches, menu items,
 * pager events and wifi, device and DLNA notifications.
 */
public class PocketCinemaClientActivityEvent implements View.OnTouchListener,
        View.OnClickListener, WifiStateListener, DeviceChangeListener,
        AdapterView.OnItemClickListener, HandlerEventViewPager.OnDispatchTouchEventListner,
        ViewPager.OnPageChangeListener, DLNAServiceStateListener {

    /**
     * Id of the entry that addLocalDevice puts at index 0, and the id the selection returns to on
     * wifi loss or change; the entry at index 1 uses -2, which is drawn grey and ignored by
     * onItemClick.
     */
    private static final int LOCAL_DEVICE_ID = -1;

    /** 添加设备，刷新界面 */
    public static final int ADD_DEVICE_NOTIFY_UI_CHANGED = 0;

    /** 移除设备，刷新界面 */
    public static final int REMOVE_DEVICE_NOTIFY_UI_CHANGED = 1;

    /** 设置标题 */
    public static final int SET_TITLE_STATE = 2;

    /** 轮询播放状态消息 */
    public static final int POLL_PLAY_STATE = 5;

    /** 轮询播放状态 暂停 */
    public static final int PLAY_STATE_PAUSE = 0;

    /** 轮询播放状态 播放 */
    public static final int PLAY_STATE_PLAYING = 1;

    /** wifi 断开后 */
    public static final int WIFI_LOST = 4;

    /** 延迟处理页面切换事件 */
    public static final int HANDLE_ON_PAGE_SELECTED_DELAY = 6;

    /** 按当前设备 id 通知界面刷新数据 */
    public static final int NOTIFY_DATA_CHANGE_FROM_DEVICED_ID = 7;

    /**
     * The handler has no case for this code; onDestroy only removes any pending messages with it.
     */
    public static final int NOTIFY_DATA_CHANGE = 3;

    public static int commandId = 0;

    /**
     * initWidget casts this to HandlerEventViewPager, so the layout must supply that type at this
     * id.
     */
    protected ViewPager mViewPager;

    private TabsAdapter mTabsAdapter;

    private View mContentView;

    private Activity mActivity;

    /**
     * The title bar and mSelectorBar are shown one at a time: the title bar in normal mode, the
     * selector bar while the current fragment is in model 1.
     */
    private RelativeLayout mTitleBar = null;

    public TopAlertMessageRL mTopAlertMessageRL;

    protected TextView mTitleTv;

    protected ImageView mMenuBtn;

    protected ProgressBar inSyncPb;

    protected ImageButton mPlayBtn;

    protected ImageButton mCameraBtn;

    private DropMenuAdapter mDropMenuAdapter;

    /**
     * Sum of the measured toolbar and tab strip heights; it is used as the pager's top margin and
     * as the translation at which the toolbar counts as scrolled fully away.
     */
    private int mHeaderViewHeight;

    private RelativeLayout mDropMenuLayout;

    private RelativeLayout mToolsBarHeader;

    private RelativeLayout mSelectorBar = null;

    private ImageButton mSelectorCancel = null;

    private Button mSelectorNum = null;

    protected EspeciallyAlertDialog mEspeciallyDialog;

    private View mPushTvTipView;

    private View mBoardView;

    private ListView mListView;

    protected PagerSlidingTabStrip mTab;

    /**
     * When true, onCreate sets the inflated view as the Activity's content; when false, the host
     * places getContainView itself.
     */
    private boolean m_independence = true;

    private int mMordel = 0;

    public static String getmSelectedUserName() {
        return mSelectedUserName;
    }

    /**
     * Static, so every instance shares it; it starts as the default constant and is changed by
     * onItemClick, where position 0 maps back to the default rather than to the entry's name.
     */
    private static String mSelectedUserName = "ALLUSERPUBLICFOLDER";

    private static String defaultSelectedUser = "ALLUSERPUBLICFOLDER";

    /**
     * Preference key for the push-to-TV tip; reads default to true, so the tip keeps showing until
     * a dismissal writes false.
     */
    public static final String PUSH_TV_HELP_TIP_VISIBLE = "push_tv_help_tip_visible";

    /** 保存状态时使用的设备 id 键 */
    private static final String SELECTED_DEVICE_ID = "selected_device_id";

    /**
     * Index 0 is always the local entry and index 1 the -2 entry, because addLocalDevice inserts
     * both at fixed positions.
     */
    private List<DropMenuAdapter.DeviceInfo> mUserInfos = new ArrayList<DropMenuAdapter.DeviceInfo>();

    // The device listeners and the drop menu share one list.
    private List<DropMenuAdapter.DeviceInfo> mDeviceInfos = mUserInfos;

    int selectedIndex = 0;

    /**
     * Compared against entry ids when the title is reset, and sent to listeners by
     * setFragmentDeviceId; both wifi callbacks set it back to LOCAL_DEVICE_ID.
     */
    private int mSelectedDeviceID = LOCAL_DEVICE_ID;

    /**
     * True while a touch on the menu button is down or moving; onDispatchTouchEvent checks it
     * before treating a gesture as a finished vertical scroll.
     */
    private boolean mViewFloat;

    /**
     * Set once a move goes farther vertically than horizontally and beyond the touch slop; cleared
     * again on ACTION_UP or ACTION_CANCEL.
     */
    private boolean mCanScrolled = false;

    /**
     * Raw screen coordinates of the last ACTION_DOWN, used to measure the drag distance in
     * ACTION_MOVE.
     */
    private int mStartY = -1;

    private int mStartX = 0;

    /**
     * -1 until onCreate reads the system touch slop.
     */
    private int mTouchSlop = -1;

    /**
     * Zero means the header has not been measured yet; setHeaderViewPro only measures while it is
     * zero.
     */
    private int mHeaderViewBottom;

    /**
     * Created on the first showToast call and reused afterwards.
     */
    private Toast mToast;

    private static final String TAG = "PocketCinemaClientActivityEvent";

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs this object, and every case below runs on that thread.
     */
    protected Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case ADD_DEVICE_NOTIFY_UI_CHANGED:
                    mDropMenuAdapter.notifyDataSetChanged();
                    break;
                case REMOVE_DEVICE_NOTIFY_UI_CHANGED:
                    // Any entry whose id matches the selected id resets the title; after a wifi
                    // event the id is LOCAL_DEVICE_ID, which matches the index 0 entry, so the
                    // title goes back to the magicbox title.
                    for (DropMenuAdapter.DeviceInfo deviceInfo : mDeviceInfos) {
                        if (deviceInfo.device.getDeviceID() == mSelectedDeviceID) {
                            mTitleTv.setText(mActivity.getResources()
                                    .getString(R.string.magicbox_title));
                        }
                    }
                    mDropMenuAdapter.notifyDataSetChanged();
                    break;
                case SET_TITLE_STATE:
                    mTitleTv.setEnabled(true);
                    break;
                // Sent by onRestoreInstanceState, so onPageSelected runs on a later pass of the
                // loop, after setCurrentItem has taken effect.
                case HANDLE_ON_PAGE_SELECTED_DELAY:
                    onPageSelected(mViewPager.getCurrentItem());
                    break;
                // Broadcasts the current device id through ListenerManager.
                case NOTIFY_DATA_CHANGE_FROM_DEVICED_ID:
                    setFragmentDeviceId();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Defaults to independent mode, where the Activity's content view is replaced.
     */
    public PocketCinemaClientActivityEvent(Activity activity) {
        this(activity, true);
    }

    public PocketCinemaClientActivityEvent(Activity activity,
            boolean isIndependence) {
        mActivity = activity;
        m_independence = isIndependence;
    }

    public int getHeaderViewHeight() {
        return mHeaderViewHeight;
    }

    /**
     * Order matters here: initWidget finds mViewPager before the adapter is attached, and
     * addLocalDevice fills the list before DropMenuAdapter's constructor inspects it for a
     * selected entry.
     */
    public void onCreate() {
        Log.d(TAG, "PocketCinemaClientActivityEvent oncreate");
        mContentView = View.inflate(mActivity, R.layout.pocketcinema_activity,
                null);
        if (m_independence) {
            mActivity.setContentView(mContentView);
        }
        initWidget();

        // Requires the host to be a FragmentActivity, since the adapter needs its support fragment
        // manager.
        mTabsAdapter = new TabsAdapter((FragmentActivity) mActivity);
        mLastSelectPageId = 0;

        // The first argument is kept as TabInfo.resId and returned by getPageIconResId for that
        // page.
        mTabsAdapter.addTab(0, "new_file", PocketNewFileFragment.class, null);
        mTabsAdapter.addTab(1, "downloaded", PocketDownloadedFragment.class,
                null);
        // The adapter must be set before the two instantiateItem calls below, which fetch the page
        // 0 and page 1 fragments and give both the same multi-choice listener.
        mViewPager.setAdapter(mTabsAdapter);

        ((PocketBaseFragment) mViewPager.getAdapter().instantiateItem(
                mViewPager, 0))
                .setOnCancelMultipleChoiceClickListenr(onCancelMultipleChoiceClickListenr);
        ((PocketBaseFragment) mViewPager.getAdapter().instantiateItem(
                mViewPager, 1))
                .setOnCancelMultipleChoiceClickListenr(onCancelMultipleChoiceClickListenr);

        // The strip receives the page change listener, so pager events reach onPageSelected
        // through it.
        mTab.setOnPageChangeListener(this);
        mTab.setViewPager(mViewPager);
        // With only two pages, a limit of 3 keeps both fragments alive when either is shown.
        mViewPager.setOffscreenPageLimit(3);

        mViewPager.setCurrentItem(0);
        mTouchSlop = ViewConfiguration.get(mActivity).getScaledTouchSlop();

        addLocalDevice();

        // The adapter gets the same list object that mDeviceInfos refers to, so later changes to
        // it show up after notifyDataSetChanged.
        mDropMenuAdapter = new DropMenuAdapter(mActivity, mUserInfos,
                mSelectedDeviceID);

        mListView.setAdapter(mDropMenuAdapter);

        ListenerManager.getInstance().addWifiStateListener(this);
        ListenerManager.getInstance().addDeviceChangeListener(this);
        DebugLog.i(TAG, " on create ");
        setScreenProperty();

        // LoadingActivity 中不注册 DLNA 服务状态监听
        if (!(mActivity instanceof LoadingActivity)) {
            ListenerManager.getInstance().addDLNAServiceStateListener(this);
        }
    }

    /**
     * Callbacks the page fragments use to switch between the title bar and the selector bar and to
     * report the selected file count.
     */
    PocketBaseFragment.onCancelMultipleChoiceClickListener onCancelMultipleChoiceClickListenr = new PocketBaseFragment.onCancelMultipleChoiceClickListener() {

        @Override
        public void onCancelMultipleChoiceClick() {
            // Leaving multi-choice hides the selector bar and restores the title bar.
            mSelectorBar.setVisibility(View.GONE);
            mTitleBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onMultipleChoiceClick() {

            // Acts on the fragment at mLastSelectPageId, switches it into selection, swaps the
            // bars and shows a count of zero, e.g. the select_file text followed by " (0)".
            PocketBaseFragment fragmentBase = (PocketBaseFragment) mViewPager
                    .getAdapter().instantiateItem(mViewPager, mLastSelectPageId);

            fragmentBase.onSlectButtonClick();
            mTitleBar.setVisibility(View.GONE);
            mSelectorBar.setVisibility(View.VISIBLE);
            mSelectorNum.setText(mActivity.getString(R.string.select_file)
                    + " (" + 0 + ")");
        }

        @Override
        public void onMultipleChoiceNumClick(int number) {

            // Rewrites the selector label with the new count, e.g. 3 gives the select_file text
            // followed by " (3)".
            mSelectorNum.setText(mActivity.getString(R.string.select_file)
                    + " (" + String.valueOf(number) + ")");

        }
    };

    /**
     * Fills the global screen values only while SCREEN_WIDTH is still zero, so only the first
     * caller measures the display.
     */
    protected void setScreenProperty() {
        if (0 == GlobalVariables.SCREEN_WIDTH) {
            DisplayMetrics dm = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            GlobalVariables.SCREEN_WIDTH = dm.widthPixels;
            GlobalVariables.SCREEN_HEIGHT = dm.heightPixels;
            GlobalVariables.DENSITY_DPI = dm.densityDpi;
            GlobalVariables.DENSITY = dm.density;
        }
    }

    private TextView tab_newfile;

    private TextView tab_downloaded;

    /**
     * Finds every view in the inflated layout, styles the tab strip, attaches the listeners and
     * places the pager below the header; it needs mContentView to be inflated first.
     */
    private void initWidget() {
        Log.d(TAG, "initWidget");
        tab_newfile = (TextView) mContentView.findViewById(R.id.new_downloadable);
        tab_downloaded = (TextView) mContentView.findViewById(R.id.downloaded_file);

        // Each text tab gets its own listener holding the page index it moves to.
        tab_newfile.setOnClickListener(new TabOnClickListener(0));

        tab_downloaded.setOnClickListener(new TabOnClickListener(1));

        // Used to convert dip values to pixels below, e.g. at density 2.0 an indicator of 4 dip
        // becomes 8 px and a tab width of 100 dip becomes 200 px.
        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        mToolsBarHeader = (RelativeLayout) mContentView
                .findViewById(R.id.layout_header_magicbox);
        mViewPager = (ViewPager) mContentView
                .findViewById(R.id.pager_pocketcinema);
        mTab = (PagerSlidingTabStrip) mContentView
                .findViewById(R.id.tabs_pocketcinema);
        mTab.setDividerColor(Color.TRANSPARENT);
        mTab.setIndicatorColor(Color.parseColor("#ff00aa2d"));
        mTab.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, dm));
        mTab.setTabBackground(android.R.color.transparent);
        mTab.setUnderlineColor(Color.TRANSPARENT);
        mTab.setTabPaddingLeftRight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 14, dm));
        mTab.setTabLayout(new LinearLayout.LayoutParams(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        100, dm), LinearLayout.LayoutParams.WRAP_CONTENT));
        mMenuBtn = (ImageView) mContentView
                .findViewById(R.id.toolbar_menu_magicbox);
        mTitleTv = (TextView) mContentView
                .findViewById(R.id.toolbar_title_magicbox);
        mPlayBtn = (ImageButton) mContentView
                .findViewById(R.id.toolbar_play_magicbox);
        mCameraBtn = (ImageButton) mContentView
                .findViewById(R.id.toolbar_camera_magicbox);

        mTitleBar = (RelativeLayout) mContentView
                .findViewById(R.id.title_toolbar_header);
        mSelectorBar = (RelativeLayout) mContentView
                .findViewById(R.id.selector_toolbar_layout);
        mSelectorCancel = (ImageButton) mContentView
                .findViewById(R.id.selector_toolbar_cancel);
        mSelectorNum = (Button) mContentView
                .findViewById(R.id.selector_toolbar_content_media_num);
        mSelectorCancel.setOnClickListener(this);

        mDropMenuLayout = (RelativeLayout) mContentView
                .findViewById(R.id.toolbar_drop_menu_magicbox);
        mListView = (ListView) mContentView
                .findViewById(R.id.toolbar_drop_menu_list_pocketcinema);
        // When the device list has no entries, the list shows the view with id empty instead.
        mListView.setEmptyView(mContentView.findViewById(R.id.empty));
        mBoardView = mContentView.findViewById(R.id.board_view_magicbox);
        mPushTvTipView = mContentView
                .findViewById(R.id.push_tv_tip_layout_magicbox);
        mTopAlertMessageRL = (TopAlertMessageRL) mContentView
                .findViewById(R.id.top_alert_rl_magicbox);
        mMenuBtn.setOnClickListener(this);
        mMenuBtn.setOnTouchListener(this);
        mTitleTv.setOnClickListener(this);
        mPlayBtn.setOnClickListener(this);
        mCameraBtn.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        // The board view is a backdrop behind the drop menu; onClick closes the menu when it is
        // tapped.
        mBoardView.setOnClickListener(this);
        mPushTvTipView.setOnClickListener(this);
        ((HandlerEventViewPager) mViewPager)
                .setOnInterceptTouchEventListner(this);
        // Must run before the layout params below, since it fills mHeaderViewHeight; the cast just
        // above routes the pager's touch events to onDispatchTouchEvent.
        setHeaderViewPro();
        DebugLog.d(TAG, "mHeaderViewHeight-->>" + mHeaderViewHeight);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Pushes the pager below the header, e.g. a 48 px toolbar plus a 40 px tab strip gives a
        // top margin of 88 px.
        params.topMargin = mHeaderViewHeight;
        mViewPager.setLayoutParams(params);

        // The starting tab styles match page 0, which onCreate selects later.
        tab_newfile.setSelected(true);
        tab_downloaded.setSelected(false);
 
        tab_newfile.setTextColor(Color.WHITE);
        tab_downloaded.setTextColor(Color.parseColor("#AFffffff"));
    }

    /**
     * Shows the selector bar with the fragment's selected count when the fragment at
     * mLastSelectPageId is in model 1; in every other case, including a null fragment or helper,
     * it shows the title bar.
     */
    private void setChangeModelUiUpdate() {

        PocketBaseFragment instantiateItem = (PocketBaseFragment) mViewPager
                .getAdapter().instantiateItem(mViewPager, mLastSelectPageId);
        if (null != instantiateItem
                && null != instantiateItem.mFragmentContentHelper
                && instantiateItem.mFragmentContentHelper
                        .getCurrentModel() == 1) {
            mTitleBar.setVisibility(View.GONE);
            mSelectorBar.setVisibility(View.VISIBLE);

            mSelectorNum.setText(mActivity
                    .getString(R.string.select_file)
                    + " ("
                    + String.valueOf(instantiateItem.getSelectorFileNumber())
                    + ")");
        } else {
            mSelectorBar.setVisibility(View.GONE);
            mTitleBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * measure(0, 0) passes UNSPECIFIED specs, so each view reports its content height; the header
     * height is the toolbar height plus the tab strip height.
     */
    private void setHeaderViewPro() {
        if (mHeaderViewBottom == 0) {
            mToolsBarHeader.measure(0, 0);
            mHeaderViewBottom = mToolsBarHeader.getBottom();
            int toolBarViewHeight = mToolsBarHeader.getMeasuredHeight();
            mTab.measure(0, 0);
            int tabViewHeight = mTab.getMeasuredHeight();
            mHeaderViewHeight = toolBarViewHeight + tabViewHeight;
        }
    }

    /**
     * Puts the local entry at index 0, marked selected, and the -2 entry at index 1, unselected,
     * ahead of any other entries.
     */
    private void addLocalDevice() {
        Device device = new Device();

        device.setFriendlyName(mActivity.getString(R.string.magicbox_title));
        device.setDeviceID(LOCAL_DEVICE_ID);
        mUserInfos.add(0, new DropMenuAdapter.DeviceInfo(device, true));
        Device device3 = new Device();

        device3.setFriendlyName(mActivity.getString(R.string.dlna_device));
        device3.setDeviceID(-2);
        mUserInfos.add(1, new DropMenuAdapter.DeviceInfo(device3, false));

    }

    /**
     * Reaches the fragments only through ListenerManager's device change listeners, not by calling
     * them directly.
     */
    public void setFragmentDeviceId() {
        ListenerManager.getInstance().notifyOnSetDeviceChangedListener(
                mSelectedDeviceID);
    }

    /**
     * Clears the data lists of both pages, then reloads only the current page unless it is in
     * model 1; the other page reloads when onPageSelected later runs for it. It also makes the
     * current page the one mLastSelectPageId points at.
     */
    public void setFragmentUserId() {

        PocketNewFileFragment downableFrament = (PocketNewFileFragment) mViewPager
                .getAdapter().instantiateItem(mViewPager, 0);
        downableFrament.mDatas.clear();

        PocketDownloadedFragment downLoadedFragment = (PocketDownloadedFragment) mViewPager
                .getAdapter().instantiateItem(mViewPager, 1);
        downLoadedFragment.mDatas.clear();

        int currItem = mViewPager.getCurrentItem();
        Log.d(TAG, "test currItem:" + currItem);
        mLastSelectPageId = currItem;
        PocketBaseFragment fragment = (PocketBaseFragment) mViewPager
                .getAdapter().instantiateItem(mViewPager, currItem);

        if (fragment.mFragmentContentHelper.getCurrentModel() != 1) {
            fragment.loadData();
        }
    }

    /**
     * SINGLE_TOP reuses a HomeActivity that is already at the top of the task instead of stacking
     * a new one.
     */
    public void startToActivity() {
        mActivity.startActivity(new Intent(mActivity, HomeActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    public void setViewFloat(boolean flag) {
        mViewFloat = flag;
    }

    public void setMordel(int model) {
        mMordel = model;
    }

    public void setDisindependence() {
        m_independence = false;
    }

    public int getMordel() {
        return mMordel;
    }

    public View getContainView() {
        return mContentView;
    }

    public boolean hasViewFloat() {
        return mViewFloat;
    }

    /**
     * Measures the alert view while its height is still zero; a resource id of -1 only measures
     * and shows nothing.
     */
    public void showTipsOnTop(int mStringResId) {
        if (mTopAlertMessageRL.getHeight() == 0) {
            mTopAlertMessageRL.measure(0, 0);
        }
        if (mStringResId != -1) {
            DebugLog.i(TAG,
                    "显示顶部错误信息==>"
                            + mActivity.getResources().getString(mStringResId));
            mTopAlertMessageRL.setAlertText(mStringResId);
            mTopAlertMessageRL.show();
        }
    }

    public void menuClick() {
    }

    /**
     * Shows the tip and starts its frame animation only while the preference is still true; the
     * image must hold an AnimationDrawable or the cast fails.
     */
    protected void showHelpTips() {
        if (PreferenceManager.getDefaultSharedPreferences(mActivity)
                .getBoolean(PUSH_TV_HELP_TIP_VISIBLE, true)) {
            mPushTvTipView.setVisibility(View.VISIBLE);
            ((AnimationDrawable) ((ImageView) mPushTvTipView
                    .findViewById(R.id.push_tv_anim_magicbox)).getDrawable())
                    .start();
        }
    }

    /**
     * Marks the app as running and removes any music notification when the host resumes.
     */
    protected void onResume() {
        mIsResuming = true;
        GlobalVariables.setAPP_RUNNING_FLAG(true);

        NotificationMgr.getInstance(mActivity).cancelMusicNotification();
    }

    protected void onPause() {
    }

    protected boolean mIsResuming = false;

    /**
     * Dispatches on the identity of the clicked view; each branch handles one widget set up in
     * initWidget.
     */
    @Override
    public void onClick(View v) {
        // The menu button first closes an open drop menu, then calls menuClick, which does nothing
        // here and can be overridden.
        if (v == mMenuBtn) {
            if (mDropMenuLayout.getVisibility() == View.VISIBLE) {
                mBoardView.setVisibility(View.GONE);
                mDropMenuLayout.setVisibility(View.GONE);
            }
            menuClick();
        } else if (v == mTitleTv) {
            // The title opens the device drop menu and closes it again.
            boolean open = mDropMenuLayout.getVisibility() != View.VISIBLE;
            mBoardView.setVisibility(open ? View.VISIBLE : View.GONE);
            mDropMenuLayout.setVisibility(open ? View.VISIBLE : View.GONE);
        } else if (v == mBoardView) {
            mBoardView.setVisibility(View.GONE);
            mDropMenuLayout.setVisibility(View.GONE);
        } else if (v == mPushTvTipView) {
            // Writing false means showHelpTips will not show the tip again; the view is hidden,
            // its animation stopped and a fade-out played on it.
            if (PreferenceManager.getDefaultSharedPreferences(mActivity)
                    .getBoolean(PUSH_TV_HELP_TIP_VISIBLE, true)) {
                PreferenceManager
                        .getDefaultSharedPreferences(mActivity).edit()
                        .putBoolean(PUSH_TV_HELP_TIP_VISIBLE, false).commit();

                v.setVisibility(View.GONE);
                ((AnimationDrawable) ((ImageView) mPushTvTipView
                        .findViewById(R.id.push_tv_anim_magicbox)).getDrawable())
                        .stop();
                Animation animation = AnimationUtils.loadAnimation(mActivity,
                        R.anim.videoplayer_alpha_out);
                v.startAnimation(animation);
            }
        }

        else if (v == mSelectorCancel) {
            // Only a fragment in model 1 is told to cancel editing; in other models the button
            // does nothing.
            PocketBaseFragment BaseFragment = (PocketBaseFragment) mViewPager
                    .getAdapter().instantiateItem(mViewPager, mLastSelectPageId);
            if (BaseFragment.mFragmentContentHelper.getCurrentModel() == 1) {
                BaseFragment.cancelEditMode();
            }
        }

    }

    /**
     * Records whether the menu button is being pressed; returning false lets the normal click
     * handling still run.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setViewFloat(true);
                break;

            case MotionEvent.ACTION_MOVE:
                setViewFloat(true);
                break;
            default:
                setViewFloat(false);
                break;
        }
        return false;
    }

    /**
     * Binds the device entries to rows with a name and a check mark; the list is held by
     * reference, and the isSelected flags decide which check marks show.
     */
    public static class DropMenuAdapter extends BaseAdapter {

        final Context mContext;

        final List<DeviceInfo> mUsers;

        public DropMenuAdapter(Context context, List<DeviceInfo> users,
                int selectedDeviceId) {
            this.mContext = context;
            this.mUsers = users;

            // 没有选中项时默认选中第一项
            for (int i = 0; i < mUsers.size(); i++) {
                if (mUsers.get(i).isSelected) {
                    break;
                } else if (i == mUsers.size() - 1) {
                    mUsers.get(0).isSelected = true;
                }
            }

        }

        @Override
        public int getCount() {
            return mUsers == null ? 0 : mUsers.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Callers read entries from mUserInfos by position instead of through getItem or
            // getItemId.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            int index = position;
            // A position equal to the list size is clamped to the last entry, e.g. position 3 of 3
            // entries reads index 2.
            if (mUsers.size() == position) {
                index = position - 1;
            }
            final DeviceInfo deviceInfo = mUsers.get(index);
            // A new row is inflated only when there is no recycled view; recycled rows keep their
            // looked-up views in the Holder tag.
            if (convertView == null) {
                convertView = View.inflate(mContext,
                        R.layout.toobar_ilist_tem, null);
                holder = new Holder();
                holder.deviceName = (TextView) convertView
                        .findViewById(R.id.item_name);
                holder.checkBox = (ImageView) convertView
                        .findViewById(R.id.item_check);
                convertView.setTag(holder);

            } else {
                holder = (Holder) convertView.getTag();
            }

            if (deviceInfo.isSelected) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.INVISIBLE);
            }

            holder.deviceName.setText(deviceInfo.device.getFriendlyName());

            // The -2 entry is drawn in grey and the others in black; onItemClick ignores clicks on
            // the -2 entry.
            if (deviceInfo.device.getDeviceID() == -2) {
                holder.deviceName.setTextColor(convertView.getResources().getColor(R.color.qiyi_grey));
            } else {
                holder.deviceName.setTextColor(convertView.getResources().getColor(R.color.black));
            }

            return convertView;
        }

        static final class Holder {

            TextView deviceName;

            ImageView checkBox;

        }

        /**
         * Pairs a device with whether its row shows as selected; the adapter and this class share
         * these objects through one list.
         */
        static final class DeviceInfo {

            Device device;

            boolean isSelected;

            public DeviceInfo(Device device, boolean isSelected) {
                this.device = device;
                this.isSelected = isSelected;
            }

            public Device getDevice() {
                return device;
            }

        }

    }

    /**
     * Clicks on the -2 entry do nothing. For the others, performClick on the title closes the open
     * menu, the check marks are moved to the clicked row, and data is reloaded only when the
     * stored user name changes; position 0 stores the default constant rather than the entry's
     * name.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (mUserInfos.get(position).device.getDeviceID() != -2) {
            mTitleTv.setText(mUserInfos.get(position).device.getFriendlyName());

            mTitleTv.performClick();
            resetItemCheckState(parent, view, position);
            ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
            if (!mUserInfos.get(position).device.getFriendlyName().equals(
                    mSelectedUserName)) {
                mSelectedUserName = position == 0 ? defaultSelectedUser
                        : mUserInfos.get(position).device.getFriendlyName();
                setFragmentUserId();
            }
        }
    }

    @Override
    public void deviceAdded(Device dev) {
    }

    @Override
    public synchronized void deviceRemoved(Device dev) {
    }

    @Override
    public void deviceRemovedWithoutPopup(Device dev) {
    }

    @Override
    public void wifiConnected() {
    }

    /**
     * The work is posted to the handler's thread; it selects index 0, then queues the device id
     * broadcast ahead of the menu and title refresh, so listeners hear LOCAL_DEVICE_ID first.
     */
    @Override
    public void wifiLost() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mSelectedDeviceID = LOCAL_DEVICE_ID;
                if (mDeviceInfos != null) {
                    if (mDeviceInfos.size() > 0) {
                        mDeviceInfos.get(0).isSelected = true;
                    }
                }
                mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGE_FROM_DEVICED_ID);
                mHandler.sendEmptyMessage(REMOVE_DEVICE_NOTIFY_UI_CHANGED);
            }
        });
    }

    /**
     * Same reset as wifiLost: back to LOCAL_DEVICE_ID with index 0 selected, followed by the same
     * two messages in the same order.
     */
    @Override
    public void wifiChanged() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mSelectedDeviceID = LOCAL_DEVICE_ID;
                if (mDeviceInfos != null) {
                    if (mDeviceInfos.size() > 0) {
                        mDeviceInfos.get(0).isSelected = true;
                    }
                }
                mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGE_FROM_DEVICED_ID);
                mHandler.sendEmptyMessage(REMOVE_DEVICE_NOTIFY_UI_CHANGED);
            }
        });
    }

    /**
     * 根据触摸事件判断是否为竖直滑动，并控制标题的可点击状态和标题栏的显示
     */
    @Override
    @TargetApi(11)
    public void onDispatchTouchEvent(MotionEvent ev) {
        // This branch runs once a vertical scroll has been detected, the menu button is not
        // pressed and the current fragment is in model 0; it only waits for the gesture to end.
        if (mCanScrolled
                && !hasViewFloat()
                && ((PocketBaseFragment) mViewPager.getAdapter().instantiateItem(
                        mViewPager, mViewPager.getCurrentItem())).mFragmentContentHelper.getCurrentModel() == 0) {
            if (ev.getAction() == MotionEvent.ACTION_UP
                    || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                mCanScrolled = false;
            }
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                // The title becomes clickable again 500 ms after the finger lifts.
                mHandler.sendEmptyMessageDelayed(SET_TITLE_STATE, 500);
            }
        } else {
            // Otherwise the gesture is tracked: the title is disabled on down and re-enabled 500
            // ms after up, cancel or outside.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    /** 移除延迟恢复标题可点击的消息 */
                    mHandler.removeMessages(SET_TITLE_STATE);
                    mTitleTv.setEnabled(false);
                    mStartY = (int) ev.getRawY();
                    mStartX = (int) ev.getRawX();
                    // getTranslationY needs API 11, so older devices stop after recording the
                    // start point.
                    if (Build.VERSION.SDK_INT < 11) {
                        break;
                    }
                    // A toolbar translated up by the full header height or more is hidden, e.g. a
                    // translation of -88 with a header of 88.
                    if (mToolsBarHeader.getTranslationY() <= -mHeaderViewHeight) {
                        mToolsBarHeader.setVisibility(View.INVISIBLE);
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                    // Counts as vertical when the horizontal travel is smaller than the vertical
                    // and the vertical exceeds the slop, e.g. dx 5 and dy -30 with a slop of 16
                    // sets mCanScrolled.
                    int delayY = (int) (ev.getRawY() - mStartY);
                    if (Math.abs(ev.getRawX() - mStartX) < Math.abs(delayY)
                            && Math.abs(delayY) > mTouchSlop) {
                        mCanScrolled = true;
                    }

                    if (mToolsBarHeader.getVisibility() == View.INVISIBLE) {
                        mToolsBarHeader.setVisibility(View.VISIBLE);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL: {
                    mHandler.sendEmptyMessageDelayed(SET_TITLE_STATE, 500);
                    break;
                }
                case MotionEvent.ACTION_OUTSIDE: {
                    mHandler.sendEmptyMessageDelayed(SET_TITLE_STATE, 500);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    /** 延迟500毫秒后恢复标题可点击 */
                    mHandler.sendEmptyMessageDelayed(SET_TITLE_STATE, 500);
                    break;
                }
                default:
                    break;
            }

        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        Log.d(TAG, "PocketCinemaClientActivityEvent --- > onPageScrolled");
    }

    /**
     * Tab styles follow getCurrentItem, while the fragment and mLastSelectPageId follow position;
     * the page loads data unless it is in model 1, and the bars are then updated for its model.
     */
    @Override
    public void onPageSelected(int position) {

        int currty = mViewPager.getCurrentItem();

        if (currty == 0) {
            tab_newfile.setSelected(true);
            tab_downloaded.setSelected(false);

            tab_newfile.setTextColor(Color.WHITE);
            tab_downloaded.setTextColor(Color.parseColor("#AFffffff"));
        } else if (currty == 1) {
            tab_newfile.setSelected(false);
            tab_downloaded.setSelected(true);

            tab_downloaded.setTextColor(Color.WHITE);
            tab_newfile.setTextColor(Color.parseColor("#AFffffff"));
        }
        PocketBaseFragment framgent = (PocketBaseFragment) mViewPager
                .getAdapter().instantiateItem(mViewPager, position);
        mLastSelectPageId = position;
        if (framgent.mFragmentContentHelper.getCurrentModel() != 1) {
            framgent.loadData();
        }
        setChangeModelUiUpdate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        Log.d(TAG, "PocketCinemaClientActivityEvent --- > onPageScrollStateChanged");
    }

    /**
     * Page index that the selector bar, cancel button, back key and reLoadData act on; it is set
     * in onCreate, onPageSelected and setFragmentUserId.
     */
    private int mLastSelectPageId = 0;

    /**
     * Updates the check marks on the visible rows right away and also the isSelected flags, so
     * rows rebound later agree; e.g. position 2 of 3 leaves only entry 2 flagged.
     */
    private void resetItemCheckState(AdapterView<?> parent, View view, int position) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child != null && child == view) {
                View checkView = child.findViewById(R.id.item_check);
                checkView.setVisibility(View.VISIBLE);
            } else if (child != null) {
                View checkView = child.findViewById(R.id.item_check);
                checkView.setVisibility(View.INVISIBLE);
            }
        }
        for (int i = 0; i < mUserInfos.size(); i++) {
            if (i == position) {
                mUserInfos.get(i).isSelected = true;
            } else {
                mUserInfos.get(i).isSelected = false;
            }

        }
    }

    /**
     * A null bundle means a fresh start, and nothing is restored.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mViewPager.setCurrentItem(savedInstanceState.getInt("tab"));
            mHandler.sendEmptyMessage(HANDLE_ON_PAGE_SELECTED_DELAY);
        }
    }

    /**
     * The saved tab is the current page; the device id key always stores LOCAL_DEVICE_ID, whatever
     * mSelectedDeviceID holds.
     */
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("tab", mViewPager.getCurrentItem());
        outState.putInt(SELECTED_DEVICE_ID, LOCAL_DEVICE_ID);
    }

    protected void release() {
    }

    /**
     * Clears the image cache and the music notification only while the language change flag is
     * false; the listener removals always run and mirror the registrations in onCreate, including
     * the LoadingActivity exception.
     */
    protected void onDestroy() {
        release();
        Util.IS_VIDEO_PLAYING_TO_OTHER_DEVICE = false;
        mHandler.removeMessages(NOTIFY_DATA_CHANGE);

        ImageDownloadManager imgDownloadManager = ImageDownloadManager
                .getInstance();
        if (!GlobalVariables.isIS_CHANGE_LANGUAGE()
                && imgDownloadManager != null) {
            imgDownloadManager.clearCahceFiles();
            imgDownloadManager.clearCache();
        }
        
        MediaPlayerManager mediaPlayerManager = MediaPlayerManager.getInstance();
        if (!GlobalVariables.isIS_CHANGE_LANGUAGE() && mediaPlayerManager != null) {
        }

        NotificationMgr notificationMgr = NotificationMgr
                .getInstance(mActivity);
        if (!GlobalVariables.isIS_CHANGE_LANGUAGE() && notificationMgr != null) {
            notificationMgr.cancelMusicNotification();
        }

        ListenerManager.getInstance().removeWifiStateListener(this);
        ListenerManager.getInstance().removeDeviceChangeListener(this);
        if (!(mActivity instanceof LoadingActivity)) {
            ListenerManager.getInstance().removeDLNAServiceStateListener(this);
        }

        ListenerManager listenerManager = ListenerManager.getInstance();
        if (!GlobalVariables.isIS_CHANGE_LANGUAGE() && listenerManager != null) {
        }
        DebugLog.i(TAG, "onDestroy....");
    }

    /**
     * Back first leaves model 1 on the page at mLastSelectPageId, and otherwise closes the tip or
     * the drop menu; true tells the host the key was handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PocketBaseFragment instantiateItem = (PocketBaseFragment) mViewPager
                    .getAdapter().instantiateItem(mViewPager, mLastSelectPageId);
            if (instantiateItem.mFragmentContentHelper.getCurrentModel() == 1) {

                instantiateItem.cancelEditMode();
                return true;
            }
            result = hidePushTVHelpOrDropMenuLayout();
        }
        return result;
    }

    /**
     * The tip has priority over the menu; an open menu is closed through performClick on the
     * title, which toggles it off.
     */
    protected boolean hidePushTVHelpOrDropMenuLayout() {
        boolean result = false;
        if (mPushTvTipView.getVisibility() == View.VISIBLE
                && PreferenceManager
                        .getDefaultSharedPreferences(mActivity).getBoolean(
                                PUSH_TV_HELP_TIP_VISIBLE, true)) {
            PreferenceManager
                    .getDefaultSharedPreferences(mActivity).edit()
                    .putBoolean(PUSH_TV_HELP_TIP_VISIBLE, false).commit();
            mPushTvTipView.setVisibility(View.GONE);
            ((AnimationDrawable) ((ImageView) mPushTvTipView
                    .findViewById(R.id.push_tv_anim_magicbox)).getDrawable()).stop();
            Animation animation = AnimationUtils.loadAnimation(mActivity,
                    R.anim.videoplayer_alpha_out);
            mPushTvTipView.startAnimation(animation);
            result = true;
        } else if (mDropMenuLayout.getVisibility() == View.VISIBLE) {

            mTitleTv.performClick();
            result = true;
        }
        return result;
    }

    /**
     * A single Toast is reused, so rapid calls replace its text instead of queueing several. Calls
     * from other threads are handed to the UI thread, since Toast needs a running Looper.
     */
    protected void showToast(final int resId, final int duration) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showToast(resId, duration);
                }
            });
            return;
        }
        if (mToast != null) {
            mToast.setText(resId);
            mToast.setDuration(duration);
        } else {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            mToast = Toast.makeText(mActivity, resId, duration);

        }
        mToast.show();
    }

    /**
     * Reloads the page at mLastSelectPageId without checking its model.
     */
    public void reLoadData() {
        Log.d(TAG, "pocket cinema reload Data");
        PocketBaseFragment fragment = (PocketBaseFragment) mViewPager
                .getAdapter().instantiateItem(mViewPager, mLastSelectPageId);

        fragment.loadData();
    }

    @Override
    public void onDLNAServiceStarted() {
    }

    @Override
    public void onDLNAServiceStopped() {
    }

    @Override
    public void onDLNAServiceChanging() {
    }

    /**
     * Builds each page from a TabInfo by fragment class name and arguments; the list order gives
     * the page positions.
     */
    public static class TabsAdapter extends FragmentStatePagerAdapter implements
            PagerSlidingTabStrip.IconTabProvider {

        private final Context mContext;

        private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

        /**
         * Returned by isShowPageIcon; true unless setIsShowTitleIcon changes it.
         */
        private boolean mIsShowTitleIcon = true;

        static final class TabInfo {

            private final int resId;

            private final String tag;

            private final Class<?> clss;

            private final Bundle args;

            TabInfo(int _resId, String _tag, Class<?> _class, Bundle _args) {
                resId = _resId;
                tag = _tag;
                clss = _class;
                args = _args;
            }
        }

        public void addTab(int resId, String tag, Class<?> clss, Bundle args) {
            final TabInfo info = new TabInfo(resId, tag, clss, args);
            mTabs.add(info);
        }

        public ArrayList<TabInfo> getTabs() {
            return mTabs;
        }

        public TabsAdapter(FragmentActivity activity) {
            super(activity.getSupportFragmentManager());
            mContext = activity;
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            TabInfo info = mTabs.get(position);
            // Called by the base adapter when no fragment exists yet for the position; the
            // arguments bundle may be null, as both tabs added in onCreate pass.
            return Fragment.instantiate(mContext, info.clss.getName(),
                    info.args);
        }

        @Override
        public int getPageIconResId(int position) {
            return mTabs.get(position).resId;
        }

        @Override
        public boolean isShowPageIcon() {
            return mIsShowTitleIcon;
        }

        /**
         * Overriding without calling super skips the base adapter's teardown of the page's
         * fragment.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        public void setIsShowTitleIcon(boolean flag) {
            mIsShowTitleIcon = flag;
        }

    }

    /**
     * Styles the tabs at once for its index, then moves the pager to that page.
     */
    @SuppressLint("NewApi")
    private class TabOnClickListener implements View.OnClickListener {

        private int index = 0;

        public TabOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            if (index == 0) {
                tab_newfile.setSelected(true);
                tab_downloaded.setSelected(false);

                tab_newfile.setTextColor(Color.WHITE);
                tab_downloaded.setTextColor(Color.parseColor("#AFffffff"));
            } else if (index == 1) {
                tab_downloaded.setSelected(true);
                tab_newfile.setSelected(false);

                tab_downloaded.setTextColor(Color.WHITE);
                tab_newfile.setTextColor(Color.parseColor("#AFffffff"));
            }
            mViewPager.setCurrentItem(index);
        }
    }
}
