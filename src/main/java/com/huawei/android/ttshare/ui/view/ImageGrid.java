/*
 * A ListView whose touch dispatch can be held back by two optional callbacks. While either
 * callback returns true, every event except ACTION_UP is consumed here and never reaches the
 * list's own handling.
 */
package com.huawei.android.ttshare.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ImageGrid extends ListView {
	private IPushListner pushListner;
	private IChangeSortState changeSortState;

	public ImageGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IPushListner getPushListner() {
		return pushListner;
	}

	public void setPushListner(IPushListner pushListner) {
		this.pushListner = pushListner;
	}

	public IChangeSortState getChangeSortState() {
		return changeSortState;
	}

	public void setChangeSortState(IChangeSortState changeSortState) {
		this.changeSortState = changeSortState;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each half of the test passes when the event is ACTION_UP, the listener is null, or it
		// returns false, so ACTION_UP always reaches super and the list can close a gesture it
		// already began.
		if ((ev.getAction() == MotionEvent.ACTION_UP
				|| pushListner == null || !pushListner.isCanPush())
				&& (ev.getAction() == MotionEvent.ACTION_UP || changeSortState == null || !changeSortState
						.isChanging())) {
			return super.dispatchTouchEvent(ev);
		} else {
			// Returning true marks the event as consumed, so the list does not scroll or click
			// from it.
			return true;
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	public interface IPushListner {
		boolean isCanPush();
	};

	public interface IChangeSortState {
		boolean isChanging();
	}
}
