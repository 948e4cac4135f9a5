/*
 * Listens for Wi-Fi supplicant-connection and network-state broadcasts and turns them into
 * connected or lost handling for the app. Each handler asks WifiStateManager whether Wi-Fi is up.
 * If it is, doWifiConnected runs at once; otherwise a check is posted three seconds later and
 * doWifiLost runs only if Wi-Fi is still down, so brief drops are ignored. Connected handling
 * notifies the home activity when it is shown, starts or restarts the DLNA service by comparing
 * the stored last BSSID with the current one, then notifies listeners. Lost handling stops the
 * service and notifies listeners.
 */
package com.huawei.android.ttshare.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.huawei.android.ttshare.base.GlobalVariables;
import com.huawei.android.ttshare.listener.ListenerManager;
import com.huawei.android.ttshare.util.DLNAServiceManager;
import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.util.Util;

public class WifiStateChangeReceiver extends BroadcastReceiver{
    
    private static String TAG = "IShare.Wifi";
    
    private static final int INIT_TYPE_ALL = 1;
    
    private static final int INIT_TYPE_NOT_DMS = 2;
    
    /**
     * Delay in milliseconds (3000) before a disconnect is confirmed by re-checking the live state.
     */
    private static final int TIME_DISCONNECT_DELAYCHECK = 3 * 1000;
    
    private WifiStateManager mWifiStateManager = WifiStateManager.getInstance();
    
    /**
     * Public static switch; while it is false, onReceive ignores every broadcast.
     */
    public static boolean sEnable = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        
        String action = intent.getAction();
        DebugLog.i(TAG, "onReceive-----$" + intent);
        
        if(null == action || !sEnable){
            return;
        }
        
        if(action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)){ // wifi连接状态改变（含网络状态）
            onConnectionChanged(context, intent);
        }else if(action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){ // wifi网络状态改变（获取ip）
            onStateChanged(context, intent);
        }
    }
    
    /**
     * Same decision as the other handlers, but it does not look at any intent extra.
     */
    private void onAPStateChanged(Context context, Intent intent){
        DebugLog.i(TAG, "onAPStateChanged-----$" + intent);
        
        if(mWifiStateManager.isWifiConnected() || mWifiStateManager.isApEnabled()){
            doWifiConnected();
        }else{
            
            new Handler().postDelayed(new Runnable(){
                
                @Override
                public void run() {
                    if(!mWifiStateManager.isWifiConnected() && !mWifiStateManager.isApEnabled()){
                        doWifiLost();
                    }
                }
            }, TIME_DISCONNECT_DELAYCHECK);
        }
    }
    
    private void onConnectionChanged(Context context, Intent intent){
        DebugLog.i(TAG, "onConnectionChanged-----$" + intent);
        // Defaults to false when the extra is missing, which sends the broadcast down the delayed
        // lost path.
        boolean connected = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
        
        // The supplicant flag and the live connectivity check must both report a connection. A
        // supplicant connect before the network is up falls to the delayed check, and a later
        // NETWORK_STATE_CHANGED broadcast can still report the connection.
        if(connected && (mWifiStateManager.isWifiConnected() || mWifiStateManager.isApEnabled())){
            doWifiConnected();
        }else{
            
            // new Handler() binds to the looper of the thread running onReceive, and the runnable
            // is posted there.
            new Handler().postDelayed(new Runnable(){
                
                @Override
                public void run() {
                    // Re-checks at run time instead of trusting the broadcast, so a reconnect
                    // within the three seconds stops doWifiLost from running.
                    if(!mWifiStateManager.isWifiConnected() && !mWifiStateManager.isApEnabled()){
                        doWifiLost();
                    }
                }
            }, TIME_DISCONNECT_DELAYCHECK);
            
        }
    }
    
    private void doWifiConnected(){
        
        DebugLog.i(TAG, "doWifiConnected-----");
        
        // The activity callback runs only while an activity is registered and the home flag is
        // set; listeners are notified either way.
        if (null != GlobalVariables.getActivity() && GlobalVariables.IN_HOME) {
            GlobalVariables.getActivity().wifiIsConnect();
        }

        // 进入或停止DLNA服务 
        startDLNAServer();
        
        // Listeners are told about the connection only after the DLNA start attempt has returned.
        ListenerManager.getInstance().notifyWifiStateConnect();
    }
    
    private void doWifiLost(){
        
        DebugLog.i(TAG, "doWifiLost-----");
        
        if (null != GlobalVariables.getActivity() && GlobalVariables.IN_HOME) {
            GlobalVariables.getActivity().wifiIsLost();
        }
        
        DLNAServiceManager.stopDLNAService();
        
        ListenerManager.getInstance().notifyWifiStateLost();
    }
    
    private void onStateChanged(Context context, Intent intent) {
        DebugLog.i(TAG, "onStateChanged-----$" + intent);
        
        NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        
        // Broadcasts without network info are ignored. The info itself is not read further; the
        // decision comes from WifiStateManager.
        if (networkInfo != null) {
            if(mWifiStateManager.isWifiConnected() || mWifiStateManager.isApEnabled()){
                doWifiConnected();
                
            }else{
                new Handler().postDelayed(new Runnable(){
                    
                    @Override
                    public void run() {
                        if(!mWifiStateManager.isWifiConnected() && !mWifiStateManager.isApEnabled()){
                            doWifiLost();
                        }
                    }
                }, TIME_DISCONNECT_DELAYCHECK);
            }
        }
    }
    
    /**
     * 调用JNI层启动DLNA服务
     * 
     * @param type
     */
    private void callJniDLNAServer(int type) {
        DebugLog.d(TAG,"进入callJniDLNAServer");
        // Starts the service only when GlobalVariables reports it has not booted, so repeated
        // connected broadcasts do not start it twice.
        if (!GlobalVariables.getDlnaServiceBooted()) {
            Util.startDLNAServer();
        }
    }
    
    /**
     * Three cases by stored versus current BSSID: nothing stored, both present and different, both
     * present and equal. If a BSSID is stored but the current one is null or empty, no branch
     * matches and nothing is started.
     */
    private void startDLNAServer() {
        DebugLog.d(TAG,"开始startDLNAServer");
        // No BSSID stored yet (first run): the current BSSID is recorded after a 100 ms pause,
        // then the service is started with a type chosen from the share_on_off preference.
        if(TextUtils.isEmpty(mWifiStateManager.getLastConnectedWifiName())) {//第一次打开软件
            SystemClock.sleep(100);
            mWifiStateManager.setLastConnectedWifiName(mWifiStateManager.getConnectedWifiNameByBSSID());
            DebugLog.d(TAG,"上一次WIFI为空");
            if(!mWifiStateManager.getDmsState()){
                DebugLog.d(TAG, "不开启DMS服务");
                callJniDLNAServer(INIT_TYPE_NOT_DMS);
            }else{
                DebugLog.d(TAG, "开启DMS服务");
                callJniDLNAServer(INIT_TYPE_ALL);
            }

        }else if((!TextUtils.isEmpty(mWifiStateManager.getLastConnectedWifiName()))&&!TextUtils.isEmpty(mWifiStateManager.getConnectedWifiNameByBSSID())&&
                !mWifiStateManager.getLastConnectedWifiName().equals(mWifiStateManager.getConnectedWifiNameByBSSID())) {
            // Different access point, e.g. stored BSSID aa:.. against current bb:..: the new BSSID
            // is stored, the service is stopped, listeners hear of the change, and after 100 ms
            // the service is started with type ALL, whatever the share preference says.
            DebugLog.d(TAG, "AP不同，关掉DLNA服务.new AP" + mWifiStateManager.getConnectedWifiNameByBSSID()+ ","+mWifiStateManager.getLastConnectedWifiName());
            mWifiStateManager.setLastConnectedWifiName(mWifiStateManager.getConnectedWifiNameByBSSID());
            DLNAServiceManager.stopDLNAService();
            ListenerManager.getInstance().notifyWifiStateChanged();
            SystemClock.sleep(100);
            callJniDLNAServer(INIT_TYPE_ALL);
            ListenerManager.getInstance().notifyDLNAServiceChanging();
        }else if((!TextUtils.isEmpty(mWifiStateManager.getLastConnectedWifiName()))&&!TextUtils.isEmpty(mWifiStateManager.getConnectedWifiNameByBSSID())&&
                mWifiStateManager.getLastConnectedWifiName().equals(mWifiStateManager.getConnectedWifiNameByBSSID())) {
            // Same access point as last time: the service is started only if it is not already
            // booted, with the type taken from the share preference.
            DebugLog.d(TAG, "AP相同" + mWifiStateManager.getLastConnectedWifiName());
            if(!mWifiStateManager.getDmsState()){
                DebugLog.d(TAG, "不开启DMS服务");
                callJniDLNAServer(INIT_TYPE_NOT_DMS);
            }else{
                DebugLog.d(TAG, "开启DMS服务");
                callJniDLNAServer(INIT_TYPE_ALL);
            }
        }
    }
    

   

}
