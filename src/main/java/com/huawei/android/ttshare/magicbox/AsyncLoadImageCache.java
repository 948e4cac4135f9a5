/*
 * Loads thumbnails into ImageViews through three tiers: a memory map keyed by URL, a JPEG file per
 * URL in the app's files directory, and a network fetch run in an AsyncTask. The single instance
 * from getInstance holds the context, the map and a URL list kept in insertion order. The list and
 * the map are changed together under bitmapLock, and the list order decides which 150 entries are
 * dropped once the memory tier grows past 300. After a fetched bitmap is kept in memory and saved
 * to disk, the files directory is trimmed, oldest first, once its plain files reach 10 MB. Callers
 * go through addAsyncLoadImage, and clear and deleteCacheFiles empty the memory and disk tiers.
 */
package com.huawei.android.ttshare.magicbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.huawei.android.ttshare.util.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Mediashare 缩略图加载缓存类
 * 
 * @see 用于异步加载网络存储器等图片并将图片缓存的类
 */
public class AsyncLoadImageCache {

    /**
     * Static and written only by the constructor, so it keeps the context of the first getInstance
     * call. Later callers' contexts are ignored.
     */
    private static Context mContext = null;

    private static AsyncLoadImageCache asyncLoadImage = null;

    // 缓存图片
    private final ConcurrentHashMap<String, Bitmap> mCache;

    /**
     * Guards the combined update of mCacheUrlList and mCache. The ArrayList is not thread-safe on
     * its own, and the list and map must stay in step.
     */
    protected byte[] bitmapLock = new byte[0];

    /**
     * URLs in the order they were cached, oldest first. Eviction removes from the front of this
     * list, and it is also used to skip URLs that are already cached.
     */
    private final ArrayList<String> mCacheUrlList;

    // 声明缓存文件标记字符串
    public static final String CACHE_FILE_TAG = "cache_";

    // 缓存Cache最大容量
    private static final int MAX_CACHE_CAPACITY = 300;

    // 缓存Cache达到最大容量时则删除WHEN_CACHE_FULL_DELETE_PIC_CAPACITY数量图片缓存
    private static final int WHEN_CACHE_FULL_DELETE_PIC_CAPACITY = 150;

    // 缓存文件夹最大上限10M
    private static final int MAX_FOLDER_CAPACITY = 10 * 1024 * 1024;

    // 缓存文件夹大于MAX_FOLDER_CAPACITY时，就删除Files文件夹下面的缓存文件，直到小于此大小
    private static final int WHEN_FOLDER_FULL_DELETE_PIC_CAPACITY = 5 * 1024 * 1024;

    private AsyncLoadImageCache(Context context) {
        mContext = context;
        mCache = new ConcurrentHashMap<String, Bitmap>();
        mCacheUrlList = new ArrayList<String>();
    }

    /**
     * Synchronized so that concurrent first calls still build only one instance.
     */
    public static synchronized AsyncLoadImageCache getInstance(Context context) {
        if (null == asyncLoadImage) {
            asyncLoadImage = new AsyncLoadImageCache(context);
        }
        return asyncLoadImage;

    }

    /**
     * Looks in memory first, then in the file under getFilesDir named by CACHE_FILE_TAG and
     * url.hashCode(), and only then starts a network task. Returns null when the image was shown
     * at once, or when url, dataUrl or imageView is missing, in which case nothing is done. A tag
     * of true marks a shown image.
     */
    public AsyncLoadImage addAsyncLoadImage(ImageView imageView, String url,
            String dataUrl, int width, int height) {
        AsyncLoadImage asyncLoad = null;

        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(dataUrl)
                && (imageView != null)) {
            // 从缓存中取缩略图BitMap
            Bitmap thumbnail_bitmap = getBitmapFromCache(url);
            // 如果不为空则直接显示到ImageView并在imageview的tag里面设置加载成功标志
            if ((null != thumbnail_bitmap) && (!thumbnail_bitmap.isRecycled())) {
                imageView.setImageBitmap(thumbnail_bitmap);
                imageView.setTag(true);
            } else { // 否则请求web资源获取BitMap
                // 得到指定路径下的缩略图缓存文件
                String localCachePath = getCacheFilePath(url, mContext);
                // 定义URL.hashCode对应的文件
                File dirFile = new File(localCachePath);

                // 检查这个文件是否存在
                if (dirFile.exists() && dirFile.length() > 0) {
                    // 缓存文件大小不为0的情况下，再从缓存文件中解码缩略图
                    if (new File(localCachePath).length() > 0) {
                        // 从缓存文件解码Bitmap
                        thumbnail_bitmap = decodeFileBitmap(localCachePath,
                                width, height);
                        // 如果Bitmap不为空，直接将bitmap显示出来
                        if ((null != thumbnail_bitmap)
                                && (!thumbnail_bitmap.isRecycled())) {
                            // A bitmap decoded from the file is shown but not put into mCache, so
                            // the next call for this URL decodes the file again.
                            imageView.setImageBitmap(thumbnail_bitmap);
                            imageView.setTag(true);
                        } else {// 否则重新解析本地Url获取Bitmap
                            // The memory tier and the file tier both missed, so the image is
                            // fetched over the network. Arguments must follow the order that
                            // doInBackground reads: view, url, context, width, height, dataUrl.
                            asyncLoad = new AsyncLoadImage();

                            asyncLoad.execute(imageView, url, mContext, width,
                                    height, dataUrl);
                        }
                    } else {
                        asyncLoad = new AsyncLoadImage();

                        asyncLoad.execute(imageView, url, mContext, width,
                                height, dataUrl);
                    }
                } else {// 如果缓存文件不存在则重新解析本地Url获取Bitmap
                    asyncLoad = new AsyncLoadImage();

                    asyncLoad.execute(imageView, url, mContext, width, height,
                            dataUrl);
                }
            }
        }

        // Non-null only when a network task was started. Both cache hits and rejected input return
        // null.
        return asyncLoad;
    }

    // 异步加载本地文件的BitMap不同于网络Url获取BitMap，所以单独使用一个方法
    protected final Bitmap decodeFileBitmap(String filePath, int reqWidth,
            int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Two-pass decode. With inJustDecodeBounds set, the first decodeFile only fills outWidth
        // and outHeight, without allocating pixels, and calculateInSampleSize needs those values.
        options.inJustDecodeBounds = true;

        // 获取磁盘中存在的图片像素格式为RGB_565（图片默认格式为ARGB_8888）
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // 获取屏幕像素密度
        options.inDensity = mContext.getResources().getDisplayMetrics().densityDpi;

        // The return value of this bounds-only pass is always discarded; only the filled options
        // matter.
        BitmapFactory.decodeFile(filePath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        // inPurgeable是指示系统内部是否可以回收 Bitmap 内存
        options.inPurgeable = true;
        options.inInputShareable = true;

        Bitmap imageBitmap = null;
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(new File(filePath));
            // Second pass, with the sample size applied. The result stays null if the file cannot
            // be opened or the data cannot be decoded, and the caller then falls back to the
            // network.
            imageBitmap = BitmapFactory.decodeFileDescriptor(
                    fis.getFD(), null,
                    options);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return imageBitmap;
    }

    // 判断BitMap缩放比率
    protected final int calculateInSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Example: an 800x600 source with a 120x120 request gives a height ratio of 5.0, which
        // rounds to 5, and a width ratio of 6.67, which rounds to 7. The smaller value, 5, is
        // used.
        int inSampleSize = 1;

        // A source that already fits within both requested sides keeps the sample size at 1, with
        // no downscaling.
        if ((height > reqHeight) || (width > reqWidth)) {
            final float heightRatio = (float) height / (float) reqHeight;
            final float widthRatio = (float) width / (float) reqWidth;

            inSampleSize = Math.round(heightRatio);
            int tempWidthSampleSource = Math.round(widthRatio);

            // Taking the smaller rounded ratio keeps the decoded image near or above the requested
            // size on its tighter side.
            if (inSampleSize > tempWidthSampleSource) {
                inSampleSize = tempWidthSampleSource;
            }
        }

        return inSampleSize;
    }

    // 将bitmap图片保存到指定文件路径里面
    protected final boolean saveBitmap(Bitmap b, String strFileName) {
        FileOutputStream fos = null;
        boolean isScuess = false;
        // An existing file is deleted and recreated, so the old content is replaced. The parent
        // directories are created only when the file is absent.
        File file = new File(strFileName);

        try {
            if (file.exists()) {
                file.delete();
            } else {
                file.getParentFile().mkdirs();
            }

            file.createNewFile();
            fos = new FileOutputStream(file);
            // Written as JPEG at quality 100. The method returns true once the write and flush
            // finish without an IOException.
            b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            isScuess = true;
        } catch (IOException e) {
            Log.e("saveBitmap", e.toString());
            isScuess = false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                Log.e("saveBitmap", e.toString());
            }
        }

        return isScuess;

    }

    // 获取指定URL在context路径下面的缓存的本地文件完整路径
    protected final String getCacheFilePath(String url, Context context) {
        // The file name is CACHE_FILE_TAG and the decimal url.hashCode(), which may be negative,
        // such as "cache_-1234567". The tag lets the folder trim find these files. Two URLs with
        // equal hash codes share one file.
        String cacheFilePath = context.getFilesDir() + "/" + CACHE_FILE_TAG + url.hashCode();
        return cacheFilePath;

    }

    /**
     * May return a bitmap that clear has already recycled, so callers check isRecycled before they
     * use it.
     */
    private Bitmap getBitmapFromCache(String url) {
        // 调用void clear()清理方法时，这里可能返回null，不管
        Bitmap bitmap = mCache.get(url);
        if (bitmap == null) {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Fetches on a background thread, caches and saves the result, then hands it to
     * onProgressUpdate through publishProgress so that the ImageView is touched only on the UI
     * thread. Nothing is done in onPostExecute.
     */
    public class AsyncLoadImage extends AsyncTask<Object, Object, Void> {
        // ImageView imageView,String url, Context context,int width,int
        // height,String dataUrl
        @Override
        protected Void doInBackground(Object... objectArray) {

            Bitmap urlbitmap;
            try {
                ImageView imageView = (ImageView) objectArray[0];
                String url = (String) objectArray[1];
                Context context = (Context) objectArray[2];
                int width = (Integer) objectArray[3];
                int height = (Integer) objectArray[4];
                // width and height are read here, but getBitmapByUrl always produces a 120x120
                // thumbnail.
                String dataUrl = (String) objectArray[5];

                // 获取Bitmap
                urlbitmap = getBitmapByUrl(url);
                // Only a non-null bitmap with a non-empty dataUrl is cached and saved. A null
                // result is still published so that the view gets a failure tag.
                if ((null != urlbitmap) && (!TextUtils.isEmpty(dataUrl))) {
                    // 资源访问同步
                    synchronized (bitmapLock) {
                        // Trace: at exactly 300 URLs nothing is removed, so the list can reach
                        // 301. At 301 the first 150 URLs, the oldest, are removed from both the
                        // map and the list, leaving 151, and the new URL makes 152.
                        if ((null != mCacheUrlList)
                                && (mCacheUrlList.size() >= MAX_CACHE_CAPACITY)) {
                            // 使用克隆列表取删除Key值，避免删除时列表索引变化
                            if ((null != mCacheUrlList)
                                    && (mCacheUrlList.size() > MAX_CACHE_CAPACITY)) {
                                ArrayList<String> cloneUrlList = (ArrayList<String>) mCacheUrlList
                                        .clone();

                                // Keys are read from the clone because removing entries from
                                // mCacheUrlList shifts its indexes. Reading from the clone keeps
                                // index i pointing at the i-th oldest URL.
                                for (int i = 0; i < WHEN_CACHE_FULL_DELETE_PIC_CAPACITY; i++) {
                                    // 获取删除Key值
                                    String delUrl = cloneUrlList.get(i);
                                    // 根据删除Key值，删除内存中的图片资源
                                    mCache.remove(delUrl);
                                    // 从mCacheUrlList列表中删除相应的Url记录
                                    mCacheUrlList.remove(delUrl);
                                }
                            }
                        }

                        // If another task has already cached this URL, the new bitmap is neither
                        // stored nor saved, though it is still shown.
                        if ((null != mCacheUrlList)
                                && (!mCacheUrlList.contains(url))) {

                            // The map put, the file save and the folder trim all run while
                            // bitmapLock is held, so other tasks wait for this disk work to
                            // finish.
                            mCache.put(url, urlbitmap);
                            mCacheUrlList.add(url);

                            // 取BitMap的缓存文件完整路径
                            String localCachePath = getCacheFilePath(url,
                                    context);

                            // 保存资源到URL.HashCode路径的文件里
                            saveBitmap(urlbitmap, localCachePath);

                            // 判断Files下面的文件夹空间是否超过当前设置的上限
                            checkCacheFilesSpaceByTimeDel();

                        }
                    }
                }

                // Reached even when the fetch gave null, in which case the view is tagged false.
                // An exception skips this call and leaves the view's tag unchanged.
                publishProgress(imageView, urlbitmap);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Object... params) {
            // params[0] is the view and params[1] is the bitmap or null, as passed to
            // publishProgress. The boolean tag tells callers whether a thumbnail was loaded.
            ImageView imageView = (ImageView) params[0];
            if (null != params[1]) {
                imageView.setImageBitmap((Bitmap) params[1]);
                // 表明缩略图加载成功并设成功加载标志
                imageView.setTag(true);
            } else {// 表明缩略图加载失败并设加载失败标志
                imageView.setTag(false);
            }
        }
    }

    /**
     * Gets the bytes from AsyncThumbnailLoader.getUrlByteDatas, decodes them and center-crops the
     * result to 120x120. extractThumbnail recycles the full-size decode.
     */
    public Bitmap getBitmapByUrl(String urlString)
            throws MalformedURLException, IOException {
        Log.d("url",
                "AsyncLoadImage.java.............getBitmapByUrl()...........enter, urlString = "
                        + urlString);
        byte[] imagedatas = null;

        if (urlString != null) {
            imagedatas = AsyncThumbnailLoader.getUrlByteDatas(urlString, "POST");
        }

        Bitmap thumbnail_bitmap = null;
        if (imagedatas == null) {
            thumbnail_bitmap = null;
        } else {

            int length = imagedatas.length;

            try {
                // decodeByteArray returns null for data it cannot decode. If the OutOfMemoryError
                // comes from extractThumbnail, the uncropped decoded bitmap is returned.
                thumbnail_bitmap = BitmapFactory.decodeByteArray(imagedatas, 0,
                        length);

                // 缩放成需要的大小
                thumbnail_bitmap = ThumbnailUtils.extractThumbnail(
                        thumbnail_bitmap, 120,
                        120,
                        ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            } catch (OutOfMemoryError e) {
                DebugLog.w("getBitmapByUrl", e);

            }
        }

        return thumbnail_bitmap;
    }

    @SuppressWarnings("unused")
    private Bitmap createBitmap(String url, int width, int height)
            throws MalformedURLException, IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(url, options);

        options.inJustDecodeBounds = false;
        int h = options.outHeight;
        int w = options.outWidth;
        // Integer ratios, with the smaller one kept and at least 1. For example, an 800x600 source
        // and a 200x200 target give 4 and 3, so 3 is used.
        int beWidth = w / width;
        int beHeight = h / height;
        int be = 0;
        if (beWidth < beHeight) {
            be = beWidth;
        } else {
            be = beHeight;
        }
        if (be <= 0) {
            be = 1;
        }
        options.inSampleSize = be;

        Bitmap thumbnail_bitmap;
        try {
            // 缩放成需要的大小
            thumbnail_bitmap = ThumbnailUtils.extractThumbnail(
                    getBitmapByUrl(url), width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            thumbnail_bitmap = null;
            System.gc();
        }
        return thumbnail_bitmap;

    }

    public void clear() {
        // 清除缓存图片
        Iterator<Map.Entry<String, Bitmap>> entryKeyIterator = mCache.entrySet()
                .iterator();
        // This loop runs outside bitmapLock. Iterators of ConcurrentHashMap do not throw on
        // concurrent change, so a bitmap added during the loop may be removed below without being
        // recycled.
        while (entryKeyIterator.hasNext()) {
            Map.Entry<String, Bitmap> entry = entryKeyIterator.next();
            Bitmap bitmap = entry.getValue();
            // 回收资源防止内存泄露
            if ((null != bitmap) && (!bitmap.isRecycled())) {
                bitmap.recycle();
            }
        }

        synchronized (bitmapLock) {
            // 清除缓存图片
            mCache.clear();
            // 清除缓存URL列表
            mCacheUrlList.clear();
        }

    }

    // 当输入文件的URL之后就删除缓存文件
    public void deleteCacheFiles(String url) {

        // An empty URL does nothing. Otherwise the file is deleted first, then the URL is dropped
        // from the list and the map under the lock. The bitmap in memory is not recycled.
        if (!TextUtils.isEmpty(url)) {
            // 获取缓存文件的完整路径
            String locaFilePath = getCacheFilePath(url, mContext);

            File file = new File(locaFilePath);
            if (file.exists()) {
                file.delete();
            }

            // 从缓存列表里面取消当前URL以及BitMap
            synchronized (bitmapLock) {
                if (mCacheUrlList.contains(url)) {
                    mCacheUrlList.remove(url);
                }

                if (mCache.containsKey(url)) {
                    mCache.remove(url);
                }
            }
        }

    }

    // 根据文件最后修改时间小的先删除原则来删除缓存文件
    class ComparatorByLastModified implements Comparator<File> {
        /**
         * Orders files oldest first. The long difference is reduced to its sign because casting it
         * to int could overflow and flip the order.
         */
        public int compare(File file1, File file2) {
            long diff = file1.lastModified() - file2.lastModified();
            if (diff > 0) {
                return 1;
            } else if (diff == 0) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    // 检查当前文件空间大小是否超过当前设置上限
    private void checkCacheFilesSpaceByTimeDel() {
        // 当Files文件夹大小达到10M时，就按修改时间从早到晚删除缓存文件，直到小于5M
        if (getFilesDirSize() >= MAX_FOLDER_CAPACITY) {
            // 定义缓存目录下的所有文件数组
            File[] files = mContext.getFilesDir().listFiles();
            // Sorted oldest first, so the oldest cache files are deleted first.
            Arrays.sort(files, new ComparatorByLastModified());

            // 调整文件夹下的缓存图片大小到5M以下
            for (File file : files) {
                // Only files named with CACHE_FILE_TAG are deleted, but the size check counts
                // every plain file. Other files therefore count toward both limits, and the loop
                // may run through the whole listing without getting under 5 MB.
                if (file.getName().startsWith(CACHE_FILE_TAG)) {
                    file.delete();
                }
                // 当前文件夹空间已经小于最大容量的一半，则停止删除当前文件夹下的缓存文件
                if (getFilesDirSize() < WHEN_FOLDER_FULL_DELETE_PIC_CAPACITY) {
                    break;
                }
            }

        }
    }

    // 获取当前Files文件夹的大小
    private long getFilesDirSize() {
        // Sums the lengths of the plain files directly in getFilesDir. Subdirectories are neither
        // counted nor descended into.
        long size = 0;
        File pFile = new File(mContext.getFilesDir().getPath());
        File[] flist = pFile.listFiles();

        for (int i = 0; i < flist.length; i++) {
            if (!flist[i].isDirectory()) {
                size += flist[i].length();
            }

        }

        return size;
    }

    @SuppressWarnings("unused")
    private void clearCacheFiles() {
        // 清除缓存文件
        File[] files = mContext.getFilesDir().listFiles();
        // Deletes every file that starts with CACHE_FILE_TAG and leaves all other files in the
        // directory.
        for (File file : files) {
            if (file.getName().startsWith(CACHE_FILE_TAG)) {
                DebugLog.i("", "delete file: " + file.getName());
                file.delete();
            }
        }
    }
}
