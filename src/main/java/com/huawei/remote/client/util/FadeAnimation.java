package com.huawei.remote.client.util;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Fades an image in and out. When hidden, the image takes the visibility given to the constructor
 * (View.INVISIBLE or View.GONE).
 */
public class FadeAnimation {

    private static final long FADE_DURATION = 300L;

    private ImageView mImageView;

    private int mHideVisibility;

    private boolean mShown;

    private Runnable mHideRunnable;

    public FadeAnimation(Activity activity, ImageView imageView, int hideVisibility) {
        mImageView = imageView;
        mHideVisibility = hideVisibility;
        mShown = imageView.getVisibility() == View.VISIBLE;
    }

    public boolean isShown() {
        return mShown;
    }

    public void smoothShow() {
        mShown = true;
        mImageView.clearAnimation();
        mImageView.setVisibility(View.VISIBLE);
        Animation anim = new AlphaAnimation(0f, 1f);
        anim.setDuration(FADE_DURATION);
        mImageView.startAnimation(anim);
    }

    public void smoothHide() {
        mShown = false;
        mImageView.clearAnimation();
        Animation anim = new AlphaAnimation(1f, 0f);
        anim.setDuration(FADE_DURATION);
        // The image keeps showing while it fades, and takes the hidden visibility once faded
        // (unless it was shown again meanwhile).
        mImageView.removeCallbacks(mHideRunnable);
        mHideRunnable = new Runnable() {
            @Override
            public void run() {
                if (!mShown) {
                    mImageView.setVisibility(mHideVisibility);
                }
            }
        };
        mImageView.postDelayed(mHideRunnable, FADE_DURATION);
        mImageView.startAnimation(anim);
    }
}
