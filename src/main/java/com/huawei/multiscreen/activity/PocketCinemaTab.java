/*
 * Embeds the pocket cinema client screen as a tab of MainHomeActivity, passing false to the base
 * constructor, and sends the tab's menu button on to the home's own menuClick.
 */
package com.huawei.multiscreen.activity;

import com.huawei.android.ttshare.ui.view.PocketCinemaClientActivityEvent;

/**
 * 口袋影院标签页：嵌入首页（MainHomeActivity）的PocketCinemaClientActivityEvent
 */
public class PocketCinemaTab extends PocketCinemaClientActivityEvent {

    private final MainHomeActivity mHome;

    public PocketCinemaTab(MainHomeActivity activity) {
        super(activity, false);
        mHome = activity;
    }

    /** The tab's menu button brings back the home's panel. */
    @Override
    public void menuClick() {
        mHome.menuClick();
    }
}
