package com.huawei.android.ttshare.magicbox;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

public class NetworkIpUtil {
  
  /**
   * judge whether the wifi network is connected
   * @return true if wifi network connected, otherwise false
   */
  public static boolean checkNetworkStatus(final Context context) {
    // Only the Wi-Fi network is checked, so a connected mobile network still gives false.
    ConnectivityManager connectivityManager = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netWorkInfo = null;
    if (connectivityManager != null) {
      netWorkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    }
    if (netWorkInfo != null && netWorkInfo.isConnected()) {
      return true;
    }
    return false;
  }

    /**
     * get gateway ip address of the wifi network
     * @return ip string
     */
    public static String getIPAddress(Context ctx) {
        // Returns the DHCP gateway of the Wi-Fi link, not this device's own address, formatted as
        // a dotted IPv4 string.
        WifiManager wifi_service = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifi_service.getDhcpInfo();
        // The gateway's web API is on port 80 unless the setting magicbox.atp.port names another.
        int port = Integer.getInteger("magicbox.atp.port", 80);
        return Formatter.formatIpAddress(dhcpInfo.gateway) + (port == 80 ? "" : ":" + port);
        }
}
