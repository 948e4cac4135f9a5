/*
 * Message codes kept in separate numeric ranges: home UI 0–4, home background work 16–18, music UI
 * 32–34 and music background work 48–50. Within a group each value chains +1 from the one before
 * it, so inserting a code shifts every later one in that group.
 */
package com.huawei.android.ttshare.util;

public class MsgConstants {
	//主界面更新数目
	public static final int HOME_UI_UPDATE_COUNT = 0;
	//主界面提示dmserver为空
	public static final int HOME_UI_TIP_DMSNULL = HOME_UI_UPDATE_COUNT + 1;
	//主界面添加新设备
	public static final int HOME_UI_ADD_DEVICE = HOME_UI_TIP_DMSNULL + 1;
	//更新设备图标
	public static final int HOME_UI_UPDATE_DEVICEICON = HOME_UI_ADD_DEVICE + 1;
	//移除已下线设备
	public static final int HOME_UI_REMOVE_DEVICE = HOME_UI_UPDATE_DEVICEICON + 1;
	
	//主界面设备数据后台处理
	//计算各模块的数量
	public static final int HOME_SUB_CALCULATE_COUNT = 16;
	//添加，删除设备
	public static final int HOME_SUB_UPDATE_DEVICES = HOME_SUB_CALCULATE_COUNT + 1;
	//请求设备的内容信息
	public static final int HOME_SUB_DEVICECONTENT_COUNT = HOME_SUB_UPDATE_DEVICES + 1;
	
	//收藏列表
	public static final int MUSIC_UI_LIST_FAVORITE = 0x00000020;
    /**
     * MUSIC_UI_LIST_FAVORITE is 0x20, which is 32, so this is 33 and the play list is 34.
     */
    public static final int MUSIC_UI_ITEM_THUMB = MUSIC_UI_LIST_FAVORITE + 1;
    public static final int MUSIC_UI_PLAY_LIST = MUSIC_UI_ITEM_THUMB + 1;
    
    /**
     * 0x30 is 48, so the save and play codes are 49 and 50.
     */
    public static final int MUSIC_SUB_GETLIST_FAVORITE = 0x00000030;
    public static final int MUSIC_SUB_SAVE_FAVORITE = MUSIC_SUB_GETLIST_FAVORITE + 1;
    public static final int MUSIC_SUB_PLAY_FAVORITE = MUSIC_SUB_SAVE_FAVORITE + 1;
}
