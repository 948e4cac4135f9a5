/*
 * Holds app-wide constants and a few mutable static fields: a notification id, two activity
 * request codes, screen metrics that stay zero until something assigns them, feature flags,
 * main-menu tab positions and update-reminder state.
 */
package com.huawei.multiscreen.bean;

/**
 * 几个常量
 * 
 * 
 */
public class Constance {
	
	//音乐播放的常驻通知
	public static final int NOTIFACTION_AUDIO_ID = 1;
	
	/**
	 * Util.startCamera uses this code and PhoChoseLeadPop's album choice uses REQUESTCODE_FOR_PATH
	 * on the same activity, so the two values must stay distinct for the result to be told apart.
	 */
	public static final int REQUSETCODE_FOR_CAMERA = 0; 
	
	public static final int REQUESTCODE_FOR_PATH = 1;
	
	/**
	 * 屏幕分辨率
	 */
	public static int SCREEN_WIDTH = 0;
	public static int SCREEN_HEIGHT = 0;
	public static int DENSITY_DPI = 0;
	
	/**
	 * 屏幕系数
	 */
	public static float DENSITY = 0 ;
	public static final int BASE_SCREEN_WIDTH = 540;
	
	
	/**
	 * 第一次进入
	 */
	public static boolean COME_IN_FIRST_TIEM = true;//第一次进入
	
	
	/** 是否支持镜像 **/

	public static final boolean IS_SUPPORT_MIRROR = false;
	
	/** 是否支持魔盒 **/
	public static final boolean IS_SUPPORT_MAGICBOX = true;
	
	/** 是否支持投影 **/
	public static final boolean IS_SUPPORT_PROJECTION = true;
	
	/**
	 * 主菜单item位置  0分享  1我的魔盒  2可选设备  3设置  4我的网盘
	 */
	public static final int I_SHARE_TAB = 0;
	public static final int MY_MAGICBOX_TAB = 1;
	public static final int REMOTE_CLIENT_TAB = 2;
	public static final int SETTING_TAB = 3;
	public static final int MY_WANGPAN_TAB = 4;
	
	/**
	 * 更新提醒
	 */
	public static int dialog_update_remind_update_check_error_version = 0 ;
	public static boolean update_not = true;
}
