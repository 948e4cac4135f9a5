/*
 * A TextView that picks its layout by text width. setMarqueeIfNeeded switches between a
 * single-line scrolling marquee for wide text and up to three wrapped lines for narrower text.
 * onPreDraw selects the view when its first laid-out line is wider than the text area, because a
 * marquee only animates while the view is selected.
 */
package com.huawei.android.ttshare.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewExt extends TextView {

    private static final int NEED_MARQUEE_THRESHOLD = 440;


    public TextViewExt(Context context) {
        super(context);
    }

    public TextViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewExt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMarqueeIfNeeded() {
    	
    	if (null == getText() || null == getPaint()) {
    		return;
    	}
    	
        // The text is measured with the current paint at its full single-line width; for example,
        // 500 exceeds 440 and gets the marquee, while 300 wraps.
        if (getPaint().measureText(String.valueOf(getText())) > NEED_MARQUEE_THRESHOLD) {
            setSingleLine(true);
            setHorizontallyScrolling(true);
            setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // A limit of -1 makes the marquee repeat indefinitely.
            setMarqueeRepeatLimit(-1);
        } else {
            setSingleLine(false);
            setLines(3);
            setEllipsize(null);
        }
    }

    // select the view so the marquee runs when the first line is wider than the text area
    @Override
    public boolean onPreDraw() {
    	boolean canMarquee = false;
    	// Text area width is the view width minus the compound padding on both sides.
    	int width = this.getRight() - this.getLeft() - this.getCompoundPaddingLeft() - this.getCompoundPaddingRight();
        if (width > 0 && this.getLayout().getLineWidth(0) > width) {
            canMarquee = true;
        }
        if (canMarquee) {
            this.setSelected(true);
        }
        return super.onPreDraw();
    }

}
