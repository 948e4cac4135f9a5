/*
 * List view that forwards its touch events to an optional DragToDMRListener listener and can block
 * touch input while a caller-supplied state holds. dispatchTouchEvent checks
 * IPushListner.isCanPush and then IChangeSortState.isChanging on every event. While either returns
 * true, all events except ACTION_UP are consumed without reaching the rows or the list's own
 * scrolling. Both hooks are optional and start as null.
 */
package com.huawei.android.ttshare.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.huawei.android.ttshare.player.DragToDMRListener;

public class CustomListView extends OversrollListView {

    private IChangeSortState changeSortState;

    /**
     * 向上滑动设备中状态；
     * 
     */
    private IPushListner pushListner;
    
	
	
	DragToDMRListener.OnAdapterViewTouchListner adapterViewTouchListner;
	
	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
	}
    
	public CustomListView(Context context, AttributeSet attrs) {
		super(context,attrs);
	}
    public CustomListView(Context context) {
        super(context);
    }
    
    public interface IPushListner {
        /**
         * 用于本地视频，音频GridView有滑动时，刷新界面
         * 
         * @return
         */
        public boolean isCanPush();
    }
    
    public IPushListner getPushListner() {
        return pushListner;
    }

    public void setPushListner(IPushListner pushListner) {
        this.pushListner = pushListner;
    }

    public interface IChangeSortState {
        /**
         * 判断当前状态是否在排序中
         * 
         * @return
         */
        public boolean isChanging();
    }
    
    public IChangeSortState getChangeSortState() {
        return changeSortState;
    }

    public void setChangeSortState(IChangeSortState changeSortState) {
        this.changeSortState = changeSortState;
    }

    public void setOnAdapterViewTouchListener(DragToDMRListener.OnAdapterViewTouchListner adapterViewTouchListner){
    	this.adapterViewTouchListner = adapterViewTouchListner;
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(adapterViewTouchListner!=null){
			// The listener observes each event first, and normal list handling runs after it
			// regardless.
			adapterViewTouchListner.onAdapterViewTouch(CustomListView.this, ev);			
		}
		return super.onTouchEvent(ev);
	}
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true claims the event without dispatching it, so nothing scrolls or is
        // clicked. ACTION_UP is exempt so that a gesture in progress can still finish.
        if ((ev.getAction() != MotionEvent.ACTION_UP) && (this.pushListner != null)
                && this.pushListner.isCanPush()) {
            return true;
        }

        // The same rule applies to sorting. While isChanging is true, DOWN and MOVE are swallowed
        // and only UP reaches the normal dispatch.
        if ((ev.getAction() != MotionEvent.ACTION_UP) && (this.changeSortState != null)
                && this.changeSortState.isChanging()) {
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }
}
