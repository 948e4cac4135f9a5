/*
 * Keeps process-wide state and fixed paths for the transfer code: the connection timeout,
 * directories under /sdcard/MyTime, the current context, activity, timer and download handler, and
 * user and device strings. Most fields are public static and not final, so any class can reassign
 * them, and nothing here synchronizes access. getDownloadSavePath builds on getPath, which picks
 * an external storage root from the list SdCardDirUtil returns.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.fusion;

import android.app.Activity;
import android.content.Context;

import com.huawei.android.ttshare.magicbox.SdCardDirUtil;
import com.huawei.android.ttshare.magicbox.transferrecord.ui.download.DownloadHandler;

import java.util.List;
import java.util.Timer;

/**
 *融合全局变量及方法
 * 
 */
public class FusionField {
	/**
	 * 创建socket连接，连接超时的时间
	 */
	public final static int MAX_CONNECTION_TIMEOUT = 20000;// 连接超时时间
	/**
	 * 下载日志路径
	 */
	public  static String LOG_PATH = "/sdcard/MyTime/Log/";

	/**
	 * 下缩略图
	 */
	public static String DBANK_ALBUM_THUMBAIL = "/sdcard/MyTime/.mytime_album_thumbnails/";
	
	/**
	 * 默认同时下载个数
	 */
	public static int  maxDownloadCount = 3;
	
	/**
	 * 上下文
	 */
	public static Context mContext = null;
	
	/**
	 * Null until assigned elsewhere; readers must check for null before use.
	 */
	public static Activity currentActivity = null;
	
	/**
	 * A single Timer, created at class load and shared by every user of this field.
	 */
	public static Timer timer = new Timer();
	
	/**
	 * 用户帐号id
	 */
	public static String UID = "";
	
	/**
	 * sd卡是否存在
	 */
	public static boolean sdCardIsExist = true;
	
	/**
	 * Null until set elsewhere, so callers must check it before posting to it.
	 */
	public static DownloadHandler handler    = null;
	
	/**
	 * 默认缓存路径 /sdcard/MyTime/temp
	 */
	public final static String DOWNLOAD_TEMP_SD  = "/sdcard/MyTime/temp/";
	
	/**
	 * 默认下载的路径
	 */
	public static final String DOWNLOAD_PATH_SD_DEFAULT = "/sdcard/MyTime/DownLoad";

	/**
	 * 默认下载的路径
	 */
	public static String DOWNLOAD_PATH_SD = null;

	/**
	 * 版本升级文件保存目录
	 */
	public static final String UPDATE_VERSION_SAVEPATH = "/sdcard/MyTime/update/";
	
	
	/*上传的图片是否加载到 sd卡 */
	public static boolean uploadIsLoadImage;
	/**
	 * Like uploadIsLoadImage, this defaults to false until assigned.
	 */
	public static boolean downloadIsLoadImage;
	
	
	/**
	 * user agent
	 */
	public static String UA = "";
	
	public static String NSP_STATUS = "NSP_STATUS";
	
	/**
	 * 最大文件大小 默认2G
	 */
	public static long uploadFileMaxSize = 2L * 1024 * 1024 * 1024;
	
	/**
	 * Empty until filled elsewhere.
	 */
	public static String deviceInfo = "";
	
	/**
	 * 获取下载的路径
	 * 
	 * @return
	 */
	public static String getDownloadSavePath() {
				// Appends "/MyTime/download" to the root that getPath chose; when getPath finds no
				// root, the result is just "/MyTime/download".
				return getPath() + "/MyTime/download";
				
	}
	
	/**
	 * 从sd卡配置中得到路径
	 */
	public static String getPath() {
		// Starts as an empty string, which is returned when the list is null, empty or has more
		// than two entries.
		String filepath = new String();
		List<String> pathList = SdCardDirUtil.getAllExterSdcardPath();
		if (pathList != null) {
			// With one root that root is used; with two the second is used, so [A, B] gives B.
			if (pathList.size() == 1) {
				filepath = pathList.get(0);
			}
			if (pathList.size() == 2) {
				filepath = pathList.get(1);
			}
		}
			
		return filepath;
	}
}
