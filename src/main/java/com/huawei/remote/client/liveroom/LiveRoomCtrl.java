/*
 * Keeps one shared controller that lets the client find devices on the local Wi-Fi network,
 * connect to one and track that link, with all work passed as messages between two handlers.
 * Public calls, Wi-Fi broadcasts and callbacks from LiveRoom (which is given the background
 * handler) all arrive on a HandlerThread, where the state fields are changed. Results are then
 * posted to a main-looper handler, which calls the device, connect and remote listeners. Optional
 * polling repeats the broadcast search every pollSpaceTime ms while Wi-Fi is up. destroy stops the
 * thread, releases LiveRoom and clears the instance, so the next getInstance builds a fresh
 * controller.
 */
package com.huawei.remote.client.liveroom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Parcelable;

import com.huawei.remote.client.R;
import com.huawei.remote.client.util.LogUtil;
import com.huawei.remote.liveroom.DeviceInfo;
import com.huawei.remote.liveroom.LiveRoom;

import java.util.List;

public class LiveRoomCtrl {
    /**
     * 日志打印Key
     */
    private static final String TAG = "RemoteClient.LiveRoomCtrl";

    /**
     * 未连接
     */
    private static final int STATE_UNCONNECT = 1;

    /**
     * 连接失败
     */
    private static final int STATE_CONNECT_FAILED = 2;

    /**
     * 已连接
     */
    private static final int STATE_CONNECTED = 3;

    /**
     * 连接断开
     */
    private static final int STATE_DISCONNECTED = 4;

    /**
     * 目标端错误
     */
    private static final int STATE_TARGET_ERROE = 5;

    /**
     * Codes from here to MSG_SHOW_KEYBOARD are handled only by mUiCallback on the main looper.
     */
    private static final int MSG_WIFI_ENABLE = 4097;

    private static final int MSG_DISCOVER_START = 4098;

    private static final int MSG_DISCOVER_SUCCESS = 4099;

    private static final int MSG_DISCOVER_FAILED = 4100;

    private static final int MSG_DEVICE_CHANGE = 4101;

    private static final int MSG_CONNECT_START = 4102;

    private static final int MSG_CONNECTED = 4103;

    private static final int MSG_CONNECT_FAILED = 4104;

    private static final int MSG_DISCONNECT = 4105;

    private static final int MSG_SHOW_KEYBOARD = 4106;

    /**
     * Codes from here to MSG_WIFI_CHANGED are commands for mAsyncCallback; they share that handler
     * with the small codes LiveRoom posts, so their values must not collide with those.
     */
    private static final int MSG_SEARCH = 8193;

    private static final int MSG_CONNECT_DEVICE = 8194;

    private static final int MSG_POLL = 8195;

    private static final int MSG_POLL_START = 8196;

    private static final int MSG_POLL_STOP = 8197;

    private static final int MSG_STOP_ALL = 8198;

    private static final int MSG_WIFI_CHANGED = 8199;

    /**
     * Created and cleared only while holding instanceLock, in getInstance and destroy.
     */
    private static LiveRoomCtrl instance;

    private static Object instanceLock = new Object();

    private OnDeviceListener onDeviceListener;

    private OnConnectListener onConnectListener;

    private OnRemoteListener onRemoteListener;

    private Context mContext;

    private Handler mUiHandler;

    private Handler mAsyncHandler;

    private LiveRoom mLiveRoom;

    /**
     * The device picked by the last connectToDevice call; it stays set across failures, breaks and
     * stop-all.
     */
    private DeviceInfo mCurDevice;

    /**
     * Set only after a connect success, a heartbeat recovery or a device-info change; cleared on
     * failure, heartbeat break, stop-all and a new connect request.
     */
    private DeviceInfo mConnectedDevice;

    /**
     * Holds one of the STATE_ values; the connect-failure and heartbeat branches only act from
     * particular states, so this decides which events reach the UI.
     */
    private int connectState = STATE_UNCONNECT;

    private boolean isSupportPoll = false;

    /**
     * Delay in milliseconds between poll searches; the default of 10000 gives one search every 10
     * seconds.
     */
    private long pollSpaceTime = 10000L;

    private boolean isDiscoverSuccess = false;

    /**
     * Set by the first search and never cleared, so a later Wi-Fi reconnect starts a new search.
     */
    private boolean isStart = false;

    private boolean isPolling = false;

    private boolean isWifiEnable = false;

    /**
     * Runs on the main thread and is the only place listener callbacks are made.
     */
    private Handler.Callback mUiCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // While Wi-Fi is down, every message other than MSG_WIFI_ENABLE is dropped with no
            // callback or log, including ones queued before Wi-Fi went down.
            if (isWifiEnable || msg.what == MSG_WIFI_ENABLE) {
                switch (msg.what) {
                    case MSG_WIFI_ENABLE:
                        // This local shadows the field; it is the new state carried in msg.obj.
                        boolean isWifiEnable = (Boolean) msg.obj;
                        if (onDeviceListener != null) {
                            onDeviceListener.onWifiEnable(isWifiEnable);
                        }
                        break;
                    case MSG_DISCOVER_START:
                        if (onDeviceListener != null) {
                            onDeviceListener.onDiscoverStart();
                        }
                        break;
                    case MSG_DISCOVER_SUCCESS:
                        if (onDeviceListener != null) {
                            List<DeviceInfo> deviceList = (List<DeviceInfo>) msg.obj;
                            onDeviceListener.onDiscoverSuccess(deviceList);
                        }
                        break;
                    case MSG_DISCOVER_FAILED:
                        if (onDeviceListener != null) {
                            onDeviceListener.onDiscoverFailed();
                        }
                        break;
                    case MSG_DEVICE_CHANGE:
                        if (onDeviceListener != null) {
                            // The listener gets the old connected device and the refreshed one;
                            // the field is updated on this thread only afterwards.
                            onDeviceListener.onConnectedDeviceInfoChanged(mConnectedDevice,
                                    mCurDevice);
                        }
                        mConnectedDevice = mCurDevice;
                        break;
                    case MSG_CONNECT_START:
                        if (onConnectListener != null) {
                            onConnectListener.onConnectStart(mCurDevice);
                        }
                        break;
                    case MSG_CONNECTED:
                        if (onConnectListener != null) {
                            onConnectListener.onConnected(mCurDevice);
                        }
                        break;
                    case MSG_CONNECT_FAILED:
                        if (onConnectListener != null) {
                            onConnectListener.onConnectFailed(mCurDevice);
                        }
                        break;
                    case MSG_DISCONNECT:
                        if (onConnectListener != null) {
                            // The device comes from msg.obj because the async side clears
                            // mConnectedDevice right after posting this message.
                            onConnectListener.onDisconnect((DeviceInfo) msg.obj);
                        }
                        break;
                    case MSG_SHOW_KEYBOARD:
                        if (onRemoteListener != null) {
                            onRemoteListener.showKeyboard(msg.obj == null ? null
                                    : msg.obj.toString());
                        }
                        break;
                    default:
                        break;
                }
                LogUtil.i(TAG, "liveRoom Handler > what : " + msg.what + ", arg1 : " + msg.arg1
                        + ", arg2 : " + msg.arg2 + ", obj : "
                        + (msg.obj == null ? "null" : msg.obj.toString()));
            }
            // Returns true even for dropped messages, so Handler's own handleMessage is never
            // called.
            return true;
        }
    };

    private Handler.Callback mAsyncCallback = new Handler.Callback() {

        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            // Small codes come from LiveRoom and are named only by their log text; the large codes
            // are this controller's own commands.
            switch (msg.what) {
                // 以下为LiveRoom回调的消息
                case 0:
                    LogUtil.i(TAG, "LiveRoom > MSG_WIFI_FAILED ...");
                    break;
                case 1:
                    LogUtil.i(TAG, "LiveRoom > MSG_DISCOVER_FAILURE ...");
                    isDiscoverSuccess = false;
                    mUiHandler.sendEmptyMessage(MSG_DISCOVER_FAILED);
                    break;
                case 2:
                    LogUtil.i(TAG, "LiveRoom > MSG_DISCOVER_SUCCESS ...");
                    isDiscoverSuccess = true;
                    asyncDiscoverSuccess();
                    break;
                case 4:
                    LogUtil.i(TAG, "LiveRoom > MSG_CONNECT_SUCCESS ...");
                    mConnectedDevice = mCurDevice;
                    connectState = STATE_CONNECTED;
                    mUiHandler.sendEmptyMessage(MSG_CONNECTED);
                    break;
                case 3:
                    LogUtil.i(TAG, "LiveRoom > MSG_CONNECT_FAILURE ...");
                    mConnectedDevice = null;
                    // Failure is reported only for an attempt still in STATE_UNCONNECT; once
                    // connected or already failed, a further failure callback only clears the
                    // device.
                    if (connectState == STATE_UNCONNECT) {
                        connectState = STATE_CONNECT_FAILED;
                        mUiHandler.sendEmptyMessage(MSG_CONNECT_FAILED);
                    }
                    break;
                case 5:
                    LogUtil.i(TAG, "LiveRoom > MSG_TARGET_NO_RESPONSE ...");
                    break;
                case 6:
                    LogUtil.i(TAG, "LiveRoom > MSG_TARGET_ERROR ...");
                    connectState = STATE_TARGET_ERROE;
                    break;
                case 20:
                    LogUtil.i(TAG, "LiveRoom > MSG_SERVER_NOT_SUPPORT ...");
                    break;
                case 7:
                    LogUtil.i(TAG, "LiveRoom > MSG_HEART_BEAT_NORMAL ...");
                    // A normal heartbeat restores the link only after a break moved the state to
                    // STATE_DISCONNECTED.
                    if (connectState == STATE_DISCONNECTED) {
                        mConnectedDevice = mCurDevice;
                        connectState = STATE_CONNECTED;
                        mUiHandler.sendEmptyMessage(MSG_CONNECTED);
                    }
                    break;
                case 8:
                    LogUtil.i(TAG, "LiveRoom > MSG_HEART_BEAT_BREAK ...");
                    // A break is reported once per connection; the device goes into the message
                    // before the field is cleared.
                    if (connectState == STATE_CONNECTED) {
                        Message message = mUiHandler.obtainMessage(MSG_DISCONNECT,
                                mConnectedDevice);
                        message.sendToTarget();
                        mConnectedDevice = null;
                        connectState = STATE_DISCONNECTED;
                    }
                    break;
                case 9:
                    LogUtil.i(TAG, "LiveRoom > MSG_HEART_BEAT_STOP ...");
                    break;
                case 13:
                    LogUtil.i(TAG, "LiveRoom > MSG_POST_APP_CONTROL ...");
                    break;
                case 12:
                    LogUtil.i(TAG, "LiveRoom > MSG_SHOW_SOFT_KEYBOARD ...");
                    Message message = mUiHandler.obtainMessage(MSG_SHOW_KEYBOARD, msg.obj);
                    message.sendToTarget();
                    break;
                case 32:
                    LogUtil.i(TAG, "LiveRoom > MSG_INIT_MEDIAQ_WIFI_CONFIG ...");
                    break;
                case 30:
                    LogUtil.i(TAG, "LiveRoom > MSG_WIFI_CONNECT_SSID_SUCCEED ...");
                    break;
                case 31:
                    LogUtil.i(TAG, "LiveRoom > MSG_WIFI_CONNECT_SSID_FAIL ...");
                    break;
                case 33:
                    LogUtil.i(TAG, "LiveRoom > MSG_WIFI_SETUP_WIZARD ...");
                    break;

                case MSG_SEARCH:
                    LogUtil.i(TAG, "MSG_SEARCH");
                    isStart = true;
                    // Drops queued duplicates, so a burst of search requests leads to one
                    // broadcast.
                    mAsyncHandler.removeMessages(MSG_SEARCH);
                    // isStart is set even while Wi-Fi is down, so MSG_WIFI_CHANGED repeats the
                    // search once Wi-Fi returns.
                    if (isWifiEnable && mLiveRoom != null) {
                        mUiHandler.sendEmptyMessage(MSG_DISCOVER_START);
                        mLiveRoom.searchDevicesByBroadcast();
                    }
                    break;
                case MSG_CONNECT_DEVICE:
                    LogUtil.i(TAG, "MSG_CONNECT_DEVICE");
                    // Runs on the background thread and blocks it while connecting. The old
                    // heartbeat is stopped first. At most two attempts: preNum goes 2 to 1 on the
                    // first failure and 1 to 0 on the second, which reports failure. Success only
                    // starts the heartbeat; connectState is changed by the success and heartbeat
                    // callbacks.
                    if (mCurDevice != null && mLiveRoom != null) {
                        mLiveRoom.stopHeartBeat();
                        mUiHandler.sendEmptyMessage(MSG_CONNECT_START);
                        // 最多尝试连接两次
                        int preNum = 2;
                        while (preNum > 0) {
                            boolean isSuccess = mLiveRoom.connectToDevice(mCurDevice.getIp());
                            LogUtil.i(TAG, "connect result > " + isSuccess);
                            if (isSuccess) {
                                mLiveRoom.startHeartBeat();
                                break;
                            } else {
                                preNum--;
                                if (preNum == 0) {
                                    connectState = STATE_CONNECT_FAILED;
                                    mUiHandler.sendEmptyMessage(MSG_CONNECT_FAILED);
                                }
                            }
                        }
                    }
                    break;
                case MSG_POLL:
                    LogUtil.i(TAG, "MSG_POLL > isWifiEnable : " + isWifiEnable + ", isSupportPoll : "
                            + isSupportPoll);
                    // Each poll searches, then re-arms itself through MSG_POLL_START; if Wi-Fi is
                    // down or polling is disabled the chain ends here, though isPolling stays
                    // true.
                    if (isWifiEnable && isSupportPoll && mLiveRoom != null) {
                        mLiveRoom.searchDevicesByBroadcast();
                        mAsyncHandler.sendEmptyMessage(MSG_POLL_START);
                    }
                    break;
                case MSG_POLL_START:
                    LogUtil.i(TAG, "MSG_POLL_START");
                    isPolling = true;
                    // Removing the pending poll first keeps at most one queued, so repeated starts
                    // do not speed up polling.
                    mAsyncHandler.removeMessages(MSG_POLL);
                    mAsyncHandler.sendEmptyMessageDelayed(MSG_POLL, pollSpaceTime);
                    break;
                case MSG_POLL_STOP:
                    LogUtil.i(TAG, "MSG_POLL_STOP");
                    isPolling = false;
                    // Both codes are removed so a queued start cannot restart the chain after a
                    // stop.
                    mAsyncHandler.removeMessages(MSG_POLL_START);
                    mAsyncHandler.removeMessages(MSG_POLL);
                    break;
                case MSG_STOP_ALL:
                    LogUtil.i(TAG, "MSG_STOP_ALL");
                    // Cancels pending searches, polls and connects and resets the link state, but
                    // keeps isStart, isPolling and mCurDevice so work can resume when Wi-Fi
                    // returns.
                    mAsyncHandler.removeMessages(MSG_SEARCH);
                    mAsyncHandler.removeMessages(MSG_POLL_START);
                    mAsyncHandler.removeMessages(MSG_POLL);
                    mAsyncHandler.removeMessages(MSG_CONNECT_DEVICE);
                    if (mLiveRoom != null) {
                        mLiveRoom.stopHeartBeat();
                    }
                    connectState = STATE_UNCONNECT;
                    mConnectedDevice = null;
                    break;
                case MSG_WIFI_CHANGED:
                    LogUtil.i(TAG, "MSG_WIFI_CHANGED");
                    boolean wifiEnable = (Boolean) msg.obj;
                    // Only a real change is handled; repeated broadcasts with the same state are
                    // ignored.
                    if (isWifiEnable != wifiEnable) {
                        isWifiEnable = wifiEnable;
                        Message message2 = mUiHandler.obtainMessage(MSG_WIFI_ENABLE, wifiEnable);
                        // The enabled notice is posted before search and poll resume; the disabled
                        // notice is posted after MSG_STOP_ALL is queued.
                        if (wifiEnable) {
                            message2.sendToTarget();
                        }
                        if (isWifiEnable) {
                            if (isStart) {
                                mAsyncHandler.sendEmptyMessage(MSG_SEARCH);
                            }
                            // Polling resumes only if it was running when Wi-Fi dropped.
                            if (isSupportPoll && isPolling) {
                                mAsyncHandler.sendEmptyMessage(MSG_POLL_START);
                            }
                        } else {
                            mAsyncHandler.sendEmptyMessage(MSG_STOP_ALL);
                        }
                        if (!wifiEnable) {
                            message2.sendToTarget();
                        }
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only network-state broadcasts are used; Wi-Fi counts as usable only in the CONNECTED
            // detailed state, so any other state, such as still connecting, counts as down.
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                Parcelable parcelable = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (parcelable != null) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelable;
                    NetworkInfo.DetailedState wifiState = networkInfo.getDetailedState();
                    LogUtil.v(TAG, "NetworkStateChangeReceiver  wifiState: " + wifiState);
                    boolean isWifiEnable = false;
                    if (wifiState == NetworkInfo.DetailedState.CONNECTED) {
                        isWifiEnable = true;
                    }
                    LogUtil.i(TAG, "wifiEnable > " + isWifiEnable);
                    // The result goes to the background handler so isWifiEnable and the follow-up
                    // work are only changed on that thread.
                    Message msg = mAsyncHandler.obtainMessage(MSG_WIFI_CHANGED, isWifiEnable);
                    msg.sendToTarget();
                }
            }
        }
    };

    private LiveRoomCtrl(Context context) {
        // The application context is kept so the singleton does not hold the caller's context.
        mContext = context.getApplicationContext();
        mUiHandler = new Handler(mContext.getMainLooper(), mUiCallback);

        HandlerThread syncThread = new HandlerThread("sync_thread");
        syncThread.start();
        // LiveRoom is given this handler, so its callbacks reach mAsyncCallback on this thread.
        mAsyncHandler = new Handler(syncThread.getLooper(), mAsyncCallback);

        // 初始化连接相关事件
        mLiveRoom = LiveRoom.getInstance(mContext, mAsyncHandler);
        mLiveRoom.sendReverseChannel();

        // The starting state is read directly and sent to the UI even when false, because
        // MSG_WIFI_ENABLE always passes the UI gate.
        isWifiEnable = isWifiEnable();

        Message msg = mUiHandler.obtainMessage(MSG_WIFI_ENABLE, isWifiEnable);
        msg.sendToTarget();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // The receiver is registered last; a broadcast repeating the starting state is ignored by
        // the change check in MSG_WIFI_CHANGED.
        mContext.registerReceiver(wifiReceiver, filter);
    }

    /**
     * 通知设备发现结果,并在当前设备名称变化时更新当前设备
     */
    private void asyncDiscoverSuccess() {
        if (mLiveRoom == null) {
            return;
        }
        List<DeviceInfo> deviceList = mLiveRoom.getDeviceList();
        // An empty or null list is reported as a failed discovery, although isDiscoverSuccess was
        // already set true.
        if (deviceList == null || deviceList.isEmpty()) {
            mUiHandler.sendEmptyMessage(MSG_DISCOVER_FAILED);
        } else {
            Message msg = mUiHandler.obtainMessage(MSG_DISCOVER_SUCCESS, deviceList);
            msg.sendToTarget();
        }

        // Without a chosen device there is nothing to refresh.
        if (mCurDevice == null || deviceList == null) {
            return;
        }

        // Devices are matched by IP. If the current device is listed again with a different name,
        // that entry replaces mCurDevice and, when connected, the UI is told; the UI handler then
        // copies it into mConnectedDevice.
        int preNum = deviceList.size();
        for (int i = 0; i < preNum; i++) {
            DeviceInfo deviceInfo = deviceList.get(i);
            if (deviceInfo == null || deviceInfo.getIp() == null || mCurDevice == null) {
                continue;
            }

            if (deviceInfo.getIp().equals(mCurDevice.getIp())) {
                if (!mCurDevice.getName().equals(deviceInfo.getName())) {
                    mCurDevice = deviceInfo;
                    // 设备信息发生变更,通知已连接设备信息变化
                    if (mConnectedDevice != null) {
                        mUiHandler.sendEmptyMessage(MSG_DEVICE_CHANGE);
                    }
                }
                // The scan stops at the first IP match, whether or not the name changed.
                break;
            }
        }
    }

    /**
     * 判断Wi-Fi是否开启且已分配局域网IP地址
     * 
     * @return 返回结果，true，开启且分配IP，false，未开启或者未分配IP地址
     */
    private boolean isWifiEnable() {
        // Usable means enabled and with a non-zero IP, since getIpAddress gives 0 when no address
        // is assigned.
        boolean isEnable = true;
        WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiManager.MulticastLock mMulticastLock = mWifiManager.createMulticastLock(mContext
                .getString(R.string.remote_app_name));
        // The multicast lock is held only during this check and released before returning.
        mMulticastLock.acquire();
        // 保证能够接收到目标端的广播
        WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
        int ip = 0;
        if (mWifiInfo != null) {
            ip = mWifiInfo.getIpAddress();
        }
        if (!mWifiManager.isWifiEnabled() || ip == 0) {
            isEnable = false;
        }
        mMulticastLock.release();
        return isEnable;
    }

    public LiveRoom getLiveRoom() {
        return mLiveRoom;
    }

    public Handler getAsyncHandler() {
        return mAsyncHandler;
    }

    public void setOnDeviceListener(OnDeviceListener onDeviceListener) {
        this.onDeviceListener = onDeviceListener;
    }

    public void setOnConnectListener(OnConnectListener onConnectListener) {
        this.onConnectListener = onConnectListener;
    }

    public void setOnRemoteListener(OnRemoteListener onRemoteListener) {
        this.onRemoteListener = onRemoteListener;
    }

    /**
     * Read when searchDevices runs and on each poll, so turning it off ends the poll chain at the
     * next MSG_POLL.
     */
    public void setPollEnable(boolean enable) {
        isSupportPoll = enable;
    }

    /**
     * Takes effect at the next MSG_POLL_START.
     */
    public void setPollSpaceTime(long pollSpaceTime) {
        this.pollSpaceTime = pollSpaceTime;
    }

    /**
     * Polling is started only if it is enabled at call time.
     */
    public void searchDevices() {
        mAsyncHandler.sendEmptyMessage(MSG_SEARCH);
        if (isSupportPoll) {
            mAsyncHandler.sendEmptyMessage(MSG_POLL_START);
        }
    }

    /**
     * 连接到目标桌面主机
     * 
     * @param deviceInfo 桌面主机信息
     */
    public void connectToDevice(DeviceInfo deviceInfo) {
        // A null device is ignored. The previous device is disconnected by name, and the state is
        // reset to STATE_UNCONNECT so a failure callback for the new attempt reaches the UI.
        // Pending connect requests are removed so only the latest device is tried.
        if (deviceInfo != null) {
            // 连接设备的时候，如果已有连接则断开
            if (mCurDevice != null && mLiveRoom != null) {
                mLiveRoom.disconnectToDevice(mCurDevice.getName());
            }
            mConnectedDevice = null;
            connectState = STATE_UNCONNECT;
            mCurDevice = deviceInfo;
            mAsyncHandler.removeMessages(MSG_CONNECT_DEVICE);
            mAsyncHandler.sendEmptyMessage(MSG_CONNECT_DEVICE);
        }
    }

    public boolean isConnected() {
        // Only STATE_CONNECTED counts; disconnected, failed and target-error states all give
        // false.
        boolean isConnected = connectState == STATE_CONNECTED;
        LogUtil.v(TAG, "isConnected = " + isConnected);
        return isConnected;
    }

    public boolean isDiscoverSuccess() {
        return isDiscoverSuccess;
    }

    public DeviceInfo getConnectedDevice() {
        return mConnectedDevice;
    }

    public void stopPoll() {
        // Goes through the background handler so isPolling and the poll messages change only on
        // that thread.
        mAsyncHandler.sendEmptyMessage(MSG_POLL_STOP);
    }

    public void startPoll() {
        mAsyncHandler.sendEmptyMessage(MSG_POLL_START);
    }

    public void destroy() {
        LogUtil.v(TAG, "destroy");
        // Quitting the looper drops any queued background work and ends the thread.
        if (mAsyncHandler != null && mAsyncHandler.getLooper() != null) {
            mAsyncHandler.getLooper().quit();
        }
        // The receiver is removed before LiveRoom is released.
        mContext.unregisterReceiver(wifiReceiver);
        if (mLiveRoom != null) {
            mLiveRoom.stopHeartBeat();
            mLiveRoom.release();
            mLiveRoom = null;
        }
        // Clearing the instance makes the next getInstance build a new controller.
        synchronized (instanceLock) {
            instance = null;
        }
    }

    public static LiveRoomCtrl getInstance(Context context) {
        // The context is used only when a new instance is built; later calls return the existing
        // one.
        synchronized (instanceLock) {
            if (instance == null) {
                LogUtil.v(TAG, "create liveroom.");
                instance = new LiveRoomCtrl(context);
            }
        }

        return instance;
    }
}
