/*
 * Runs the home screen: a three-page pager of photo, video and music fragments sits under a
 * toolbar. Tapping the toolbar title opens a drop-down list of media source devices, and the
 * toolbar also holds play, camera and multi-select controls. Device and Wi-Fi callbacks post their
 * work to mHandler, so mDeviceInfos, mSelectedDeviceID and the drop-down adapter change on the
 * thread that built the activity. A device choice is broadcast through ListenerManager so the
 * pages can react. The camera button starts file observers on each storage's DCIM tree before
 * launching the camera; onActivityResult stops them and either opens the caught images in the
 * image player or relies on onCatchPhoto having pushed each one to a renderer. Touches on the
 * pager come back through onDispatchTouchEvent, which hands vertical drags to the photo and music
 * pages along with the header height.
 */
package com.huawei.android.ttshare.ui.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.googleanalytics.GoogleAnalyticsParser;
import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.base.BaseActivity;
import com.huawei.android.ttshare.base.GlobalVariables;
import com.huawei.android.ttshare.db.BrowseResultDao;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.device.Device;
import com.huawei.android.ttshare.device.DeviceManager;
import com.huawei.android.ttshare.info.DLNAMediaInfo;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.listener.DeviceChangeListener;
import com.huawei.android.ttshare.listener.ListenerManager;
import com.huawei.android.ttshare.listener.WifiStateListener;
import com.huawei.android.ttshare.magicbox.M660XmlParser;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.player.PlayingInfo;
import com.huawei.android.ttshare.protocol.impl.AVTransportImpl;
import com.huawei.android.ttshare.ui.ImagePlayerActivity;
import com.huawei.android.ttshare.ui.MusicPlayerActivity;
import com.huawei.android.ttshare.ui.NativePlayerActivity;
import com.huawei.android.ttshare.ui.view.HandlerEventViewPager;
import com.huawei.android.ttshare.ui.view.PagerSlidingTabStrip;
import com.huawei.android.ttshare.ui.view.TopAlertMessageRL;
import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.util.FileUtil;
import com.huawei.android.ttshare.util.SystemUtils;
import com.huawei.android.ttshare.util.Util;
import com.huawei.android.ttshare.util.cache.ImageDownloadManager;
import com.huawei.android.ttshare.util.camera.CameraFileObserver;
import com.huawei.android.ttshare.util.notification.NotificationMgr;
import com.huawei.android.ttshare.wifi.WifiStateManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The activity is itself the listener for touches, clicks, list rows, Wi-Fi and device changes,
 * pager touch dispatch, caught camera files and page changes, so registrations in initWidget and
 * onCreate mostly pass this; getMagicBoxLayout returns null and several public methods near the
 * end are empty, so they have no effect in this class.
 */
@SuppressLint("HandlerLeak")
public class HomeActivity extends BaseActivity implements View.OnTouchListener, View.OnClickListener,
        AdapterView.OnItemClickListener, WifiStateListener, DeviceChangeListener,
        HandlerEventViewPager.OnDispatchTouchEventListner, CameraFileObserver.CameraCatchListener,
        ViewPager.OnPageChangeListener {
    private static final String TAG = "HomeActivity";

    /**
     * Message codes for mHandler; each handled code maps to one case in handleMessage.
     */
    public static final int ADD_DEVICE_NOTIFY_UI_CHANGED = 0;

    public static final int REMOVE_DEVICE_NOTIFY_UI_CHANGED = 1;

    public static final int SET_TITLE_STATE = 2;

    public static final int NOTIFY_DATA_CHANGE = 3;

    public static final int WIFI_LOST = 4;

    /**
     * Sent from onRestoreInstanceState so that onPageSelected runs later, on the page the pager
     * was restored to.
     */
    public static final int HANDLE_ON_PAGE_SELECTED_DELAY = 6;

    /**
     * Makes the handler call setFragmentDeviceId, which broadcasts the current mSelectedDeviceID.
     */
    public static final int NOTIFY_DATA_CHANGE_FROM_DEVICED_ID = 7;

    public static final int IMAGE_VIDEO_MUSIC_UPLOAD_COUNT = 11;

    public static final int NOTIFY_DATA_CHANGE_IMAGE = 8;

    public static final int NOTIFY_DATA_CHANGE_AIDEO = 9;

    public static final int NOTIFY_DATA_CHANGE_MUSIC = 10;

    /**
     * Key written by onSaveInstanceState; the value stored there is always LOCAL_DEVICE_ID.
     */
    private static final String SELECTED_DEVICE_ID = "selected_device_id";

    /**
     * Id of the built-in local row at index 0 of mDeviceInfos; as a string it becomes "-1", the
     * same value startToMediaPlayer and getPushDeviceId treat as the local device.
     */
    private static final int LOCAL_DEVICE_ID = -1;

    public static final String PUSH_TV_HELP_TIP_VISIBLE = "push_tv_help_tip_visible";

    /**
     * Request code for the camera launched in cameraClick; onActivityResult matches it to end the
     * camera session.
     */
    private static final int REQUEST_FOR_CAMERA = 3;// 响应相机请求号

    /**
     * Values for currentTab; onPageSelected sends analytics views and syncs the selector bar only
     * when currentTab equals MY_PHONE_TAB.
     */
    private static final int MY_PHONE_TAB = 0;

    private static final int MY_MAGICBOX_TAB = 1;

    // Container View
    protected View mContainView;

    // Title View
    protected ImageView mMenuBtn;

    protected TextView mTitleTv;

    // Play View - On ToolsBar
    protected ImageButton mPlayBtn;

    // Camera View - On ToolsBar
    protected ImageButton mCameraBtn;

    private RelativeLayout mDropMenuLayout;

    // ViewPager View
    protected ViewPager mViewPager;

    // PagerSlidingTabStrip View
    protected PagerSlidingTabStrip mTab;

    private ListView mListView;

    private View mBoardView;

    private RelativeLayout mToolsBarHeader;

    /**
     * Zero means the header has not been measured yet; setHeaderViewPro measures only while it is
     * zero.
     */
    private int mHeaderViewBottom;

    /**
     * Toolbar height plus tab strip height in pixels, used as the pager's top margin and passed to
     * the fragments' onViewTouch as the distance the header can slide.
     */
    private int mHeaderViewHeight;

    public TopAlertMessageRL mTopAlertMessageRL;

    private View mPushTvTipView;

    /**
     * When setDisindependence has set this false before onCreate, the layout is inflated but not
     * set as content, and getContainView hands the tree to whoever hosts it.
     */
    private boolean m_independence = true;

    private DropMenuAdapter mDropMenuAdapter;

    private TabsAdapter mTabsAdapter;

    /**
     * True while a finger is down or moving on the menu button; onDispatchTouchEvent does not
     * forward header scrolling while it is set.
     */
    private boolean mViewFloat;

    private int mMordel = 0;

    // 其中一项所对应的Device对象
    private List<DropMenuAdapter.DeviceInfo> mDeviceInfos = new ArrayList<DropMenuAdapter.DeviceInfo>();

    // 选择的DeviceId
    private int mSelectedDeviceID = LOCAL_DEVICE_ID;

    /**
     * Set once a drag on the pager is mostly vertical and longer than mTouchSlop; while set,
     * onDispatchTouchEvent forwards events to the fragments until UP or CANCEL clears it.
     */
    private boolean mCanScrolled = false;

    /**
     * Raw screen Y and X of the last ACTION_DOWN, the origin for measuring drag distance and for
     * the fragments' header sliding.
     */
    private int mStartY = -1;

    private int mStartX = 0;

    /**
     * -1 until onCreate reads the system touch slop in pixels.
     */
    private int mTouchSlop = -1;

    /**
     * Absolute DCIM folders, plus their subfolders, found on each storage when the camera starts;
     * rebuilt on every cameraClick.
     */
    public List<String> mCameraFolderList = new ArrayList<String>();

    /**
     * One observer per folder in mCameraFolderList; stopped, detached and cleared in
     * onActivityResult and again in onDestroy.
     */
    public List<CameraFileObserver> mCameraObserverList = new ArrayList<CameraFileObserver>();

    /**
     * Paths already reported during the current camera session, so a file is handled once; it is a
     * synchronized list because it can be touched from more than one thread, and onActivityResult
     * iterates over a copy.
     */
    public List<String> mCurrentPhotoList = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Guards against a second camera session; set in cameraClick and cleared only when the camera
     * result arrives in onActivityResult.
     */
    protected boolean mIsCameraPlaying; // 是否正在拍照

    private RelativeLayout mTitleBar = null;

    private RelativeLayout mSelectorBar = null;

    private ImageButton mSelectorCancel = null;

    private Button mSelectorNum = null;

    private ImageView mSelectorPush = null;

    /**
     * Pager position whose fragment drives the selector bar, back key and selector buttons;
     * updated by onPageSelected only while currentTab is MY_PHONE_TAB.
     */
    private int mLastSelectPageId = 0;

    private TextView mTabPhoto; // 图片

    private TextView mTabVideo; // 视频

    private TextView mTabMusic; // 音乐

    public M660XmlParser mXmlParser;

    /**
     * Created with no looper argument, so it runs on the thread that builds the activity; the page
     * cases look fragments up with instantiateItem, which returns the fragment the adapter already
     * holds for that position instead of making a new one.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case ADD_DEVICE_NOTIFY_UI_CHANGED:
                mDropMenuAdapter.notifyDataSetChanged();
                break;
            case REMOVE_DEVICE_NOTIFY_UI_CHANGED:

                // After a removal or Wi-Fi reset mSelectedDeviceID may point at the local row
                // again, so the title is rewritten from whichever row matches; if no row matches,
                // the title keeps its old text.
                for (DropMenuAdapter.DeviceInfo deviceInfo : mDeviceInfos) {
                    if (deviceInfo.device.getDeviceID() == mSelectedDeviceID) {
                        mTitleTv.setText(deviceInfo.device.getFriendlyName());
                    }
                }
                mDropMenuAdapter.notifyDataSetChanged();
                break;
            // Sent 500 ms after a touch ends, re-enabling the title that ACTION_DOWN disabled so a
            // scroll cannot open the drop-down.
            case SET_TITLE_STATE:
                mTitleTv.setEnabled(true);
                break;

            case NOTIFY_DATA_CHANGE:
                // Reloads only the photo and video pages, at fixed positions 0 and 1; sent one
                // second after the camera returns so new shots appear.
                PhotoFragmet photoFragment = (PhotoFragmet) mViewPager.getAdapter().instantiateItem(mViewPager, 0);
                photoFragment.loadDatas();
                VideoFragment videoFragment = (VideoFragment) mViewPager.getAdapter().instantiateItem(mViewPager, 1);
                videoFragment.loadDatas();
                break;
            case NOTIFY_DATA_CHANGE_IMAGE:
                PhotoFragmet photoPager = (PhotoFragmet) mViewPager.getAdapter().instantiateItem(mViewPager, 0);
                photoPager.loadDatas();
                break;
            case NOTIFY_DATA_CHANGE_AIDEO:
                VideoFragment videoPager = (VideoFragment) mViewPager.getAdapter()
                        .instantiateItem(mViewPager, 1);
                videoPager.loadDatas();
                break;

            case NOTIFY_DATA_CHANGE_MUSIC:
                MusicFragment musicPager = (MusicFragment) mViewPager.getAdapter().instantiateItem(mViewPager, 2);
                musicPager.loadDatas();
                break;

            case WIFI_LOST:
                // Rebuilds the list from only the local row and the -2 placeholder, then titles
                // the screen with the local row; mSelectedDeviceID is not changed in this case.
                mDeviceInfos.clear();
                addLocalDevice();
                mTitleTv.setText(mDeviceInfos.get(0).device.getFriendlyName());
                mDropMenuAdapter.notifyDataSetChanged();
                break;
            case NOTIFY_DATA_CHANGE_FROM_DEVICED_ID:
                setFragmentDeviceId();
                break;
            case HANDLE_ON_PAGE_SELECTED_DELAY:
                // Runs the page-selection logic for whatever page the pager shows now, after a
                // restore moved it.
                HomeActivity.this.onPageSelected(HomeActivity.this.mViewPager.getCurrentItem());
                break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * 通知管理一页getCurrentModel 0-普通列表 1-多选列表 样式由下列接口统一管理
     */
    private MediaBaseFragment.onCancelMultipleChoiceClickListener onCancelMultipleChoiceClickListenr = new MediaBaseFragment.onCancelMultipleChoiceClickListener() {

        // The same listener instance is set on all three pages in onCreate, so whichever fragment
        // leaves multi-select brings back the normal title bar.
        @Override
        public void onCancelMultipleChoiceClick() {
            mSelectorBar.setVisibility(View.GONE);
            mTitleBar.setVisibility(View.VISIBLE);
        }

        // Acts on the page at mLastSelectPageId, not necessarily the caller, then swaps in the
        // selector bar showing a count of zero; onMultipleChoiceNumClick keeps that count current.
        @Override
        public void onMultipleChoiceClick() {
            MediaBaseFragment fragmentBase = (MediaBaseFragment) mViewPager.getAdapter().instantiateItem(mViewPager, mLastSelectPageId);
            fragmentBase.onSlectButtonClick();
            mSelectorPush.setVisibility(View.VISIBLE);
            mTitleBar.setVisibility(View.GONE);
            mSelectorBar.setVisibility(View.VISIBLE);
            mSelectorNum.setText(getString(R.string.select_file) + " (" + String.valueOf(+0) + ")");
        }

        @Override
        public void onMultipleChoiceNumClick(int number) {
            // Label is the select_file string followed by the count in parentheses, so a number of
            // 3 shows the string followed by " (3)".
            mSelectorNum.setText(getString(R.string.select_file) + " (" + String.valueOf(number) + ")");
        }
    };

    /**
     * Meaningful only after initWidget has run setHeaderViewPro; before that it is 0.
     */
    public int getHeaderViewHeight() {
        return mHeaderViewHeight;
    }

    /**
     * Everything below runs before super.onCreate: views are bound, pages are created and given
     * the multi-select listener, the device list is seeded, and Wi-Fi and device listeners are
     * registered, to be removed again in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inflated with no parent so the same tree can be returned by getContainView even when it
        // is not set as content.
        mContainView = View.inflate(this, R.layout.home_activity, null);
        if (m_independence) {
            setContentView(mContainView);
        }
        initWidget();

        // Positions 0, 1 and 2 are photo, video and music; the handler, onDispatchTouchEvent and
        // onActivityResult cast instantiateItem results to these classes by position, so the order
        // here must match those casts.
        mTabsAdapter = new TabsAdapter(this);
        mLastSelectPageId = 0;
        mTabsAdapter.addTab(0, "photo", PhotoFragmet.class, null);
        mTabsAdapter.addTab(1, "video", VideoFragment.class, null);
        mTabsAdapter.addTab(2, "music", MusicFragment.class, null);
        mViewPager.setAdapter(mTabsAdapter);

        ((MediaBaseFragment) mViewPager.getAdapter().instantiateItem(mViewPager, 0))
                .setOnCancelMultipleChoiceClickListenr(onCancelMultipleChoiceClickListenr);
        ((MediaBaseFragment) mViewPager.getAdapter().instantiateItem(mViewPager, 1))
                .setOnCancelMultipleChoiceClickListenr(onCancelMultipleChoiceClickListenr);
        ((MediaBaseFragment) mViewPager.getAdapter().instantiateItem(mViewPager, 2))
                .setOnCancelMultipleChoiceClickListenr(onCancelMultipleChoiceClickListenr);

        // Page changes reach onPageSelected through the tab strip, which gets this listener before
        // it is tied to the pager.
        mTab.setOnPageChangeListener(this);
        mTab.setViewPager(mViewPager);
        // A limit of 3 with only three pages keeps them all attached, so the fragments fetched by
        // position stay alive.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setCurrentItem(0);

        mTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();

        // Seeds the local row and the placeholder; the list then has two rows, so the size check
        // below always passes and setDevices adds the media servers already known.
        addLocalDevice();

        if (mDeviceInfos.size() < 3) {
            setDevices();
        }

        // The adapter's constructor marks row 0 only if no row is selected; addLocalDevice already
        // selected row 0, so nothing changes here.
        mDropMenuAdapter = new DropMenuAdapter(this, mDeviceInfos, mSelectedDeviceID);
        mListView.setAdapter(mDropMenuAdapter);

        // 添加监听
        ListenerManager.getInstance().addWifiStateListener(this);
        // The device and Wi-Fi callbacks below post to mHandler before changing mDeviceInfos.
        ListenerManager.getInstance().addDeviceChangeListener(this);

        super.onCreate(savedInstanceState);
        DebugLog.i(TAG, " on create ");

        // 检测到硬盘连接时，将磁带布局设为不透明
        if (DlnaApplication.isHasDisk) {
            Log.d(TAG, "there is disk.......");
            // getMagicBoxLayout returns null in this class, so the alpha change happens only when
            // it returns a layout.
            final RelativeLayout layout = getMagicBoxLayout();
            if (layout != null) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        layout.setAlpha(1f);
                    }
                });
            }
        }
    }

    /**
     * Binds every view from mContainView, so it must run after the inflate in onCreate, and
     * finishes by giving the pager a top margin equal to the measured header height.
     */
    private void initWidget() {
        mTabPhoto = (TextView) mContainView.findViewById(R.id.icon); // 图片
        mTabVideo = (TextView) mContainView.findViewById(R.id.vedio); // 视频
        mTabMusic = (TextView) mContainView.findViewById(R.id.music); // 音乐
        // Each tab label moves the pager to its index and highlights itself at once;
        // onPageSelected applies the same highlighting when the page settles.
        mTabPhoto.setOnClickListener(new MTabOnClickListener(0));
        mTabVideo.setOnClickListener(new MTabOnClickListener(1));
        mTabMusic.setOnClickListener(new MTabOnClickListener(2));
        mTabPhoto.setSelected(true);

        DisplayMetrics dm = getResources().getDisplayMetrics();

        mToolsBarHeader = (RelativeLayout) mContainView.findViewById(R.id.layout_header);
        mViewPager = (ViewPager) mContainView.findViewById(R.id.pager);
        mTab = (PagerSlidingTabStrip) mContainView.findViewById(R.id.tabs);
        mTab.setDividerColor(Color.TRANSPARENT);// 设置线的颜色
        mTab.setIndicatorColor(Color.parseColor("#ff00aa2d"));
        // Sizes are given in dp and turned into pixels by multiplying by the screen density and
        // truncating, e.g. at density 2.0 the 4 dp indicator is 8 px, the 14 dp padding 28 px and
        // the 100 dp tab width 200 px.
        mTab.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));
        mTab.setTabBackground(android.R.color.transparent);
        mTab.setUnderlineColor(Color.TRANSPARENT);// 设置底线的颜色
        mTab.setTabPaddingLeftRight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, dm));
        mTab.setTabLayout(new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, dm),
                LinearLayout.LayoutParams.WRAP_CONTENT));

        mMenuBtn = (ImageView) mContainView.findViewById(R.id.toolbar_menu);
        mTitleTv = (TextView) mContainView.findViewById(R.id.toolbar_title);
        mTitleBar = (RelativeLayout) mContainView.findViewById(R.id.title_toolbar_header);
        mSelectorBar = (RelativeLayout) mContainView.findViewById(R.id.selector_toolbar_layout);
        mSelectorCancel = (ImageButton) mContainView.findViewById(R.id.selector_toolbar_cancel);
        mSelectorNum = (Button) mContainView.findViewById(R.id.selector_toolbar_content_media_num);
        mSelectorPush = (ImageView) mContainView.findViewById(R.id.selector_edit_push);
        mSelectorCancel.setOnClickListener(this);
        mSelectorPush.setOnClickListener(this);

        mPlayBtn = (ImageButton) mContainView.findViewById(R.id.toolbar_play);

        mCameraBtn = (ImageButton) mContainView.findViewById(R.id.toolbar_camera);

        // 拉下去的布局-设备列表布局
        mDropMenuLayout = (RelativeLayout) mContainView.findViewById(R.id.toolbar_drop_menu);
        mListView = (ListView) mContainView.findViewById(R.id.toolbar_drop_menu_list);
        mBoardView = mContainView.findViewById(R.id.board_view);
        mPushTvTipView = mContainView.findViewById(R.id.push_tv_tip_layout);
        mTopAlertMessageRL = (TopAlertMessageRL) mContainView.findViewById(R.id.top_alert_rl);
        mMenuBtn.setOnClickListener(this);
        mMenuBtn.setOnTouchListener(this);
        mTitleTv.setOnClickListener(this);
        mPlayBtn.setOnClickListener(this);
        mCameraBtn.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mBoardView.setOnClickListener(this);
        mPushTvTipView.setOnClickListener(this);

        ((HandlerEventViewPager) mViewPager).setOnInterceptTouchEventListner(this);

        // The pager fills the parent from the top with a top margin of the header height, e.g. a
        // 48 px toolbar and a 40 px tab strip give 88 px, so the pages start below the header.
        setHeaderViewPro();
        DebugLog.d(TAG, "mHeaderViewHeight-->>" + mHeaderViewHeight);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.topMargin = mHeaderViewHeight;
        mViewPager.setLayoutParams(params);

    }

    /**
     * Model 1 means multi-select; the bars and the selected-file count mirror the fragment at
     * mLastSelectPageId, so callers must update that id first.
     */
    private void setChangeModelUiUpdate() {
        MediaBaseFragment fragmentBase = (MediaBaseFragment) mViewPager.getAdapter().instantiateItem(mViewPager, mLastSelectPageId);
        if (fragmentBase != null && fragmentBase.fragmentContentHelper != null
                && fragmentBase.fragmentContentHelper.getCurrentModel() == 1) {
            mTitleBar.setVisibility(View.GONE);
            mSelectorBar.setVisibility(View.VISIBLE);

            mSelectorNum.setText(getString(R.string.select_file) + " (" + String.valueOf(fragmentBase.getSelectorFileNumber()) + ")");
        } else {
            mSelectorBar.setVisibility(View.GONE);
            mTitleBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * measure(0, 0) passes UNSPECIFIED specs, so the heights are the views' wanted sizes before
     * any layout; getBottom is read before layout and may be 0, in which case a later call would
     * measure again.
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
     * Inserts at fixed indexes 0 and 1, so each caller here starts from an empty list, either at
     * creation or after clear(); the local row starts selected and the placeholder not.
     */
    private void addLocalDevice() {
        Device device = new Device();
        device.setFriendlyName(getString(R.string.main_mydevice));
        device.setDeviceID(LOCAL_DEVICE_ID);
        mDeviceInfos.add(0, new DropMenuAdapter.DeviceInfo(device, true));

        Device dlnaDevice = new Device();
        dlnaDevice.setFriendlyName(getString(R.string.dlna_device));
        // -2 marks the DLNA placeholder: getView greys it, onItemClick ignores taps on it, and
        // addDevice removes it when a real device arrives.
        dlnaDevice.setDeviceID(-2);
        mDeviceInfos.add(1, new DropMenuAdapter.DeviceInfo(dlnaDevice, false));
    }

    /**
     * Adds devices only when the manager knows more than the list holds beyond its first two rows;
     * e.g. with 3 known devices and 2 rows it adds all 3, STB devices at index 1 and others at the
     * end, without the UDN comparison deviceAdded makes.
     */
    public void setDevices() {
        Map<Integer, Device> deviceMap = DeviceManager.getInstance().getDeviceDMSMap();
        if (deviceMap.size() > mDeviceInfos.size() - 2) {
            for (Device device : deviceMap.values()) {
                if (device.getDeviceDlnaType() == Device.DeviceDLNAType.STB) {
                    addDevice(device, 1);
                } else {
                    addDevice(device, -1);
                }
            }
        }
    }

    /**
     * A real device first removes the -2 placeholder at index 1; a position of 1 then puts the
     * device just after the local row and -1 appends it. E.g. [local, placeholder] plus an STB
     * gives [local, STB]; adding a non-STB next gives [local, STB, other].
     */
    public void addDevice(Device device, int poistion) {
        if (device == null) {
            DebugLog.i(TAG, "The device is null .");
            return;
        }

        if (mDeviceInfos.size() > 1 && mDeviceInfos.get(1).device.getDeviceID() == -2) {
            mDeviceInfos.remove(1);
        }

        if (poistion != -1) {
            mDeviceInfos.add(poistion, new DropMenuAdapter.DeviceInfo(device, false));
        } else {
            mDeviceInfos.add(new DropMenuAdapter.DeviceInfo(device, false));
        }
    }

    /**
     * Broadcasts the selected id to listeners through ListenerManager; called directly from
     * onItemClick and through NOTIFY_DATA_CHANGE_FROM_DEVICED_ID after resets.
     */
    public void setFragmentDeviceId() {
        ListenerManager.getInstance().notifyOnSetDeviceChangedListener(mSelectedDeviceID);
    }

    /**
     * FLAG_ACTIVITY_SINGLE_TOP reuses this activity when it is already on top instead of stacking
     * another copy.
     */
    public void startToActivity() {
        startActivity(new Intent(this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    public void setViewFloat(boolean flag) {
        this.mViewFloat = flag;
    }

    public void setMordel(int mMordel) {
        this.mMordel = mMordel;
    }

    // 设置不独立
    public void setDisindependence() {
        this.m_independence = false;
    }

    public int getMordel() {
        return this.mMordel;
    }

    public View getContainView() {
        return mContainView;
    }

    public boolean hasViewFloat() {
        return mViewFloat;
    }

    /**
     * Only the last PlayingInfo counts: the loop visits every entry but copies fields only at the
     * final index. Nothing opens when the play state is 0 or no entry exists; audio and video open
     * their players, and images open only when the device id is not "-1". A non-local id also
     * calls reSyncWithDMR before the launch.
     */
    private void startToMediaPlayer() {
        List<PlayingInfo> playingInfos = MediaPlayerManager.getInstance().getPlayingInfo();
        Intent intent = null;
        // "-1" is the local-device id, and it is also what CHOICED_DEVICE_ID carries when nothing
        // else is found.
        String deviceId = "-1";
        int playState = -1;
        String mediaType = null;

        if (playingInfos != null) {
            for (int i = 0; i < playingInfos.size(); i++) {
                if (i == playingInfos.size() - 1) {
                    PlayingInfo info = playingInfos.get(i);
                    deviceId = info.getDeviceId();
                    playState = info.getPlayState();
                    mediaType = info.getPlayListItemInfo().getItemMediaType();
                }
            }
        }

        // mediaType stays null when the list is null or empty, so that case returns here.
        if (playState == 0 || mediaType == null) {
            return;
        }

        if ("audio".equals(mediaType)) {
            intent = new Intent(this, MusicPlayerActivity.class);
            intent.putExtra("IS_FROM_PLAYING", true);
        } else if ("video".equals(mediaType)) {
            intent = new Intent(this, NativePlayerActivity.class);
            intent.putExtra("IS_FROM_PLAYING", true);
        } else if ("image".equals(mediaType)) {
            if (!"-1".equals(deviceId)) {
                intent = new Intent(this, ImagePlayerActivity.class);
                intent.putExtra("IS_FROM_PLAYING", true);
            }
        }

        if (!"-1".equals(deviceId)) {
            MediaPlayerManager.getInstance().reSyncWithDMR();
        }
        if (intent != null) {
            intent.putExtra("CHOICED_DEVICE_ID", deviceId);
            startActivity(intent);
        }
    }

    /**
     * 
     * 在界面顶部显示提示信息
     */
    public void showTipsOnTop(int mStringResId) {
        // A height of 0 means the alert view has not been laid out, so it is measured first; a
        // resource id of -1 means no message, and nothing is shown.
        if (mTopAlertMessageRL.getHeight() == 0) {
            mTopAlertMessageRL.measure(0, 0);
        }
        if (mStringResId != -1) {
            DebugLog.i(TAG, "显示顶部错误信息==>" + getResources().getString(mStringResId));
            mTopAlertMessageRL.setAlertText(mStringResId);
            mTopAlertMessageRL.show();
        }
    }

    /**
     * Returns the device of the last entry whose media type matches, or of the last entry of all
     * when the type is null, and "-1" when nothing matches or there is no list; e.g. entries
     * [video on "5", image on "7"] with "video" give "5".
     */
    public String getPushDeviceId(String targetMediaType) {
        List<PlayingInfo> playingInfos = MediaPlayerManager.getInstance().getPlayingInfo();
        String deviceId = "-1";

        if (playingInfos != null) {
            for (int i = 0; i < playingInfos.size(); i++) {
                PlayingInfo info = playingInfos.get(i);
                String mediaType = info.getPlayListItemInfo().getItemMediaType();
                if (targetMediaType == null) {
                    deviceId = info.getDeviceId();
                } else if (targetMediaType.equals(mediaType)) {
                    deviceId = info.getDeviceId();
                }
            }
        }
        return deviceId;
    }

    /**
     * Order matters: observers start on every DCIM folder before the camera is launched, so files
     * are caught as they are written. mIsCameraPlaying blocks a second session until
     * onActivityResult. Each storage is tried with "DCIM" first and "dcim" only when the first is
     * missing, so at most one of the two is watched per storage.
     */
    private void cameraClick() {

        if (!mIsCameraPlaying) {
            mIsCameraPlaying = true;
            mCameraFolderList.clear();
            mCameraObserverList.clear();
            mCurrentPhotoList.clear();

            List<String> allSDcards = SystemUtils.getAllSDcards(getThis());
            DebugLog.i(TAG, "allSDcards-----$" + allSDcards);
            for (int i = 0, len = allSDcards.size(); i < len; i++) {
                String tempSDCard = allSDcards.get(i);

                String tempPhotoDir = tempSDCard + "/DCIM";
                if (new File(tempPhotoDir).exists()) {

                    DebugLog.i(TAG, "photoDir-----$" + tempPhotoDir);
                    mCameraFolderList.add(tempPhotoDir);

                    // The subfolders found under DCIM are added as well and each gets its own
                    // observer in the loop below.
                    mCameraFolderList.addAll(FileUtil.getSubFolder(tempPhotoDir, true, false));
                } else {
                    tempPhotoDir = tempSDCard + "/dcim";
                    if (new File(tempPhotoDir).exists()) {

                        DebugLog.i(TAG, "photoDir-----$" + tempPhotoDir);
                        mCameraFolderList.add(tempPhotoDir);

                        mCameraFolderList.addAll(FileUtil.getSubFolder(tempPhotoDir, true, false));
                    }
                }
            }

            DebugLog.i(TAG, "FileObserver-----$" + mCameraFolderList);
            for (int i = 0, len = mCameraFolderList.size(); i < len; i++) {
                CameraFileObserver tempObserver = new CameraFileObserver(mCameraFolderList.get(i));
                tempObserver.setCameraCatchListener(this);
                tempObserver.startWatching();
                mCameraObserverList.add(tempObserver);
            }
            // Opens a still-image camera by intent action; its result comes back with
            // REQUEST_FOR_CAMERA.
            Intent intent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
            startActivityForResult(intent, REQUEST_FOR_CAMERA);
        }

    }

    /**
     * Called after the menu button has closed the drop-down; it does nothing in this class.
     */
    public void menuClick() {
    }

    /**
     * The tip shows while the preference is true, its default; both dismiss paths write false, so
     * later calls leave it hidden. The push_tv_anim view must hold an AnimationDrawable for the
     * cast.
     */
    protected void showHelpTips() {
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PUSH_TV_HELP_TIP_VISIBLE, true)) {
            mPushTvTipView.setVisibility(View.VISIBLE);
            ImageView imageView = (ImageView) mPushTvTipView.findViewById(R.id.push_tv_anim);
            AnimationDrawable logoFrame = (AnimationDrawable) imageView.getDrawable();
            logoFrame.start();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * The first if-chain handles the toolbar, backdrop and tip views, with menu, play and camera
     * closing an open drop-down first; the second chain is independent and handles the selector
     * bar buttons, acting only while the page at mLastSelectPageId is in model 1.
     */
    @Override
    public void onClick(View v) {
        if (v == mMenuBtn) {
            if (mDropMenuLayout.getVisibility() == View.VISIBLE) {
                mBoardView.setVisibility(View.GONE);
                mDropMenuLayout.setVisibility(View.GONE);
            }
            menuClick();
        } else if (v == mTitleTv) {
            // The title toggles the drop-down; onItemClick and hidePushTVHelpOrDropMenuLayout
            // close it by calling performClick on the title.
            if (mDropMenuLayout.getVisibility() == View.GONE) {
                mBoardView.setVisibility(View.VISIBLE);
                mDropMenuLayout.setVisibility(View.VISIBLE);
                mDropMenuAdapter.notifyDataSetChanged();
            } else if (mDropMenuLayout.getVisibility() == View.VISIBLE) {
                mBoardView.setVisibility(View.GONE);
                mDropMenuLayout.setVisibility(View.GONE);
            }
        } else if (v == mBoardView) {
            mBoardView.setVisibility(View.GONE);
            mDropMenuLayout.setVisibility(View.GONE);
        }

        else if (v == mPlayBtn) {
            if (mDropMenuLayout.getVisibility() == View.VISIBLE) {
                mBoardView.setVisibility(View.GONE);
                mDropMenuLayout.setVisibility(View.GONE);
            }
            startToMediaPlayer();
        } else if (v == mCameraBtn) {
            if (mDropMenuLayout.getVisibility() == View.VISIBLE) {
                mBoardView.setVisibility(View.GONE);
                mDropMenuLayout.setVisibility(View.GONE);
            }
            cameraClick();
        } else if (v == mPushTvTipView) {

            // Dismissal is saved with commit, so showHelpTips and the back key leave the tip
            // hidden afterwards; the fade-out animation runs on the already hidden view.
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PUSH_TV_HELP_TIP_VISIBLE, true)) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(PUSH_TV_HELP_TIP_VISIBLE, false).commit();
                v.setVisibility(View.GONE);
                ImageView imageView = (ImageView) mPushTvTipView.findViewById(R.id.push_tv_anim);
                AnimationDrawable logoFrame = (AnimationDrawable) imageView.getDrawable();
                logoFrame.stop();
                Animation a = AnimationUtils.loadAnimation(this, R.anim.videoplayer_alpha_out);
                v.startAnimation(a);
            }
        }
        // 多选界面。添加到home页面
        if (v == mSelectorPush) {
            MediaBaseFragment fragmentBase = (MediaBaseFragment) mViewPager.getAdapter().instantiateItem(mViewPager, mLastSelectPageId);
            if (fragmentBase.fragmentContentHelper.getCurrentModel() == 1) {
                fragmentBase.pushEditMode();
            }
        } else if (v == mSelectorCancel) {
            MediaBaseFragment fragmentBase = (MediaBaseFragment) mViewPager.getAdapter().instantiateItem(mViewPager, mLastSelectPageId);
            if (fragmentBase.fragmentContentHelper.getCurrentModel() == 1) {
                fragmentBase.cancelEditMode();
            }
        }
    }

    /**
     * Returns false so the menu button still gets its click; DOWN and MOVE mark the view as
     * floating, and any other action, such as UP or CANCEL, clears it.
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
     * The drop-down is closed through the title's toggle and the tapped row is marked at once;
     * fragments are told only when the id differs, so tapping the current device again does not
     * reload.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 不是DLNA设备占位项
        if (mDeviceInfos.get(position).device.getDeviceID() != -2) {
            // 设置标题名称
            mTitleTv.setText(mDeviceInfos.get(position).device.getFriendlyName());

            // 执行点击
            mTitleTv.performClick();

            // 改变图标
            resetItemCheckState(parent, view, position);

            // 更新
            ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();

            // 如果设备ID不同时，则获取列表
            if (mDeviceInfos.get(position).device.getDeviceID() != mSelectedDeviceID) {
                mSelectedDeviceID = mDeviceInfos.get(position).device.getDeviceID();

                // 获取列表
                setFragmentDeviceId();
            }
        }
    }

    /**
     * The check and insertion run later on the handler's thread; a DMS device is inserted the same
     * way setDevices does it, STB at index 1 and others at the end.
     */
    @Override
    public void deviceAdded(final Device device) {
        DebugLog.d(TAG, "deviceAdded-----" + device.getDeviceID() + device.getDeviceType() + device.getFriendlyName());

        mHandler.post(new Runnable() {

            @Override
            public void run() {
                final Device dev = device;
                // Only DMS devices are listed, and a device whose UDN is already present is not
                // added twice.
                if ("DMS".equals(device.getDeviceType())) {
                    String newUDN = device.getUDN();
                    boolean isDeviceInList = false;
                    for (DropMenuAdapter.DeviceInfo itemInfo : mDeviceInfos) {

                        if (itemInfo.device.getUDN() == null) {
                            continue;
                        }

                        // 判断UDN是否相同
                        if (itemInfo.device.getUDN().equals(newUDN)) {
                            isDeviceInList = true;
                            break;
                        }
                    }

                    if (!isDeviceInList) {
                        if (dev.getDeviceDlnaType() == Device.DeviceDLNAType.STB) {
                            addDevice(dev, 1);
                        } else {
                            addDevice(dev, -1);
                        }

                        // The menu refresh goes through a message rather than a direct call, so it
                        // runs after this runnable ends.
                        mHandler.sendEmptyMessage(ADD_DEVICE_NOTIFY_UI_CHANGED);
                    }
                }
            }
        });
    }

    /**
     * synchronized covers only the post; the removal runs later on the handler's thread. Matching
     * rows are removed together with the device's browse records, the list falls back to local
     * plus placeholder when fewer than two rows remain, and a removed selection resets to the
     * local id and is broadcast.
     */
    @Override
    public synchronized void deviceRemoved(final Device dev) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // The list must have more than one row; the local row is never matched by a
                // removed DMS.
                if (dev != null && mDeviceInfos.size() > 1 && "DMS".equals(dev.getDeviceType())) {
                    for (int i = 0; i < mDeviceInfos.size(); i++) {
                        if (mDeviceInfos.get(i).device.getDeviceID() == dev.getDeviceID()) {

                            // 删除对应的DLNA 设备对应的浏览记录.
                            BrowseResultDao.getIntance().deleteDeviceData(dev.getDeviceID());

                            mDeviceInfos.remove(i);
                        }
                    }

                    // 大小为1，表示只有本地设备
                    if (mDeviceInfos.size() < 2) {
                        mDeviceInfos.clear();
                        addLocalDevice();
                    }

                    // 删除的是当前选择的，则将本地列表显示
                    if (dev.getDeviceID() == mSelectedDeviceID) {
                        mSelectedDeviceID = LOCAL_DEVICE_ID;
                        // Row 0 is the local device after any rebuild, so marking it keeps the
                        // check mark in step with mSelectedDeviceID.
                        mDeviceInfos.get(0).isSelected = true;

                        // 获取列表
                        mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGE_FROM_DEVICED_ID);
                    }
                    // 更新对象
                    mHandler.sendEmptyMessage(REMOVE_DEVICE_NOTIFY_UI_CHANGED);

                }
            }
        });
    }

    /**
     * Required by DeviceChangeListener; nothing happens here.
     */
    @Override
    public void deviceRemovedWithoutPopup(final Device dev) {
    }

    @Override
    public void wifiConnected() {
    }

    /**
     * Resets the selection to the local row without removing any device rows, then broadcasts the
     * change and lets REMOVE_DEVICE_NOTIFY_UI_CHANGED retitle the screen from the local row.
     */
    @Override
    public void wifiLost() {

        mHandler.post(new Runnable() {

            @Override
            public void run() {

                // 重置选择状态
                mSelectedDeviceID = LOCAL_DEVICE_ID;
                for (DropMenuAdapter.DeviceInfo info : mDeviceInfos) {
                    info.isSelected = false;
                }
                mDeviceInfos.get(0).isSelected = true;

                // 获取列表
                mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGE_FROM_DEVICED_ID);

                // Title显示和状态
                mHandler.sendEmptyMessage(REMOVE_DEVICE_NOTIFY_UI_CHANGED);
            }
        });
    }

    /**
     * Same reset as wifiLost: local row selected, pages told, title rewritten.
     */
    @Override
    public void wifiChanged() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {

                // 重置选择状态
                mSelectedDeviceID = LOCAL_DEVICE_ID;
                for (DropMenuAdapter.DeviceInfo info : mDeviceInfos) {
                    info.isSelected = false;
                }
                mDeviceInfos.get(0).isSelected = true;

                // 获取列表
                mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGE_FROM_DEVICED_ID);

                // Title显示和状态
                mHandler.sendEmptyMessage(REMOVE_DEVICE_NOTIFY_UI_CHANGED);
            }
        });

    }

    /**
     * Two phases. Until a drag qualifies, the switch records the start point and disables the
     * title so a scroll cannot open the drop-down. Once mCanScrolled is set, the menu button is
     * not pressed and the current page is in model 0, events go to the photo and music pages, and
     * UP or CANCEL ends the scroll. The title comes back 500 ms after release, and a new DOWN
     * cancels that pending message.
     */
    @Override
    public void onDispatchTouchEvent(MotionEvent ev) {
        if (mCanScrolled && !hasViewFloat()
                && ((BaseFragment) mViewPager.getAdapter().instantiateItem(mViewPager, mViewPager.getCurrentItem()))
                        .fragmentContentHelper.getCurrentModel() == 0) {
            PhotoFragmet photoFragmet = (PhotoFragmet) mViewPager.getAdapter().instantiateItem(mViewPager, 0);
            photoFragmet.onViewTouch(ev, mStartY, mHeaderViewHeight);

            MusicFragment musicFragment = (MusicFragment) mViewPager.getAdapter().instantiateItem(mViewPager, 2);
            musicFragment.onViewTouch(ev, mStartY, mHeaderViewHeight);

            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                mCanScrolled = false;
                mHandler.sendEmptyMessageDelayed(SET_TITLE_STATE, 500);
            }
            return;
        }

        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mHandler.removeMessages(SET_TITLE_STATE);
            mTitleTv.setEnabled(false);
            mStartY = (int) ev.getRawY();
            mStartX = (int) ev.getRawX();
            // getTranslationY needs API 11; a header slid up by at least its full height is made
            // invisible at DOWN and shown again on the next MOVE.
            if (Build.VERSION.SDK_INT >= 11) {
                if (mToolsBarHeader.getTranslationY() <= -mHeaderViewHeight) {
                    mToolsBarHeader.setVisibility(View.INVISIBLE);
                }
            }
            break;
        case MotionEvent.ACTION_MOVE:
            int delayY = (int) (ev.getRawY() - mStartY);
            // A move qualifies when its vertical distance exceeds both the horizontal one and the
            // slop; e.g. with slop 16, dx 5 and dy 20 qualify, while dx 25 and dy 20 stay with the
            // pager's sideways swipe.
            if (Math.abs(ev.getRawX() - mStartX) < Math.abs(delayY) && Math.abs(delayY) > mTouchSlop) {
                mCanScrolled = true;
            }
            if (mToolsBarHeader.getVisibility() == View.INVISIBLE) {
                mToolsBarHeader.setVisibility(View.VISIBLE);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mHandler.sendEmptyMessageDelayed(SET_TITLE_STATE, 500);
            break;
        case MotionEvent.ACTION_OUTSIDE:
            mHandler.sendEmptyMessageDelayed(SET_TITLE_STATE, 500);
            break;
        }
    }

    /**
     * Each path is handled once. With camera_push_off true, the path is recorded and a background
     * thread checks Wi-Fi and that a renderer exists, showing a toast on the UI thread if either
     * is missing, then pushes the file right away. Otherwise only paths for which getFileStyle
     * returns 3 are kept for onActivityResult.
     */
    @Override
    public void onCatchPhoto(final String filePath) {
        DebugLog.i(TAG, "filePath-----$" + filePath);

        if (!mCurrentPhotoList.contains(filePath)) {
            DebugLog.d(TAG, "filePath-----$" + filePath);

            if (SharedPreferenceManager.getInstance().getBoolean("camera_push_off", false)) {
                mCurrentPhotoList.add(filePath);

                new Thread() {
                    @Override
                    public void run() {
                        Map<Integer, Device> deviceDMRMap = DeviceManager.getInstance().getDeviceDMRMap();

                        if (!WifiStateManager.getInstance().isWifiConnected()) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    HomeActivity.this.showToast(R.string.camera_push_nowifi, 0);
                                }
                            });
                            return;
                        }

                        if ((deviceDMRMap == null) || (deviceDMRMap.size() == 0)) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    HomeActivity.this.showToast(R.string.camera_push_nodevice, 0);
                                }
                            });
                            return;
                        }

                        if (deviceDMRMap.size() >= 1) {

                            // A last-push id below 0, or one no longer in the map, falls through
                            // to the first renderer the map yields.
                            if ((GlobalVariables.getLastPushDMR() >= 0)
                                    && (deviceDMRMap.get(GlobalVariables.getLastPushDMR()) != null)) {
                                AVTransportImpl.getInstance().playLocalImage(GlobalVariables.getLastPushDMR(), filePath);
                            } else {
                                Device device = deviceDMRMap.values().iterator().next();
                                AVTransportImpl.getInstance().playLocalImage(device.getDeviceID(), filePath);

                            }

                        }
                    }
                }.start();
            } else {
                int fileStyle = FileUtil.getFileStyle(new File(filePath));
                if (fileStyle == 3) {
                    mCurrentPhotoList.add(filePath);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Highlighting and analytics use the pager's current item, while mLastSelectPageId takes the
     * argument; analytics and the selector-bar sync run only when currentTab is MY_PHONE_TAB.
     */
    @Override
    public void onPageSelected(int arg0) {
        int currentItem = HomeActivity.this.mViewPager.getCurrentItem();

        mTabPhoto.setSelected(false);
        mTabVideo.setSelected(false);
        mTabMusic.setSelected(false);

        mTabPhoto.setTextColor(Color.parseColor("#AFffffff"));
        mTabVideo.setTextColor(Color.parseColor("#AFffffff"));
        mTabMusic.setTextColor(Color.parseColor("#AFffffff"));

        if (currentItem == 0) {
            if (currentTab == MY_PHONE_TAB) {
                GoogleAnalyticsParser.sendTrackerView(this, "MyPhone-Photo");
            }
            mTabPhoto.setSelected(true);
            mTabPhoto.setTextColor(0xffffffff);
        } else if (currentItem == 1) {
            if (currentTab == MY_PHONE_TAB) {
                GoogleAnalyticsParser.sendTrackerView(this, "MyPhone-Video");
            }
            mTabVideo.setSelected(true);
            mTabVideo.setTextColor(0xffffffff);
        } else if (currentItem == 2) {
            if (currentTab == MY_PHONE_TAB) {
                GoogleAnalyticsParser.sendTrackerView(this, "MyPhone-Music");
            }
            mTabMusic.setSelected(true);
            mTabMusic.setTextColor(0xffffffff);

        }
        if (currentTab == MY_PHONE_TAB) {
            mLastSelectPageId = arg0;
            setChangeModelUiUpdate();
        }

    }

    /**
     * Pages are built from class names by Fragment.instantiate; destroyItem is empty, so a page
     * once created is not removed from the pager and instantiateItem keeps returning the same
     * fragment for its position.
     */
    public static class TabsAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

        private final Context mContext;

        private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

        private boolean mIsShowTitleIcon = true;

        static final class TabInfo {
            private final int resId;

            private final Class<?> clss;

            private final Bundle args;

            TabInfo(int resId, String tag, Class<?> clss, Bundle args) {
                this.resId = resId;
                this.clss = clss;
                this.args = args;
            }
        }

        public TabsAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity.getSupportFragmentManager());
            mContext = fragmentActivity;
        }

        /**
         * Tabs are appended in call order, and that order fixes their pager positions.
         */
        public void addTab(int resId, String tag, Class<?> clss, Bundle args) {
            TabInfo tabInfo = new TabInfo(resId, tag, clss, args);
            mTabs.add(tabInfo);
        }

        public ArrayList<TabInfo> getTabs() {
            return mTabs;
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        /**
         * The base adapter calls this only when it holds no fragment for the position yet.
         */
        @Override
        public Fragment getItem(int position) {
            TabInfo info = mTabs.get(position);
            return Fragment.instantiate(mContext, info.clss.getName(), info.args);
        }

        @Override
        public int getPageIconResId(int index) {
            return mTabs.get(index).resId;
        }

        @Override
        public boolean isShowPageIcon() {
            return mIsShowTitleIcon;
        }

        public void setIsShowTitleIcon(boolean show) {
            mIsShowTitleIcon = show;
        }

    }

    static final class MyViewHolder {
        TextView deviceName;

        ImageView checkBox;
    }

    /**
     * Holds the activity's list by reference, not a copy, so the activity's changes show after
     * notifyDataSetChanged. The constructor makes sure some row is selected: when none is, the
     * last loop step marks row 0, and an empty list is left as it is.
     */
    public static class DropMenuAdapter extends BaseAdapter {

        final List<DeviceInfo> mDevices;

        final Context mContext;

        public DropMenuAdapter(Context applicationContext, List<DeviceInfo> deviceInfos, int selectedDeviceID) {
            this.mContext = applicationContext;
            this.mDevices = deviceInfos;

            // 没有选中项时默认选择第一项
            for (int i = 0; i < mDevices.size(); i++) {
                if (mDevices.get(i).isSelected) {
                    break;
                } else if (i == mDevices.size() - 1) {
                    mDevices.get(0).isSelected = true;
                }
            }
        }

        @Override
        public int getCount() {
            return mDevices == null ? 0 : mDevices.size();
        }

        /**
         * getItem and getItemId return fixed values; onItemClick reads rows from mDeviceInfos by
         * position instead.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * A position equal to the list size is pulled back to the last row; recycled views reuse
         * the holder kept in their tag, the check mark follows isSelected, and the -2 placeholder
         * gets the grey text colour.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            MyViewHolder myViewHolder;
            // 位置越界时取最后一项
            if (mDevices.size() == position) {
                position--;
            }
            final DeviceInfo deviceInfo = mDevices.get(position);

            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.toobar_ilist_tem, null);
                myViewHolder = new MyViewHolder();
                myViewHolder.deviceName = (TextView) convertView.findViewById(R.id.item_name);
                myViewHolder.checkBox = (ImageView) convertView.findViewById(R.id.item_check);

                convertView.setTag(myViewHolder);
            } else {
                myViewHolder = (MyViewHolder) convertView.getTag();
            }

            if (deviceInfo.isSelected) {
                myViewHolder.checkBox.setVisibility(View.VISIBLE);
            } else {
                myViewHolder.checkBox.setVisibility(View.INVISIBLE);
            }

            myViewHolder.deviceName.setText(deviceInfo.device.getFriendlyName());

            if (deviceInfo.device.getDeviceID() == -2) {
                myViewHolder.deviceName.setTextColor(convertView.getResources().getColor(R.color.qiyi_grey));
            } else {
                myViewHolder.deviceName.setTextColor(convertView.getResources().getColor(R.color.black));
            }

            return convertView;
        }

        /**
         * isSelected is changed in place by the activity in onItemClick, the Wi-Fi resets and
         * deviceRemoved, and getView draws the check mark from it.
         */
        static final class DeviceInfo {
            Device device;

            boolean isSelected;

            public DeviceInfo(Device device, boolean isSelected) {
                this.device = device;
                this.isSelected = isSelected;
            }
        }

    }

    /**
     * index is the pager position to jump to; the highlighting here is immediate, and
     * onPageSelected applies the same when the page settles.
     */
    private class MTabOnClickListener implements View.OnClickListener {

        private int index;

        public MTabOnClickListener(int mediaBasePageIndex) {
            index = mediaBasePageIndex;
        }

        public void onClick(View v) {
            HomeActivity.this.mViewPager.setCurrentItem(index);
            HomeActivity.this.mTabPhoto.setSelected(false);
            HomeActivity.this.mTabVideo.setSelected(false);
            HomeActivity.this.mTabMusic.setSelected(false);

            HomeActivity.this.mTabPhoto.setTextColor(Color.parseColor("#AFffffff"));
            HomeActivity.this.mTabVideo.setTextColor(Color.parseColor("#AFffffff"));
            HomeActivity.this.mTabMusic.setTextColor(Color.parseColor("#AFffffff"));

            if (index == 0) {
                HomeActivity.this.mTabPhoto.setSelected(true);
                HomeActivity.this.mTabPhoto.setTextColor(0xffffffff);
            } else if (index == 1) {
                HomeActivity.this.mTabVideo.setSelected(true);
                HomeActivity.this.mTabVideo.setTextColor(0xffffffff);
            } else if (index == 2) {
                HomeActivity.this.mTabMusic.setSelected(true);
                HomeActivity.this.mTabMusic.setTextColor(0xffffffff);
            }

        }
    }

    /**
     * Visible rows are updated directly so the check mark moves at once; isSelected is then set so
     * rows drawn later by getView agree, with only the row at position left selected.
     */
    private void resetItemCheckState(AdapterView<?> parent, View view, int position) {

        // 只有一个Checkbox可见
        for (int i = 0; i < parent.getChildCount(); i++) {
            View currentView = parent.getChildAt(i);
            if (currentView != null && currentView == view) {
                View checkBox = currentView.findViewById(R.id.item_check);
                checkBox.setVisibility(View.VISIBLE);
            } else if (currentView != null) {
                View checkBox = currentView.findViewById(R.id.item_check);
                checkBox.setVisibility(View.INVISIBLE);
            }
        }

        // 其它的ListItem选择状态为false
        for (int i = 0; i < mDeviceInfos.size(); i++) {
            if (i == position) {
                mDeviceInfos.get(i).isSelected = true;
            } else {
                mDeviceInfos.get(i).isSelected = false;
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The page comes back from "tab", and onPageSelected is deferred through the handler so it
        // runs after the restore has finished.
        if (savedInstanceState != null) {
            mViewPager.setCurrentItem(savedInstanceState.getInt("tab"));
            mHandler.sendEmptyMessage(HANDLE_ON_PAGE_SELECTED_DELAY);

        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    // 该方法可能在Activity被销毁时出现异常
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("tab", mViewPager.getCurrentItem());
        // The saved device id is always LOCAL_DEVICE_ID, whatever mSelectedDeviceID holds.
        outState.putInt(SELECTED_DEVICE_ID, LOCAL_DEVICE_ID);
        try {
            super.onSaveInstanceState(outState);
        } catch (IllegalStateException e) {
            DebugLog.w(TAG, " save Instance State has a exception . ", e);
        }
    }

    /**
     * 获取磁带布局，默认返回null，子类可覆盖
     */
    public RelativeLayout getMagicBoxLayout() {
        return null;

    }

    /**
     * Unless GlobalVariables reports a language change, the image caches and the music
     * notification are cleared. Listeners are removed in every case, and camera observers are
     * stopped and detached.
     */
    @Override
    protected void onDestroy() {
        Util.IS_VIDEO_PLAYING_TO_OTHER_DEVICE = false;

        // Drops any pending photo and video reload queued after a camera return.
        mHandler.removeMessages(NOTIFY_DATA_CHANGE);
        // 清空图片缓存
        ImageDownloadManager imgDownloadManager = ImageDownloadManager.getInstance();

        if (!GlobalVariables.isIS_CHANGE_LANGUAGE()) {

            if (imgDownloadManager != null) {
                imgDownloadManager.clearCahceFiles();
                imgDownloadManager.clearCache();
            }
        }

        MediaPlayerManager mediaPlayerManager = MediaPlayerManager.getInstance();

        if (!GlobalVariables.isIS_CHANGE_LANGUAGE()) {
            if (mediaPlayerManager != null) {
            }
        }

        // 清除音频notification
        NotificationMgr notificationMgr = NotificationMgr.getInstance(this);

        if (!GlobalVariables.isIS_CHANGE_LANGUAGE()) {
            if (notificationMgr != null) {
                notificationMgr.cancelMusicNotification();
            }
        }

        // 移除监听
        ListenerManager.getInstance().removeWifiStateListener(this);
        ListenerManager.getInstance().removeDeviceChangeListener(this);

        ListenerManager manager = ListenerManager.getInstance();
        if (!GlobalVariables.isIS_CHANGE_LANGUAGE()) {
            if (manager != null) {
            }
        }

        for (CameraFileObserver observer : mCameraObserverList) {
            observer.stopWatching();
            observer.setCameraCatchListener(null);
        }
        mCameraObserverList.clear();

        super.onDestroy();
        DebugLog.i(TAG, "onDestroy....");
    }

    /**
     * The camera branch runs once per session through mIsCameraPlaying. When camera_push_off is
     * false and shots were caught, the kept paths with getFileStyle 3 become an image playlist
     * that opens 500 ms later on the local device. Photo and video pages reload after one second,
     * and the observers are stopped. Code 5 with RESULT_OK passes the playing item and state to
     * the music page, and code 6 ends edit mode on the photo page.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        DebugLog.i(TAG, "onActivityResult-----");
        if (requestCode == REQUEST_FOR_CAMERA) {

            if (mIsCameraPlaying) {
                mIsCameraPlaying = false;
                DebugLog.i(TAG, "mCurrentPhotoList-----" + mCurrentPhotoList);
                if ((mCurrentPhotoList.size() > 0)
                        && !SharedPreferenceManager.getInstance().getBoolean("camera_push_off", false)) {
                    final List<PlayListItemInfo> playList = new ArrayList<PlayListItemInfo>();
                    // Iterates a copy, so paths added while the loop runs do not disturb it.
                    for (String photoFile : new ArrayList<String>(mCurrentPhotoList)) {

                        DebugLog.d(TAG, "photoFile-----" + photoFile);
                        int fileStyle = FileUtil.getFileStyle(new File(photoFile));
                        if (fileStyle == 3) {
                            DLNAMediaInfo mediaInfo = DLNAMediaInfo.getInstance("image");
                            mediaInfo.setName(photoFile);
                            mediaInfo.setData(photoFile);

                            PlayListItemInfo item = new PlayListItemInfo();
                            item.setItemMediaType("image");
                            item.setItemNode(mediaInfo);
                            // The display name is the text after the last slash, e.g.
                            // "/sdcard/DCIM/Camera/a.jpg" gives "a.jpg"; with no slash,
                            // lastIndexOf returns -1 and the whole path is used.
                            final String mediaNameString = photoFile.substring(photoFile.lastIndexOf("/") + 1, photoFile.length());
                            item.setItemName(mediaNameString);

                            playList.add(item);
                        }
                    }
                    if (playList.size() > 0) {
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                // LOCAL_DEVICE_ID + "" gives "-1", the local-device id the image
                                // player receives both in the playlist and in CHOICED_DEVICE_ID.
                                MediaPlayerManager.getInstance().setPlaylist(1, LOCAL_DEVICE_ID + "", 0, playList);
                                Intent intent = new Intent(HomeActivity.this, ImagePlayerActivity.class);
                                intent.putExtra("IS_FROM_CAMERA", true);
                                intent.putExtra("CHOICED_DEVICE_ID", LOCAL_DEVICE_ID + "");
                                startActivity(intent);

                            }
                        }, 500);
                    }
                }

                mHandler.sendEmptyMessageDelayed(NOTIFY_DATA_CHANGE, 1000);

                for (CameraFileObserver observer : mCameraObserverList) {
                    observer.stopWatching();
                    observer.setCameraCatchListener(null);
                }

                mCameraObserverList.clear();
            }

        }
        else if (requestCode == 5 && resultCode == RESULT_OK) {
            if (data != null) {
                String playingUrl = data.getStringExtra("playing_item_extra");
                int playState = data.getIntExtra("play_state", -1);
                MusicFragment musicFragment = (MusicFragment) mViewPager.getAdapter().instantiateItem(mViewPager, 2);
                musicFragment.setPlayingData(playingUrl, playState);
            }

        } else if (requestCode == 6) {

            PhotoFragmet photoFragment = (PhotoFragmet) mViewPager.getAdapter().instantiateItem(mViewPager, 0);
            photoFragment.cancelEditMode();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back first leaves multi-select on the page at mLastSelectPageId, then tries to close the
     * help tip or the drop-down; when none of these applies, or for any other key, it returns
     * false without calling super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MediaBaseFragment fragmentBase = (MediaBaseFragment) mViewPager.getAdapter().instantiateItem(mViewPager, mLastSelectPageId);
            if (fragmentBase.fragmentContentHelper.getCurrentModel() == 1) {
                fragmentBase.cancelEditMode();
                return true;
            }
            result = hidePushTVHelpOrDropMenuLayout();
        }

        return result ? result : false;
    }

    /**
     * The tip takes priority over the drop-down when both are visible; the tip is hidden here only
     * while its preference is still true, and the drop-down is closed through the title's toggle.
     */
    protected boolean hidePushTVHelpOrDropMenuLayout() {
        if (mPushTvTipView.getVisibility() == View.VISIBLE
                && PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PUSH_TV_HELP_TIP_VISIBLE, true)) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(PUSH_TV_HELP_TIP_VISIBLE, false).commit();
            mPushTvTipView.setVisibility(View.GONE);
            ImageView imageView = (ImageView) mPushTvTipView.findViewById(R.id.push_tv_anim);
            AnimationDrawable logoFrame = (AnimationDrawable) imageView.getDrawable();
            logoFrame.stop();
            Animation a = AnimationUtils.loadAnimation(this, R.anim.videoplayer_alpha_out);
            mPushTvTipView.startAnimation(a);
            return true;
        } else if (mDropMenuLayout.getVisibility() == View.VISIBLE) {
            mTitleTv.performClick();
            return true;
        }

        return false;
    }

    /**
     * getY is the top plus the translation, so a negative value means the header has slid up at
     * least partly; the method needs API 11.
     */
    @TargetApi(11)
    public boolean isTitleHide() {
        if (mToolsBarHeader != null && mToolsBarHeader.getY() < 0) {
            return true;
        }
        return false;
    }

    /**
     * This and the next public methods have no behaviour in this class, so calling them changes
     * nothing.
     */
    public void gotoMainLoginActivity() {

    }

    public void gotoMainLoadingActivity() {

    }

    public void reStartBackUpOnce() {
    }

    public void showUserName() {

    }

    public void gotoMyPhoneTab() {

    }

    /**
     * Starts as MY_MAGICBOX_TAB, so onPageSelected skips analytics and selector-bar sync until
     * setSelectedTab is called with MY_PHONE_TAB.
     */
    private int currentTab = MY_MAGICBOX_TAB;

    public void setSelectedTab(int tabsIndex) {
        currentTab = tabsIndex;
    }
}
