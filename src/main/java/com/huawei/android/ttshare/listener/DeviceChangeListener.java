package com.huawei.android.ttshare.listener;

import com.huawei.android.ttshare.device.Device;

/**
 * Told by ListenerManager when a DLNA device comes up or goes down.
 */
public interface DeviceChangeListener {
    void deviceAdded(Device dev);

    void deviceRemoved(Device dev);

    void deviceRemovedWithoutPopup(Device dev);
}
