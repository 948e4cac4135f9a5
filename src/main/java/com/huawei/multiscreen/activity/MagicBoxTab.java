package com.huawei.multiscreen.activity;

import android.app.Activity;

import com.huawei.android.ttshare.ui.view.MagicBoxClientActivityEvent;

/**
 * The home's magic box tab: the box's photo, video and music pages built as a view embedded in
 * MainHomeActivity (not as an activity of their own).
 */
public class MagicBoxTab extends MagicBoxClientActivityEvent
{
    public MagicBoxTab(Activity activity)
    {
        super(activity, false);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
}
