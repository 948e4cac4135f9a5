/*
 * Adapts the platform callback to a listener typed on this class. setOnSeekBarChangeListener wraps
 * the given listener in an anonymous android.widget.SeekBar.OnSeekBarChangeListener and hands it
 * to the superclass setter. That wrapper's three callbacks forward progress, start of tracking and
 * stop of tracking unchanged. A null listener clears the superclass listener instead of being
 * wrapped.
 */
package com.huawei.android.ttshare.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The video player's vertical volume bar. It reports to its own listener type, which receives this
 * bar rather than an android.widget.SeekBar.
 */
public class SeekBar extends VerticalSeekBar {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    public SeekBar(Context context) {
        super(context);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSeekBarChangeListener(final OnSeekBarChangeListener listener) {
        if (listener == null) {
            // The cast selects the platform listener type, so the superclass setter is given null
            // and no wrapper is installed.
            super.setOnSeekBarChangeListener((android.widget.SeekBar.OnSeekBarChangeListener) null);
            return;
        }
        super.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
                // SeekBar.this replaces the platform seekBar argument, so the listener receives
                // this class and needs no cast.
                listener.onProgressChanged(SeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
                listener.onStartTrackingTouch(SeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
                listener.onStopTrackingTouch(SeekBar.this);
            }
        });
    }
}
