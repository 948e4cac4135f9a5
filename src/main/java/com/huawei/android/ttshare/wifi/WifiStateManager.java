/*
 * Singleton over the system connectivity and Wi-Fi services and the default shared preferences. It
 * answers whether Wi-Fi is up, reads the current BSSID, SSID, MAC and IPv4 address, and remembers
 * the last connected BSSID. That BSSID is loaded from preferences once, in the constructor, and
 * cached. setLastConnectedWifiName changes the cache only after the preference commit succeeds, so
 * the cache and the stored value stay in step. A separate shared Wi-Fi name lives in
 * SharedPreferenceManager, and the two change checks compare the current BSSID with one stored
 * value or the other.
 */
package com.huawei.android.ttshare.wifi;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.util.Util;

public final class WifiStateManager {
    
    private static WifiStateManager instance;

    private ConnectivityManager mConnectivityManager;

    private WifiManager mWiFiManager;

    private SharedPreferences mSharedPreferences;
    
    private static final String TAG = "IShare.Wifi";

    private static final String LAST_WIFI_NAME = "LastWifiConnectedName";

    /**
     * Cached copy of the LAST_WIFI_NAME preference; despite the name, callers store a BSSID here.
     */
    private String mLastWifiConnectedName ;
    
    private static byte[] lock = new byte[0];

    /**
     * Kept in memory only and not persisted, so it is null again after a new instance is built.
     */
    private String mLastIP;

    private WifiStateManager() {
        Context appContext = DlnaApplication.getDlnaApplicationContext();    
        mConnectivityManager = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mWiFiManager = (WifiManager)appContext.getSystemService(Context.WIFI_SERVICE);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        // Empty string when nothing is stored, which the receiver treats as the first run.
        mLastWifiConnectedName = mSharedPreferences.getString(LAST_WIFI_NAME, "");
    }

    public static synchronized WifiStateManager getInstance() {
        if (null == instance) {
            instance = new WifiStateManager();
        }
        return instance;
    }
    
    /**
     * Drops the singleton; the next getInstance builds a new one and reloads the last BSSID from
     * preferences.
     */
    public static void destroyInstance(){
        instance = null;
    }

    public boolean isWifiConnected() {
        NetworkInfo networkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (null == networkInfo) {
            return false;
        } else {
            return networkInfo.isConnected();
        }
    }
    
    public String getLastConnectedWifiName(){
        return mLastWifiConnectedName;
    }
    
    public void setLastConnectedWifiName(String value){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(LAST_WIFI_NAME, value);
        // If the commit fails the cache keeps its old value, so getLastConnectedWifiName does not
        // report a name that was never stored.
        if(editor.commit()){
            mLastWifiConnectedName = value;
        }
    }
    
    public String getSharedConnectedWifiName(){
        return SharedPreferenceManager.getInstance().getString("wifi_name_shared", "");
    }
    
    public void setSharedConnectedWifiName(String value){
        // A null or empty value is stored as the empty string, so the getter never returns null.
        if (!TextUtils.isEmpty(value)) {
            SharedPreferenceManager.getInstance().putString("wifi_name_shared", value);
        } else {
            SharedPreferenceManager.getInstance().putString("wifi_name_shared", "");
        }
    }
    
    public String getConnectedWifiNameByBSSID(){
        if(null != mWiFiManager.getConnectionInfo()){
            return mWiFiManager.getConnectionInfo().getBSSID();
        }
        return null;
    }
    
    public String getConnectedWifiNameBySSID(){
        if(null != mWiFiManager.getConnectionInfo()){
            return mWiFiManager.getConnectionInfo().getSSID();
        }
        return null;
    }

    /**
     * Always false here, so getIPAddress reads the Wi-Fi connection info and the receiver depends
     * only on isWifiConnected.
     */
    public boolean isApEnabled(){
        return false;
    }
    
    public boolean getDmsState(){
       // Reads share_on_off from the default preferences and is false when the key is unset.
       return mSharedPreferences.getBoolean("share_on_off", false);
    }
    
    /**
     *检测当前连接的WIFI AP是否已经改变 
     * @return
     *true地点有变
     *false地点没有变
     */
    public boolean isAreadyChanged(){
        final String sCurWifiName =  getConnectedWifiNameByBSSID();
        // True only when both values are non-empty and differ ignoring case, e.g. "AA:01" against
        // "aa:01" gives false, and so does an empty stored name.
        return (!TextUtils.isEmpty(sCurWifiName)&&!TextUtils.isEmpty(mLastWifiConnectedName)&&
                !sCurWifiName.equalsIgnoreCase(mLastWifiConnectedName));
    }
    
    /**
     *检测当前连接的WIFI AP是否已经改变 
     * @return
     *true地点有变
     *false地点没有变
     */
    public boolean isSharedWifiAreadyChanged(){
        final String sCurWifiName =  getConnectedWifiNameByBSSID();
        String sShardWifiName = getSharedConnectedWifiName();
        // Same rule as isAreadyChanged, but against the name kept in SharedPreferenceManager
        // rather than the cached last BSSID.
        return (!TextUtils.isEmpty(sCurWifiName)&&!TextUtils.isEmpty(sShardWifiName)&&
                !sCurWifiName.equalsIgnoreCase(sShardWifiName));
    }
    
    /**
     * 获取MAC地址
     * @return
     */
    public String getMacAddress(){
        String sMacAddr = null;
        WifiInfo wifoInfo = mWiFiManager.getConnectionInfo();
        if(null != wifoInfo){
            sMacAddr = wifoInfo.getMacAddress();
            DebugLog.d(TAG, "getMacAddress:"+sMacAddr);
        }
        return sMacAddr;
    }
    
    /**
     * 获取ip地址
     * @return
     */
    public String getIPAddress() {
        String strIp = "";
        // When the Wi-Fi connection info is null the result stays the empty string.
        if (isApEnabled()) {
            strIp = Util.getWiFiAPIPv4();
        } else {
            if (null != mWiFiManager.getConnectionInfo()) {
                int ip = mWiFiManager.getConnectionInfo().getIpAddress();
                DebugLog.d(TAG, "getIPAddress:" + ip);
                strIp = intToIp(ip);
            }
        }
        return strIp;
    }

    private String intToIp(int paramInt) {
        return (paramInt & 0xFF) + "." + (0xFF & paramInt >> 8) + "."
                + (0xFF & paramInt >> 16) + "." + (0xFF & paramInt >> 24);
    }
    
    public String getLastIP(){
        return mLastIP;
    }
    
    public void setLastIP(String mIP){
        mLastIP=mIP;
    }
    
    public WifiManager getWiFiManager() {
        return mWiFiManager;
    }
}
