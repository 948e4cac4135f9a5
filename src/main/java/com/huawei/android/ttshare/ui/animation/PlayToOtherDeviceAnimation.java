package com.huawei.android.ttshare.ui.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * The picture flying up off the screen when it is pushed to a TV: it rises out of the top while
 * shrinking towards the centre point and fading out. The fling's velocity makes the rise steeper.
 */
public class PlayToOtherDeviceAnimation extends Animation {

    private static final float MIN_SCALE = 0.3f;

    private int mVelocity = 0;

    private int mCenterX = 0;

    private int mCenterY = 0;

    public PlayToOtherDeviceAnimation() {
        setFillAfter(false);
    }

    public void setVelocity(int velocity) {
        mVelocity = velocity;
    }

    /**
     * The size of the view that flies: the scale is centred on its middle.
     */
    public void setCenterPoint(int width, int height) {
        mCenterX = width / 2;
        mCenterY = height / 2;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float scale = 1.0f - (1.0f - MIN_SCALE) * interpolatedTime;
        // at least the full height, more for a faster fling
        float distance = mCenterY * 2 + mVelocity * interpolatedTime;
        t.getMatrix().setScale(scale, scale, mCenterX, mCenterY);
        t.getMatrix().postTranslate(0, -distance * interpolatedTime);
        t.setAlpha(1.0f - interpolatedTime);
    }
}
