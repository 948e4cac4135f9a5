/*
 * Resolves internal, external and SD card storage paths from system properties, with file-system
 * and Environment fallbacks, and reports whether an SD card is present. The static fields are
 * computed once when the class loads, in the order they are written. HAS_INTERNAL_STORAGE then
 * selects how isHasCard checks the card: through a device state file, or through Environment's
 * external storage state.
 */
package com.huawei.android.ttshare.util;

import android.os.Environment;
import android.os.SystemProperties;

import java.io.File;
import java.io.FileInputStream;

public class MemoryManager {
    
    private static final String TAG = "IShare.Memory";
    
    /*
     * 外部sd卡路径
     */
    public static final String SDCard_PATH = getExternalStoragePath();
    
    /*
     * Dlna 显示路径
     */
    public static final String SDCard_PATH_DLNA = getExternalStoragePath();
    
    private static final String KEY_INTERNAL_PATH = "persist.sys.hw_internal_path"; //内部存储路径
    private static final String KEY_EXTERNAL_PATH = "persist.sys.hw_external_path"; //外部sd卡路径
    private static final String KEY_USB_PATH = "persist.sys.hw_usb_path";           //usb路径
    
    /*
     * 内部私有数据存储区
     */
    private static final String HWUserData = getInternalStoragePath();
    
    public static final String HWUserData1 = "/HWUserData"; 
    public static final String HWUserData2 = "/data/HWUserData"; 
    
    /**
     * A non-empty property wins. Otherwise "/HWUserData" is used if it exists, and
     * "/data/HWUserData" is used without checking that it exists.
     */
    private static String getInternalStoragePath() {
        String path = "";
        if(!SystemProperties.get(KEY_INTERNAL_PATH,"").equals("")){
            path = SystemProperties.get(KEY_INTERNAL_PATH,"");
        }else {
            if(new File("/HWUserData").exists()) {
                path = HWUserData1;
            }else {
                path = HWUserData2;
            }
        }
        return path;
    }
    
    /**
     * A non-empty property wins. Otherwise the platform's external storage directory is used.
     */
    private static String getExternalStoragePath() {
        String path = "";
        //从sys.prop获得sd卡路径
        if(!SystemProperties.get(KEY_EXTERNAL_PATH,"").equals("")){
            path = SystemProperties.get(KEY_EXTERNAL_PATH,"");
        }else {
            //从环境变量获得sd卡路径
            path = Environment.getExternalStorageDirectory().getPath();
        }
        return path;
    }
    
    //用于判断是否有内部存储路径，就是有内部存储的判断
    public static final boolean HAS_INTERNAL_STORAGE = isHasInternalStorage();
    
    /**
     * Checks the path worked out at class load. It must be declared after HWUserData so that field
     * is already set when HAS_INTERNAL_STORAGE calls it. Each call checks the file again, while
     * the constant keeps the load-time result.
     */
    public static boolean isHasInternalStorage() {
        File file = new File(HWUserData);
        if(file.exists()) {
            return true;
        }
        return false;
    }

    /***
     * 判断是否有SDCard卡
     * @return
     */
    public static boolean isHasCard(){
        boolean isMounted = false;
        /*
         * 如果有内部存储，就通过外部卡状态文件判断外部sd卡是否在位
         * 否则通过Environment.getExternalStorageState()判断，
                    如果为removed、bad_removal为卡不在位、卡不可用状态
         */
        if (HAS_INTERNAL_STORAGE) {
            isMounted = readExternalSDCardState();
        }
        else {
            // Any state other than "removed" or "bad_removal" counts as present, so "unmounted" or
            // "shared" returns true.
            isMounted = !("removed".equals(Environment.getExternalStorageState())
                    || "bad_removal".equals(Environment.getExternalStorageState()));
        }
        return isMounted;
    }
    
    //外部卡状态文件
    private static final String EXTERNAL_SDCARD_STATE_FILE = "/dev/hw_extern_sdcard";
    /**
     * Reads up to two bytes, and only a first byte of '1' means a card is present. An empty file,
     * where read returns -1, gives false.
     */
    private static boolean readExternalSDCardState() {
        boolean isMounted = false;
        FileInputStream fis = null;
        // 判断存储卡状态
        try {
            fis = new FileInputStream(new File(EXTERNAL_SDCARD_STATE_FILE));
            byte[] buff = new byte[2];
            int len = fis.read(buff);
            if (len < 0) {
                return isMounted;
            }
            if ((char) buff[0] == '1') { // 有存储卡在位
                isMounted = true;
            }
        } catch (Exception e) { // cannot access hw_extern_sdcard, just error
            DebugLog.w(TAG, "", e);
            // fall back to the android API
            isMounted = Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);
            return isMounted;
        } finally {
            // The finally block closes the stream on every path, including the early returns
            // above.
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    DebugLog.w(TAG, "", e);
                }
            }
        }
        return isMounted;
    }
}
