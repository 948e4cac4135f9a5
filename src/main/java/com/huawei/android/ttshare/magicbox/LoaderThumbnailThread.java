/*
 * Decodes thumbnails away from the calling thread. loaderThumbnail wraps each request in a
 * LoaderThumbnailRunnable and submits it to one shared pool of three threads. The runnable picks a
 * decoder by mediaType: the platform video thumbnail for 4, createBitmap for 6, and nothing for
 * any other value. createBitmap reads the image bounds first to choose a sample size, then
 * decodes, retrying on OutOfMemoryError, and passes the result through getPhotoMatrix to rotate
 * JPEGs by their EXIF orientation. The listener is called on a pool thread, not the main thread.
 */
package com.huawei.android.ttshare.magicbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoaderThumbnailThread {

  /**
   * One instance is created when the class loads and getInstance returns it, so every caller
   * shares the same pool.
   */
  private static LoaderThumbnailThread loader = new LoaderThumbnailThread();

  /**
   * Fixed pool of three threads: at most three thumbnails decode at once, and further requests
   * wait in the queue in submission order.
   */
  public ExecutorService threadPool = Executors.newFixedThreadPool(3);

  private LoaderThumbnailThread() {

  }

  public static LoaderThumbnailThread getInstance() {
    if (loader == null) {
      loader = new LoaderThumbnailThread();
    }
    return loader;
  }

  public void loaderThumbnail(String uri, ImageView imageView, int width, int height,
      int mediaType, LoaderThumbnailThread.OnChangedThumbnailListener listener) {
    Runnable runnable = new LoaderThumbnailRunnable(uri, imageView, width, height, mediaType,
        listener);
    // Returns at once and drops the Future, so the listener is the only way a result comes back.
    threadPool.submit(runnable);
  }
  
  public interface OnChangedThumbnailListener {
    void onChangedThumbnail(Bitmap bitmap, String uri, ImageView imageView);
  }

  private Bitmap createBitmap(String url, int width, int height) {
    Bitmap thumbnail_bitmap = null;
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    int isize = 1;
    int numTries = 3;
    // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
    BitmapFactory.decodeFile(url, options);

    int outHeight = options.outHeight;
    int outWidth = options.outWidth;
    // Both image sides are measured against the larger requested side, so the aspect ratio is kept
    // and the shorter side may end up below the target.
    int compareHeight = Math.max(width, height);
    if (outHeight > compareHeight || outWidth > compareHeight) {
      int heightRatio = Math.round((float) outHeight / compareHeight);
      int widthRatio = Math.round((float) outWidth / compareHeight);
      // Example: a 4000x3000 image with width 100 and height 200 gives compareHeight 200,
      // heightRatio round(15.0)=15 and widthRatio round(20.0)=20, so isize is 20.
      isize = Math.max(heightRatio, widthRatio);
    }
    options.inJustDecodeBounds = false;
    options.inSampleSize = isize;
    // on out of memory, retry with a larger sample size
    while (numTries-- > 0) {
      File file = null;
      FileInputStream fs = null;
      try {
        file = new File(url);
        fs = new FileInputStream(file);
        FileDescriptor fd = fs.getFD();
        // Decoding through the descriptor of a stream owned by this loop lets the finally block
        // close the file after every attempt.
        thumbnail_bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
        if (url != null && thumbnail_bitmap != null) {
          thumbnail_bitmap = getPhotoMatrix(url, thumbnail_bitmap);
        }
        // Breaking here even on a null decode means only OutOfMemoryError leads to another
        // attempt, and the loop allows three decodes in all.
        break;
      } catch (final OutOfMemoryError e) {
        e.printStackTrace();
        // The sample size grows by one per failure, for example 20, 21, 22; if the third attempt
        // also fails, the loop ends with the bitmap null.
        options.inSampleSize++;
        // If the error came from rotation, the decoded bitmap is still held here; recycling it
        // frees its memory before the next attempt.
        if (thumbnail_bitmap != null && (!thumbnail_bitmap.isRecycled())) {
          thumbnail_bitmap.recycle();
          thumbnail_bitmap = null;
        }
      } catch (final FileNotFoundException e) {
        e.printStackTrace();
        // A missing or unreadable file is not retried.
        thumbnail_bitmap = null;
        break;
      } catch (final IOException e) {
        e.printStackTrace();
        thumbnail_bitmap = null;
        break;
      } finally {
        if (fs != null) {
          try {
            fs.close();
          } catch (final IOException e) {
            e.printStackTrace();
          }
        }
      }

    }
    return thumbnail_bitmap;
  }

  private Bitmap getPhotoMatrix(String picPath, Bitmap bitmap) {
    Matrix m = null;
    int degree = 0;
    int orientation = 0;
    ExifInterface exif = null;
    Bitmap bitmap1 = null;
    // Only paths ending in .jpg, in any case, are checked for rotation; other extensions return
    // the bitmap unchanged.
    String extension = picPath.substring(picPath.length() - 4);
    if (!(extension.equalsIgnoreCase(".jpg"))) {
      return bitmap;
    }
    try {
      exif = new ExifInterface(picPath);
      orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
          ExifInterface.ORIENTATION_UNDEFINED);
      // Only the three plain rotations are handled; mirrored and undefined orientations leave
      // degree at 0 and the bitmap is returned as it is.
      if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
        degree = 90;
      } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
        degree = 180;
      } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
        degree = 270;
      }
      if (degree != 0 && bitmap != null) {
        m = new Matrix();
        // createBitmap with a rotation matrix sizes the result to the rotated bounds, so a 200x100
        // bitmap with ROTATE_90 comes back as 100x200.
        m.postRotate(degree, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m,
            false);
        // The source is recycled only when createBitmap returned a new object, so the bitmap being
        // returned is never the one freed.
        if (bitmap1 != bitmap && bitmap != null && (!bitmap.isRecycled())) {
          bitmap.recycle();
        }
        return bitmap1;
      }
    } catch (IOException e) {
      // If EXIF cannot be read, the unrotated bitmap is returned below.
      e.printStackTrace();
    }
    return bitmap;
  }

  private class LoaderThumbnailRunnable implements Runnable {

    private String uri;

    private ImageView imageView;

    private int width = 100;

    private int height = 100;

    private OnChangedThumbnailListener listener;

    private int mediaType = 0;

    public LoaderThumbnailRunnable(String uri, ImageView imageView, int width, int height,
        int mediaType, LoaderThumbnailThread.OnChangedThumbnailListener listener) {
      this.uri = uri;
      this.imageView = imageView;
      this.width = width;
      this.height = height;
      this.mediaType = mediaType;
      this.listener = listener;
    }

    public void run() {
      Bitmap bitmap = null;
      String url = uri;
      try {
        // Any mediaType other than 4 or 6 yields no bitmap and therefore no callback.
        switch (mediaType) {
          // video
          case 4:
            if (url != null && !"".equals(url)) {
              // MICRO_KIND asks for the platform's smallest video thumbnail; width and height are
              // not used on this path.
              bitmap = ThumbnailUtils.createVideoThumbnail(uri,
                  android.provider.MediaStore.Video.Thumbnails.MICRO_KIND);
            }
            break;

          // image
          case 6:
            if (url != null && !"".equals(url)) {
              bitmap = createBitmap(url, width, height);
            }
            break;

          default:
            break;
        }
        // No callback is made when decoding failed, so a failed request gives the caller no signal
        // at all.
        if (bitmap != null && imageView != null && listener != null) {
          listener.onChangedThumbnail(bitmap, url, imageView);
        }
      } catch (final OutOfMemoryError e) {
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

}
