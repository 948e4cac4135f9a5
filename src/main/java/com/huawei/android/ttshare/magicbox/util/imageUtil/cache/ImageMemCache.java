/*
 * Keeps recently used bitmaps in memory by URL in an LruCache. The budget is counted in bytes, and
 * the least recently used entries are evicted when it is exceeded. A null URL or bitmap is ignored
 * on add and gives null on get.
 */
package com.huawei.android.ttshare.magicbox.util.imageUtil.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of ImageManeger: bitmaps by URL, bounded to an eighth of the heap.
 */
public class ImageMemCache
{
    private final LruCache<String, Bitmap> mCache;

    public ImageMemCache(Context context)
    {
        // The budget in bytes is an eighth of the heap limit; for example, a 64 MB limit gives 8
        // MB.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mCache = new LruCache<String, Bitmap>(cacheSize)
        {
            @Override
            protected int sizeOf(String key, Bitmap bitmap)
            {
                // Counts the pixel bytes so entry sizes match the byte budget. For example, a
                // 100x50 ARGB_8888 bitmap has 400-byte rows and counts 20000 bytes.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    public Bitmap getBitmapFromCache(String url)
    {
        if (url == null)
        {
            return null;
        }
        return mCache.get(url);
    }

    public void addToCache(String url, Bitmap bitmap)
    {
        if (url != null && bitmap != null)
        {
            mCache.put(url, bitmap);
        }
    }
}
