/*
 * Application object that keeps app-wide static state: login and feature flags, a shared Context,
 * one reusable Toast, and a list of open activities. onCreate records the singleton and locale,
 * then does player, locale-listener and cache setup only in the app's main process, because
 * Android runs onCreate once for every process the app starts. The static showToast methods hop to
 * the main thread and display only while this app owns the foreground task. Instance helpers ask
 * ConnectivityManager whether a network is connected, whether any WIFI network is up, and what to
 * call the active network.
 */
package com.huawei.android.ttshare.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.huawei.android.ttshare.base.GlobalVariables;
import com.huawei.android.ttshare.magicbox.AsyncLoadImageCache;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.util.DLNAServiceManager;
import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.util.cache.CacheFileUtils;
import com.huawei.android.ttshare.wifi.WifiStateManager;

import dalvik.system.VMRuntime;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class DlnaApplication extends Application {
    private static final String TAG = "IShare.App";
    public static boolean IS_LOGINED = false;
    public static String mUid = "uid";
    public static String mUserName = "";
    public static boolean isHasDisk = false;
    public static boolean isLoadingByName = false;
    public static boolean isCheckedGuide = false;
    public static boolean isInited = false;
    public static boolean isReadPrivacyPolicy = false;

    private static Context sContext;

    public static Toast mToast;

    public static final boolean isMockRemotePlayOn = false;

    private List<Activity> mActivityList = new ArrayList<Activity>();

    public ArrayList<Activity> list;
    public ArrayList<Activity> listActivites;

    private static DlnaApplication instance;

    private Locale mCurLocale;

    public int screenWidth;
    public int screenHeight;

    /**
     * Returns the object set by onCreate; before that has run, it builds a plain instance the
     * framework never attached to a Context.
     */
    public static DlnaApplication getInstance() {
        if (instance == null){
            instance = new DlnaApplication();
        }
        return instance;
    }

    public static Context getsContext() {
        return sContext;
    }

    public static void setsContext(Context context) {
        sContext = context;
    }

    /**
     * Same value as getsContext; null until onCreate has run in the main process or setsContext
     * was called.
     */
    public static Context getDlnaApplicationContext() {
        return sContext;
    }

    /**
     * Called when the application is starting, before any other application
     * objects have been created.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance returns the framework-created object from here on.
        instance = this;
        list = new ArrayList<Activity>();
        listActivites = new ArrayList<Activity>();

        FusionField.mContext = this;
        FusionField.DOWNLOAD_PATH_SD = FusionField.getDownloadSavePath();

        DebugLog.i(TAG, "onCreate-----");

        DebugLog.setLogLevel(android.util.Log.INFO);
        Configuration mConfig = getResources().getConfiguration();
        // Stored so onConfigurationChanged can tell a language switch from other configuration
        // changes.
        mCurLocale = mConfig.locale;

        String appProcessName = getAppProcessName(getApplicationContext());
        String curProcessName = getCurProcessName(getApplicationContext());
        DebugLog.i(TAG, "appProcessName-----$" + appProcessName
                + ", curProcessName-----$" + curProcessName);
        // Example: a component declared in a separate process such as "pkg:remote" has a current
        // name that differs from the default "pkg", so it skips this block. An empty app name or a
        // null current name also skips it.
        if (!TextUtils.isEmpty(appProcessName)
                && appProcessName.equalsIgnoreCase(curProcessName)) {
            DebugLog.i(TAG, "main-----");
            // Sets the runtime's target ratio of live data to heap size to 0.95.
            VMRuntime.getRuntime().setTargetHeapUtilization(0.95f);

            // sContext is set only inside this block, so toast and foreground checks in other
            // processes see null unless setsContext is called.
            setsContext(getApplicationContext());

            MediaPlayerManager.getInstance().init(getApplicationContext());
            // clear used data
            WifiStateManager.getInstance().setLastConnectedWifiName("");
            DLNAServiceManager.registerForLocaleState(getApplicationContext());

            // Cache files are cleared on a worker thread so onCreate is not blocked by file I/O.
            new Thread() {
                @Override
                public void run() {
                    CacheFileUtils.clearCacheFiles(getApplicationContext());
                }
            }.start();
        }

        // Runs in every process, unlike the block above.
        AsyncLoadImageCache.getInstance(this);
    }

    /**
     * Finds this process's name by matching its pid against the running processes; null when none
     * matches.
     */
    private String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        for (RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {

            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    private String getAppProcessName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // processName here is the app's default process name from the manifest, which the main
        // process carries.
        return applicationInfo != null ? applicationInfo.processName : null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a locale change sets the language flag; updating mCurLocale means a later unrelated
        // change does not set it again.
        if (!mCurLocale.equals(newConfig.locale)) {
            GlobalVariables.setIS_CHANGE_LANGUAGE(true);
            mCurLocale = newConfig.locale;
        }
        DebugLog.i(TAG, "onConfigurationChanged-----$  GlobalVariables.IS_CHANGE_LANGUAGE :"
                + GlobalVariables.isIS_CHANGE_LANGUAGE());
        DebugLog.i(TAG, "onConfigurationChanged-----$" + newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        DebugLog.i(TAG, "onLowMemory-----");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        DebugLog.i(TAG, "onTerminate-----");
        // Undoes the locale registration made in onCreate.
        DLNAServiceManager.unregisterForLocaleState(getApplicationContext());
        AsyncLoadImageCache.getInstance(this).clear();
    }

    /**
     * Ignores an activity already tracked, and recreates the list when finishAll has set it to
     * null.
     */
    public void addActivity(Activity act){
        if (mActivityList != null) {
            if(!mActivityList.contains(act)){
                mActivityList.add(act);
            }
        } else {
            mActivityList = new ArrayList<Activity>();
            mActivityList.add(act);
        }
    }

    public void removeActivity(Activity act) {
        if (mActivityList != null) {
            // Errors from removal are swallowed so callers never see them.
            try {
                mActivityList.remove(act);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Finishes every tracked activity, then nulls the list; the next addActivity starts a fresh
     * one.
     */
    public void finishAll() {
        if (mActivityList != null) {
            for (Activity act : mActivityList) {
                if (act != null) {
                    act.finish();
                }
            }
            mActivityList.clear();
            mActivityList = null;
        }
    }

    public List<Activity> getActivityList() {
        return mActivityList;
    }

    /**
     * Off the main thread, the same call is reposted to the main Looper and returns at once, since
     * the Toast must be shown there.
     */
    public static void showToast(final String text, final int duration) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    showToast(text, duration);
                }
            });
            return;
        }
        // Nothing is shown while another app is in front. The single mToast is reused, so a new
        // message replaces the text of one already on screen instead of queuing behind it.
        if (isTopActivity()) {
            if (mToast != null) {
                mToast.setText(text);
                mToast.setDuration(duration);
            } else {
                mToast = Toast.makeText(sContext, text, duration);
            }
            mToast.show();
        }
    }

    /**
     * Resource-id variant with the same thread and foreground rules as the String version.
     */
    public static void showToast(final int resId, final int duration) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    showToast(resId, duration);
                }
            });
            return;
        }
        if (isTopActivity()) {
            if (mToast != null) {
                mToast.setText(resId);
                mToast.setDuration(duration);
            } else {
                mToast = Toast.makeText(sContext, resId, duration);
            }
            mToast.show();
        }
    }

    /**
     * getRunningTasks(1) returns at most the most recent task; the result is true only when that
     * task's top activity belongs to this package. Needs sContext to be set.
     */
    public static boolean isTopActivity() {
        boolean isTopActivity = false;
        String packageName = sContext.getPackageName();
        ActivityManager am = (ActivityManager) sContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
        if (tasksInfo.size() > 0) {
            String topPackageName = tasksInfo.get(0).topActivity
                    .getPackageName();
            if (packageName.equals(topPackageName)) {
                isTopActivity = true;
            }
        }
        return isTopActivity;
    }

    public static String getUid() {
        return mUid;
    }

    /**
     * Finishes the activities in the public list field, which is separate from the list kept by
     * addActivity and finishAll; the list itself is left unchanged.
     */
    public void finish() {
        if (list != null) {
            Iterator<Activity> iterator = list.iterator();
            while (iterator.hasNext()) {
                Activity activity = (Activity) iterator.next();
                activity.finish();
            }
        }
    }

    /**
     * 
     * isNetWorkAvailable:check whether the active network is connected.
     * 
     * @return boolean
     */
    public boolean isNetWorkAvailable() {
        // True only when the active network's State name is CONNECTED; CONNECTING, DISCONNECTED or
        // no active network give false.
        boolean isAvailable = false;
        // get network connect manager
        ConnectivityManager conn = (ConnectivityManager) DlnaApplication.this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn != null) {
            // get active network info
            NetworkInfo net = conn.getActiveNetworkInfo();
            if (net != null) {
                State state = net.getState();
                String stateName = "";
                if (state != null && state.name() != null) {
                    stateName = state.name();
                }
                boolean isConnectOK= "CONNECTED".equalsIgnoreCase(stateName);
                if (isConnectOK) {
                    isAvailable = true;
                }
            }
        }

        return isAvailable;
    }

    /**
     * 
     * checkNetworkConnectionIsWIFI:check network is wifi.
     * 
     * @return boolean
     */
    public boolean checkNetworkConnectionIsWIFI() {
        boolean bIsWifi = false;
        ConnectivityManager ConnMgr = (ConnectivityManager) DlnaApplication.this
                .getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo[] netinfo;
        if (null != ConnMgr) {
            netinfo = ConnMgr.getAllNetworkInfo();
        } else {
            return bIsWifi;
        }

        if (null == netinfo) {
            return bIsWifi;
        }

        // True as soon as any network whose type name is WIFI reports connected, even when it is
        // not the active one.
        for (int i = 0; i < netinfo.length; i++) {

            if ((netinfo[i].getTypeName()).equals("WIFI")
                    && netinfo[i].isConnected()) {
                bIsWifi = true;
                break;
            }
        }

        return bIsWifi;
    }

    /**
     * 
     * getNetworkConnectionName:get network connnect name.
     * 
     * @return String
     */
    public String getNetworkConnectionName() {
        // get network name
        String mainType = "";
        String subType = "";
        // get network connect manager
        ConnectivityManager conn = (ConnectivityManager) DlnaApplication.this
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conn != null) {
            // get active network info
            NetworkInfo net = conn.getActiveNetworkInfo();
            if (net != null) {
                mainType = net.getTypeName();
                subType = net.getSubtypeName();

                // Example: active WIFI returns "WIFI"; mobile with subtype "LTE" returns "LTE";
                // mobile with an empty subtype returns "MOBILE".
                if (mainType.equalsIgnoreCase("WIFI")) {
                    return mainType;
                }

                if (subType.equals("")) {
                    return mainType;
                }

                return subType;
            }
        }

        // Falls back to "WIFI" when there is no connectivity service or no active network.
        return "WIFI";
    }
}
