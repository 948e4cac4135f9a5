/*
 * Single app-wide entry point that owns one ImageManeger and a list of the AsynLoadImage tasks it
 * has started. Each refreshImageUI call chooses whether the memory cache is read, then starts a
 * task. The listener variant first cancels all but the two newest tasks. The static mAllowLoad
 * flag gates both starting tasks and delivering results without a listener.
 */
package com.huawei.android.ttshare.magicbox.util.imageUtil;

import android.content.Context;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片加载入口类
 * 
 */
public class ImageLoad {

    private static final String TAG = "ImageLoad";

    private static ImageLoad mInstance = null;

    public static boolean mAllowLoad = true;
    private List<AsynLoadImage> mAsynTastList;

    private ImageManeger mImageManeger;

    private byte[] mTaskLock = new byte[0];

    private ImageLoad(Context context) {
        if (null == mImageManeger) {
            mImageManeger = new ImageManeger(context);
        }
        if (null == mAsynTastList) {
            mAsynTastList = new ArrayList<AsynLoadImage>();
        }
    }

    /**
     * Only the first caller's context builds the ImageManeger; contexts passed later are ignored.
     */
    public synchronized static ImageLoad getInstance(Context context) {
        if (null == mInstance) {
            synchronized (ImageLoad.class) {
                if (null == mInstance) {
                    mInstance = new ImageLoad(context);
                }
            }
        }

        return mInstance;
    }

    /**
     * 刷新图片
     */
    public void refreshImageUI(ImageView img, String url) {
        refreshImageUI(img, url, 0);
    }

    /**
     * 刷新图片
     */
    public void refreshImageUI(ImageView img, String url, int angle) {
        if (url != null) {
            // The soft-cache flag lives on the shared ImageManeger, so it keeps this value until
            // the next refresh call changes it.
            mImageManeger.setUseSoftCache(true);
            asynLoadImage(new Object[] { img, url, angle });
        }
    }

    /**
     * 刷新图片
     */
    public void refreshImageUI(ImageView img, String url, int angle,
            SimpleImageLoadingListener listener) {
        if (url == null) {
            // The listener must not be null in this overload, because it is called on both
            // branches.
            listener.onLoadingFailed();
        } else {
            listener.onStartLoading();
            // 关闭软缓存，在查看单张大图的情况下使用。
            mImageManeger.setUseSoftCache(false);

            cancelOtherTask();

            asynLoadImage(new Object[] { img, url, angle, listener });
        }

    }

    private void asynLoadImage(final Object[] objs) {

        if (mAllowLoad) {
            AsynLoadImage asyntask = new AsynLoadImage(mImageManeger);
            synchronized (mTaskLock) {
                if (null == mAsynTastList) {
                    mAsynTastList = new ArrayList<AsynLoadImage>();
                }
                mAsynTastList.add(asyntask);
            }
            asyntask.execute(objs);
        }

    }

    /**
     * 取消所有正在下载的异步线程
     */
    public void cancelAllTask() {

        synchronized (mTaskLock) {
            if (mAsynTastList != null) {
                for (AsynLoadImage task : mAsynTastList) {
                    task.cancel(true);
                }
                mAsynTastList.clear();
            }
        }

    }

    /**
     * 取消正在下载的异步线程
     */
    private void cancelOtherTask() {

        synchronized (mTaskLock) {
            if (null != mAsynTastList) {
                // index stays at 2 while the list shrinks, so the oldest task is cancelled and
                // removed until two remain. For example, with five tasks the three oldest go, and
                // the new task is added after the remaining two.
                for (int index = 2; index < mAsynTastList.size(); ) {
                    AsynLoadImage task = mAsynTastList.get(index - 2);
                    task.cancel(true);
                    mAsynTastList.remove(index - 2);
                }
            }
        }

    }
}
