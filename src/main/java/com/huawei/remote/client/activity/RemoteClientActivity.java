/*
 * Passes each lifecycle callback, key press and activity result of this screen on to a
 * RemoteClientActivityEvent, which also supplies the content view.
 */
package com.huawei.remote.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * The Activity of remote control client.
 * 
 */
public class RemoteClientActivity extends Activity {
    /**
     * Intent extra read in onCreate; when it is absent, the flag defaults to false.
     */
    public static final String IS_MULTISCREEN_CLIENT = "is_multiscreen_client";

    private RemoteClientActivityEvent mEventHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean bIsMultiClient = getIntent().getBooleanExtra(IS_MULTISCREEN_CLIENT,
                false);
        // The handler's onCreate runs before its content view is requested, so the view can be
        // built first.
        mEventHandler = new RemoteClientActivityEvent(this, bIsMultiClient);
        mEventHandler.onCreate();
        setContentView(mEventHandler.getContentView());
    }

    protected void onResume() {
        super.onResume();
        mEventHandler.onResume();
    }

    protected void onPause() {
        super.onPause();
        mEventHandler.onPause();
    }

    protected void onStop() {
        super.onStop();
        mEventHandler.onStop();
    }

    protected void onDestroy() {
        super.onDestroy();
        mEventHandler.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The handler alone decides whether the key is consumed, because super.onKeyDown is not
        // called.
        return mEventHandler.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the handler after the base class has handled them.
        mEventHandler.onActivityResult(requestCode, resultCode, data);
    }

}
