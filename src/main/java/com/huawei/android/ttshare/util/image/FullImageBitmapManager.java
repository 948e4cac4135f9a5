/*
 * Loads the music player's cover through the base loader and also dresses a background view.
 * setMusicThumeDefault stores two fallback resources. loadMusicBitmap wraps the caller's listener
 * in a listener that sets the background and fallback pictures and then forwards every call. It
 * installs the wrapper only for the duration of one loadBitmap call, then restores the caller's
 * listener.
 */
package com.huawei.android.ttshare.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

/**
 * BitmapManager for the music player's full-size cover: loadMusicBitmap shows the song's album art
 * (media type 1) or, without one, the two "no cover" pictures set by setMusicThumeDefault.
 */
public class FullImageBitmapManager extends BitmapManager {

    private int mMusicBackgroundDefault = 0;

    private int mMusicAlbumDefault = 0;

    public FullImageBitmapManager(Context context) {
        super(context);
    }

    @Override
    public void setMusicThumeDefault(int backgroundRes, int albumRes) {
        mMusicBackgroundDefault = backgroundRes;
        mMusicAlbumDefault = albumRes;
    }

    @Override
    public void loadMusicBitmap(int id, String url, final View background, final ImageView album, int width,
            int height) {
        final BitmapChangedListener outer = mBitmapChangedListener;
        mBitmapChangedListener = new BitmapChangedListener() {
            @Override
            public void onGetThumb(ImageView parentView, String urlPath, Bitmap bitmap) {
                if (outer != null) {
                    outer.onGetThumb(parentView, urlPath, bitmap);
                }
            }

            @Override
            public void onFinished(ImageView parentView, String urlPath, Bitmap bitmap) {
                // On success the background gets the manager's default resource, if one was set.
                if (background != null && mDefaultResource != 0) {
                    background.setBackgroundResource(mDefaultResource);
                }
                if (outer != null) {
                    outer.onFinished(parentView, urlPath, bitmap);
                }
            }

            @Override
            public void onError(ImageView parentView, String urlPath, int errorType) {
                // On failure the background and album each get their fallback, but only if that
                // resource was set (non-zero).
                if (background != null && mMusicBackgroundDefault != 0) {
                    background.setBackgroundResource(mMusicBackgroundDefault);
                }
                if (album != null && mMusicAlbumDefault != 0) {
                    album.setImageResource(mMusicAlbumDefault);
                }
                if (outer != null) {
                    outer.onError(parentView, urlPath, errorType);
                }
            }
        };
        loadBitmap(id, url, album, width, height);
        // Restoring here is enough: loadBitmap either calls the listener before returning (cache
        // hit) or has already captured the wrapper for its queued task.
        mBitmapChangedListener = outer;
    }
}
