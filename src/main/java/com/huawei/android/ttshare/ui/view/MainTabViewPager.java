/*
 * A ViewPager that logs the action and x position of every touch event, both on dispatch and on
 * handling, and otherwise leaves all paging behaviour to the ViewPager.
 */
package com.huawei.android.ttshare.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.huawei.android.ttshare.util.DebugLog;

public class MainTabViewPager extends ViewPager {
	/**
	 * One log tag used by both overrides.
	 */
	private String TAG = "IShare.View";

	public MainTabViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		DebugLog.d(TAG, " dispatchTouchEvent  -----  Action : "
				+ ev.getAction() + " X  : " + ev.getX() + " lastTouchX :"
				+ " leftShowEndPoint : ");
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		DebugLog.d(TAG, " onTouchEvent  -----  Action : " + arg0.getAction()
				+ " X  : " + arg0.getX() + " lastTouchX :" + " leftShowEndPoint : ");
		return super.onTouchEvent(arg0);
	}
}
