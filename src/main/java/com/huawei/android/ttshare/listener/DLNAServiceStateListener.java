package com.huawei.android.ttshare.listener;

/**
 * Told by ListenerManager when the DLNA service starts, stops or is changing state.
 */
public interface DLNAServiceStateListener {
    void onDLNAServiceStarted();

    void onDLNAServiceStopped();

    void onDLNAServiceChanging();
}
