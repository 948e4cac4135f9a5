/*
 * Builds image thumbnails through a lazily created shared instance. setImageThumbnail passes a
 * local image to ImageDownloadManager, which fills an ImageView under a cache key. createThumnail
 * decodes a file by itself into a 96x96 bitmap. clear empties the manager's memory cache and
 * cached files, and it does nothing until a setImageThumbnail call has created the manager.
 */
package com.huawei.multiscreen.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.widget.ImageView;

import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.util.cache.ImageDownloadManager;
import com.huawei.android.ttshare.util.image.ThumbNailUtils;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public final class ThumbnailUtil {
	private final String TAG = "ThumbnailUtil";

	private static final String THUMBNAILS_LOCAL_PREFIX = "LOCAL_";
	// 媒体类型-图片
	private static final String MEDIA_TYPE_IMAGE = "image";

	private static ThumbnailUtil thumbnailUtil = null;

	private ImageDownloadManager imgDownloadMgr;
	
	/**
	 * Constant used in creating microthumbnail frames and thumbnail based on
	 * origial images.
	 */
	private static final int MAX_NUM_PIXELS_MICRO_THUMBNAIL = 128 * 128;

	public static ThumbnailUtil getInstance() {
		if (null == thumbnailUtil) {
			thumbnailUtil = new ThumbnailUtil();
		}

		return thumbnailUtil;
	}

	/**
	 * The manager is fetched on first use and not at construction, which is why clear stays a
	 * no-op before any setImageThumbnail call.
	 */
	private void createImageDownloadManager() {
		if (null == imgDownloadMgr) {
			imgDownloadMgr = ImageDownloadManager.getInstance();
		}
	}
	
	public void setImageThumbnail(PlayListItemInfo mediaFileInfo,
			ImageView imageView, Resources resources, Bitmap defaultImage) {

		createImageDownloadManager();

		// The cache key joins the prefix, the media type and the id, so id 42 gives LOCAL_image42.
		String id = THUMBNAILS_LOCAL_PREFIX + MEDIA_TYPE_IMAGE
				+ mediaFileInfo.getId();

		imgDownloadMgr.getLocalThumbNails(id, mediaFileInfo.getId(),
				MEDIA_TYPE_IMAGE, mediaFileInfo.getItemNode().getData(),
				imageView, resources, defaultImage);
	}

	
	/**
	 * 生成Bitmap
	 * 
	 * @return 成功的返回Bitmap，失败的返回null
	 */
	public Bitmap createThumnail(String filePath) {
		Bitmap bitmap = null;
		FileInputStream in = null;

		try {
			in = new FileInputStream(filePath);
			FileDescriptor fds = in.getFD();

			BitmapFactory.Options options = new BitmapFactory.Options();

			options.inSampleSize = 1;
			// The first pass reads only the dimensions and allocates no pixels; an outWidth or
			// outHeight of -1 means the file could not be decoded as an image.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(fds, null, options);
			if (options.mCancel || options.outWidth == -1
					|| options.outHeight == -1) {
				return null;
			}

			// The sample size comes from the bounds read above, with 96 as the target side and a
			// cap of 128*128 = 16384 pixels, so the second pass decodes a reduced bitmap.
			options.inSampleSize = ThumbNailUtils.computeSampleSize(options,
					96.0F, MAX_NUM_PIXELS_MICRO_THUMBNAIL);
			options.inJustDecodeBounds = false;
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bitmap = BitmapFactory.decodeFileDescriptor(fds, null, options);

			// extractThumbnail scales and center-crops to 96x96, and OPTIONS_RECYCLE_INPUT
			// recycles the intermediate bitmap decoded above.
			bitmap = ThumbnailUtils.extractThumbnail(bitmap,
					96, 96,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} catch (IOException e) {
			DebugLog.e(TAG, "", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					DebugLog.e(TAG, "", e);
				}
			}
		}

		// Returns null after a failed bounds check or an IOException; the finally block closes the
		// stream on every path, including the early return.
		return bitmap;
	}
	
	public void clear() {
		if (null != this.imgDownloadMgr) {
			this.imgDownloadMgr.clearCache();
			this.imgDownloadMgr.clearCahceFiles();
		}
	}
}
