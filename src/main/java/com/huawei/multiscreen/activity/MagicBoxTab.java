package com.huawei.multiscreen.activity;

import android.app.Activity;

import com.huawei.android.ttshare.ui.view.MagicBoxClientActivityEvent;

/**
 * The home's magic box tab: the box's photo, video and music pages built as a view embedded in
 * MainHomeActivity (not as an activity of their own).
 */
public class MagicBoxTab extends MagicBoxClientActivityEvent
{
    private final Activity mHome;

    public MagicBoxTab(Activity activity)
    {
        super(activity, false);
        mHome = activity;
    }

    /** The tab's menu button brings back the home's panel. */
    @Override
    public void menuClick()
    {
        ((MainHomeActivity) mHome).menuClick();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
}
