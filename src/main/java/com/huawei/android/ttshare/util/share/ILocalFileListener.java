package com.huawei.android.ttshare.util.share;

/**
 * 本地共享目录的文件变更监听接口
 */
public interface ILocalFileListener
{

    /**
     * 本地文件发生变更时候，通过次方法，通知共享管理者，做出相应的变更
     * 
     * @param basePath
     *            发生变更的base目录
     */
    public void onLocalFileChange(String basePath);

}
