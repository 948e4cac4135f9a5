package com.huawei.android.ttshare.listener;

import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaMuteInfoEventValue;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaVolumeInfoEventValue;

/**
 * Told by ListenerManager when a renderer reports a volume or mute change.
 */
public interface VolumeAndMuteListener {
    void volumeChanged(DlnaVolumeInfoEventValue volume);

    void muteChanged(DlnaMuteInfoEventValue mute);
}
