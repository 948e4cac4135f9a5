package com.huawei.android.ttshare.player.syncplayer;

/**
 * What a sync report is about: renderer volume, transport state, play progress, the renderer
 * taken by another sender, or a failure of the sync threads themselves.
 */
public enum ESyncType {
    Volume, PlayState, Progress, DeviceSteal, System
}
