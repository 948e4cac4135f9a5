package com.huawei.android.ttshare.player.syncplayer;

/**
 * 正常状态变化监听器
 */
public interface StateChangedListener
{

    /**
     * 
     * OnStateChanged
     * 
     * @param eSyncType 状态同步的类型
     * @param obj  
     */
    void OnStateChanged(ESyncType eSyncType, StateChangedObject obj);
}
