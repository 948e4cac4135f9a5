/*
 * ListenerManager calls these from notifyShareOperationStarted and notifyShareOperationFinished
 * respectively.
 */
package com.huawei.android.ttshare.listener;

public interface ShareOperationListener {
	void ShareOperationStarted();
	void ShareOperationFinished();
}
