/*
 * Supplies thumbnail views for a playlist gallery. When isMagic is false, getView reuses or
 * inflates an item view and passes its image view to a lazily created BitmapManager. That manager
 * loads the item's data path at a square size of finalDimens pixels and has the default bitmap set
 * on it. The isMagic flag is fixed by the constructor and selects between the two branches of
 * getView. clear() drops the manager, recycles the default bitmap and cancels any tracked async
 * image tasks. The current index is stored here for callers only.
 */
package com.huawei.android.ttshare.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.magicbox.AsyncLoadImageCache;
import com.huawei.android.ttshare.util.DensityUtils;
import com.huawei.android.ttshare.util.Util;
import com.huawei.android.ttshare.util.image.BitmapManager;
import com.huawei.android.ttshare.util.image.ImageBitmapManager;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends BaseAdapter {
    private static final int THUMB_DEFAULT_WIDTH = 80;

    private static final int THUMB_DEFAULT_HEIGHT = 80;

    private static final int THUMB_SELECTED_WIDTH = 86;

    private static final int THUMB_SELECTED_HEIGHT = 86;

    private List<PlayListItemInfo> playList;

    private Context context;

    // currentIndex
    private int mCurrentIndex = 0;

    private Resources resources;

    private int mThumbWidthPx;

    private int mThumbHeightPx;

    private int mThumbSelectedWidthPx;

    private int mThumbSelectedHeightPx;

    private Bitmap defaultImageDrawable = null;

    private boolean isMagic = false;

    public boolean gridDerector = true;

    public int oldfirst = 0;

    public int newfirst = 0;

    private BitmapManager mImageBitmapManager;

    int finalDimens = 0;

    int dimens = 86;

    private List<Integer> lstPosition = new ArrayList<Integer>();

    private List<View> lstView = new ArrayList<View>();

    int taskposition = 0;

    List<AsyncLoadImageCache.AsyncLoadImage> listAsyntask = new ArrayList<AsyncLoadImageCache.AsyncLoadImage>();

    /**
     * Only the context and an empty list are set here. Resources and the default bitmap stay null,
     * and finalDimens stays 0 for adapters built this way.
     */
    public GalleryAdapter(Context context) {
        this.context = context;
        playList = new ArrayList<PlayListItemInfo>();
    }

    /**
     * Keeps the caller's list itself, so setPlayListItems writes into that same list.
     */
    public GalleryAdapter(List<PlayListItemInfo> playList, Context c, boolean isMagic) {
        context = c;
        this.playList = playList;
        resources = context.getResources();

        // dip2px turns the fixed dp sizes into pixels for the current screen density.
        mThumbWidthPx = DensityUtils.dip2px(context, THUMB_DEFAULT_WIDTH);
        mThumbHeightPx = DensityUtils.dip2px(context, THUMB_DEFAULT_HEIGHT);

        mThumbSelectedWidthPx = DensityUtils.dip2px(context, THUMB_SELECTED_WIDTH);
        mThumbSelectedHeightPx = DensityUtils.dip2px(context, THUMB_SELECTED_HEIGHT);

        defaultImageDrawable = Util.createDefaultThumbnailIcon(R.drawable.common_imageview_defaultimage_grid, resources);

        final float scale = c.getResources().getDisplayMetrics().density;
        // The decode size is 86 dp in pixels, truncated by the cast. At density 2.0 it is 172, and
        // at 2.75 it is (int) 236.5 = 236.
        finalDimens = (int) (dimens * scale);
        this.isMagic = isMagic;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the widget asks for no views.
        return playList == null ? 0 : playList.size();
    }

    @Override
    public PlayListItemInfo getItem(int location) {
        return playList.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot rather than the item when the
        // list changes.
        return position;
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    public void setCurrentIndex(int index) {
        this.mCurrentIndex = index;
    }

    /**
     * Replaces the entry in place, and location must be a valid index. The gallery shows the new
     * item only when that view is bound again.
     */
    public synchronized void setPlayListItems(int location, PlayListItemInfo itemInfo) {
        playList.set(location, itemInfo);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (playList == null || playList.size() == 0) {
            return null;
        }

        PlayListItemInfo item = playList.get(position);

        if (!isMagic) {
            ItemHolder mHolder = null;
            if (convertView == null) {
                mHolder = new ItemHolder();
                convertView = View.inflate(context, R.layout.gallery_item, null);
                mHolder.contentImage = (ImageView) convertView.findViewById(R.id.content_image);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ItemHolder) convertView.getTag();
            }

            // Every bind asks the manager again with the new item's id and data path, so a
            // recycled view is reloaded for its current item.
            setImageIcon(mHolder.contentImage, item);

            return convertView;
        }

        if (convertView == null) {
            ItemHolder mHolder = new ItemHolder();
            convertView = View.inflate(context, R.layout.gallery_item, null);
            mHolder.contentImage = (ImageView) convertView.findViewById(R.id.content_image);
            mHolder.contentImage.setTag(false);
            convertView.setTag(mHolder);
        } else {
            ItemHolder tag = (ItemHolder) convertView.getTag();
        }
        return convertView;
    }

    private void setImageIcon(ImageView imageView, PlayListItemInfo item) {
        // The manager is built on the first bind and again after clear() has set it to null. The
        // default bitmap current at that moment is installed on it.
        if (mImageBitmapManager == null) {
            mImageBitmapManager = new ImageBitmapManager(DlnaApplication.getsContext());
            mImageBitmapManager.setDefaultBitmap(defaultImageDrawable);
        }
        // Both target sides are finalDimens, for example 172 x 172 px at density 2.0.
        mImageBitmapManager.loadBitmap(item.getId(), item.getItemNode().getData(), imageView, finalDimens, finalDimens);
    }

    /**
     * Call this when the gallery is torn down. The default bitmap is recycled only when a manager
     * existed, and is then set to null so it is never recycled twice.
     */
    public void clear() {
        if (mImageBitmapManager != null) {
            mImageBitmapManager.clear();
            if (defaultImageDrawable != null && !defaultImageDrawable.isRecycled()) {
                defaultImageDrawable.recycle();
                defaultImageDrawable = null;
            }
            mImageBitmapManager = null;
        }

        if (listAsyntask != null && listAsyntask.size() > 0) {
            // iterate backwards so removing an entry does not skip the next one
            for (int i = listAsyntask.size() - 1; i >= 0; i--) {
                AsyncLoadImageCache.AsyncLoadImage task = listAsyntask.get(i);
                // cancel(true) may interrupt a task that is already running. Tasks that were
                // already cancelled are simply removed from the list.
                if (task != null && !task.isCancelled())
                    task.cancel(true);
                listAsyntask.remove(i);
            }
        }
    }

    class ItemHolder {
        public ImageView contentImage;
    }
}
