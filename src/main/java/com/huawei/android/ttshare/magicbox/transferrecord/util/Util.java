/*
 * Static helpers for the transfer-record code: a percentage for progress, clock and date strings,
 * creation of the app's working folders, and byte counts in binary units. They keep no state
 * between calls. Only makeDir touches the file system.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.util;

import com.huawei.android.ttshare.magicbox.transferrecord.base.service.data.FileHelper;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 工具类，
 */
public class Util {

    public static final int FOLDER = 3; // 文件夹
    public static final int MOVIE = 4; // 影视
    public static final int MUSIC = 5; // 音乐
    public static final int PHOTO = 6; // 相册
    public static final int UNKNOW = 9; // 未知
    public static final int POCKETCINEMA = 20; // 电影院
    
    /**
     * 计算文件上传或下载的进度
     * @param uploadedSize 已经上传的文件大小
     * @param fileSize 所有文件的大小
     * @return 文件上传进度
     */
    public static int getProgress(long uploadedSize, long fileSize) {
        // A zero total returns 0 instead of dividing by zero. Otherwise the percentage is
        // truncated, e.g. 512 of 2048 gives 51200 / 2048 = 25.
        if (0 == fileSize) {
            return 0;
        }
        return (int) ((uploadedSize * 100) / fileSize);
    }
    
    /**
     * 获取系统时间
     * @return 格式化后只有小时和分钟的字符串
     */
    public static String getSystemTime() {
        SimpleDateFormat tempDate = new SimpleDateFormat("HH:mm");
        String datetime = tempDate.format(new Date());
        return datetime.toString();
    }
    
    /**
     * 获取当前日期MM + 天
     * @return 当前日期MM + 天
     */
    public static String getSystemDate() {
    	SimpleDateFormat tempDate = new SimpleDateFormat("MM/dd");
        String datetime = tempDate.format(new Date());
        // The current epoch milliseconds are appended after the month and day, so the result has
        // the shape month/day/millis.
        return datetime.toString() + "/" + System.currentTimeMillis();
    }
    /**
     * 创建所需文件夹
     */
    public static boolean makeDir() {
        boolean isComplete = true;
        
        File file = new File(FusionField.DOWNLOAD_PATH_SD);
        if (!FileHelper.isFileExist(file)) {
            // The &= assignments do not short-circuit, so a failed mkdirs still lets every later
            // folder be attempted while the result stays false. Folders that already exist leave
            // it true.
            isComplete &= file.mkdirs();
        }
        
        File filetemp = new File("/sdcard/MyTime/temp/");
        if (!FileHelper.isFileExist(filetemp)) {
            isComplete &= filetemp.mkdirs();
        }
        
        File fileupdate = new File("/sdcard/MyTime/update/");
        if (!FileHelper.isFileExist(fileupdate)) {
            isComplete &= fileupdate.mkdirs();
        }
        
      //针对日志文件夹创建
        File logDir = new File(FusionField.LOG_PATH);
        if (!FileHelper.isFileExist(logDir)) {
        	isComplete &= logDir.mkdirs();
        }
        
        /*
         * 创建dbank缩略图文件夹
         */
        File thumbDir = new File(FusionField.DBANK_ALBUM_THUMBAIL);
        if (!FileHelper.isFileExist(thumbDir)) {
        	isComplete &= thumbDir.mkdirs();
        }
        return isComplete;
    }
    
    /**
     * 把文件大小显示为规定的格式大小
     */
    public static String humanReadableFilesize(double size) {
        String[] units = new String[]{ "B", "KB", "MB", "GB", "TB", "PB" };
        
        double mod = 1024.0;
        int i = 0;
        // Divides by 1024 until the value is under 1024, stepping one unit each time. For example,
        // 1536 becomes 1.5 at index 1.
        while (size >= mod) {
            size /= mod;
            i++;
        }
        BigDecimal size_object = new BigDecimal(size);
        // The value is rounded half up to two places and then printed as a double, so trailing
        // zeros drop. For example, 1536 gives "1.5KB" and 1048576 gives "1.0MB".
        return Double.valueOf(size_object.setScale(2, BigDecimal.ROUND_HALF_UP)
                .doubleValue())
                + units[i];
    }
}
