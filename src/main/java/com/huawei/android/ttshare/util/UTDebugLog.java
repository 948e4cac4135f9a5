/*
 * Writes timestamped unit-test trace lines to a fixed file on external storage through one static
 * FileWriter. getInstance opens the writer on its first call, and until then every write method
 * returns without writing. Each line ends in CRLF and is flushed at once.
 */
package com.huawei.android.ttshare.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * description: UT 的log类
 */
public class UTDebugLog {
    private static final String TAG = "IShare.Log";
    private static FileWriter UTlogFileStream = null;
    private static UTDebugLog UTDebug = null;
    
    
    public static UTDebugLog getInstance() {
        
        if(UTDebug == null) {
            UTDebug = new UTDebugLog();
            
            String filename = "/mnt/sdcard/UTlog.txt";
            File file = new File(filename);
            boolean isExist = file.exists();
            try {
                if (!isExist) {
                    file.createNewFile();
                }
                // FileWriter without append truncates the file, so each new instance starts an
                // empty log.
                UTlogFileStream = new FileWriter(filename);
            } catch (IOException e) {
                DebugLog.w(TAG, "", e);
            }
        
        }

        return UTDebug;
    }
    public static void destroyInstance() {
        try {
            if (UTlogFileStream != null) {
                UTlogFileStream.close();
            }
        } catch (IOException e) {
            DebugLog.w(TAG, "", e);
        }
        UTDebug = null;
    }
    public static void writeUTLog(String tag, String method, String msg) {
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String ly_time = sdf2.format(new Date());
        try {
            if (UTlogFileStream == null) {
                return;
            }
            UTlogFileStream.write("UT:"+tag+"     method:"+method+"    Time:"+ly_time+"    msg:"+msg+"\r\n");
            UTlogFileStream.flush();
        } catch (IOException e) {
            DebugLog.w(TAG, "", e);
        }
        
    }
    /**
     * The TAG parameter shadows the static TAG, so an I/O failure here is logged under the
     * caller's tag.
     */
    public static void writeUTLogBegin(String TAG, String method){
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String ly_time = sdf2.format(new Date());
        try {
            if (UTlogFileStream == null) {
                return;
            }
            UTlogFileStream.write("UT:"+TAG+"     method:"+method+"    Time:"+ly_time+"    instance:begin\r\n");
            UTlogFileStream.flush();
        } catch (IOException e) {
            DebugLog.w(TAG, "", e);
        }
    }
    public static void writeUTLogEnd(String TAG, String method){
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String ly_time = sdf2.format(new Date());
        try {
            if (UTlogFileStream == null) {
                return;
            }
            UTlogFileStream.write("UT:"+TAG+"     method:"+method+"    Time:"+ly_time+"    instance:end\r\n");
            UTlogFileStream.flush();
        } catch (IOException e) {
            DebugLog.w(TAG, "", e);
        }
        
    }
}
