/*
 * An Activity that finishes itself in onCreate, so launching it shows no screen and simply
 * returns.
 */
package com.huawei.android.ttshare.util;

import android.app.Activity;
import android.os.Bundle;

public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
