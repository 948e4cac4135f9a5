/*
 * Image player screen that adds nothing to ImagePlayerActivity.
 */
package com.huawei.multiscreen.activity;

import com.huawei.android.ttshare.ui.ImagePlayerActivity;

public class MainImagePlayerActivity extends ImagePlayerActivity
{
}
