/*
 * Adds a header view that is measured and laid out at the list's top-left, then drawn over the
 * rows after they are drawn, without being a child or list item. setPinnedHeaderView sets the view
 * and setPinnedHeaderVisible turns its drawing on or off; the caller decides when to show it.
 */
package com.huawei.android.ttshare.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView that keeps a section header view drawn at its top while the rows of that section
 * scroll under it (photo lists grouped by date).
 */
public class PinnedHeaderListView extends ListView {

    private View mHeaderView;

    private boolean mHeaderVisible;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        requestLayout();
    }

    public void setPinnedHeaderVisible(boolean visible) {
        mHeaderVisible = visible;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // Measured with the list's own specs so onLayout can use its measured size.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            // Fixed at the top-left corner; it does not move with scrolling.
            mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(android.graphics.Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderView != null && mHeaderVisible) {
            // Drawn after the rows so it covers whatever row is at the top.
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }
}
