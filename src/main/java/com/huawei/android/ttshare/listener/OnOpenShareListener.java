/*
 * ListenerManager.notifyOnOpenShareOpen and notifyOnOpenShareClose call onOpen and onClose
 * respectively.
 */
package com.huawei.android.ttshare.listener;

public interface OnOpenShareListener {
	void onOpen();
	void onClose();
}
