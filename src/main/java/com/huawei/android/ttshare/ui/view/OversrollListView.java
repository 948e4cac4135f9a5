package com.huawei.android.ttshare.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * 自定义的可越界回弹的listview
 *
 */
@TargetApi(9)
public class OversrollListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * This constant is not read anywhere in this class.
     */
    public static final float FRICTION = 2.0F;

    /**
     * y轴最大越界距离的基准值，按屏幕密度缩放
     */
    private static final int MAX_Y_OVERSCROLL_DISTANCE = 100;

    /**
     * 当前状态
     */
    private State state;

    /**
     * 上次滚动的位置
     */
    private int mLastScrollY = 0;

    /**
     * 第一个可见item
     */
    private int mFirstVisibleItem = 0;

    /**
     * 最后一个可见的item
     */
    private int mLastVisibleItem = 0;

    /**
     * item总个数
     */
    private int mTotalCountItem = 0;

    private OnSmoothScrollFinishedListener mFinishedListener;
    private SmoothScrollRunnable mCurrentSmoothScrollRunnable;

    /**
     * 最大滚动时y轴上允许的距离
     */
    private int mMaxYOverscrollDistance;

    /**
     * 滚动器
     */
    private Scroller mScroller;

    private Context mContext;

    public enum State {
        RESET, OVERSCROLLING
    }

    private OnScrollListner mScrollListner;

    /**
     * state: 当前的状态
     *
     * @return 当前的状态
     */
    public State getState() {
        return state;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ListView
     */
    public OversrollListView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ListView
     */
    public OversrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ListView
     */
    public OversrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
    }

    /**
     * Init
     */
    private void init() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // Density is capped at 2, so the overscroll limit is at most 200 px. At density 1.5 it is
        // 150 px; at density 3 it is still 200 px.
        float density = ((metrics.density) > 2) ? 2 : metrics.density;
        mMaxYOverscrollDistance = (int) (MAX_Y_OVERSCROLL_DISTANCE * density);
        mScroller = new Scroller(getContext());
        // The list listens to itself to track visible rows. Outside code must use
        // setOnScrollListner, because setOnScrollListener would replace this and freeze the row
        // tracking.
        setOnScrollListener(this);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#overScrollBy(int, int, int, int, int, int, int,
     * int, boolean)
     */
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
            int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Only the first index is checked here, so at the top of the list this branch takes
        // priority over the bottom-edge branch.
        if (mFirstVisibleItem == 0) {
            // While the bounce animation runs, returning true consumes the scroll so the list does
            // not move under it.
            if (!mScroller.isFinished()) {
                /* deal with scroll event here instead */
                return true;
            } else if (deltaY > 0 && scrollY != 0) {
                // Starts a 500 ms animation from scrollY that adds -scrollY. For example, an
                // offset of -80 animates back to 0.
                mScroller.startScroll(0, scrollY, 0, -scrollY, 500);
                /* deal with scroll here instead */
                return true;
            }
        } else if (mLastVisibleItem == mTotalCountItem) {
            if (!mScroller.isFinished()) {
                return true;
            } else if (deltaY < 0 && scrollY != 0) {
                // This is the mirror case at the bottom. For example, an offset of 60 animates
                // back to 0.
                mScroller.startScroll(0, scrollY, 0, -Math.abs(scrollY), 500);
                /* deal with scroll here instead */
                return true;
            }
        }
        // For a fling past an edge, this starts a return to 0. The isFinished check stops each
        // fling frame from restarting the animation.
        if (!isTouchEvent && getScrollY() > 0) {
            if (mScroller.isFinished()) {
                mScroller.startScroll(0, getScrollY(), 0, -Math.abs(getScrollY()), 500);
            }
        } else if (!isTouchEvent && getScrollY() < 0) {
            if (mScroller.isFinished()) {
                mScroller.startScroll(0, getScrollY(), 0, Math.abs(getScrollY()), 500);
            }
        }

        // The density-scaled limit replaces the platform's maxOverScrollY.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                mMaxYOverscrollDistance, isTouchEvent);
    }

    /**
     * 根据越界的距离滚动指定的视图
     *
     * @param view
     * @param deltaY
     * @param scrollY
     * @param scrollRange
     * @param fuzzyThreshold
     * @param scaleFactor
     * @param isTouchEvent
     */
    private void overScroll(ViewGroup view, int deltaY, int scrollY, int scrollRange, int fuzzyThreshold,
            float scaleFactor, boolean isTouchEvent) {
        int deltaValue = deltaY;
        int scrollValue = scrollY;

        int currentScrollValue = view.getScrollY();

        if (!isTouchEvent && deltaValue != 0) {
            int newScrollValue = deltaValue + scrollValue;
            if (scrollY <= 0 && currentScrollValue <= 0 && currentScrollValue <= scrollY
                    && newScrollValue < (0 - fuzzyThreshold)) {

                if (currentScrollValue == 0) {
                    state = State.OVERSCROLLING;
                }

                if (state == State.OVERSCROLLING) {
                    setScrollTo(view, (int) ((newScrollValue + currentScrollValue) * scaleFactor));
                }
            } else if (scrollY >= 0 && currentScrollValue >= 0 && currentScrollValue >= scrollY
                    && newScrollValue > scrollRange + fuzzyThreshold) {

                if (currentScrollValue == 0) {
                    state = State.OVERSCROLLING;
                }

                if (state == State.OVERSCROLLING) {
                    setScrollTo(view, (int) ((newScrollValue + currentScrollValue - scrollRange) * scaleFactor));
                }
            } else if (Math.abs(newScrollValue) <= fuzzyThreshold
                    || Math.abs(newScrollValue - scrollRange) <= fuzzyThreshold) {
                reset(view, 0);
            }
        } else if (isTouchEvent && State.OVERSCROLLING == state) {
            reset(view, 0);
        }
    }

    /**
     * 平滑滚动回指定位置
     *
     * @param view the view to scroll
     * @param scrollY the y offset
     */
    private void reset(ViewGroup view, int scrollY) {
        // A running animation is stopped only when the view is already back at 0.
        if (view.getScrollY() == 0 && mCurrentSmoothScrollRunnable != null) {
            mCurrentSmoothScrollRunnable.stop();
        }

        state = State.RESET;

        int delayMillis = 0;

        int oldScrollY = view.getScrollY();
        // Nothing is posted when the view is already at the target, so the finished listener is
        // not called in that case.
        if (oldScrollY != scrollY) {
            mCurrentSmoothScrollRunnable = new SmoothScrollRunnable(oldScrollY, scrollY, 300, mFinishedListener);

            if (delayMillis > 0) {
                view.postDelayed(mCurrentSmoothScrollRunnable, delayMillis);
            } else {
                view.post(mCurrentSmoothScrollRunnable);
            }
        }
    }

    /**
     * 位置
     *
     * @param view
     * @param y
     */
    private void setScrollTo(ViewGroup view, int y) {
        int maximumPullScroll = getMaximumPullScroll();
        // The offset is clamped to plus or minus half the list height.
        view.scrollTo(0, Math.min(maximumPullScroll, Math.max(-maximumPullScroll, y)));
    }

    /**
     * 最大的拉伸位置
     *
     * @return
     */
    private int getMaximumPullScroll() {
        // For a height of 801 this gives round(400.5) = 401.
        return Math.round(getHeight() / 2f);
    }

    /**
     * 设置结束监听
     *
     * @param listener the finished listener
     */
    public void setOnSmoothScrollFinishedListener(OnSmoothScrollFinishedListener listener) {
        mFinishedListener = listener;
    }

    /**
     * set OnScrollListner
     *
     * @param listner the scroll listener
     */
    public void setOnScrollListner(OnScrollListner listner) {

        mScrollListner = listner;
    }

    /**
     *
     * 实现滚动逻辑的类
     */
    final class SmoothScrollRunnable implements Runnable {
        private final Interpolator mInterpolator;

        private final int mScrollFromY;

        private final int mScrollToY;

        private final long mDuration;

        private OnSmoothScrollFinishedListener mListener;

        private boolean mContinueRunning = true;

        private long mStartTime = -1;

        private int mCurrentY = -1;

        public SmoothScrollRunnable(int fromY, int toY, long duration, OnSmoothScrollFinishedListener listener) {
            mScrollFromY = fromY;
            mScrollToY = toY;
            mInterpolator = new DecelerateInterpolator();
            mDuration = duration;
            mListener = listener;
        }

        @Override
        public void run() {

            /**
             * Only set mStartTime if this is the first time we're starting, else actually calculate the Y delta
             */
            if (mStartTime == -1) {
                // The first frame only records the start time. Movement begins on the next frame,
                // 16 ms later.
                mStartTime = System.currentTimeMillis();
            } else {

                /**
                 * We do do all calculations in long to reduce software float calculations. We use 1000 as it gives us good accuracy and small rounding errors
                 */
                long normalizedTime = (1000 * (System.currentTimeMillis() - mStartTime)) / mDuration;
                normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

                // DecelerateInterpolator maps 0.5 to 0.75. Going from -100 to 0, deltaY is -75, so
                // the offset becomes -25.
                final int deltaY = Math.round((mScrollFromY - mScrollToY)
                        * mInterpolator.getInterpolation(normalizedTime / 1000f));
                mCurrentY = mScrollFromY - deltaY;
                // This scrolls the parent, not the list, so the parent must be a ViewGroup.
                setScrollTo((ViewGroup) OversrollListView.this.getParent(), mCurrentY);
            }

            /**
             * If we're not at the target Y, keep going...
             */
            if (mContinueRunning && mScrollToY != mCurrentY) {
                // A 16 ms delay gives roughly 60 frames per second.
                OversrollListView.this.postDelayed(this, 16);
            } else {
                if (null != mListener) {
                    mListener.onSmoothScrollFinished();
                }
            }
        }

        public void stop() {
            mContinueRunning = false;
            // Removing the pending callback means the listener is not called for a stopped
            // animation.
            OversrollListView.this.removeCallbacks(this);
        }
    }

    /**
     * scroller 结束回调
     *
     */
    public interface OnSmoothScrollFinishedListener {
        /**
         * 回调
         */
        void onSmoothScrollFinished();
    }

    @Override
    public void computeScroll() {
        // The Scroller only drives the list while it is offset. At offset 0 it is force-finished,
        // so overScrollBy stops consuming events.
        if (getScrollY() != 0) {
            if (mScroller.computeScrollOffset()) {
                int curX = mScroller.getCurrX();
                int curY = mScroller.getCurrY();
                scrollTo(curX, curY);
                // Requests another frame so computeScroll is called again until the Scroller
                // finishes.
                postInvalidate();
                awakenScrollBars();
            }
        } else {
            mScroller.forceFinished(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A new touch cancels a running bounce. Otherwise overScrollBy would keep swallowing the
        // finger's moves until the animation ends.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Interface definition for a callback to be invoked when the list or grid has been scrolly.
     */
    public interface OnScrollListner {

        /**
         * Callback method to be invoked while the list view or grid view is being scrolly. If the view is being scrolly, this method will be called before the next graphics
         * frame.
         *
         * @param view The view whose scroll state is being reported
         * @param scrollState The current scroll state. One of {@link #SCROLL_STATE_IDLE},
         * {@link #SCROLL_STATE_TOUCH_SCROLL} or {@link #SCROLL_STATE_FLING}.
         */
        public void onScrollStateChanged(AbsListView view, int scrollState);

        /**
         * Callback method to be invoked when the list or grid has been scrolly. This will be called after the scroll has completed
         * <p>
         * This callback will also be called if visible item range changes after a layout calculation. In that case, scrollState will be {@link #SCROLL_STATE_IDLE}.
         * <p>
         *
         * @param view The view whose scroll state is being reported
         * @param firstVisibleItem the index of the first visible cell (ignore if visibleItemCount == 0)
         * @param visibleItemCount the number of visible cells
         * @param totalItemCount the number of items in the list adaptor
         */
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        if (scrollState == SCROLL_STATE_IDLE) {
            mLastScrollY = 0;
        }

        if (mScrollListner != null) {
            mScrollListner.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        /**
         * 滚动事件接口给到了外部
         */
        if (mScrollListner != null) {
            // Outside listeners are called before the visible-row fields are updated.
            mScrollListner.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        mFirstVisibleItem = firstVisibleItem;

        mLastVisibleItem = firstVisibleItem + visibleItemCount;

        mTotalCountItem = totalItemCount;
    }
}
