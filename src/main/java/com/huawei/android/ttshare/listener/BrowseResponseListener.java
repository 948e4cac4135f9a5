package com.huawei.android.ttshare.listener;

/**
 * Told by ListenerManager when a browse of a device's content has answered; only listeners whose
 * interest mask shares a bit with the incoming event are called.
 */
public interface BrowseResponseListener {
    byte getInterestedEvents();

    void onBrowseResponse(int deviceId, boolean rootContent);
}
