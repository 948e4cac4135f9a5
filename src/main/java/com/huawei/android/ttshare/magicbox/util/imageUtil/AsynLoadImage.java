/*
 * Loads one image off the main thread through the shared ImageManeger and hands it back to the UI
 * thread. The arguments are the ImageView, the URL, the rotation angle and an optional fourth
 * loading listener. onProgressUpdate sets the bitmap only if the view's tag still equals the URL.
 */
package com.huawei.android.ttshare.magicbox.util.imageUtil;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.huawei.android.ttshare.ui.view.PhotoImageView;

/**
 *
 * 非本地图片异步加载
 * 
 */
public final class AsynLoadImage extends
        AsyncTask<Object, Object, Void> {

    private static final String TAG = "AsynLoadLargeImage";
    
    private ImageManeger mImageManeger;

    public AsynLoadImage(ImageManeger manager) {
        mImageManeger = manager;
    }

    @Override
    protected Void doInBackground(Object... objs) {
        String url = (String) objs[1];
        int angle = (Integer) objs[2];
        Bitmap bitmap = mImageManeger.getBitmap(url, angle);
        
        // Without a listener, nothing is published when the bitmap is null or loading is
        // disallowed. With a listener, the result is published anyway so the listener hears of the
        // failure.
        if (null != bitmap && ImageLoad.mAllowLoad) {
            if (objs.length == 3) {
                publishProgress(objs[0], bitmap, url);
            } else if (objs.length == 4) {
                publishProgress(objs[0], bitmap, url, objs[3]);
            }
        } else {
            if (objs.length == 4) {
                publishProgress(objs[0], bitmap, url, objs[3]);
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        if (ImageLoad.mAllowLoad || values.length == 4) {
            ImageView img = (ImageView) values[0];
            Bitmap bitmap = (Bitmap) values[1];
            String url = (String) values[2];
            SimpleImageLoadingListener listener = null;
            if (values.length == 4) {
                listener = (SimpleImageLoadingListener) values[3];
            }

            String IDstr = null;
            if (img != null && img.getTag() != null) {
                IDstr = img.getTag().toString();
            }

            // The tag check drops results for a view that has since been given another URL, such
            // as a recycled list row. A view with no tag never matches.
            if (url != null && url.equals(IDstr)) {
                if (bitmap != null) {
                    img.setImageBitmap(bitmap);
                    if (listener != null) {
                        listener.onLoadingComplete();
                    }
                } else {
                    if (listener != null) {
                        listener.onLoadingFailed();
                    }
                }

                if (img instanceof PhotoImageView) {
                    ((PhotoImageView) img).setLoaded(true);
                }
            }

        }
    }

}
