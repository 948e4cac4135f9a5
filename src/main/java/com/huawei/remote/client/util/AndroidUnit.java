package com.huawei.remote.client.util;

import android.content.Context;

/**
 * Converts pixels of this screen to density independent pixels.
 */
public class AndroidUnit {

    private static float sDensity = 1f;

    public static void init(Context context) {
        sDensity = context.getResources().getDisplayMetrics().density;
    }

    public static float px2dip(float px) {
        return px / sDensity;
    }
}
