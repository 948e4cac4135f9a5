/*
 * Runs the shared part of a media player that carries out each playback command off the caller's
 * thread and reports the outcome to UI listeners. The public calls play, seekTo, pause, resume,
 * stop and setVolume wrap their arguments in a request object. Each request is posted to a private
 * handler thread, and a 30-second timeout is armed on a Timer. The handler thread runs the
 * matching doReal method against mPlayer, which a subclass creates in createPlayer; whichever of
 * the result and the timeout arrives first is reported once. Storage removal, Wi-Fi loss and
 * server removal arrive as messages on the same thread and raise error codes when they affect the
 * current play list. Three monitors guard shared state: mPlayList for the list, mRequestLock for
 * requests, timers and the handler, and this for listeners and cached playing state; nested locks
 * are taken in that order.
 */
package com.huawei.android.ttshare.player.playerService.basePlayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.huawei.android.ttshare.device.Device;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.listener.DeviceChangeListener;
import com.huawei.android.ttshare.listener.ListenerManager;
import com.huawei.android.ttshare.player.PlayingInfo;
import com.huawei.android.ttshare.player.playerService.history.PlayHistoryInfo;
import com.huawei.android.ttshare.player.playerService.history.PlayHistoryManager;
import com.huawei.android.ttshare.player.playerService.listener.IDMRPreemptedListener;
import com.huawei.android.ttshare.player.playerService.listener.IDMRVolumeUpdateListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayBufferUpdateListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayCompleteListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayErrorListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayItemChangeListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayStateChangeListener;
import com.huawei.android.ttshare.player.playerService.listener.ISeekCompleteListener;
import com.huawei.android.ttshare.player.playerService.playerInterface.IMediaplayer;
import com.huawei.android.ttshare.ui.MusicPlayerActivity;
import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.wifi.WifiStateManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BasePlayer implements IMediaplayer, DeviceChangeListener,
        IDMRPreemptedListener, IDMRVolumeUpdateListener,
        IPlayBufferUpdateListener, IPlayCompleteListener, IPlayErrorListener,
        IPlayStateChangeListener, ISeekCompleteListener {
    private static final String TAG = "BasePlayer";
    /**
     * Timeout in milliseconds armed by every send method: 30000 ms, so a command with no result
     * after 30 seconds reaches notifyErrorEventByRequest through timeoutTask as a failure.
     */
    private static final int mDefaultTimeout = 30000;

	/**
	 * The request types double as Message.what codes for mMsgHandler, so removeMessages(type) in a
	 * send method only drops queued requests of that same type. Values 10, 11 and 127 are event
	 * messages posted by the receiver and deviceRemoved; they carry no request object and no
	 * timeout.
	 */
	protected static final int REQUEST_PLAY = 0;
	protected static final int REQUEST_SEEK = 1;
	protected static final int REQUEST_PAUSE = 2;
	protected static final int REQUEST_RESUME = 3;
	protected static final int REQUEST_STOP = 4;
	protected static final int REQUEST_SET_VOLUME = 5;
	protected static final int REQUEST_DMS_DOWN = 10;
	protected static final int REQUEST_WIFI_DOWN = 11;
	protected static final int REQUEST_SDCARD_OUT = 127;
	
	/**
	 * @Description:  base request
	 */
    private class baseRequest {
        /**
         * Copied from mDeviceId at creation. checkRequestDevice switches the player back to it
         * before the command runs, so a command targets the device that was current when it was
         * issued.
         */
        protected String mRequestDeviceId;
        /**
         * Timeout armed for this request, attached by startTimerOutTaskByRequest and cancelled by
         * notifyErrorEventByRequest once the result is in.
         */
        protected timeoutTask mTask;
        /**
         * Playing index at issue time. It is compared with getCurrentPlayingIndex when the result
         * comes in, so a result for a track that is no longer playing is only logged.
         */
        protected int mPlayIndex;
        protected int mRequestType;
        /**
         * Set once the result or the timeout has been reported; whichever of the two comes later
         * then does nothing.
         */
        protected boolean mRequestHandled;

        /**
         * Runs on the caller's thread and snapshots the enclosing player's mDeviceId and its
         * cached index, not the play list's own index.
         */
        public baseRequest() {
            mRequestDeviceId = mDeviceId;
            mRequestHandled = false;
            mPlayIndex = getCurrentPlayingIndex();
        }

        public String getRequestDeviceId() {
            return mRequestDeviceId;
        }

        public void setRequestDeviceId(String requestDeviceId) {
            this.mRequestDeviceId = requestDeviceId;
        }

        public int getPlayIndex() {
            return mPlayIndex;
        }

        public timeoutTask getTask() {
            return mTask;
        }

        public void setTask(timeoutTask task) {
            this.mTask = task;
        }

        public void setPlayIndex(int playIndex) {
            this.mPlayIndex = playIndex;
        }

        public int getRequestType() {
            return mRequestType;
        }

        public void setRequestType(int requestType) {
            this.mRequestType = requestType;
        }

        public boolean getRequestHandled() {
            return mRequestHandled;
        }

        public void setRequestHandled(boolean requestHandled) {
            this.mRequestHandled = requestHandled;
        }
    }

	/**
	 * @Description: play request
	 */
    private final class PlayRequest extends baseRequest {
        private int mPlayStartPosition;
        private int mPlayStartIndex;

        public PlayRequest() {
            super();
        }

        /**
         * The argument order is index first and position second, the reverse of sendPlayRequest's
         * parameters.
         */
        public PlayRequest(int playStartIndex, int playStartPosition) {
            super();
            this.mPlayStartPosition = playStartPosition;
            this.mPlayStartIndex = playStartIndex;
            this.mRequestType = REQUEST_PLAY;
        }

        public int getPlayStartPosition() {
            return mPlayStartPosition;
        }

        public void setPlayStartPosition(int playStartPosition) {
            this.mPlayStartPosition = playStartPosition;
        }

        public int getPlayStartIndex() {
            return mPlayStartIndex;
        }

        public void setPlayStartIndex(int playStartIndex) {
            this.mPlayStartIndex = playStartIndex;
        }
    }

	/**
	 * @Description: seek request
	 */
    private final class SeekRequest extends baseRequest {
        private int mSeekPosition;

        public SeekRequest() {
            super();

        }

        public SeekRequest(int position) {
            super();
            this.mSeekPosition = position;
            this.mRequestType = REQUEST_SEEK;
        }

        public int getSeekPosition() {
            return mSeekPosition;
        }
    }

	/**
	 * @Description: stop request
	 */
    private final class StopRequest extends baseRequest {
        private boolean mStopSyncOnly;

        public StopRequest() {
            super();
        }

        public StopRequest(boolean stopSyncOnly) {
            super();
            this.mStopSyncOnly = stopSyncOnly;
            this.mRequestType = REQUEST_STOP;
        }

        public boolean getStopFlag() {
            return mStopSyncOnly;
        }
    }

   /**
    * @Description: set volume request
    */
    private final class SetVolumeRequest extends baseRequest {
        private int mVolume;

        public SetVolumeRequest(int volume) {
            super();
            this.mVolume = volume;
            this.mRequestType = REQUEST_SET_VOLUME;
        }

        public void SetVolume(int volume) {
            this.mVolume = volume;
        }

        public int getVolume() {
            return mVolume;
        }
    }

	/**
	 * @Description: time out task, which will exeute when this request time out 
	 */
    private class timeoutTask extends TimerTask {

        private baseRequest mRequest;

        public timeoutTask(baseRequest request) {
            this.mRequest = request;
        }

        @Override
        public void run() {
            DebugLog.e(TAG, "Time out exceute:" + mRequest);
            notifyErrorEventByRequest(mRequest, false);
        }
    }

	/**
	 * @Description: message handler class
	 */
    protected class LocalMsgHandleThread extends HandlerThread implements
            Handler.Callback {

        public LocalMsgHandleThread(String name) {
            super(name);
        }

        @Override
        public boolean handleMessage(Message msg) {
            boolean success = false;

            switch (msg.what) {
            case REQUEST_PLAY:
                PlayRequest mRequest = (PlayRequest) msg.obj;
                int ret = 0;

                checkRequestDevice(mRequest);
                ret = doRealPlay(mRequest.getPlayStartPosition(),
                        mRequest.getPlayStartIndex());
                if (ret == 0) {
                    success = true;
                }
                notifyErrorEventByRequest(mRequest, success);
                break;
            case REQUEST_PAUSE: {
                baseRequest prequest = (baseRequest) msg.obj;
                checkRequestDevice(prequest);

                ret = doRealPause();
                if (ret == 0) {
                    success = true;
                }
                notifyErrorEventByRequest(prequest, success);
            }
                break;
            case REQUEST_RESUME: {
                baseRequest presumrequest = (baseRequest) msg.obj;
                checkRequestDevice(presumrequest);
                ret = doRealResume();
                if (ret == 0) {
                    success = true;
                }
                notifyErrorEventByRequest(presumrequest, success);
            }
                break;
            case REQUEST_SEEK:
                SeekRequest seekRequest = (SeekRequest) msg.obj;
                checkRequestDevice(seekRequest);
                ret = doRealSeek(seekRequest.getSeekPosition());
                if (ret == 0) {
                    success = true;
                }
                notifyErrorEventByRequest(seekRequest, success);
                break;
            case REQUEST_STOP:
                StopRequest stopRequest = (StopRequest) msg.obj;
                checkRequestDevice(stopRequest);
                ret = doRealStop(stopRequest.getStopFlag());
                if (ret == 0) {
                    success = true;
                }
                notifyErrorEventByRequest(stopRequest, success);
                break;
            case REQUEST_SET_VOLUME:

                SetVolumeRequest volumeRequest = (SetVolumeRequest) msg.obj;

                checkRequestDevice(volumeRequest);
                ret = doRealSetVolume(volumeRequest.getVolume());

                if (ret == 0) {
                    success = true;
                }
                notifyErrorEventByRequest(volumeRequest, success);
                break;
            case REQUEST_DMS_DOWN:

                // The object is the removed Device posted by deviceRemoved.
                Device dev = (Device) msg.obj;
                doDMSDown(dev);
                break;
            case REQUEST_SDCARD_OUT:

                // The object is the intent's data Uri. Its path is matched against the file path
                // of the list's first item.
                Uri path = (Uri) msg.obj;
                doSDCardOut(path);
                break;
            case REQUEST_WIFI_DOWN:
                doWifiDown();
                break;
            default:
                break;
            }
            return true;
        }
    }

    /**
     * Runs on the main thread and only posts messages, so the checks against the play list happen
     * on the handler thread.
     */
    protected class NotificationBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_MEDIA_REMOVED)
                    || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                synchronized (mRequestLock) {
                    Message msg = mMsgHandler.obtainMessage(REQUEST_SDCARD_OUT,
                            intent.getData());
                    mMsgHandler.sendMessage(msg);
                }
            } else if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
                // A missing extra defaults to true, so only an explicit disconnect posts
                // REQUEST_WIFI_DOWN.
                boolean connected = intent.getBooleanExtra(
                        WifiManager.EXTRA_SUPPLICANT_CONNECTED, true);
                if (!connected) {
                    synchronized (mRequestLock) {
                        mMsgHandler.sendEmptyMessage(REQUEST_WIFI_DOWN);
                    }
                }
            }

        }
    }

    /**
     * Play list and its current index. It is also the monitor for all access to the list, taken
     * before mRequestLock and this whenever they are nested.
     */
    protected PlayList mPlayList = new PlayList();
    /**
     * Latest request of each type. isLastSameTypeRequest compares a finished request with these,
     * so an outdated request is not reported to the UI. mSeekRequest also stands in for the
     * position while a seek is pending.
     */
    private PlayRequest mPlayRequest = null;
    private SeekRequest mSeekRequest = null;
    private StopRequest mStopRequest = null;
    private SetVolumeRequest mSetVolumeRequest = null;
    /**
     * Empty array used only as a monitor for the request fields, the timer and its tasks, and the
     * handler.
     */
    private byte[] mRequestLock = new byte[0];

    private BroadcastReceiver mNotificationReceiver = new NotificationBroadcastReceiver();
    /**
     * When true, onPlayComplete moves on to the next item through autoPlayNext.
     */
    private boolean mAutoPlayNext = true;

    /**
     * Runs all timeout tasks on one background thread. stopTimerChecker cancels and clears it, and
     * startTimerOutChecker creates a new one when it is null.
     */
    private Timer mTimer = new Timer();

    /**
     * Latest timeout task of each type; arming a new task cancels the earlier task of the same
     * type.
     */
    private timeoutTask mPlayTimerTask;
    private timeoutTask mPauseTimerTask;
    private timeoutTask mResumeimerTask;
    private timeoutTask mStopTimerTask;
    private timeoutTask mSeekTimerTask;
    private timeoutTask mSetVolumeTimerTask;

    /**
     * Posts to mHandlerThread. It is created once in startMessageHandler and used by every send
     * method, by the receiver and by deviceRemoved.
     */
    protected Handler mMsgHandler = null;

    protected LocalMsgHandleThread mHandlerThread = null;
    protected ConnectivityManager mConnectivityManager = null;
    private PlayHistoryManager mPlayHistoryManager = null;
    protected Context mContext = null;
    /**
     * Target device id, "-1" by default, which isLocalPlay treats as local playback. Each new
     * request copies it.
     */
    protected String mDeviceId = "-1";
    /**
     * Backend that actually plays. It stays null here and is set by a subclass in createPlayer;
     * while it is null the doReal methods and most queries return -1 or null.
     */
    protected IMediaplayer mPlayer = null;
    protected IDMRPreemptedListener mDmrPreemptedListener = null;
    protected IDMRVolumeUpdateListener mDmrVolumeUpdateListener = null;
    protected IPlayCompleteListener mPlayCompleteListener = null;
    protected IPlayBufferUpdateListener mPlayBufferUpdateListener = null;
    protected IPlayErrorListener mPlayErrorListener = null;
    protected IPlayItemChangeListener mPlayItemChangeListener = null;
    protected IPlayStateChangeListener mPlayStateChangeListener = null;
    /**
     * Single instance that getPlayingInfo refills and returns on every call.
     */
    protected PlayingInfo mPlayingInfo = new PlayingInfo();

    /**
     * Last state reported by onPlayStateChange, -1 until the first report. pause acts only when it
     * is 2, and resume only when it is 1.
     */
    protected int mPlayState = -1;
    /**
     * Item and index that doRealPlay last started, copied from mPlayList. They can lag behind the
     * list's own current index, which play and the list methods change earlier.
     */
    protected PlayListItemInfo mPlayingItemInfo = null;
    protected int mPlayingIndex = -1;

    /**
     * Registers the storage and Wi-Fi receivers and the device listener, and starts the handler
     * thread before returning, so the send methods can post at once. destroy undoes each of these
     * steps.
     */
    public BasePlayer(Context context) {
        mContext = context;
        mConnectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        mPlayHistoryManager = PlayHistoryManager.getInstance(mContext);
        addExternalStorageListener();
        addDLNADeviceDownListener();
        addWifiStateListener();
        startMessageHandler();
    }

    /**
     * Creates the thread only once. The Handler gets the thread's looper and uses the thread as
     * its callback, so messages are handled there and not on the caller's thread.
     */
    private void startMessageHandler() {
        DebugLog.d(TAG, "Enter startMessageHandler");
        synchronized (mRequestLock) {
            if (null == mHandlerThread) {
                mHandlerThread = new LocalMsgHandleThread(
                        "playerMessageHandlerThread");
                mHandlerThread.start();
                mMsgHandler = new Handler(mHandlerThread.getLooper(),
                        mHandlerThread);
            }
        }
        DebugLog.d(TAG, "Exit startMessageHandler");
    }

    /**
     * Cancels the timer first so no timeout fires afterwards, then quits the looper, which
     * discards any messages still queued.
     */
    private void stopMessageHandler() {
        DebugLog.d(TAG, "Enter stopMessageHandler");
        synchronized (mRequestLock) {
            stopTimerChecker();
            mHandlerThread.quit();
            mHandlerThread = null;
        }
        DebugLog.d(TAG, "Exit stopMessageHandler");
    }

    private void addDLNADeviceDownListener() {
        ListenerManager.getInstance().addDeviceChangeListener(this);
    }

    private void addExternalStorageListener() {

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        mContext.registerReceiver(mNotificationReceiver, filter);
    }

    private void addWifiStateListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        mContext.registerReceiver(mNotificationReceiver, filter);
    }

    /**
     * Returns -1 for a null or empty list, 0 when the first item has no device, and otherwise that
     * device's id. Only the first item is read, so the whole list counts as coming from one
     * source. Example: a list whose first item is a local file gives 0, so isPlayingLocalMedia
     * returns true.
     */
    private int getPlayListDeviceId(List<PlayListItemInfo> playList) {
        if (playList == null || 0 == playList.size()) {
            return -1;
        }
        PlayListItemInfo itemInfo = playList.get(0);
        Device device = itemInfo.getDevice();
        if (null != device) {
            return device.getDeviceID();
        } else {
            return 0;
        }
    }

    /**
     * True when the list's source id equals deviceId; passing 0 asks whether local media is
     * playing.
     */
    private boolean isPlayingDeviceMedia(int deviceId) {
        synchronized (mPlayList) {
            List<PlayListItemInfo> playList = mPlayList.getPlayList();
            int playListOnDeviceId = getPlayListDeviceId(playList);
            return (playListOnDeviceId == deviceId);
        }
    }

    /**
     * A substring test, not a prefix test: "/mnt/sdcard/x.mp3" contains "/mnt/sdcard", and so does
     * any path with that text further in.
     */
    private boolean isPathIncludePath(String path1, String path2) {
        return (path1.indexOf(path2) != -1);
    }

    /**
     * Compares only the first item's data path with the removed storage path. The list reference
     * is read under the lock but used after the lock is released.
     */
    private boolean isPlayingLocalSDMedia(String sdPath) {
        List<PlayListItemInfo> playList = null;
        synchronized (mPlayList) {
            playList = mPlayList.getPlayList();
        }
        if (playList != null && 0 != playList.size()) {
            PlayListItemInfo itemInfo = playList.get(0);
            String path = itemInfo.getItemNode().getData();
            DebugLog.d(TAG, "sdpath:" + sdPath + "play list path:" + path);
            return isPathIncludePath(path, sdPath);
        } else {
            return false;
        }
    }

    private boolean isPlayingLocalMedia() {
        return isPlayingDeviceMedia(0);
    }

    private boolean isPlayingDMSMedia() {
        return !isPlayingDeviceMedia(0);
    }

    /**
     * Only the string "-1", the default of mDeviceId, counts as local; a null id does not.
     */
    private boolean isLocalPlay(String deviceId) {
        if (deviceId == null) {
            return false;
        } else {
            return deviceId.equals("-1");
        }
    }

    private void stopPlay() {
        // 停止并清除所有播放
        clearPlayList();
        stop(false);

    }

    /**
     * The playing item is read before the list is pruned, so the stop decision concerns the item
     * that was playing when the storage went away.
     */
    private void stopSDCardMediaPlay(String path) {
        PlayListItemInfo playingItem = null;
        synchronized (mPlayList) {
            playingItem = mPlayList.getPlayingItem();
        }
        // 从播放列表中清除此路径
        clearPlayListInPath(path);

        if (isPathIncludePath(playingItem.getItemNode().getData(), path)) {
            // 停止播放
            stop(false);
        }
    }

    private void clearPlayList() {
        synchronized (mPlayList) {
            mPlayList.clearPlayList();
        }
    }

    /**
     * Scans under the list lock and deletes items whose data path contains path, using the same
     * substring test as isPathIncludePath.
     */
    private void clearPlayListInPath(String path) {
        synchronized (mPlayList) {
            List<PlayListItemInfo> playList = mPlayList.getPlayList();
            PlayListItemInfo itemInfo = null;

            if (playList == null || 0 == playList.size()) {
                return;
            }

            int size = playList.size();
            for (int index = 0; index < size; index++) {
                itemInfo = playList.get(index);
                if (isPathIncludePath(itemInfo.getItemNode().getData(), path)) {

                    // 删除此路径下的媒体
                    mPlayList.deletePlayItem(itemInfo);
                }
            }
        }
    }

    /**
     * An active hotspot counts as connected as well.
     */
    protected boolean isWifiConnected() {
        WifiStateManager wifiManager = WifiStateManager.getInstance();
        return wifiManager.isWifiConnected() || wifiManager.isApEnabled();
    }

    /**
     * Forwards a code to the UI error listener under this. type goes in the listener's first
     * argument and err in its second, the argument onPlayError below checks for -6 and -7.
     */
    protected void notifyErrorEvent(int err, int type) {
        synchronized (this) {
            if (mPlayErrorListener != null) {
                mPlayErrorListener.onPlayError(type, err, this);
            }
        }
    }

    /**
     * Reports -1 only when Wi-Fi is still up and the list's first item comes from the removed
     * server. With Wi-Fi down, nothing is reported here.
     */
    private void doDMSDown(Device dev) {
        if (isWifiConnected() == true) {
            if (isPlayingDeviceMedia(dev.getDeviceID()) == true) {
                DebugLog.e(TAG, "dms:" + dev + " down, wifi ok");
                notifyErrorEvent(-1, 0);
            }
        }
    }

    /**
     * Reports -4 whenever the list's source id is not 0, that is, whenever the list is not treated
     * as local.
     */
    private void doWifiDown() {

        if (isPlayingDMSMedia() == true) {
            DebugLog.e(TAG, "Playing dms media wifi down");
            notifyErrorEvent(-4, 0);
        }
    }

    /**
     * Reports -3 before the list is pruned and the stop is posted, so the UI hears of the lost
     * storage first.
     */
    private void doSDCardOut(Uri path) {
        String sdPath = path.getPath();
        if (isPlayingLocalSDMedia(sdPath) == true) {
            DebugLog.e(TAG, "Playing local sdcard media, sdcard out");
            notifyErrorEvent(-3, 0);
            stopSDCardMediaPlay(sdPath);
        }
    }

    @Override
    public void deviceAdded(Device dev) {

    }

    /**
     * Only posts the check, so it runs on the handler thread in order with queued commands.
     */
    @Override
    public void deviceRemoved(Device dev) {
        DebugLog.d(TAG, "Dev:" + dev + "down");
        synchronized (mRequestLock) {
            Message msg = mMsgHandler.obtainMessage(REQUEST_DMS_DOWN, dev);
            mMsgHandler.sendMessage(msg);
        }
    }

    @Override
    public void deviceRemovedWithoutPopup(Device dev) {
    }

    /**
     * Records only audio items, and only while the list is local, so remote items and other media
     * types are not added to the history.
     */
    private void addPlayHistory(PlayListItemInfo info) {
        if (info != null) {
            if (info.getItemMediaType().equals("audio") == true) {
                if (isPlayingLocalMedia() == true) {
                    PlayHistoryInfo pInfo = new PlayHistoryInfo(info, 0);
                    mPlayHistoryManager.addHistory(pInfo, 2);
                }
            }
        }
    }

    /**
     * Under this, switches mPlayer to the device stored in the request when the two differ.
     * Without this step, a command issued before a device change would run against the new device.
     */
    private void checkRequestDevice(baseRequest request) {

        if (request != null) {
            synchronized (this) {
                if (mPlayer != null
                        && !request.mRequestDeviceId.equals(mPlayer
                                .getPlayingDeviceId())) {
                    DebugLog.i(TAG,
                            "Change device to " + request.mRequestDeviceId
                                    + " for operation");
                    mPlayer.setPlayingDeviceId(request.mRequestDeviceId);
                }
            }
        }
    }

    /**
     * Maps a request type and outcome to an error listener call. A play reports 0 on success; on
     * failure it resets mPlayState to 0 and reports -50. Pause, stop, resume, seek and volume
     * report -52, -55, -53, -51 and -54, and only on failure. Event types report nothing.
     */
    private void notifyErrorEventByRequestType(int type, boolean success) {
        if (type == REQUEST_PLAY) {
            if (success) {
                notifyErrorEvent(0, 0);
            } else {
                mPlayState = 0;
                notifyErrorEvent(-50, 0);
            }
        } else if (type == REQUEST_PAUSE) {
            if (!success) {
                notifyErrorEvent(-52, 0);
            }
        } else if (type == REQUEST_STOP) {
            if (!success) {
                notifyErrorEvent(-55, 0);
            }
        } else if (type == REQUEST_RESUME) {
            if (!success) {
                notifyErrorEvent(-53, 0);
            }
        } else if (type == REQUEST_SEEK) {
            if (!success) {
                notifyErrorEvent(-51, 0);
            }
        } else if (type == REQUEST_SET_VOLUME) {
            if (!success) {
                notifyErrorEvent(-54, 0);
            }
        }
    }

    /**
     * True when the request is the latest of its type or when it is null. Pause and resume keep no
     * latest request, so they always pass. Example: two seeks in a row replace mSeekRequest, so
     * the first seek's result or timeout is only logged.
     */
    private boolean isLastSameTypeRequest(baseRequest request) {
        boolean isSame = true;
        if (request == null) {
            return isSame;
        }

        synchronized (mRequestLock) {
            if (request.getRequestType() == REQUEST_PLAY) {
                isSame = (request == mPlayRequest);
            } else if (request.getRequestType() == REQUEST_STOP) {
                isSame = (request == mStopRequest);
            } else if (request.getRequestType() == REQUEST_SEEK) {
                isSame = (request == mSeekRequest);
            } else if (request.getRequestType() == REQUEST_SET_VOLUME) {
                isSame = (request == mSetVolumeRequest);
            }
        }
        return isSame;
    }

    /**
     * Common end point of a command, called by the handler thread with the real result and by
     * timeoutTask with false. Under mRequestLock it reports each request at most once, cancels the
     * timeout, and tells the UI only when the request still refers to the current playing index
     * and is the latest of its type. Example: a play for index 3 succeeds after doRealPlay has set
     * mPlayingIndex to 3, so code 0 is sent; had index 4 been started meanwhile, the first result
     * would only be logged.
     */
    private void notifyErrorEventByRequest(baseRequest request, boolean success) {
        if (request == null) {
            return;
        }
        synchronized (mRequestLock) {
            if (!request.getRequestHandled()) {
                if (request.getTask() != null) {
                    request.getTask().cancel();
                } else {
                    DebugLog.e(TAG, "equest.getTask() null");
                }
                if (!success) {
                    DebugLog.e(TAG, "Excute:" + request.getPlayIndex() + " "
                            + request + "failed");
                    // A failed seek brings no seek-complete callback: the player's position
                    // counts again.
                    if (request == mSeekRequest) {
                        mSeekRequest = null;
                    }
                } else {
                    DebugLog.d(TAG, "Excute:" + request.getPlayIndex() + " "
                            + request + "successfull");
                }
                if (request.getPlayIndex() == getCurrentPlayingIndex()
                        && isLastSameTypeRequest(request)) {
                    DebugLog.e(TAG, "Notify ui error:" + success);
                    notifyErrorEventByRequestType(request.getRequestType(),
                            success);
                } else {
                    DebugLog.e(TAG, "Not current playindex error:" + success
                            + " not notify ui");
                }
                // Marked even when the UI was not told, so a later timeout or result for this
                // request is dropped.
                request.setRequestHandled(true);
            }
        }
    }

    /**
     * Cancels the stored timeout of the request's type, which may belong to a newer request of
     * that type than the one passed in.
     */
    private void stopTimerOutTaskByRequest(baseRequest request) {
        if (request == null) {
            return;
        }

        synchronized (mRequestLock) {
            if (request.getRequestType() == REQUEST_PLAY) {
                if (mPlayTimerTask != null) {
                    mPlayTimerTask.cancel();
                }
            } else if (request.getRequestType() == REQUEST_PAUSE) {
                if (mPauseTimerTask != null) {
                    mPauseTimerTask.cancel();
                }
            } else if (request.getRequestType() == REQUEST_RESUME) {
                if (mResumeimerTask != null) {
                    mResumeimerTask.cancel();
                }
            } else if (request.getRequestType() == REQUEST_STOP) {
                if (mStopTimerTask != null) {
                    mStopTimerTask.cancel();
                }
            } else if (request.getRequestType() == REQUEST_SEEK) {
                if (mSeekTimerTask != null) {
                    mSeekTimerTask.cancel();
                }
            } else if (request.getRequestType() == REQUEST_SET_VOLUME) {
                if (mSetVolumeTimerTask != null) {
                    mSetVolumeTimerTask.cancel();
                }
            }
        }
    }

    /**
     * Keeps one live timeout per type: the earlier task of the same type is cancelled, then the
     * new task is stored, attached to the request and scheduled for timeOutMS. If that earlier
     * request was still queued, the send method has already removed its message, so it is never
     * reported at all.
     */
    private void startTimerOutTaskByRequest(baseRequest request, int timeOutMS) {
        if (request == null) {
            return;
        }
        synchronized (mRequestLock) {
            timeoutTask task = new timeoutTask(request);
            if (request.getRequestType() == REQUEST_PLAY) {
                if (mPlayTimerTask != null) {
                    mPlayTimerTask.cancel();
                }
                mPlayTimerTask = task;
            } else if (request.getRequestType() == REQUEST_PAUSE) {
                if (mPauseTimerTask != null) {
                    mPauseTimerTask.cancel();
                }
                mPauseTimerTask = task;
            } else if (request.getRequestType() == REQUEST_RESUME) {
                if (mResumeimerTask != null) {
                    mResumeimerTask.cancel();
                }
                mResumeimerTask = task;
            } else if (request.getRequestType() == REQUEST_STOP) {
                if (mStopTimerTask != null) {
                    mStopTimerTask.cancel();
                }
                mStopTimerTask = task;
            } else if (request.getRequestType() == REQUEST_SEEK) {
                if (mSeekTimerTask != null) {
                    mSeekTimerTask.cancel();
                }
                mSeekTimerTask = task;
            } else if (request.getRequestType() == REQUEST_SET_VOLUME) {
                if (mSetVolumeTimerTask != null) {
                    mSetVolumeTimerTask.cancel();
                }
                mSetVolumeTimerTask = task;
            }

            if (null != task) {
                request.setTask(task);
                mTimer.schedule(task, timeOutMS);
            }
        }
    }

    /**
     * Recreates the timer when stopTimerChecker has cleared it; a cancelled java.util.Timer
     * rejects new tasks, so the old instance cannot be reused.
     */
    private void startTimerOutChecker(baseRequest request, int timeOutMS) {
        synchronized (mRequestLock) {
            if (null == mTimer) {
                mTimer = new Timer("playerOpertaionTimeoutChecker");
            }
            startTimerOutTaskByRequest(request, timeOutMS);
        }
    }

    private void stopTimerChecker() {
        synchronized (mRequestLock) {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        }
    }

    /**
     * A null token matches every message, so queued commands and events alike are removed;
     * timeouts already armed are left alone.
     */
    private void cancelAllRequest() {
        synchronized (mRequestLock) {

            mMsgHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Used for pause and resume. Drops a queued request of the same type, posts a fresh
     * baseRequest and arms its timeout. It returns -1 only when the handler refuses the message,
     * as an Android Handler does once its looper has quit.
     */
    protected int sendRequest(int requestType) {
        synchronized (mRequestLock) {
            mMsgHandler.removeMessages(requestType);
            int ret = 0;
            baseRequest request = new baseRequest();
            request.setRequestType(requestType);

            Message msg = mMsgHandler.obtainMessage(requestType, request);
            boolean sendSuccess = (mMsgHandler.sendMessage(msg));
            if (sendSuccess) {
                startTimerOutChecker(request, mDefaultTimeout);
            } else {
                DebugLog.e(TAG, "Send request:" + requestType + " failed");
                ret = -1;
            }

            return ret;
        }
    }

    /**
     * Stores the new request in mSetVolumeRequest, so only the newest volume change is reported;
     * an older change still queued is removed and never runs.
     */
    protected int sendSetVolumeRequest(int volumeVal) {
        synchronized (mRequestLock) {
            mMsgHandler.removeMessages(REQUEST_SET_VOLUME);
            int ret = 0;
            mSetVolumeRequest = new SetVolumeRequest(volumeVal);
            Message msg = mMsgHandler.obtainMessage(REQUEST_SET_VOLUME,
                    mSetVolumeRequest);
            boolean sendSuccess = (mMsgHandler.sendMessage(msg));
            if (sendSuccess) {
                startTimerOutChecker(mSetVolumeRequest, mDefaultTimeout);
            } else {
                DebugLog.e(TAG, "Send request:" + mSetVolumeRequest + " failed");
                ret = -1;
            }

            return ret;
        }
    }

    /**
     * mSeekRequest is set before posting, so getPlayPosition shows the target at once. If the post
     * fails it is cleared, so the real position counts again.
     */
    protected int sendSeekRequest(int seekPosition) {
        synchronized (mRequestLock) {

            mMsgHandler.removeMessages(REQUEST_SEEK);
            int ret = 0;
            mSeekRequest = new SeekRequest(seekPosition);
            Message msg = mMsgHandler
                    .obtainMessage(REQUEST_SEEK, mSeekRequest);
            boolean sendSuccess = (mMsgHandler.sendMessage(msg));
            if (sendSuccess) {
                startTimerOutChecker(mSeekRequest, mDefaultTimeout);
            } else {
                DebugLog.e(TAG, "Send request:" + mSeekRequest + " failed");
                mSeekRequest = null;
                ret = -1;
            }
            return ret;
        }
    }

    /**
     * Replaces mStopRequest and drops a stop still queued before posting the new one, so only the
     * newest stop runs and gets reported.
     */
    protected int sendStopRequest(Boolean stopSyncOnly) {
        int ret = 0;

        mMsgHandler.removeMessages(REQUEST_STOP);
        mStopRequest = new StopRequest(stopSyncOnly);
        Message msg = mMsgHandler.obtainMessage(REQUEST_STOP, mStopRequest);
        boolean sendSuccess = (mMsgHandler.sendMessage(msg));
        if (sendSuccess) {
            startTimerOutChecker(mStopRequest, mDefaultTimeout);
        } else {
            DebugLog.e(TAG, "Send request:" + mStopRequest + " failed");
            ret = -1;
        }
        return ret;
    }

    /**
     * @Description: send play request
     * @param startPosition
     * @param index
     * @param afterDelay
     * @return: int
     */
    protected int sendPlayRequest(int startPosition, int index, int afterDelay) {
        int ret = 0;

        mMsgHandler.removeMessages(REQUEST_PLAY);
        mPlayRequest = new PlayRequest(index, startPosition);
        // Replaces the cached index captured by the constructor with the target index, so
        // notifyErrorEventByRequest compares against the track this request starts.
        mPlayRequest.setPlayIndex(index);

        Message msg = mMsgHandler.obtainMessage(REQUEST_PLAY, mPlayRequest);
        boolean sendSuccess = (mMsgHandler.sendMessageDelayed(msg, afterDelay));
        if (sendSuccess) {
            startTimerOutChecker(mPlayRequest, mDefaultTimeout);
        } else {
            DebugLog.e(TAG, "Send request:" + mPlayRequest + " failed");
            ret = -1;
        }
        return ret;
    }

    /**
     * @Description: play the music
     * @param startPosition
     * @param startIndex
     * @return: int
     */
    private int doRealPlay(int startPosition, int startIndex) {
        int ret = -1;
        PlayListItemInfo itemInfo = null;

        DebugLog.d(TAG, "doRealPlay in");
        // A negative offset or index is clamped to 0.
        startPosition = (startPosition < 0 ? 0 : startPosition);
        startIndex = (startIndex < 0 ? 0 : startIndex);
        // Subclass hook run before every play; it may create or replace mPlayer.
        createPlayer();
        if (mPlayer != null) {
            synchronized (mPlayList) {
                itemInfo = mPlayList.getPlayListItemByIndex(startIndex);
            }

            // The cached item and index are copied from the list before the play starts, so the
            // result is judged against the list's current index even when the play fails.
            synchronized (mPlayList) {
                synchronized (this) {
                    mPlayingItemInfo = mPlayList.getPlayingItem();
                    mPlayingIndex = mPlayList.getCurrentPlayingIndex();
                }
            }

            // An item with no node or with an empty data path is not played, and ret stays -1.
            if (itemInfo != null && itemInfo.getItemNode() != null
                    && !TextUtils.isEmpty(itemInfo.getItemNode().getData())) {
                ret = mPlayer.play(startPosition, itemInfo.getItemNode()
                        .getData(), itemInfo.getItemNodeMetaData1());

                if (ret == 0) {
                    addPlayHistory(itemInfo);
                    DebugLog.d(TAG, "doRealPlay success out");
                }
            }
        }
        return ret;
    }

    private int doRealSeek(int position) {
        int ret = -1;

        if (mPlayer != null) {
            ret = mPlayer.seekTo(position);
        }

        return ret;
    }

    private int doRealPause() {
        int ret = -1;

        if (mPlayer != null) {
            ret = mPlayer.pause();
        }

        return ret;
    }

    private int doRealResume() {
        int ret = -1;

        if (mPlayer != null) {
            ret = mPlayer.resume();
        }

        return ret;
    }

    private int doRealStop(Boolean stopSyncOnly) {
        int ret = -1;

        if (mPlayer != null) {
            ret = mPlayer.stop(stopSyncOnly);
        }

        return ret;
    }

    private int doRealSetVolume(int volume) {
        int ret = -1;

        if (mPlayer != null) {
            ret = mPlayer.setVolume(volume);
        }

        return ret;
    }

	/**
	 * @Description: create the player
	 * @return: void
	 */
    protected void createPlayer() {

    }

    /**
     * Routes all seven callbacks of mPlayer through this object, whose handlers update state and
     * forward to the UI listeners. None of the callbacks below fire until this method has run for
     * the current player.
     */
    protected void setPlayerListener() {
        synchronized (this) {
            if (mPlayer != null) {
                mPlayer.setDMRPreemptedListener(this);
                mPlayer.setDMRVolumeUpdateListener(this);
                mPlayer.setPlayBufferUpdateListener(this);
                mPlayer.setPlayCompleteListener(this);
                mPlayer.setPlayErrorListener(this);
                mPlayer.setPlayStateChangeListener(this);
                mPlayer.setOnSeekCompleteListener(this);
            }
        }
    }

    /**
     * Hook: a non-zero return stops each play, next and previous call before anything is posted,
     * and is sent to the error listener as the code.
     */
    protected int checkCanPlay() {
        return 0;
    }

    /**
     * When the list returns 0, the cached item and index are refreshed if the list's playing item
     * has the same data path as the cached one, so a track that moved keeps a correct cached
     * index. Any other return value leaves the cache unchanged.
     */
    public int updatePlayList(List<PlayListItemInfo> newPlayList) {
        int newIndex = -1;
        PlayListItemInfo itemInfo = null;

        synchronized (mPlayList) {
            newIndex = mPlayList.updatePlayList(newPlayList);

            if (newIndex == 0) {
                synchronized (this) {
                    itemInfo = mPlayList.getPlayingItem();
                    if ((itemInfo != null) && (mPlayingItemInfo != null)
                            && (itemInfo.getItemNode().getData()
                                    .equals(mPlayingItemInfo.getItemNode()
                                            .getData()) == true)) {
                        mPlayingItemInfo = mPlayList.getPlayingItem();
                        mPlayingIndex = mPlayList.getCurrentPlayingIndex();
                        DebugLog.i(TAG, "After updateplaylist New playing index->"
                                + mPlayingIndex);
                    }
                }
            }
        }
        return newIndex;
    }

    public int addPlaylistToTail(List<PlayListItemInfo> playList) {
        synchronized (mPlayList) {
            return mPlayList.addPlaylistToTail(playList);
        }
    }

    /**
     * @Description: delete the play list
     * @param playList
     * @return: int
     */
    public int deletePlaylist(List<PlayListItemInfo> playList) {
        int newIndex = -1;
        PlayListItemInfo itemInfo = null;

        synchronized (mPlayList) {
            newIndex = mPlayList.deletePlaylist(playList);
            if (newIndex == 0) {
                synchronized (this) {
                    itemInfo = mPlayList.getPlayingItem();
                    if ((itemInfo != null) && (mPlayingItemInfo != null)
                            && (itemInfo.getItemNode().getData()
                                    .equals(mPlayingItemInfo.getItemNode()
                                            .getData()) == true)) {
                        mPlayingItemInfo = mPlayList.getPlayingItem();
                        mPlayingIndex = mPlayList.getCurrentPlayingIndex();
                        DebugLog.i(TAG, "After deletePlaylist New playing index->"
                                + mPlayingIndex);
                    }
                }
            }
        }
        return newIndex;
    }

    /**
     * Returns the cached index set by doRealPlay and the list updates, not the list's own current
     * index.
     */
    public int getCurrentPlayingIndex() {
        return mPlayingIndex;
    }

    public List<PlayListItemInfo> getPlayList() {
        synchronized (mPlayList) {
            return mPlayList.getPlayList();
        }
    }

    public PlayListItemInfo getPlayListItemByIndex(int index) {
        synchronized (mPlayList) {
            return mPlayList.getPlayListItemByIndex(index);
        }
    }

    /**
     * Returns null without a player. Otherwise it refills and returns the shared mPlayingInfo, so
     * a caller that keeps it sees later changes.
     */
    public PlayingInfo getPlayingInfo() {
        synchronized (this) {
            if (mPlayer == null) {
                return null;
            } else {

                mPlayingInfo.setDeviceId(mDeviceId);
                mPlayingInfo.setPlayState(mPlayState);
                mPlayingInfo.setPlayListItemInfo(mPlayingItemInfo);

                return mPlayingInfo;
            }
        }
    }

    /**
     * Ends the pending-seek window, so getPlayPosition returns the player's own position again.
     */
    @Override
    public void onSeekComplete(IMediaplayer player) {
        synchronized (mRequestLock) {
            mSeekRequest = null;
        }
    }

    @Override
    public void onPlayBufferUpdate(int buffer, IMediaplayer player) {
        synchronized (this) {
            if (mPlayBufferUpdateListener != null) {
                mPlayBufferUpdateListener.onPlayBufferUpdate(buffer, this);
            }
        }
    }

    @Override
    public void onPlayComplete(boolean playComplete, IMediaplayer player) {
        // autoPlayNext takes mPlayList and mRequestLock, so they are taken before this.
        synchronized (mPlayList) {
            synchronized (mRequestLock) {
                synchronized (this) {
                    if (mPlayCompleteListener != null) {
                        // A return of -2 from getNextPlayIndex(false) marks the end of the list,
                        // and the listener is told that play is complete. Otherwise it is told
                        // false and, if auto-next is on, the next item is requested. With no
                        // completion listener set, nothing happens here, not even auto-next.
                        if (-2 == mPlayList.getNextPlayIndex(false)) {
                            mPlayCompleteListener.onPlayComplete(true, this);
                        } else {
                            mPlayCompleteListener.onPlayComplete(false, this);
                            if (mAutoPlayNext) {
                                DebugLog.d(TAG, "Auto Play next");
                                autoPlayNext();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPlayError(int extra, int what, IMediaplayer player) {
        // Same lock order as onPlayComplete, since autoPlayNext may run here too.
        synchronized (mPlayList) {
            synchronized (mRequestLock) {
                synchronized (this) {
                    if (mPlayErrorListener != null) {
                        mPlayErrorListener.onPlayError(extra, what, this);
                    }
                    // A what of -6 or -7 makes the player move to the next item after the listener
                    // has been told.
                    if (what == -6 || what == -7) {
                        autoPlayNext();
                    }
                }
            }
        }
    }

    /**
     * Caches the state that pause, resume, getPlayState and getPlayingInfo read.
     */
    @Override
    public void onPlayStateChange(int playState, IMediaplayer player) {
        synchronized (this) {
            mPlayState = playState;
            if (mPlayStateChangeListener != null) {
                mPlayStateChangeListener.onPlayStateChange(playState, this);
            }
        }
    }

    @Override
    public void onDMRVolumeUpdate(IMediaplayer player, int volume) {
        synchronized (this) {
            if (mDmrVolumeUpdateListener != null) {
                mDmrVolumeUpdateListener.onDMRVolumeUpdate(this, volume);
            }
        }
    }

    @Override
    public void onDMRPreempted(IMediaplayer player) {
        synchronized (this) {
            if (mDmrPreemptedListener != null) {
                mDmrPreemptedListener.onDMRPreempted(this);
            }
        }
    }

    /**
     * Plays the list's current index from startPosition. The item-change listener hears of the
     * index before the request is posted, and a failed post is reported at once as a play failure,
     * -50.
     */
    public int play(int startPosition) {
        int ret = -1;
        int startIndex = 0;
        int errCode = 0;

        errCode = checkCanPlay();
        if (errCode != 0) {
            DebugLog.e(TAG, "Cannot play, error:" + errCode);
            notifyErrorEvent(errCode, 0);
        } else {
            synchronized (mPlayList) {
                startIndex = mPlayList.getCurrentPlayingIndex();
            }

            if (startIndex < 0) {
                notifyErrorEvent(-50, 0);
            } else {
                synchronized (this) {
                    if (mPlayItemChangeListener != null) {
                        mPlayItemChangeListener.onPlayItemChange(startIndex,
                                this);
                    }
                }
                ret = sendPlayRequest(startPosition, startIndex, 0);
                if (ret != 0) {
                    notifyErrorEventByRequestType(REQUEST_PLAY, false);
                }
            }
        }

        return ret;
    }

    /**
     * Sets the list's current index before posting, so the list and the request agree on the
     * target item.
     */
    public int play(int startPositon, int index) {
        int errCode = 0;
        int ret = -1;

        if (index < 0) {
            notifyErrorEvent(-50, 0);
        } else {
            errCode = checkCanPlay();
            if (errCode != 0) {
                DebugLog.e(TAG, "Cannot play, error:" + errCode);
                notifyErrorEvent(errCode, 0);
            } else {
                synchronized (this) {
                    if (mPlayItemChangeListener != null) {
                        mPlayItemChangeListener
                                .onPlayItemChange(index, this);
                    }
                }

                synchronized (mPlayList) {
                    mPlayList.setCurrentPlayingIndex(index);
                }
                ret = sendPlayRequest(startPositon, index, 0);
                if (ret != 0) {
                    notifyErrorEventByRequestType(REQUEST_PLAY, false);
                }

            }
        }
        return ret;
    }
    
    public void setNextSuffeIndexCallBackListener(MusicPlayerActivity.NextSuffeIndexCallBackListener nextSuffeIndexCallBackListener) {
    	synchronized (mPlayList) {
    		mPlayList.setNextSuffeIndexCallBackListener(nextSuffeIndexCallBackListener);
		}
    }
    
    /**
     * Asks the list for the next index in order. A -1 after something has played becomes -2: the
     * item-change listener is told, nothing is posted, and 0 is returned. A -1 before anything has
     * played reports -50.
     */
    public int playNext() {
        int newIndex = -1;
        int errCode = 0;
        int ret = -1;

        errCode = checkCanPlay();
        if (errCode != 0) {
            DebugLog.e(TAG, "Cannot play, error:" + errCode);
            notifyErrorEvent(errCode, 0);
        } else {
            synchronized (mPlayList) {
                newIndex = mPlayList.getOrdlyNextPlayIndex(true);
            }

            if (-1 == newIndex && mPlayingIndex >= 0) {
                newIndex = -2;
            }
            if (newIndex < 0 && newIndex != -2) {
                notifyErrorEvent(-50, 0);
            } else {
                synchronized (this) {
                    if (mPlayItemChangeListener != null) {
                        mPlayItemChangeListener.onPlayItemChange(newIndex,
                                this);
                    }
                }
                // Posts only when the list's new playing item differs from the cached one, so
                // asking for the item already started posts nothing. With a null cached item,
                // equals gives false, so the request is posted.
                if (newIndex != -2
                        && mPlayList.getPlayingItem().equals(mPlayingItemInfo) == false) {
                    ret = sendPlayRequest(0, newIndex, 0);
                    if (ret != 0) {
                        notifyErrorEventByRequestType(REQUEST_PLAY, false);
                    }
                } else {
                    ret = 0;
                }
            }
        }
        return ret;
    }

    /**
     * Mirror of playNext using the previous index, with -3 as the marker for having no previous
     * item.
     */
    public int playPre() {
        int newIndex = -1;
        int errCode = 0;
        int ret = -1;

        errCode = checkCanPlay();
        if (errCode != 0) {
            DebugLog.e(TAG, "Cannot play, error:" + errCode);
            notifyErrorEvent(errCode, 0);
        } else {
            synchronized (mPlayList) {
                newIndex = mPlayList.getOrdlyPrePlayIndex(true);
            }

            if (-1 == newIndex && mPlayingIndex >= 0) {
                newIndex = -3;
            }
            if (newIndex < 0 && newIndex != -3) {
                notifyErrorEvent(-50, 0);
            } else {
                synchronized (this) {
                    if (mPlayItemChangeListener != null) {
                        mPlayItemChangeListener.onPlayItemChange(newIndex,
                                this);
                    }
                }
                if (newIndex != -3
                        && mPlayList.getPlayingItem().equals(mPlayingItemInfo) == false) {
                    ret = sendPlayRequest(0, newIndex, 0);
                    if (ret != 0) {
                        notifyErrorEventByRequestType(REQUEST_PLAY, false);
                    }
                } else {
                    ret = 0;
                }
            }
        }
        return ret;
    }

    /**
     * Called after a completion and after some errors. A -2, either straight from getNextPlayIndex
     * or from a -1 once something has played, tells the completion listener true and returns 0.
     * Other negative values report -50, and a real index posts a play from offset 0. The callers
     * already hold mPlayList, mRequestLock and this, and Java monitors are reentrant, so the
     * nested locks here do not block.
     */
    protected int autoPlayNext() {
        int newIndex = -1;
        int errCode = 0;
        int ret = -1;

        errCode = checkCanPlay();
        if (errCode != 0) {
            DebugLog.e(TAG, "Cannot play, error:" + errCode);
            notifyErrorEvent(errCode, 0);
        } else {
            synchronized (mPlayList) {
                newIndex = mPlayList.getNextPlayIndex(true);
            }

            if (-1 == newIndex && mPlayingIndex >= 0) {
                newIndex = -2;
            }
            if (newIndex == -2) {
                synchronized (this) {
                    if (mPlayCompleteListener != null) {
                        mPlayCompleteListener.onPlayComplete(true, this);
                    }
                }
                ret = 0;
            } else if (newIndex < 0) {
                notifyErrorEvent(-50, 0);
            } else {
                synchronized (this) {
                    if (mPlayItemChangeListener != null) {
                        mPlayItemChangeListener.onPlayItemChange(newIndex,
                                this);
                    }
                }
                ret = sendPlayRequest(0, newIndex, 0);
                if (ret != 0) {
                    notifyErrorEventByRequestType(REQUEST_PLAY, false);
                }
            }
        }
        return ret;
    }

    public void setAutoNext(boolean isAutoNext) {
        synchronized (this) {
            mAutoPlayNext = isAutoNext;
        }
    }

    public void setPlayItemChangeListener(IPlayItemChangeListener listener) {
        synchronized (this) {
            mPlayItemChangeListener = listener;
        }
    }

    public int setPlayList(List<PlayListItemInfo> playList, int startIndex) {
        synchronized (mPlayList) {
            return mPlayList.setPlayList(playList, startIndex);
        }
    }

    public void setPlayListItem(PlayListItemInfo playItem, int startIndex) {
        synchronized (mPlayList) {
            mPlayList.setPlayListItem(playItem, startIndex);
        }
    }

    public void setPlayMode(int playMode) {
        synchronized (mPlayList) {
            mPlayList.setPlayMode(playMode);
        }
    }

    public int getPlayMode() {
        synchronized (mPlayList) {
            return mPlayList.getPlayMode();
        }
    }

    /**
     * The sliding interval and the protocol are ignored in this class; getSlidingInterval always
     * gives 0.
     */
    public void setSlidingInterval(int milliSeconds) {
    }

    public int getSlidingInterval() {
        return 0;
    }

    public void setRemotePlayUseProtocol(int protocol) {
    }

    /**
     * Negative positions are clamped to 0. A failed post is reported at once as a seek failure,
     * -51.
     */
    @Override
    public int seekTo(int position) {
        int pos = (position < 0 ? 0 : position);
        int ret = 0;

        ret = sendSeekRequest(pos);

        if (ret != 0) {
            notifyErrorEventByRequestType(REQUEST_SEEK, false);
        }
        return ret;
    }

    /**
     * Queries like this go straight to mPlayer on the caller's thread, outside the request queue,
     * and give -1 without a player.
     */
    @Override
    public int getBufferPercent() {
        int ret = -1;

        if (mPlayer != null) {
            ret = mPlayer.getBufferPercent();
        }
        return ret;
    }

    @Override
    public int getDuration() {
        int ret = -1;

        if (mPlayer != null) {
            ret = mPlayer.getDuration();
        }
        return ret;
    }

    /**
     * Returns the id kept here, not the player's own id, which checkRequestDevice may have changed
     * for a queued request.
     */
    @Override
    public String getPlayingDeviceId() {
        synchronized (this) {
            return mDeviceId;
        }
    }

    @Override
    public String getPlayingUrl() {
        String ret = null;

        if (mPlayer != null) {
            ret = mPlayer.getPlayingUrl();
        }
        return ret;
    }

    /**
     * While a seek is pending, the target position is returned instead of the player's position,
     * so a progress display does not jump back. onSeekComplete, or the seek's failure, clears
     * mSeekRequest to end this.
     */
    @Override
    public int getPlayPosition() {
        int ret = -1;
        synchronized (mRequestLock) {
            if (mSeekRequest != null) {
                return mSeekRequest.getSeekPosition();
            }
        }
        if (mPlayer != null) {
            ret = mPlayer.getPlayPosition();
        }
        return ret;
    }

    /**
     * Gives 0 without a player and the cached state otherwise.
     */
    @Override
    public int getPlayState() {
        int ret = -1;
        if (mPlayer != null) {
            ret = mPlayState;
        } else {
            ret = 0;
        }
        return ret;
    }

    @Override
    public int getVolume() {
        int ret = -1;

        if (mPlayer != null) {
            ret = mPlayer.getVolume();
        }
        return ret;
    }

    /**
     * Posts only when the cached state is 2; otherwise it returns 0 without doing anything.
     */
    @Override
    public int pause() {
        int errcode = 0;

        if (mPlayState == 2) {
            errcode = sendRequest(REQUEST_PAUSE);
            if (errcode != 0) {
                notifyErrorEventByRequestType(REQUEST_PAUSE, false);
            }
        }
        return errcode;
    }

    /**
     * Plays a URL directly on the caller's thread: no request, no timeout and no list change, and
     * -1 without a player.
     */
    @Override
    public int play(int startPosition, String url, String metaData) {
        int errCode = 0;
        int ret = -1;

        errCode = checkCanPlay();
        if (errCode != 0) {
            DebugLog.e(TAG, "Cannot play, error:" + errCode);
            notifyErrorEvent(errCode, 0);
        } else {
            if (mPlayer != null) {
                ret = mPlayer.play(startPosition, url, metaData);
            }
        }

        return ret;
    }

    /**
     * Posts only when the cached state is 1; otherwise it returns 0 without doing anything.
     */
    @Override
    public int resume() {

        int errcode = 0;

        if (mPlayState == 1) {
            errcode = sendRequest(REQUEST_RESUME);
            if (errcode != 0) {
                notifyErrorEventByRequestType(REQUEST_RESUME, false);
            }
        }

        return errcode;
    }

    @Override
    public int reSyncWithDMR() {
        int ret = -1;
        if (mPlayer != null) {
            ret = mPlayer.reSyncWithDMR();
        }
        return ret;
    }

    /**
     * Only a different non-null id is stored and passed to the player; requests created afterwards
     * capture it.
     */
    @Override
    public void setPlayingDeviceId(String deviceId) {
        if (deviceId != null) {
            synchronized (this) {
                if (mDeviceId != null && !deviceId.equals(mDeviceId)) {
                    mDeviceId = deviceId;
                    if (mPlayer != null) {
                        mPlayer.setPlayingDeviceId(mDeviceId);
                    }
                }
            }
        }
    }

    @Override
    public void setDMRPreemptedListener(IDMRPreemptedListener listener) {
        synchronized (this) {
            mDmrPreemptedListener = listener;
        }
    }

    @Override
    public void setDMRVolumeUpdateListener(IDMRVolumeUpdateListener listener) {

        synchronized (this) {
            mDmrVolumeUpdateListener = listener;
        }
    }

    @Override
    public int setMute(boolean onOrOff) {
        int ret = -1;

        if (mPlayer != null) {
            ret = mPlayer.setMute(onOrOff);
        }
        return ret;
    }

    @Override
    public void setPlayBufferUpdateListener(IPlayBufferUpdateListener listener) {
        synchronized (this) {
            mPlayBufferUpdateListener = listener;
        }
    }

    @Override
    public void setPlayCompleteListener(IPlayCompleteListener listener) {
        synchronized (this) {
            mPlayCompleteListener = listener;
        }
    }

    @Override
    public void setPlayErrorListener(IPlayErrorListener listener) {
        synchronized (this) {
            mPlayErrorListener = listener;
        }
    }

    @Override
    public void setPlayStateChangeListener(IPlayStateChangeListener listener) {
        synchronized (this) {
            mPlayStateChangeListener = listener;
        }
    }

    /**
     * Seek completions are handled here only to clear mSeekRequest, so this setter and setSurface
     * ignore their arguments.
     */
    @Override
    public void setOnSeekCompleteListener(ISeekCompleteListener listener) {
    }

    @Override
    public void setSurface(SurfaceView surface) {
    }

    /**
     * A failed post is reported at once as a volume failure, -54; the volume change itself runs on
     * the handler thread.
     */
    @Override
    public int setVolume(int volume) {
        int errcode = 0;

        errcode = sendSetVolumeRequest(volume);
        if (errcode != 0) {
            notifyErrorEventByRequestType(REQUEST_SET_VOLUME, false);
        }

        return errcode;
    }

    /**
     * A failed post is reported at once as a stop failure, -55; the stop itself runs on the
     * handler thread.
     */
    @Override
    public int stop(boolean syncOnly) {
        int ret = 0;

        ret = sendStopRequest(syncOnly);
        if (ret != 0) {
            notifyErrorEventByRequestType(REQUEST_STOP, false);
        }
        return ret;
    }

    /**
     * Returns the list's playing item, which can be ahead of mPlayingItemInfo until doRealPlay
     * runs.
     */
    public PlayListItemInfo getLastPlayItem() {
        synchronized (mPlayList) {
            return mPlayList.getPlayingItem();
        }
    }

    /**
     * Stops the player directly, since quitting the looper drops queued requests, then stops the
     * handler thread and the timer and removes the listeners added by the constructor.
     */
    public void destroy() {
        doRealStop(true);
        stopMessageHandler();
        // One call removes both registrations made by the constructor, because they share one
        // receiver.
        mContext.unregisterReceiver(mNotificationReceiver);
        ListenerManager.getInstance().removeDeviceChangeListener(this);
    }
}
