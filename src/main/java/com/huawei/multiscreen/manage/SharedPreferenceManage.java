/*
 * Stores and reads a single first-run flag in the application's default SharedPreferences under
 * the key FIRST_TIME_ENTER.
 */
package com.huawei.multiscreen.manage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class SharedPreferenceManage {
	
	public static final String FIRST_TIME_ENTER = "first_time_enter";
	
	/**
	 * 设置是否是第一次进入
	 * 
	 * @param c
	 * @param is
	 */
	public static void setFirstTimeEnter(Context c, boolean is) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
		Editor edit = sp.edit();
		edit.putBoolean(FIRST_TIME_ENTER, is);
		// commit writes to storage before returning, so the value is persisted when this method
		// ends.
		edit.commit();
	}
	
	/**
	 * 是否是第一次进来
	 * 
	 * @param c
	 * @return
	 */
	public static boolean isFirstTimeEnter(Context c) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
		// The default is true, so a fresh install with no stored key counts as a first entry.
		return sp.getBoolean(FIRST_TIME_ENTER, true);
	}
}
