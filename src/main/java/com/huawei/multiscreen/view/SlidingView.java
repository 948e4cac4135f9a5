/*
 * A ViewGroup that holds one FrameLayout, mContainer, and slides it by scrolling itself: a
 * negative scrollX moves the content right and uncovers whatever lies behind this view. Content
 * views from setContentView go into mContainer, and the last of them acts as a black board that is
 * shown while scrollX is negative and hidden otherwise. Touches feed a GestureDetector, whose
 * onFling opens or closes the drawer through showLeftView and showRightView. Those methods start a
 * 500 ms Scroller run that computeScroll plays out frame by frame, and they report the new state
 * to OnSlidingListener. An optional onDragListener can block all touch delivery.
 */
package com.huawei.multiscreen.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.huawei.multiscreen.bean.Constance;
import com.huawei.mytime.R;

public class SlidingView extends ViewGroup implements GestureDetector.OnGestureListener
{

    /**
     * Fling speed thresholds in pixels per second, the unit GestureDetector reports velocity in;
     * the negative value applies to leftward flings.
     */
    private static final int TRACE_VELOCITY = 700; // 跟踪快慢的速度

    private static final int RETRORSE_TRACE_VELOCITY = -700;

    private static final int TRACE_DISTANCE = 100;

    /** 正在同步 */
    private boolean isInSync;

    /** Tab ID */
    private int currentTab;

    private int currentTabItemPosition;

    private OnSlidingListener slidingListener;

    private onDragListener dragListener;

    /** 内容容器 */
    private FrameLayout mContainer;

    /** 照片 */
    private View mPhotoView;

    /** 抽屉 */
    private View mLeftView;

    /** 手势 */
    private GestureDetector gestureDetector;

    /** 黑幕板，取 mContainer 的最后一个子 View */
    private View blackBoard;

    /** 最小滑动距离 */
    private int mTouchSlop;

    /** 最后一次触屏X轴坐标 */
    private float mLastTouchX;

    /** 最后一次触屏Y轴坐标 */
    private float mLastTouchY;

    /** 是否正在拖动 */
    private boolean mIsDragging;

    /** 是否左弹出显示 */
    private boolean mIsLeftShow;

    /** 是否右弹出显示 */
    private boolean mIsRightShow;

    /** 黑幕板透明度 */
    private int blackBoardAlphaValue;

    /** 将 mContainer 移动到指定位置的滚动器 */
    private Scroller mScroller;

    private VelocityTracker mVelocityTracker;

    /** TAB栏是否可以拖动 */
    private boolean mRemoteTabCanDrag;

    /**
     * 初始化函数
     */
    public SlidingView(Context context)
    {
        super(context);
        init();
    }

    public SlidingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public SlidingView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    /** @see ViewGroup#onMeasure(int, int) */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // mContainer gets the same specs as this view, so it takes the full size; this view's own
        // size comes from View's default sizing in super.onMeasure.
        mContainer.measure(widthMeasureSpec, heightMeasureSpec);

    }

    /** @see ViewGroup#onLayout(boolean, int, int, int, int) */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        final int width = r - l;
        final int height = b - t;
        // The container always fills this view from its origin; sliding is done by scrolling this
        // view, not by moving the container.
        mContainer.layout(0, 0, width, height);

    }

    /** 初始化 */
    private void init()
    {
        mContainer = new FrameLayout(getContext());
        mContainer.setBackgroundResource(R.drawable.bg_sliding_view);
        // The 32 px left padding matches SlidingContainer's negative 32 px margin, so padded
        // content lines up with the parent's left edge.
        int paddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 32,
                getContext().getResources().getDisplayMetrics());

        mContainer.setPadding(paddingLeft, 0, 0, 0);

        /** 创建滑动对象 */
        mScroller = new Scroller(getContext());

        /** 获取ViewConfig */
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        // super.addView attaches the container as the sole direct child; content views go into
        // mContainer instead.
        super.addView(mContainer);
        gestureDetector = new GestureDetector(getContext(), this);
    }

    /**
     * 添加MainView
     *
     * @param content
     */
    public void setContentView(View[] content)
    {
        // Replaces all content. blackBoard is cleared so the next lookup takes the new last child.
        // content must not be null.
        if (mContainer.getChildCount() > 0)
            mContainer.removeAllViews();
        blackBoard = null;

        for (int i = 0; i < content.length; i++)
        {
            mContainer.addView(content[i]);
        }
    }

    /** 只显示指定位置的视图，其余隐藏 */
    public void changeContentView(int posIndex)
    {

        // posIndex must be a valid child index, because getChildAt returns null otherwise. The
        // black board, as the last child, is also set GONE here unless it is posIndex;
        // onScrollChanged shows it again once scrollX turns negative.
        mContainer.getChildAt(posIndex).setVisibility(View.VISIBLE);
        for (int i = 0; i < mContainer.getChildCount(); i++)
        {
            if (i != posIndex)
                mContainer.getChildAt(i).setVisibility(View.GONE);
        }

    }

    /** @see ViewGroup#scrollTo(int, int) */
    @Override
    public void scrollTo(int x, int y)
    {
        super.scrollTo(x, y);
    }

    /**
     * 添加绘制Animation
     *
     * @see android.view.ViewGroup#computeScroll()
     */
    @Override
    public void computeScroll()
    {
        // Called during drawing. Each pass moves the scroll one step along the Scroller and
        // invalidates, so another pass follows until the run finishes.
        if (!mScroller.isFinished())
        {
            if (mScroller.computeScrollOffset())
            {
                final int oldX = getScrollX();
                final int oldY = getScrollY();
                final int x = mScroller.getCurrX();
                final int y = mScroller.getCurrY();
                if (oldX != x || oldY != y)
                {
                    scrollTo(x, y);
                }
                awakenScrollBars();
                invalidate();
            }
        }
    }

    /** @see ViewGroup#onInterceptTouchEvent(MotionEvent) */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        final int action = ev.getAction();
        final float x = ev.getX();
        final float y = ev.getY();

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
            {
                // Records where each gesture starts and resets dragging; the intercept decision
                // itself is left to ViewGroup's default.
                mLastTouchX = x;
                mLastTouchY = y;

                mIsDragging = false;
                break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setInSync(boolean isInSycn)
    {
        this.isInSync = isInSycn;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // While a drag listener is set and isCanDrag returns false, each event is claimed and
        // dropped here, so neither this view, its detector nor any child sees it.
        if (dragListener != null)
        {
            if (!dragListener.isCanDrag())
                return true;
            else
                return super.dispatchTouchEvent(ev);
        }
        else
            return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The detector sees each event that reaches this method before the keep-or-release
        // decision below.
        gestureDetector.onTouchEvent(event);
        // Touches left of the content (on the left view, also under the container's padding) are
        // not kept, so the left view still gets them.
        return event.getX() + getScrollX() >= mContainer.getPaddingLeft();

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        // The black board is found lazily as the container's last child. With an empty container
        // it stays null and the visibility steps are skipped.
        if (blackBoard == null)
        {
            blackBoard = mContainer.getChildAt(mContainer.getChildCount() - 1);
        }

        // scrollX >= 0 means the drawer is closed, so the board is hidden; any leftward offset
        // shows it.
        if (getScrollX() >= 0)
        {
            if ((blackBoard != null) && (blackBoard.getVisibility() == View.VISIBLE))
            {
                blackBoard.setVisibility(View.GONE);
            }
        }
        else
        {
            if ((blackBoard != null) && (blackBoard.getVisibility() == View.GONE))
                blackBoard.setVisibility(View.VISIBLE);
        }

        super.onScrollChanged(l, t, oldl, oldt);

    }

    private int getLeftViewWidth()
    {
        // Returns 0 when no left view is set or when it has not been laid out yet.
        return mLeftView == null ? 0 : mLeftView.getWidth();
    }

    @SuppressWarnings("unused")
    private int getPhotoViewWidth()
    {
        return mPhotoView == null ? 0 : mPhotoView.getWidth();
    }

    public View getPhotoView()
    {
        return mPhotoView;
    }

    public void setPhotoView(View rightView)
    {
        this.mPhotoView = rightView;
    }

    public View getLeftView()
    {
        return mLeftView;
    }

    public void setLeftView(View leftView)
    {
        mLeftView = leftView;
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        // A rightward fling faster than 700 px/s opens the drawer, and a leftward one faster than
        // 700 px/s closes it. A slower fling above -700 px/s on tab 0 with the drawer closed only
        // reports onSlidingEnd(false, 0) and does not move anything.
        if (velocityX > TRACE_VELOCITY)
        {
            if (!mIsLeftShow)
            {
                showLeftView();
            }
        }
        else if (velocityX < RETRORSE_TRACE_VELOCITY)
        {
            if (mIsLeftShow)
            {
                showRightView();
            }
        }
        else if (currentTab == 0)
        {
            if ((velocityX > RETRORSE_TRACE_VELOCITY))
            {

                if (!mIsLeftShow)
                    slidingListener.onSlidingEnd(mIsLeftShow, currentTab);

            }
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {

        return false;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        return false;
    }

    public boolean getIsmIsLeftShow()
    {
        return mIsLeftShow;
    }

    public boolean getIsmIsRightShow()
    {
        return mIsRightShow;
    }

    public void setCurrentTab(int currentTab)
    {
        this.currentTab = currentTab;
    }

    public void setCurrentTabItemPosition(int currentTabItemPosition)
    {
        this.currentTabItemPosition = currentTabItemPosition;
    }

    public void setOnSlidingListener(OnSlidingListener slidingListener)
    {
        this.slidingListener = slidingListener;
    }

    public void setOnDragListener(onDragListener dragListener)
    {
        this.dragListener = dragListener;
    }

    public void setRemoteTabDragId(boolean mayBeDrag)
    {
        this.mRemoteTabCanDrag = mayBeDrag;
    }

    /** 滑翻显示左抽屉 */
    public void showLeftView()
    {
        int dx;
        // Falls back to Constance.SCREEN_WIDTH pixels, the width SlidingContainer gives the left
        // view, when that view is missing or not yet measured.
        int w = getLeftViewWidth();
        if (w == 0)
            w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, Constance.SCREEN_WIDTH,
                    getContext().getResources().getDisplayMetrics());

        int sx = getScrollX();

        dx = -w;

        // Acts only from the fully closed position, so a repeat call while open or mid-slide does
        // nothing and sends no callback. Example: w = 600 from scrollX 0 scrolls by -600 and ends
        // at -600.
        if (sx == 0)
        {
            if (blackBoard == null)
            {
                blackBoard = mContainer.getChildAt(mContainer.getChildCount() - 1);
            }
            // setContentView must have added at least one view before this runs, or blackBoard is
            // still null here.
            blackBoard.setVisibility(View.VISIBLE);
            smoothScrollTo(dx);
            mIsLeftShow = true;
            mIsRightShow = false;
            // Fires as the slide starts, not when the 500 ms run ends; slidingListener must be set
            // before this is called.
            slidingListener.onSlidingEnd(mIsLeftShow, currentTab);

        }

    }

    /** 滑翻显示右边数据 */
    public void showRightView()
    {
        int dx;
        // Reads mLeftView directly, so setLeftView must have been called first.
        int w = mLeftView.getWidth();

        int sx = getScrollX();

        // dx is the distance back to 0: from scrollX -600, dx = 600 ends the scroll at 0.
        dx = Math.abs(sx);

        // When scrollX is already 0, dx is 0, yet the state still flips to closed and the listener
        // is still called.
        if (sx >= -w)
        {
            smoothScrollTo(dx);
            mIsLeftShow = false;
            mIsRightShow = true;
            slidingListener.onSlidingEnd(mIsLeftShow, currentTab);
        }
    }

    /** 将 mContainer 移动到指定位置 */
    private void smoothScrollTo(int dx)
    {

        // 500毫秒内滑动dx,效果就是慢慢滑动
        final int duration = 500;

        final int oldX = getScrollX();
        final int oldY = getScrollY();

        // startScroll takes a distance, not a target, so the run ends at oldX + dx; the fourth
        // argument is the vertical distance, which is 0 while scrollY stays 0.
        mScroller.startScroll(oldX, oldY, dx, oldY, duration);
        // Stepping the scroller once and invalidating starts the draw passes that call
        // computeScroll.
        mScroller.computeScrollOffset();
        invalidate();

    }

    /** Implementations of scroll In/Out Animation */
    public interface OnSlidingListener
    {
        /** Slide End */
        void onSlidingEnd(boolean isLeftShow, int currentTab);

        /** Slide start */
        void onSlidingStart(boolean isLeftShow);

        /** Slide view */
        void onSliding();
    }

    /**
     * 设置绘制缓存代码 <br/>
     * 使用说明
     * <ul>
     * <li>setChildrenDrawingCacheEnabled 必须要在关联View树的时候使用。</li>
     * <li>setDrawingCacheEnabled,setWillNotDraw 可以在绘制的时候一起使用。</li>
     * <li>Bitmap bitmap = getDrawingCache() ,返回绘制后的Bitmap。</li>
     * </ul>
     * <p>
     * 只是个构想，不需要关注。
     * </p>
     */
    private void setChildrenCache()
    {
        // Walks this view's direct children, of which init adds only mContainer.
        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++)
        {

            getChildAt(i).setDrawingCacheEnabled(true);

        }

    }

    /** clear Drawing Cache */
    private void clearChildrenCache()
    {
        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++)
        {

            getChildAt(i).setDrawingCacheEnabled(false);

        }
    }

    /**
     * 设置背景的黑幕版
     *
     * @param scrollX
     */
    private void setBlackBoardBackGroud(int scrollX)
    {
        if (blackBoard == null)
        {
            blackBoard = mContainer.getChildAt(mContainer.getChildCount() - 1);
        }

        // When open, any non-negative alpha is applied. When closed, only values up to 192 are
        // applied, so a scroll past the left view's width never darkens beyond 192.
        if (mIsLeftShow)
        {
            blackBoardAlphaValue = (int) getBlackBoardAlphaValue();
            if (blackBoardAlphaValue >= 0)
                blackBoard.setBackgroundColor(Color.argb(blackBoardAlphaValue, 0, 0, 0));
        }
        else
        {
            blackBoardAlphaValue = (int) getBlackBoardAlphaValue();
            if (blackBoardAlphaValue <= 192)
                blackBoard.setBackgroundColor(Color.argb(blackBoardAlphaValue, 0, 0, 0));
        }

        // Same visibility rule as onScrollChanged: hidden at scrollX >= 0, shown when negative.
        if (scrollX >= 0)
        {
            if (blackBoard.getVisibility() == View.VISIBLE)
                blackBoard.setVisibility(View.GONE);
        }
        else
        {
            if (blackBoard.getVisibility() == View.GONE)
                blackBoard.setVisibility(View.VISIBLE);

        }

    }

    /**
     * 按左抽屉滑出的比例计算黑幕透明度
     *
     * @return float
     */
    private float getBlackBoardAlphaValue()
    {
        int blackBoardBackGroudAlpply = 192;

        // Scales 192 by how far the drawer is out. Example: scrollX -300 with a 600 px left view
        // gives 192 * 300 / 600 = 96; fully open gives 192 and closed gives 0.
        return blackBoardBackGroudAlpply * ((float) getScrollX() / -getLeftViewWidth());
    }

    public interface onDragListener
    {
        boolean isCanDrag();
    }

}
