/*
 * Wraps one SyncWorkerManager behind the ISyncWorkerManager interface and registers itself as that
 * manager's failure and state-change listener. In the code shown, every interface method and both
 * callback pairs only log their own name under the IShare.DLNA tag while DUG is set, then return a
 * fixed value: 0 for ints, false for booleans, null for objects, nothing for void methods. None of
 * them forwards to syncWorker, so calls through the proxy leave the wrapped manager untouched.
 */
package com.huawei.android.ttshare.playeradapter;

import android.util.Log;

import com.huawei.android.multiscreen.dlna.sdk.jni.DLNAPositionInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNATransportInfo;
import com.huawei.android.ttshare.player.syncplayer.ESyncType;
import com.huawei.android.ttshare.player.syncplayer.ISyncWorkerManager;
import com.huawei.android.ttshare.player.syncplayer.StateChangedListener;
import com.huawei.android.ttshare.player.syncplayer.StateChangedObject;
import com.huawei.android.ttshare.player.syncplayer.StateValue;
import com.huawei.android.ttshare.player.syncplayer.SyncFaildMessage;
import com.huawei.android.ttshare.player.syncplayer.SyncFailedListener;
import com.huawei.android.ttshare.player.syncplayer.SyncWorkerManager;

/**
 * 同步工作的代理类
 */
@Deprecated
public final class SyncWorkerProxy implements SyncFailedListener, StateChangedListener, ISyncWorkerManager {

    private static final String TAG = "IShare.DLNA";
    /**
     * Compile-time constant; while it is true each method below writes one info-level log line
     * naming itself.
     */
    private static final boolean DUG = true;
    /**
     * Built eagerly when the class loads, so getSingleInstance constructs a proxy itself only if
     * this field has become null.
     */
    private static SyncWorkerProxy singleInstance = new SyncWorkerProxy();
    private ISyncWorkerManager syncWorker;

    /**
     * Private, so instances come only through the static field; the manager's failure and state
     * callbacks are pointed back at this proxy, so they arrive at the listener methods below.
     */
    private SyncWorkerProxy() {
        syncWorker = new SyncWorkerManager();
        syncWorker.setFaildListener(this);
        syncWorker.setStateChangedListener(this);
    }

    /**
     * Synchronized on the class, so two threads cannot both see null and build two proxies.
     */
    public synchronized static SyncWorkerProxy getSingleInstance() {
        if (null == singleInstance) {
            singleInstance = new SyncWorkerProxy();
        }
        return singleInstance;
    }

    /**
     * Failure callback from the wrapped manager; it only logs, and the sync type and message are
     * not kept.
     */
    public void OnFaild(ESyncType esyncType, SyncFaildMessage arg) {
        if (DUG) {
            Log.i(TAG, "OnFaild");
        }

    }

    /**
     * State callback from the wrapped manager; like OnFaild, it logs and keeps nothing from
     * stateobj.
     */
    public void OnStateChanged(ESyncType esyncType, StateChangedObject stateobj) {
        if (DUG) {
            Log.i(TAG, "OnStateChanged");
        }

    }

    public void close() {
        if (DUG) {
            Log.i(TAG, "close");
        }

    }

    public int getDevice() {
        if (DUG) {
            Log.i(TAG, "getDevice");
        }

        return 0;
    }

    /**
     * {@inheritDoc} 获取当前URL
     */
    @Override
    public String getCurrentMedia() {
        if (DUG) {
            Log.i(TAG, "getCurrentMedia");
        }

        return null;
    }

    @Override
    public StateValue getLastValue() {
        if (DUG) {
            Log.i(TAG, "getLastValue");
        }

        return null;
    }

    /**
     * @return AVTransport状态
     */
    public DLNATransportInfo.DlnaTransportStateEnum getTransportInfo() {
        if (DUG) {
            Log.i(TAG, "getTransportInfo");
        }

        return null;
    }

    /**
     * @return AVTransport位置
     */
    public DLNAPositionInfo getPositionInfo() {
        if (DUG) {
            Log.i(TAG, "getPositionInfo");
        }

        return null;
    }

    public int getVolume() {
        if (DUG) {
            Log.i(TAG, "getVolume");
        }

        return 0;
    }

    public boolean isSyncRunning() {
        if (DUG) {
            Log.i(TAG, "isSyncRunning");
        }

        return false;
    }

    /**
     * 暂停
     * 
     * @return false；预留功能
     */
    public boolean pause() {
        if (DUG) {
            Log.i(TAG, "pause");
        }

        return false;
    }

    /**
     * {@inheritDoc} 播放 @return false
     */
    public boolean play() {
        if (DUG) {
            Log.i(TAG, "play");
        }

        return false;
    }

    /**
     * Both play overloads and privatePlay ignore their arguments and return false, so a caller
     * always sees playback as not started.
     */
    public boolean play(String mediaUrl, String mediaName, String mimeType, Boolean bShortVideo) {
        if (DUG) {
            Log.i(TAG, "play");
        }

        return false;
    }

    public boolean privatePlay(String mediaUrl, String mimeType, Boolean bShortVideo) {
        if (DUG) {
            Log.i(TAG, "privatePlay");
        }

        return false;
    }

    /**
     * Both seek overloads return false whatever position, duration or time string is passed.
     */
    public boolean seek(int progress, int duration, String mimeType) {
        if (DUG) {
            Log.i(TAG, "seek");
        }

        return false;
    }

    /**
     * {@inheritDoc} 跳转到指定位置 @return false，预留功能
     */
    public boolean seek(String positionTime) {
        if (DUG) {
            Log.i(TAG, "seek");
        }

        return false;
    }

    public void setCurrentMedia(String currentMedia) {
        if (DUG) {
            Log.i(TAG, "setCurrentMedia");
        }

    }

    /**
     * 预留功能
     */
    public void setDevice(int deviceType) {
        if (DUG) {
            Log.i(TAG, "setDevice");
        }

    }

    /**
     * The listener passed here is not stored, so callbacks keep going to this proxy as installed
     * in the constructor.
     */
    public void setFaildListener(SyncFailedListener faildListener) {
        if (DUG) {
            Log.i(TAG, "setFaildListener");
        }

    }

    public void setStateChangedListener(StateChangedListener stateChangedListener) {
        if (DUG) {
            Log.i(TAG, "setStateChangedListener");
        }

    }

    public boolean setVolume(int volume) {
        if (DUG) {
            Log.i(TAG, "setVolume");
        }

        return false;
    }

    /**
     * 启动同步
     */
    public void start() {
        if (DUG) {
            Log.i(TAG, "start");
        }

    }

    public void startProcessSync() {
        if (DUG) {
            Log.i(TAG, "startProcessSync");
        }

    }

    /**
     * Returns null rather than a StateValue, so a caller must check for null before using the
     * result.
     */
    public StateValue stop() {
        if (DUG) {
            Log.i(TAG, "stop");
        }

        return null;
    }

    public void stopProcessSync() {
        if (DUG) {
            Log.i(TAG, "stopProcessSync");
        }

    }

    @Override
    public void performFaild(ESyncType esyncType, SyncFaildMessage arg) {
        if (DUG) {
            Log.i(TAG, "performFaild");
        }
        
    }

    @Override
    public void performStateChanged(ESyncType esyncType, StateChangedObject stateobj) {
        if (DUG) {
            Log.i(TAG, "performStateChanged");
        }
        
    }

}
