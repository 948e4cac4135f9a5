/*
 * ViewPager that stops claiming touches for paging while the hosting activity reports a floating
 * view. It also lets a listener observe every touch event before normal dispatch. The constructor
 * casts the context to Activity, so the pager must be inflated with an activity context. Both
 * overrides catch IllegalArgumentException from the pager and report the event as consumed.
 */
package com.huawei.android.ttshare.ui.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.huawei.android.ttshare.ui.PlayListActivity;
import com.huawei.android.ttshare.ui.fragment.HomeActivity;

public class HandlerEventViewPager extends ViewPager {

    private OnDispatchTouchEventListner interceptTouchEventListner;
    Activity activity;

    public HandlerEventViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.activity = (Activity) context;
    }

    public void setOnInterceptTouchEventListner(OnDispatchTouchEventListner listner) {
        this.interceptTouchEventListner = listner;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if (activity instanceof HomeActivity) {
                HomeActivity homeActivity = (HomeActivity) activity;
                // Returning false leaves the gesture to the children, so the pager cannot be
                // swiped while hasViewFloat (HomeActivity) or isViewFloat (PlayListActivity) is
                // true. In any other activity the pager behaves as usual.
                if (homeActivity.hasViewFloat()) {
                    return false;
                }
            } else if (activity instanceof PlayListActivity) {
                PlayListActivity homeActivity = (PlayListActivity) activity;
                if (homeActivity.isViewFloat()) {
                    return false;
                }
            }
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // After printing the stack trace, the event is reported as handled so that dispatch
            // carries on.
            return true;
        }
    }

    public interface OnDispatchTouchEventListner {
        public void onDispatchTouchEvent(MotionEvent ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            if (this.interceptTouchEventListner != null) {
                // The listener set through setOnInterceptTouchEventListner sees every event
                // dispatched to the pager, before its children do, and cannot stop it.
                this.interceptTouchEventListner.onDispatchTouchEvent(ev);
            }
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return true;
        }
    }

}
