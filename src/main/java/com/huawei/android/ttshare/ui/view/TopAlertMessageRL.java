/*
 * A top banner, inflated from a layout, that slides in when shown and slides out by itself after a
 * delay. show() starts the slide-in, whose listener makes the view visible and, once it ends,
 * marks the banner as shown. A runnable posted with a delay starts the slide-out, whose listener
 * clears the flag at its start and hides the view at its end. Both animations are loaded in
 * bindEvents during construction, so show() relies on initLayout having run.
 */
package com.huawei.android.ttshare.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.ttshare.R;

public class TopAlertMessageRL extends RelativeLayout {

    private static final int CONTROLBAR_ANIMATION_DURATION = 250;

    /**
     * Delay in milliseconds from the show() call to the start of the slide-out; the slide-in time
     * is counted within it.
     */
    private static final int START_SLIDING_DELAY = 4000;

    private Context mContext;

    private ImageView mAlertImage;
    private TextView mAlertText;

    private Animation mSlideInAnimation;
    private Animation mSlideOutAnimation;

    private boolean isShow = false;

    public TopAlertMessageRL(Context context) {
        super(context);
        initLayout(context);
    }

    public TopAlertMessageRL(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public TopAlertMessageRL(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    private void initLayout(Context context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated without a parent, so its root gets no layout params from XML;
        // addView supplies them explicitly.
        View groupView = inflater.inflate(R.layout.top_alert_message_rl, null);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(groupView, params);
        // findViewById searches this view's children, so the lookups only work after groupView has
        // been added.
        initViews();
        
        bindEvents();
    }

    private void bindEvents() {
        mSlideInAnimation = AnimationUtils.loadAnimation(
                mContext, R.anim.top_alert_message_slide_down_in);
        mSlideInAnimation
                .setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        // measure(0, 0) measures in unspecified mode, sizing the content before
                        // the first layout.
                        if (getHeight() == 0) {
                            measure(0, 0);
                        }
                        setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // isShow() stays false for the whole slide-in and becomes true only when
                        // it finishes.
                        isShow = true;
                    }
                });
        mSlideOutAnimation = AnimationUtils.loadAnimation(
                mContext, R.anim.top_alert_message_slide_down_out);
        mSlideOutAnimation
                .setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The flag is cleared as soon as the slide-out starts, not when the view
                        // is hidden.
                        isShow = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // GONE also releases the banner's layout space until the next show().
                        setVisibility(View.GONE);
                    }
                });
    }

    private void initViews() {
        mAlertImage = (ImageView) findViewById(R.id.alert_image);
        mAlertText = (TextView) findViewById(R.id.alert_text);
    }

    public boolean isShow() {
        return isShow;
    }

    public void setAlertImage(int resId) {
        mAlertImage.setImageResource(resId);
    }

    public void setAlertText(int resId) {
        mAlertText.setText(resId);
    }

    public void setAlertText(String text) {
        mAlertText.setText(text);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void show() {
        startAnimation(mSlideInAnimation);
        // Any pending dismiss is dropped first, so each call restarts the delay; calls at 0 ms and
        // 3000 ms start the slide-out at 7000 ms.
        removeCallbacks(mDismissRunner);
        postDelayed(mDismissRunner, START_SLIDING_DELAY);
    }

    private Runnable mDismissRunner = new Runnable() {

        @Override
        public void run() {
            startAnimation(mSlideOutAnimation);
        }
    };
}
