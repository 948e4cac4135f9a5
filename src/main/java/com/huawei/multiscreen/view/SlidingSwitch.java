/*
 * An on/off toggle drawn with the bg_on and bg_off backgrounds and flipped by a tap on its left
 * part. init reads the size of the bg_on bitmap into iconWidth, which bounds the tap area. While
 * enabled, onTouch consumes every event but acts only on ACTION_UP: it flips mIsOn, OnSlip and the
 * background, then calls OnChangedListener only if the new state differs from mLastOnState.
 * setIsOn sets the same fields without a callback, so the next tap toggles from whatever state it
 * set.
 */
package com.huawei.multiscreen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.huawei.mytime.R;

public class SlidingSwitch extends ImageView implements View.OnTouchListener
{

    public boolean flag = false;

    private OnChangedListener changeListener;

    private boolean enabled = true;

    public boolean mIsOn = false; // 是否打开

    /**
     * State after the last completed tap or setIsOn call; ACTION_UP compares it with mIsOn so the
     * listener fires only on a real change.
     */
    private boolean mLastOnState = false;

    /**
     * Mirrors mIsOn on every path here, and onTouch reads this field, not mIsOn, to choose which
     * way to toggle.
     */
    private boolean OnSlip = false; // 点击切换的状态

    private static final String TEXT_ON = "ON";

    private static final String TEXT_OFF = "OFF";

    private float lastTouchX = 0; // 上一次的位置

    private float currentTouchX = 0; // 当前的位置

    private float marginLeftValue = 0f;

    private float mTORightValue = 0f;

    private int mOFFLeft = 0; // 初始值等于0

    private int iconWidth;

    private int iconHeight;

    private Paint paint = new Paint();

    public SlidingSwitch(Context context)
    {
        super(context);
        init();
    }

    public SlidingSwitch(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {

        super.onLayout(changed, l, t, r, b);
    }

    /**
     * This does not call OnChanged. It also updates mLastOnState and OnSlip, so the next tap
     * toggles from the state set here.
     */
    public void setIsOn(boolean isOn)
    {
        if (isOn)
        {
            mIsOn = true;
            currentTouchX = iconWidth;
            mLastOnState = true;
            OnSlip = true;
            setBackgroundResource(R.drawable.bg_on);
        }
        else
        {
            mIsOn = false;
            currentTouchX = 0;
            mLastOnState = false;
            OnSlip = false;
            setBackgroundResource(R.drawable.bg_off);
        }
    }

    /**
     * This flag only gates onTouch. When it is false, onTouch returns false and the event passes
     * on to the view's normal touch handling.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        if (enabled)
            this.enabled = true;
        else
            this.enabled = false;
    }

    public boolean getIsOn()
    {
        return mIsOn;
    }

    public boolean getLastState()
    {
        return mLastOnState;
    }

    private void init()
    {
        // iconWidth is the decoded bitmap width, which may be density-scaled; onTouch uses twice
        // this width as the tap bound.
        Bitmap bmpOn = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_on);
        iconWidth = bmpOn.getWidth();
        iconHeight = bmpOn.getHeight();

        // The view is its own touch listener, so onTouch sees each event before onTouchEvent does.
        this.setOnTouchListener(this);
        this.invalidate();

    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (enabled)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_DOWN:

                    break;
                case MotionEvent.ACTION_UP:
                    lastTouchX = currentTouchX;
                    // OnSlip picks the direction: off goes on and on goes off. A release counts
                    // only when x < 2 * iconWidth; with iconWidth 60, a release at x = 100
                    // toggles, but one at x = 130 leaves the state alone.
                    if (!OnSlip)
                    {
                        if (event.getX() < iconWidth * 2)
                        {
                            mIsOn = true;
                            setBackgroundResource(R.drawable.bg_on);
                            OnSlip = true;
                        }
                    }
                    else
                    {
                        if (event.getX() < iconWidth * 2)
                        {
                            mIsOn = false;
                            setBackgroundResource(R.drawable.bg_off);
                            OnSlip = false;
                        }
                    }
                    // With no listener registered, the state still changes; only the callback is
                    // skipped.
                    if (changeListener != null)
                    {
                        if (mLastOnState != mIsOn)
                            changeListener.OnChanged(this, mIsOn);
                    }

                    // Updated after the callback, so getLastState still returns the previous state
                    // inside OnChanged.
                    mLastOnState = mIsOn;
                    invalidate();
                    break;
                // CANCEL falls through to default and does nothing, so a cancelled gesture never
                // toggles.
                case MotionEvent.ACTION_CANCEL:

                default:
                    break;

            }
            // Returning true on ACTION_DOWN claims the gesture, which is what makes the later
            // ACTION_UP arrive here.
            return true;
        }

        return false;

    }

    public void setOnChangedListener(OnChangedListener listener)
    {
        changeListener = listener;
    }

    public interface OnChangedListener
    {
        public void OnChanged(View view, boolean checkState);
    }
}
