package com.huawei.android.ttshare.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The image player's pager. Every touch goes to the player's gesture detector first; two-finger
 * events go to the pinch listener (the player's DoubleTapGestureListener); while zoomed the single-finger drag goes to the TouchListen (to
 * pan the picture) and the pager does not turn pages. Swiping can be switched off while a page
 * loads.
 */
public class CustomViewPager extends ViewPager {

    private GestureDetector mGestureDetector;

    private GestureDetector.OnDoubleTapListener mDoubleTapListener;

    private TouchListen mTouchListen;

    private boolean mZoomEnable = false;

    private boolean mSwipEnabled = true;

    public interface TouchListen {
        boolean onTouchEvent(MotionEvent event);
    }

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmGestureDetector(GestureDetector gestureDetector) {
        mGestureDetector = gestureDetector;
    }

    public void setDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        mDoubleTapListener = listener;
    }

    public void setTouchListen(TouchListen touchListen) {
        mTouchListen = touchListen;
    }

    public boolean isZoomEnable() {
        return mZoomEnable;
    }

    public void setZoomEnable(boolean zoomEnable) {
        mZoomEnable = zoomEnable;
    }

    public void setSwipEnabled(boolean enabled) {
        mSwipEnabled = enabled;
    }

    /**
     * The list behind the pages changed (a picture was deleted): any zoom of the old page is gone.
     */
    public void dataChangeObserver() {
        mZoomEnable = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(ev);
        }
        if (ev.getPointerCount() == 2 && mDoubleTapListener != null) {
            mDoubleTapListener.onDoubleTap(ev);
            return true;
        }
        if (mTouchListen != null && mTouchListen.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSwipEnabled || mZoomEnable) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSwipEnabled || mZoomEnable) {
            return false;
        }
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
