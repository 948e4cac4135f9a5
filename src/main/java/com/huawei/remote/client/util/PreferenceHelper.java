/*
 * Stores and reads one vibration flag in a private SharedPreferences file, fetching the
 * preferences afresh on every call so all instances share the same stored values.
 */
package com.huawei.remote.client.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
	private final static String PREFERENCE_NAME = "com.huawei.remoteclient.preference";
	private final static String KEY_ENABLE_VIBRATE = "enable_vibrate";
	private Context mContext;

	public PreferenceHelper(Context context) {
		// Only the application context is kept, so the helper does not hold on to the caller's
		// activity.
		mContext = context.getApplicationContext();
	}

	public void clear() {
		SharedPreferences prefer = mContext.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefer.edit();
		// Removes every key in the file, so isVibrateEnabled falls back to its default of true
		// afterwards.
		editor.clear();
		editor.commit();
	}

	public void setVibrateEnabled(boolean enbaled) {
		SharedPreferences prefer = mContext.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefer.edit();
		editor.putBoolean(KEY_ENABLE_VIBRATE, enbaled);
		editor.commit();
	}

	public boolean isVibrateEnabled() {
		SharedPreferences prefer = mContext.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		return prefer.getBoolean(KEY_ENABLE_VIBRATE, true);
	}
}
