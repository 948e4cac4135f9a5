/*
 * Runs decode jobs on a two-thread pool and posts every result through mMainHandler on the main
 * thread. A thumbnail is looked up in three layers: the LRU memory cache, then the CacheFileUtils
 * file for its id, then a decode of the source, which refills the file layer. mViewKeys keeps the
 * latest id asked of each ImageView, so a late result for a reused view is dropped. Full images
 * are matched by the view's tag instead and are also reported to the handler and the listener.
 * Every submitted Future is kept in mTasks so pending work can be cancelled together.
 */
package com.huawei.android.ttshare.util.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.util.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Loads local pictures off the main thread: small thumbnails for lists (memory cache, then the
 * thumb_ files of CacheFileUtils, then decoding the file) and full screen-sized images for the
 * image player's pages, which are reported to the OnDownloadedBitmapListener by page position.
 */
public class ImageDownloadManager {
    private static final String TAG = "IShare.ImageDownloadManager";

    /**
     * Picture thumbnails are sampled to at least 96 pixels per side, then center-cropped to
     * exactly 96x96; video thumbnails use MICRO_KIND instead.
     */
    private static final int THUMB_SIZE = 96;

    /**
     * What the image player's handler is sent when a page has its picture (its
     * DISMISS_WAITING_MSG_NOCASE: stop waiting, allow swiping).
     */
    public static final int MSG_FULL_IMAGE_SHOWN = 1995;

    /**
     * getInstance returns this shared instance, but the constructor is public, so separate
     * instances with their own pool and cache can also exist.
     */
    private static ImageDownloadManager sInstance;

    /**
     * At most two decodes run at once; further jobs wait in the pool's unbounded queue.
     */
    private final ExecutorService mPool = Executors.newFixedThreadPool(2);

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Iterating a synchronizedList requires holding its lock, which both loops over mTasks do.
     */
    private final List<Future<?>> mTasks = Collections.synchronizedList(new ArrayList<Future<?>>());

    /**
     * Weak keys let recycled views be collected without unregistering them; each value is the last
     * id requested for that view.
     */
    private final Map<ImageView, String> mViewKeys = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    /**
     * The budget is counted in bytes because sizeOf returns rowBytes times height. A 256 MB heap
     * gives 16 MB, about 455 thumbnails of 96x96 ARGB_8888 at 36864 bytes each.
     */
    private final LruCache<String, Bitmap> mThumbCache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 16)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }
    };

    private OnDownloadedBitmapListener mDownloadedBitmapListener;

    public interface OnDownloadedBitmapListener {
        void onDownloadedFuzzyBitmap(Bitmap fuzzyBitmap, int position);

        void onDownloadedBitmap(Bitmap bitmap, int position, boolean isDlnaUri);
    }

    public ImageDownloadManager() {
    }

    public static synchronized ImageDownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new ImageDownloadManager();
        }
        return sInstance;
    }

    public void setDownloadedBitmapListener(OnDownloadedBitmapListener listener) {
        mDownloadedBitmapListener = listener;
    }

    /**
     * Shows the thumbnail of a local picture or video under the cache key id; the default bitmap
     * stays while it loads or when the file gives none.
     */
    public void getLocalThumbNails(final String id, final int mediaId, final String type, final String path,
            final ImageView imageView, Resources resources, final Bitmap defaultBitmap) {
        if (imageView == null) {
            return;
        }
        // Recorded before the early return, so a pending job for an earlier id on this view sees
        // the mismatch and does not overwrite it.
        mViewKeys.put(imageView, id);
        Bitmap cached = mThumbCache.get(id);
        if (cached != null && !cached.isRecycled()) {
            imageView.setImageBitmap(cached);
            return;
        }
        // The default bitmap replaces the previous row's picture at once while loading runs.
        imageView.setImageBitmap(defaultBitmap);
        synchronized (mTasks) {
            // Finished futures are pruned here, otherwise mTasks would grow with every thumbnail
            // request.
            for (Iterator<Future<?>> it = mTasks.iterator(); it.hasNext();) {
                if (it.next().isDone()) {
                    it.remove();
                }
            }
        }
        mTasks.add(mPool.submit(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = CacheFileUtils.getBitmapById(id);
                // A decode is tried only when no cache file exists and a path is known; without
                // either, the default bitmap stays.
                if (bitmap == null && path != null) {
                    if ("video".equals(type)) {
                        bitmap = ThumbnailUtils.createVideoThumbnail(path,
                                android.provider.MediaStore.Images.Thumbnails.MICRO_KIND);
                    } else {
                        bitmap = decodeFile(path, THUMB_SIZE, THUMB_SIZE);
                        if (bitmap != null) {
                            // OPTIONS_RECYCLE_INPUT recycles the sampled intermediate bitmap once
                            // it has been cropped.
                            bitmap = ThumbnailUtils.extractThumbnail(bitmap, THUMB_SIZE, THUMB_SIZE,
                                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                        }
                    }
                    if (bitmap != null) {
                        CacheFileUtils.writeBitmapToFile(id, bitmap);
                    }
                }
                if (bitmap == null) {
                    return;
                }
                final Bitmap result = bitmap;
                mThumbCache.put(id, result);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The bitmap is set only if this view still wants this id, not one
                        // requested later.
                        if (id.equals(mViewKeys.get(imageView))) {
                            imageView.setImageBitmap(result);
                        }
                    }
                });
            }
        }));
    }

    /**
     * Decodes the local picture at url to about the screen's size for the image player's page at
     * position; the handler is told (MSG_FULL_IMAGE_SHOWN) once the page has its picture.
     */
    public void getFullImage(final int id, final String url, final int position, final ImageView imageView,
            final Handler handler) {
        if (imageView != null) {
            // The URL tag lets the posted result be dropped if the view has since been given
            // another page.
            imageView.setTag(url);
        }
        mTasks.add(mPool.submit(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
                // 720x1280 is used only when the system metrics report no size.
                int width = dm.widthPixels > 0 ? dm.widthPixels : 720;
                int height = dm.heightPixels > 0 ? dm.heightPixels : 1280;
                Bitmap bitmap = null;
                try {
                    bitmap = decodeFile(url, width, height);
                } catch (OutOfMemoryError e) {
                    DebugLog.w(TAG, e);
                }
                final Bitmap result = bitmap;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && imageView != null && url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(result);
                        }
                        if (handler != null) {
                            handler.sendEmptyMessage(MSG_FULL_IMAGE_SHOWN);
                        }
                        if (mDownloadedBitmapListener != null) {
                            mDownloadedBitmapListener.onDownloadedBitmap(result, position, false);
                        }
                    }
                });
            }
        }));
    }

    /**
     * Two passes: the first reads only the bounds, the second decodes with the chosen power-of-two
     * sample. For 4000x3000 with a 720x1280 target, halving once gives 2000x1500, which is still
     * at least the target, so sample becomes 2. A second halving to 1000x750 is below the target
     * height, so it stops at 2.
     */
    static Bitmap decodeFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file that is missing or is not a decodable image reports non-positive bounds and
        // yields null.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Cancels the loads not yet done (the image player leaving).
     */
    public void removeAllBitmapDownloadTasks() {
        synchronized (mTasks) {
            for (Future<?> task : mTasks) {
                // cancel(false) does not interrupt jobs already running, so those still post their
                // results afterwards.
                task.cancel(false);
            }
            mTasks.clear();
        }
    }

    /**
     * Jobs still in flight can refill the memory cache after this.
     */
    public void clearCache() {
        mThumbCache.evictAll();
        mViewKeys.clear();
    }

    /**
     * Deleting the cache files is left to CacheFileUtils, which is given the application context.
     */
    public void clearCahceFiles() {
        CacheFileUtils.clearCacheFiles(DlnaApplication.getsContext());
    }
}
