/*
 * Stand-in (stubs/) for the maker's native player engine com.huawei.PEPlayerInterface (JNI, not
 * available). Members called by PEMediaPlayer / PEVideoPlayer only; neither is reached by the app.
 */
package com.huawei.PEPlayerInterface;

public interface OnPEPlayerSubtitleListener {
    void OnPEPlayerSubtitle();
}
