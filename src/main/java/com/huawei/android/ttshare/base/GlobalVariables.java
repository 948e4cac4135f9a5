/*
 * Keeps process-wide mutable state in static fields: screen metrics, UI flags, the current
 * receiver list and callback, the camera entry mode, whether the DLNA service has booted, and the
 * last device pushed to. Setters are synchronized on the class, while most getters read the fields
 * without locking. The pushed-device methods tie this state to DeviceManager's DMR map and to
 * default SharedPreferences. setLastPushDMR persists a device's UDN, and getLastPushDMR later maps
 * that UDN back to whatever device ID currently carries it.
 */
package com.huawei.android.ttshare.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.device.Device;
import com.huawei.android.ttshare.device.DeviceManager;
import com.huawei.android.ttshare.service.MyBroadcastReceiver;

import java.util.ArrayList;

public class GlobalVariables {
    
    /**
     * Evaluates to 1800, written as 30 times 60.
     */
    public static final int MIN_RELOGIN_TIME = 30 * 60;
    public static final boolean IS_APPLY_CLOUD = false;
    public static final boolean IS_APPLY_WIFI_AP = false;
    public static final boolean IS_FAVORITE_ENABLE = false;
    public static final boolean IS_TIANJIN_MODE = false;
    
    public static boolean IN_HOME = false;
    public static boolean IS_SHARE_ENABLE = false;
    public static int FROM_MODULE = 0;
    public static boolean IS_FIRST_ONCREAT = true;
    public static int SCREEN_WIDTH = 0;
    public static int SCREEN_HEIGHT = 0;
    public static int DENSITY_DPI = 0;
    public static float DENSITY = 0;
    public static boolean IS_CHANGE_LANGUAGE = false;
    public static boolean isHomePressed = false;
    /**
     * Stays null until setReceivers is called; getReceivers returns the caller's list reference as
     * it was passed in.
     */
    private static ArrayList<String> receivers;
    private static String currentReceiver;

    public static final int MAIN_ACTIVITY_NOTIFICATION_ID = 19890831;
    public static final int RES_ARRAY_CNAMES = R.array.channels;
    public static final int RES_ARRAY_CIDS = R.array.top_cids_sjdx;

    public static ArrayList<String> getReceivers() {
        return receivers;
    }

    public synchronized static void setReceivers(ArrayList<String> receivers) {
        GlobalVariables.receivers = receivers;
    }

    public static String getCurrentReceiver() {
        return currentReceiver;
    }

    public synchronized static void setCurrentReceiver(String currentReceiver) {
        GlobalVariables.currentReceiver = currentReceiver;
    }

    /**
     * Holds the callback target that MyBroadcastReceiver code can reach through getActivity; null
     * until set.
     */
    private static MyBroadcastReceiver.CallBackActivity activity = null;

    public synchronized static void setActivity(
            MyBroadcastReceiver.CallBackActivity activity) {
        GlobalVariables.activity = activity;
    }

    public static MyBroadcastReceiver.CallBackActivity getActivity() {
        return activity;
    }

    public final static String CAMERA_NORMAL = "camera_normal";
    public final static String CAMERA_FROM_PHOTO = "camera_from_photo";
    public final static String CAMERA_FROM_VIDEO = "camera_from_video";
    /**
     * Starts at CAMERA_NORMAL, so getCameraFromMediaContent reports that value until a setter call
     * changes it.
     */
    private static String mCameraFromMediaContentType = CAMERA_NORMAL;

    public synchronized static void setCameraFromMediaContent(String cameraFromMediaContentType) {
        mCameraFromMediaContentType = cameraFromMediaContentType;
    }

    public static String getCameraFromMediaContent() {
        return mCameraFromMediaContentType;
    }

    private static boolean APP_RUNNING_FLAG = false;
    
    private static boolean mCurrentDeviceDown = false;
    /**
     * Last pushed device ID, or -1 before any set or successful lookup; getLastPushDMR falls back
     * to this value when no device matches.
     */
    private static int mOtherDeviceID = -1;
    /**
     * Used as the key in default SharedPreferences under which the last pushed device's UDN is
     * stored.
     */
    private static String LAST_DMR_UDN = "last dmr und";

    /**
     * Volatile and also read and written inside synchronized methods, so a boot flag set on one
     * thread is seen by readers on others.
     */
    private static volatile boolean mIsDLNABooted = false;

    public synchronized static void setDlnaServiceBooted(boolean isBooted) {
        mIsDLNABooted = isBooted;
    }

    public synchronized static boolean getDlnaServiceBooted() {
        return mIsDLNABooted;
    }

    public static boolean isAPP_RUNNING_FLAG() {
        return APP_RUNNING_FLAG;
    }

    public synchronized static void setAPP_RUNNING_FLAG(boolean aPP_RUNNING_FLAG) {
        APP_RUNNING_FLAG = aPP_RUNNING_FLAG;
    }

    /**
     * Delegates to DlnaApplication.getsContext rather than tracking an activity of its own.
     */
    public static Context getgNowActivity() {
        return DlnaApplication.getsContext();
    }

    /**
     * Always caches the ID, but persists a UDN only when the ID is nonzero and present in the DMR
     * map, so an ID of 0 or an unknown ID leaves the stored UDN unchanged.
     */
    public synchronized static void setLastPushDMR(int id) {
        mOtherDeviceID = id;
        if ((id != 0) && (DeviceManager.getInstance().getDeviceDMRMap().get(id) != null)) {
            String udn = DeviceManager.getInstance().getDeviceDMRMap().get(id).getUDN();
            // A device without a UDN is stored as an empty string, so putString never receives
            // null.
            if (null == udn) {
                udn = "";
            }
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(DlnaApplication.getsContext());
            SharedPreferences.Editor edit = sp.edit();
            edit.putString(LAST_DMR_UDN, udn);
            // commit writes synchronously, so the UDN is on disk before this synchronized method
            // returns.
            edit.commit();
        }

    }

    /**
     * Reads the stored UDN, with an empty-string default when none is saved, and scans the current
     * DMR devices for one whose UDN equals it. The scan does not stop early, so if several devices
     * share the UDN the last one iterated wins. With no match, the cached mOtherDeviceID is
     * returned unchanged.
     */
    public static int getLastPushDMR() {
        final SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(DlnaApplication.getsContext());
        String lastDMR = sp.getString(LAST_DMR_UDN, "");
        // Copies the map's values into a list so the loop walks a snapshot rather than the map's
        // live view.
        ArrayList<Device> devices = new ArrayList<Device>(DeviceManager.getInstance()
                .getDeviceDMRMap().values());
        for (Device device : devices) {
            if (lastDMR.equals(device.getUDN())) {
                // Overwrites the cache, so a later call returns this ID even if the device has
                // since left the map.
                mOtherDeviceID = device.getDeviceID();
            }
        }

        return mOtherDeviceID;
    }

    public synchronized static void setmCurrentDeviceDown(boolean mCurrentDeviceDown) {
        GlobalVariables.mCurrentDeviceDown = mCurrentDeviceDown;
    }

    public static boolean ismCurrentDeviceDown() {
        return mCurrentDeviceDown;
    }

    public static boolean isIS_SHARE_ENABLE() {
        return IS_SHARE_ENABLE;
    }

    public synchronized static void setIS_SHARE_ENABLE(boolean iS_SHARE_ENABLE) {
        IS_SHARE_ENABLE = iS_SHARE_ENABLE;
    }

    public static int getFROM_MODULE() {
        return FROM_MODULE;
    }

    public synchronized static void setFROM_MODULE(int fROM_MODULE) {
        FROM_MODULE = fROM_MODULE;
    }

    public static boolean isIS_FIRST_ONCREAT() {
        return IS_FIRST_ONCREAT;
    }

    public synchronized static void setIS_FIRST_ONCREAT(boolean iS_FIRST_ONCREAT) {
        IS_FIRST_ONCREAT = iS_FIRST_ONCREAT;
    }

    public static int getSCREEN_WIDTH() {
        return SCREEN_WIDTH;
    }

    public synchronized static void setSCREEN_WIDTH(int sCREEN_WIDTH) {
        SCREEN_WIDTH = sCREEN_WIDTH;
    }

    public static int getSCREEN_HEIGHT() {
        return SCREEN_HEIGHT;
    }

    public synchronized static void setSCREEN_HEIGHT(int sCREEN_HEIGHT) {
        SCREEN_HEIGHT = sCREEN_HEIGHT;
    }

    public static int getDENSITY_DPI() {
        return DENSITY_DPI;
    }

    public synchronized static void setDENSITY_DPI(int dENSITY_DPI) {
        DENSITY_DPI = dENSITY_DPI;
    }

    public static float getDENSITY() {
        return DENSITY;
    }

    public synchronized static void setDENSITY(float dENSITY) {
        DENSITY = dENSITY;
    }

    public static boolean isIS_CHANGE_LANGUAGE() {
        return IS_CHANGE_LANGUAGE;
    }

    public synchronized static void setIS_CHANGE_LANGUAGE(boolean iS_CHANGE_LANGUAGE) {
        IS_CHANGE_LANGUAGE = iS_CHANGE_LANGUAGE;
    }

    public static boolean isHomePressed() {
        return isHomePressed;
    }

    public synchronized static void setHomePressed(boolean isHomePressed) {
        GlobalVariables.isHomePressed = isHomePressed;
    }

}
