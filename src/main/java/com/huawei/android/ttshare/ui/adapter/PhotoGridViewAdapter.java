/*
 * Supplies a grid of photo thumbnails and loads them lazily off the UI thread. getView shows a
 * cached bitmap or a placeholder, and tags each image view with the item's file path. The adapter
 * registers itself as the grid's scroll listener: it cancels pending tasks while the grid moves
 * and loads the visible range when scrolling stops. On the first layout it also makes one pass
 * over every item. Each BitmapWorkerTask reads a thumbnail from a cache file, or decodes and
 * scales the original file to 72 dp and writes it as a JPEG. It puts the result in an LRU cache
 * sized to one eighth of maxMemory, then finds the image view by its path tag and shows the
 * bitmap.
 */
package com.huawei.android.ttshare.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.ui.view.ViewItemHolder;
import com.huawei.android.ttshare.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PhotoGridViewAdapter extends BaseAdapter implements View.OnTouchListener, AbsListView.OnScrollListener {
    private static final int ICON_SIZE = 72;

    /**
     * The grid this adapter feeds and listens to. findViewWithTag searches it for the image view
     * currently showing a given path.
     */
    private GridView mPhotoWall;

    final List<PlayListItemInfo> mDatas;

    final Context mContext;

    /**
     * The thumbnail side is 72 dp converted to pixels and truncated, for example 216 at density
     * 3.0.
     */
    final int mThumbHeightPx;

    final int mThumbWidthPx;

    /**
     * The first visible position and visible count from the latest onScroll. onScrollStateChanged
     * reads them when scrolling stops.
     */
    private int mFirstVisibleItem;

    private int mVisibleItemCount;

    public boolean isPlaying = false;

    /**
     * Stays true until the first onScroll that reports visible items, which starts the one-time
     * load of all items.
     */
    private boolean isFirstEnter = true;

    public boolean isNeedToRefresh = true;

    // 记录所有正在下载或等待下载的任务。

    private Set<BitmapWorkerTask> taskCollection;

    // 图片缓存技术的核心类，用于缓存所有下载好的图片，在程序内存达到设定值时会将最少最近使用的图片移除掉。

    private LruCache<String, Bitmap> mMemoryCache;

    /**
     * Registering here replaces any scroll listener already on the grid. The adapter must
     * therefore be built with the grid it fills.
     */
    public PhotoGridViewAdapter(Context context, List<PlayListItemInfo> datas, GridView photoWall) {
        mDatas = datas;
        mContext = context;
        mPhotoWall = photoWall;
        // 为了判断用户手指是上划还是下划，需要对GridView的滚动状态进行监听。
        mPhotoWall.setOnScrollListener(this);
        Resources r = mContext.getResources();
        DisplayMetrics dm = r.getDisplayMetrics();
        float defaultSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ICON_SIZE, dm);
        mThumbHeightPx = (int) defaultSize;
        mThumbWidthPx = (int) defaultSize;

        taskCollection = new HashSet<BitmapWorkerTask>();

        // maxMemory is in bytes. With a 256 MB heap, cacheSize is 32 MB, and sizeOf below weighs
        // entries in bytes so that the limit matches.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();// 获取最大的运行内存

        int cacheSize = maxMemory / 8;// 给LruCache分配1/8

        // 按图片字节数计算缓存大小
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            // Entries are weighed by their pixel bytes. For example, a 216 x 216 bitmap at 2 bytes
            // per pixel weighs 93,312.
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }

        };

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlayListItemInfo item = mDatas.get(position);
        ViewItemHolder mHolder = null;

        // Only a fresh cell inflates and looks up its seven child views. A recycled cell brings
        // its holder back through getTag.
        if (convertView == null) {
            mHolder = new ViewItemHolder();
            convertView = View.inflate(mContext, R.layout.grid_icon_item, null);
            mHolder.mImageIcon = (ImageView) convertView.findViewById(R.id.imgdetail);
            mHolder.mCheckBox = (ImageView) convertView.findViewById(R.id.imageCheckbox);
            mHolder.mFileShare = (ImageView) convertView.findViewById(R.id.imageFileShare);
            mHolder.mUploadFlag = (ImageView) convertView.findViewById(R.id.mUploadFlag);
            mHolder.mUploadBG = (ImageView) convertView.findViewById(R.id.upload_border);
            mHolder.mBoardIcon = (ImageView) convertView.findViewById(R.id.imgdetail_board);
            mHolder.mAboveDivider = convertView.findViewById(R.id.above_divider);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewItemHolder) convertView.getTag();
        }
        // The border background is reset on every bind, so a recycled cell starts out transparent.
        mHolder.mBoardIcon.setBackgroundResource(R.color.transparent);
        mHolder.position = position;

        // Only positions 0 to 3 show the upper divider, which is the top row when the grid has
        // four columns.
        if (position < 4) {
            mHolder.mAboveDivider.setVisibility(View.VISIBLE);
        } else {
            mHolder.mAboveDivider.setVisibility(View.GONE);
        }

        // The load loops and onPostExecute find this view by its path tag. A recycled view is
        // retagged here, so a late result for its old path finds no view and is dropped.
        mHolder.mImageIcon.setTag(item.getItemNode().getData());
        // Any failure while binding is swallowed, so one bad item does not break the layout pass.
        // The view is returned bound as far as binding got.
        try {
            setImageView(item, mHolder.mImageIcon);

            Object[] objects = {
                    item, mHolder
            };
            refreshItemView(objects);
        } catch (Throwable e) {
        }
        return convertView;
    }

    private void setImageView(PlayListItemInfo item, ImageView imageView) {

        final String imageUrl = item.getItemNode().getData();

        // 先从内存缓存中获取图片，如果有就直接加载。如果没有
        final Bitmap bitmap = getBitmapFromLruCache(imageUrl);

        if (null != bitmap && !bitmap.isRecycled()) {
            imageView.setImageBitmap(bitmap);
        } else {
            // 则显示空图片
            imageView.setImageResource(R.drawable.common_imageview_defaultimage_grid);
        }

    }

    /**
     * Create thumbnail for the image file
     * 
     * @param filePath
     *            : path of the image file
     * @param reqWidth
     *            : Target width
     * @param reqHeight
     *            : Target heigth
     * @return resultBitmap : Bitmap thumbnail for the image file
     * */
    protected final Bitmap decodeFileBitmap(String filePath, int reqWidth, int reqHeight) {
        // To retrieve dimensions of image without decoding it
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDensity = mContext.getResources().getDisplayMetrics().densityDpi;
        // This first pass only fills outWidth and outHeight without allocating pixels. That lets
        // inSampleSize be chosen before the real decode.
        BitmapFactory.decodeFile(filePath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Now we are ready to decode image
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /** Calculate value for inSampleSize - for thumbnail creation */
    protected final int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        // Example: a 4000 x 3000 image with a 216 x 216 target gives heightRatio round(13.89) = 14
        // and widthRatio round(18.52) = 19, so the smaller value, 14, is used. BitmapFactory
        // rounds that down to the power of two 8, giving about 500 x 375. An image within the
        // target on both sides keeps 1. When only one side is over the target, the other ratio can
        // round to 0, which the decoder treats as 1.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Calculate value for thumbnail creation
     * 
     * @param srcBitmap
     *            : Bitmap of image
     * @param reqWidth
     *            : required width
     * @param reqHeight
     *            : required Height
     * @return bitmap : scaled bitmap calculated based on src bitmap
     */
    protected final Bitmap calculateScaledBitmap(Bitmap srcBitmap, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        // A null input, such as a file the decoder could not read, gives a null result.
        if (srcBitmap != null) {
            int orignalWidth = srcBitmap.getWidth();
            int orignalHeight = srcBitmap.getHeight();

            // When both sides exceed the target, the bitmap is centre-cropped to exactly reqWidth
            // x reqHeight. OPTIONS_RECYCLE_INPUT already recycles the source, and the isRecycled
            // check skips it then. Otherwise at least one side is at or under the target, so the
            // bitmap is scaled uniformly instead.
            if (orignalWidth > reqWidth && orignalHeight > reqHeight) {
                bitmap = ThumbnailUtils.extractThumbnail(srcBitmap, reqWidth, reqHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                if (null != srcBitmap && srcBitmap != bitmap && !srcBitmap.isRecycled()) {
                    srcBitmap.recycle();
                }
            } else {
                bitmap = createBigScaled(srcBitmap, orignalWidth, orignalHeight, reqWidth, reqHeight);
                if (null != srcBitmap && srcBitmap != bitmap && !srcBitmap.isRecycled()) {
                    srcBitmap.recycle();
                }
            }
        }
        return bitmap;
    }

    /** Creates bitmap scaled uniformly by the smaller of the width and height ratios */
    private Bitmap createBigScaled(Bitmap srcBitmap, int orignalWidth, int orignalHeight, int reqWidth, int reqHeight) {
        // Both axes get the smaller ratio, so the result fits inside the target without cropping.
        // For a 100 x 50 source and a 216 x 216 target, the ratios are 2.16 and 4.32, so the
        // result is 216 x 108. A 300 x 100 source is scaled down by 0.72 to 216 x 72.
        float widthScale = (float) reqWidth / orignalWidth;
        float heightScale = (float) reqHeight / orignalHeight;

        if (Math.abs(widthScale - heightScale) < 0.01f) {
            // Aspect ratio already matches, keep both scales
        } else {
            if (widthScale > heightScale) {
                widthScale = heightScale;
            } else {
                heightScale = widthScale;
            }
        }

        // Scale only when the bitmap is not already at the required size
        if (Math.abs(widthScale - 1.f) < 0.01f) {

        } else {
            // Create Matrix to enable target thumbnail be scaled for ImageView
            Matrix imageMatrix = new Matrix();
            imageMatrix.preScale(widthScale, heightScale);
            // For a scale not within 1% of 1, a new filtered bitmap is returned. Otherwise the
            // source object itself comes back, which is why calculateScaledBitmap recycles the
            // source only when it differs from the result.
            srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, orignalWidth, orignalHeight, imageMatrix, true);

        }
        return srcBitmap;
    }

    /**
     * 从LruCache中获取一张图片，如果不存在就返回null。
     * 
     * @param key
     *            LruCache的键，这里传入图片的URL地址。
     * @return 对应传入键的Bitmap对象，或者null。
     */
    private Bitmap getBitmapFromLruCache(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * 往LruCache中添加一张图片
     * 
     * @param key
     *            LruCache的键，这里传入图片的URL地址。
     * @param bitmap
     *            要缓存的Bitmap对象。
     */
    public void addBitmapToLruCache(String key, Bitmap bitmap) {
        // An existing entry is kept, so when two tasks load the same path the first bitmap stays
        // cached. LruCache calls are synchronized, which lets worker threads call this.
        if (getBitmapFromLruCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    /**
     * Expects the item at index 0 and its holder at index 1; other types throw ClassCastException,
     * which getView catches. It clears the share and upload markers and shows the checkbox only
     * for checked items. INVISIBLE keeps the checkbox's space in the layout.
     */
    public void refreshItemView(Object... object) throws Throwable {
        PlayListItemInfo item = (PlayListItemInfo) object[0];
        ViewItemHolder itemHolder = (ViewItemHolder) object[1];

        itemHolder.mFileShare.setImageBitmap(null);
        itemHolder.mUploadFlag.setImageBitmap(null);
        itemHolder.mUploadBG.setVisibility(View.GONE);

        if (item.getChecked()) {
            itemHolder.mCheckBox.setVisibility(View.VISIBLE);
        } else {
            itemHolder.mCheckBox.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any action other than ACTION_DOWN, including moves, restores the transparent background.
        // Returning false lets the touch continue to the view's own handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setBackgroundResource(R.color.hafl_alpha);
        } else if (event.getAction() != MotionEvent.ACTION_DOWN) {
            v.setBackgroundResource(R.color.transparent);
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 在停止滚动的时候加载bitmap
        if (scrollState == SCROLL_STATE_IDLE) {
            loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
        } else {
            cancelAllTasks();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mFirstVisibleItem = firstVisibleItem;
        mVisibleItemCount = visibleItemCount;
        // 下载的任务应该由onScrollStateChanged里调用，但首次进入程序时onScrollStateChanged并不会调用，
        // 因此在这里为首次进入程序开启下载任务。
        if (isFirstEnter && visibleItemCount > 0) {
            // This queues a task for each of the totalItemCount items that is not cached, not only
            // the visible ones. AsyncTask.execute runs them one at a time on its shared serial
            // executor.
            firstLoadBitmaps(totalItemCount);
            isFirstEnter = false;
        }
    }

    /**
     * 首次加载所有item
     * 
     */
    private void firstLoadBitmaps(int totalItemCount) {
        // An exception on any item, such as an index past the end of mDatas, ends the loop for all
        // remaining items.
        try {
            for (int i = 0; i < totalItemCount; i++) {

                final String imageUrl = mDatas.get(i).getItemNode().getData();
                // 先从内存缓存中获取图片，如果有就直接加载。如果没有就开启异步线程去下载图片

                Bitmap bitmap = getBitmapFromLruCache(imageUrl);
                if (null == bitmap) {
                    BitmapWorkerTask task = new BitmapWorkerTask();
                    taskCollection.add(task);
                    task.execute(imageUrl);
                } else {

                    ImageView imageView = (ImageView) mPhotoWall.findViewWithTag(imageUrl);
                    if (null != imageView) {
                        imageView.setImageBitmap(bitmap);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 加载所有可见的item
     * 
     * @param firstVisibleItem
     *            第一个可见的图片的下标
     * @param visibleItemCount
     */
    private void loadBitmaps(int firstVisibleItem, int visibleItemCount) {
        try {
            // The range is half-open: a first visible item of 8 and a count of 12 load positions 8
            // to 19. A cache hit is drawn at once into the view tagged with that path, if one is
            // on screen.
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {

                final String imageUrl = mDatas.get(i).getItemNode().getData();
                // 先从内存缓存中获取图片，如果有就直接加载。如果没有就开启异步线程去下载图片

                Bitmap bitmap = getBitmapFromLruCache(imageUrl);
                if (null == bitmap) {
                    BitmapWorkerTask task = new BitmapWorkerTask();
                    taskCollection.add(task);
                    task.execute(imageUrl);
                } else {

                    ImageView imageView = (ImageView) mPhotoWall.findViewWithTag(imageUrl);
                    if (null != imageView) {
                        imageView.setImageBitmap(bitmap);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 从文件缓存FileCache中加载图片

    private Bitmap getBitmapFromFileCache(File fileCache) {
        // Decodes the stored file at full size, which is the thumbnail saveBitmap wrote earlier.
        // It returns null if the file cannot be decoded.
        return BitmapFactory.decodeFile(fileCache.getAbsolutePath());
    }

    /**
     * 取消所有正在下载或等待下载的任务。
     */
    public void cancelAllTasks() {
        if (taskCollection != null) {
            for (BitmapWorkerTask task : taskCollection) {
                // cancel(false) lets a task already inside doInBackground finish and fill both
                // caches. AsyncTask then calls onCancelled instead of onPostExecute, so that
                // bitmap is not drawn until a later load finds it in the cache.
                task.cancel(false);
            }
            taskCollection.clear();
        }
    }

    /** Save bitmap image with file name specified in param */
    protected final boolean saveBitmap(String fileName, Bitmap bitmap) {
        boolean result = false;
        File fileToSave = new File(fileName);
        FileOutputStream fileOS = null;
        try {
            // An old file is deleted first; when there is none, missing parent directories are
            // created so that createNewFile can succeed.
            if (fileToSave.exists()) {
                fileToSave.delete();
            } else {
                fileToSave.getParentFile().mkdirs();
            }
            fileToSave.createNewFile();
            fileOS = new FileOutputStream(fileToSave);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOS);
            fileOS.flush();
            // The result is true only once the JPEG at quality 100 has been written and flushed.
            // An IOException leaves it false, and so does a failure on close.
            result = true;

        } catch (IOException e) {
        } finally {
            if (null != fileOS) {
                try {
                    fileOS.close();
                } catch (IOException e) {
                    result = false;
                }
            }
        }
        return result;
    }

    protected final String getCacheFilePath(String url) {
        // The path has the form cacheDir/imgcache/cache_<hashCode>_<crc64>, so two different paths
        // share a file only if both values match.
        return mContext.getCacheDir() + "/imgcache/cache_" + url.hashCode() + "_" + Utils.crc64(url);
    }

    /**
     * 异步下载图片的任务。
     * 
     */
    class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * 图片的URL地址
         */
        private String imageUrl;

        @Override
        protected Bitmap doInBackground(String... params) {
            // The path is kept in a field because onPostExecute needs it for the tag lookup.
            imageUrl = params[0];
            // 在后台开始加载图片
            Bitmap bitmap = null;
            File fileCache = new File(getCacheFilePath(imageUrl));

            // A zero-length cache file counts as missing, so the thumbnail is made again from the
            // original.
            if (fileCache.exists() && fileCache.length() > 0) {
                bitmap = getBitmapFromFileCache(fileCache);
                if (bitmap != null) {
                    addBitmapToLruCache(imageUrl, bitmap);
                }
            } else {
                // The original is read from the local path. A non-null thumbnail goes into the
                // memory cache and is also written to the cache file for next time.
                bitmap = downloadBitmap(imageUrl);
                if (bitmap != null) {
                    addBitmapToLruCache(imageUrl, bitmap);
                    saveBitmap(getCacheFilePath(imageUrl), bitmap);
                }

            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // 根据Tag找到相应的ImageView控件，将下载好的图片显示出来。
            ImageView imageView = (ImageView) mPhotoWall.findViewWithTag(imageUrl);

            // A null view means the cell was recycled for another path or is off screen. A null
            // bitmap means the decode failed. In either case nothing is drawn.
            if (null != imageView && null != bitmap) {
                imageView.setImageBitmap(bitmap);
            }
            // This runs on the UI thread once the task completes. Tasks cancelled earlier are
            // dropped from the set by cancelAllTasks instead.
            taskCollection.remove(this);
        }

        /**
         * 从本地文件解码并缩放图片，获取Bitmap对象。
         * 
         * @param imageUrl
         *            图片的URL地址
         * @return 解析后的Bitmap对象
         */
        private Bitmap downloadBitmap(String imageUrl) {
            File file = new File(imageUrl);
            Bitmap resultBitmap = null;

            // A missing file yields null, which doInBackground treats as nothing to cache.
            if (file.exists()) {
                Bitmap bitmap = decodeFileBitmap(imageUrl, mThumbWidthPx, mThumbHeightPx);
                resultBitmap = calculateScaledBitmap(bitmap, mThumbWidthPx, mThumbHeightPx);
            }

            return resultBitmap;
        }
    };
}
