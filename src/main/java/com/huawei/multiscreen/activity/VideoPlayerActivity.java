/*
 * Uses NativePlayerActivity's behaviour unchanged, under this package's class name.
 */
package com.huawei.multiscreen.activity;

import com.huawei.android.ttshare.ui.NativePlayerActivity;

public class VideoPlayerActivity extends NativePlayerActivity{

}
