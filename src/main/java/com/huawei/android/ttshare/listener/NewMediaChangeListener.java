/*
 * ListenerManager.notifyLocalMediaFileChange calls onNewMediaCreateByCamera with path and type.
 */
package com.huawei.android.ttshare.listener;

public interface NewMediaChangeListener {
	void onNewMediaChange(String filePath);
	void onNewMediaCreateByCamera(String filePath , String mediaType);
}
