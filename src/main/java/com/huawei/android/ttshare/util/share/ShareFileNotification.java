/*
 * Pushes share-list changes to the DLNA service through DlnaUniswitch.dlnaApiDmsUpdateSharedFiles,
 * either at once on the caller's thread or in batches on a background thread. The process-wide
 * instance comes from getInstance. asynchronousSaveAndNotify queues a change in updateOpsList and
 * starts a NotificationThread unless one is marked running. That thread drains the list in
 * batches, passing each to synchronousSaveAndNotify(OperationList), which saves the XML list
 * before calling the service.
 */
package com.huawei.android.ttshare.util.share;

import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaDmsShareDir;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaDmsShareFile;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.huawei.android.ttshare.util.DebugLog;

/**
 * @Description: 共享文件通知类
 */
public class ShareFileNotification {

	/**
	 * LOG调试标示
	 */
	private static final String TAG = "IShare.Share.ShareFileNotification";

	/**
	 * 单例
	 */
	private static ShareFileNotification instance;

	/**
	 * Wait in milliseconds before each batch, so that changes arriving soon after the first one
	 * join the same batch.
	 */
	private static int preDelayTime = 500;

	/**
	 * Pause in milliseconds after each batch; changes queued during the pause go out in the next
	 * pass of the same thread.
	 */
	private static int proDelayTime = 4500;

	/**
	 * 是否处理异步通知
	 */
	private boolean isProcess = false;

	/**
	 * 该对象修改列表
	 */
	private OperationList updateOpsList;

	private ShareXMLManager mShareXMLManager;

	/**
	 * 固定对象
	 */
	private Object lock = new Object();

	private int logInt = 0;

	protected ShareFileNotification() {
		updateOpsList = new OperationList();
		this.mShareXMLManager = ShareXMLManager.getInstance();
	}

	protected ShareFileNotification(OperationList _updateOpsList,
			ShareXMLManager _mShareXMLManager) {
		this.updateOpsList = _updateOpsList;
		this.mShareXMLManager = _mShareXMLManager;
	}

	/**
	 * 获取单例
	 * @return ShareFileNotification单例
	 */
	public synchronized static ShareFileNotification getInstance() {
		if (instance == null) {
			instance = new ShareFileNotification();
		}

		return instance;
	}

	/**
	 * 使用独立线程异步通知DLNA组件, 为了加快DLNA通知服务, 可使用此方式加入修改队列
	 * @param file 全局单一文件
	 * @param operation 上述操作
	 */
	public void asynchronousSaveAndNotify(DlnaDmsShareFile file, int operation) {
		if (file != null) {
			if (file.isDirectory()) {
				updateOpsList.addDirInUpdateList((DlnaDmsShareDir) file, operation);
			} else {
				updateOpsList.addFileInUpdateList(file, operation);
			}

			// isProcess is set only inside the thread while it holds lock, so a second thread can
			// start in that gap. It then blocks on lock and exits at once if the first thread has
			// drained the list.
			if (!isProcess) {
				Thread mThread = new Thread(new NotificationThread());
				mThread.start();
			}
		}
	}

	/**
	 * 使用同步方式通知DLNA服务
	 * @param file 全局单一文件
	 * @param operation 上述操作
	 */
	public void synchronousSaveAndNotify(DlnaDmsShareFile file, int operation) {
		if (file != null) {
			mShareXMLManager.saveShareFileListToXml();

			DlnaDmsShareDir dir;
			// 1.判断类型, 文件仅仅拷贝当前文件即可, 目录需要将下面全部文件拷贝
			if (file.isDirectory()) {
				// A directory is sent whole with flag 1. A file is wrapped in a new partial
				// directory (flag 0) for its parent path that holds only that file. Either way a
				// single directory is sent with the operation flag set.
				dir = (DlnaDmsShareDir) file;
				// 需要递归下去拷贝
				dir.setAllOrPartFlag(1);
			} else {
				String parentPath = file.getParentPath();
				dir = new DlnaDmsShareDir(parentPath);
				dir.setAllOrPartFlag(0);
				dir.getMapShareFiles().put(file.getFileName(), file);
			}

			// 2.设置操作及递归
			dir.setOperateFlag(operation);
			dir.buildShareFiles();
			// 3.提交通知
			DlnaUniswitch.getInstance().dlnaApiDmsUpdateSharedFiles(
					new DlnaDmsShareDir[]{dir}, 1);
		}
	}

	/**
	 * 使用同步的方式通知DLNA服务器
	 * @param opsList 需要处理的共享操作
	 */
	public synchronized void synchronousSaveAndNotify(OperationList opsList) {
		if (opsList != null) {
			// 1.保存XML文件
			mShareXMLManager.saveShareFileListToXml();
			// 2.通知DLNA服务
			DlnaDmsShareDir[] dirList = opsList.toArray();
			DlnaUniswitch.getInstance().dlnaApiDmsUpdateSharedFiles(
					dirList, opsList.size());
		}
	}

	/**
	 * 使用同步的方式通知DLNA服务器, 与上述区别在于不保存XML文件
	 * @param opsList 需要处理的共享操作
	 */
	public synchronized void synchronousSaveAndNotifyShareFiles(OperationList opsList) {
		// Unlike the method above, this one has no null check and does not save the XML list.
		DlnaDmsShareDir[] dirList = opsList.toArray();
		DlnaUniswitch.getInstance().dlnaApiDmsUpdateSharedFiles(dirList, opsList.size());
	}

	/**
	 * DLNA通知处理线程
	 */
	class NotificationThread implements Runnable {
		@Override
		public void run() {
			synchronized (lock) {
				DebugLog.d(TAG, "start NotificationThread!");
				if (updateOpsList != null) {
					isProcess = true;
					// Each pass sleeps 500 ms, takes a copy while clearing the list, sends it,
					// then sleeps 4500 ms, so one pass lasts at least five seconds. The loop ends
					// when a pass finds the list empty.
					while (updateOpsList.size() > 0) {
						try {
							Thread.sleep(preDelayTime);
						} catch (InterruptedException e) {
							DebugLog.w(TAG, "", e);
						}

						DebugLog.d(TAG, " start Process Operation!");
						// 1.取出并清空共享修改列表
						OperationList tempList = updateOpsList.copyAndClear();
						// 2.同步处理操作
						synchronousSaveAndNotify(tempList);
						DebugLog.d(TAG, " end Process Operation!");

						try {
							Thread.sleep(proDelayTime);
						} catch (InterruptedException e) {
							DebugLog.w(TAG, "", e);
						}
					}

					isProcess = false;
					DebugLog.d(TAG, "end NotificationThread!");
				}
			}
		}
	}
}
