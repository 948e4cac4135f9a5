/*
 * Loads full-size cloud images into list image views. A local thumbnail is shown at once, and a
 * file already on disk is decoded directly; otherwise the image is downloaded on the inherited
 * pool into a file under the big-image directory. loadCloudBitMap registers the progress bar in
 * the static CloudUtils.Cloud.mProgressBars map, keyed by the item node data. queueJob runs the
 * MultiThreadDownloader and then posts DOWN_LOAD_SUCCESS. The handler finds that progress bar
 * again by url, reads the ImageView from its tag and shows the file or the default image, judging
 * the outcome from the static CloudUtils.Cloud.mCurlCode.
 */
package com.huawei.android.ttshare.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.info.MultiDownLoadInfo;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.ui.download.MultiDownloadListener;
import com.huawei.android.ttshare.ui.download.MultiThreadDownloader;
import com.huawei.android.ttshare.util.CloudUtils;
import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.util.Util;
import com.huawei.iptv.stb.dlna.util.DateUtil;
import com.huawei.iptv.stb.dlna.util.Performance;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class SyncFullImageBitManager extends ImageBitmapManager {

    /**
     * Used as msg.what for both finished and failed downloads, so the name does not mean the
     * download worked.
     */
    private final int DOWN_LOAD_SUCCESS = 1003;
    /**
     * App cache directory, handed to each downloader as its temporary directory.
     */
    private String mTempDir;
    /**
     * Directory that full images are saved into as big_<item name>; isInsideDir checks every new
     * save path against it.
     */
    private String bigPath;

    /**
     * Stores any nonzero error code in the shared CloudUtils.Cloud.mCurlCode. A zero code is
     * ignored, so it cannot clear a failure already recorded.
     */
    static class Callback implements MultiDownloadListener {
        @Override
        public void onError(MultiThreadDownloader mtd, int errCode, Object detail) {
            DebugLog.i("IShare.Bitmap.BitmapManager", "errCode is:" + errCode);
            if (errCode != 0) {
                CloudUtils.Cloud.mCurlCode = errCode;
            }
        }
    }

    /**
     * One listener instance is shared by every download this manager starts.
     */
    Callback back = new Callback();

    public SyncFullImageBitManager(Context context) {
        super(context, 1);
        // The cache dir and the big-image path are read once here and reused for every download.
        mTempDir = context.getCacheDir().toString();

        bigPath = CloudUtils.getBigSyncImagePath(context);
    }

    /**
     * Runs on a pool thread. DOWN_LOAD_SUCCESS is sent once download() returns, whether or not it
     * worked, so the handler judges the outcome from mCurlCode. If the download throws, the same
     * message is posted so the handler still clears the url from CloudUtils.Cloud.mProgressBars.
     */
    private void queueJob(final String url, final ImageView imageView, final LinearLayout progressBar,
            final String savePath) {
        mPool.execute(new Runnable() {

            @Override
            public void run() {
                Performance writetocachePf = new Performance("WRITE BMP STREAM INTO CACHE PF");
                writetocachePf.start();

                try {
                    Log.d("TSS", "URL 1");
                    final URL u = new URL(url);
                    Log.d("TSS", "URL 2");
                    try {
                        File findFile = new File(savePath);
                        MultiThreadDownloader multiThread = new MultiThreadDownloader(u, findFile);
                        multiThread.setTempDir(mTempDir);
                        multiThread.setMListener(back);
                        multiThread.setDefaultBitmap(getDefultBitmap());

                        // Reset before downloading so that a code left by an earlier download is
                        // not read as this one's failure; Callback.onError sets it again if this
                        // download fails.
                        CloudUtils.Cloud.mCurlCode = 0;
                        // Blocks this pool thread until the download ends, so the message below is
                        // sent only after it returns.
                        multiThread.download();
                        multiThread = null;

                        MultiDownLoadInfo info = new MultiDownLoadInfo();
                        info.setDownLoadUrl(url);
                        info.setSavePath(savePath);
                        // The url and save path travel in the message, so the handler can look up
                        // the progress bar and decode the file on its own thread.
                        Message message = handler.obtainMessage(DOWN_LOAD_SUCCESS, info);
                        handler.sendMessage(message);
                        DebugLog.i("IShare.Bitmap.BitmapManager", "mtd" + " download end--------->");

                        DebugLog.i("IShare.Bitmap.BitmapManager", "curlDownload--->file:" + savePath);
                        DebugLog.i("IShare.Bitmap.BitmapManager",
                                "DownloadCloudImageToCache--->end :" + DateUtil.getCurrentTime());
                        writetocachePf.end();
                        DebugLog.i("IShare.Bitmap.BitmapManager", "mtd" + ":" + multiThread + " url:" + url + " local:"
                                + savePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        MultiDownLoadInfo failed = new MultiDownLoadInfo();
                        failed.setDownLoadUrl(url);
                        failed.setSavePath(savePath);
                        handler.sendMessage(handler.obtainMessage(DOWN_LOAD_SUCCESS, failed));
                    }

                } catch (MalformedURLException e) {
                    Log.d("TSS", "URL MalformedURLException 1");
                }

            }
        });

    }

    @SuppressWarnings("deprecation")
    @Override
    protected Bitmap getMediaStoreBitmap(int mediaId, int width, int height) {
        // Media-store lookup is turned off when mMediaType is 0; null is returned instead of
        // calling the parent.
        return mMediaType == 0 ? null : super.getMediaStoreBitmap(mediaId, width,
                height);
    }

    /**
     * Shows the item's local thumbnail, or the default or no bitmap when it can't be decoded. It
     * then either replaces it with the already downloaded full image, or starts or rejoins a
     * download keyed by the item node's data. Returns at once when info or its item node is null.
     */
    public void loadCloudBitMap(int id, PlayListItemInfo info, final ImageView imageView, LinearLayout progressBar) {
        if (info == null || info.getItemNode() == null) {
            return;
        }

        String localThumlUrl = info.getIconUri();
        Bitmap bitmap = Util.creatBitmapFromFile(localThumlUrl);
        if (bitmap == null) {
            DebugLog.i("IShare.Bitmap.BitmapManager", "local thuml url is null");
            if (mFillImageByDefault) {
                imageView.setImageBitmap(mDefaultBitmap);
            } else {
                imageView.setImageBitmap(null);
            }

        } else {
            imageView.setImageBitmap(bitmap);
        }

        // getDMSUDNSource is treated here as a local file path. When that file exists no download
        // is needed, and any stale progress-bar entry for the item is dropped.
        String url = info.getDMSUDNSource();
        File file = new File(url);
        if (file != null && file.exists()) {
            DebugLog.i("IShare.Bitmap.BitmapManager", "current is downLoaded...." + url);
            bitmap = Util.creatBitmapFromFile(url);
            if (bitmap == null) {
                DebugLog.i("IShare.Bitmap.BitmapManager", "bitmap is null");
                imageView.setImageBitmap(mDefaultBitmap);
            } else {
                DebugLog.i("IShare.Bitmap.BitmapManager", "set the image");
                imageView.setImageBitmap(bitmap);
            }

            String urlKey = info.getItemNode().getData();
            if (CloudUtils.Cloud.mProgressBars.containsKey(urlKey)) {
                CloudUtils.Cloud.mProgressBars.remove(urlKey);
            }

        } else {
            String url1 = info.getItemNode().getData();
            if (CloudUtils.Cloud.mProgressBars.containsKey(url1)) {
                // already downloading: only rebind the progress bar and view
                progressBar.setVisibility(android.view.View.VISIBLE);
                mProgressBars.put(url1, progressBar);
                mImageViews.put(imageView, url1);
                // Replacing the entry points the handler at the newly bound progress bar, whose
                // tag supplies the ImageView when the download finishes.
                CloudUtils.Cloud.mProgressBars.put(url1, progressBar);
                DebugLog.i("IShare.Bitmap.BitmapManager", "current is in downLoading......" + localThumlUrl);
            } else {
                String name = info.getItemName();
                // For example, bigPath /cache/big and item name a.jpg give /cache/big/big_a.jpg.
                String savePath = bigPath + "/big_" + name;
                // Rejects names that resolve outside bigPath. For example, a/../../x canonicalises
                // to the parent of bigPath. Nothing is registered or shown as loading in that
                // case.
                if (!isInsideDir(String.valueOf(bigPath), savePath)) {
                    DebugLog.i("IShare.Bitmap.BitmapManager", "invalid save path for item:" + name);
                    return;
                }
                progressBar.setVisibility(android.view.View.VISIBLE);
                url1 = info.getItemNode().getData();
                mProgressBars.put(url1, progressBar);
                mImageViews.put(imageView, url1);
                CloudUtils.Cloud.mProgressBars.put(url1, progressBar);
                DebugLog.i("IShare.Bitmap.BitmapManager", "begin to download:" + savePath);
                queueJob(url1, imageView, progressBar, savePath);
            }
        }
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first. The added
     * trailing separator keeps a sibling such as /cache/big2 from matching /cache/big. An
     * IOException while resolving counts as outside.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the manager;
     * all view updates and the Toast below run on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DOWN_LOAD_SUCCESS) {
                MultiDownLoadInfo info = (MultiDownLoadInfo) msg.obj;
                String url = info.getDownLoadUrl();
                String savePath = info.getSavePath();
                DebugLog.i("IShare.Bitmap.BitmapManager", "DOWN_LOAD_SUCCESS,savePath" + savePath);
                // Uses the progress bar registered last for this url, so a row that was rebound
                // while downloading receives the result.
                LinearLayout progressBar = null == CloudUtils.Cloud.mProgressBars ? null : CloudUtils.Cloud.mProgressBars
                        .get(url);

                if (progressBar != null) {
                    progressBar.setVisibility(android.view.View.GONE);
                    // The ImageView is read from the progress bar's tag; if no tag is set, the
                    // progress bar is hidden but no image is shown.
                    ImageView imageView = (ImageView) progressBar.getTag();
                    DebugLog.i("IShare.Bitmap.BitmapManager", "CloudUtils.Cloud.mCurlCode" + CloudUtils.Cloud.mCurlCode);
                    if (imageView != null) {
                        // Zero means no error was reported since queueJob reset the code before
                        // this download.
                        if (CloudUtils.Cloud.mCurlCode == 0) {
                            Bitmap bitmap = Util.creatBitmapFromFile(savePath);
                            if (bitmap == null) {
                                DebugLog.i("IShare.Bitmap.BitmapManager", "bitmap success  is null" + savePath);
                                imageView.setImageBitmap(getDefultBitmap());
                            }
                            DebugLog.i("IShare.Bitmap.BitmapManager", "set the downLoadedBitMap......" + savePath);
                            if (imageView != null && bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                            }
                        } else {
                            DebugLog.i("IShare.Bitmap.BitmapManager", "downLoad error......");
                            imageView.setImageBitmap(getDefultBitmap());
                            Toast.makeText(mContext,
                                    mContext.getResources().getString(R.string.download_error), Toast.LENGTH_LONG)
                                    .show();
                            // Removes whatever the failed download left at savePath.
                            File file = new File(savePath);
                            if (file != null && file.exists()) {
                                DebugLog.i("IShare.Bitmap.BitmapManager", "file exist ,delete it........");
                                file.delete();
                            }
                        }
                    }
                } else {
                    DebugLog.i("IShare.Bitmap.BitmapManager", "progress is null");
                }
                // Dropping the entry lets a later loadCloudBitMap call start a fresh download for
                // this url instead of only rebinding.
                if (CloudUtils.Cloud.mProgressBars != null && CloudUtils.Cloud.mProgressBars.containsKey(url)) {
                    CloudUtils.Cloud.mProgressBars.remove(url);
                }
            }
        }
    };
}
