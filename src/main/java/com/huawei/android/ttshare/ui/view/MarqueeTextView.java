/*
 * Makes a one-line TextView scroll its text endlessly, even when it is not focused, by setting
 * marquee mode and always reporting itself as focused.
 */
package com.huawei.android.ttshare.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line TextView whose text scrolls (marquee) without needing the focus, for song names.
 */
public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context) {
        super(context);
        init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee without limit.
        setMarqueeRepeatLimit(-1);
    }

    /**
     * TextView runs the marquee only for a focused view, so answering true keeps it scrolling in
     * rows that never get focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
