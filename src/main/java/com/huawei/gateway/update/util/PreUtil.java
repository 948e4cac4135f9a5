package com.huawei.gateway.update.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.gateway.update.UpdateConstant;

/**
 * Preferences of the update module, one preferences file per table name.
 */
public class PreUtil {
    private SharedPreferences mPreferences;

    /**
     * @param context context
     * @param table name of the preferences file, e.g. the controller's table
     */
    public PreUtil(Context context, String table) {
        mPreferences = context.getSharedPreferences(table, Context.MODE_PRIVATE);
    }

    public boolean containsKey(String key) {
        return mPreferences.contains(key);
    }

    /**
     * @return the stored value, or -1 when none is stored
     */
    public long getLong(String key) {
        return mPreferences.getLong(key, -1L);
    }

    public void saveLong(String key, long value) {
        mPreferences.edit().putLong(key, value).commit();
    }

    /**
     * The app self-update's own preferences (file UpdateConstant.UPDATE_SHARED_PERFERENCE, where
     * UpdateManager keeps the download lengths).
     */
    public static class UpdateSelf_Preferences {
        private SharedPreferences mPreferences;

        public UpdateSelf_Preferences(Context context, int mode) {
            mPreferences = context.getSharedPreferences(UpdateConstant.UPDATE_SHARED_PERFERENCE, mode);
        }

        public SharedPreferences getPreferences() {
            return mPreferences;
        }
    }
}
