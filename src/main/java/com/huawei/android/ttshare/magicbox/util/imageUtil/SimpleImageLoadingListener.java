package com.huawei.android.ttshare.magicbox.util.imageUtil;

/**
 * Told by ImageLoad/AsynLoadImage when a single large image starts, finishes or fails to load.
 * Subclasses override what they need.
 */
public class SimpleImageLoadingListener
{
    public void onStartLoading()
    {
    }

    public void onLoadingComplete()
    {
    }

    public void onLoadingFailed()
    {
    }
}
