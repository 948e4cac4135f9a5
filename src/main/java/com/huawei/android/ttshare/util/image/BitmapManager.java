/*
 * Loads bitmaps for ImageViews on a three-thread pool and hands them back on the main thread.
 * loadBitmap builds a key from media type, id, url and size and records it as the view's latest
 * request in mImageViews. It then either serves the bitmap from the LRU cache or paints the
 * default and queues a task. The task tries getMediaStoreBitmap (which subclasses override) and
 * then decodeBitmap, caches any result, and posts it to the main thread. Before touching the view,
 * each step checks that the view's recorded key is still its own, so a rebound view only ever
 * shows its newest request.
 */
package com.huawei.android.ttshare.util.image;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huawei.android.ttshare.util.DebugLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads list thumbnails off the main thread into ImageViews. mMediaType says where a bitmap comes
 * from: 0 = the given url or file path only, 1 = a local song's album art (by media id), 2 = a local
 * video's thumbnail (by media id); whatever the media store does not give is decoded from the
 * path. The last url asked for a view wins, so recycled list rows show the right picture.
 */
public class BitmapManager {
    private static final String TAG = "IShare.Bitmap.BitmapManager";

    public static final int ERROR_DECODE = 1;

    protected Context mContext;

    /**
     * Three workers, so at most three decodes or downloads run at once and later requests wait in
     * the queue.
     */
    protected ExecutorService mPool = Executors.newFixedThreadPool(3);

    protected int mMediaType = 0;

    protected boolean mFillImageByDefault = true;

    protected boolean mShowThumbFirst = true;

    protected Bitmap mDefaultBitmap;

    protected int mDefaultResource = 0;

    /**
     * Only emptied by clear(); nothing shown here puts entries in it.
     */
    protected Map<String, LinearLayout> mProgressBars = Collections.synchronizedMap(new HashMap<String, LinearLayout>());

    /**
     * Weak keys let a discarded view drop out by itself; the synchronized wrapper is needed
     * because workers read it while the main thread writes it.
     */
    protected Map<ImageView, String> mImageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    protected BitmapChangedListener mBitmapChangedListener;

    protected final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Capacity is counted in bytes: with a 64 MB heap limit it holds 4 MB. A 200x200 ARGB_8888
     * bitmap has 800-byte rows, so it costs 800 * 200 = 160000 bytes.
     */
    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 16)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }
    };

    public interface BitmapChangedListener {
        void onGetThumb(ImageView parentView, String urlPath, Bitmap bitmap);

        void onFinished(ImageView parentView, String urlPath, Bitmap bitmap);

        void onError(ImageView parentView, String urlPath, int errorType);
    }

    public BitmapManager(Context context) {
        // Prefers the application context, falling back to the given context when
        // getApplicationContext() returns null.
        mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public void setDefaultBitmap(Bitmap bitmap) {
        mDefaultBitmap = bitmap;
    }

    /**
     * The resource's bitmap, decoded on first use, when no default bitmap was set.
     */
    public Bitmap getDefultBitmap() {
        // Decodes lazily. setDefaultResource nulls the bitmap so the next call decodes the new
        // resource, which also drops one set by setDefaultBitmap.
        if (mDefaultBitmap == null && mDefaultResource != 0) {
            mDefaultBitmap = BitmapFactory.decodeResource(mContext.getResources(), mDefaultResource);
        }
        return mDefaultBitmap;
    }

    public void setDefaultResource(int resId) {
        mDefaultResource = resId;
        // Forces getDefultBitmap to decode the new resource on its next call.
        mDefaultBitmap = null;
    }

    public void setMediaType(int mediaType) {
        mMediaType = mediaType;
    }

    public void setShowThumbFirst(boolean showThumbFirst) {
        mShowThumbFirst = showThumbFirst;
    }

    public void setBitmapChangedListener(BitmapChangedListener listener) {
        mBitmapChangedListener = listener;
    }

    /**
     * Does nothing here; FullImageBitmapManager overrides it.
     */
    public void setMusicThumeDefault(int backgroundRes, int albumRes) {
    }

    public void loadMusicBitmap(int id, String url, View background, ImageView album, int width, int height) {
        // The base class ignores the background view and just loads into album.
        loadBitmap(id, url, album, width, height);
    }

    public void loadBitmap(final int id, final String url, final ImageView imageView, final int width, final int height) {
        if (imageView == null) {
            return;
        }
        // Example: type 2, id 15, "/sdcard/a.mp4" at 96x96 gives "2:15:/sdcard/a.mp4:96x96". The
        // size is part of the key, so one source loaded at two sizes is cached twice.
        final String key = mMediaType + ":" + id + ":" + url + ":" + width + "x" + height;
        mImageViews.put(imageView, key);
        Bitmap cached = mCache.get(key);
        // A recycled bitmap left in the cache is skipped and loaded again rather than drawn.
        if (cached != null && !cached.isRecycled()) {
            imageView.setImageBitmap(cached);
            if (mBitmapChangedListener != null) {
                // On a cache hit the listener is called synchronously on the caller's thread,
                // before loadBitmap returns.
                mBitmapChangedListener.onFinished(imageView, url, cached);
            }
            return;
        }
        if (mShowThumbFirst && mFillImageByDefault) {
            imageView.setImageBitmap(getDefultBitmap());
        }
        // Type and listener are captured now, so setMediaType or setBitmapChangedListener calls
        // made after queuing do not change how this request is answered.
        final int mediaType = mMediaType;
        final BitmapChangedListener listener = mBitmapChangedListener;
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                // Skips the work when the view has been given another request, or clear() dropped
                // it, while this task waited.
                if (!key.equals(mImageViews.get(imageView))) {
                    return;
                }
                Bitmap bitmap = null;
                try {
                    if (mediaType != 0) {
                        // A subclass's override applies while the type is unchanged; a type
                        // changed since queuing is looked up by the captured type.
                        bitmap = mediaType == mMediaType ? getMediaStoreBitmap(id, width, height)
                                : getMediaStoreBitmap(mediaType, id, width, height);
                    }
                    if (bitmap == null) {
                        // Also reached for type 0 and whenever the media store has no picture.
                        bitmap = decodeBitmap(url, width, height);
                    }
                } catch (Throwable e) {
                    DebugLog.w(TAG, "load " + url, e);
                }
                final Bitmap result = bitmap;
                // Only non-null results are cached, since LruCache rejects null values. A task
                // already past its first check still caches its bitmap even if the view has moved
                // on.
                if (result != null) {
                    mCache.put(key, result);
                }
                // Views may only be touched on the main thread.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the view may have been rebound while the decode
                        // ran.
                        if (!key.equals(mImageViews.get(imageView))) {
                            return;
                        }
                        if (result != null) {
                            imageView.setImageBitmap(result);
                            if (listener != null) {
                                listener.onFinished(imageView, url, result);
                            }
                        } else {
                            if (mFillImageByDefault) {
                                imageView.setImageBitmap(getDefultBitmap());
                            }
                            if (listener != null) {
                                // Every failure is reported as ERROR_DECODE, whether the source
                                // was missing, unreadable or the download failed.
                                listener.onError(imageView, url, ERROR_DECODE);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * The media store's picture for a local item: album art of song id (type 1), thumbnail of video
     * id (type 2). Null when there is none.
     */
    protected Bitmap getMediaStoreBitmap(int mediaId, int width, int height) {
        return getMediaStoreBitmap(mMediaType, mediaId, width, height);
    }

    private Bitmap getMediaStoreBitmap(int mediaType, int mediaId, int width, int height) {
        ContentResolver cr = mContext.getContentResolver();
        // Any other type yields null, so loadBitmap falls back to decoding the url.
        if (mediaType == 1) {
            Uri uri = Uri.parse("content://media/external/audio/media/" + mediaId + "/albumart");
            return decodeUri(cr, uri, width, height);
        } else if (mediaType == 2) {
            return getThumbnailFromStore(cr, MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    MediaStore.Video.Thumbnails.VIDEO_ID, mediaId, width, height);
        }
        return null;
    }

    protected Bitmap getThumbnailFromStore(ContentResolver cr, Uri thumbUri, String idColumn, int mediaId,
            int width, int height) {
        Cursor c = null;
        try {
            // Looks up the thumbnail file path (the DATA column) of the row whose id column equals
            // mediaId. Only the first row is used, and it is decoded through decodeBitmap with the
            // same sampling. Errors are logged and give null, and the cursor is closed on every
            // path.
            c = cr.query(thumbUri, new String[] { MediaStore.MediaColumns.DATA }, idColumn + "=?",
                    new String[] { String.valueOf(mediaId) }, null);
            if (c != null && c.moveToFirst() && c.getString(0) != null) {
                return decodeBitmap(c.getString(0), width, height);
            }
        } catch (Exception e) {
            DebugLog.w(TAG, "thumbnail of " + mediaId, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    private Bitmap decodeUri(ContentResolver cr, Uri uri, int width, int height) {
        InputStream in = null;
        try {
            in = cr.openInputStream(uri);
            // Decodes at full size; width and height are not applied to uris.
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Decodes a file path, content uri or http url, sampled down to about width x height.
     */
    protected Bitmap decodeBitmap(String url, int width, int height) {
        if (url == null || url.length() == 0) {
            return null;
        }
        if (url.startsWith("content://")) {
            return decodeUri(mContext.getContentResolver(), Uri.parse(url), width, height);
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(10000);
                InputStream in = conn.getInputStream();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                DebugLog.w(TAG, "download " + url, e);
                return null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        String path = url.startsWith("file://") ? Uri.parse(url).getPath() : url;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions. A missing file or a file that is not an image
        // leaves them at zero or below, which returns null at the next check.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        if (width > 0 && height > 0) {
            // Doubles the sample while the halved image still covers the target. For a 1600x1200
            // source and 200x150, the sample goes 1→2→4→8 and stops because 100 < 200, giving a
            // 200x150 bitmap. A zero width or height decodes at full size.
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Forgets the views' pending loads and the cached bitmaps.
     */
    public void clear() {
        // Emptying mImageViews makes any running task drop its result at the main-thread check.
        mImageViews.clear();
        mProgressBars.clear();
        mCache.evictAll();
    }

    /**
     * Drops the cached bitmaps (after a device switch) and keeps the manager usable.
     */
    public void clearResource() {
        // Unlike clear(), keeps mProgressBars.
        mImageViews.clear();
        mCache.evictAll();
    }
}
