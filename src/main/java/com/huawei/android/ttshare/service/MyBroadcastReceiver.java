/*
 * Declares a broadcast receiver whose onReceive reads the incoming intent's action and takes no
 * further step, plus a callback interface for a flag-and-intent event and for Wi-Fi connect and
 * loss notices.
 */
package com.huawei.android.ttshare.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * 
 * DOC描述:接收广播消息类
 */
public class MyBroadcastReceiver extends BroadcastReceiver{
	private static final String TAG = "IShare.Cloud.MyBroadcastReceiver";
	private ArrayList<String> delList;
	/**
	 * 
	 * DOC描述:接口回调接口类
	 */
	public interface CallBackActivity{
		void doActivity(int flag, Intent intent);
		void wifiIsConnect();
		void wifiIsLost();
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
	}
	
}
