/*
 * Keeps a checked flag, read from the layout's checked attribute, and exposes it to drawables.
 * setChecked refreshes the drawable state, and onCreateDrawableState then adds state_checked so a
 * selector can show the checked image.
 */
package com.huawei.remote.client.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.huawei.remote.client.R;

/**
 * An image with a checked state (attribute "checked"), shown through the state_checked drawable
 * state.
 */
public class CheckButton extends ImageView {

    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    private boolean mChecked;

    public CheckButton(Context context) {
        this(context, null);
    }

    public CheckButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A button created in code has no attributes and starts unchecked.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CheckButton, defStyleAttr, 0);
            mChecked = ta.getBoolean(R.styleable.CheckButton_checked, false);
            ta.recycle();
        }
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        // Equal values are skipped, so an unchanged state does not refresh the drawable state.
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so mergeDrawableStates has room to add state_checked to the
        // array.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }
}
