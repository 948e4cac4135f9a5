/*
 * Builds and drives a media-browsing screen on behalf of the Activity passed to its constructor: a
 * three-page ViewPager of photo, video and music fragments under a tab strip, a title bar that
 * swaps with a multiple-selection bar, and a drop-down list of devices. onCreate must run before
 * any other UI method, because it inflates the layout, assigns every view field, creates both
 * adapters and registers this object for Wi-Fi, device-change and (outside LoadingActivity) DLNA
 * service events. Listener callbacks do not touch the device list directly; they post Runnables
 * and message codes to mHandler, so list edits and view refreshes happen on the handler's thread.
 * The device list is one ArrayList reached through two fields and also held by DropMenuAdapter.
 * Most actions find the fragment for a page through the pager adapter's instantiateItem and act
 * according to whether that fragment is in selection mode (model 1). onDestroy reverses the
 * listener registration made in onCreate.
 */
package com.huawei.android.ttshare.ui.view;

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
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.base.GlobalVariables;
import com.huawei.android.ttshare.db.BrowseResultDao;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.device.Device;
import com.huawei.android.ttshare.device.DeviceManager;
import com.huawei.android.ttshare.listener.DLNAServiceStateListener;
import com.huawei.android.ttshare.listener.DeviceChangeListener;
import com.huawei.android.ttshare.listener.ListenerManager;
import com.huawei.android.ttshare.listener.WifiStateListener;
import com.huawei.android.ttshare.magicbox.M660XmlParser;
import com.huawei.android.ttshare.magicbox.fragment.MagicBaseFragment;
import com.huawei.android.ttshare.magicbox.fragment.MagicMusicFragment;
import com.huawei.android.ttshare.magicbox.fragment.MagicPhotoFragment;
import com.huawei.android.ttshare.magicbox.fragment.MagicVideoFragment;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.player.PlayingInfo;
import com.huawei.android.ttshare.ui.ImagePlayerActivity;
import com.huawei.android.ttshare.ui.LoadingActivity;
import com.huawei.android.ttshare.ui.MusicPlayerActivity;
import com.huawei.android.ttshare.ui.NativePlayerActivity;
import com.huawei.android.ttshare.ui.fragment.HomeActivity;
import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.util.Util;
import com.huawei.android.ttshare.util.cache.ImageDownloadManager;
import com.huawei.android.ttshare.util.notification.NotificationMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MagicBoxClientActivityEvent implements View.OnTouchListener,
        View.OnClickListener, WifiStateListener, DeviceChangeListener,
        AdapterView.OnItemClickListener, HandlerEventViewPager.OnDispatchTouchEventListner,
        ViewPager.OnPageChangeListener, DLNAServiceStateListener {

    /**
     * Preference key for the push-to-TV help tip. It defaults to true, so the tip shows until a
     * tap on it or a back press writes false through onClick or hidePushTVHelpOrDropMenuLayout.
     */
    public static final String PUSH_TV_HELP_TIP_VISIBLE = "push_tv_help_tip_visible";

    /**
     * What codes handled by mHandler. ADD only refreshes the drop list, because the deviceAdded
     * Runnable has already changed the list before it sends this code.
     */
    public static final int ADD_DEVICE_NOTIFY_UI_CHANGED = 0;

    public static final int REMOVE_DEVICE_NOTIFY_UI_CHANGED = 1;

    public static final int SET_TITLE_STATE = 2;

    public static final int NOTIFY_DATA_CHANGE = 3;

    public static final int WIFI_LOST = 4;

    public static final int HANDLE_ON_PAGE_SELECTED_DELAY = 6;

    public static final int NOTIFY_DATA_CHANGE_FROM_DEVICED_ID = 7;

    private static final String TAG = "MagicBoxClient";

    /**
     * ID of the first drop-list entry, the local one. LOCAL_DEVICE_ID - 1 (that is, -2) marks the
     * second, placeholder entry: it is drawn grey, ignored by onItemClick and removed by addDevice
     * when a real device arrives.
     */
    private static final int LOCAL_DEVICE_ID = -1;

    /**
     * Bundle key that onSaveInstanceState fills with LOCAL_DEVICE_ID; onRestoreInstanceState here
     * reads only the tab index.
     */
    private static final String SELECTED_DEVICE_ID = "selected_device_id";

    /**
     * Marker for the public folder. getmSelectedUserName returns it alone or with a user name
     * appended.
     */
    private static final String DEFAULT_SELECTED_USER = "ALLUSERPUBLICFOLDER";

    protected ViewPager mViewPager;

    protected PagerSlidingTabStrip mTab;

    private TabsAdapter mTabsAdapter;

    /**
     * When true, onCreate makes the inflated layout the Activity's content view; when false the
     * caller has to place getContainView() itself.
     */
    private boolean m_independence = true;

    private View mContentView;

    public M660XmlParser mXmlParser;

    protected ImageView mMenuBtn;

    protected TextView mTitleTv;

    protected RelativeLayout mMutiviewTitleLine;

    protected TextView mTitleUsername;

    protected TextView mTitlePublic;

    protected ImageView mChooseSelf;
    
    protected ImageView mChoosePublic;

    protected ImageButton mPlayBtn;

    protected ImageButton mCameraBtn;

    protected ProgressBar inSyncPb;

    private ListView mListView;

    private DropMenuAdapter mDropMenuAdapter;

    private RelativeLayout mDropMenuLayout;

    private View mPushTvTipView;

    protected EspeciallyAlertDialog mEspeciallyDialog;

    public TopAlertMessageRL mTopAlertMessageRL;

    private View mBoardView;

    private Toast mToast;

    /**
     * True while the menu button is being pressed or dragged (set through onTouch).
     * onDispatchTouchEvent does not hand gestures to the photo fragment while it is true.
     */
    private boolean mViewFloat;

    /**
     * Only stored and returned by setMordel/getMordel; nothing else in this class reads it.
     */
    private int mMordel = 0;

    /**
     * Static, so every instance shares it. It holds DEFAULT_SELECTED_USER, the logged-in user name
     * or a device's friendly name picked in the drop menu.
     */
    private static String mSelectedUserName = DEFAULT_SELECTED_USER;

    /**
     * Entry 0 is the local entry and starts selected. Entry 1 is the -2 placeholder until a real
     * device replaces it. STB devices are inserted at index 1 and other devices are appended.
     */
    private List<DropMenuAdapter.DeviceInfo> mUserInfos = new ArrayList<DropMenuAdapter.DeviceInfo>();

    // The device listeners and the drop menu share one list.
    private List<DropMenuAdapter.DeviceInfo> mDeviceInfos = mUserInfos;

    /**
     * Taken from getBottom() in setHeaderViewPro. It stays 0 until the header has been laid out,
     * and setHeaderViewPro uses that 0 to decide whether to measure again.
     */
    private int mHeaderViewBottom;

    /**
     * Sum of the measured toolbar and tab-strip heights. It is used as the pager's top margin and
     * passed to the photo fragment while a vertical drag is in progress.
     */
    private int mHeaderViewHeight;

    private RelativeLayout mToolsBarHeader;

    /**
     * 0 when the public folder is shown and 1 when the personal folder is shown. onClick reloads
     * the page only when this value actually flips.
     */
    int selectedIndex = 0;

    /**
     * -1 means the local entry. Wi-Fi loss, Wi-Fi change and removal of the selected device reset
     * it to -1, and setFragmentDeviceId broadcasts its value.
     */
    private int mSelectedDeviceID = -1;

    static public int commandId = 0;

    /**
     * Set once a move is mostly vertical and longer than the touch slop. While it stays set,
     * onDispatchTouchEvent forwards events to the photo fragment until the gesture ends with UP or
     * CANCEL.
     */
    private boolean mCanScrolled = false;

    /**
     * Raw screen coordinates of the last ACTION_DOWN; a later move is measured against them to
     * decide whether the gesture is a vertical drag.
     */
    private int mStartY = -1;

    private int mStartX = 0;

    /**
     * Platform touch slop in pixels, read in onCreate; -1 until then.
     */
    private int mTouchSlop = -1;

    protected boolean mIsResuming = false;

    private RelativeLayout tl;

    private TextView tab_icon;

    private TextView tab_vedio;

    private TextView tab_music;

    private TextView tab_file;

    /**
     * Page whose fragment gets selection-bar actions, back-key handling and reloads.
     * onPageSelected and setFragmentUserId update it; it can lag getCurrentItem() until one of
     * them runs.
     */
    private int mLastSelectPageId = 0;

    // all selector event =========================
    private RelativeLayout mTitleBar = null;

    /**
     * Shown in place of mTitleBar while the current fragment is in selection mode (model 1).
     */
    private RelativeLayout mSelectorBar = null;

    private ImageButton mSelectorCancel = null;

    private Button mSelectorNum = null;

    private ImageView mSelectorPush = null;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object.
     * Listener callbacks post here so that list edits and view updates run on that thread.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case ADD_DEVICE_NOTIFY_UI_CHANGED:
                    // The list was already changed by the deviceAdded Runnable; this case only
                    // asks the adapter to redraw it.
                    mDropMenuAdapter.notifyDataSetChanged();
                    break;
                case REMOVE_DEVICE_NOTIFY_UI_CHANGED:
                    // The title goes back to the default text when the selected ID still appears
                    // in the list. Removal paths set mSelectedDeviceID to -1 first, and entry 0
                    // carries ID -1, so after a removal the default title is shown.
                    for (DropMenuAdapter.DeviceInfo deviceInfo : mDeviceInfos) {
                        if (deviceInfo.device.getDeviceID() == mSelectedDeviceID) {
                            mTitleTv.setText(mActivity
                                    .getResources()
                                    .getString(R.string.magicbox_title));
                        }
                    }
                    mDropMenuAdapter.notifyDataSetChanged();
                    break;
                case SET_TITLE_STATE:
                    // Sent 500 ms after a gesture ends; ACTION_DOWN removes any pending copy, so a
                    // new touch within that half second postpones it.
                    mTitleTv.setEnabled(true);
                    break;
                case HANDLE_ON_PAGE_SELECTED_DELAY:
                    // Runs the tab restyling and loading for the page restored by
                    // onRestoreInstanceState, after setCurrentItem has taken effect.
                    onPageSelected(mViewPager.getCurrentItem());
                    break;

                case NOTIFY_DATA_CHANGE:
                    MagicPhotoFragment magicPhotoFragment = (MagicPhotoFragment) mViewPager
                            .getAdapter().instantiateItem(
                                    mViewPager,
                                    0);
                    MagicVideoFragment magicVideoFragment = (MagicVideoFragment) mViewPager
                            .getAdapter().instantiateItem(
                                    mViewPager,
                                    1);
                    break;
                case WIFI_LOST:
                    // Drops every device and rebuilds the two fixed entries, so the list returns
                    // to the state onCreate built.
                    mDeviceInfos.clear();
                    addLocalDevice();
                    mTitleTv.setText(mActivity.getResources().getString(R.string.magicbox_title));
                    mDropMenuAdapter.notifyDataSetChanged();
                    break;

                case NOTIFY_DATA_CHANGE_FROM_DEVICED_ID:
                    // Sent after the selection has been reset to -1, so fragments learn of the new
                    // device ID before the title and list refresh.
                    setFragmentDeviceId();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public int getHeaderViewHeight() {
        return mHeaderViewHeight;
    }

    private Activity mActivity;

    /**
     * Defaults to independence, meaning onCreate sets the inflated layout as the Activity's
     * content view.
     */
    public MagicBoxClientActivityEvent(Activity activity) {
        this(activity, true);
    }

    public MagicBoxClientActivityEvent(Activity activity, boolean independence) {
        mActivity = activity;
        m_independence = independence;
    }

    /**
     * The order of steps matters: initWidget needs mContentView, instantiateItem works only after
     * setAdapter, and addLocalDevice must come before DropMenuAdapter so its constructor finds
     * entry 0 already selected.
     */
    public void onCreate() {
        mXmlParser = M660XmlParser.getInstance(mActivity);
        mContentView = View.inflate(mActivity, R.layout.magicbox_activity, null);
        if (m_independence) {
            mActivity.setContentView(mContentView);
        }
        initWidget();
        // The cast throws ClassCastException unless the host is a FragmentActivity, because the
        // adapter needs its support FragmentManager.
        mTabsAdapter = new TabsAdapter((FragmentActivity) mActivity);
        mLastSelectPageId=0;
        // The first argument is what getPageIconResId returns for the page; here it is simply the
        // page index, and the order of addTab calls sets the page order.
        mTabsAdapter.addTab(0,
                "photo", MagicPhotoFragment.class, null);
        mTabsAdapter.addTab(1,
                "video", MagicVideoFragment.class, null);
        mTabsAdapter.addTab(2,
                "music", MagicMusicFragment.class, null);
        // After setAdapter, each of the three pages gets the same multiple-choice listener, so the
        // selection bar reacts whichever page starts selection mode.
        mViewPager.setAdapter(mTabsAdapter);
        ((MagicBaseFragment) mViewPager.getAdapter().instantiateItem(
                mViewPager, 0))
                .setOnCancelMultipleChoiceClickListenr(onCancelMultipleChoiceClickListenr);
        ((MagicBaseFragment) mViewPager.getAdapter().instantiateItem(
                mViewPager, 1))
                .setOnCancelMultipleChoiceClickListenr(onCancelMultipleChoiceClickListenr);
        ((MagicBaseFragment) mViewPager.getAdapter().instantiateItem(
                mViewPager, 2))
                .setOnCancelMultipleChoiceClickListenr(onCancelMultipleChoiceClickListenr);

        // The page-change listener is registered on the tab strip, not on the pager.
        mTab.setOnPageChangeListener(this);
        // A double tap on the photo tab is delegated to the photo fragment at page 0.
        mTab.setPhontosTabDoubleClick(new PagerSlidingTabStrip.PhontosTabDoubleClick() {
            @Override
            public void onDoubleClick() {
                MagicPhotoFragment photoFragment = (MagicPhotoFragment) mViewPager
                        .getAdapter().instantiateItem(mViewPager,
                                0);
                photoFragment.onTabDoubleclick();
            }
        });
        mTab.setViewPager(mViewPager);
        // With three pages, a limit of 3 keeps every page attached, and TabsAdapter.destroyItem
        // does nothing. Together these mean instantiateItem hands back the same live fragment for
        // a page each time.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setCurrentItem(0);

        mTouchSlop = ViewConfiguration.get(mActivity).getScaledTouchSlop();
        // Adds the local entry (selected) and the placeholder before the adapter sees the list.
        addLocalDevice();
        mDropMenuAdapter = new DropMenuAdapter(mActivity,
                mUserInfos, mSelectedDeviceID);
        mListView.setAdapter(mDropMenuAdapter);
        // These registrations are undone in onDestroy. The DLNA listener is added only when the
        // host is not a LoadingActivity, and onDestroy applies the same test when removing it.
        ListenerManager.getInstance().addWifiStateListener(this);
        ListenerManager.getInstance().addDeviceChangeListener(this);
        DebugLog.i(TAG, " on create ");
        setScreenProperty();

        if (!(mActivity instanceof LoadingActivity)) {
            ListenerManager.getInstance().addDLNAServiceStateListener(this);
        }

    }

    /**
     * Fills the global screen metrics only once, while SCREEN_WIDTH is still 0. Later instances
     * reuse the stored values.
     */
    protected void setScreenProperty() {
        if (GlobalVariables.SCREEN_WIDTH == 0) {
            DisplayMetrics dm = new DisplayMetrics();

            mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

            GlobalVariables.SCREEN_WIDTH = dm.widthPixels;
            GlobalVariables.SCREEN_HEIGHT = dm.heightPixels;
            GlobalVariables.DENSITY_DPI = dm.densityDpi;
            GlobalVariables.DENSITY = dm.density;
        }
    }

    /**
     * Looks up every view in mContentView, attaches this object as click, touch, item and
     * intercept listener, styles the tab strip and places the pager below the header.
     */
    private void initWidget() {

        tl = (RelativeLayout) mContentView.findViewById(R.id.rl_icon);

        tab_icon = (TextView) mContentView.findViewById(R.id.icon);
        tab_vedio = (TextView) mContentView.findViewById(R.id.vedio);
        tab_music = (TextView) mContentView.findViewById(R.id.music);
        tab_file = (TextView) mContentView.findViewById(R.id.file);

        // The index given to each listener is the page it opens. Both the first text view and its
        // container open page 0.
        tab_icon.setOnClickListener(new TabOnClickListener(0));
        tl.setOnClickListener(new TabOnClickListener(0));
        tab_vedio.setOnClickListener(new TabOnClickListener(1));
        tab_music.setOnClickListener(new TabOnClickListener(2));

        // Matches the initial page 0, so the first tab shows as selected before any page change
        // happens.
        tl.setSelected(true);

        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();

        mToolsBarHeader = (RelativeLayout) mContentView
                .findViewById(R.id.layout_header_magicbox);
        mViewPager = (ViewPager) mContentView
                .findViewById(R.id.pager_magicbox);
        mTab = (PagerSlidingTabStrip) mContentView
                .findViewById(R.id.tabs_magicbox);
        // Sizes are converted from dp with the display metrics. At density 2.0, for example, the 4
        // dp indicator becomes 8 px, the 14 dp padding 28 px and the 100 dp tab width 200 px.
        mTab.setDividerColor(0);
        mTab.setIndicatorColor(Color.parseColor("#ff00aa2d"));
        mTab.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, dm));

        mTab.setTabBackground(android.R.color.transparent);

        mTab.setUnderlineColor(Color.TRANSPARENT);
        mTab.setTabPaddingLeftRight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 14, dm));
        mTab.setTabLayout(new LinearLayout.LayoutParams((int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, dm),
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mMenuBtn = (ImageView) mContentView
                .findViewById(R.id.toolbar_menu_magicbox);
        mTitleTv = (TextView) mContentView
                .findViewById(R.id.toolbar_title_magicbox);
        mMutiviewTitleLine = (RelativeLayout) mContentView.findViewById(R.id.magic_mutiview_title);

        mTitleUsername = (TextView) mContentView
                .findViewById(R.id.toolbar_title_magicbox_user);
        mTitlePublic = (TextView) mContentView
                .findViewById(R.id.toolbar_title_magicbox_public);
        
        mChoosePublic = (ImageView) mContentView.findViewById(R.id.all_public_choose_spot);

        mChooseSelf = (ImageView) mContentView.findViewById(R.id.self_choose_spot);
        // The public folder is the default, so only its marker starts visible.
        mChooseSelf.setVisibility(View.GONE);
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

        mSelectorPush = (ImageView) mContentView.findViewById(R.id.selector_edit_push);

        // Only the cancel and push controls of the selection bar take clicks; the count button is
        // just a label.
        mSelectorCancel.setOnClickListener(this);
        mSelectorPush.setOnClickListener(this);

        mDropMenuLayout = (RelativeLayout) mContentView
                .findViewById(R.id.toolbar_drop_menu_magicbox);
        mListView = (ListView) mContentView
                .findViewById(R.id.toolbar_drop_menu_list_magicbox);
        // ListView shows this view instead of rows whenever the adapter reports zero items.
        mListView.setEmptyView(mContentView.findViewById(R.id.empty));
        mBoardView = mContentView.findViewById(R.id.board_view_magicbox);
        mPushTvTipView = mContentView.findViewById(R.id.push_tv_tip_layout_magicbox);
        mTopAlertMessageRL = (TopAlertMessageRL) mContentView
                .findViewById(R.id.top_alert_rl_magicbox);

        mMenuBtn.setOnClickListener(this);
        mMenuBtn.setOnTouchListener(this);
        mTitleTv.setOnClickListener(this);
        mTitleUsername.setOnClickListener(this);
        mTitleUsername.setText(DlnaApplication.mUserName);
        mPlayBtn.setOnClickListener(this);
        mCameraBtn.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mBoardView.setOnClickListener(this);
        mPushTvTipView.setOnClickListener(this);
        ((HandlerEventViewPager) mViewPager)
                .setOnInterceptTouchEventListner(this);

        // The header must be measured first: its height becomes the pager's top margin. For
        // example, a 96 px toolbar and a 48 px tab strip give a 144 px margin, so the pages start
        // just below both.
        setHeaderViewPro();

        DebugLog.d(TAG, "mHeaderViewHeight-->>" + mHeaderViewHeight);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.topMargin = mHeaderViewHeight;
        mViewPager.setLayoutParams(params);

    }

    /**
     * Model 1 is selection mode: the title bar is swapped for the selection bar showing the
     * fragment's count, for example "select_file text (3)". Any other model, or a missing fragment
     * or helper, restores the title bar.
     */
    private void setChangeModelUiUpdate() {

        MagicBaseFragment fragmentBase = (MagicBaseFragment) mViewPager.getAdapter()
                .instantiateItem(mViewPager, mLastSelectPageId);
        if (fragmentBase != null && fragmentBase.mFragmentContentHelper != null
                && fragmentBase.mFragmentContentHelper.getCurrentModel() == 1) {
            mTitleBar.setVisibility(View.GONE);
            mSelectorBar.setVisibility(View.VISIBLE);
            mSelectorNum.setText(mActivity
                    .getString(R.string.select_file)
                    + " ("
                    + String.valueOf(fragmentBase.getSelectorFileNumber())
                    + ")");
        } else {
            mSelectorBar.setVisibility(View.GONE);
            mTitleBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * measure(0, 0) uses an UNSPECIFIED size spec, so each view reports its natural height even
     * before it has been laid out.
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
     * 添加本地TTShare 显示设备
     */
    private void addLocalDevice() {
        // Both entries are inserted at fixed positions 0 and 1, so any devices already in the list
        // shift right. Callers that rebuild the list clear it first.
        Device device = new Device();
        device.setFriendlyName(mActivity.getString(R.string.magicbox_title));
        device.setDeviceID(LOCAL_DEVICE_ID);
        mUserInfos.add(0, new DropMenuAdapter.DeviceInfo(device, true));

        Device device3 = new Device();
        device3.setFriendlyName(mActivity.getString(R.string.dlna_device));
        device3.setDeviceID(LOCAL_DEVICE_ID - 1);
        mUserInfos.add(1, new DropMenuAdapter.DeviceInfo(device3, false));
    }

    /**
     * 将DMS设备添加到设备列表
     */
    public void setDevices() {
        // Map size is compared with the list size minus the two fixed slots. Example: a map of 2
        // devices and a list holding only the local entry and the placeholder gives 2 > 0, so both
        // devices are checked and added. Devices already listed are skipped by ID.
        Map<Integer, Device> mMap = DeviceManager.getInstance()
                .getDeviceDMSMap();

        if (mMap.size() > (mDeviceInfos.size() - 2)) {
            for (Device tmp : mMap.values()) {
                if (isDeviceListed(tmp)) {
                    continue;
                }
                // Set-top boxes go directly after the local entry; all other devices go to the
                // end.
                if (tmp.getDeviceDlnaType() == Device.DeviceDLNAType.STB) {
                    addDevice(tmp, 1);
                } else {
                    addDevice(tmp, -1);
                }
            }
        }

    }

    /**
     * Matches by device ID. deviceAdded checks UDNs instead.
     */
    private boolean isDeviceListed(Device device) {
        for (DropMenuAdapter.DeviceInfo info : mDeviceInfos) {
            if (info.device.getDeviceID() == device.getDeviceID()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 添加设备到UI侧
     * 
     * @param device 新发现设备，为null时不添加
     * @param index 插入位置，为-1时添加到末尾
     */
    public void addDevice(Device device, int index) {
        // A null device is logged and ignored.
        if (device == null) {
            DebugLog.i(TAG, "The device is null .");
            return;
        } else {
            // The placeholder goes away with the first real device. Example: [local, placeholder]
            // plus an STB at index 1 gives [local, STB], and another device appended with -1 then
            // gives [local, STB, other].
            if (mDeviceInfos.size() > 1
                    && mDeviceInfos.get(1).device.getDeviceID() == LOCAL_DEVICE_ID - 1) {
                mDeviceInfos.remove(1);
            }
            // On an empty list, a requested index is ignored and the device is appended, so add
            // never receives an index past the end of an empty list.
            if (index != -1 && mDeviceInfos.size() > 0) {
                mDeviceInfos.add(index, new DropMenuAdapter.DeviceInfo(device, false));
            } else {
                mDeviceInfos.add(new DropMenuAdapter.DeviceInfo(device, false));
            }
        }
    }

    /**
     * Passes the current selection (-1 for the local entry) to every registered device-change
     * receiver in ListenerManager.
     */
    public void setFragmentDeviceId() {
        ListenerManager.getInstance().notifyOnSetDeviceChangedListener(mSelectedDeviceID);
    }

    /**
     * Switches to the public folder the way a title tap does, but without reloading the page.
     */
    public void resetViewPublic() {
        if (MagicPhotoFragment.instance != null) {
            MagicPhotoFragment.instance.mDisPlayPublic =true;
        }
        mSelectedUserName = "ALLUSERPUBLICFOLDER";
        mTitleUsername.setText(DlnaApplication.mUserName);
        selectedIndex = 0;
        mChooseSelf.setVisibility(View.GONE);
        mChoosePublic.setVisibility(View.VISIBLE);
    }

    /**
     * With flag true, the public marker is returned alone, or with the chosen name appended, for
     * example DEFAULT_SELECTED_USER + "user1". With flag false the marker is always returned.
     */
    public static String getmSelectedUserName(boolean flag) {
        if (flag) {
            return mSelectedUserName.equals(DEFAULT_SELECTED_USER) ? DEFAULT_SELECTED_USER
                    : DEFAULT_SELECTED_USER + mSelectedUserName;
        } else {
            return DEFAULT_SELECTED_USER;
        }
    }

    /**
     * Records the current page as mLastSelectPageId and reloads it with a loading view, unless the
     * fragment has no content helper or is in selection mode.
     */
    public void setFragmentUserId(boolean flag) {
        int currItem = mViewPager.getCurrentItem();
        mLastSelectPageId=currItem;
        MagicBaseFragment fragment = (MagicBaseFragment) mViewPager.getAdapter().instantiateItem(
                mViewPager, currItem);
        if(fragment.mFragmentContentHelper!=null&&fragment.mFragmentContentHelper.getCurrentModel() != 1){
            fragment.loadingView(true);
            fragment.loadData();
        }
    }

    /**
     * 启动进入首页面
     */
    public void startToActivity() {

        // FLAG_ACTIVITY_SINGLE_TOP reuses an existing HomeActivity when it is already on top of
        // the task instead of stacking a new one.
        mActivity.startActivity(new Intent(mActivity, HomeActivity.class).setFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    public void setViewFloat(boolean flag) {
        mViewFloat = flag;
    }

    public void setMordel(int mordel) {
        mMordel = mordel;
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
     * Only the last PlayingInfo counts, because the loop reads fields only at the final index. A
     * null or empty list leaves the play state at -1 and the type null, so the method returns
     * early. An image opens a player only when it plays on a device other than the local one, and
     * any non-local device triggers reSyncWithDMR even when no player opens.
     */
    private void startToMediaPlayer() {
        List<PlayingInfo> mL = MediaPlayerManager.getInstance().getPlayingInfo();
        String mDeviceId = LOCAL_DEVICE_ID + "";
        int mPlayState = -1;
        String mMediaType = null;
        Intent intent = null;

        if (mL != null) {
            for (int i = 0; i < mL.size(); i++) {
                if (i == mL.size() - 1) {
                    PlayingInfo mInfo = mL.get(i);
                    mDeviceId = mInfo.getDeviceId();
                    mPlayState = mInfo.getPlayState();
                    mMediaType = mInfo.getPlayListItemInfo().getItemMediaType();
                }
            }
        }

        // A play state of 0, or no known media type, means there is no player screen to open.
        if (mPlayState == 0 || mMediaType == null) {
            return;
        }

        if ("audio".equals(mMediaType)) {
            intent = new Intent();
            intent.setClass(mActivity, MusicPlayerActivity.class);
            intent.putExtra("IS_FROM_PLAYING", true);
        } else if ("video".equals(mMediaType)) {
            intent = new Intent(mActivity, NativePlayerActivity.class);
            intent.putExtra("IS_FROM_PLAYING", true);
        } else if ("image".equals(mMediaType)
                && !String.valueOf(LOCAL_DEVICE_ID).equals(mDeviceId)) {
            intent = new Intent();

            intent.setClass(mActivity, ImagePlayerActivity.class);
            intent.putExtra("IS_FROM_PLAYING", true);
        }

        if (!(String.valueOf(LOCAL_DEVICE_ID).equals(mDeviceId))) {
            MediaPlayerManager.getInstance().reSyncWithDMR();
        }
        if (intent != null) {
            // The player screen gets the device ID as a string, "-1" for the local device.
            intent.putExtra("CHOICED_DEVICE_ID", mDeviceId);
            mActivity.startActivity(intent);
        }

    }

    /**
     * A height of 0 means the alert bar has not been measured yet, so it is measured before use. A
     * resource ID of -1 shows nothing.
     */
    public void showTipsOnTop(int mStringResId) {
        if (mTopAlertMessageRL.getHeight() == 0) {
            mTopAlertMessageRL.measure(0, 0);
        }
        if (mStringResId != -1) {
            DebugLog.i(TAG, "显示顶部错误信息==>"
                    + mActivity.getResources().getString(mStringResId));
            mTopAlertMessageRL.setAlertText(mStringResId);
            mTopAlertMessageRL.show();
        }
    }

    /**
     * Returns the device ID of the last playing entry whose media type equals type, or of the last
     * entry of any kind when type is null. It returns "-1" when nothing matches or the list is
     * null.
     */
    public String getPushDeviceId(String type) {
        String mDeviceId = LOCAL_DEVICE_ID + "";
        List<PlayingInfo> mL = MediaPlayerManager.getInstance().getPlayingInfo();
        if (mL != null) {
            for (int i = 0; i < mL.size(); i++) {
                PlayingInfo mInfo = mL.get(i);
                String mediaType = mInfo.getPlayListItemInfo().getItemMediaType();
                if (type == null) {
                    mDeviceId = mInfo.getDeviceId();
                } else if (type.equals(mediaType)) {
                    mDeviceId = mInfo.getDeviceId();
                }
            }
        }
        return mDeviceId;
    }

    /**
     * Does nothing here; onClick calls it after closing the drop menu.
     */
    public void menuClick() {

    }

    /**
     * Shows the tip only while the preference is still true, and starts its frame animation.
     */
    protected void showHelpTips() {
        if (PreferenceManager.getDefaultSharedPreferences(mActivity).getBoolean(
                PUSH_TV_HELP_TIP_VISIBLE, true)) {

            mPushTvTipView.setVisibility(View.VISIBLE);
            AnimationDrawable anim = (AnimationDrawable) ((ImageView) mPushTvTipView
                    .findViewById(R.id.push_tv_anim_magicbox))
                    .getDrawable();

            anim.start();
        }
    }

    /**
     * Marks the app as running and cancels the music notification each time the screen resumes.
     */
    protected void onResume() {
        mIsResuming = true;
        GlobalVariables.setAPP_RUNNING_FLAG(true);
        NotificationMgr.getInstance(mActivity).cancelMusicNotification();
    };

    protected void onPause() {

    };

    /**
     * Handles clicks by comparing the clicked view with each stored view, so the order of the
     * branches does not matter.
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
            // A title tap while the menu is hidden switches to the public folder. The page reloads
            // only if the personal folder was showing (selectedIndex 1), so repeated taps do not
            // reload it again.
            if (mDropMenuLayout.getVisibility() == View.GONE) {
                if (MagicPhotoFragment.instance != null) {
                    MagicPhotoFragment.instance.mDisPlayPublic = true;
                }
                mSelectedUserName = "ALLUSERPUBLICFOLDER";
                mChooseSelf.setVisibility(View.GONE);
                mChoosePublic.setVisibility(View.VISIBLE);
                // 切换公共文件夹
                if (selectedIndex == 1) {
                    selectedIndex = 0;
                    setFragmentUserId(true);
                }
            } else if (mDropMenuLayout.getVisibility() == View.VISIBLE) {
                mBoardView.setVisibility(View.GONE);
                mDropMenuLayout.setVisibility(View.GONE);
            }
        } else if (v == mTitleUsername) {
            if (MagicPhotoFragment.instance != null) {
                MagicPhotoFragment.instance.mDisPlayPublic = false;
            }
            mSelectedUserName = DlnaApplication.mUserName;
            mChooseSelf.setVisibility(View.VISIBLE);
            mChoosePublic.setVisibility(View.GONE);
            // 切换个人文件夹
            if (selectedIndex == 0) {
                selectedIndex = 1;
                setFragmentUserId(false);
            }

        } else if (v == mBoardView) {
            mBoardView.setVisibility(View.GONE);
            mDropMenuLayout.setVisibility(View.GONE);
        } else if (v == mPlayBtn) {
            if (mDropMenuLayout.getVisibility() == View.VISIBLE) {
                mBoardView.setVisibility(View.GONE);
                mDropMenuLayout.setVisibility(View.GONE);
            }
            startToMediaPlayer();
        } else if (v == mPushTvTipView) {
            // Writing false makes the dismissal permanent: showHelpTips and the back key check the
            // same key.
            if (PreferenceManager.getDefaultSharedPreferences(mActivity).getBoolean(
                    PUSH_TV_HELP_TIP_VISIBLE, true)) {
                PreferenceManager.getDefaultSharedPreferences(mActivity).edit()
                        .putBoolean(PUSH_TV_HELP_TIP_VISIBLE, false).commit();
                v.setVisibility(View.GONE);
                ((AnimationDrawable) ((ImageView) mPushTvTipView
                        .findViewById(R.id.push_tv_anim_magicbox))
                                .getDrawable()).stop();
                Animation an = AnimationUtils.loadAnimation(mActivity,
                        R.anim.videoplayer_alpha_out);
                v.startAnimation(an);
            }
        } else if (v == mSelectorPush) {
            // Selection-bar actions go to the page in mLastSelectPageId and run only while that
            // page is in selection mode.
            MagicBaseFragment BaseFragment = (MagicBaseFragment) mViewPager
                    .getAdapter().instantiateItem(mViewPager, mLastSelectPageId);
            if (BaseFragment.mFragmentContentHelper != null
                    && BaseFragment.mFragmentContentHelper.getCurrentModel() == 1) {
                BaseFragment.pushEditMode();
            }

        } else if (v == mSelectorCancel) {
            MagicBaseFragment BaseFragment = (MagicBaseFragment) mViewPager
                    .getAdapter().instantiateItem(mViewPager, mLastSelectPageId);
            if (BaseFragment.mFragmentContentHelper != null
                    && BaseFragment.mFragmentContentHelper.getCurrentModel() == 1) {
                BaseFragment.cancelEditMode();
            }
        }
    }

    /**
     * Returning false leaves the event unconsumed, so the menu button's click still fires after
     * the touch has been recorded.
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
     * The -2 placeholder row is ignored. Otherwise the title takes the device name and
     * performClick runs the title branch of onClick: it hides the menu if the menu is open, or
     * switches to the public folder if it is hidden. Then the check marks are moved to the tapped
     * row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mUserInfos.get(position).device.getDeviceID() != LOCAL_DEVICE_ID - 1) {
            mTitleTv.setText(mUserInfos.get(position).device.getFriendlyName());
            mTitleTv.performClick();
            resetItemCheckState(parent, view, position);
            ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
            // Position 0 (local entry) maps back to the public-folder marker; any other row stores
            // that device's friendly name.
            if (!mUserInfos.get(position).device.getFriendlyName().equals(mSelectedUserName)) {
                mSelectedUserName = (position != 0) ? mUserInfos.get(position).device.getFriendlyName()
                        : "ALLUSERPUBLICFOLDER";
            }
        }
    }

    @Override
    public void deviceAdded(final Device dev) {
        DebugLog.d(TAG, "deviceAdded-----" + dev.getDeviceID() + dev.getDeviceType()
                + dev.getFriendlyName());
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if ("DMR".equals(dev.getDeviceType())) {
                    String newUDN = dev.getUDN();
                    boolean isDeviceInList = false;
                    for (DropMenuAdapter.DeviceInfo itemInfo : mDeviceInfos) {
                        if (itemInfo.device.getUDN() != null
                                && itemInfo.device.getUDN().equals(newUDN)) {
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
                        mHandler.sendEmptyMessage(ADD_DEVICE_NOTIFY_UI_CHANGED);

                    }
                    return;
                }
            }
        });

    }

    @Override
    public synchronized void deviceRemoved(final Device dev) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (dev != null && mDeviceInfos.size() > 1 && "DMR".equals(dev.getDeviceType())) {
                    for (int i = 0; i < mDeviceInfos.size(); i++) {
                        if (mDeviceInfos.get(i).device.getDeviceID() == dev.getDeviceID()) {
                            BrowseResultDao.getIntance().deleteDeviceData(dev.getDeviceID());
                            mDeviceInfos.remove(i);

                        }
                    }

                    // With fewer than two entries left, the list is rebuilt with the local entry
                    // and the placeholder.
                    if (mDeviceInfos.size() < 2) {
                        mDeviceInfos.clear();
                        addLocalDevice();
                    }
                    // Removing the selected device falls back to the local entry (ID -1) and
                    // broadcasts the change before the list refresh.
                    if (dev.getDeviceID() == mSelectedDeviceID) {
                        mSelectedDeviceID = -1;
                        mDeviceInfos.get(0).isSelected = true;
                        mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGE_FROM_DEVICED_ID);
                    }

                    mHandler.sendEmptyMessage(REMOVE_DEVICE_NOTIFY_UI_CHANGED);
                }
            }
        });

    }

    @Override
    public void deviceRemovedWithoutPopup(Device dev) {
    }

    @Override
    public void wifiConnected() {
    }

    /**
     * The list is kept; only the selection goes back to the local entry. The device ID broadcast
     * is queued before the title and list refresh.
     */
    @Override
    public void wifiLost() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mSelectedDeviceID = -1;
                if (mDeviceInfos != null && mDeviceInfos.size() > 0) {
                    mDeviceInfos.get(0).isSelected = true;
                }
                mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGE_FROM_DEVICED_ID);
                mHandler.sendEmptyMessage(REMOVE_DEVICE_NOTIFY_UI_CHANGED);
            }
        });

    }

    /**
     * Same handling as wifiLost: the selection resets to the local entry and the list is redrawn.
     */
    @Override
    public void wifiChanged() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mSelectedDeviceID = -1;
                if (mDeviceInfos != null && mDeviceInfos.size() > 0) {
                    mDeviceInfos.get(0).isSelected = true;
                }
                mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGE_FROM_DEVICED_ID);
                mHandler.sendEmptyMessage(REMOVE_DEVICE_NOTIFY_UI_CHANGED);
            }
        });

    }

    /**
     * Once a vertical drag is detected and the menu button is not being pressed, every event goes
     * to the photo fragment's onViewTouch until UP or CANCEL. Example with a 16 px slop: DOWN at
     * (100, 500), MOVE to (105, 530) gives dx 5 < dy 30 and 30 > 16, so the next event goes to the
     * photo fragment.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onDispatchTouchEvent(MotionEvent event) {

        if (mCanScrolled && !hasViewFloat()) {
            MagicBaseFragment fragmentBase = (MagicBaseFragment) mViewPager.getAdapter()
                    .instantiateItem(mViewPager, mViewPager.getCurrentItem());
            if (fragmentBase.mFragmentContentHelper.getCurrentModel() == 0) {
                // 只有在Manual时才被添加事件
                MagicPhotoFragment photoFragmet = (MagicPhotoFragment) (MagicBaseFragment) mViewPager
                        .getAdapter().instantiateItem(mViewPager,
                                0);
                photoFragmet.onViewTouch(event, mStartY, mHeaderViewHeight);
                MagicMusicFragment musicFragmentBase = (MagicMusicFragment) (MagicBaseFragment) mViewPager
                        .getAdapter().instantiateItem(mViewPager,
                                2);

                // Ending the gesture clears the drag state, so the next DOWN is measured from
                // scratch.
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    mCanScrolled = false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mHandler.sendEmptyMessageDelayed(SET_TITLE_STATE, 500);
                }
                return;
            }
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mHandler.removeMessages(SET_TITLE_STATE);
                mStartY = (int) event.getRawY();
                mStartX = (int) event.getRawX();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // getTranslationY exists from API 11. A header moved up by its full height or
                    // more is made invisible on DOWN, and the next MOVE shows it again.
                    if (mToolsBarHeader.getTranslationY() <= -mHeaderViewHeight) {
                        mToolsBarHeader.setVisibility(View.INVISIBLE);
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                int delayY = (int) (event.getRawY() - mStartY);
                if (Math.abs(event.getRawX() - mStartX) < Math.abs(delayY)
                        && Math.abs(delayY) > mTouchSlop) {
                    mCanScrolled = true;
                }
                if (mToolsBarHeader.getVisibility() == View.INVISIBLE) {
                    mToolsBarHeader.setVisibility(View.VISIBLE);
                }
                break;
            case MotionEvent.ACTION_UP:
                mHandler.sendEmptyMessageDelayed(SET_TITLE_STATE, 500);
                break;
            case MotionEvent.ACTION_CANCEL:
                mHandler.sendEmptyMessageDelayed(SET_TITLE_STATE, 500);
                break;
            case MotionEvent.ACTION_OUTSIDE:
                mHandler.sendEmptyMessageDelayed(SET_TITLE_STATE, 500);
                break;
            default:
                break;
        }
    }

    /**
     * Styling follows getCurrentItem() while loading follows position. The previous page stops
     * loading in the background, and the new page loads unless it is in selection mode. Only the
     * photo page shows the multi-view title line.
     */
    @Override
    public void onPageSelected(int position) {
        int currty = mViewPager.getCurrentItem();
        if (currty == 0) {
            tl.setSelected(true);
            tab_vedio.setSelected(false);
            tab_music.setSelected(false);
            tab_file.setSelected(false);
            tab_icon.setTextColor(Color.WHITE);
            tab_vedio.setTextColor(Color.parseColor("#AFffffff"));
            tab_music.setTextColor(Color.parseColor("#AFffffff"));
            tab_file.setTextColor(Color.parseColor("#AFffffff"));
            showMutiviewTitle();
        } else if (currty == 1) {
            tab_vedio.setSelected(true);
            tl.setSelected(false);
            tab_music.setSelected(false);
            tab_file.setSelected(false);
            tab_vedio.setTextColor(Color.WHITE);
            tab_icon.setTextColor(Color.parseColor("#AFffffff"));
            tab_music.setTextColor(Color.parseColor("#AFffffff"));
            tab_file.setTextColor(Color.parseColor("#AFffffff"));
            dissmisMutiviewTile();
        } else if (currty == 2) {
            tab_music.setSelected(true);
            tl.setSelected(false);
            tab_vedio.setSelected(false);
            tab_file.setSelected(false);
            tab_music.setTextColor(Color.WHITE);
            tab_icon.setTextColor(Color.parseColor("#AFffffff"));
            tab_vedio.setTextColor(Color.parseColor("#AFffffff"));
            tab_file.setTextColor(Color.parseColor("#AFffffff"));
            dissmisMutiviewTile();
        }

        // The previous page must be read before mLastSelectPageId is overwritten with the new
        // position.
        MagicBaseFragment framgentLast = (MagicBaseFragment) mViewPager.getAdapter()
                .instantiateItem(mViewPager, mLastSelectPageId);
        framgentLast.stopLoadDataBack();
        MagicBaseFragment framgent = (MagicBaseFragment) mViewPager.getAdapter()
                .instantiateItem(mViewPager, position);
        mLastSelectPageId = position;
        if (framgent.mFragmentContentHelper != null
                && framgent.mFragmentContentHelper.getCurrentModel() != 1) {
            framgent.loadData();
        }

        // The selection bar is synced last, so it reflects the newly selected page's mode.
        setChangeModelUiUpdate();

    }

    private void showMutiviewTitle() {
        mMutiviewTitleLine.setVisibility(View.VISIBLE);
        mTitlePublic.setVisibility(View.GONE);
    }

    private void dissmisMutiviewTile() {        
        mMutiviewTitleLine.setVisibility(View.GONE);
        mTitlePublic.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        Log.d(TAG, "MagicBoxClient --- > onPageScrolled");
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        Log.d(TAG, "MagicBoxClient --- > onPageScrollStateChanged");
    }

    /**
     * Draws the device list that it shares with the outer class. Changes to the list show only
     * after notifyDataSetChanged. getItem returns null and getItemId 0, so callers index the list
     * directly.
     */
    public static class DropMenuAdapter extends BaseAdapter {
        final Context mContext;

        final List<DeviceInfo> mUsers;


        /**
         * @param context 上下文对象
         * @param users 用于展示在下拉框内的条目
         * @param slectedDeviceId 当前选择的设备的id
         */
        public DropMenuAdapter(Context context, List<DeviceInfo> users, int slectedDeviceId) {
            mContext = context;
            mUsers = users;
            // Ensures one row shows a check: if the scan reaches the last entry without finding a
            // selected one, entry 0 is marked. On an empty list the loop does not run and nothing
            // is marked.
            for (int i = 0; i < mUsers.size(); i++) {
                if (mUsers.get(i).isSelected) {
                    break;
                }
                if (i == mUsers.size()-1) {
                    mUsers.get(0).isSelected = true;
                }
            }
        }

        @Override
        public int getCount() {
            return mUsers == null ? 0 : mUsers.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            int pos = position;
            // A position equal to the list size is clamped to the last entry instead of reading
            // past the end.
            if (mUsers.size() == position) {
                pos = position - 1;
            }
            DeviceInfo deviceInfo = mUsers.get(pos);
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.toobar_ilist_tem, null);
                holder = new Holder();
                holder.deviceName = (TextView) convertView.findViewById(R.id.item_name);
                holder.checkBox = (ImageView) convertView.findViewById(R.id.item_check);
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
            // The placeholder (ID -2) is drawn in grey and real devices in black.
            if (deviceInfo.device.getDeviceID() == LOCAL_DEVICE_ID - 1) {
                holder.deviceName.setTextColor(convertView.getResources().getColor(
                        R.color.qiyi_grey));
            } else {
                holder.deviceName
                        .setTextColor(convertView.getResources().getColor(R.color.black));
            }

            return convertView;
        }

        /**
         * Caches the row's two child views in the view tag, so a recycled row skips findViewById.
         */
        static final class Holder {
            TextView deviceName;

            ImageView checkBox;
        }

        /**
         * isSelected is changed in place by resetItemCheckState, deviceRemoved and the Wi-Fi
         * callbacks, and getView reads it to show the check mark.
         */
        static final class DeviceInfo {
            Device device;

            boolean isSelected;

            public DeviceInfo(Device dl, boolean flag) {
                device = dl;
                isSelected = flag;
            }

            public Device getDevice() {
                return device;
            }
        }

        
    }

    /**
     * Creates each page's fragment by class name through Fragment.instantiate, which needs a
     * public no-argument constructor on that class. destroyItem is left empty, so pages are never
     * detached once created.
     */
    public static class TabsAdapter extends FragmentStatePagerAdapter implements
            PagerSlidingTabStrip.IconTabProvider {
        private final Context mContext;

        private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

        private boolean mIsShowTitleIcon = true;

        final static class TabInfo {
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

        public TabsAdapter(FragmentActivity activity) {
            super(activity.getSupportFragmentManager());

            mContext = activity;
        }

        /**
         * Only records the tab; it does not call notifyDataSetChanged, so tabs are added before
         * the adapter is set on the pager.
         */
        public void addTab(int resId, String tag, Class<?> clss, Bundle args) {
            TabInfo info = new TabInfo(resId, tag, clss, args);
            mTabs.add(info);
        }

        public ArrayList<TabInfo> getTabs() {
            return mTabs;
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            TabInfo info = mTabs.get(position);
            return Fragment.instantiate(mContext, info.clss.getName(), info.args);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        /**
         * Returns the first value given to addTab; in this screen that is the page index.
         */
        @Override
        public int getPageIconResId(int position) {
            return mTabs.get(position).resId;
        }

        @Override
        public boolean isShowPageIcon() {
            return mIsShowTitleIcon;
        }

        public void setIsShowTitleIcon(boolean isShowTitleIcon) {
            this.mIsShowTitleIcon = isShowTitleIcon;
        }
    }

    /**
     * The tab index is restored first, then a message runs onPageSelected for it, so styling and
     * loading match the restored page.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mViewPager.setCurrentItem(savedInstanceState
                    .getInt("tab"));
            mHandler.sendEmptyMessage(HANDLE_ON_PAGE_SELECTED_DELAY);
        }
    }

    /**
     * Always saves LOCAL_DEVICE_ID, so a restored screen starts from the local entry.
     */
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("tab", mViewPager.getCurrentItem());
        outState.putInt(SELECTED_DEVICE_ID, LOCAL_DEVICE_ID);
    }

    protected void release() {

    };

    /**
     * Cache, image-file and notification cleanup is skipped while the language-change flag is set.
     * Listener removal always happens and matches the registrations made in onCreate.
     */
    protected void onDestroy() {
        release();
        Util.IS_VIDEO_PLAYING_TO_OTHER_DEVICE = false;
        mHandler.removeMessages(NOTIFY_DATA_CHANGE);
        ImageDownloadManager imgDownloadManager = ImageDownloadManager.getInstance();
        if (!GlobalVariables.isIS_CHANGE_LANGUAGE() && imgDownloadManager != null) {
            imgDownloadManager.clearCahceFiles();
            imgDownloadManager.clearCache();
        }

        MediaPlayerManager mediaPlayerManager = MediaPlayerManager.getInstance();
        if (!GlobalVariables.isIS_CHANGE_LANGUAGE() && mediaPlayerManager != null) {
        }
        NotificationMgr notificationMgr = NotificationMgr.getInstance(mActivity);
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
    };

    /**
     * Updates the check marks on the rows currently on screen at once, then sets the flags in the
     * shared list so rows drawn later agree. List position is used directly as the index into
     * mUserInfos.
     */
    private void resetItemCheckState(AdapterView<?> parent, View itemView, int position) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child != null && child == itemView) {
                itemView.findViewById(R.id.item_check).setVisibility(View.VISIBLE);
            } else if (child != null) {
                child.findViewById(R.id.item_check).setVisibility(View.INVISIBLE);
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
     * On back, the photo page first gets the chance to handle the key itself. Next, selection mode
     * on the current page is cancelled. Otherwise the help tip or the drop menu is closed. true
     * means the key was consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mLastSelectPageId == 0) {
                MagicPhotoFragment photoFragment = (MagicPhotoFragment) mViewPager
                        .getAdapter().instantiateItem(mViewPager,
                                0);
                result = photoFragment.onkeyDown();
                if (result) {

                    return result;
                }
            }
            MagicBaseFragment BaseFragment = (MagicBaseFragment) mViewPager
                    .getAdapter().instantiateItem(mViewPager, mLastSelectPageId);
            if (BaseFragment.mFragmentContentHelper != null
                    && BaseFragment.mFragmentContentHelper.getCurrentModel() == 1) {
                BaseFragment.cancelEditMode();
                result = true;
            } else {
                result = hidePushTVHelpOrDropMenuLayout();
            }
        }
        return result ? result : false;
    }

    /**
     * The help tip takes priority over the drop menu. The menu is closed through the title's click
     * handler, whose open-menu branch hides it together with the board view.
     */
    protected boolean hidePushTVHelpOrDropMenuLayout() {
        boolean result = false;
        if (mPushTvTipView.getVisibility() == View.VISIBLE && PreferenceManager
                .getDefaultSharedPreferences(mActivity).getBoolean(
                        PUSH_TV_HELP_TIP_VISIBLE, true)) {
            PreferenceManager.getDefaultSharedPreferences(mActivity).edit()
                    .putBoolean(PUSH_TV_HELP_TIP_VISIBLE, false).commit();
            mPushTvTipView.setVisibility(View.GONE);
            ((AnimationDrawable) ((ImageView) mPushTvTipView
                    .findViewById(R.id.push_tv_anim_magicbox))
                            .getDrawable()).stop();
            Animation an = AnimationUtils.loadAnimation(mActivity,
                    R.anim.videoplayer_alpha_out);
            mPushTvTipView.startAnimation(an);
            result = true;
        } else if (mDropMenuLayout.getVisibility() == View.VISIBLE) {
            mTitleTv.performClick();
            result = true;
        }
        return result;
    }

    /**
     * A negative Y means the header has been moved above its parent's top edge. getY needs API 11.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean isTitleHide() {
        return mToolsBarHeader != null && mToolsBarHeader.getY() < 0;
    }

    /**
     * A single Toast is reused, so a quick second call replaces the text instead of queueing
     * another toast. On a thread without a Looper, one is prepared first, because Toast.makeText
     * needs a Looper on the calling thread.
     */
    protected void showToast(int resid, int duration) {

        if (mToast != null) {
            mToast.setText(resid);
            mToast.setDuration(duration);
        } else {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            mToast = Toast.makeText(mActivity, resid, duration);
        }
        mToast.show();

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
     * Shared by all three fragments. Entering selection mode resets the count to 0 and hides push
     * only when mLastSelectPageId is 3. The number callback updates the count label.
     */
    MagicBaseFragment.onCancelMultipleChoiceClickListener onCancelMultipleChoiceClickListenr =
            new MagicBaseFragment.onCancelMultipleChoiceClickListener() {
                @Override
                public void onMultipleChoiceClick() {
                    MagicBaseFragment fragmentBase = (MagicBaseFragment) mViewPager.getAdapter()
                            .instantiateItem(mViewPager, mLastSelectPageId);
                    fragmentBase.onSlectButtonClick();

                    if (mLastSelectPageId == 3) {
                        mSelectorPush.setVisibility(View.INVISIBLE);
                    } else {
                        mSelectorPush.setVisibility(View.VISIBLE);
                    }

                    mTitleBar.setVisibility(View.GONE);
                    mSelectorBar.setVisibility(View.VISIBLE);
                    mSelectorNum.setText(mActivity
                            .getString(R.string.select_file)
                            + " (0)");
                }

                @Override
                public void onCancelMultipleChoiceClick() {

                    mSelectorBar.setVisibility(View.GONE);
                    mTitleBar.setVisibility(View.VISIBLE);

                }

                @Override
                public void onMultipleChoiceNumClick(int number) {
                    mSelectorNum.setText(mActivity
                            .getString(R.string.select_file)
                            + " ("
                            + String.valueOf(number) + ")");

                }
            };

    /**
     * Styles the tapped tab and switches the pager to its page. Tapping the photo tab while it is
     * already the current page runs the photo double-tap handler instead and does not change the
     * page.
     */
    private class TabOnClickListener implements View.OnClickListener {
        private int index = 0;

        public TabOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            if (index == 0) {
                tl.setSelected(true);
                tab_vedio.setSelected(false);
                tab_music.setSelected(false);
                tab_file.setSelected(false);
                tab_icon.setTextColor(Color.WHITE);
                tab_vedio.setTextColor(Color.parseColor("#AFffffff"));
                tab_music.setTextColor(Color.parseColor("#AFffffff"));
                tab_file.setTextColor(Color.parseColor("#AFffffff"));

                if (mLastSelectPageId == index) {
                    MagicPhotoFragment photoFragment = (MagicPhotoFragment) mViewPager
                            .getAdapter().instantiateItem(mViewPager,
                                    0);

                    photoFragment.onTabDoubleclick();
                    return;
                }
            } else if (index == 1) {
                tab_vedio.setSelected(true);
                tl.setSelected(false);
                tab_music.setSelected(false);
                tab_file.setSelected(false);
                tab_vedio.setTextColor(Color.WHITE);
                tab_icon.setTextColor(Color.parseColor("#AFffffff"));
                tab_music.setTextColor(Color.parseColor("#AFffffff"));
                tab_file.setTextColor(Color.parseColor("#AFffffff"));
            } else if (index == 2) {
                tab_music.setSelected(true);
                tl.setSelected(false);
                tab_vedio.setSelected(false);
                tab_file.setSelected(false);
                tab_music.setTextColor(Color.WHITE);
                tab_icon.setTextColor(Color.parseColor("#AFffffff"));
                tab_vedio.setTextColor(Color.parseColor("#AFffffff"));
                tab_file.setTextColor(Color.parseColor("#AFffffff"));
            } else if (index == 3) {
                tab_file.setSelected(true);
                tl.setSelected(false);
                tab_vedio.setSelected(false);
                tab_music.setSelected(false);
                tab_file.setTextColor(Color.WHITE);
                tab_icon.setTextColor(Color.parseColor("#AFffffff"));
                tab_vedio.setTextColor(Color.parseColor("#AFffffff"));
                tab_music.setTextColor(Color.parseColor("#AFffffff"));
            }
            // onPageSelected then restyles the tabs again and handles loading for the new page.
            mViewPager.setCurrentItem(index);
        }

    }

    /**
     * Chooses the upload counter key for the current page; any page other than 0 to 2 keeps the
     * image key. The page reloads only when that counter is above 0 and the fragment is not in
     * selection mode.
     */
    public void reLoadData() {
        String sharePreferKey ="upload_image_number";
        switch (mLastSelectPageId) {
            case 0://图片
                sharePreferKey="upload_image_number";
                break;
            case 1://视频
                sharePreferKey ="upload_video_number";
                break;
            case 2://音频
                sharePreferKey ="upload_music_number";
                break;
            default:
                break;
        }
        int upLoadFileCount = SharedPreferenceManager.getInstance()
                .getInt(sharePreferKey,0);
        Log.d(TAG,"upLoadFileCount="+upLoadFileCount);
        if (upLoadFileCount>0) {
            MagicBaseFragment fragment = (MagicBaseFragment) mViewPager.getAdapter()
                    .instantiateItem(mViewPager, mLastSelectPageId);
            if (fragment!=null&&fragment.mFragmentContentHelper!=null&&fragment.mFragmentContentHelper.getCurrentModel() != 1) {
                fragment.loadData();
            }
            
        }
        
    }

    /**
     * When exactly three pages are attached, selection mode is cancelled on each of them. The
     * current page is then reloaded whatever its mode.
     */
    public void refreshCurrentTabData() {
        if (mViewPager.getChildCount() == 3) {
            MagicPhotoFragment photoFragment = (MagicPhotoFragment) mViewPager
                    .getAdapter().instantiateItem(mViewPager,
                            0);
            if (photoFragment != null
                    && photoFragment.mFragmentContentHelper != null && photoFragment.mFragmentContentHelper.getCurrentModel() == 1) {
                photoFragment.cancelEditMode();
            }

            MagicVideoFragment videoFragment = (MagicVideoFragment) mViewPager
                    .getAdapter().instantiateItem(mViewPager,
                            1);
            if (videoFragment != null
                    && videoFragment.mFragmentContentHelper != null
                    && videoFragment.mFragmentContentHelper.getCurrentModel() == 1) {
                videoFragment.cancelEditMode();
            }

            MagicMusicFragment musicFragment = (MagicMusicFragment) mViewPager
                    .getAdapter().instantiateItem(mViewPager,
                            2);
            if (musicFragment != null
                    && musicFragment.mFragmentContentHelper != null
                    && musicFragment.mFragmentContentHelper.getCurrentModel() == 1) {
                musicFragment.cancelEditMode();
            }
        }
        MagicBaseFragment fragment = (MagicBaseFragment) mViewPager.getAdapter()
                .instantiateItem(mViewPager, mLastSelectPageId);
        if (fragment != null && fragment.mFragmentContentHelper != null) {
            fragment.loadData();
        }
    }

}
