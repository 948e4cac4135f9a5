package com.huawei.android.ttshare.player.syncplayer;

/**
 * 异常状态监听器
 */
public interface SyncFailedListener
{

    /**
     * 
     * OnFaild
     * 
     * @param eSyncType
     *            状态同步的类型
     * @param obj 
     */
    void OnFaild(ESyncType eSyncType, SyncFaildMessage obj);
}
