package com.huawei.android.ttshare.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.ttshare.listener.ITabScrollListener;
import com.huawei.android.ttshare.util.DebugLog;

/**
 * A tab selector that draws item texts or images with a sliding focus
 * cover, and can be scrolled horizontally.
 * 
 */
public class TabScrollView extends View {

    /**
     * Tag passed to DebugLog and Log for this view.
     */
    private final static String TAG = "TabScrollView1";

    /**
     * Horizontal pixels between neighbouring items that hold the separator. The same width is cut
     * from the separator bitmap, so the layout math and the drawing stay in step.
     */
    private final static int SPACE_MARK_WIDTH = 2;

    private int textsize = 16;
    private int textcolor = 0xff000000;
    private int focusTextSize = 16;
    private int focusTextColor = 0xff000000;
    private float screenHeight = 0f;
    private float screenWidth;
    private float maxOffsetX = 0;
    /**
     * A value of -1 makes initTextPaint spread the items evenly across the view width.
     */
    private float textmargin = 30;
    private float marginLeft = 50;
    private float left;
    private int currentIndex = 0;
    private boolean isCanScroll = false;
    private boolean[] isSelectable;
    private float itemViewHeight;
    private float textHeight;

    private Bitmap backgroundImg;
    private Bitmap focusImg;
    private Bitmap[] itemBitmaps;
    private String[] itemNames;

    private float focusImgX = 0;
    /**
     * Scroll position of the content, kept between 0 and maxOffsetX. doDraw translates every layer
     * by -offsetX.
     */
    private float offsetX = 0;

    /**
     * Pixels focusImgX moves per animation frame. It is negative when moving left.
     */
    private float step;

    /**
     * Target focusImgX for the cover, as given by itemmarginLeft(index). It does not include
     * marginLeft.
     */
    private float destionX;

    private boolean isFollowWith;
    /**
     * Set before the animation thread starts and cleared when it ends. While it is set, a new
     * click changes the targets and currentIndex but starts no second thread.
     */
    private boolean isFocusRunning = false;
    /**
     * Scroll pixels per animation frame. It is 0 when the target item is already in view.
     */
    private float offsexXstep = 0;

    /**
     * Nominal slide time in ms. Each frame is 28 ms, so a slide takes about 150 / 28, rounded up
     * to 6 frames.
     */
    private int focuschangeTime = 150;

    private Paint paint;

    private TextPaint textPaint;

    private Rect mScrollBounds;

    /** The Context the View is associated with */
    private Context mContext;
    /** The listener to listen <code>selectItem</code> event */
    private ITabScrollListener mITabScrollListener;
    private Bitmap spacemarkImg;

    private float leftWidth = 0;

    /** The number of items/tabs */
    private int itemCount = 0;

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

        // Returning true claims the gesture, so the detector goes on to report scrolls and taps
        // for it.
        public boolean onDown(MotionEvent e) {
            return true;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY) {

            return false;
        }

        public void onLongPress(MotionEvent e) {

        }

        /*
         * if scrolling is enabled, shift the view by the scroll distance,
         * kept between 0 and maxOffsetX
         */
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            // distanceX is positive when the finger moves left, which raises offsetX and moves the
            // content left. The result is clamped to 0..maxOffsetX.
            if (isCanScroll) {
                synchronized (TabScrollView.this) {
                    if (offsetX + distanceX > maxOffsetX) {
                        offsetX = maxOffsetX;
                    } else if (offsetX + distanceX < 0) {
                        offsetX = 0;
                    } else {
                        offsetX += distanceX;
                    }
                }
                DebugLog.i(TAG, "onScroll--offsetX=" + offsetX);
                // The redraw goes through mHandler, the same path the animation thread uses.
                mHandler.sendEmptyMessage(0);
            }

            return true;
        }

        public void onShowPress(MotionEvent e) {

        }

        public boolean onSingleTapUp(MotionEvent e) {
            doOnSingleTapStuff(e.getX());
            DebugLog.i(TAG, "gestureListener--e.getX()=" + e.getX());

            return true;
        }

    };
    private GestureDetector mGestureDetector;

    public TabScrollView(Context context) {
        super(context);
        init(context);
    }

    public TabScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TabScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 
     * @param context
     * @Description: initiate all the members; set TextPaint's attributes; init
     *               the gesture detector
     */
    private void init(Context context) {
        mContext = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(textsize);
        textPaint.setColor(0xff000000);
        mScrollBounds = new Rect();
        mGestureDetector = new GestureDetector(gestureListener);
    }

    /**
     * set some implements to support touch event
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the detector, and its result is what this view reports.
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * set if is cancelable drag the view by x direction, in other words, is can
     * shift Screen
     * 
     * @param iscanscroll
     */
    public void setisCanScroll(boolean iscanscroll) {
        isCanScroll = iscanscroll;
    }

    /**
     * set the listener to listen select event
     * 
     * @param mTabScrollListener
     */
    public void setTabScrollListener(ITabScrollListener mTabScrollListener) {
        this.mITabScrollListener = mTabScrollListener;
    }

    /**
     * Enable all items is not-clickable if <code>enabled</code> is
     * <code>false</code>, otherwise, enable all items is clickable if
     * <code>enabled</code> is <code>true</code>.
     * 
     * @param enabled
     */
    public void setOnItemClickEnable(boolean enabled) {
        if (enabled) {
            // isSelectable must already be set by initVew, initView or setIsSelectable, or the
            // loop fails on a null array.
            for (int i = 0; i < isSelectable.length; i++) {
                isSelectable[i] = true;
            }
        } else {
            for (int i = 0; i < isSelectable.length; i++) {
                isSelectable[i] = false;
            }
        }
    }

    /**
     * set Boolean array which has marked the text's label can click or not ,
     * the false position's text label can not be clickable
     * 
     * @param isSelectable
     */
    public void setIsSelectable(boolean[] isSelectable) {
        // The array is kept by reference, so later changes by the caller take effect. itemOnClick
        // indexes it by item position, so it must have an entry for every item.
        this.isSelectable = isSelectable;
    }

    /**
     * init the menu bar's texts
     * 
     * @param itemNames
     */
    public void initVew(String[] itemNames) {
        // By default every item can be selected.
        isSelectable = new boolean[itemNames.length];
        for (int i = 0; i < isSelectable.length; i++) {
            isSelectable[i] = true;
        }
        initVew(itemNames, isSelectable);
    }

    /**
     * init the menu bar's texts, and setting the clickable attribute by indexes
     * 
     * @param itemNames
     * @param isSelectable
     *            boolean array which has marked the text's label can click or
     *            not , the false position's text label can not be clickable
     */
    public void initVew(String[] itemNames, boolean isSelectable[]) {
        // The height comes from the background bitmap. Without one, 40 is used only if no height
        // was set before. The view must already have layout params.
        if (backgroundImg != null) {
            screenHeight = backgroundImg.getHeight();
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = (int) screenHeight;
            setLayoutParams(layoutParams);
        } else if (screenHeight == 0) {
            setHeight(40);
        }
        // This jumps straight back to the first item with no scroll and no slide animation.
        currentIndex = 0;
        itemViewHeight = screenHeight;
        focusImgX = 0;
        offsetX = 0;
        this.itemNames = itemNames;
        this.isSelectable = isSelectable;
        invalidate();
    }

    /**
     * init the menu bar's item images from drawable resource ids
     * 
     * @param ids
     */
    public void initView(int[] ids) {
        // A null ids array leaves the current items untouched.
        if (ids != null) {
            Resources rs = getResources();
            itemBitmaps = new Bitmap[ids.length];
            isSelectable = new boolean[ids.length];
            for (int i = 0; i < ids.length; i++) {
                itemBitmaps[i] = BitmapFactory.decodeResource(rs, ids[i]);
                isSelectable[i] = true;
            }
            currentIndex = 0;
            itemViewHeight = screenHeight;
            focusImgX = 0;
            offsetX = 0;
            invalidate();
        }
    }

    /**
     * scroll the cover to certain index
     * 
     * @param index
     */
    public void setItemFocus(int index) {
        // The index is clamped to 0..count-1, and bitmap items take precedence over names. The
        // current index does nothing.
        if (itemBitmaps != null) {
            if (index > itemBitmaps.length - 1) {
                index = itemBitmaps.length - 1;
            }
        } else {
            if (index > itemNames.length - 1) {
                index = itemNames.length - 1;
            }
        }
        if (index < 0) {
            index = 0;
        }

        if (index != currentIndex) {
            itemOnClick(index);
        }
    }

    /**
     * To get the current selected index.
     * 
     * @return
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View#draw(android.graphics.Canvas)
     */
    @Override
    public void draw(Canvas canvas) {
        // This is recomputed on every draw because the width may have changed. Example: content
        // 600 and width 480 give maxOffsetX 120. Both text and bitmap items update it.
        screenWidth = getWidth();
        if (itemNames != null || itemBitmaps != null) {
            int count = itemBitmaps != null ? itemBitmaps.length : itemNames.length;
            maxOffsetX = itemmarginLeft(count) - screenWidth > 0 ? itemmarginLeft(count)
                    - screenWidth
                    : 0;
        }
        doDraw(canvas);
    }

    /**
     * @param canvas
     * @Description: the main draw function
     */
    private void doDraw(Canvas canvas) {
        // One translation moves background, cover and items together, so they scroll as a unit.
        canvas.save();
        canvas.translate(-offsetX, 0);
        doDrawBackground(canvas);
        doDrawFocusImg(canvas);
        doDrawItems(canvas);
        canvas.restore();
    }

    /**
     * draw background
     * 
     */
    private void doDrawBackground(Canvas canvas) {
        // 清空设置成透明
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // 覆盖成白色
        canvas.drawColor(Color.WHITE);

        if (backgroundImg != null) {
            // The background is stretched to getWidth()+offsetX, so it still covers the visible
            // window once the canvas is translated by -offsetX.
            canvas.drawBitmap(backgroundImg,
                    new Rect(0, 0, backgroundImg.getWidth(),
                            backgroundImg.getHeight()),
                    new RectF(0, 0, getWidth() + offsetX, getHeight()), paint);
        }
    }

    /**
     * draw focus image
     * 
     */
    private void doDrawFocusImg(Canvas canvas) {
        // The cover needs both items and a focus bitmap.
        if ((itemBitmaps == null && itemNames == null) || focusImg == null) {
            return;
        }
        float fondWidth;
        if (itemBitmaps != null) {
            // currentIndex is pulled back inside the list in case the list became shorter.
            currentIndex = currentIndex > itemBitmaps.length - 1 ? itemBitmaps.length - 1 : currentIndex;
            fondWidth = itemBitmaps[currentIndex].getWidth();
        } else {
            currentIndex = currentIndex > itemNames.length - 1 ? itemNames.length - 1 : currentIndex;
            textPaint.setTextSize(focusTextSize);
            fondWidth = textPaint.measureText(itemNames[currentIndex]);
        }
        canvas.save();
        
        // The cover starts 15 px left of the item and is 30 px wider, which gives 15 px padding on
        // each side. Its bottom sits on itemViewHeight.
        canvas.translate(focusImgX + marginLeft - 15,
                itemViewHeight - focusImg.getHeight());
        canvas.clipRect(0, 0, fondWidth + 30, focusImg.getHeight());
        mScrollBounds.left = 0;
        mScrollBounds.top = 0;
        mScrollBounds.right = (int) fondWidth + 30;
        mScrollBounds.bottom = focusImg.getHeight();
        // The focus bitmap is stretched to the item-sized bounds.
        BitmapDrawable focusdraw = new BitmapDrawable(focusImg);
        focusdraw.setBounds(mScrollBounds);
        focusdraw.draw(canvas);
        canvas.restore();
    }

    /**
     * direct a draw task to draw all items
     * 
     */
    private void doDrawItems(Canvas canvas) {
        if (itemNames == null && itemBitmaps == null) {
            return;
        }
        // When both names and bitmaps are set, this branch only sets itemCount and the paint. No
        // items are drawn in it.
        if (itemNames != null && itemBitmaps != null) {
            // 取字符串和bitmap中较小的数量
            itemCount = itemNames.length >= itemBitmaps.length ? itemBitmaps.length
                    : itemNames.length;
            // 初始 textPain
            initTextPaint();
        } else if (itemBitmaps != null) {
            itemCount = itemBitmaps.length;
            initTextPaint();
            doDrawItemsOnlyBitmap(canvas);
        } else {
            itemCount = itemNames.length;
            initTextPaint();
            doDrawItemsOnlyText(canvas);
        }
    }

    /**
     * Init the text paint, text height, text margin.
     * 
     */
    private void initTextPaint() {
        textPaint.setTextSize(textsize);
        // ascent is negative, so textHeight is usually negative too. Example: ascent -15 and
        // descent 4 give -11. With height 40 the baseline is at (40+11)/2 = 25.5, which centres
        // the glyphs.
        textHeight = textPaint.descent() + textPaint.ascent();
        // Resets the running totals used by the item loops.
        leftWidth = 0;
        left = 0;
        if (textmargin == -1) {
            // Example: width 480, marginLeft 50, item widths 200, 3 items: (480-100-200)/4 = 45.
            // The -1 is replaced, so this runs once.
            textmargin = itemCount > 1 ? (getWidth() - 2 * marginLeft - itemTotalWidth(itemCount))
                    / ((itemCount - 1) * 2) : 0;
            textmargin = textmargin < 0 ? 0 : textmargin;
        }
    }

    private void doDrawItemsOnlyText(Canvas canvas) {
        for (int i = 0; i < itemCount; i++) {
            if (currentIndex == i) {
                textPaint.setColor(focusTextColor);
                textPaint.setTextSize(focusTextSize);
            } else {
                textPaint.setColor(textcolor);
                textPaint.setTextSize(textsize);
            }
            float textwidth = textPaint.measureText(itemNames[i]);
            leftWidth += textwidth;
            // Right edge of item i is marginLeft + widths up to and including i + i*(2*textmargin
            // + SPACE_MARK_WIDTH). Example: widths 60 and 80, margin 30, marginLeft 50: item 1
            // ends at 50+140+62 = 252.
            left = i * textmargin * 2 + leftWidth + marginLeft
                    + i * SPACE_MARK_WIDTH; // paint textleft
            canvas.drawText(itemNames[i], left - textwidth,
                    (itemViewHeight - textHeight) / 2, textPaint);
            // A separator follows every item except the last. It is placed from the item's right
            // edge in left.
            if (i < itemNames.length - 1) {
                drawSpacemark(canvas);
            }
        }
    }

    /**
     * Draw items only have Bitmap.
     * 
     * @param canvas
     */
    private void doDrawItemsOnlyBitmap(Canvas canvas) {
        for (int i = 0; i < itemCount; i++) {
            // A bitmap taller than itemViewHeight-12 is cropped from the top rather than scaled,
            // because the source and destination rects are the same size.
            int drawHeight = (int) (itemBitmaps[i].getHeight() > itemViewHeight - 12 ? itemViewHeight - 12
                    : itemBitmaps[i].getHeight()); // image height, limited to the view height
            int drawWidth = itemBitmaps[i].getWidth(); // image width
            leftWidth += drawWidth;
            left = i * textmargin * 2 + leftWidth + i * SPACE_MARK_WIDTH
                    + marginLeft;
            canvas.drawBitmap(
                    itemBitmaps[i],
                    new Rect(0, 0, drawWidth, drawHeight),
                    new RectF(left - drawWidth, (itemViewHeight - drawHeight) / 2, left,
                            (itemViewHeight - drawHeight) / 2 + drawHeight),
                    paint);
            if (i < itemBitmaps.length - 1) {
                drawSpacemark(canvas);
            }
        }
    }

    /**
     * draw items' space mark image
     * 
     */
    private void drawSpacemark(Canvas canvas) {
        if (spacemarkImg != null) {
            // The separator sits textmargin to the right of the item. Changing left here is
            // harmless because the next item recomputes it.
            left += textmargin;
            canvas.drawBitmap(
                    spacemarkImg,
                    new Rect(0, 0, SPACE_MARK_WIDTH, spacemarkImg.getHeight()),
                    new RectF(left, (itemViewHeight - spacemarkImg.getHeight()) / 2,
                            left + SPACE_MARK_WIDTH, (itemViewHeight - spacemarkImg
                                    .getHeight()) / 2
                                    + spacemarkImg.getHeight()), paint);
        }

    }

    /**
     * The tap x is turned into content x by adding offsetX. The chosen item is the last one whose
     * itemmarginLeft is not past that point, and it is not lower than 0.
     */
    private void doOnSingleTapStuff(float x) {
        DebugLog.i(TAG, "-----------doOnSingleTapStuff x="+x);
        if (itemNames != null || itemBitmaps != null) {

            int clickIndex = 0;

            for (int i = 0; i < itemCount + 1; i++) {
                if (itemmarginLeft(i) + marginLeft > offsetX + x) {
                    clickIndex = i - 1;
                    break;
                } else {
                    clickIndex = i - 1;
                }
            }

            if (clickIndex > itemCount) {
                clickIndex = itemCount - 1;
            }
            if (clickIndex < 0) {
                clickIndex = 0;
            }
            itemOnClick(clickIndex);
        }
    }

    /**
     * have arrived specified menu's left distance
     * 
     * @param index
     * @return
     */
    private float itemmarginLeft(int index) {
        // Example: widths 60 and 80, textmargin 30: index 2 gives 140 + 2*(60+2) = 264.
        float leftWidth = itemTotalWidth(index);
        return leftWidth + (index * textmargin * 2 + index * SPACE_MARK_WIDTH);
    }

    /**
     * Get the width of all items' before the certain index.
     * 
     * @param index
     * @return
     */
    private float itemTotalWidth(final int index) {
        // Bitmap widths take precedence. Text is measured at whatever size textPaint holds at the
        // time of the call.
        float leftWidth = 0;
        if (itemBitmaps != null) {
            for (int i = 0; i < index; i++) {
                leftWidth += itemBitmaps[i].getWidth();
            }
        } else {
            for (int i = 0; i < index; i++) {
                leftWidth += textPaint.measureText(itemNames[i]);
            }
        }
        return leftWidth;
    }

    /**
     * finish the task of single item on <code>clickIndex</code> clicked.
     * 
     * @param clickIndex
     */
    private synchronized void itemOnClick(int clickIndex) {
        DebugLog.i(TAG,"currentIndex/clickIndex==>"+currentIndex+"/"+clickIndex);
        // Clicks on the current item or on an unselectable one are ignored.
        if (currentIndex != clickIndex && isSelectable[clickIndex]) {
            isFollowWith = false;
            doComputeMoveValues(clickIndex);

            // expose event
            currentIndex = clickIndex;
            if (!isFocusRunning) {
                startCoverRun();
            }
        }
    }

    /**
     * Compute the step values (in x direction) when switching to another
     * Item.
     * 
     * @param index
     *            the position of switching destination
     */
    private void doComputeMoveValues(int index) {
        destionX = itemmarginLeft(index);
        // Example: moving from 0 to 300 gives 300/150*28 = 56 px per frame. The sixth frame is
        // clamped to 300.
        step = ((destionX - focusImgX) / focuschangeTime) * 28;
        offsexXstep = 0;

        float destionOffsetX;
        if (itemBitmaps != null) {
            destionOffsetX = destionX + itemBitmaps[index].getWidth() + textmargin
                    * 2 - SPACE_MARK_WIDTH;
        } else {
            destionOffsetX = destionX + textPaint.measureText(itemNames[index])
                    + textmargin * 2 - SPACE_MARK_WIDTH;
        }
        // The target counts as visible when its span, trimmed by textmargin, lies inside
        // offsetX..offsetX+screenWidth. Otherwise the scroll aligns the span's right end with the
        // view's right edge over the same number of frames. The step is negative if the target
        // lies to the left.
        if (!(destionX + textmargin - SPACE_MARK_WIDTH > offsetX
                    && destionOffsetX - textmargin < offsetX + screenWidth
                )) {
            offsexXstep = ((destionOffsetX - offsetX - screenWidth) / focuschangeTime) * 28;
        }

        Log.i(TAG, "doComputeMoveValuesX offset=" +
            destionOffsetX +
            "--screen width=" +
            screenWidth
        );
    }

    /**
     * The animation thread sends message 0 here so that invalidate runs on the thread that created
     * the view.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                invalidate();
            }
        }
    };

    /**
     * start the thread of dynamic plug the focus cover<br>
     * 
     */
    private void startCoverRun() {
        // The flag is set before the thread starts, so clicks during the slide do not start a
        // second thread.
        isFocusRunning = true;
        new Thread(focusRun).start();

    }

    private Runnable focusRun = new Runnable() {
        public void run() {
            // The loop ends only on exact equality. The overshoot clamps below make sure the last
            // step lands on destionX.
            int index;
            while (true) {
                long nowTime = System.currentTimeMillis();
                synchronized (TabScrollView.this) {
                    if (destionX == focusImgX) {
                        isFocusRunning = false;
                        index = currentIndex;
                        break;
                    }
                    focusImgX += step;
                    if (offsetX + offsexXstep > maxOffsetX) {
                        offsetX = maxOffsetX;
                    } else if (offsetX + offsexXstep < 0) {
                        offsetX = 0;
                    } else {
                        offsetX += offsexXstep;
                    }
                    if (step > 0 && focusImgX > destionX) {
                        focusImgX = destionX;
                    }
                    if (step < 0 && focusImgX < destionX) {
                        focusImgX = destionX;
                    }
                    if (isFollowWith) {
                        doComputeOffsetX();
                    }
                }
                mHandler.sendEmptyMessage(0);
                long computeTime = System.currentTimeMillis() - nowTime;
                // Sleeps for the rest of the 28 ms frame, never a negative time.
                long sleeptime = 28 - computeTime;
                try {
                    Thread.sleep(Math.max(0, sleeptime));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The listener is posted to the UI thread through mHandler.
            final int selectedIndex = index;
            DebugLog.i(TAG,"focusRun--index x="+selectedIndex);
            // expose event
            mHandler.post(new Runnable() {
                public void run() {
                    if (mITabScrollListener != null) {
                        mITabScrollListener.onItemClick(selectedIndex);
                    }
                }
            });
        };
    };

    /**
     * keep the focus cover centered on screen, within the scroll bounds
     */
    private void doComputeOffsetX() {
        // Centres the cover. Example: focusImgX 400 and width 480 give offsetX 160, clamped to
        // 0..maxOffsetX.
        float temp = focusImgX - screenWidth / 2;
        if (temp <= 0) {
            offsetX = 0;
        } else if (temp >= maxOffsetX) {
            offsetX = maxOffsetX;
        } else {
            offsetX = temp;
        }
    }

    /**
     * set the height of the view
     * 
     * @param height
     */
    public void setHeight(int height) {
        // The view must already have layout params.
        screenHeight = height;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = (int) screenHeight;
        setLayoutParams(layoutParams);
    }

    /**
     * set font's size and color, it only influence the menu item's font
     * 
     * @param size
     * @param color
     */
    public void setFontStyle(int size, int color) {
        // Sets the focused style as well, so call setFocusItemFontStyle after this one.
        textsize = size;
        focusTextSize = size;
        focusTextColor = color;
        textcolor = color;
        textPaint.setTextSize(textsize);
        textPaint.setColor(color);
    }

    /**
     * set every menu's margin of the font in x direction
     * 
     * @param textmargin
     */
    public void setTextMargin(float textmargin) {
        // Pass -1 to have the spacing computed from the view width.
        this.textmargin = textmargin;
    }

    /**
     * set menu item's margin in x direction;
     * 
     * @param marginleft
     * @param itemmargin
     */
    public void setItemMargin(float marginleft, float itemmargin) {
        marginLeft = marginleft;
        textmargin = itemmargin;
    }

    /**
     * set font's size and color when the item on focus
     * 
     * @param size
     * @param color
     */
    public void setFocusItemFontStyle(int size, int color) {
        focusTextSize = size;
        focusTextColor = color;
    }

    /**
     * set resource id of the background drawable, cover drawable and space
     * mark drawable, the menu bar will be allocation the layout space by
     * background Image height
     * 
     * @param id
     * @param coverid
     * @param spaceMarkId
     */
    public void setBackgroundId(int id, int coverid, int spaceMarkId) {
        // decodeResource returns null for an undecodable id, so each bitmap may be null. The draw
        // code then skips that layer.
        Resources rs = getResources();
        backgroundImg = BitmapFactory.decodeResource(rs, id);
        focusImg = BitmapFactory.decodeResource(rs, coverid);
        spacemarkImg = BitmapFactory.decodeResource(rs, spaceMarkId);
        if (backgroundImg != null) {
            screenHeight = backgroundImg.getHeight();
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = (int) screenHeight;
            setLayoutParams(layoutParams);
        } else if (screenHeight == 0) {
            setHeight(40);
        }
    }

}
