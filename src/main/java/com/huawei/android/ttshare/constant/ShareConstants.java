/*
 * Holds two public string constants: an app key and an app ID.
 */
package com.huawei.android.ttshare.constant;

public class ShareConstants
{
	public static final String WeiboAppKey = "YOUR_WEIBO_APP_KEY";
	public static final String WXAppId = "YOUR_WX_APP_ID";
}
