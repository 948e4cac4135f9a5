package com.huawei.multiscreen;

import android.content.Context;
import android.view.WindowManager;

import com.huawei.android.ttshare.app.DlnaApplication;

/**
 * The application of MyTime (the manifest's application class): the DLNA application, plus the
 * window parameters that the floating view shares across screens.
 */
public class MultiScreenApplication extends DlnaApplication {
    private WindowManager.LayoutParams mWmParams = new WindowManager.LayoutParams();

    public static Context getContext() {
        return getDlnaApplicationContext();
    }

    public WindowManager.LayoutParams getMyWmParams() {
        return mWmParams;
    }
}
