/*
 * Turns the standard seek bar on its side. Measurement and size callbacks swap width and height,
 * and drawing rotates the canvas a quarter turn. Touches are mapped from the vertical position to
 * a progress value. This class raises the start and stop tracking callbacks itself and sets
 * progress through a reflected call, using the public setter when that call is missing or fails.
 */
package com.huawei.android.ttshare.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.util.InvokeUtils;

import java.lang.reflect.Method;

/*
 * Vertical SeekBar
 */
public class VerticalSeekBar extends android.widget.SeekBar
{
    private static final String TAG = "IShare.View";

    /**
     * Handle to ProgressBar's hidden setProgressInternal(int, boolean fromUser, boolean animate), so
     * progress set from touch can be reported as user-driven (the public setProgress(int, boolean)
     * only animates). Null when the lookup fails, in which case plain setProgress(int) is used.
     */
    private Method mSetProgressMethod;

    /**
     * Kept here because onTouchEvent raises the start and stop tracking callbacks itself.
     */
    private OnSeekBarChangeListener mOnSeekBarChangeListener;

    public VerticalSeekBar(Context context)
    {
        this(context, null);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // A null result makes trackProgress use setProgress instead.
        mSetProgressMethod = InvokeUtils.findMethod(this.getClass(),
                "setProgressInternal",
                new Class[] { int.class, boolean.class, boolean.class });

        if (mSetProgressMethod != null)
        {
            mSetProgressMethod.setAccessible(true);
        }
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        mSetProgressMethod = InvokeUtils.findMethod(this.getClass(),
                "setProgressInternal",
                new Class[] { int.class, boolean.class, boolean.class });

        if (mSetProgressMethod != null)
        {
            mSetProgressMethod.setAccessible(true);
        }
    }

    /**
     * The listener is stored for the tracking callbacks and also passed on, so the base class
     * still reports progress changes.
     */
    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener)
    {
        this.mOnSeekBarChangeListener = onSeekBarChangeListener;
        super.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    @Override
    protected synchronized void onDraw(Canvas c)
    {
        // Rotating by -90 degrees and shifting by the view height maps the horizontal bar onto the
        // tall view.
        c.rotate(-90);
        c.translate(-this.getHeight(), 0);

        super.onDraw(c);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // Width and height are passed swapped, so the base class lays out a bar as long as the
        // view is tall.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
            int heightMeasureSpec)
    {
        // Measures as a horizontal bar with the specs swapped, then swaps the result back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        this.setMeasuredDimension(this.getMeasuredHeight(), this.getMeasuredWidth());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // A disabled bar does not consume the event and changes nothing.
        if (!isEnabled())
        {
            return false;
        }

        switch (event.getAction())
        {
            // The start callback fires before the first progress update, so every update of a drag
            // falls between start and stop.
            case MotionEvent.ACTION_DOWN:
                if (mOnSeekBarChangeListener != null)
                {
                    mOnSeekBarChangeListener.onStartTrackingTouch(this);
                }
                trackProgress(event);
                setPressed(true);
                break;
            case MotionEvent.ACTION_MOVE:
                trackProgress(event);
                setPressed(true);
                break;
            case MotionEvent.ACTION_UP:
                trackProgress(event);
                if (mOnSeekBarChangeListener != null)
                {
                    mOnSeekBarChangeListener.onStopTrackingTouch(this);
                }
                setPressed(false);
                break;
            // Cancel ends tracking without reading the position, so progress stays at the last
            // tracked value.
            case MotionEvent.ACTION_CANCEL:
                if (mOnSeekBarChangeListener != null)
                {
                    mOnSeekBarChangeListener.onStopTrackingTouch(this);
                }
                setPressed(false);
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Example with max 100 and height 200: y 50 gives 100 - 25 = 75, y 0 gives 100 and y 200 gives
     * 0.
     */
    private void trackProgress(MotionEvent event)
    {
        // The bar is rotated, so the top edge maps to the maximum value
        int progress = getMax() - (int)(getMax() * event.getY() / getHeight());
        if (mSetProgressMethod != null)
        {
            try
            {
                mSetProgressMethod.invoke(this, progress, true, false);
                // Replaying the size through onSizeChanged makes the base class redo its
                // size-dependent layout for the new value.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
            }
            catch (Exception e)
            {
                // A failed reflected call is logged, and the public setter still moves the bar.
                DebugLog.w(TAG, "" + e);
                setProgress(progress);
            }
        }
        else
        {
            setProgress(progress);
        }
    }

    @Override
    public synchronized void setProgress(int progress)
    {
        // Progress set from outside the view also replays the size callback.
        super.setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
