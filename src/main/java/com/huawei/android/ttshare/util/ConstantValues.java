/*
 * Holds shared constants: byte-size thresholds for image scaling, JPEG bounds, a share time value,
 * the device SDK level, filename limits, WiFi dialog codes and media-type strings such as AUDIO,
 * which CloudUtils.refreshAfterDel compares against.
 */
package com.huawei.android.ttshare.util;

import android.os.Build;

public class ConstantValues
{
    
    /**
     * 缩放程度最小的阀值为90K
     */
    public static final int IMAGE_SIZE_90K = 92160;

    /**
     * 缩放程度第二阀值为360K
     */
    public static final int IMAGE_SIZE_360K = 368640;

    /**
     * 缩放程度第一阀值512K
     */
    public static final int IMAGE_SIZE_512K = 512 * 1024;

    /**
     * 缩放程度第一阀值1M
     */
    public static final int IMAGE_SIZE_1M = 1024 * 1024;

    /**
     * 缩放程度第一阀值1M 2M
     */
    public static final int IMAGE_SIZE_2M = 1024 * 1024 * 2;

    /**
     * 缩放程度第一阀值1M 5M
     */
    public static final int IMAGE_SIZE_5M = 1024 * 1024 * 5;
    
    public static final int JPEG_SM_MAX_WIDTH = 640; 
    public static final int JPEG_SM_MAX_HEIGHT = 480;
    
    public static final int SHARE_FILE_TIME = 5 * 1000;
    
    /**
     * Read once from Build.VERSION.SDK_INT when the class initializes.
     */
    public static final int SDK_NUMBER = Build.VERSION.SDK_INT;
    
    public static final int MAX_FILENAME_LEN = 128;
    
    /**
     * MAX_FILENAME_LEN and this suffix are plain constants.
     */
    public static final String ABNORMAL_FILENAME_SUFFIX = "too_long_name";
    
    public static final String WIFI_BSSID = "wifi_bssid";
    
    public static final int WIFI_NO_DIALOG = 0x00;
    
    public static final int WIFI_MISS_DIALOG = 0x2710;
    
    public static final int WIFI_ROAMING_DIALOG = 0x2711; 
    
    //公用字符串
    public static final String VIDEO = "video";
    public static final String IMAGE = "image";
    public static final String AUDIO = "audio";
    public static final String FILE = "file";
}
