package com.huawei.android.ttshare.listener;

/**
 * Told when the media the service plays changes (video or audio, by name) and when its play state
 * changes.
 */
public interface MediaServiceListener {
    void onMediaChanged(boolean isVideo, String name);

    void onMediaStateChanged(int state);
}
