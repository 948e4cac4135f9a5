/*
 * Draws one drawable centered on a point that callers move with showAt and clear with hide. The
 * point's size comes from two styleable dimensions or, when those are absent, from the drawable's
 * intrinsic size taken at the next measure. An offset set beforehand is added to each position
 * showAt receives. showAt and hide request a redraw only when position or visibility changes, and
 * onDraw reads the shared position, size and visibility fields.
 */
package com.huawei.remote.client.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.remote.client.R;
import com.huawei.remote.client.util.LogUtil;

public class TouchPoint extends View {
    private static final String TAG = "RemoteClient.TouchPoint";

    private int mPointWidth;
    private int mPointHeight;

    private Drawable mImageDrawable;

    private Rect mDrawingRect;

    private PointF mPtOffset;

    private int mPointX;
    private int mPointY;

    private boolean mIsShow;

    public TouchPoint(Context context) {
        super(context);
        onCreate(context, null, 0);
    }

    public TouchPoint(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreate(context, attrs, 0);
    }

    public TouchPoint(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onCreate(context, attrs, defStyleAttr);
    }

    protected void onCreate(Context context, AttributeSet attrs, int defaultStyleAttr) {
        mDrawingRect = new Rect();

        if (attrs == null) {
            // -1 marks a size as unset, and onMeasure replaces it with the drawable's intrinsic
            // size.
            mPointWidth = -1;
            mPointHeight = -1;
        } else {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TouchPoint, defaultStyleAttr, 0);

            // index 0: point width, index 1: point height
            mPointWidth = ta.getDimensionPixelSize(0, -1);
            mPointHeight = ta.getDimensionPixelSize(1, -1);

            ta.recycle();
        }
    }

    public void setTouchDrawable(Drawable drawable) {
        mImageDrawable = drawable;
        // A size still unset (-1) is taken from the drawable at the measure this asks for.
        requestLayout();
    }

    public void setTouchRegion(Rect rect) {
    }

    public void setOffset(float offsetX, float offsetY) {
        LogUtil.v(TAG, "offset: x: " + offsetX + " y: " + offsetY);

        // The offset applies only to later showAt calls; a point already shown keeps its position.
        mPtOffset = new PointF(offsetX, offsetY);
    }

    public void showAtLocationOfScreen(int x, int y) {
    }

    public void showAtLocationOfWindow(int x, int y) {
    }

    public void showAt(int x, int y) {
        // mPointX holds the position after the offset, so with a nonzero offset a repeated x, y
        // still counts as a change and redraws. A hidden point is shown again at any x, y.
        if (x != mPointX || y != mPointY || !mIsShow) {
            mPointX = x;
            mPointY = y;

            if (mPtOffset != null) {
                // Adding a float to an int with += truncates toward zero: x 10 with offset 2.5
                // stores 12, and y 20 with offset -1.5 stores 18.
                mPointX += mPtOffset.x;
                mPointY += mPtOffset.y;
            }

            mIsShow = true;
            invalidate();
        }
    }

    public void hide() {
        if (mIsShow) {
            mIsShow = false;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent class alone sets the measured size; the fill-in below changes only the size
        // of the drawn image.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Once filled, the size is no longer -1, so a drawable set later keeps the first
        // drawable's size.
        if (mPointWidth == -1 && mImageDrawable != null) {
            mPointWidth = mImageDrawable.getIntrinsicWidth();
        }

        if (mPointHeight == -1 && mImageDrawable != null) {
            mPointHeight = mImageDrawable.getIntrinsicHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        getDrawingRect(mDrawingRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Returning before drawing leaves the canvas empty, which is how the invalidate in hide
        // clears the point.
        if (!mIsShow) {
            return;
        }

        if (mImageDrawable != null) {
            // Integer halves lose a pixel on odd sizes: width 15 gives half 7, so the bounds run
            // from x-7 to x+7.
            int halfDrawWidth = mPointWidth / 2;
            int halfDrawHeight = mPointHeight / 2;

            mImageDrawable.setBounds(mPointX - halfDrawWidth, mPointY - halfDrawHeight,
                    mPointX + halfDrawWidth, mPointY + halfDrawHeight);
            mImageDrawable.draw(canvas);
        }
    }
}
