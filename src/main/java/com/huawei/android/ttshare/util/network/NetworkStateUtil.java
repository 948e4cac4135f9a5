/*
 * Holds the system Wi-Fi service in a static field, looked up once from the application context
 * when the class is first loaded.
 */
package com.huawei.android.ttshare.util.network;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.huawei.android.ttshare.app.DlnaApplication;

/**
 * 网络状态工具
 * 
 * */
public class NetworkStateUtil
{

    private static WifiManager mWiFiManager = (WifiManager) DlnaApplication.getDlnaApplicationContext().getSystemService(
        Context.WIFI_SERVICE);
}
