/*
 * Drives a remote-control screen for a networked device: it inflates the layout, wires the
 * buttons, direction pad and gesture surface, and turns their input into key, click and mouse
 * events sent through an EventHelper over the LiveRoomCtrl connection. The owning activity
 * forwards its lifecycle calls here, or a multi-screen host calls setActived, and resume starts
 * discovery or polling while pause stops polling. LiveRoomCtrl reports discovery and connection
 * progress to three listener objects, which merge the device list, update the title text, the
 * alert light and the device popup, and may connect on their own. The control mode (keyboard,
 * mouse or touch) is picked in a dialog, mirrored into shared preferences and decides how each
 * gesture callback is read.
 */
package com.huawei.remote.client.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.remote.client.R;
import com.huawei.remote.client.liveroom.EventHelper;
import com.huawei.remote.client.liveroom.LiveRoomCtrl;
import com.huawei.remote.client.liveroom.OnConnectListener;
import com.huawei.remote.client.liveroom.OnDeviceListener;
import com.huawei.remote.client.liveroom.OnRemoteListener;
import com.huawei.remote.client.util.AndroidUnit;
import com.huawei.remote.client.util.FadeAnimation;
import com.huawei.remote.client.util.FlingDetector;
import com.huawei.remote.client.util.LogUtil;
import com.huawei.remote.client.util.PreferenceHelper;
import com.huawei.remote.client.util.TwiceBackUtil;
import com.huawei.remote.client.view.CheckButton;
import com.huawei.remote.client.view.DMRListPopupWindow;
import com.huawei.remote.client.view.RegionButton;
import com.huawei.remote.client.view.TouchPoint;
import com.huawei.remote.liveroom.DeviceInfo;

import java.util.List;

/**
 * Not an Activity itself: the owner must call onCreate before onResume and place getContentView()
 * in its window, because initUI builds every view and the alert animation that later calls use.
 */
public class RemoteClientActivityEvent {

    private static final String TAG = "RemoteClient.RemoteClientActivityEvent";

    /**
     * Used to finish the screen and to load animations and detectors.
     */
    private Activity mActivity;

    private View mContentView;

    /**
     * True between an accepted onResume and the next onPause; it makes repeated resume or pause
     * calls no-ops and, for a multi-screen client, gates the device popup and toasts.
     */
    private boolean mActived;

    /**
     * Static so the static nested SharedPreferenceManager can read it; each new instance
     * overwrites it, while the preference singleton keeps whatever context it saw on first use.
     */
    private static Context mContext;

    /**
     * Built in onCreate around mHandlerCallBack; it only carries the delayed hide of the touch
     * point.
     */
    private Handler mHandler;

    private static PreferenceHelper mPreferenceHelper;

    /**
     * Refreshed from preferences on each accepted resume; shortVibrate reads it.
     */
    private boolean mEnableVibrate;

    /**
     * Created on the first accepted onResume and set back to null by destroyLiveRoom, so it is
     * null before the first resume and after destroy.
     */
    private LiveRoomCtrl mLiveRoomCtrl;

    /**
     * Created together with mLiveRoomCtrl and destroyed together with it; every gesture and button
     * path sends through it.
     */
    private EventHelper mEventHelper;

    // Title bar's view's definition
    private View mTitleLayout;

    private CheckButton mRemoteDevicesBtn;

    /**
     * Touching this area, its text or its icon opens the device popup, or starts a search when no
     * usable list exists.
     */
    private View mRemoteDevicesInfoLayout;

    private TextView mRemoteDevicesInfoText;

    /**
     * Shown once devices are found or a connection is up; hidden on search start, Wi-Fi change and
     * failed search.
     */
    private ImageView mRemoteDevicesInfoImg;

    private ImageView mRemoteHomeBtn;

    private ImageButton mRemoteSwitchModeBtn;

    /**
     * Faded in and out by mFaniLightAlert: shown while no connection is up, hidden once connected.
     */
    private ImageView mImgNetAlert;

    /**
     * Built on first use in showDeviceSelector and reused afterwards.
     */
    private DMRListPopupWindow mDeviceSelector;

    // TV Control ui definition
    private ImageView mBtnTvBack;

    private ImageView mBtnTvMenu;

    private ImageView mBtnTvHome;

    private ImageView mBtnTvVolumeUp;

    private ImageView mBtnTvVolumeDown;

    /**
     * Direction pad whose touched region is reported by ID to mRegionTouchListener; hidden in
     * touch and mouse modes.
     */
    private RegionButton mRegionDiretion;

    /**
     * Visible only in mouse mode.
     */
    private ImageView mImgMouseBg;

    // Touch track ui definition
    private View mTouchTracker;

    /**
     * Null until initTouchTrack inflates the stub, which is why updateModeState checks it before
     * hiding.
     */
    private TouchPoint mTouchPoint;

    /**
     * Surface whose touches go to mFlingDetector; it is clickable only in touch and mouse modes.
     */
    private View mGestureCursor;

    /**
     * Turns gesture-surface touches into the down, press, move, fling, click and tap calls of
     * mFlingListener.
     */
    private FlingDetector mFlingDetector;

    /**
     * The four arrow images animated by showTouchTrack after a fling in the matching direction.
     */
    private ImageView mImgTouchTrackLeft;

    private ImageView mImgTouchTrackUp;

    private ImageView mImgTouchTrackRight;

    private ImageView mImgTouchTrackDown;
    
    /**
     * Touch-mode hint, hidden at the first finger down and hidden in mouse mode.
     */
    private TextView mTouchHint;

    /**
     * Control mode definitiion
     */
    public enum ControlMode {
        KEYBOARD, MOUSE, TOUCH, GAME
    }

    /**
     * Starts as KEYBOARD in onCreate; the gesture callbacks branch on it, so only MOUSE and TOUCH
     * make the gesture surface do anything.
     */
    private ControlMode mControlMode;

    // Choose control mode dialog ui definition
    private AlertDialog mControlModeDialog;

    /**
     * Rows of the mode dialog; looked up again in initMode each time the dialog is built.
     */
    private LinearLayout mBtnTouchMode;

    private LinearLayout mBtnMouseMode;

    private LinearLayout mBtnKeyboardMode;

    /**
     * Check icons of the mode dialog, set from the three preference flags.
     */
    private ImageView mModeKeyboard;

    private ImageView mModeMouse;

    private ImageView mModeTouch;

    /**
     * Window of the latest mode dialog; initMode searches it, so showControlDialog must run first.
     */
    private Window mWindow;

    // multiScreen
    private boolean mIsMultiScreenClient = false;

    /**
     * Reset by onDiscoverStart; onDiscoverSuccess uses it to tell the first result after a search
     * from later ones.
     */
    private boolean isDiscoverSuccess = false;

    /**
     * Gates the failure and disconnect texts; when false those callbacks leave the title text as
     * it is.
     */
    private boolean isWifiConnected = true; // TODO 需要获取实际的WiFi连接状态

    // Connected device info
    private DeviceInfo mConnectedDevice;

    /**
     * Merged list of discovered devices; null or empty means no usable list, which the popup and
     * search checks test for.
     */
    private List<DeviceInfo> mDeviceList;

    /**
     * Receives discovery and Wi-Fi events from LiveRoomCtrl once registered in onResume.
     */
    private OnDeviceListener onDeviceListener = new OnDeviceListener() {

        @Override
        public void onWifiEnable(boolean a_enable) {
            LogUtil.i(TAG, "onWifiEnable > " + a_enable);
            if (!a_enable) {
                mDeviceList = null;
                updateDeviceSelector();
                updateSTBName(false, R.string.remote_controller_no_wifi);
            }
            mRemoteDevicesInfoImg.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onDiscoverSuccess(List<DeviceInfo> a_devList) {
            LogUtil.i(TAG, "onDiscoverSuccess .................. isDiscoverSuccess : " + isDiscoverSuccess);
            boolean discoverSucc = isDiscoverSuccess;
            isDiscoverSuccess = true;

            // When a list already exists, updateDeviceList removes known devices from a_devList,
            // so later size checks on it count only new devices; when none exists, a_devList
            // itself becomes mDeviceList.
            updateDeviceList(a_devList);
            if (!a_devList.isEmpty()) {
                mRemoteDevicesInfoImg.setVisibility(View.VISIBLE);
            }
            // On the first result after a search, a device still remembered from a connection that
            // never reported disconnect or failure is looked up by IP and reconnected, and nothing
            // else happens.
            if (!a_devList.isEmpty() && !discoverSucc && mConnectedDevice != null) {
                int len = a_devList.size();
                for (int i = 0; i < len; i++) {
                    DeviceInfo info = a_devList.get(i);
                    if (info == null) {
                        continue;
                    }
                    if (mConnectedDevice.getIp().equals(info.getIp())) {
                        mLiveRoomCtrl.connectToDevice(mConnectedDevice);
                        return;
                    }
                }
            }

            // Later results, or results while already connected, only refresh a popup that is
            // open, so the user is not prompted again.
            if (discoverSucc || mLiveRoomCtrl.isConnected()) {
                if (isDeviceSelectorShowing()) {
                    updateDeviceSelector();
                }
                return;
            }

            // First result with no connection: one device connects directly; several open the
            // chooser, e.g. 3 found shows the popup, 0 leaves only the success text.
            updateSTBName(false, R.string.remote_controller_search_success);
            // 处理连接
            int size = a_devList.size();
            if (size == 1) {
                mLiveRoomCtrl.connectToDevice(a_devList.get(0));
            } else if (size > 1) {
                showDeviceSelector();
            }
        }

        @Override
        public void onDiscoverStart() {
            LogUtil.i(TAG, "onDiscoverStart .................. ");
            isDiscoverSuccess = false;
            mDeviceList = null;
            updateDeviceSelector();
            updateSTBName(false, R.string.remote_controller_searching);

            mRemoteDevicesInfoImg.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onDiscoverFailed() {
            LogUtil.i(TAG, "onDiscoverFailed .................. ");
            mDeviceList = null;
            updateDeviceSelector();
            if (isWifiConnected) {
                updateSTBName(false, R.string.remote_controller_search_fail);
                mRemoteDevicesInfoImg.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onConnectedDeviceInfoChanged(DeviceInfo a_old, DeviceInfo a_new) {
            LogUtil.i(TAG, "onConnectedDeviceInfoChanged .................. ");
            LogUtil.i(TAG, "oldDevice > " + a_old);
            LogUtil.i(TAG, "newDevice > " + a_new);
            if (a_new != null) {
                updateSTBName(true, a_new.getName());
            }
        }
    };

    /**
     * Receives connection progress from LiveRoomCtrl once registered in onResume.
     */
    private OnConnectListener onConnectListener = new OnConnectListener() {

        @Override
        public void onDisconnect(DeviceInfo a_device) {
            LogUtil.i(TAG, "onDisconnect ............... | deviceInfo > " + a_device);
            mConnectedDevice = null;
            if (isWifiConnected) {
                updateSTBName(false, R.string.remote_controller_disconnected);
            }
        }

        @Override
        public void onConnected(DeviceInfo a_device) {
            LogUtil.i(TAG, "onConnected ............... | deviceInfo > " + a_device);

            if (a_device != null) {
                updateSTBName(true, a_device.getName());
            }
            mConnectedDevice = a_device;
            updateDeviceSelector();

        }

        @Override
        public void onConnectStart(DeviceInfo a_device) {
            LogUtil.i(TAG, "onConnectStart ............... | deviceInfo > " + a_device);
            updateSTBName(false, R.string.remote_controller_connecting);
        }

        @Override
        public void onConnectFailed(DeviceInfo a_device) {
            LogUtil.i(TAG, "onConnectFailed ............... | deviceInfo > " + a_device);
            mConnectedDevice = null;
            if (isWifiConnected) {
                updateSTBName(false, R.string.remote_controller_connect_fail);
            }
        }
    };

    /**
     * The device popup is closed when a keyboard request arrives while connected.
     */
    private OnRemoteListener onRemoteListener = new OnRemoteListener() {

        @Override
        public void showKeyboard(String a_devType) {
            if (mLiveRoomCtrl.isConnected() && isDeviceSelectorShowing()) {
                mDeviceSelector.dismiss();
            }
        }
    };

    /**
     * Only stores the owner and the multi-screen flag; no views or connection exist until onCreate
     * and onResume.
     */
    public RemoteClientActivityEvent(Activity a_owner, boolean a_ismulti_client) {
        mActivity = a_owner;
        mContext = a_owner;
        mIsMultiScreenClient = a_ismulti_client;
    }

    /**
     * AndroidUnit is initialised before the layout so later px2dip calls work; the three mode
     * flags are rewritten to match the KEYBOARD default so the mode dialog shows the right check
     * on first open.
     */
    public void onCreate() {
        LogUtil.v(TAG, "onCreate");

        mHandler = new Handler(mHandlerCallBack);
        mPreferenceHelper = new PreferenceHelper(mContext);

        // Default is keyboard
        mControlMode = ControlMode.KEYBOARD;

        AndroidUnit.init(mContext);

        initUI(R.layout.remote_main);

        SharedPreferenceManager.getInstance().putBoolean(KEYBOARD, true);
        SharedPreferenceManager.getInstance().putBoolean(TOUCH, false);
        SharedPreferenceManager.getInstance().putBoolean(MOUSE, false);
    }

    public void onStart() {
        LogUtil.v(TAG, "onStart");
    }

    /**
     * Runs only when not already active; it builds and registers the controller on first use, sets
     * the alert light from the connection state, then either searches or resumes polling.
     */
    public void onResume() {
        if (!mActived) {
            LogUtil.v(TAG, "onResume");

            mEnableVibrate = mPreferenceHelper.isVibrateEnabled();

            if (mLiveRoomCtrl == null) {
                mLiveRoomCtrl = LiveRoomCtrl.getInstance(mContext);
                mLiveRoomCtrl.setOnDeviceListener(onDeviceListener);
                mLiveRoomCtrl.setOnConnectListener(onConnectListener);
                mLiveRoomCtrl.setOnRemoteListener(onRemoteListener);

                mLiveRoomCtrl.setPollEnable(true);

                mEventHelper = new EventHelper(mContext, mLiveRoomCtrl);
            }

            // mFaniLightAlert comes from initUI, so onCreate must have run before this point.
            if (mLiveRoomCtrl.isConnected()) {
                if (mFaniLightAlert.isShown()) {
                    mFaniLightAlert.smoothHide();
                }
            } else {
                if (!mFaniLightAlert.isShown()) {
                    mFaniLightAlert.smoothShow();
                }
            }

            // A new search is needed when there is no merged list or the controller has not
            // finished a discovery; otherwise polling the known devices is enough.
            if (mDeviceList == null || mDeviceList.size() <= 0 || !mLiveRoomCtrl.isDiscoverSuccess()) {
                // not discover success
                mLiveRoomCtrl.searchDevices();
            } else {
                // It has discover success
                mLiveRoomCtrl.startPoll();
            }
            mActived = true;
        }
    }

    /**
     * Only an active instance stops polling, which also means mLiveRoomCtrl is non-null here since
     * mActived is set only after it is created.
     */
    public void onPause() {
        if (mActived) {
            mLiveRoomCtrl.stopPoll();
            LogUtil.v(TAG, "onPause");
            mActived = false;
        }
    }

    public void onStop() {
        LogUtil.v(TAG, "onStop");
    }

    /**
     * Releases the controller and helper and cancels any toast; a single client then ends the
     * whole process with System.exit.
     */
    protected void onDestroy() {
        LogUtil.v(TAG, "onDestroy");
        destroyLiveRoom();

        mToast.cancel();

        if (!mIsMultiScreenClient) {
            System.exit(0);
        }
    }

    /**
     * The null check covers destroy before any resume; mEventHelper is created in the same block
     * as mLiveRoomCtrl, so it is non-null whenever the controller is.
     */
    private void destroyLiveRoom() {
        LogUtil.v(TAG, "destroyLiveRoom");
        if (mLiveRoomCtrl != null) {
            mLiveRoomCtrl.destroy();
            mEventHelper.destroy();
            mLiveRoomCtrl = null;
            mEventHelper = null;
        }
    }

    /**
     * Only BACK is consumed: a multi-screen client finishes on one press, a single client needs a
     * second press through TwiceBackUtil; other keys return false so the activity handles them.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.v(TAG, "onKeyDown");
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (mIsMultiScreenClient) {
                    doBack();
                } else {
                    doBack(true);
                }
                break;
            }

            default:
                handled = false;
                break;
        }
        return handled;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    // @formatter:off

    /*
     *  Init UI Interface
     */

    // @formatter:on

    private Toast mToast;

    /**
     * The one Toast made here is reused by showToast through setText, so a new message replaces
     * the old one instead of queueing.
     */
    @SuppressLint("ShowToast")
    private void initUI(int a_layoutId) {
        mToast = Toast.makeText(mContext, "", Toast.LENGTH_LONG);

        View root = View.inflate(mContext, a_layoutId, null);
        mContentView = root;

        mTitleLayout = root.findViewById(R.id.remote_title_layout);
        mRemoteHomeBtn = (ImageView) root.findViewById(R.id.remote_home_btn);
        mRemoteDevicesBtn = (CheckButton) root.findViewById(R.id.remote_devices_img);
        mRemoteDevicesInfoLayout = root.findViewById(R.id.remote_devices_info);
        mRemoteDevicesInfoText = (TextView) root.findViewById(R.id.remote_devices_info_tv);
        mRemoteDevicesInfoImg = (ImageView) root.findViewById(R.id.remote_devices_info_iv);
        mRemoteSwitchModeBtn = (ImageButton) root.findViewById(R.id.remote_switch_mode_btn);
        mImgNetAlert = (ImageView) root.findViewById(R.id.remote_iv_lightalert);
        mBtnTvHome = (ImageView) root.findViewById(R.id.remote_tv_home_btn);
        mBtnTvMenu = (ImageView) root.findViewById(R.id.remote_tv_menu_btn);
        mBtnTvVolumeDown = (ImageView) root.findViewById(R.id.remote_tv_volumedown_btn);
        mBtnTvVolumeUp = (ImageView) root.findViewById(R.id.remote_tv_volumeup_btn);
        mBtnTvBack = (ImageView) root.findViewById(R.id.remote_tv_back_btn);
        mRegionDiretion = (RegionButton) root.findViewById(R.id.remote_region_tv_keyboard);
        mImgMouseBg = (ImageView) root.findViewById(R.id.remote_mouse_bg);

        // onResume and updateSTBName call this fade animation, so both need initUI to have run.
        mFaniLightAlert = new FadeAnimation(mActivity, mImgNetAlert, 4);
        mFlingDetector = new FlingDetector(mActivity, mFlingListener);

        mRemoteSwitchModeBtn.setImageResource(R.drawable.remote_bar_mode_keyboard);
        mImgNetAlert.setImageResource(R.drawable.remote_light);

        // The ID array and the pressed-image array are matched by position: the center ID goes
        // with the OK image, up with up, and so on; mRegionTouchListener switches on the same IDs.
        mRegionDiretion.setRegionMap(R.drawable.remote_keyboard_direction_region, new int[] {
                DIRETION_ID_CENTER, DIRETION_ID_UP, DIRETION_ID_DOWN, DIRETION_ID_LEFT, DIRETION_ID_RIGHT
        }, new int[] {
                R.drawable.remote_keyboard_direction_ok_pressed, R.drawable.remote_keyboard_direction_up_pressed,
                R.drawable.remote_keyboard_direction_down_pressed, R.drawable.remote_keyboard_direction_left_pressed,
                R.drawable.remote_keyboard_direction_right_pressed
        });

        mRemoteHomeBtn.setOnClickListener(mButtonClickListener);
        mRemoteSwitchModeBtn.setOnClickListener(mButtonClickListener);
        // The device-info views and TV keys use a touch listener rather than click, so key down
        // and key up can be sent as separate events.
        mRemoteDevicesInfoLayout.setOnTouchListener(mTvBtnTouchListener);
        mRemoteDevicesInfoText.setOnTouchListener(mTvBtnTouchListener);
        mRemoteDevicesInfoImg.setOnTouchListener(mTvBtnTouchListener);
        mBtnTvHome.setOnTouchListener(mTvBtnTouchListener);
        mBtnTvMenu.setOnTouchListener(mTvBtnTouchListener);
        mBtnTvBack.setOnTouchListener(mTvBtnTouchListener);
        mBtnTvVolumeUp.setOnTouchListener(mTvBtnTouchListener);
        mBtnTvVolumeDown.setOnTouchListener(mTvBtnTouchListener);
        mRegionDiretion.setOnRegionTouchListener(mRegionTouchListener);
    }

    /**
     * Inflates the touch-track stub; a ViewStub can be inflated only once, so callers run this
     * only while mTouchTracker is still null.
     */
    private void initTouchTrack() {
        ViewStub stub = (ViewStub) mContentView.findViewById(R.id.remote_touch_stub);
        View inflated = stub.inflate();

        mTouchTracker = inflated.findViewById(R.id.remote_touch_tracker);
        mGestureCursor = inflated.findViewById(R.id.remote_touch_gesture_cursor);
        mTouchPoint = (TouchPoint) inflated.findViewById(R.id.remote_touch_point);
        mTouchHint = (TextView) inflated.findViewById(R.id.remote_touch_hint);

        mTouchPoint.setTouchDrawable(mContext.getResources().getDrawable(R.drawable.remote_touch_point));
        mGestureCursor.setOnTouchListener(mViewTouchListener);

        mImgTouchTrackLeft = (ImageView) inflated.findViewById(R.id.remote_touch_track_left);
        mImgTouchTrackUp = (ImageView) inflated.findViewById(R.id.remote_touch_track_up);
        mImgTouchTrackRight = (ImageView) inflated.findViewById(R.id.remote_touch_track_right);
        mImgTouchTrackDown = (ImageView) inflated.findViewById(R.id.remote_touch_track_down);

        mAnimTrackUp = AnimationUtils.loadAnimation(mActivity, R.anim.remote_touch_track_up);
        mAnimTrackDown = AnimationUtils.loadAnimation(mActivity, R.anim.remote_touch_track_down);
        mAnimTrackLeft = AnimationUtils.loadAnimation(mActivity, R.anim.remote_touch_track_left);
        mAnimTrackRight = AnimationUtils.loadAnimation(mActivity, R.anim.remote_touch_track_right);

        // Running flags by slot: 0 up, 1 down, 2 left, 3 right, matching directions 1 to 4 in
        // showTouchTrack; each animation's listener sets its slot on start or repeat and clears it
        // on end.
        mIsStarting = new boolean[4];
        mAnimTrackUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a_animation) {
                mIsStarting[0] = true;
            }

            @Override
            public void onAnimationRepeat(Animation a_animation) {
                mIsStarting[0] = true;
            }

            @Override
            public void onAnimationEnd(Animation a_animation) {
                mIsStarting[0] = false;
            }
        });
        mAnimTrackDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a_animation) {
                mIsStarting[1] = true;
            }

            @Override
            public void onAnimationRepeat(Animation a_animation) {
                mIsStarting[1] = true;
            }

            @Override
            public void onAnimationEnd(Animation a_animation) {
                mIsStarting[1] = false;
            }
        });
        mAnimTrackLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a_animation) {
                mIsStarting[2] = true;
            }

            @Override
            public void onAnimationRepeat(Animation a_animation) {
                mIsStarting[2] = true;
            }

            @Override
            public void onAnimationEnd(Animation a_animation) {
                mIsStarting[2] = false;
            }
        });
        mAnimTrackRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a_animation) {
                mIsStarting[3] = true;
            }

            @Override
            public void onAnimationRepeat(Animation a_animation) {
                mIsStarting[3] = true;
            }

            @Override
            public void onAnimationEnd(Animation a_animation) {
                mIsStarting[3] = false;
            }
        });
    }

    /**
     * Builds a new cancelable dialog every time, shows it, then replaces its content with the mode
     * layout at full width, centered vertically.
     */
    @SuppressLint("InlinedApi")
    private void showControlDialog() {
        mControlModeDialog = new AlertDialog.Builder(mContext).create();
        mControlModeDialog.setCancelable(true);
        mControlModeDialog.show();
        mWindow = mControlModeDialog.getWindow();
        mWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        mWindow.setGravity(Gravity.CENTER_VERTICAL);
        mWindow.setContentView(R.layout.romate_choose_mode);
    }

    /**
     * Must run after showControlDialog, because the rows are looked up in that dialog's window;
     * all three rows share mButtonClickListener.
     */
    private void initMode() {
        // Find widget id
        mBtnTouchMode = (LinearLayout) mWindow.findViewById(R.id.remote_mode_list_ll_touch);
        mBtnMouseMode = (LinearLayout) mWindow.findViewById(R.id.remote_mode_list_ll_mouse);
        mBtnKeyboardMode = (LinearLayout) mWindow.findViewById(R.id.remote_mode_list_ll_keyboard);

        mModeKeyboard = (ImageView) mWindow.findViewById(R.id.remote_mode_list_iv_keyboard);
        mModeMouse = (ImageView) mWindow.findViewById(R.id.remote_mode_list_iv_mouse);
        mModeTouch = (ImageView) mWindow.findViewById(R.id.remote_mode_list_iv_touch);

        // Add click listener
        mBtnTouchMode.setOnClickListener(mButtonClickListener);
        mBtnMouseMode.setOnClickListener(mButtonClickListener);
        mBtnKeyboardMode.setOnClickListener(mButtonClickListener);

    }

    /**
     * Keys of the three mode flags; each mode choice writes all three so exactly one is true.
     */
    private static final String KEYBOARD = "keyboard";

    private static final String MOUSE = "mouse";

    private static final String TOUCH = "touch";

    /**
     * Lazily built singleton over the default shared preferences of mContext; putBoolean commits
     * at once and returns whether the write succeeded.
     */
    private static class SharedPreferenceManager {
        private SharedPreferences mSharedPreferences;

        private static SharedPreferenceManager instance;

        private SharedPreferenceManager() {
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        }

        private static synchronized SharedPreferenceManager getInstance() {
            if (instance == null) {
                instance = new SharedPreferenceManager();
            }
            return instance;
        }

        public boolean putBoolean(String a_key, boolean a_value) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean(a_key, a_value);
            return editor.commit();
        }

        public boolean getBoolean(String a_key, boolean a_default) {
            return mSharedPreferences.getBoolean(a_key, a_default);
        }
    }

    /**
     * Touch action
     */
    private static final int MSG_HIDE_TOUCH_POINT = 0x11000003;

    /**
     * Mouse move distance scale
     */
    private static final float MOUSE_DISTANCE_SCALE = 4;

    /**
     * Milliseconds a tapped touch point stays visible before MSG_HIDE_TOUCH_POINT hides it.
     */
    private static final int NUM_HIDE_TOUCH_POINT_DELAYED = 500;

    /**
     * Vibrates first, even for an unknown direction, then plays the arrow animation for direction
     * 1 to 4; a direction whose animation is still running is skipped so rapid flings do not
     * restart it.
     */
    private void showTouchTrack(int a_direction) {
        shortVibrate();

        Animation anim = null;
        ImageView imageView = null;
        int resId = -1;
        boolean isStarting = false;

        switch (a_direction) {
            case 1: { // up
                anim = mAnimTrackUp;
                imageView = mImgTouchTrackUp;
                resId = R.drawable.remote_touch_arrow_up;
                isStarting = mIsStarting[0];
                break;
            }

            case 2: { // down
                anim = mAnimTrackDown;
                imageView = mImgTouchTrackDown;
                resId = R.drawable.remote_touch_arrow_down;
                isStarting = mIsStarting[1];
                break;
            }

            case 3: { // left
                anim = mAnimTrackLeft;
                imageView = mImgTouchTrackLeft;
                resId = R.drawable.remote_touch_arrow_left;
                isStarting = mIsStarting[2];
                break;
            }

            case 4: { // right
                anim = mAnimTrackRight;
                imageView = mImgTouchTrackRight;
                resId = R.drawable.remote_touch_arrow_right;
                isStarting = mIsStarting[3];
                break;
            }

            default:
                break;
        }

        if (isStarting) {
            return;
        }

        if (resId != -1 && imageView != null && anim != null) {
            // The arrow image is assigned again only after the previous run has ended.
            if (anim.hasEnded()) {
                imageView.setImageResource(resId);
            }
            imageView.startAnimation(anim);
        }

    }

    /**
     * Created in initTouchTrack with four slots; read only by showTouchTrack.
     */
    private boolean[] mIsStarting;

    /**
     * The touch point is hidden on every mode change. Switching to MOUSE the first time inflates
     * the track stub, then shows the tracker and mouse background and hides the hint and direction
     * pad; KEYBOARD hides the tracker and makes the cursor unclickable so it stops taking
     * gestures.
     */
    private void updateModeState(ControlMode a_mode) {
        mControlMode = a_mode;

        if (mTouchPoint != null) {
            mTouchPoint.hide();
        }

        if (a_mode == ControlMode.KEYBOARD) {
            mRemoteSwitchModeBtn.setImageResource(R.drawable.remote_bar_mode_keyboard);
            if (mTouchTracker != null) {
                mTouchTracker.setVisibility(View.GONE);
            }

            if (mGestureCursor != null) {
                mGestureCursor.setClickable(false);
            }

            mImgMouseBg.setVisibility(View.INVISIBLE);
            mRegionDiretion.setVisibility(View.VISIBLE);
        } else if (a_mode == ControlMode.TOUCH) {
            mRemoteSwitchModeBtn.setImageResource(R.drawable.remote_bar_mode_touch);
            if (mTouchTracker == null) {
                initTouchTrack();
            }

            mImgMouseBg.setVisibility(View.INVISIBLE);
            mTouchTracker.setVisibility(View.VISIBLE);
            mGestureCursor.setClickable(true);
            mTouchHint.setVisibility(View.VISIBLE);
            if (mRegionDiretion != null) {
                mRegionDiretion.setVisibility(View.GONE);
            }
        } else if (a_mode == ControlMode.MOUSE) {
            mRemoteSwitchModeBtn.setImageResource(R.drawable.remote_bar_mode_mouse);
            if (mTouchTracker == null) {
                initTouchTrack();
            }
            mTouchTracker.setVisibility(View.VISIBLE);
            mGestureCursor.setClickable(true);
            mTouchHint.setVisibility(View.INVISIBLE);
            mImgMouseBg.setVisibility(View.VISIBLE);
            if (mRegionDiretion != null) {
                mRegionDiretion.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows nothing for an inactive multi-screen client or an empty list. The popup is centered
     * under the title bar: screen 1080 px wide and popup 600 px gives an x offset of (1080 - 600)
     * / 2 = 240.
     */
    private void showDeviceSelector() {
        // ACTIVED: 分屏是否激活，未激活则不执行显示设备列表
        if ((!mIsMultiScreenClient || mActived) && (mDeviceList != null && mDeviceList.size() > 0)) {
            if (mDeviceSelector == null) {
                mDeviceSelector = new DMRListPopupWindow(mContext);
                // Choosing a device closes the popup before asking the controller to connect.
                mDeviceSelector.setDMRListPopupWidowListener(new DMRListPopupWindow.DMRListPopupWidowListener() {

                    @Override
                    public void onSelected(DeviceInfo a_device) {
                        mDeviceSelector.dismiss();
                        mLiveRoomCtrl.connectToDevice(a_device);
                    }
                });
            }

            DisplayMetrics metrice = mContext.getResources().getDisplayMetrics();

            // Passes the connected device so the popup can mark it among the listed devices.
            mDeviceSelector.setDevices(mDeviceList, mLiveRoomCtrl.getConnectedDevice());

            mDeviceSelector.showAsDropDown(mTitleLayout, (metrice.widthPixels - mDeviceSelector.getWidth()) / 2, 0);
        }
    }

    private boolean isDeviceSelectorShowing() {
        return mDeviceSelector != null && mDeviceSelector.isShowing();
    }

    /**
     * Acts only on a popup that is showing: it refreshes the entries, or closes the popup when the
     * list is null or empty.
     */
    private void updateDeviceSelector() {
        if (mDeviceSelector != null && mDeviceSelector.isShowing()) {
            if (mDeviceList != null && mDeviceList.size() > 0) {
                mDeviceSelector.setDevices(mDeviceList, mLiveRoomCtrl.getConnectedDevice());
            } else {
                mDeviceSelector.dismiss();
            }
        }
    }

    /**
     * Resolves the string resource and defers to the text overload.
     */
    private void updateSTBName(boolean a_connected, int a_stringId) {
        updateSTBName(a_connected, mContext.getResources().getString(a_stringId));
    }

    /**
     * Connected shows the device icon and fades out the alert light; not connected fades the light
     * in; the check state of the devices button follows the same flag.
     */
    private void updateSTBName(boolean a_connected, String a_name) {
        LogUtil.v(TAG, "connected > " + a_connected + " , name > " + a_name);
        if (a_connected) {
            mRemoteDevicesInfoImg.setVisibility(View.VISIBLE);
            if (mFaniLightAlert.isShown()) {
                mFaniLightAlert.smoothHide();
            }
        } else {
            // 此处还是显示红灯(网络不好或者disconnect)
            if (!mFaniLightAlert.isShown()) {
                mFaniLightAlert.smoothShow();
            }
        }
        mRemoteDevicesBtn.setChecked(a_connected);
        mRemoteDevicesInfoText.setText(a_name);
    }

    /**
     * Null until onCreate has inflated the layout.
     */
    public View getContentView() {
        return mContentView;
    }

    /**
     * Lets a multi-screen host switch the screen on and off; a call matching the current state
     * does nothing, and otherwise it runs onResume or onPause.
     */
    public void setActived(boolean a_actived) {
        if (mActived != a_actived) {
            LogUtil.v(TAG, "setActived: " + a_actived);
            if (a_actived) {
                onResume();
            } else {
                onPause();
            }
        }
    }

    /**
     * Ends the process with status 1 for a single client; a multi-screen client is left running.
     */
    public void destroyApp() {
        if (!mIsMultiScreenClient) {
            System.exit(1);
        }
    }

    public void doBack() {
        doBack(false);
    }

    /**
     * With a_twice, a lazily built TwiceBackUtil counts presses: the first shows a toast, the
     * second finishes the activity; without it the activity finishes at once.
     */
    private void doBack(boolean a_twice) {
        if (a_twice) {
            if (mTwiceBackUtil == null) {
                mTwiceBackUtil = new TwiceBackUtil(new TwiceBackUtil.OnTwiceBackListener() {
                    @Override
                    public void onSecondDown() {
                        mActivity.finish();
                    }

                    @Override
                    public void onFirstDown() {
                        if (mIsMultiScreenClient) {
                            showToast(R.string.remote_twice_action_back);
                        } else {
                            showToast(R.string.remote_twice_action_exit);
                        }
                    }
                });
            }
            mTwiceBackUtil.listen();
        } else {
            mActivity.finish();
        }
    }

    /**
     * A multi-screen client shows toasts only while active.
     */
    private void showToast(int a_stringID) {
        if (!mIsMultiScreenClient || mActived) {
            mToast.setText(a_stringID);
            mToast.show();
        }
    }

    /**
     * Merges by IP: old [A, B] and new [B, C] removes A, keeps the existing B object, drops B from
     * the new list and appends C, giving [B, C]. Both lists must be modifiable, and null entries
     * are skipped.
     */
    private void updateDeviceList(List<DeviceInfo> l) {
        if (l != null && mDeviceList != null) {
            int len = mDeviceList.size();
            for (int i = 0; i < len; i++) {
                DeviceInfo info = mDeviceList.get(i);
                if (info == null) {
                    continue;
                }

                LogUtil.i(TAG, "info1 > " + "ip : " + info.getIp());
                boolean contains = false;
                int size = l.size();
                for (int j = 0; j < size; j++) {
                    DeviceInfo cInfo = l.get(j);
                    if (cInfo == null) {
                        continue;
                    }
                    LogUtil.i(TAG, "info2 > " + "ip : " + cInfo.getIp());
                    if (info.getIp().equals(cInfo.getIp())) {
                        contains = true;
                        l.remove(cInfo);
                        break;
                    }
                }

                if (!contains) {
                    mDeviceList.remove(info);
                    // Stepping i and len back after a removal keeps the element that shifted into
                    // slot i from being skipped.
                    i--;
                    len--;
                }
            }
            mDeviceList.addAll(l);
        } else {
            // With either list null the new list replaces the old one by reference, so a null
            // argument also clears mDeviceList.
            mDeviceList = l;
        }
    }

    /**
     * Vibration length in milliseconds.
     */
    private static final int VIBRATOR_SHORT_DURATION = 100;

    private Vibrator mVibrator;

    /**
     * The Vibrator is fetched once; it vibrates only while connected and, for a multi-screen
     * client, only when the preference allows it.
     */
    private void shortVibrate() {
        if (mVibrator == null) {
            mVibrator = (Vibrator) mContext.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        }

        if (mEnableVibrate || !mIsMultiScreenClient) {// single client's always
                                                      // vibrator
            if (mLiveRoomCtrl.isConnected()) {
                mVibrator.vibrate(VIBRATOR_SHORT_DURATION);
            }
        }
    }

    private Animation mAnimTrackUp;

    private Animation mAnimTrackDown;

    private Animation mAnimTrackLeft;

    private Animation mAnimTrackRight;

    private FadeAnimation mFaniLightAlert;

    private TwiceBackUtil mTwiceBackUtil;

    // Region colors of the direction pad
    private static final int DIRETION_ID_CENTER = 0xffff0000;

    /**
     * These IDs must equal the values RegionButton reports as a_id, since the region map and the
     * switch in mRegionTouchListener both use them.
     */
    private static final int DIRETION_ID_UP = 0xff00ff00;

    private static final int DIRETION_ID_DOWN = 0xff0000ff;

    private static final int DIRETION_ID_LEFT = 0xffff00ff;

    private static final int DIRETION_ID_RIGHT = 0xff00ffff;

    /**
     * mFlingListener
     */

    private FlingDetector.SimpleOnFlingListener mFlingListener = new FlingDetector.SimpleOnFlingListener() {
        // Time of the last mouse move sent; moves under 40 ms after it are dropped.
        private long mPreEventTime = System.currentTimeMillis();

        @Override
        public void onDown(View a_view, float a_absX, float a_absY) {
            if (mControlMode == ControlMode.MOUSE) {
                lastPointerX = a_absX;
                lastPointerY = a_absY;
            } else if (mControlMode == ControlMode.TOUCH) {
                mTouchPoint.hide();
                mTouchHint.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onPress(View a_view, float a_absX, float a_absY) {
            if (mControlMode == ControlMode.MOUSE) {
                mEventHelper.setEventIntervel(100);
                if (mLiveRoomCtrl.isConnected()) {
                    shortVibrate();
                    mEventHelper.sendKeyEvent("KEY_MOUSE_TOUCH_DOWN", KeyEvent.ACTION_DOWN);
                }
            } else if (mControlMode == ControlMode.TOUCH) {
                mHandler.removeMessages(MSG_HIDE_TOUCH_POINT);
                mTouchPoint.showAt((int) a_absX, (int) a_absY);
            }
        }

        @Override
        public void onSerialFling(View a_view, int a_direction) {
            if (mControlMode == ControlMode.TOUCH) {
                mEventHelper.setEventIntervel(100);
                mTouchPoint.hide();
                showTouchTrack(a_direction);
                switch (a_direction) {
                    case 1: // up
                        if (mLiveRoomCtrl.isConnected()) {
                            mEventHelper.handClickEvent(KeyEvent.KEYCODE_DPAD_UP);
                        }
                        break;
                    case 2: // down
                        if (mLiveRoomCtrl.isConnected()) {
                            mEventHelper.handClickEvent(KeyEvent.KEYCODE_DPAD_DOWN);
                        }
                        break;
                    case 3: // left
                        if (mLiveRoomCtrl.isConnected()) {
                            mEventHelper.handClickEvent(KeyEvent.KEYCODE_DPAD_LEFT);
                        }
                        break;
                    case 4: // right
                        if (mLiveRoomCtrl.isConnected()) {
                            mEventHelper.handClickEvent(KeyEvent.KEYCODE_DPAD_RIGHT);
                        }
                        break;
                    default:
                        break;
                }
            } else if (mControlMode == ControlMode.MOUSE) {
            }

        }

        @Override
        public void onMove(View a_view, float a_absX, float a_absY) {
            if (mControlMode == ControlMode.MOUSE) {
                if (mLiveRoomCtrl.isConnected()) {
                    long curTime = System.currentTimeMillis();
                    // A dropped move leaves the last point unchanged, so its distance is added to
                    // the next move that is sent.
                    if (curTime - mPreEventTime < 40) {
                        return;
                    } else {
                        mPreEventTime = curTime;
                        distanceX = a_absX - lastPointerX;
                        distanceY = a_absY - lastPointerY;
                        lastPointerX = a_absX;
                        lastPointerY = a_absY;
                        dis_x = AndroidUnit.px2dip(distanceX) * MOUSE_DISTANCE_SCALE;
                        dis_y = AndroidUnit.px2dip(distanceY) * MOUSE_DISTANCE_SCALE;
                        mEventHelper.sendMouseEvent(((int) dis_x), ((int) dis_y));
                    }
                }
            } else if (mControlMode == ControlMode.TOUCH) {
            }
        }

        // Last finger position and the raw and scaled deltas of the latest mouse move, kept across
        // calls.
        private float lastPointerX = 0, lastPointerY = 0;

        private float distanceX = 0;

        private float distanceY = 0;

        private float dis_x = 0;

        private float dis_y = 0;

        @Override
        public void onClick(View a_view, float a_absX, float a_absY) {
            mEventHelper.setEventIntervel(100);
            if (mControlMode == ControlMode.MOUSE) {
                if (mLiveRoomCtrl.isConnected()) {
                    mEventHelper.sendKeyEvent("KEY_MOUSE_TOUCH_UP", KeyEvent.ACTION_UP);
                }
            } else if (mControlMode == ControlMode.TOUCH) {
                if (mLiveRoomCtrl.isConnected()) {
                    mEventHelper.handClickEvent(KeyEvent.KEYCODE_DPAD_CENTER);
                }
            }
        }

        @Override
        public void onTap(View a_view, float a_absX, float a_absY) {
            if (mControlMode == ControlMode.MOUSE) {
            } else if (mControlMode == ControlMode.TOUCH) {
                mHandler.removeMessages(MSG_HIDE_TOUCH_POINT);
                mTouchPoint.showAt((int) a_absX, (int) a_absY);
                mHandler.sendEmptyMessageDelayed(MSG_HIDE_TOUCH_POINT, NUM_HIDE_TOUCH_POINT_DELAYED);
            }
        }
    };

    /**
     * mTvBtnTouchListener
     */
    private View.OnTouchListener mTvBtnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View a_view, MotionEvent a_event) {
            if (a_event.getAction() == MotionEvent.ACTION_MOVE) {
                return false;
            }

            // A cancelled touch releases the key like a lift, so the key stops repeating.
            int action = a_event.getAction() == MotionEvent.ACTION_CANCEL ? MotionEvent.ACTION_UP : a_event.getAction();
            int keyCode = -1;

            a_view.onTouchEvent(a_event);
            mEventHelper.setEventIntervel(100);
            if (a_view == mBtnTvBack) {
                keyCode = KeyEvent.KEYCODE_BACK;
            } else if (a_view == mBtnTvHome) {
                keyCode = KeyEvent.KEYCODE_HOME;
            } else if (a_view == mBtnTvMenu) {
                keyCode = KeyEvent.KEYCODE_MENU;
            } else if (a_view == mBtnTvVolumeUp) {
                // Volume keys set the event interval to 0 instead of 100 before sending.
                mEventHelper.setEventIntervel(0);
                keyCode = KeyEvent.KEYCODE_VOLUME_UP;
            } else if (a_view == mBtnTvVolumeDown) {
                mEventHelper.setEventIntervel(0);
                keyCode = KeyEvent.KEYCODE_VOLUME_DOWN;
            } else if (a_view == mRemoteDevicesInfoText || a_view == mRemoteDevicesInfoLayout
                    || a_view == mRemoteDevicesInfoImg || a_view == mRemoteDevicesBtn) {
                // The event is forwarded to both the layout and the text so they show pressed
                // together; on a lift the popup opens when a discovered list exists, otherwise a
                // new search starts.
                mRemoteDevicesInfoLayout.onTouchEvent(a_event);
                mRemoteDevicesInfoText.onTouchEvent(a_event);
                if (a_event.getAction() == MotionEvent.ACTION_UP) {
                    if (mDeviceList != null && mDeviceList.size() > 0 && mLiveRoomCtrl.isDiscoverSuccess()) {
                        showDeviceSelector();
                    } else {
                        mLiveRoomCtrl.searchDevices();
                    }
                }
            }

            // Only the five TV keys set a key code; the down action vibrates and the key is sent
            // only while connected.
            if (keyCode != -1) {
                if (action == MotionEvent.ACTION_DOWN) {
                    shortVibrate();
                }
                if (mLiveRoomCtrl.isConnected()) {
                    mEventHelper.handKeyEvent(keyCode, action);
                }
            }

            return true;
        }
    };

    private RegionButton.OnRegionTouchListener mRegionTouchListener = new RegionButton.OnRegionTouchListener() {
        @Override
        public boolean onRegionTouch(RegionButton a_button, int a_id, MotionEvent a_event) {
            // Down, up and cancel (sent as up) are forwarded. Moves return false.
            if (a_event.getAction() != MotionEvent.ACTION_MOVE) {
                int keyCode = -1;
                int action = a_event.getAction() == MotionEvent.ACTION_CANCEL ? MotionEvent.ACTION_UP : a_event.getAction();
                mEventHelper.setEventIntervel(100);
                switch (a_id) {
                    case DIRETION_ID_CENTER: // center
                        keyCode = KeyEvent.KEYCODE_DPAD_CENTER;
                        break;

                    case DIRETION_ID_LEFT: // left
                        keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
                        break;

                    case DIRETION_ID_RIGHT: // right
                        keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
                        break;

                    case DIRETION_ID_UP: // up
                        keyCode = KeyEvent.KEYCODE_DPAD_UP;
                        break;

                    case DIRETION_ID_DOWN: // down
                        keyCode = KeyEvent.KEYCODE_DPAD_DOWN;
                        break;
                }

                if (keyCode != -1) {
                    if (action == MotionEvent.ACTION_DOWN) {
                        shortVibrate();
                    }
                    mEventHelper.handKeyEvent(keyCode, action);
                }
                return true;
            }
            // Moves are not consumed
            return false;
        }
    };

    /**
     * mViewTouchListener
     */
    private View.OnTouchListener mViewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View a_view, MotionEvent a_event) {
            mFlingDetector.detect(a_view, a_event);
            return false;
        }
    };

    /**
     * mButtonClickListener
     */
    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mRemoteHomeBtn) {
                doBack();
            } else if (v == mRemoteDevicesInfoText || v == mRemoteDevicesInfoLayout) {
                if (mDeviceList != null && mDeviceList.size() > 0) {
                    showDeviceSelector();
                } else {
                    mLiveRoomCtrl.searchDevices();
                }
            } else if (v == mRemoteSwitchModeBtn) {
                showControlDialog();
                initMode();

                if (SharedPreferenceManager.getInstance().getBoolean(KEYBOARD, false)) {
                    mModeKeyboard.setBackgroundResource(R.drawable.remote_mode_ic_checked);
                } else {
                    mModeKeyboard.setBackgroundResource(R.drawable.remote_mode_ic_unchecked);
                }

                if (SharedPreferenceManager.getInstance().getBoolean(MOUSE, false)) {
                    mModeMouse.setBackgroundResource(R.drawable.remote_mode_ic_checked);
                } else {
                    mModeMouse.setBackgroundResource(R.drawable.remote_mode_ic_unchecked);
                }

                if (SharedPreferenceManager.getInstance().getBoolean(TOUCH, false)) {
                    mModeTouch.setBackgroundResource(R.drawable.remote_mode_ic_checked);
                } else {
                    mModeTouch.setBackgroundResource(R.drawable.remote_mode_ic_unchecked);
                }
            } else if (v == mBtnTouchMode) {
                mControlModeDialog.dismiss();
                mModeKeyboard.setBackgroundResource(R.drawable.remote_mode_ic_unchecked);
                mModeMouse.setBackgroundResource(R.drawable.remote_mode_ic_unchecked);
                mModeTouch.setBackgroundResource(R.drawable.remote_mode_ic_checked);
                SharedPreferenceManager.getInstance().putBoolean(TOUCH, true);
                SharedPreferenceManager.getInstance().putBoolean(KEYBOARD, false);
                SharedPreferenceManager.getInstance().putBoolean(MOUSE, false);
                updateModeState(ControlMode.TOUCH);
            } else if (v == mBtnMouseMode) {
                mControlModeDialog.dismiss();
                mModeKeyboard.setBackgroundResource(R.drawable.remote_mode_ic_unchecked);
                mModeMouse.setBackgroundResource(R.drawable.remote_mode_ic_checked);
                mModeTouch.setBackgroundResource(R.drawable.remote_mode_ic_unchecked);
                SharedPreferenceManager.getInstance().putBoolean(MOUSE, true);
                SharedPreferenceManager.getInstance().putBoolean(KEYBOARD, false);
                SharedPreferenceManager.getInstance().putBoolean(TOUCH, false);
                updateModeState(ControlMode.MOUSE);
            } else if (v == mBtnKeyboardMode) {
                mControlModeDialog.dismiss();
                mModeKeyboard.setBackgroundResource(R.drawable.remote_mode_ic_checked);
                mModeMouse.setBackgroundResource(R.drawable.remote_mode_ic_unchecked);
                mModeTouch.setBackgroundResource(R.drawable.remote_mode_ic_unchecked);
                SharedPreferenceManager.getInstance().putBoolean(KEYBOARD, true);
                SharedPreferenceManager.getInstance().putBoolean(TOUCH, false);
                SharedPreferenceManager.getInstance().putBoolean(MOUSE, false);
                updateModeState(ControlMode.KEYBOARD);
            }
        }
    };

    private Handler.Callback mHandlerCallBack = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message a_msg) {
            switch (a_msg.what) {
                case MSG_HIDE_TOUCH_POINT: {
                    mTouchPoint.hide();
                    break;
                }
            }
            return true;
        }
    };

}
