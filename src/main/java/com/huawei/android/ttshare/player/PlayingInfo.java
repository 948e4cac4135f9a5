package com.huawei.android.ttshare.player;

import com.huawei.android.ttshare.info.PlayListItemInfo;

/**
 * What a player is playing: the device ("-1" is the phone), the play state and the item.
 */
public class PlayingInfo {

    private String deviceId;

    private int playState = -1;

    private PlayListItemInfo playListItemInfo;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getPlayState() {
        return playState;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public PlayListItemInfo getPlayListItemInfo() {
        return playListItemInfo;
    }

    public void setPlayListItemInfo(PlayListItemInfo playListItemInfo) {
        this.playListItemInfo = playListItemInfo;
    }
}
