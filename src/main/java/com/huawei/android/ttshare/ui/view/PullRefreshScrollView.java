/*
 * A ScrollView that inserts a pull-down refresh header above the content of its single
 * LinearLayout child and drives it from touch events. Once a move starts while the view is
 * scrolled to the top, each event turns the distance from that start point into a mode. A short
 * pull reveals the header through its top padding. A longer pull pins the header open and shifts
 * the whole view down. Releasing runs a frame-by-frame animation posted through the shared
 * handler: it either slides the header shut, or bounces the view back and calls the refresh
 * listener until notifyRefreshDone closes the header.
 */
package com.huawei.android.ttshare.ui.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.util.CloudUtils;
import com.huawei.android.ttshare.util.DebugLog;

public class PullRefreshScrollView extends ScrollView {

	private final String TAG = "PullRefreshScrollView..........";
	/**
	 * Suffix of the preference key for the last update time, also passed when the update text is
	 * fetched; -1 until setOnRefreshListener sets it.
	 */
	private int mId = -1;
	private PullToRefreshView.PullToRefreshListener mRefreshListener;
	private Context mContext;
	private LinearLayout header;
	private ProgressBar progressBar;
	private ImageView arrow;
	private TextView description;
	private TextView updateAt;

	private boolean mIsRefreshViewAdded;
	/**
	 * True from the first move at the top of the scroll range until the finger lifts; while true,
	 * every event recomputes mDistance and mMode from mStartY.
	 */
	private boolean mCriticalConditionHappened = false;
	private final int MODE_NORMAL = 0;
	private final int MODE_PULL_TO_REFRESH = 1;
	private final int MODE_RELEASE_TO_REFRESH = 2;
	private final int MODE_REFRESHING = 3;
	/**
	 * Once MODE_REFRESHING, it stays so until notifyRefreshDone, because getMode returns it
	 * unchanged.
	 */
	private int mMode = MODE_NORMAL;
	private int mRefreshViewHeight;
	private boolean isArrowDown = true;
	private SharedPreferences preferences;
	/**
	 * When false, onTouchEvent consumes the event instead of passing it to ScrollView, so the
	 * content does not scroll while the header is pulled.
	 */
	private boolean canScroll = true;

	public PullRefreshScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PullRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullRefreshScrollView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		header = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.pull_refresh_footer, null);
		header.setVisibility(View.VISIBLE);
		// measure
		measureView(header);
		// The header has no parent yet, so it is measured by hand; its height is both the hidden
		// offset and the pull distance separating pull-to-refresh from release-to-refresh.
		mRefreshViewHeight = header.getMeasuredHeight();
		// Minus the full height pushes the header out of view while keeping it in the layout.
		header.setPadding(0, -mRefreshViewHeight, 0, 0);

		progressBar = (ProgressBar) header.findViewById(R.id.progress_bar);
		arrow = (ImageView) header.findViewById(R.id.arrow);
		description = (TextView) header.findViewById(R.id.description);
		updateAt = (TextView) header.findViewById(R.id.updated_at);

		mVelocityTracker = VelocityTracker.obtain();
		// Scales by screen density and rounds, e.g. density 2.0 gives 2000 for both values.
		mVelocityUnits = (int) (VELOCITY_UNITS * getResources().getDisplayMetrics().density + 0.5f);
		mMaximumAcceleration = (int) (MAXIMUM_ACCELERATION * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * A zero parent spec is unspecified, so the height is exact only for a positive pixel height
	 * in the params and otherwise follows the content; missing params count as match-parent width
	 * and wrap-content height.
	 */
	private void measureView(View child) {
		int childHeightSpec;
		int childWidthSpec;
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// With any child count other than one nothing is added and no error is raised; a single
		// child that is not a LinearLayout throws.
		if (!mIsRefreshViewAdded && getChildCount() == 1) {
			View v = getChildAt(0);
			if (v instanceof LinearLayout) {
				LinearLayout ll = (LinearLayout) v;
				ll.addView(header, 0);
				ll.requestLayout();
				ll.invalidate();
				mIsRefreshViewAdded = true;
			} else {
				throw new RuntimeException("The first child of PullToRefreshScrollView must be a LinearLayout.");
			}
		}
	}

	private float mStartY = -1;
	private float mDistance = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While an animation runs, every event goes straight to ScrollView, so touches cannot
		// change the header or mode mid-animation.
		if (getChildCount() > 0 && !isAnimationRunning) {
			if (mCriticalConditionHappened) {
				// 根据下拉距离计算当前模式
				mDistance = event.getRawY() - mStartY;
				mMode = getMode(mDistance);
			}
			DebugLog.i(TAG, "mMode = " + mMode);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				DebugLog.i(TAG, "ACTION_MOVE ............");
				mVelocityTracker.addMovement(event);
				// The first move seen at scrollY 0 becomes the start of the pull; moves while the
				// content is scrolled down stay ordinary scrolling.
				if (!mCriticalConditionHappened) {
					DebugLog.i(TAG, "mCriticalConditionHappened:" + mCriticalConditionHappened);
					canScroll = true;
					if (getScrollY() > 0) {
						break;
					}
					mStartY = event.getRawY();
					mCriticalConditionHappened = true;
					// Passes the handler and mId so the last-update text can come back; the
					// handler shows any what-1001 string in updateAt.
					CloudUtils.PullToRefresh.refreshUpdatedAtValue(myHandler, mContext, mId);
					break;
				}

				if (mMode == MODE_PULL_TO_REFRESH) {
					canScroll = false;
					// Clears translation left from release mode when the finger moves back within
					// the header height.
					if (getY()!=0){
						setY(0);
					}
					// Padding follows the finger, rounded half away from zero before the int cast:
					// with a 100 px header and a 39.4 px pull, -60.6 becomes -61.1, then -61.
					float tempTop = -mRefreshViewHeight + mDistance;
					if (tempTop < 0) {
						tempTop -= 0.5f;
					} else {
						tempTop += 0.5f;
					}
                    DebugLog.i(TAG,"tempTop:" + tempTop);
					header.setPadding(0,(int)(tempTop),0, 0);
					if (!isArrowDown) {

						arrow.animate().rotation(0);
						isArrowDown = true;
					}

					description.setText(getResources().getString(R.string.pull_to_refresh));

				} else if (mMode == MODE_RELEASE_TO_REFRESH) {
					DebugLog.i(TAG,"header.getPaddingTop():" + header.getPaddingTop());
					canScroll = false;
					// Past the threshold the header stays fully open and the whole view moves down
					// by half the extra distance, e.g. a 100 px header and 160 px pull give
					// setY(30).
					if (header.getPaddingTop() != 0) {
						header.setPadding(0,0,0,0);
					}
					setY((-mRefreshViewHeight + mDistance)/2f);
					if (isArrowDown) {

						arrow.animate().rotation(180);
						isArrowDown = false;
					}
					description.setText(getResources().getString(R.string.release_to_refresh));
				} else if (mMode == MODE_NORMAL) {
					DebugLog.i(TAG, "header.getPaddingTop():" + header.getPaddingTop());
					if (header.getPaddingTop() != -mRefreshViewHeight) {
						header.setPadding(0, -mRefreshViewHeight, 0, 0);
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				DebugLog.i(TAG, "ACTION_UP..........");
				mVelocityTracker.addMovement(event);
				// Released before the threshold: the header slides shut from its visible height,
				// taken from its bottom edge, or the full height when padding is 0.
				if (mMode == MODE_PULL_TO_REFRESH) {
					DebugLog.i(TAG, "header.getPaddingTop() :" + header.getPaddingTop());
					if (header.getPaddingTop() != 0) {
						performFling(header.getBottom(), 0, PULL_TO_REFRESH_MODE);
					} else {
						performFling(mRefreshViewHeight, 0, PULL_TO_REFRESH_MODE);
					}

				} else if (mMode == MODE_RELEASE_TO_REFRESH) {
					canScroll = false;
					bounce();
				}
				// Runs for every up or cancel, so the next gesture must again reach the top before
				// pulling.
				resetWhenUpEvent();
				break;
			}
			DebugLog.i(TAG, "canScroll:" + canScroll);
			if (canScroll) {
				return super.onTouchEvent(event);
			}
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}

	/**
	 * 当手指离开屏幕时的处理
	 */
	private void resetWhenUpEvent() {
		mCriticalConditionHappened = false;
		canScroll = true;
		mStartY = -1;
		mDistance = 0;
	}

	private final static int VELOCITY_UNITS = 1000;
	// 动画帧周期(16毫秒)
	private final static int ANIMATION_FRAME_DURATION = 1000 / 60;
	// 速度计算单位
	private int mVelocityUnits;
	// 滚动速度追踪器
	private VelocityTracker mVelocityTracker;
	// 当前动画时间
	private long mCurrentAnimationTime;
	// 最后动画时间
	private long mAnimationLastTime;
	// 当前动画位置
	private float mAnimationPosition;
	// 最大加速度
	private int mMaximumAcceleration;
	// 加速度基准值
	private final static float MAXIMUM_ACCELERATION = 2000;
	// 当前加速度
	private float mAnimatedAcceleration;

	// 当前速度
	private float mAnimatedVelocity;
	/**
	 * True while a hide or bounce frame chain is pending; MSG_REFRESH_DONE waits until it clears.
	 */
	private boolean isAnimationRunning = false;

	/**
	 * Speed is the magnitude of both components, signed by vertical direction, divided by 5 and
	 * capped only from above: 300 and -400 give 500, then -500, then -100. The animation starts
	 * from the current translation rounded to whole pixels.
	 */
	private void bounce() {
		final VelocityTracker velocityTracker = mVelocityTracker;
		velocityTracker.computeCurrentVelocity(mVelocityUnits);

		float velocity = velocityTracker.getXVelocity();
		float velocityY = velocityTracker.getYVelocity();
		velocity = (float) Math.hypot(velocity, velocityY);

		if (velocityY < 0) {
			velocity = -velocity;
		}
		velocity = velocity / 5;
		if (velocity > 1000) {
			velocity = 1000;
		}
		performFling((int) (getY() + 0.5f), velocity, BOUNCE_MODE);
	}

	/**
	 * Removing pending messages of this what first keeps only one chain of each kind; acceleration
	 * is always negative, so the position falls toward 0.
	 */
	private void performFling(int position, float velocity,int msg_what) {
		isAnimationRunning = true;
		mAnimationPosition = position;
		mAnimatedVelocity = velocity;
		mAnimatedAcceleration = -mMaximumAcceleration;

		long now = SystemClock.uptimeMillis();
		mAnimationLastTime = now;
		mCurrentAnimationTime = now + ANIMATION_FRAME_DURATION;
		myHandler.removeMessages(msg_what);
		myHandler.sendMessageAtTime(myHandler.obtainMessage(msg_what), mCurrentAnimationTime);
	}

	private final int MSG_HIDE_REFRESH_VIEW = 1;
	private final int MSG_REFRESH_DONE = 2;
	private final int MSG_BOUNCE = 3;
	/**
	 * The mode passed to performFling is the message code whose handler branch advances that
	 * animation.
	 */
	private final int PULL_TO_REFRESH_MODE = MSG_HIDE_REFRESH_VIEW ;
	private final int BOUNCE_MODE = MSG_BOUNCE ;

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Completion waits in 100 ms steps while an animation runs; then the header slides
			// shut only if fully open, with padding 0.
			if (msg.what == MSG_REFRESH_DONE) {
				if (!isAnimationRunning) {
					if (header.getPaddingTop() == 0) {
						performFling(mRefreshViewHeight, 0, PULL_TO_REFRESH_MODE);
					}
				} else {
					myHandler.sendEmptyMessageDelayed(MSG_REFRESH_DONE, 100);
				}
			} else if (msg.what == MSG_HIDE_REFRESH_VIEW) {
				// Position is the visible header height, so padding is position minus height, e.g.
				// 40 of 100 px gives -60; at 0 or below the header is hidden and reset to its pull
				// state.
				incrementAnimation();
				if (mAnimationPosition <= 0) {
					header.setPadding(0, -mRefreshViewHeight, 0, 0);
					isAnimationRunning = false;
					progressBar.setVisibility(View.GONE);
					arrow.setVisibility(View.VISIBLE);
					arrow.animate().rotation(0);
					isArrowDown = true;
					description.setText(getResources().getString(R.string.pull_to_refresh));
				} else {
					header.setPadding(0, (int) (mAnimationPosition - mRefreshViewHeight), 0, 0);
					// Scheduling from the planned time rather than now keeps frames on a 16 ms
					// grid even when one run is late.
					mCurrentAnimationTime += ANIMATION_FRAME_DURATION;
					myHandler.sendMessageAtTime(myHandler.obtainMessage(PULL_TO_REFRESH_MODE), mCurrentAnimationTime);
				}
			} else if (msg.what == MSG_BOUNCE) {
				incrementAnimation();
				// Reaching 0 ends the bounce and starts refreshing.
				if (mAnimationPosition <= 0) {
					setY(0);
					isAnimationRunning = false;
					mMode = MODE_REFRESHING;

					description.setText(getResources().getString(R.string.refreshing));

					progressBar.setVisibility(View.VISIBLE);
					arrow.setVisibility(View.GONE);

					if (mRefreshListener != null) {
						mRefreshListener.onRefresh();
					}

				} else {
					setY(mAnimationPosition);
					mCurrentAnimationTime += ANIMATION_FRAME_DURATION;
					myHandler.sendMessageAtTime(myHandler.obtainMessage(BOUNCE_MODE), mCurrentAnimationTime);
				}
			}
       else if (msg.what == 1001) {
				String value = (String) msg.obj;
				updateAt.setText(value);
			}

		}
	};

	/**
	 * One step of constant-acceleration motion over the real time since the last frame: position
	 * 30, velocity 0, acceleration -3000 and t 0.016 s give 29.616 and velocity -48.
	 */
	private void incrementAnimation() {
		long now = SystemClock.uptimeMillis();
		float t = (now - mAnimationLastTime) / 1000.0f;
		float position = mAnimationPosition;
		float v = mAnimatedVelocity;
		float a = mAnimatedAcceleration;

		mAnimationPosition = position + (v * t) + (0.5f * a * t * t);
		mAnimatedVelocity = v + a * t;
		mAnimationLastTime = now;
	}

	/**
	 * With a 100 px header, 0 or less is normal, 50 or exactly 100 is pull-to-refresh, 101 is
	 * release-to-refresh.
	 */
	private int getMode(float distance) {
		if (mMode == MODE_REFRESHING) {
			return MODE_REFRESHING;
		}
		if (!mCriticalConditionHappened) {
			return MODE_NORMAL;
		}
		if (distance <= 0) {
			return MODE_NORMAL;
		} else if (distance > 0 && distance <= mRefreshViewHeight) {
			return MODE_PULL_TO_REFRESH;
		} else if (distance > mRefreshViewHeight) {
			return MODE_RELEASE_TO_REFRESH;
		}
		return MODE_NORMAL;
	}

	/**
	 * Resetting the mode lets pulls work again; after 100 ms MSG_REFRESH_DONE slides the header
	 * shut.
	 */
	public void notifyRefreshDone(boolean successfull) {
		mMode = MODE_NORMAL;
		if (successfull) {// 刷新成功，则更新"上次更新时间"
			preferences.edit().putLong("updated_at" + mId, System.currentTimeMillis()).commit();
		}
		myHandler.sendEmptyMessageDelayed(MSG_REFRESH_DONE, 100);
	}

	/**
	 * The id selects the preference key and the update text; onRefresh runs when a bounce
	 * finishes.
	 */
	public void setOnRefreshListener(PullToRefreshView.PullToRefreshListener listener, int id) {
		mRefreshListener = listener;
		mId = id;
	}
}
