/*
 * Holds the integer codes that the transfer-record code uses as download states and as Handler
 * message "what" values. The DOWN_* values are stored on download items and also posted as message
 * codes. Status codes such as 200, 503, 505 and 520 sit beside the 300x codes for UI messages. Two
 * mutable statics count the items selected on the upload and download pages.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.fusion;

/**
 * 融合项目内全局变量类
 *
 */
public class FusionCode {
	/**
	 * NSP平台认证失败
	 */
	public static final int NSP_TS_ERROR = 109;

	/***
	 * 定义下载队列中对象的状态 *
	 */
		public static final int DOWN_CANCEL = 0; 	/* 停止 */
		/**
		 * DownloadFileRequest.onProgressChanged cancels the task of an item in DOWN_PAUSE, and
		 * posts progress only while the item is in DOWN_PROCESSING.
		 */
		public static final int DOWN_PROCESSING = 1; /* 下载中 */
		public static final int DOWN_WAIT = 2; 	/* 等待下载 */
		public static final int DOWN_PAUSE = 3; 	/* 暂停 */
		public static final int DOWN_FAIL = 4; 	    /* 下载失败 */
		public static final int DOWN_SUCCESS = 5; 	/* 下载成功 */
		public static final int DOWN_INIT = 6; 		/* 下载初始化 */
		public static final int DOWN_DELETE = 7; /* 下载删除 */
		public static final int DOWN_RECEIVE_MESSAGE = 6;
	public static final int GET_IMAGE_ICON_DOWNURL_FAIL = 15;

	/**
	 * 存储空间不足
	 */
	public static final int LOW_MEMORY  = 1014;
	public static final int SERVEROK = 200; //服务器OK
	/**
	 * GetFileInfoRequest.onError passes any 5xx code on as NETWORK_BUSY, and every other code as
	 * NETWORK_ERROR.
	 */
	public static final int NETWORK_BUSY = 503;	//网络忙

	public static final int MSG_NO_UPLOAD = 8888;
	/**
	 * These counters are mutable and shared by every class that reads them, and nothing here
	 * synchronizes them.
	 */
	public static int uploadSelectNum = 0;			     // 上传页面选择个数
	public static int downloadSelectNum = 0; 		     //  下载页面选择个数

	/**
	 * 无SD卡
	 */
	public static final int NO_SDCARD = 1016;

	/**
	 * 统一定义Handler消息接收状态码
	 */
	public final static int NETWORK_ERROR = 505; // 本地连接错误
	public final static int UPDATE_URL_ERROR = 1020; // 统一取url失败错误
	public final static int VERIFY_CODE = 900; // 连续登录失败次数判断
	public final static int DOWN_DEFAULT_CALLBACK = 901;

	/**
	 * DownloadFileRequest.onTimeOut sends this code whatever code it received.
	 */
	public static final int NETWORK_TIMEOUT_ERROR = 520;

	/**
	 * The UI message codes run from 3001 to 3008, clear of the state and status codes above.
	 */
	public static final int MESSAGE_DOWNLOAD_SELECTNUM = 3001; // 下载页面选择个数改变
	public static final int MESSAGE_DOWNLOAD_PAGE_CHANGE = 3002; // 下载页面切换删除监听
	public static final int MESSAGE_DOWNLOAD_DIALOG_SHOW = 3003; // 下载页面对话框显示
	public static final int MESSAGE_UPLAOD_SELECTNUM = 3004; // 上传页面选择个数改变
	public static final int MESSAGE_UPLOAD_PAGE_CHANGE = 3005; // 上传页面切换删除监听
	public static final int MESSAGE_UPLAOD_DIALOG_SHOW = 3006; // 上传页面对话框显示
	public static final int MESSAGE_TITLE_BACKGROUND_CHANGE = 3007;
	public static final int MESSAGE_UPDATE_DOWNLOAD_NUM = 3008;
}
