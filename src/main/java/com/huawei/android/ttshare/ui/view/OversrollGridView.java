/*
 * A GridView that lets its content overscroll vertically by a density-scaled distance and pulls it
 * back with a Scroller. It registers itself as its own scroll listener to record the first
 * visible, last visible and total item positions, and forwards those callbacks to an optional
 * outside listener. overScrollBy uses the recorded positions to tell when the grid sits at its top
 * or bottom edge, and starts 500 ms Scroller runs sized to the current displacement. computeScroll
 * applies each Scroller step, and a touch-down aborts a running Scroller.
 */
package com.huawei.android.ttshare.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.GridView;
import android.widget.Scroller;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class OversrollGridView extends GridView implements OnScrollListener {

	/**
	 * Base value that init multiplies by the screen density.
	 */
	private static final int MAX_Y_OVERSCROLL_DISTANCE = 100; // 设置最大过度滚动的距离
	private OnScrollListner mScrollListner;
	/**
	 * Started in overScrollBy, stepped in computeScroll, and aborted in onTouchEvent.
	 */
	private Scroller mScroller;
	private SmoothScrollRunnable mCurrentSmoothScrollRunnable;
	private int mMaxYOverscrollDistance;
	private OnSmoothScrollFinishedListener mFinishedListener;
	private State state;
	private int mLastScrollY = 0;
	public static final float FRICTION = 2.0f;
	private Context mContext;
	private int mFirstVisibleItem = 0;
	private int mLastVisibleItem = 0;
	private int mTotalCountItem = 0;

	public static enum State {
		RESET, OVERSCROLLING
	}

	public State getState() {
		return state;
	}

	public OversrollGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init();
	}

	public OversrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public OversrollGridView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	private void init() {
		final DisplayMetrics metrics = mContext.getResources()
				.getDisplayMetrics();
		final float density = metrics.density;
		// 密度最多按2倍计算
		mMaxYOverscrollDistance = (int) ((density > 2.0f) ? 2.0f * MAX_Y_OVERSCROLL_DISTANCE
				: density * MAX_Y_OVERSCROLL_DISTANCE);
		mScroller = new Scroller(getContext());
		// Registering itself keeps the edge positions that overScrollBy reads up to date.
		setOnScrollListener(this);
	}

	public interface OnSmoothScrollFinishedListener {
		void onSmoothScrollFinished();
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// A first visible position of 0 means the top row is on screen; while a Scroller run is
		// active, returning true skips super so touch deltas cannot move the content against the
		// animation.
		if (mFirstVisibleItem == 0) {
			if (!mScroller.isFinished()) {
				return true;
			} else if (deltaY > 0) {
				if (scrollY != 0) {
					// Moves by the size of the displacement over 500 ms, for example from scrollY
					// -80 to 0.
					mScroller.startScroll(0, scrollY, 0, Math.abs(scrollY), 500);
					return true;
				}
			}
		} else if (mLastVisibleItem == mTotalCountItem) {
			if (!mScroller.isFinished()) {
				return true;
			} else if (deltaY < 0) {
				if (scrollY != 0) {
					// Mirror of the top case: from scrollY 80, a move of -80 ends at 0.
					mScroller
							.startScroll(0, scrollY, 0, -Math.abs(scrollY), 500);
					return true;
				}
			}
		}
		// For non-touch scrolls such as a fling, any remaining displacement starts a run back to
		// 0, but only when no run is already active.
		if (!isTouchEvent && getScrollY() > 0) {
			if (mScroller.isFinished()) {
				mScroller.startScroll(0, getScrollY(), 0, -Math.abs(getScrollY()), 500);
			}
		} else if (!isTouchEvent && getScrollY() < 0) {
			if (mScroller.isFinished()) {
				mScroller.startScroll(0, getScrollY(), 0, Math.abs(getScrollY()), 500);
			}
		}
		// The density-scaled limit replaces maxOverScrollY, so the framework allows at most
		// mMaxYOverscrollDistance of overscroll past either edge.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
				scrollRangeX, scrollRangeY, maxOverScrollX,
				mMaxYOverscrollDistance, isTouchEvent);
	}

	/**
	 * 重新设置 滚动的方法 滚动事件
	 * 
	 * @param view
	 *            视图
	 * @param deltaY
	 *            滚动增量
	 * @param scrollValue
	 *            滚动的值
	 * @param scrollRange
	 *            滚动范围
	 * @param fuzzyThreshold
	 *            容差范围
	 * @param scaleFactor
	 *            缩放系数
	 * @param isTouchEvent
	 *            是否是触摸事件
	 */
	private void overScroll(ViewGroup view, int deltaY, int scrollValue,
			int scrollRange, int fuzzyThreshold, float scaleFactor,
			boolean isTouchEvent) {
		int mDeltaValue = deltaY;
		int mScrollValue = scrollValue;
		final int nowScrollValue = view.getScrollY();
		if (!isTouchEvent && mDeltaValue != 0) {
			final int newScrollValue = mDeltaValue + mScrollValue;
			if (scrollValue <= 0 && nowScrollValue <= 0
					&& nowScrollValue <= scrollValue
					&& newScrollValue < 0 - fuzzyThreshold) {
				if (nowScrollValue == 0) {
					state = State.OVERSCROLLING;
				}
				if (state == State.OVERSCROLLING) {
					setScrollTo(view, (int) ((newScrollValue + nowScrollValue) * scaleFactor));
				}
			} else if (scrollValue >= 0 && nowScrollValue >= 0
					&& nowScrollValue >= scrollValue
					&& newScrollValue > scrollRange + fuzzyThreshold) {
				if (nowScrollValue == 0) {
					state = State.OVERSCROLLING;
				}
				if (state == State.OVERSCROLLING) {
					setScrollTo(view, (int) ((newScrollValue + nowScrollValue - scrollRange) * scaleFactor));
				}
			} else if (Math.abs(newScrollValue) <= fuzzyThreshold
					|| Math.abs(newScrollValue - scrollRange) <= fuzzyThreshold) {
				reset(view, 0);
			}

		} else {
			if (isTouchEvent && State.OVERSCROLLING == state) {
				reset(view, 0);
			}
		}
	}

	private void setScrollTo(ViewGroup view, int value) {
		int maxOverScroll = getMaximumPullScroll();
		// Clamps to half the view height in either direction: with height 801,
		// getMaximumPullScroll gives 401, so a value of -500 becomes -401.
		view.scrollTo(0, Math.min(maxOverScroll, Math.max(-maxOverScroll, value)));
	}

	/**
	 * 回复到初始位置
	 * 
	 * @param view
	 *            需要回复的视图
	 * @param scrollY
	 *            目标滚动位置
	 */
	private void reset(ViewGroup view, int scrollY) {
		// An earlier animation is stopped only when the view is already at rest at 0.
		if (view.getScrollY() == 0 && mCurrentSmoothScrollRunnable != null) {
			mCurrentSmoothScrollRunnable.stop();
		}
		state = State.RESET;
		final int delay = 0;
		final int scrollValue = view.getScrollY();
		// No animation is posted when the view is already at the target.
		if (scrollValue != scrollY) {
			mCurrentSmoothScrollRunnable = new SmoothScrollRunnable(
					scrollValue, scrollY, 300, mFinishedListener);
			if (delay > 0) {
				view.postDelayed(mCurrentSmoothScrollRunnable, delay);
			} else {
				view.post(mCurrentSmoothScrollRunnable);
			}
		}
	}

	final class SmoothScrollRunnable implements Runnable {
		private final Interpolator mInterpolator;
		private final int mScrollToY;
		private final int mScrollFromY;
		private final long mDuration;
		private OnSmoothScrollFinishedListener mListener;
		private boolean mContinueRunning = true;
		private long mStartTime = -1;
		private int mCurrentY = -1;

		public SmoothScrollRunnable(int fromY, int toY, long duration,
				OnSmoothScrollFinishedListener listener) {
			mScrollFromY = fromY;
			mScrollToY = toY;
			mInterpolator = new DecelerateInterpolator();
			mDuration = duration;
			mListener = listener;
		}

		@Override
		public void run() {
			// The first run only records the start time; movement begins on the next frame.
			if (mStartTime == -1) {
				mStartTime = System.currentTimeMillis();
			} else {
				// Progress in thousandths, clamped to 0..1000: with a 300 ms duration, 150 ms
				// elapsed gives 500.
				long normalizedTime = (1000 * (System.currentTimeMillis() - mStartTime))
						/ mDuration;
				normalizedTime = Math.max(
						Math.min(normalizedTime, 1000), 0);
				// Applies the decelerate curve to the full distance: from 100 to 0 at progress
				// 0.5, the curve gives 0.75, so deltaY is 75 and y becomes 25.
				final int deltaY = Math.round((mScrollFromY - mScrollToY)
						* mInterpolator.getInterpolation(normalizedTime / 1000f));
				mCurrentY = mScrollFromY - deltaY;
				setScrollTo((ViewGroup) getParent(), mCurrentY);
			}
			// Reposts about every 16 ms until the target is reached or stop was called; only after
			// that is the listener told the scroll has finished.
			if (mContinueRunning && mScrollToY != mCurrentY) {
				postDelayed(this, 16);
			} else {
				if (null != mListener) {
					mListener.onSmoothScrollFinished();
				}
			}
		}

		public void stop() {
			mContinueRunning = false;
			// Also removes any pending post, so a stopped run is not executed again.
			removeCallbacks(this);
		}
	}

	/**
	 * 获取滚到最大的高度
	 * 
	 * @return 视图高度的一半
	 */
	private int getMaximumPullScroll() {
		return Math.round(getHeight() / 2f);
	}

	public void setOnSmoothScrollFinishedListener(
			OnSmoothScrollFinishedListener onInternalScrollFinishedListener) {
		this.mFinishedListener = onInternalScrollFinishedListener;
	}

	public void setOnScrollListner(OnScrollListner onScrollListner) {
		this.mScrollListner = onScrollListner;
	}

	public interface OnScrollListner {
		void onScrollStateChanged(AbsListView view, int scrollState);

		void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount);
	}

	@Override
	public void computeScroll() {
		// Scroller steps are applied only while the view is displaced; once scrollY is 0, any
		// pending run is ended so overScrollBy sees the Scroller as finished.
		if (getScrollY() != 0) {
			if (mScroller.computeScrollOffset()) {
				int x = mScroller.getCurrX();
				int y = mScroller.getCurrY();
				scrollTo(x, y);
				// Asks for another draw, so computeScroll runs again for the next step.
				postInvalidate();
				awakenScrollBars();
			}
		} else {
			mScroller.forceFinished(true);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// A new finger-down stops a running pull-back, leaving the content where it is for the
			// new gesture.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}

		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 0 is SCROLL_STATE_IDLE.
		if (scrollState == 0) {
			mLastScrollY = 0;
		}
		if (mScrollListner != null) {
			mScrollListner.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		if (mScrollListner != null) {
			mScrollListner.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
		// Stored after forwarding; overScrollBy reads these to detect the edges. Example: first
		// 20, 12 visible and 32 in total give mLastVisibleItem 32, which is the bottom case.
		mFirstVisibleItem = firstVisibleItem;
		mLastVisibleItem = firstVisibleItem + visibleItemCount;
		mTotalCountItem = totalItemCount;
	}
}
