/*
 * Produces micro thumbnails for media-store images and videos, and picks bitmap sample sizes.
 * getThumbnail first asks MiniThumbFileExt for a stored mini thumbnail of the id. Only when that
 * file reports no magic value does it query the media store for the file path and build the
 * thumbnail in memory, sampling images with computeSampleSize before cropping them to 96x96. The
 * caller's AsyncTask is checked for cancellation between steps so abandoned work returns null
 * early. A static byte buffer shared across calls is guarded by sThumbBufLock.
 */
package com.huawei.android.ttshare.util.image;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.huawei.android.ttshare.util.DebugLog;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ThumbNailUtils {
    /**
     * Flag passed to ThumbnailUtils.extractThumbnail so the sampled source bitmap is recycled
     * after cropping.
     */
    public static final int OPTIONS_RECYCLE_INPUT = 2;
    /**
     * Edge length in pixels of the square micro thumbnail, and the minimum side passed to
     * computeSampleSize.
     */
    public static final int TARGET_SIZE_MICRO_THUMBNAIL = 96;
    /**
     * Pixel budget of 16384, about 128x128, which sets the lower bound on the sample size.
     */
    public static final int MAX_NUM_PIXELS_MICRO_THUMBNAIL = 16 * 1024;

    private static final String TAG = "IShare.Thumb";

    /**
     * Sentinel for either limit in computeInitialSampleSize meaning that limit is not applied.
     */
    private static final int UNCONSTRAINED = -1;

    /**
     * Reused 10000-byte buffer for reading mini thumbnails; created lazily and only touched while
     * holding sThumbBufLock.
     */
    private static byte[] sThumbBuf;

    private static ThumbNailUtils instance = new ThumbNailUtils();

    public static ThumbNailUtils getInstance() {
        return instance;
    }

    private ThumbNailUtils() {
    }

    /**
     * Returns null when task is null or cancelled, when no thumbnail file is available, or when
     * the media row can't be found. options must be non-null on the image path and is overwritten
     * there.
     */
    public Bitmap getThumbnail(ContentResolver cr, long origId,
            BitmapFactory.Options options, boolean isVideo,
            AsyncTask<?, ?, ?> task) {
        Bitmap bitmap = null;
        Uri baseUri = null;
        MiniThumbFileExt thumbFile = null;
        boolean isNeedCreate = true;
        if (task == null) {
            return null;
        }
        if (isVideo) {
            baseUri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
        } else {
            baseUri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
        }

        if (task != null && task.isCancelled()) {
            DebugLog.w(TAG, "DoInBackground is canceled!!!!" + " ");
            return null;
        }
        thumbFile = MiniThumbFileExt.instance(baseUri);
        if (task != null && task.isCancelled()) {
            DebugLog.w(TAG, "DoInBackground is canceled!!!!" + " ");
            return null;
        }
        if (thumbFile == null) {
            return null;
        }
        // A nonzero magic means the thumbnail file holds an entry for this id; zero sends the call
        // to the in-memory creation path.
        long magic = thumbFile.getMagic(origId);
        if (task.isCancelled()) {
            DebugLog.w(TAG, "DoInBackground is canceled!!!!" + " ");
            return null;
        }
        if (magic != 0) {
            DebugLog.w(TAG, "In Magic != 0");
            synchronized (sThumbBufLock) {
                if (sThumbBuf == null) {
                    sThumbBuf = new byte[10000];
                }
                if (task.isCancelled()) {
                    DebugLog.w(TAG, "DoInBackground is canceled!!!!" + " ");
                    return null;
                }
                if (thumbFile.getMiniThumbFromFile(origId, sThumbBuf) != null) {
                    if (task.isCancelled()) {
                        DebugLog.w(TAG, "DoInBackground is canceled!!!!" + " ");
                        return null;
                    }
                    // If the read or the decode fails, null is returned: isNeedCreate is cleared
                    // below, so the media-store path is not tried.
                    bitmap = BitmapFactory.decodeByteArray(sThumbBuf, 0,
                            sThumbBuf.length);
                    if (bitmap == null) {
                        DebugLog.w(TAG, "couldn't decode byte array.");
                    }
                }
            }
            isNeedCreate = false;
        } else {
            if (task.isCancelled()) {
                DebugLog.w(TAG, "DoInBackground is canceled!!!!" + " ");
                return null;
            }
        }

        Cursor c = null;
        if (isNeedCreate) {

            try {
                if (task.isCancelled()) {
                    DebugLog.w(TAG, "DoInBackground is canceled!!!!" + " ");
                    return null;
                }
                // The media row URI is derived from the thumbnail URI. Appending the id and
                // replacing the first "thumbnails" with "media" turns .../images/thumbnails/42
                // into .../images/media/42.
                DebugLog.v(TAG, "Create the thumbnail in memory: origId=" + origId
                        + ", kind=" + MediaStore.Images.Thumbnails.MICRO_KIND + ", isVideo=" + isVideo);
                // this is micro thumbnail, create the thumbnail in memory.
                Uri uri = Uri.parse(baseUri.buildUpon().appendPath(String.valueOf(origId))
                        .toString().replaceFirst("thumbnails", "media"));
                if (task.isCancelled()) {
                    DebugLog.w(TAG, "DoInBackground is canceled!!!!" + " ");
                    return null;
                }
                String filePath = null;
                c = cr.query(uri, PROJECTION, null, null, null);
                if (c == null || !c.moveToFirst()) {
                    return null;
                }
                // Column 1 of PROJECTION is the file path on disk.
                filePath = c.getString(1);
                if (task.isCancelled()) {
                    DebugLog.w(TAG, "DoInBackground is canceled!!!!" + " ");
                    return null;
                }
                if (isVideo) {
                    bitmap = ThumbnailUtils.createVideoThumbnail(filePath,
                            MediaStore.Images.Thumbnails.MICRO_KIND);
                } else {
                    FileInputStream fs = null;
                    try {
                        fs = new FileInputStream(filePath);

                        FileDescriptor fd = fs.getFD();

                        options.inSampleSize = 1;
                        // The first pass decodes only the bounds, filling outWidth and outHeight
                        // without allocating pixels. A value of -1 in either, or a cancel request
                        // on options, means the file can't be used.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFileDescriptor(fd, null, options);

                        if (options.mCancel || options.outWidth == -1
                                || options.outHeight == -1) {
                            return null;
                        }

                        // The second pass decodes at the computed sample size; see
                        // computeSampleSize for worked numbers.
                        options.inSampleSize = computeSampleSize(options,
                                TARGET_SIZE_MICRO_THUMBNAIL,
                                MAX_NUM_PIXELS_MICRO_THUMBNAIL);
                        options.inJustDecodeBounds = false;

                        options.inDither = false;
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        bitmap = BitmapFactory.decodeFileDescriptor(fd, null,
                                options);
                    } catch (FileNotFoundException ex) {
                        DebugLog.e(TAG, "", ex);
                    } catch (IOException ex) {
                        DebugLog.e(TAG, "", ex);
                    } finally {
                        if (fs != null) {
                            try {
                                fs.close();
                            } catch (IOException ex) {
                                DebugLog.e(TAG, "", ex);
                            }
                        }
                    }

                    // Center-crops the sampled bitmap to 96x96, recycling the input.
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap,
                            TARGET_SIZE_MICRO_THUMBNAIL,
                            TARGET_SIZE_MICRO_THUMBNAIL, OPTIONS_RECYCLE_INPUT);
                }

            } catch (SQLiteException ex) {
                DebugLog.w(TAG, ex);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return bitmap;
    }

    /**
     * Guards sThumbBuf, which all callers share.
     */
    private static final Object sThumbBufLock = new Object();

    public static final String[] PROJECTION = { MediaStore.MediaColumns._ID, // 0
            MediaStore.MediaColumns.DATA, // 1
    };
    /**
     * Rounds the initial estimate up to a power of two when it is 8 or less, otherwise up to a
     * multiple of 8. For 640x480 with 96 and 16384 the estimate is 5, giving 8. For 4000x3000 it
     * is 31, giving (31+7)/8*8 = 32.
     */
    public static int computeSampleSize(BitmapFactory.Options options,
            float minSideLength, float maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength,
                maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * lowerBound is the smallest factor that keeps w*h/factor^2 within the pixel budget;
     * upperBound is the largest that keeps the shorter side at least minSideLength. When they
     * conflict, the pixel budget wins. For 4000x3000: lowerBound = ceil(sqrt(12000000/16384)) =
     * ceil(27.06) = 28, upperBound = min(41, 31) = 31, so 31 is returned.
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options,
            float minSideLength, float maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;

        int lowerBound = (maxNumOfPixels == UNCONSTRAINED) ? 1 : (int) Math
                .ceil(Math.sqrt(w * h / maxNumOfPixels));
        // With no side limit the upper bound defaults to 128.
        int upperBound = (minSideLength == UNCONSTRAINED) ? 128 : (int) Math
                .min(Math.floor(w / minSideLength), Math.floor(h
                        / minSideLength));

        if (upperBound < lowerBound) {
            return lowerBound;
        }

        if ((maxNumOfPixels == UNCONSTRAINED)
                && (minSideLength == UNCONSTRAINED)) {
            return 1;
        } else if (minSideLength == UNCONSTRAINED) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }
}
