/*
 * Keeps the in-memory download queue, stores it in the RouterDisk content provider and starts one
 * transfer per scheduled item. A request enters through one of the startInitDownloads variants,
 * which either re-queues a matching item already in list or builds a new DownloadItem; it queues
 * the database writes, adds new items to the front of list, sorts the list and calls
 * scheduleTasks. scheduleTasks takes each waiting item (status 2) allowed on the current network
 * and passes it to createTask, which sets status 1 and starts a DownloadFileRequest; the item also
 * goes into runningList. The callbacks onDownSuccess, onDownFail, onPauseTask and onCancelTask set
 * the item's new state, take it out of runningList, store it and call scheduleTasks again. Most
 * changes to list and runningList hold the static mDLLock, and per-item database writes go through
 * the single-thread executor so they apply in call order.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.logic.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.info.DLNAMediaInfo;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.magicbox.transferrecord.base.exception.SDNotEnouchSpaceException;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection.ConnectionTask;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection.DownloadTask;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.data.FileHelper;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.data.StringUtil;
import com.huawei.android.ttshare.magicbox.transferrecord.data.RouterDisk;
import com.huawei.android.ttshare.magicbox.transferrecord.data.RouterDiskProvider;
import com.huawei.android.ttshare.magicbox.transferrecord.fragment.DownloadFragment;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.request.DownloadFileRequest;
import com.huawei.android.ttshare.magicbox.transferrecord.model.FileModel;
import com.huawei.android.ttshare.magicbox.transferrecord.model.download.DownloadItem;
import com.huawei.android.ttshare.magicbox.transferrecord.ui.download.DownloadHandler;
import com.huawei.android.ttshare.magicbox.transferrecord.ui.download.DownloadListComparator;
import com.huawei.android.ttshare.magicbox.transferrecord.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

public class DownloadManager {

	public static final int MAX_RUNNING_DOWNLOADINGS = 1;

	/**
	 * Created lazily by getInstance; clearAllDownloadData sets it back to null so the next
	 * getInstance builds a fresh manager.
	 */
	private static DownloadManager instance = null;

	private static final int MAX_THREAD_COUNT = 1;

	private static final String TAG = "DownloadManager";

	public Notification notification = null;

	/**
	 * Taken from the application context in the constructor; clearAllDownloadData uses it to
	 * cancel every notification the app has posted.
	 */
	public NotificationManager manager = null;

	/**
	 * Set to true by onLogin after the list is reloaded, and back to false by
	 * clearAllDownloadData.
	 */
	public boolean isNotification = false;

	/**
	 * The queue shown to the user, holding items in every status. It is filled by initDownload and
	 * the startInitDownloads variants and kept in DownloadListComparator order by
	 * sortDownloadList.
	 */
	public ArrayList<DownloadItem> list = new ArrayList<DownloadItem>();

	/**
	 * One thread, so the queued DB runnables run in the order they are queued: an item's updates,
	 * which match its _id, run after the insert that sets that _id.
	 */
	public static ThreadPoolExecutor mThreadPoolExecutor = (ThreadPoolExecutor) Executors
			.newFixedThreadPool(MAX_THREAD_COUNT);

	public ArrayList<DownloadItem> downloadDeleteList = new ArrayList<DownloadItem>();

	static {

		// Every worker thread of the shared executor runs at normal priority.
		mThreadPoolExecutor.setThreadFactory(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				Thread mThread = new Thread(runnable);
				mThread.setPriority(Thread.NORM_PRIORITY);
				return mThread;
			}
		});
	}

	/**
	 * Items already passed to createTask and not yet finished, failed, paused or removed.
	 * scheduleTasks skips any item found here, so one item is never started twice.
	 */
	ArrayList<DownloadItem> runningList = new ArrayList<DownloadItem>();

	public DownloadItem itemCheck = null;

	/**
	 * Static, so every instance shares it, including one created after clearAllDownloadData; it
	 * guards list, runningList and the file-name search in getDownloadName.
	 */
	private static Object mDLLock = new Object();

	Timer timer;

	TimerTask timerTask;

	/**
	 * Caches the notification manager and content resolver of the application context, and creates
	 * the shared DownloadHandler in FusionField when none exists yet; later code falls back to
	 * that handler for items without one.
	 */
	public DownloadManager() {
		manager = (NotificationManager) ((ContextWrapper) DlnaApplication
				.getDlnaApplicationContext())
				.getSystemService(Context.NOTIFICATION_SERVICE);
		cr = DlnaApplication.getDlnaApplicationContext().getContentResolver();
		if (null == cr) {
			Log.d(TAG, System.currentTimeMillis()
					+ ": ContentResolver is null, DB init failed");
		}

		if (FusionField.handler == null) {
			FusionField.handler = new DownloadHandler();
		}
	}

	/**
	 * The check and the creation are not locked, so the first call should come from one thread.
	 */
	public static DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}

		return instance;
	}

	/**
	 * Counts items in status 2, the only status scheduleTasks starts; for example a list with
	 * statuses 2, 1, 2, 5 gives 2.
	 */
	public int getWaitTaskNum() {
		int num = 0;
		for (DownloadItem item : list) {
			if (item.status == 2) {
				num++;
			}
		}
		return num;
	}

	/*
	 * schedule the download task
	 */
	DownloadItem scheduleTmpItem = null;

	/**
	 * Same scan as scheduleTasks(), but when no network is available it also reports the item with
	 * message 505 to a new DownloadHandler and to DownloadFragment's handler.
	 */
	public void scheduleTasks(DownloadItem item) {
		Log.i("info", "scheduleTasks()----->" + System.currentTimeMillis());
		if (DlnaApplication.getInstance().isNetWorkAvailable()) {
			synchronized (mDLLock) {
				if (getWaitTaskNum() > 0) {
					int index;
					int listSize = list.size();
					for (index = 0; index < listSize; index++) {
						scheduleTmpItem = list.get(index);
						// Only items in status 2 start, and only when the item allows any network
						// or the device is on Wi-Fi; an item limited to Wi-Fi stays waiting on
						// mobile data until scheduleTasks runs again.
						if (scheduleTmpItem.status == 2
								&& (scheduleTmpItem.anyNetwork || ConnectionTask
										.isWifi(DlnaApplication.getInstance()))) {
							if (!runningList.contains(scheduleTmpItem)) {
								createTask(scheduleTmpItem);
								runningList.add(scheduleTmpItem);
							}
						}
					}
				}
			}
		} else {
			// Message 505 carries the item in obj so the handler knows which request could not
			// start.
			DownloadHandler handler = new DownloadHandler();
			Message msg = new Message();
			msg.what = 505;
			msg.obj = item;
			handler.sendMessage(msg);

			// The fragment's handler can be null when the fragment has none, so the second message
			// is sent only if one exists.
			Handler mHandler = DownloadFragment.getInstance().getmHandler();
			if (null != mHandler) {
				mHandler.sendMessage(mHandler.obtainMessage(505, item));
			}
		}
	}

	/*
	 * schedule the download task
	 */
	public void scheduleTasks() {
		// Without a network nothing is started and nothing is reported; callers that need the
		// report use scheduleTasks(DownloadItem).
		if (DlnaApplication.getInstance().isNetWorkAvailable()) {
			synchronized (mDLLock) {
				if (getWaitTaskNum() > 0) {
					int index;
					int listSize = list.size();
					for (index = 0; index < listSize; index++) {
						scheduleTmpItem = list.get(index);
						if (scheduleTmpItem.status == 2
								&& (scheduleTmpItem.anyNetwork || ConnectionTask
										.isWifi(DlnaApplication.getInstance()))) {
							if (!runningList.contains(scheduleTmpItem)) {
								createTask(scheduleTmpItem);
								runningList.add(scheduleTmpItem);
							}
						}
					}
				}
			}
		}
	}

	/*
	 * when app exit the resources need to be released here
	 */
	public void clearAllDownloadData() {
		// Clearing the singleton first means any later getInstance builds a new manager; the old
		// object's lists are then emptied, its notifications cancelled and its handler thread
		// stopped.
		instance = null;
		if (null != timerTask) {
			timerTask.cancel();
		}
		isNotification = false;

		synchronized (mDLLock) {
			list.clear();
			runningList.clear();
		}

		if (manager != null)
			manager.cancelAll();
		// Quitting the thread and dropping both references lets startInitDownloads(List, int)
		// start a new handler thread on its next call.
		if (null != mHanderThread) {
			mHanderThread.quit();
			mHanderThread = null;
			mHandler = null;
		}
		Log.d(TAG, "clearAllDownloadData done!");
	}

	/*
	 * the following code to achieve the download state is preserved when the
	 * see download list
	 */
	private ContentResolver cr;

	/**
	 * Runs in two steps: rows of the current user still in status 1 are set to 2, so transfers
	 * left in the started state are queued again; then list is rebuilt from all of this user's
	 * rows except those with status 7, newest downloadTime first.
	 */
	public void initDownload() {
		if (cr == null) {
			cr = DlnaApplication.getInstance().getContentResolver();
		}
		if (cr != null) {
			ContentValues values = new ContentValues();
			values.put("itemStatus", 2);
			String whereArg = "itemStatus = 1 AND userName = ?";
			cr.update(RouterDisk.DownloadDBItem.CONTENT_URI, values, whereArg,
					new String[] { String.valueOf(FusionField.UID) });

			list.clear();

			String where = "itemStatus!=? AND userName=?";

			Cursor cursor = cr.query(RouterDisk.DownloadDBItem.CONTENT_URI, null, where,
					new String[] { String.valueOf(7),
							FusionField.UID },
					"downloadTime DESC");
			// An empty result leaves list empty; each row becomes a DownloadItem through
			// getDownItemFromCursor.
			if (cursor.moveToFirst()) {
				do {
					DownloadItem di = getDownItemFromCursor(cursor);
					list.add(di);
				} while (cursor.moveToNext());

			}
			cursor.close();
		}

	}

	/*
	 * if this exists the same name to "(number)" to end for the new file name
	 */
	public String getDownloadName(String localPath, String curName, boolean flag) {
		String tempName = null;

		boolean b = true;
		int num = 0;

		// Finds a name free both on disk and in list. For localPath "/sd/dl" and curName "a.mp4":
		// if "/sd/dl/a.mp4" exists, num becomes 1 and the next try is "a(1).mp4"; if that is free
		// on disk but some item's saveName is "a(1).mp4" or "a(1).mp4.td", the next try is
		// "a(2).mp4". A name without a dot gets the number at the end ("readme" becomes
		// "readme(1)"), and the number goes before the last dot ("x.tar.gz" becomes
		// "x.tar(1).gz"). A null path or name returns null.
		if (null != localPath && null != curName) {
			tempName = curName;
			synchronized (mDLLock) {
				while (b) {
					File file = new File(localPath + "/" + tempName);
					if (file.exists()) {
						num++;

						if (curName.lastIndexOf(".") > -1) {
							tempName = curName.substring(0,
									curName.lastIndexOf("."))
									+ "("
									+ num
									+ ")."
									+ curName.substring(
											curName.lastIndexOf(".") + 1,
											curName.length());
						} else {
							tempName = curName + "(" + num + ")";
						}

					} else {
						// A match in list counts as taken even when no file exists yet, including
						// its partial ".td" form, so two queued items cannot end up with the same
						// final name.
						Iterator<DownloadItem> myiter = list.iterator();
						boolean b2 = false;
						while (myiter.hasNext()) {
							DownloadItem tmp = myiter.next();
							if (tmp.saveName.equals(tempName)
									|| tmp.saveName.equals(tempName + ".td")) {
								num++;

								if (curName.lastIndexOf(".") > -1) {

									tempName = curName.substring(0,
											curName.lastIndexOf("."))
											+ "("
											+ num
											+ ")."
											+ curName.substring(
													curName.lastIndexOf(".") + 1,
													curName.length());
								} else {
									tempName = curName + "(" + num + ")";
								}
								b2 = true;
								break;
							}
						}
						if (!b2) {
							b = false;
						}
						// When flag is set, FileHelper creates the candidate file each time a name
						// is free on disk, even if the list check then sends the loop on to
						// another name; a space error is printed and the loop goes on.
						if (flag) {
							try {
								FileHelper.createFile(localPath + "/" + tempName);
							} catch (SDNotEnouchSpaceException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}

		return tempName;
	}

	/*
	 * start download
	 */
	public int startInitDownload(FileModel fm) {
		// Wraps one FileModel in a list; the download is limited to Wi-Fi and saved under
		// FusionField.DOWNLOAD_PATH_SD.
		ArrayList<FileModel> list = new ArrayList<FileModel>();
		list.add(fm);
		return startInitDownloads(list, true);
	}

	public int startInitDownloads(ArrayList<FileModel> fmlist) {
		return startInitDownloads(fmlist, true);
	}

	/**
	 * Uses no callback handler and the default SD download folder.
	 */
	public int startInitDownloads(ArrayList<FileModel> fmlist, boolean wifiOnly) {
		return startInitDownloads(null, fmlist, wifiOnly,
				FusionField.DOWNLOAD_PATH_SD);
	}

	public int startInitDownloads(ArrayList<FileModel> fmlist,
			String downloadSavePath) {
		return startInitDownloads(null, fmlist, true, downloadSavePath);
	}

	/**
	 * Returns 1 when fmlist is non-empty and a content resolver is available, and 0 otherwise.
	 * Each FileModel either re-queues an existing item or becomes a new waiting item; all new and
	 * changed items are written in one queued transaction before scheduling.
	 */
	public int startInitDownloads(Handler handler,
			ArrayList<FileModel> fmlist, boolean wifiOnly,
			String downloadSavePath) {

		int i = 0;
		String saveName = null;
		if (null != fmlist && 0 != fmlist.size()) {

			if (cr == null) {
				cr = DlnaApplication.getInstance().getContentResolver();
			}

			if (cr != null) {

				if (null == list) {
					initDownload();
				}

				DownloadItem item;
				FileModel origItem = null;
				ArrayList<DownloadItem> downList = new ArrayList<DownloadItem>();
				ArrayList<DownloadItem> needUpdateDownList = new ArrayList<DownloadItem>();
				boolean newTask, newCreateDir;

				DownloadItem tmpItem;

				for (i = 0; i < fmlist.size(); i++) {
					newTask = true;
					newCreateDir = false;
					origItem = fmlist.get(i);
					// When the save folder has to be created, the lookup of an existing item is
					// skipped and a new item is always built.
					File filetemp = new File(downloadSavePath);
					if (!FileHelper.isFileExist(filetemp)) {
						filetemp.mkdirs();
						newCreateDir = true;
					}

					if (!newCreateDir) {
						saveName = downloadSavePath + "/"
								+ localFileName(origItem.fileName);

						// The probe item carries only fileMD5 and filePath, so list.contains and
						// indexOf find an existing item by whatever DownloadItem.equals compares
						// on those fields.
						synchronized (mDLLock) {
							DownloadItem itemDownload = new DownloadItem();
							itemDownload.fileMD5 = origItem.fileMD5;
							itemDownload.filePath = origItem.filePath;
							if (list.contains(itemDownload)) {
								tmpItem = list.get(list.indexOf(itemDownload));

								// Status 1 or 2 is already started or waiting, so nothing is
								// added.
								switch (tmpItem.status) {
								case 1:
								case 2:
									newTask = false;
									break;
								// For status 3 or 4 the partial file is deleted, the item goes
								// back to waiting and keeps its savePath, so the transfer starts
								// again from the beginning.
								case 3:
								case 4:
									FileHelper.deleteFile(tmpItem.savePath);

									tmpItem.setStatus(2);
									needUpdateDownList.add(tmpItem);
									updateItemInDB(tmpItem);
									newTask = false;
									break;
								// A finished item is queued again only when the expected local
								// file "downloadSavePath/name" is missing; it then gets a free
								// name and status 2. If the file exists nothing happens.
								case 5:
									newTask = false;
									File tempLocalFile = new File(saveName);
									if (!FileHelper.isFileExist(tempLocalFile)) {
										tmpItem.saveName = getDownloadName(
												downloadSavePath,
												tmpItem.saveName, false);
										tmpItem.savePath = downloadSavePath
												+ "/" + tmpItem.saveName;
										tmpItem.setStatus(2);
										needUpdateDownList.add(tmpItem);
										break;
									}
									break;
								}

							}
						}
					}

					// The new item's saveName is a free name plus ".td"; for "a.mp4" with "a.mp4"
					// already on disk it becomes "a(1).mp4.td", and onDownSuccess later drops the
					// suffix.
					if (newTask) {

						item = new DownloadItem();
						item.fileName = origItem.fileName;
						item.filePath = origItem.filePath;
						item.fileSize = origItem.fileSize;

						synchronized (mDLLock) {
							item.saveName = getDownloadName(downloadSavePath,
									localFileName(origItem.fileName), false) + ".td";
						}
						item.fileMD5 = origItem.fileMD5;
						item.savePath = downloadSavePath + "/" + item.saveName;
						item.setHandler(handler);
						item.fileDownTime = Util.getSystemTime();
						item.fileDownDate = Util.getSystemDate();
						item.fileThumbnailPath = origItem.fileThumbnailPath;
						item.dateDistance = 0;

						item.setStatus(2);

						item.anyNetwork = !wifiOnly;

						item.setFileType(origItem.fileType);
						downList.add(item);
					}
				}
				// Queued on the single-thread executor before scheduleTasks, so the insert that
				// sets a new item's id runs before createTask's updateItemInDB for that item.
				updateRecordsDatabase(downList, needUpdateDownList);
				synchronized (mDLLock) {
					// Each item is put at index 0, which reverses downList's order, but
					// sortDownloadList reorders the whole list right after.
					for (i = 0; i < downList.size(); i++) {
						list.add(0, downList.get(i));
					}
				}
				Log.d(TAG, "list.size() = " + list.size());
				sortDownloadList();
				scheduleTasks();
				return 1;
			}
		}

		return 0;
	}

	/*
	 * last path component of a remote file name, used as local file name
	 */
	private static String localFileName(String name) {
		// Keeps only the text after the last '/' or '\', so "music/sub\a.mp3" becomes "a.mp3" and
		// "a/" becomes an empty string.
		if (null == name) {
			return null;
		}
		String base = name.substring(Math.max(name.lastIndexOf('/'),
				name.lastIndexOf('\\')) + 1);
		// A last part of "." or ".." is turned into "_" or "__", so it cannot name the current or
		// parent folder when joined to the save path.
		if (".".equals(base) || "..".equals(base)) {
			return base.replace('.', '_');
		}
		return base;
	}

	/*
	 * put the multiple records together with the database operation a thread
	 * executes
	 */
	public void updateRecordsDatabase(List<DownloadItem> recsNew,
			List<DownloadItem> recsOld) {
		// The work runs later on the executor thread, so the ids of new items are not set when
		// this method returns.
		mThreadPoolExecutor.execute(new UpdateRecordsDatabaseRunnable(recsNew,
				recsOld));
	}

	/*
	 * updated record in the database, such as break point transmission record
	 * operations
	 */
	private void updateDownloadRecordsInDatabase(List<DownloadItem> recsOld) {
		if (cr == null) {
			cr = DlnaApplication.getInstance().getContentResolver();
		}
		// Rows are matched by the item's database id and the current FusionField.UID, so rows of
		// other users are never changed.
		for (DownloadItem record : recsOld) {
			ContentValues value = record.instanceToCV();
			cr.update(RouterDisk.DownloadDBItem.CONTENT_URI, value, "_id =? AND userName=?",
					new String[] { String.valueOf(record.id), FusionField.UID });
		}
	}

	/*
	 * insert a new record in the database of multiple download items
	 * 
	 */
	private void insertDownloadRecordsInDatabase(List<DownloadItem> recsNew) {
		if (cr == null) {
			cr = DlnaApplication.getInstance().getContentResolver();
		}
		for (DownloadItem record : recsNew) {
			ContentValues value = record.instanceToCV();
			// The provider returns the new row's URI; its last path part is the generated _id, for
			// example a path ending in "/42" gives id 42, which later updates and deletes match
			// on.
			Uri uri = cr.insert(RouterDisk.DownloadDBItem.CONTENT_URI,
					value);
			// update _id that database generated in record
			record.id = Integer.parseInt(uri.getPath().substring(
					uri.getPath().lastIndexOf("/") + 1));
		}
	}

	/*
	 * download
	 */
	public void createTask(DownloadItem item) {

		// Only a waiting item (status 2) with a non-empty savePath is started; any other item is
		// left unchanged.
		if (item.status == 2) {
			if (item.savePath != null && !item.savePath.equals("")) {
				// Keeps everything up to and including the last '/', so "/sd/dl/a.mp4.td" gives
				// "/sd/dl/", and that folder is created if missing.
				String temp = item.savePath.substring(0,
						item.savePath.lastIndexOf("/") + 1);
				File filetemp = new File(temp);
				if (!FileHelper.isFileExist(filetemp)) {
					filetemp.mkdirs();
				}

				// An item without its own handler gets the shared FusionField handler, which is
				// first sent message 901.
				if (item.getHandler() == null) {

					if (FusionField.handler == null) {
						FusionField.handler = new DownloadHandler();
					}

					FusionField.handler
							.sendEmptyMessage(901);
					item.setHandler(FusionField.handler);
				}

				// Status 1 is set and stored before the request starts, so initDownload can later
				// find and re-queue a transfer cut off by a restart.
				item.status = 1;
				updateItemInDB(item);

				// The request and the item point at each other; cancelTask, pauseTask and
				// pauseAllTask later reach the request through item.downRequest.
				DownloadFileRequest dfr = new DownloadFileRequest(item.filePath);
				dfr.setHandler(item.getHandler());
				dfr.setItem(item);
				item.downRequest = dfr;
				dfr.initDownload(item.filePath);
			}
		}

	}

	/*
	 * turn opening download tasks
	 */
	public void startTask(DownloadItem item, boolean onlyWifi) {
		// Waiting and finished items keep their status; any other status becomes 2 so
		// scheduleTasks can pick the item up.
		if (item.status != 2
				&& item.status != 5) {
			item.setStatus(2);
		}
		item.anyNetwork = !onlyWifi;
		updateItemInDB(item);
		sortDownloadList();

		// Message 3008 tells DownloadFragment's handler, if any, that the list changed.
		Handler mHandler = DownloadFragment.getInstance().getmHandler();
		if (null != mHandler) {
			mHandler.sendEmptyMessage(3008);
		}
		scheduleTasks(item);
	}

	/**
	 * Same status and network changes as startTask, but the list is not sorted and nothing is
	 * scheduled.
	 */
	void startOneTask(DownloadItem item, boolean onlyWifi) {
		if (item.status != 2) {
			item.setStatus(2);
		}

		item.anyNetwork = !onlyWifi;
		updateItemInDB(item);
	}

	/**
	 * The statuses are changed in memory, then all items are written in one batch through
	 * RouterDiskProvider, and scheduling runs last so it reads the new statuses.
	 */
	void startAllTasks(final List<DownloadItem> items, boolean onlyWifi) {
		for (DownloadItem item : items) {
			if (item.status != 2
					&& item.status != 5) {
				item.setStatus(2);
			}

			item.anyNetwork = !onlyWifi;
		}
		RouterDiskProvider.updateDownloadRecordsStatusAndWifiInDatabase(items);
		scheduleTasks();
	}

	/*
	 * corresponding entries in the database update
	 */
	public void updateItemInDB(DownloadItem item) {
		// Runs on the single-thread executor, so updates to one item apply in the order they are
		// made, after any queued insert that set its id.
		mThreadPoolExecutor.execute(new UpdateItemInDBRunnable(item));

	}

	/*
	 * from the database, delete the corresponding entry
	 */
	public void deleteItemInDB(DownloadItem item) {
		// Queued behind any pending insert or update of the same item, so the row is removed after
		// those writes.
		mThreadPoolExecutor.execute(new DeleteItemInDBRunnable(item));
	}

	/*
	 * look up the MD5 stored in the database for the given MD5
	 */
	public String getOriginalMD5(String MD5) {
		String oriMD5 = null;

		if (cr == null) {
			cr = DlnaApplication.getInstance().getContentResolver();
		}

		// Looks for any row with this MD5 across all users and returns the stored fileMD5 of the
		// first match, or null when there is none.
		Cursor c = cr.query(RouterDisk.DownloadDBItem.CONTENT_URI, null,
				"fileMD5=?", new String[] { MD5 },
				null);
		if (c != null) {
			if (c.moveToFirst()) {
				oriMD5 = c.getString(c
						.getColumnIndex("fileMD5"));

			}
			c.close();
		}

		return oriMD5;
	}

	/*
	 * delete the corresponding entries in the database item 删除数据库中的信息
	 */
	public void deleteDownloadItemInDB(DownloadItem item) {
		if (cr == null) {
			cr = DlnaApplication.getInstance().getContentResolver();
		}

		String whereArg = "_id=? AND userName=?";
		// Runs on the calling thread, unlike deleteItemInDB, and also resets the item's downloaded
		// length to 0.
		cr.delete(RouterDisk.DownloadDBItem.CONTENT_URI, whereArg,
				new String[] { String.valueOf(item.id), FusionField.UID });
		item.setDownLen(0L);
	}

	/*
	 * check the same name
	 */
	public boolean isSameName(String path) {
		// True when the current user has at least one row with this exact savePath.
		boolean result = false;

		if (cr == null) {
			cr = DlnaApplication.getInstance().getContentResolver();
		}
		String where = "savePath=? AND userName=?";

		Cursor cursor = cr.query(RouterDisk.DownloadDBItem.CONTENT_URI, null, where,
				new String[] { path, FusionField.UID }, null);

		if (cursor.moveToFirst()) {
			result = true;
		}
		cursor.close();

		return result;
	}

	/**
	 * Holds mDLLock for the whole batch; scheduleTasks inside takes the same lock again, which
	 * Java monitors allow on one thread.
	 */
	public void startAllTask(boolean wifiOnly) {
		synchronized (mDLLock) {
			startAllTasks(list, wifiOnly);
		}
	}

	/**
	 * Acts only on an item with a task handle and when a resolver is cached: it marks the request
	 * cancelled, stops the task's messages and cancels the task with true. The item stays in list
	 * and runningList.
	 */
	public void cancelTask(DownloadItem item) {
		if (item != null && item.getTaskHandle() != null) {
			if (cr != null) {
				if (null != item.downRequest) {
					((DownloadFileRequest) item.downRequest)
							.setCancel(true);
				}
				if (item.getTaskHandle() != null
						&& item.getTaskHandle().getTaskObject() != null) {

					Log.v("jiyun", "cancel");
					((DownloadTask) item.getTaskHandle().getTaskObject())
							.setNeedSendMess(false);
					((DownloadTask) item.getTaskHandle().getTaskObject())
							.onCancelTask(true);
					item.setTaskHandle(null);
				}
			}
		}

	}

	/**
	 * Same steps as cancelTask, but the task is paused with true instead of cancelled; list and
	 * runningList are not touched.
	 */
	public void pauseTask(DownloadItem item) {
		if (item != null && item.getTaskHandle() != null) {
			if (cr != null) {
				if (null != item.downRequest) {
					((DownloadFileRequest) item.downRequest)
							.setCancel(true);
				}
				if (item.getTaskHandle() != null
						&& item.getTaskHandle().getTaskObject() != null) {

					Log.v("jiyun", "pause");
					((DownloadTask) item.getTaskHandle().getTaskObject())
							.setNeedSendMess(false);
					((DownloadTask) item.getTaskHandle().getTaskObject())
							.onPausedTask(true);
					item.setTaskHandle(null);
				}
			}
		}

	}

	/**
	 * Pauses every started or waiting item under mDLLock: its request is cancelled, its task
	 * paused with false, its status set to 3 and its request dropped. runningList is cleared and
	 * all changed items are written in one batch.
	 */
	public void pauseAllTask() {
		synchronized (mDLLock) {
			// 将所有被修改到的项组成一个列表
			List<DownloadItem> statusChangedItems = new ArrayList<DownloadItem>();

			if (list != null) {
				if (cr != null) {
					for (int i = 0; i < list.size(); i++) {
						DownloadItem item = list.get(i);

						if (item != null) {
							if (item.getStatus() == 1
									|| item.getStatus() == 2) {
								if (null != item.downRequest) {
									((DownloadFileRequest) item.downRequest)
											.setCancel(true);
								}
								if (item.getTaskHandle() != null && cr != null) {

									if (item.getTaskHandle() != null
											&& item.getTaskHandle()
													.getTaskObject() != null) {
										((DownloadTask) item.getTaskHandle()
												.getTaskObject())
												.setNeedSendMess(false);
										((DownloadTask) item.getTaskHandle()
												.getTaskObject())
												.onPausedTask(false);
										item.setTaskHandle(null);
									}
								}
								if (item.status != 3) {
									item.setStatus(3);
								}

								if (null != item.downRequest) {
									item.downRequest = null;
								}
								statusChangedItems.add(item);
							}
						}
					}
					// Every item with status 1 or 2 is paused above, so no item stays running.
					runningList.clear();
					// 批量更新数据库中的状态
					RouterDiskProvider
							.updateDownloadRecordsStatusInDatabase(statusChangedItems);
				}
			}
		}
		Log.d(TAG, "pauseAllTask() done");
	}

	/**
	 * Returns early for a null item or when no resolver is cached. Otherwise the task is cancelled
	 * and the item removed from both lists before its row is deleted asynchronously; scheduleTasks
	 * then starts the next waiting item.
	 */
	public void deleteTask(DownloadItem item, boolean deleteFile) {
		if (item == null || cr == null) {
			return;
		}
		if (null != item.getTaskHandle()) {
			item.getTaskHandle().cancel();
			item.setTaskHandle(null);
		}
		synchronized (mDLLock) {
			if (list.contains(item)) {
				list.remove(item);
			}
			if (runningList.contains(item)) {
				runningList.remove(item);
			}
		}

		// 只有在主动删除时，才应该会删掉文件
		if (deleteFile) {
			FileHelper.deleteFile(item.savePath);
		}
		deleteItemInDB(item);
		scheduleTasks();
	}

	/**
	 * Deletes only the local files of the given items; the list and the database are not changed,
	 * and the parameter hides the field of the same name.
	 */
	public void deleteAllFile(ArrayList<DownloadItem> list) {
		if (null == list)
			return;

		DownloadItem item;

		synchronized (mDLLock) {
			for (int i = 0; i < list.size(); i++) {
				item = list.get(i);

				FileHelper.deleteFile(item.savePath);
			}
		}
	}

	/**
	 * Unlike deleteTask, the local file is always deleted, and the task handle is not touched.
	 */
	public void onCancelTask(DownloadItem item) {
		if (item == null || cr == null) {
			return;
		}

		synchronized (mDLLock) {
			if (list.contains(item)) {
				list.remove(item);
			}
			if (runningList.contains(item)) {
				runningList.remove(item);
			}
		}

		// The file goes before the row delete is queued, and scheduling comes last so the freed
		// slot can be used.
		FileHelper.deleteFile(item.savePath);
		deleteItemInDB(item);
		scheduleTasks();
	}

	/**
	 * Sets status 3 and stores it; the file is kept, so startInitDownloads later deletes it when
	 * the same request comes again.
	 */
	public void onPauseTask(DownloadItem item) {
		if (item == null || cr == null) {
			return;
		}

		if (item.status != 3) {
			item.setStatus(3);
		}
		synchronized (mDLLock) {
			if (runningList.contains(item)) {
				runningList.remove(item);
			}
		}

		if (null != item.downRequest) {
			item.downRequest = null;
		}
		updateItemInDB(item);
		scheduleTasks();
	}

	public void onDownWait(DownloadItem item) {
	}

	public void onDownProcessing(DownloadItem item) {
	}

	/**
	 * Synchronized on the manager itself rather than on mDLLock, so two success callbacks cannot
	 * rename files at the same time.
	 */
	public synchronized void onDownSuccess(DownloadItem item) {
		if (item != null && cr != null) {
			if (item.status != 5) {
				item.setStatus(5);
			}

			// For "/sd/dl/a.mp4.td" this gives newName "/sd/dl/a.mp4" and name ".td". A savePath
			// without a '.' keeps its name and gives an empty name.
			String oldName = item.savePath;
			int dotIndex = oldName.lastIndexOf(".");
			String newName = dotIndex > -1 ? oldName.substring(0, dotIndex) : oldName;
			String name = dotIndex > -1 ? oldName.substring(dotIndex) : "";
			if (".td".equals(name)) {
				// If the final name is already taken, a free one is chosen in the same folder, for
				// example "/sd/dl/a.mp4" becomes "/sd/dl/a(1).mp4".
				if (new File(newName).exists()) {
					String dir = newName.substring(0, newName.lastIndexOf("/"));
					newName = dir + "/" + getDownloadName(dir,
							newName.substring(newName.lastIndexOf("/") + 1), false);
				}
				// renameFile does nothing when the target exists or the source is missing, but
				// savePath and saveName are set to the new name either way.
				renameFile(oldName, newName);
				item.savePath = newName;
				item.saveName = item.savePath.substring(item.savePath
						.lastIndexOf("/") + 1);
			}
			// The item leaves runningList before scheduleTasks runs, so the next waiting item can
			// start.
			synchronized (mDLLock) {
				if (runningList.contains(item)) {
					runningList.remove(item);
				}
			}

			if (null != item.downRequest) {
				item.downRequest = null;
			}
			updateItemInDB(item);
			// Message 55555 goes only to the item's own handler, after the new state has been
			// queued for the database.
			if (item.getHandler() != null) {
				item.getHandler().sendEmptyMessage(55555);
			}
		}

		scheduleTasks();
	}

	/**
	 * Counts items in status 1 or 2; for statuses 1, 2, 3, 5 it gives 2.
	 */
	public int getDownloadingCount() {
		int num = 0;
		for (DownloadItem item : list) {
			if (item.status == 1
					|| item.status == 2) {
				num++;
			}
		}
		return num;
	}

	/**
	 * Builds an item from the current cursor row. itemSize must parse as a long; data1 equal to
	 * "1" turns on anyNetwork; a non-empty data2 is read as the file type; downLen is the size of
	 * the local file at savePath, or stays at its default when that file is missing.
	 */
	private DownloadItem getDownItemFromCursor(Cursor cursor) {
		DownloadItem di = new DownloadItem();
		di.fileName = cursor.getString(cursor
				.getColumnIndex("itemName"));
		di.userName = cursor.getString(cursor
				.getColumnIndex("userName"));
		di.url = cursor.getString(cursor
				.getColumnIndex("downloadURL"));
		di.filePath = cursor.getString(cursor
				.getColumnIndex("filePath"));
		di.fileSize = Long.parseLong(cursor.getString(cursor
				.getColumnIndex("itemSize")));
		di.id = cursor.getInt(cursor.getColumnIndex("_id"));
		di.savePath = cursor.getString(cursor
				.getColumnIndex("savePath"));
		di.saveName = cursor.getString(cursor
				.getColumnIndex("saveName"));
		di.status = cursor.getInt(cursor
				.getColumnIndex("itemStatus"));
		di.fileDownTime = cursor.getString(cursor
				.getColumnIndex("downloadTime"));
		di.fileDownDate = cursor.getString(cursor
				.getColumnIndex("downloadDate"));
		di.fileThumbnailPath = cursor
				.getString(cursor
						.getColumnIndex("fileThumbnailPath"));
		di.from = cursor
				.getString(cursor
						.getColumnIndex("fromWhere"));
		di.fileMD5 = cursor.getString(cursor
				.getColumnIndex("fileMD5"));

		// Any value other than "1", including null, means Wi-Fi only.
		String tmpAnyNetwork = cursor
				.getString(cursor
						.getColumnIndex("data1"));
		if (null != tmpAnyNetwork && tmpAnyNetwork.equals("1")) {
			di.anyNetwork = true;
		} else {
			di.anyNetwork = false;
		}
		String fileType = cursor.getString(cursor
				.getColumnIndex("data2"));
		if (null != fileType && !fileType.equals("")) {
			di.setFileType(Integer.valueOf(fileType));
		}

		// Reading the size from disk lets the shown progress match the partial file even when the
		// database value is older.
		File temp = new File(di.savePath);
		if (temp.exists()) {
			di.downLen = temp.length();
		}
		return di;
	}

	/*
	 * with an error, the processing of the incoming
	 */
	public void onDownFail(DownloadItem item) {
		// Sets status 4, leaves runningList, stores the item, then deletes the partial file and
		// schedules the next waiting item.
		if (item.status != 4) {
			item.setStatus(4);
		}
		synchronized (mDLLock) {
			if (runningList.contains(item)) {
				runningList.remove(item);
			}
		}

		if (null != item.downRequest) {
			item.downRequest = null;
		}
		updateItemInDB(item);

		FileHelper.deleteFile(item.savePath);

		scheduleTasks();
	}

	/*
	 * receive data processing
	 */
	public void onReceiveData(DownloadItem item) {
		// Each call sets status 1 and queues one database update; a null item is ignored.
		if (item == null)
			return;

		if (item.status != 1) {
			item.status = 1;
		}

		updateItemInDB(item);

	}

	/*
	 * delete all downloaded in the database item
	 */
	public void deleteDownloadInDB() {

		// No where clause, so every row of every user is deleted; list is left as it is.
		if (cr != null) {
			cr.delete(RouterDisk.DownloadDBItem.CONTENT_URI, null, null);
		}
	}

	// ////////////////////////////////////////////////////////==menu
	// operations===///////////////////////////////////////////////////////////////////

	public void deleteAllUnfinishedTask() {
		// Under mDLLock, removes every item in status 1 to 4 from list and runningList, cancels
		// its task and deletes its file; the matching rows are then deleted in one batch.
		synchronized (mDLLock) {
			if (list != null) {
				if (cr != null) {

					Iterator<DownloadItem> iter = list.iterator();
					DownloadItem item = null;
					List<DownloadItem> needCancelItems = new ArrayList<DownloadItem>();

					while (iter.hasNext()) {
						item = iter.next();
						if (item.getStatus() == 1
								|| item.getStatus() == 2
								|| item.getStatus() == 3 || item
										.getStatus() == 4) {

							if (item.getTaskHandle() != null) {
								item.getTaskHandle().cancel();
								item.setTaskHandle(null);
							}
							needCancelItems.add(item);

							if (runningList.contains(item)) {
								runningList.remove(item);
							}

							FileHelper.deleteFile(item.savePath);

							// Removing through the iterator keeps the loop over list valid.
							iter.remove();
						}

					}

					RouterDiskProvider
							.deleteDownloadRecordsInDatabase(needCancelItems);

				}
			}
		}
	}

	/**
	 * Removes finished items (status 5) from list and deletes their rows in one batch; their files
	 * are deleted only when deleteFile is set.
	 */
	public void deleteAllFinishedTask(boolean deleteFile) {
		synchronized (mDLLock) {
			if (list != null) {
				if (cr != null) {

					List<DownloadItem> needDeleteItems = new ArrayList<DownloadItem>();
					Iterator<DownloadItem> iter = list.iterator();
					DownloadItem item = null;

					while (iter.hasNext()) {
						item = iter.next();
						if (item.getStatus() == 5) {
							needDeleteItems.add(item);

							if (deleteFile) {
								FileHelper.deleteFile(item.savePath);
							}

							iter.remove();
						}

					}

					RouterDiskProvider
							.deleteDownloadRecordsInDatabase(needDeleteItems);
				}

			}

		}
	}

	/**
	 * True only when a started or waiting item has exactly this savePath; a null destName gives
	 * false.
	 */
	public boolean checkTaskExist(String destName) {
		boolean result = false;
		DownloadItem item;
		synchronized (mDLLock) {
			if (null != list && null != destName) {
				for (int i = 0; i < list.size(); i++) {
					item = list.get(i);
					if (item.status == 1
							|| item.status == 2) {
						if (destName.equals(item.savePath)) {
							result = true;
							break;
						}
					}
				}
				return result;
			}

		}
		return false;
	}

	/**
	 * Matches only finished items whose filePath equals url and whose fileMD5 equals md5; returns
	 * the first one, or null.
	 */
	public DownloadItem findItemByUrl(String url,String md5) {
		synchronized (mDLLock) {
			DownloadItem item;
			for (int i = 0; i < list.size(); i++) {
				item = list.get(i);
				if (url != null && url.equals(item.filePath) && md5.equals(item.fileMD5)
						&& item.status == 5) {
					return item;
				}
			}
			return null;
		}
	}

	/**
	 * Like the first step of initDownload, but rows in status 1 of every user go back to 2, and
	 * list is not reloaded.
	 */
	public void initDownDB() {

		cr = DlnaApplication.getInstance().getContentResolver();

		if (cr != null) {
			ContentValues values = new ContentValues();
			values.put("itemStatus", 2);
			String whereArg = "itemStatus = 1";
			cr.update(RouterDisk.DownloadDBItem.CONTENT_URI, values, whereArg, null);

		}

	}

	/**
	 * True when any item is started or waiting (status 1 or 2).
	 */
	public boolean isExistDownloading() {
		boolean result = false;
		for (int i = 0; i < list.size(); i++) {
			int status = list.get(i).getStatus();
			if (status == 1 || status == 2) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * True when any item is in status 3 or 4, the states startInitDownloads can re-queue.
	 */
	public boolean isExistToResume() {
		boolean result = false;
		for (int i = 0; i < list.size(); i++) {
			int status = list.get(i).getStatus();
			if (status == 3 || status == 4) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * True when any item is finished (status 5).
	 */
	public boolean isExistCompleted() {
		boolean result = false;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getStatus() == 5) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * True when any item has a status other than 5.
	 */
	public boolean isExistUncomplated() {
		boolean result = false;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getStatus() != 5) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * The flag is not read; scheduling runs again, and scheduleTasks checks each item's anyNetwork
	 * against the current connection.
	 */
	public void notifyWifiOnlyChanged(boolean wifiOnly) {
		scheduleTasks();
	}

	public void onApplicationStartup() {
	}

	/**
	 * Works only while list is empty; it takes a fresh resolver, reloads list from the database,
	 * sets isNotification and schedules, all under mDLLock.
	 */
	private void onLogin() {
		if (null == list || list.size() <= 0) {
			cr = DlnaApplication.getInstance().getContentResolver();

			if (null == cr) {
				Log.d(TAG, System.currentTimeMillis()
						+ ": ContentResolver is null, DB init failed");
			} else {
				DownloadItem item;
				synchronized (mDLLock) {
					if (list != null) {
						if (cr != null) {
							for (int i = 0; i < list.size(); i++) {
								item = list.get(i);

								if (item.getStatus() == 1
										&& item.getTaskHandle() != null) {
									item.getTaskHandle().cancel();
									item.setTaskHandle(null);
								}
							}
						}
					}
					initDownload();
					isNotification = true;
					scheduleTasks();
				}

			}

		}

	}

	/**
	 * A finished item counts as downloaded only when its local file length equals fileSize;
	 * File.length is 0 for a missing file, so a missing file passes only when fileSize is 0.
	 */
	public DownloadItem checkFileIsDownloaded(FileModel fm) {
		DownloadItem itemCheck = findItemByUrl(fm.filePath,fm.fileMD5);
		if(itemCheck != null){
			File f = new File(itemCheck.savePath);
			if(f.length() == itemCheck.fileSize)
				return itemCheck;
		}

		return null;

	}

	/**
	 * @param downItem
	 * @description insert data of a file into local database when download
	 *              file completed
	 */
	public synchronized void insertDownloadItem(DownloadItem downItem) {
		// Falls back to the current activity's resolver, and inserts on the calling thread rather
		// than through the executor.
		if (cr == null) {
			cr = FusionField.currentActivity.getContentResolver();
		}
		cr.insert(RouterDisk.DownloadDBItem.CONTENT_URI, downItem.instanceToCV());
	}

	/**
	 * Reads the current user's finished rows and fills only fileMD5, filePath, fileThumbnailPath,
	 * id and savePath.
	 */
	public List<DownloadItem> getAllDownloadedItems() {
		List<DownloadItem> items = new ArrayList<DownloadItem>();
		if (cr == null) {
			cr = FusionField.currentActivity.getContentResolver();
		}
		if (null != cr) {
			Cursor c = cr.query(RouterDisk.DownloadDBItem.CONTENT_URI, null,
					"itemStatus =? AND userName =? ",
					new String[] { String.valueOf(5),
							FusionField.UID }, null);
			if (c != null) {

				while (c.moveToNext()) {
					DownloadItem item = new DownloadItem();
					item.fileMD5 = c.getString(c
							.getColumnIndex("fileMD5"));
					item.filePath = c.getString(c
							.getColumnIndex("filePath"));
					item.fileThumbnailPath = c.getString(c
							.getColumnIndex("fileThumbnailPath"));
					item.id = c.getInt(c.getColumnIndex("_id"));
					item.savePath = c.getString(c
							.getColumnIndex("savePath"));
					items.add(item);
				}
				c.close();
			}
		}
		return items;
	}

	public List<DownloadItem> getPocketCinemaDownloadingData() {
		List<DownloadItem> items = new ArrayList<DownloadItem>();
		if (cr == null) {
			cr = FusionField.currentActivity.getContentResolver();
		}
		if (null != cr) {
			// Waiting or started rows of the current user whose data2 matches "20"; LIKE without
			// wildcards compares the whole text.
			String where = "(itemStatus =? OR itemStatus =? ) AND userName =?  AND data2 like ? ";
			String[] parameter = new String[] { String.valueOf(2),
					String.valueOf(1), FusionField.UID,
					String.valueOf(20) };
			Cursor c = cr.query(RouterDisk.DownloadDBItem.CONTENT_URI, null, where,
					parameter, null);
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						DownloadItem di = getDownItemFromCursor(c);
						items.add(di);
					} while (c.moveToNext());
				}
				c.close();
			}
		}
		return items;
	}

	/*
	 * start download
	 */
	public int startInitDownload(PlayListItemInfo fm, int fileType) {
		// Wraps one item; the transfer is limited to Wi-Fi, saved under the default SD folder, and
		// the int result of startInitDownloads(List, boolean, int) is returned.
		ArrayList<PlayListItemInfo> list = new ArrayList<PlayListItemInfo>();
		list.add(fm);
		return startInitDownloads(list, true, fileType);
	}

	/**
	 * Background thread whose looper runs SendDownloadHandler; created on first use and stopped by
	 * clearAllDownloadData.
	 */
	private HandlerThread mHanderThread = null;

	private SendDownloadHandler mHandler = null;

	/*
	 * 
	 * 选中的文件列表
	 */
	private ArrayList<PlayListItemInfo> mSelectedItemInfos = new ArrayList<PlayListItemInfo>();

	/**
	 * File type used for the batch in mSelectedItemInfos; each accepted call replaces it.
	 */
	private int mFileType = 6;

	/**
	 * If the thread fails to start it is quit and dropped, and mHandler is not created.
	 */
	private void initSendDownloadHandler() {

		mHanderThread = new HandlerThread("SendDownloadHandler");
		try {
			mHanderThread.start();
		} catch (Exception e) {
			Log.d(TAG, "initSendDownloadHandler()....send download thread run exception");
			if (null != mHanderThread) {
				mHanderThread.quit();
				mHanderThread = null;
			}

			return;
		}

		mHandler = new SendDownloadHandler(mHanderThread.getLooper());
	}

	/**
	 * Runs queued batches on the background thread so the checks and database work stay off the
	 * caller's thread.
	 */
	class SendDownloadHandler extends Handler {

		public SendDownloadHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Any message starts the pending batch; the buffer is cleared afterwards, which lets
		 * startInitDownloads(List, int) accept the next batch.
		 */
		@Override
		public void handleMessage(Message msg) {
			// 下载操作
			synchronized (mSelectedItemInfos) {
				startInitDownloads(mSelectedItemInfos, true, mFileType);
				mSelectedItemInfos.clear();
			}

		}

	}

	/**
	 * @param fmlist
	 * @param fileType
	 * @description 点击下载
	 */
	public boolean startInitDownloads(List<PlayListItemInfo> fmlist, int fileType) {
		// Hands fmlist to the background thread and returns true. A new batch is accepted only
		// when the previous one has been cleared; otherwise a toast is shown and false is
		// returned, as it is for a null or empty list.
		if (null != fmlist && 0 != fmlist.size()) {
			// Copying the items lets the caller reuse its own list once this method returns.
			if (mSelectedItemInfos != null && mSelectedItemInfos.isEmpty()) {
				mSelectedItemInfos.clear();
				mSelectedItemInfos.addAll(fmlist);
				mFileType = fileType;
				if (null == mHanderThread) {
					initSendDownloadHandler();
				}
				mHandler.sendEmptyMessage(0);
				return true;
			} else {
				DlnaApplication.showToast(DlnaApplication
						.getDlnaApplicationContext().getString(
								R.string.add_load_list_message_error),
						Toast.LENGTH_SHORT);
			}

		}
		return false;
	}

	/*
	 * start download
	 */

	public int startInitDownloads(List<PlayListItemInfo> fmlist,
			boolean wifiOnly, int fileType) {
		// Uses no callback handler and the default SD download folder.
		return startInitDownloads(null, fmlist, wifiOnly,
				FusionField.DOWNLOAD_PATH_SD, fileType);
	}

	/**
	 * Same flow as the FileModel version, but the source is the local media path from each item's
	 * node. A null node or empty path stops the loop, so later items are skipped while earlier
	 * ones are still saved and scheduled. Returns 1 when the list is non-empty and a resolver
	 * exists, else 0.
	 */
	public int startInitDownloads(Handler handler,
			List<PlayListItemInfo> fmlist, boolean wifiOnly,
			String downloadSavePath, int fileType) {

		if (null != fmlist && 0 != fmlist.size()) {

			if (cr == null) {
				cr = DlnaApplication.getInstance().getContentResolver();
			}

			if (cr != null) {

				if (null == list) {
					initDownload();
				}

				PlayListItemInfo origItem = null;
				DLNAMediaInfo itemInfo = null;
				DownloadItem item;
				ArrayList<DownloadItem> downList = new ArrayList<DownloadItem>();
				ArrayList<DownloadItem> needUpdateDownList = new ArrayList<DownloadItem>();
				boolean newTask, newCreateDir;

				DownloadItem tmpItem;

				for (int i = 0; i < fmlist.size(); i++) {
					newTask = true;
					newCreateDir = false;
					origItem = fmlist.get(i);
					itemInfo = origItem.getItemNode();
					if (null == itemInfo) {
						break;
					}
					// "/mnt/sdcard/My Photos/test1.jpg"
					String path = itemInfo.getData();

					if (null == path || StringUtil.isEmpty(path)) {
						break;
					}

					File filetemp = new File(downloadSavePath);
					if (!FileHelper.isFileExist(filetemp)) {
						filetemp.mkdirs();
						newCreateDir = true;
					}

					if (!newCreateDir) {
						String saveName = downloadSavePath
								+ "/"
								+ path.substring(path
										.lastIndexOf('/') + 1);

						synchronized (mDLLock) {
							DownloadItem itemDownload = new DownloadItem();
							// 另由媒体库调取的文件的MD5地址都为空
							itemDownload.fileMD5 = "";
							// The probe's MD5 is always empty, so an existing item is found by the
							// media path alone.
							itemDownload.filePath = itemInfo.getData();
							if (list.contains(itemDownload)) {
								tmpItem = list.get(list.indexOf(itemDownload));

								switch (tmpItem.status) {
								case 1:
								case 2:
									newTask = false;
									break;
								// Deletes the file named after the media file in the save folder,
								// then gives the item a new free name, asking FileHelper to create
								// that file, and queues it again.
								case 3:
								case 4:
									FileHelper.deleteFile(saveName);
									tmpItem.saveName = getDownloadName(
											downloadSavePath, tmpItem.saveName,
											true);
									tmpItem.savePath = downloadSavePath + "/"
											+ tmpItem.saveName;
									tmpItem.setStatus(2);
									needUpdateDownList.add(tmpItem);
									newTask = false;
									break;
								// A finished item is queued again under a new created name only
								// when the file named after the media file is missing from the
								// save folder.
								case 5:
									newTask = false;
									File tempLocalFile = new File(saveName);
									if (!FileHelper.isFileExist(tempLocalFile)) {
										tmpItem.saveName = getDownloadName(
												downloadSavePath,
												tmpItem.saveName, true);
										tmpItem.savePath = downloadSavePath
												+ "/" + tmpItem.saveName;
										tmpItem.setStatus(2);
										needUpdateDownList.add(tmpItem);
									}
									break;
								}
							}
						}
					}

					if (newTask) {

						item = new DownloadItem();

						// 文件名
						item.fileName = path.substring(path
								.lastIndexOf('/') + 1);

						// 远端文件路径， 单机中sd卡的路径
						item.filePath = path;
						// 文件大小
						item.fileSize = 0;

						// New items here get no ".td" suffix and, since flag is true, the chosen
						// file is created through FileHelper; onDownSuccess then renames nothing.
						synchronized (mDLLock) {
							item.saveName = getDownloadName(downloadSavePath,
									path.substring(path
											.lastIndexOf('/') + 1),
									true);
						}
						// fileSize stays 0 and the MD5 empty, matching the probe used above for
						// later requests of the same path.
						item.fileMD5 = "";
						item.savePath = downloadSavePath + "/" + item.saveName;
						item.setHandler(handler);
						// 图片文件的方向
						item.orientation = itemInfo.getOrientation();
						item.fileDownTime = Util.getSystemTime();
						item.fileDownDate = Util.getSystemDate();
						// 专辑服务器完整的路径
						item.fileThumbnailPath = itemInfo.getAlbumArtUri();
						item.dateDistance = 0;

						item.setStatus(2);

						item.anyNetwork = !wifiOnly;

						item.setFileType(fileType);

						downList.add(item);
					}
				}
				updateRecordsDatabase(downList, needUpdateDownList);
				synchronized (mDLLock) {
					for (int i = 0; i < downList.size(); i++) {
						list.add(0, downList.get(i));
					}
				}
				Log.d(TAG, "list.size() = " + list.size());
				sortDownloadList();
				scheduleTasks();
				return 1;
			}
		}

		return 0;
	}

	// ////////////////////////////////////===NEEDED ACTION==////////////////////////////////////
	public void renameFile(String oldName, String newName) {
		// Does nothing when the names are equal, the target already exists or the source is
		// missing; the result of renameTo is not checked.
		if (!oldName.equals(newName)) {

			File oldFile = new File(oldName);

			File newFile = new File(newName);

			if (!newFile.exists()) {
				if (oldFile.exists()) {
					oldFile.renameTo(newFile);
				}
			}

		}
	}

	/**
	 * @description sort the download list
	 */
	public void sortDownloadList() {
		// Sorts list in place under mDLLock using the shared DownloadListComparator.
		synchronized (mDLLock) {
			Collections.sort(list, DownloadListComparator.getInstance());
		}
	}

	/**
	 * inserts new records and updates changed ones in one transaction
	 */
	private class UpdateRecordsDatabaseRunnable implements Runnable {
		/**
		 * Items to insert; their ids are filled in by the insert step.
		 */
		private List<DownloadItem> recsNew;
		private List<DownloadItem> recsOld;

		public UpdateRecordsDatabaseRunnable(List<DownloadItem> recsNew,
				List<DownloadItem> recsOld) {
			super();
			this.recsNew = recsNew;
			this.recsOld = recsOld;
		}

		@Override
		public void run() {
			// Inserts run before updates so new items have ids first; endTransaction runs in
			// finally even when a write throws, and the exception is only logged.
			try {
				RouterDiskProvider.beginTransaction();
				try {
					insertDownloadRecordsInDatabase(recsNew);
					updateDownloadRecordsInDatabase(recsOld);
					RouterDiskProvider.setTransactionSuccessful();
				} finally {
					RouterDiskProvider.endTransaction();
				}
			} catch (Exception e) {
				Log.e("update manager model", "updateRecordsDatabase():"
						+ e.toString());
			}
		}
	}

	/**
	 * deletes the record of one item from the database
	 */
	private class DeleteItemInDBRunnable implements Runnable {
		/**
		 * The row is matched by the item's id and the UID current when the task runs.
		 */
		private DownloadItem item;

		private DeleteItemInDBRunnable(DownloadItem item) {
			super();
			this.item = item;
		}

		@Override
		public void run() {
			if (cr == null) {
				cr = DlnaApplication.getInstance().getContentResolver();
			}
			String whereArg = "_id = ? AND userName = ?";
			cr.delete(RouterDisk.DownloadDBItem.CONTENT_URI, whereArg,
					new String[] { String.valueOf(item.id), FusionField.UID });
		}
	}

	/**
	 * updates the record of one item in the database
	 */
	private class UpdateItemInDBRunnable implements Runnable {
		/**
		 * Writes the item's full state as it is when the task runs, not when it was queued,
		 * matched by id and current UID.
		 */
		private DownloadItem item;

		public UpdateItemInDBRunnable(DownloadItem item) {
			super();
			this.item = item;
		}

		@Override
		public void run() {
			if (cr == null) {
				cr = DlnaApplication.getInstance().getContentResolver();
			}
			String whereArg = "_id = ? AND userName = ?";
			cr.update(RouterDisk.DownloadDBItem.CONTENT_URI, item.instanceToCV(),
					whereArg, new String[] { String.valueOf(item.id),
							FusionField.UID });
		}
	}
}
