/*
 * Draws a horizontally scrolling row of tabs bound to a ViewPager, with one child view per adapter
 * page, an indicator bar under the current tab, a thin underline and dividers between tabs.
 * setViewPager must come first with a pager that has an adapter, because notifyDataSetChanged and
 * the tab clicks read mPager. It installs PageListener on the pager, which records the scroll
 * position and offset, scrolls the strip and redraws, then forwards every event to the delegate
 * from setOnPageChangeListener. Style setters either redraw or restyle the existing tabs; tab
 * views are rebuilt only by notifyDataSetChanged.
 */
package com.huawei.android.ttshare.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The row of page tabs over a ViewPager: one tab per page (its title, or its icon when the
 * adapter is an IconTabProvider that shows icons), a tap selects the page, and an indicator line
 * under the current tab follows the pager's scrolling. Page changes are passed on to the listener
 * given by setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Implemented by an adapter that wants icon tabs. Icons are used only if isShowPageIcon is
     * true when the tabs are built.
     */
    public interface IconTabProvider {
        int getPageIconResId(int position);

        boolean isShowPageIcon();
    }

    /**
     * Told when the first (photos) tab is tapped twice in a row while selected.
     */
    public interface PhontosTabDoubleClick {
        void onDoubleClick();
    }

    /**
     * Milliseconds: two taps on the first tab closer together than this count as a double tap.
     */
    private static final long DOUBLE_CLICK_TIME = 400;

    /**
     * Sole child of this scroll view. Its children are the tabs, indexed like the pages.
     */
    private final LinearLayout mTabsContainer;

    private LinearLayout.LayoutParams mTabLayoutParams;

    private ViewPager mPager;

    private ViewPager.OnPageChangeListener mDelegatePageListener;

    private PhontosTabDoubleClick mPhontosTabDoubleClick;

    /**
     * Time of the last single tap on the first tab, reset to 0 after a double tap.
     */
    private long mLastFirstTabClick = 0;

    private int mTabCount;

    /**
     * Page at the left of the pager's scroll, and below it the fraction scrolled toward the next
     * page. PageListener sets both and onDraw reads them.
     */
    private int mCurrentPosition = 0;

    private float mCurrentPositionOffset = 0f;

    private final Paint mRectPaint;

    private final Paint mDividerPaint;

    private int mIndicatorColor = 0xFF666666;

    private int mUnderlineColor = 0x1A000000;

    private int mDividerColor = 0x1A000000;

    /**
     * Heights and paddings in pixels, set from dp in the constructor.
     */
    private int mIndicatorHeight;

    private int mUnderlineHeight;

    private int mDividerPadding;

    private int mTabPadding;

    private int mTabTextSize;

    private int mTabTextColor = 0xFF666666;

    private int mTabBackgroundResId = 0;

    /**
     * Last X given to scrollTo, kept so repeated scrolls to the same place are skipped.
     */
    private int mLastScrollX = 0;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fill viewport lets the weighted tabs stretch to the full width when they fit.
        // setWillNotDraw(false) is needed because a ViewGroup otherwise skips onDraw.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        mTabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mTabsContainer);

        mIndicatorHeight = dp(8);
        mUnderlineHeight = dp(2);
        mDividerPadding = dp(12);
        mTabPadding = dp(24);
        // Stored in pixels and applied with COMPLEX_UNIT_PX in updateTabStyles.
        mTabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());

        mRectPaint = new Paint();
        mRectPaint.setAntiAlias(true);
        mRectPaint.setStyle(Paint.Style.FILL);
        mDividerPaint = new Paint();
        mDividerPaint.setAntiAlias(true);
        mDividerPaint.setStrokeWidth(dp(1));

        // Width 0 with weight 1 shares the row's width equally among the tabs.
        mTabLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
    }

    /**
     * Scales dp by display density and truncates; at density 2.0, dp(8) is 16.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        // Fails early because notifyDataSetChanged reads the adapter's count.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mPager = pager;
        // Replaces any listener already on the pager, so other code should listen through
        // setOnPageChangeListener.
        pager.setOnPageChangeListener(new PageListener());
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    public void setPhontosTabDoubleClick(PhontosTabDoubleClick listener) {
        mPhontosTabDoubleClick = listener;
    }

    /**
     * Rebuilds every tab from the adapter; call it again when the pages or their titles change.
     */
    public void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        mTabCount = adapter.getCount();
        for (int i = 0; i < mTabCount; i++) {
            if (adapter instanceof IconTabProvider && ((IconTabProvider) adapter).isShowPageIcon()) {
                ImageButton tab = new ImageButton(getContext());
                tab.setImageResource(((IconTabProvider) adapter).getPageIconResId(i));
                addTab(i, tab);
            } else {
                TextView tab = new TextView(getContext());
                CharSequence title = adapter.getPageTitle(i);
                // A null title shows as an empty tab.
                tab.setText(title == null ? "" : title.toString());
                tab.setGravity(Gravity.CENTER);
                tab.setSingleLine();
                addTab(i, tab);
            }
        }
        updateTabStyles();
        // Puts the indicator on the pager's current page without waiting for a scroll event.
        mCurrentPosition = mPager.getCurrentItem();
        scrollToChild(mCurrentPosition, 0);
    }

    /**
     * Each tab goes in at its page's index, so child i matches page i.
     */
    private void addTab(final int position, View tab) {
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first tab, tapped while its page is already shown, gets double-tap
                // handling. Taps at 1000 and 1300 ms call onDoubleClick and leave the pager alone;
                // taps at 1000 and 1500 ms only record 1500.
                if (position == 0 && mPager.getCurrentItem() == 0 && mPhontosTabDoubleClick != null) {
                    long now = System.currentTimeMillis();
                    if (now - mLastFirstTabClick < DOUBLE_CLICK_TIME) {
                        // Reset so the next tap starts a new pair instead of pairing with this
                        // one.
                        mLastFirstTabClick = 0;
                        mPhontosTabDoubleClick.onDoubleClick();
                        return;
                    }
                    mLastFirstTabClick = now;
                }
                mPager.setCurrentItem(position);
            }
        });
        tab.setPadding(mTabPadding, 0, mTabPadding, 0);
        mTabsContainer.addView(tab, position, mTabLayoutParams);
    }

    /**
     * Reapplies the shared layout params, background, padding and text style to every tab. Icon
     * tabs skip the text settings. A background id of 0 leaves the current backgrounds as they
     * are.
     */
    private void updateTabStyles() {
        for (int i = 0; i < mTabCount; i++) {
            View v = mTabsContainer.getChildAt(i);
            v.setLayoutParams(mTabLayoutParams);
            if (mTabBackgroundResId != 0) {
                v.setBackgroundResource(mTabBackgroundResId);
            }
            v.setPadding(mTabPadding, 0, mTabPadding, 0);
            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTabTextSize);
                tab.setTextColor(mTabTextColor);
            }
        }
    }

    /**
     * Scrolls so the tab's left edge plus offset lines up with the strip's left edge.
     */
    private void scrollToChild(int position, int offset) {
        // Guards calls made before tabs exist or with a position that has no tab.
        if (mTabCount == 0 || mTabsContainer.getChildAt(position) == null) {
            return;
        }
        int newScrollX = mTabsContainer.getChildAt(position).getLeft() + offset;
        if (newScrollX != mLastScrollX) {
            mLastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || mTabCount == 0) {
            return;
        }
        final int height = getHeight();

        // the line under the current tab, moved along while the pager scrolls
        mRectPaint.setColor(mIndicatorColor);
        View currentTab = mTabsContainer.getChildAt(mCurrentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Between two pages, both edges move linearly toward the next tab. At offset 0.25, going
        // from a tab at 0–100 to one at 100–200 gives 25–125. The last tab has no next one, so it
        // is never blended.
        if (mCurrentPositionOffset > 0f && mCurrentPosition < mTabCount - 1) {
            View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
            lineLeft = mCurrentPositionOffset * nextTab.getLeft() + (1f - mCurrentPositionOffset) * lineLeft;
            lineRight = mCurrentPositionOffset * nextTab.getRight() + (1f - mCurrentPositionOffset) * lineRight;
        }
        canvas.drawRect(lineLeft, height - mIndicatorHeight, lineRight, height, mRectPaint);

        mRectPaint.setColor(mUnderlineColor);
        // Spans the whole tabs container, which can be wider than the visible strip.
        canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mRectPaint);

        mDividerPaint.setColor(mDividerColor);
        // One divider at the right edge of every tab except the last.
        for (int i = 0; i < mTabCount - 1; i++) {
            View tab = mTabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), mDividerPadding, tab.getRight(), height - mDividerPadding, mDividerPaint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            View tab = mTabsContainer.getChildAt(position);
            if (tab != null) {
                // Scrolls the strip along with the pager by the same fraction of the tab's width.
                scrollToChild(position, (int) (positionOffset * tab.getWidth()));
            }
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Once scrolling settles, snaps to the selected tab exactly, dropping any offset left
            // from the last scroll event.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(mPager.getCurrentItem(), 0);
            }
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }
    }

    /**
     * Indicator, underline and divider settings only trigger a redraw; nothing is rebuilt.
     */
    public void setIndicatorColor(int indicatorColor) {
        mIndicatorColor = indicatorColor;
        invalidate();
    }

    public void setIndicatorHeight(int indicatorLineHeightPx) {
        mIndicatorHeight = indicatorLineHeightPx;
        invalidate();
    }

    public void setUnderlineColor(int underlineColor) {
        mUnderlineColor = underlineColor;
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        mDividerColor = dividerColor;
        invalidate();
    }

    /**
     * Tab-view settings are reapplied to the existing tabs, and notifyDataSetChanged applies them
     * to any tabs it builds later.
     */
    public void setTextSize(int textSizePx) {
        mTabTextSize = textSizePx;
        updateTabStyles();
    }

    public void setTextColor(int textColor) {
        mTabTextColor = textColor;
        updateTabStyles();
    }

    public void setTabBackground(int resId) {
        mTabBackgroundResId = resId;
        updateTabStyles();
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        mTabPadding = paddingPx;
        updateTabStyles();
    }

    /**
     * This one params object is shared by every tab.
     */
    public void setTabLayout(LinearLayout.LayoutParams params) {
        mTabLayoutParams = params;
        updateTabStyles();
    }

}
