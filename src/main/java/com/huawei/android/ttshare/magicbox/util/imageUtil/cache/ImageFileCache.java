/*
 * Stores bitmaps as files named from their URL under one cache folder and reads them back. The
 * constructor picks the folder but does not create it; saveBitmap creates it on the first write.
 * Both methods return quietly on null input or I/O failure. A miss, an unreadable file and a
 * failed write all look to callers like no cached image.
 */
package com.huawei.android.ttshare.magicbox.util.imageUtil.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File cache of ImageManeger: one file per URL in the app's external cache folder (internal cache
 * when there is no external storage).
 */
public class ImageFileCache
{
    private static final String CACHE_DIR = "magicbox_images";

    private final File mDir;

    public ImageFileCache(Context context)
    {
        // getExternalCacheDir returns null when external storage is unavailable, and the internal
        // cache folder is used instead.
        File root = context.getExternalCacheDir();
        if (root == null)
        {
            root = context.getCacheDir();
        }
        mDir = new File(root, CACHE_DIR);
    }

    private File getFile(String url)
    {
        // The name is the URL's hashCode in hex plus its length. For example, a 30-character URL
        // with hash 0x1a2b gives "1a2b_30". Two URLs with equal hash and length map to the same
        // file.
        return new File(mDir, Integer.toHexString(url.hashCode()) + "_" + url.length());
    }

    public Bitmap getSDcardImage(String url)
    {
        if (url == null)
        {
            return null;
        }
        File file = getFile(url);
        if (!file.exists())
        {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null)
        {
            // A file that fails to decode is deleted, so the next lookup returns null at once and
            // a later save writes it afresh.
            file.delete();
        }
        return bitmap;
    }

    public void saveBitmap(Bitmap bitmap, String url)
    {
        if (bitmap == null || url == null)
        {
            return;
        }
        // If the folder cannot be created, the bitmap is not saved and no error is reported.
        if (!mDir.exists() && !mDir.mkdirs())
        {
            return;
        }
        FileOutputStream out = null;
        try
        {
            out = new FileOutputStream(getFile(url));
            // Always written as PNG, whatever the source format. PNG is lossless, so the quality
            // value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
