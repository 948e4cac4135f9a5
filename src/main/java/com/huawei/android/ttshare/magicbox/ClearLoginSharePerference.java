/*
 * Resets the stored login state: the disk flag, username, uid and load-by-name flag are cleared
 * both in DlnaApplication's static fields and in shared preferences, so they stay cleared after a
 * restart. isCheckedGuide is cleared in memory only.
 */
package com.huawei.android.ttshare.magicbox;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.db.SharedPreferenceManager;

public class ClearLoginSharePerference {
    public static void clearLoginDatas() {
        DlnaApplication.isHasDisk = false;
        SharedPreferenceManager.getInstance()
                .putBoolean("is_has_disk", false);

        DlnaApplication.mUserName = "";
        SharedPreferenceManager.getInstance()
                .putString("username", "");

        // clear uid
        DlnaApplication.mUid = "";
        SharedPreferenceManager.getInstance()
                .putString("uid", "");

        DlnaApplication.isLoadingByName = false;
        SharedPreferenceManager.getInstance()
                .putBoolean("loadbyname", false);
        DlnaApplication.isCheckedGuide = false;
    }
}
