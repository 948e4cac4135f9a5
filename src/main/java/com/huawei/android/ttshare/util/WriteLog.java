/*
 * Appends timestamped text entries to one log file in a fixed folder on external storage, creating
 * the folder and file when needed and starting the file over once it grows past a size cap. The
 * single method opens, writes, flushes and closes the file on each call, so no state is kept
 * between calls. Any failure is logged and swallowed rather than thrown to the caller.
 */
package com.huawei.android.ttshare.util;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WriteLog {
    
    private static final String TAG = "IShare.WriteLog";
    private static final String LOG_FILE = "ishare.log";
    /**
     * Resolved once when the class loads, so a later change to the external storage path is not
     * picked up.
     */
    private static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static final int MAX_SIZE = 2 * 1024 * 1024;
    private static final String ERROR_LOG_DIR = "airsharing";
    
    public static void writeToFile(String logContent) {

        String logPath = SDCARD_PATH + File.separator + ERROR_LOG_DIR;
        File dir = new File(logPath);
        if (!dir.exists()) {
            dir.mkdir();
        }
        File logFile = new File(logPath + File.separator + LOG_FILE);
        FileWriter fw = null;
        SimpleDateFormat format = null;
        try {
            if (!logFile.exists()) {
                logFile.createNewFile();
            }

            // The check runs before writing, so the file can end a little above 2,097,152 bytes;
            // the next call then deletes it and starts an empty file, dropping all earlier
            // entries.
            if (logFile.length() > MAX_SIZE) {
                DebugLog.w(TAG, "the size of mediawork.log has exceeded the max-size '2M'");
                logFile.delete();
                logFile.createNewFile();
            }
            // Append mode keeps earlier entries; each entry is a timestamp line without a year,
            // followed by the content on its own line.
            fw = new FileWriter(logFile, true);
            format = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
            fw.write(format.format(new Date(System.currentTimeMillis())));
            fw.write("\n" + logContent + "\n");
            fw.flush();
        } catch (Exception e1) {
            DebugLog.e(TAG, "", e1);
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (Exception e2) {
                    DebugLog.e(TAG, "", e2);
                }
            }
        }
    }
}
