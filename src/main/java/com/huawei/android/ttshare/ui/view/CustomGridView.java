/*
 * Grid view that lets a DragToDMRListener touch listener observe its own touch events, and that
 * takes every move event away from its children.
 */
package com.huawei.android.ttshare.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.huawei.android.ttshare.player.DragToDMRListener;

public class CustomGridView extends OversrollGridView {
	DragToDMRListener.OnAdapterViewTouchListner adapterViewTouchListner;
	
	public CustomGridView(Context context, AttributeSet attrs) {
		super(context,attrs);
	}
	
    public void setOnAdapterViewTouchListener(DragToDMRListener.OnAdapterViewTouchListner adapterViewTouchListner){
    	this.adapterViewTouchListner = adapterViewTouchListner;
    }


	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(adapterViewTouchListner!=null){
			// The listener sees each event first. Its result has no effect, and normal grid
			// handling always follows.
			adapterViewTouchListner.onAdapterViewTouch(CustomGridView.this, ev);			
		}
		return super.onTouchEvent(ev);
	}
	
	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Claiming ACTION_MOVE means a child receives the down, then a cancel once movement
		// starts, and the grid handles the rest of the gesture.
		if(ev.getAction()==MotionEvent.ACTION_MOVE){
			return true;
		}
    	return super.onInterceptTouchEvent(ev);
    }
}
