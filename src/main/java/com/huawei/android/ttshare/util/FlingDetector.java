package com.huawei.android.ttshare.util;

import android.content.Context;

/**
 * The gesture detector of the remote client under the name the players import; all of it is in
 * com.huawei.remote.client.util.FlingDetector.
 */
public class FlingDetector extends com.huawei.remote.client.util.FlingDetector {

    public FlingDetector(Context context, SimpleOnFlingListener listener) {
        super(context, listener);
    }
}
