package com.huawei.android.ttshare.ui.fragment;

/**
 * Called when a backup upload run ends, with the numbers of files uploaded, failed and selected.
 */
public interface DoBackUpCallback {
    void onEndBackUp(int actualNum, int failNum, int selectNum);
}
