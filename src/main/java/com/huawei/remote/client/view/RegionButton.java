package com.huawei.remote.client.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A button made of several keys. A region map image, stretched over the view, paints each key in a
 * colour of its own; a touch is told by the colour under the point where it went down, and that key
 * shows its pressed image until the touch ends. The map is read pixel for pixel: it is decoded
 * unscaled and looked up at the nearest pixel, so its colours stay exact.
 */
public class RegionButton extends ImageView {

    private Bitmap mRegionMap;

    private int[] mRegionColors;

    private int[] mPressedDrawables;

    private Drawable mPressedDrawable;

    private int mTouchColor;

    private OnRegionTouchListener mListener;

    public RegionButton(Context context) {
        super(context);
    }

    public RegionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RegionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param regionMapDrawable image whose colours mark the keys
     * @param regionColors the colour of each key
     * @param pressedDrawables the pressed image of each key, in the order of regionColors
     */
    public void setRegionMap(int regionMapDrawable, int[] regionColors, int[] pressedDrawables) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        mRegionMap = BitmapFactory.decodeResource(getResources(), regionMapDrawable, options);
        mRegionColors = regionColors;
        mPressedDrawables = pressedDrawables;
    }

    public void setOnRegionTouchListener(OnRegionTouchListener listener) {
        mListener = listener;
    }

    /**
     * @return the colour of the region map under the view point (x, y), 0 outside the map
     */
    private int getRegionColor(float x, float y) {
        if (mRegionMap == null || getWidth() <= 0 || getHeight() <= 0) {
            return 0;
        }
        int mapX = (int) (x * mRegionMap.getWidth() / getWidth());
        int mapY = (int) (y * mRegionMap.getHeight() / getHeight());
        if (mapX < 0 || mapY < 0 || mapX >= mRegionMap.getWidth() || mapY >= mRegionMap.getHeight()) {
            return 0;
        }
        return mRegionMap.getPixel(mapX, mapY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // The key is chosen where the touch goes down and keeps every later event of the touch.
            mTouchColor = getRegionColor(event.getX(), event.getY());
            mPressedDrawable = null;
            for (int i = 0; mRegionColors != null && i < mRegionColors.length; i++) {
                if (mRegionColors[i] == mTouchColor && mPressedDrawables != null && i < mPressedDrawables.length) {
                    mPressedDrawable = getResources().getDrawable(mPressedDrawables[i]);
                    break;
                }
            }
            invalidate();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mPressedDrawable = null;
            invalidate();
        }
        if (mListener != null) {
            mListener.onRegionTouch(this, mTouchColor, event);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPressedDrawable != null) {
            mPressedDrawable.setBounds(0, 0, getWidth(), getHeight());
            mPressedDrawable.draw(canvas);
        }
    }

    public interface OnRegionTouchListener {
        boolean onRegionTouch(RegionButton button, int regionColor, MotionEvent event);
    }
}
