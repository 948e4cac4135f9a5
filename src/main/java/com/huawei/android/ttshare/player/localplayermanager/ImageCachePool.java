/*
 * Keeps a bounded map from string keys to bitmaps and drops the least recently used entry once the
 * count goes past the capacity set in the constructor. The map is access-ordered, so both lookups
 * and re-insertions move an entry to the young end. The eldest entry is dropped right after an
 * insert pushes the size over the limit. put, get, remove and clear synchronize on one private
 * lock object.
 */
package com.huawei.android.ttshare.player.localplayermanager;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImageCachePool {
    private HashMap<String, Bitmap> mImageMap;
    private int mCacheImageNumber = 0;
    private Object mLockObject = new Object();

    public ImageCachePool(int cacheNum) {
        // A capacity of zero or less becomes 1, so the cache always holds at least one bitmap.
        mCacheImageNumber = (cacheNum <= 0) ? 1 : cacheNum;
        // The third argument turns on access order, so the iteration order runs from least to most
        // recently used.
        mImageMap = new LinkedHashMap<String, Bitmap>(mCacheImageNumber, 1.0f, true) {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
                // LinkedHashMap runs this check after each insertion. With capacity 2, putting a,
                // b and then c leaves b and c, because a is the eldest.
                if (size() > mCacheImageNumber) {
                    return true;
                }

                return false;
            }
        };
    }

    public void put(String key, Bitmap value) {
        // A null key or value is ignored and nothing is stored.
        if (key == null || value == null) {
            return;
        }

        synchronized (mLockObject) {
            // Removing first means a replaced key is inserted again as the newest entry, so it is
            // the last one to be evicted.
            mImageMap.remove(key);
            mImageMap.put(key, value);
        }

    }

    public Bitmap get(String key) {
        Bitmap ret = null;
        if (key == null) {
            return ret;
        }

        // Re-insert to mark the entry as most recently used
        synchronized (mLockObject) {
            if (mImageMap.containsKey(key)) {
                ret = mImageMap.remove(key);
                mImageMap.put(key, ret);
            }
        }

        return ret;
    }

    public void clear() {
        synchronized (mLockObject) {
            Iterator<Map.Entry<String, Bitmap>> it = mImageMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Bitmap> tmpEntry = it.next();
                if (tmpEntry.getValue() instanceof Bitmap) {
                }
                it.remove();
            }

            mImageMap.clear();
        }
    }

    public Bitmap remove(String key) {
        if (key == null) {
            return null;
        }
        synchronized (mLockObject) {
            // Returns the removed bitmap, or null if the key was absent.
            return mImageMap.remove(key);
        }
    }

    public boolean containsKey(String key) {
        if (key == null) {
            return false;
        }
        return mImageMap.containsKey(key);
    }
}
