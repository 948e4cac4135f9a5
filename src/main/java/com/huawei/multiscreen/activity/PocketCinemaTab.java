package com.huawei.multiscreen.activity;

import com.huawei.android.ttshare.ui.view.PocketCinemaClientActivityEvent;

/**
 * 口袋影院标签页：嵌入首页（MainHomeActivity）的PocketCinemaClientActivityEvent
 */
public class PocketCinemaTab extends PocketCinemaClientActivityEvent {

    public PocketCinemaTab(MainHomeActivity activity) {
        super(activity, false);
    }
}
