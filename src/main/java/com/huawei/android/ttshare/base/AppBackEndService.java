/*
 * Runs a background thread that, every 10 seconds while the DLNA service is reported running, asks
 * the DLNA layer to search for devices. On creation the service registers for Wi-Fi state and for
 * DLNA service-state callbacks. Those callbacks flip a volatile flag that the search loop reads.
 * onDestroy stops the loop and unregisters both. Bound clients get the service instance through a
 * local binder.
 */
package com.huawei.android.ttshare.base;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;

import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.huawei.android.ttshare.listener.DLNAServiceStateListener;
import com.huawei.android.ttshare.listener.ListenerManager;
import com.huawei.android.ttshare.util.DLNAServiceManager;
import com.huawei.android.ttshare.util.DebugLog;

public class AppBackEndService extends Service implements DLNAServiceStateListener {

    private static final String TAG = "IShare.BackEndService";

    private static final int SLOT_RESEARCH_DEVICE = 10000; // 10 seconds

    /**
     * Cleared only in onDestroy. The thread checks it once per pass, so after destroy it may still
     * sleep up to one full 10-second slot before it exits.
     */
    private volatile boolean mLoopMSearch = true;

    /**
     * Volatile because listener callbacks write it while the search thread reads it.
     */
    private volatile boolean mIsDLNARunning = false;

    private IBinder mBinder = new LocalBinder();

    @Override
    public void onCreate() {
        DebugLog.i(TAG, "onCreate-----");
        super.onCreate();
        DLNAServiceManager.registerForWifiState(this);
        ListenerManager.getInstance().addDLNAServiceStateListener(this);

        new Thread() {
            @Override
            public void run() {
                while (mLoopMSearch) {
                    if (mIsDLNARunning) {
                        DebugLog.i(TAG, "M-Search-----");
                        DlnaUniswitch.getInstance().dlnaApiDmcSearchDevice();
                    }

                    // The thread sleeps even while DLNA is stopped, so a later start is picked up
                    // within at most 10 seconds.
                    SystemClock.sleep(SLOT_RESEARCH_DEVICE);
                }
            }
        }.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.i(TAG, "onStartCommand-----$" + intent + "," + flags + "," + startId);
        super.onStartCommand(intent, flags, startId);
        // With START_NOT_STICKY, the system does not recreate the service after killing it unless
        // a new start intent arrives.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        DebugLog.i(TAG, "onBind-----$" + intent);
        return mBinder;
    }

    @Override
    public void onDestroy() {
        DebugLog.i(TAG, "onDestroy-----");
        mLoopMSearch = false;

        DLNAServiceManager.unregisterForWifiState(this);
        ListenerManager.getInstance().removeDLNAServiceStateListener(this);

        super.onDestroy();
    }

    @Override
    public void onDLNAServiceStarted() {
        mIsDLNARunning = true;
    }

    @Override
    public void onDLNAServiceStopped() {
        mIsDLNARunning = false;
    }

    @Override
    public void onDLNAServiceChanging() {
    }

    public class LocalBinder extends Binder {
        public AppBackEndService getService() {
            return AppBackEndService.this;
        }
    }
}
