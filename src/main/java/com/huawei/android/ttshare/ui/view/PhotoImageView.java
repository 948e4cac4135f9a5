package com.huawei.android.ttshare.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.huawei.android.ttshare.magicbox.util.imageUtil.ImageLoad;

/**
 * An ImageView of a photo grid that loads a box photo by url and remembers whether its picture
 * has been loaded, so a scroll does not load it again.
 */
public class PhotoImageView extends ImageView {

    private boolean mLoaded = false;

    public PhotoImageView(Context context) {
        super(context);
    }

    public PhotoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void setLoaded(boolean loaded) {
        mLoaded = loaded;
    }

    /**
     * Loads the picture at url (turned by orientation degrees) in the background; it is shown, and
     * the view marked loaded, if the view's tag is still url by then.
     */
    public void loadPhoto(String url, int orientation) {
        ImageLoad.getInstance(getContext()).refreshImageUI(this, url, orientation);
    }
}
