package com.huawei.android.ttshare.ui.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * The picture coming back down from the top when a push to a TV is pulled back to the phone: it
 * drops in from above the screen while growing from small to full size around the centre point.
 */
public class PullBackToLocalAnimation extends Animation {

    private static final float MIN_SCALE = 0.3f;

    private int mCenterX = 0;

    private int mCenterY = 0;

    public PullBackToLocalAnimation() {
        setFillAfter(false);
    }

    public void setCenterPoint(int width, int height) {
        mCenterX = width / 2;
        mCenterY = height / 2;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float remaining = 1.0f - interpolatedTime;
        float scale = MIN_SCALE + (1.0f - MIN_SCALE) * interpolatedTime;
        t.getMatrix().setScale(scale, scale, mCenterX, mCenterY);
        t.getMatrix().postTranslate(0, -mCenterY * 2 * remaining);
        t.setAlpha(interpolatedTime);
    }
}
