/*
 * Loads an image file as a bitmap that fits a requested size and is turned upright according to
 * its EXIF orientation, and saves bitmaps as JPEG files. getMatrixBitmap first reads only the
 * image bounds. It then asks readPictureDegree for the rotation, swaps the requested width and
 * height for quarter turns, and decodes with a coarse sample size from calculateInSampleSize.
 * Rotation and any remaining fine scale from calculateScaledRate are applied through one Matrix.
 * saveBitmap stands apart and replaces whatever file already exists at its target path.
 */
package com.huawei.android.ttshare.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.huawei.android.ttshare.app.DlnaApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap 工具类
 **/
public class BitmapUtils {
    /** 日志标签 */
    private static final String TAG = "IShare.BitmapUtils";

    /**
     * 根据图片路径读取Bitpam
     * 
     * @param pathName
     *            图片路径
     * @param requestWidth
     *            缩略图请求宽度
     * @param requestHeight
     *            缩略图请求高度
     * @return 输出缩略图
     */
    public static Bitmap getMatrixBitmap(String pathName, int requestWidth,
            int requestHeight) {
        Bitmap outBmp = null;

        // Every failure inside this block is logged and turned into a null result, including a
        // null or unreadable path.
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inDensity=DlnaApplication.getsContext().getResources().getDisplayMetrics().densityDpi;
            DebugLog.d(TAG, "options.inDensity-----" + opts.inDensity);
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are allocated; a file that cannot be decoded leaves them negative.
            BitmapFactory.decodeFile(pathName, opts);
            if (opts.outWidth < 0 || opts.outHeight < 0) {
                return outBmp;
            }
            
            opts.inJustDecodeBounds = false;
            // 图片内存不够，用少些内存来作为替补方案
            opts.inPurgeable = true;
            opts.inInputShareable= true;
            int degree = BitmapUtils.readPictureDegree(pathName);
            // For a 90 or 270 degree photo, the stored width becomes the displayed height, so the
            // request is compared with swapped sides.
            if (degree == 90 || degree == 270) {
                // 长宽需要重置
                opts.inSampleSize = calculateInSampleSize(opts, requestHeight,
                        requestWidth);
            } else {
                opts.inSampleSize = calculateInSampleSize(opts, requestWidth,
                        requestHeight);
            }

            // 开始读取图片
            outBmp = BitmapFactory.decodeFile(pathName, opts);
            if (outBmp == null) {
                return null;
            }
            // opts.outWidth and outHeight now describe the sampled bitmap, so the fine scale is
            // measured against what was actually decoded.
            float scaledRate = (degree == 90 || degree == 270)
                    ? calculateScaledRate(opts.outWidth, opts.outHeight,
                            requestHeight, requestWidth)
                    : calculateScaledRate(opts.outWidth, opts.outHeight,
                            requestWidth, requestHeight);
            // 缩放和旋转都不需要，直接返回原图
            if (0 == degree && 1.0f == scaledRate) {
                DebugLog.d(TAG, "----->src bitmap");
                return outBmp;
            }

            // setRotate followed by preScale scales the pixels first and then rotates them, so the
            // scale rate uses the unrotated decoded size.
            Matrix matrix = new Matrix();
            if (degree > 0) {
                matrix.setRotate(degree);
            }
            if (scaledRate != 1.0f) {
                matrix.preScale(scaledRate, scaledRate);
            }

            DebugLog.d(TAG, "----->(" + scaledRate + ", " + scaledRate + ", "
                    + degree + ")(0, 0, " + opts.outWidth + ", "
                    + opts.outHeight + ")");
            Bitmap soureBitmap = outBmp;
            outBmp = Bitmap.createBitmap(soureBitmap, 0, 0, opts.outWidth,
                    opts.outHeight, matrix, true);
            if (null != soureBitmap && !soureBitmap.isRecycled()) {
                // createBitmap can hand back the source itself when nothing changes, so the source
                // is only recycled when a new bitmap was made.
                if (outBmp != soureBitmap) {
                    soureBitmap.recycle();
                }
            }
        } catch (Exception e) {
            DebugLog.w(TAG, e);
            return null;
        } 

        return outBmp;
    }

    /**
     * 读取图片旋转角度
     * 
     * @param path
     *            图片路径
     * @return 返回旋转角度
     */
    public static int readPictureDegree(String path) {
        int degree = 0;
        // Only names ending in lowercase ".jpg" are checked; any other name, or an unreadable EXIF
        // block, yields 0.
        if (path.endsWith(".jpg")) {
            try {
                ExifInterface exifInterface = new ExifInterface(path);
                int orientation = exifInterface.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    degree = 0;
                }
            } catch (Exception e) {
                DebugLog.w(TAG, e);
            }
        }
        return degree;
    }

    /**
     * 计算解码采样率，取宽高比例中较小者
     */
    private static int calculateInSampleSize(BitmapFactory.Options opts,
            int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        final int height = opts.outHeight;
        final int width = opts.outWidth;

        // Example: a 4000x3000 image with a request of 800x600 gives round(3000/600)=5 and
        // round(4000/800)=5, so the sample size is 5; an image already within the request keeps 1.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height
                    / reqHeight);
            final int widthRatio = Math.round((float) width / reqWidth);

            // The smaller ratio is taken so the decoded image is shrunk less and is not made
            // needlessly small along its tighter side.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    /**
     * 计算图片的缩放比例
     * 
     * @param bitmapWidth
     *            图片宽度
     * @param bitmapHeight
     *            图片高度
     * @param reqWidth
     *            请求宽度
     * @param reqHeight
     *            请求高度
     * @return 宽高缩放比例中较小者，接近1时返回1
     */
    private static float calculateScaledRate(int bitmapWidth,
            int bitmapHeight, int reqWidth, int reqHeight) {
        float resultRate = 1.0f;
        float xRate = (float) reqWidth / (float) bitmapWidth;
        float yRate = (float) reqHeight / (float) bitmapHeight;
        float minRate = Math.min(xRate, yRate);

        // 允许有1%的变化范围
        if (Math.abs(minRate - 1.0f) > 0.01f) {
            resultRate = minRate;
        }

        return resultRate;
    }

    /**
     * 
     * 保存ThumbnailBitmap
     * 
     * @param destBitmap
     *            缩略图
     * @param destThumbFileName
     *            缩略图路径
     * @return true(保存成功)
     */
    public static boolean saveBitmap(Bitmap destBitmap, String destThumbFileName) {
        FileOutputStream fOut = null;
        File file = new File(destThumbFileName);
        try {
            // An existing file is deleted before being recreated; otherwise missing parent folders
            // are created, and a path with no parent throws and returns false.
            if (file.exists()) {
                file.delete();
            } else {

                file.getParentFile().mkdirs();
            }

            file.createNewFile();

            fOut = new FileOutputStream(file);
            // Quality 100 keeps the best JPEG quality; the boolean result of compress is not
            // checked.
            destBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
        } catch (Exception e) {
            DebugLog.w(TAG, e);
            return false;
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    // A failure while closing is only logged and does not change the true result.
                    DebugLog.w(TAG, "" + e);
                }
            }
        }

        return true;
    }
}
