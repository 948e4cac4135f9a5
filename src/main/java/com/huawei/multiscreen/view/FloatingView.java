/*
 * Implements a draggable floating button in its own window, moved by writing into the
 * WindowManager.LayoutParams taken from MultiScreenApplication and pushing them with
 * updateViewLayout. Touches move the window under the finger and snap it to an edge on release. A
 * release within 10 pixels of the press on both axes is reported as a tap to the listener given to
 * setOnClickListener. Four seconds after a drag ends, a delayed message sets alpha to 0.95, and a
 * chain of messages then fades it by 0.05 every 40 ms down toward 0.4.
 */
package com.huawei.multiscreen.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.huawei.multiscreen.MultiScreenApplication;
import com.huawei.multiscreen.activity.SettingTab;

import java.lang.reflect.Field;

/**
 * 
 * 悬浮界面
 * 
 * 
 */
public class FloatingView extends ImageView {

    //默认的状态
    private int normal_background_id = 0;
    
    //点击的的状态
    private int pressed_background_id = 0;

    //当前的背景
    private int current_background_id = 0;
    
    //点击事件
    private OnClickListener mClickListener;
    
    //状态栏的高度
    private int statusbar_height;
    
    //进行试图的移动
    private WindowManager wm = (WindowManager) getContext().getApplicationContext().getSystemService("window");
    
    //进行参数的设置
    private WindowManager.LayoutParams wmParams;

    //手指按下去的最开始位置,最终位置
    private float down_x;
    private float down_y;
    /**
     * touch_x and touch_y hold the finger's offset inside the view at ACTION_DOWN; subtracting
     * them from the raw coordinates keeps the same point of the view under the finger while it
     * drags.
     */
    private float touch_x;
    private float touch_y;
    /**
     * raw_x and raw_y are recomputed on every event as screen coordinates, with the status bar
     * height already taken off y.
     */
    private float raw_x;
    private float raw_y;

    //定义2个参数，用来完成后台处理
    private static final int MSG_RESUME_BACKGROUND            = 1;
    private static final int MSG_TRANSITION_BACKGROUND        = 2;
    
    /**
     * 4000 ms pass between the end of a drag and the start of the fade.
     */
    private static final int TIME_RESUME_BACKGROUND           = 4 * 1000;
    
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view, so both
     * messages run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_RESUME_BACKGROUND:
                // current_background_id differs from the normal id only when the pressed
                // background was the last one set; a tap restores the normal one and sends no
                // message anyway.
                if (current_background_id != normal_background_id) {
                    // When SettingTab reports the status as off, only the params get alpha 0.4; no
                    // updateViewLayout follows here, so the window takes the value on its next
                    // layout update.
                    if (!SettingTab.getFloatingViewStatus()) {
                        wmParams.alpha = 0.4f;
                        break;
                    }
                    wmParams.alpha = 0.95f;
                    setBackgroundResource(pressed_background_id);
                    wm.updateViewLayout(FloatingView.this, wmParams);
                    mHandler.sendEmptyMessageDelayed(MSG_TRANSITION_BACKGROUND, 40);
                }
                break;
            case MSG_TRANSITION_BACKGROUND:
                // Each 40 ms tick lowers alpha by 0.05 while it is above 0.4; from 0.95 this takes
                // about eleven steps, close to half a second.
                if (wmParams.alpha > 0.4f) {
                    wmParams.alpha -= 0.05f;
                    wm.updateViewLayout(FloatingView.this, wmParams);
                    mHandler.sendEmptyMessageDelayed(MSG_TRANSITION_BACKGROUND, 40);
                }
                break;
            }
        }
    };

    public FloatingView(Context context) {
        super(context);
        init(context);
    }

    public FloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FloatingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The application context is cast to MultiScreenApplication, so constructing this view in
        // another application throws ClassCastException.
        wmParams = ((MultiScreenApplication) context.getApplicationContext())
                .getMyWmParams();
        statusbar_height = getStatusBarHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        
        Rect frame = new Rect();
        getWindowVisibleDisplayFrame(frame);
        raw_x = event.getRawX();
        // y is shifted up by the status bar height before it is used as a window position.
        raw_y = event.getRawY() - statusbar_height;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            touch_x = event.getX();
            touch_y = event.getY();
            down_x = raw_x;
            down_y = raw_y;

            //手指触碰屏幕时，清除所有界面的后台处理
            //按下时，显示为界面最有选中的状态
            if (mHandler.hasMessages(MSG_RESUME_BACKGROUND)) {
                mHandler.removeMessages(MSG_RESUME_BACKGROUND);
            }
            mHandler.removeMessages(MSG_TRANSITION_BACKGROUND);
            wmParams.alpha = 1.0f;
            // updateViewPosition is what applies the new alpha, because it calls updateViewLayout
            // with the same params.
            updateViewPosition();
            setBackgroundResource(pressed_background_id);
            break;
        case MotionEvent.ACTION_MOVE:
            updateViewPosition();
            break;

        case MotionEvent.ACTION_UP:
            // The snap runs before the offsets are reset, because it still needs touch_x and
            // touch_y.
            attachLeftOrRightEdge();

            touch_y = touch_x = 0;
            
            // A press at (100,200) and a release at (106,195) differ by 6 and 5 pixels, both under
            // 10, so the move counts as a tap and the click fires.
            if (Math.abs(down_x - raw_x)<10 && Math.abs(down_y - raw_y)<10){
                setBackgroundResource(normal_background_id);
                if (mClickListener != null) {
                    mClickListener.onClick(this);
                }
            } else {
                if (mHandler.hasMessages(MSG_RESUME_BACKGROUND)) {
                    mHandler.removeMessages(MSG_RESUME_BACKGROUND);
                }
                // A drag schedules a single pending resume, replacing any earlier one, so the fade
                // starts four seconds after the last drag.
                mHandler.sendEmptyMessageDelayed(MSG_RESUME_BACKGROUND, TIME_RESUME_BACKGROUND);
            }
            break;
        }

        return true;
    }


    /**
     * 修改位置信息
     */
    private void updateViewPosition() {
        // With raw coordinates (300,500) and an offset of (20,30), the window goes to (280,470).
        wmParams.x = (int) (raw_x - touch_x);
        wmParams.y = (int) (raw_y - touch_y);
        wm.updateViewLayout(this, wmParams);
    }
    
    /**
     * 这是吸附到屏幕上下左右四边
     */
    private void attachLeftOrRightEdge() {
        // On a screen 1920 pixels tall with a 50-pixel status bar, raw_y below 320 snaps to the
        // top and raw_y above 1600 - 50 = 1550 snaps to the bottom; otherwise the left or right
        // half decides the side.
        if (raw_y < getResources().getDisplayMetrics().heightPixels / 6) {
            wmParams.x = (int) (raw_x - touch_x);
            wmParams.y = 0;
        } else if (raw_y > getResources().getDisplayMetrics().heightPixels * 5 / 6 - statusbar_height) {
            wmParams.x = (int) (raw_x - touch_x);
            wmParams.y = getResources().getDisplayMetrics().heightPixels;
        } else if (raw_x < getResources().getDisplayMetrics().widthPixels / 2) {
            wmParams.x = 0;
            wmParams.y = (int) (raw_y - touch_y);
        } else {
            wmParams.x = getResources().getDisplayMetrics().widthPixels;
            wmParams.y = (int) (raw_y - touch_y);
        }
        wm.updateViewLayout(this, wmParams);
    }

    /*
     * 对事件进行重写
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener is stored instead of being passed to super, so View's own click handling
        // never sees it and only onTouchEvent decides when it fires.
        mClickListener = l;
    }

    public void setNormalAndPressedBackground(int normalID, int pressedID) {
        this.normal_background_id = normalID;
        this.pressed_background_id = pressedID;

        // The normal background is applied at once, which also sets current_background_id to it.
        setBackgroundResource(normal_background_id);
    }
    
    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        try {
            // The status bar height id is read by reflection from the internal dimen class; any
            // failure prints the trace and leaves 0, so y is then not shifted.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Field field = c.getField("status_bar_height");
            Integer x = Integer.parseInt(field.get(c.newInstance()).toString());
            statusBarHeight = getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return statusBarHeight;
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);

        // The id is recorded after super so the handler can compare the current background with
        // the normal one.
        current_background_id = resid;
    }
}
