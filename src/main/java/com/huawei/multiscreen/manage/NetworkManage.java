/*
 * Reports which network links are up as a bit mask, built from the states of the Wi-Fi and mobile
 * NetworkInfo objects that ConnectivityManager returns.
 */
package com.huawei.multiscreen.manage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;

/**
 * 
 * 网络
 * 
 * 
 */
public class NetworkManage {
	 //wifi
    public static final int NETWORK_WIFI_BIT = 0x01;
    
    //2g 3g 4g
    public static final int NETWORK_MOBILE_BIT = 0x02;
    
    /**
     * 网络连接类型的判断方法
     * 
     * @param mContext
     * @return
     */
    public static int getNetworkState(Context mContext) {
        // 获得ConnectivityManager对象
        ConnectivityManager connMgr = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取ConnectivityManager对象对应的NetworkInfo对象
        // 获取WIFI连接的信息
        State wifiState = connMgr.getNetworkInfo(
                ConnectivityManager.TYPE_WIFI).getState();
        // 获取移动数据连接的信息
        State mobileState = connMgr.getNetworkInfo(
                ConnectivityManager.TYPE_MOBILE) == null ? null : connMgr.getNetworkInfo(
                ConnectivityManager.TYPE_MOBILE).getState();
        // 判断当前所属的网络类型，并设置相应的state值
        
        int state = 0x00;
        
        // A link that is still connecting counts as up, so Wi-Fi in the middle of negotiating
        // already sets bit 0x01.
        if (wifiState == State.CONNECTED || wifiState == State.CONNECTING) {
        	state |= NETWORK_WIFI_BIT;
        }
        
        // mobileState is null when the device has no mobile NetworkInfo; the comparisons then fail
        // and the mobile bit stays clear.
        if (mobileState == State.CONNECTED
                || mobileState == State.CONNECTING) {
        	state |= NETWORK_MOBILE_BIT;
        }
        
       // Both bits can be set together: Wi-Fi and mobile both up gives 0x01 | 0x02 = 0x03, and
       // neither up gives 0.
       return state;
    }
}
