package com.huawei.remote.client.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turns the touch events of a view into gestures: down, press, move, tap, click and flings.
 * Directions: 1 up, 2 down, 3 left, 4 right. Coordinates are those of the view.
 * <ul>
 * <li>onDown: the finger touches.</li>
 * <li>onPress: the finger stays still for the tap timeout, or lifts before it without moving.</li>
 * <li>onTap: the finger lifts before the tap timeout without moving.</li>
 * <li>onClick: a press ends (the finger lifts after onPress).</li>
 * <li>onMove: the finger moves, once it has left the touch slop.</li>
 * <li>onSerialFling: while moving, each time the finger covers a step in one direction; a fast
 * swipe shorter than a step gives one when the finger lifts.</li>
 * <li>onFling: the finger lifts while moving fast.</li>
 * </ul>
 */
public class FlingDetector {

    /**
     * Distance in dip that the finger covers for each serial fling.
     */
    private static final int SERIAL_FLING_DIP = 100;

    private SimpleOnFlingListener mListener;

    private Handler mHandler;

    private int mTouchSlop;

    private int mMinFlingVelocity;

    private float mSerialFlingDistance;

    private VelocityTracker mVelocityTracker;

    private View mView;

    private float mDownX;

    private float mDownY;

    private float mAnchorX;

    private float mAnchorY;

    private boolean mMoved;

    private boolean mPressed;

    private boolean mSerialFlung;

    private Runnable mPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mMoved && !mPressed) {
                mPressed = true;
                mListener.onPress(mView, mDownX, mDownY);
            }
        }
    };

    public FlingDetector(Context context, SimpleOnFlingListener listener) {
        mListener = listener;
        mHandler = new Handler(Looper.getMainLooper());
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mSerialFlingDistance = SERIAL_FLING_DIP * context.getResources().getDisplayMetrics().density;
    }

    public boolean detect(View view, MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float x = event.getX();
        float y = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mView = view;
                mDownX = x;
                mDownY = y;
                mAnchorX = x;
                mAnchorY = y;
                mMoved = false;
                mPressed = false;
                mSerialFlung = false;
                mListener.onDown(view, x, y);
                mHandler.removeCallbacks(mPressRunnable);
                mHandler.postDelayed(mPressRunnable, ViewConfiguration.getTapTimeout());
                break;

            case MotionEvent.ACTION_MOVE:
                if (!mMoved && (Math.abs(x - mDownX) > mTouchSlop || Math.abs(y - mDownY) > mTouchSlop)) {
                    mMoved = true;
                    mHandler.removeCallbacks(mPressRunnable);
                }
                if (mMoved) {
                    mListener.onMove(view, x, y);
                    int direction = getDirection(x - mAnchorX, y - mAnchorY, mSerialFlingDistance);
                    if (direction != 0) {
                        mSerialFlung = true;
                        mAnchorX = x;
                        mAnchorY = y;
                        mListener.onSerialFling(view, direction);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                mHandler.removeCallbacks(mPressRunnable);
                if (!mMoved) {
                    if (!mPressed) {
                        mPressed = true;
                        mListener.onPress(view, x, y);
                        mListener.onTap(view, x, y);
                    }
                    mListener.onClick(view, x, y);
                } else {
                    if (mPressed) {
                        mListener.onClick(view, x, y);
                    }
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocityX = mVelocityTracker.getXVelocity();
                    float velocityY = mVelocityTracker.getYVelocity();
                    if (Math.max(Math.abs(velocityX), Math.abs(velocityY)) >= mMinFlingVelocity) {
                        int direction = getDirection(velocityX, velocityY, 0);
                        if (!mSerialFlung) {
                            mListener.onSerialFling(view, direction);
                        }
                        mListener.onFling(view, direction);
                    }
                }
                releaseTracker();
                break;

            case MotionEvent.ACTION_CANCEL:
                mHandler.removeCallbacks(mPressRunnable);
                releaseTracker();
                break;

            default:
                break;
        }
        return true;
    }

    private void releaseTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * @return 1 up, 2 down, 3 left, 4 right along the longer axis, or 0 when that axis is not
     *         beyond minDistance
     */
    private static int getDirection(float dx, float dy, float minDistance) {
        if (Math.abs(dx) >= Math.abs(dy)) {
            if (Math.abs(dx) <= minDistance || dx == 0) {
                return 0;
            }
            return dx < 0 ? 3 : 4;
        }
        if (Math.abs(dy) <= minDistance) {
            return 0;
        }
        return dy < 0 ? 1 : 2;
    }

    /**
     * Gesture callbacks, all empty by default.
     */
    public abstract static class SimpleOnFlingListener {

        public void onDown(View view, float x, float y) {
        }

        public void onPress(View view, float x, float y) {
        }

        public void onMove(View view, float x, float y) {
        }

        public void onClick(View view, float x, float y) {
        }

        public void onTap(View view, float x, float y) {
        }

        public void onSerialFling(View view, int direction) {
        }

        public void onFling(View view, int direction) {
        }
    }
}
