/*
 * Hosts a side drawer. A left view of fixed width sits underneath a full-width SlidingView, which
 * is scrolled aside to reveal it. addViews, or setLeftView followed by setContentView, must run
 * first, because RelativeLayout draws later children on top and the left view has to be added
 * before the sliding view. Every other method forwards straight to the single SlidingView, which
 * holds the open/closed state, the current tab and the listeners.
 */
package com.huawei.multiscreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.huawei.multiscreen.bean.Constance;

public class SlidingContainer extends RelativeLayout
{
    /**
     * Created in the field initializer, which runs after the RelativeLayout constructor has set
     * the context, so getContext() is usable here and each container gets its own SlidingView.
     */
    private SlidingView mSlidingView = new SlidingView(getContext());

    /** 构造方法 */
    public SlidingContainer(Context context)
    {
        super(context);
    }

    /** 构造方法 */
    public SlidingContainer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /** 构造方法 */
    public SlidingContainer(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * 添加左弹出内容和主界面内容
     * @param leftView
     * @param rightView
     */
    public void addViews(View leftView, View[] rightView)
    {
        setLeftView(leftView);
        setContentView(rightView);
    }

    /**
     * 左弹出内容
     * @param view
     */
    public void setLeftView(View view)
    {
        // COMPLEX_UNIT_PX returns the value unchanged, so the drawer is exactly
        // Constance.SCREEN_WIDTH pixels wide, truncated to int.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                Constance.SCREEN_WIDTH, getContext().getResources().getDisplayMetrics());
        LayoutParams params = new LayoutParams(width, LayoutParams.MATCH_PARENT);
        addView(view, params);
        mSlidingView.setLeftView(view);
    }

    /**
     * 主界面内容
     * @param view
     */
    public void setContentView(View[] view)
    {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // A negative 32 px left margin pushes the sliding view 32 px past the parent's left edge.
        // SlidingView pads its container by the same 32 px, so the padded content still starts at
        // the parent's x = 0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 32,
                getContext().getResources().getDisplayMetrics());
        params.leftMargin = -padding;
        // mSlidingView can be attached only once, since ViewGroup.addView throws for a view that
        // already has a parent.
        addView(mSlidingView, params);
        mSlidingView.setContentView(view);
        mSlidingView.invalidate();
    }

    /** 滑翻显示左边数据 */
    public void showLeftView()
    {
        mSlidingView.showLeftView();
    }

    /** 滑翻显示右边数据 */
    public void showRightView()
    {
        mSlidingView.showRightView();
    }

    /** 是否正在同步 */
    public void setInSycn(boolean isInSycn)
    {
        mSlidingView.setInSync(isInSycn);
    }

    public boolean getIsLeftShow()
    {
        return mSlidingView.getIsmIsLeftShow();
    }

    public boolean getIsRightShow()
    {
        return mSlidingView.getIsmIsRightShow();
    }

    public void changeContentView(int selectedTabId)
    {
        mSlidingView.changeContentView(selectedTabId);
    }

    /** 当前的TAB ID */
    public void setCurrentTab(int currentTab)
    {
        mSlidingView.setCurrentTab(currentTab);
    }

    /** 当前的TAB ItemTab Position */
    public void setCurrentTabItemPosition(int currentTabItemPosition)
    {
        mSlidingView.setCurrentTabItemPosition(currentTabItemPosition);
    }

    public void setOnSlidingListener(SlidingView.OnSlidingListener slidingListener)
    {
        mSlidingView.setOnSlidingListener(slidingListener);
    }

    public void setRemoteTabDragId(boolean mayBeDrag)
    {
        mSlidingView.setRemoteTabDragId(mayBeDrag);
    }

    public void setOnDragListener(SlidingView.onDragListener onDragListener)
    {
        mSlidingView.setOnDragListener(onDragListener);
    }

}
