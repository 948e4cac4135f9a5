package com.huawei.android.ttshare.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

/**
 * BitmapManager for pictures: with media type 1 the id is a local image's media id and its
 * media-store thumbnail is used first; type 0 decodes the given path or url.
 */
public class ImageBitmapManager extends BitmapManager {

    public ImageBitmapManager(Context context) {
        super(context);
    }

    public ImageBitmapManager(Context context, int mediaType) {
        super(context);
        mMediaType = mediaType;
    }

    @Override
    protected Bitmap getMediaStoreBitmap(int mediaId, int width, int height) {
        if (mMediaType == 1) {
            return getThumbnailFromStore(mContext.getContentResolver(), MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Thumbnails.IMAGE_ID, mediaId, width, height);
        }
        return super.getMediaStoreBitmap(mediaId, width, height);
    }
}
