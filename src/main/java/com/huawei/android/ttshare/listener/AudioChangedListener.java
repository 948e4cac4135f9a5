/*
 * No-argument callback that ListenerManager.nofityAudioChange calls on each registered listener.
 */
package com.huawei.android.ttshare.listener;

public interface AudioChangedListener {
     void onAudioChanged();
}
