package com.huawei.android.ttshare.listener;

import android.view.animation.Animation;

/**
 * Animation listener for leaving edit mode: callers override only onAnimationEnd.
 */
public abstract class CancelEditAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
