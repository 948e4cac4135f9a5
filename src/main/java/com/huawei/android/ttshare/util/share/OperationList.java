/*
 * Collects pending share updates as a list of directory entries, each tagged with an operation
 * flag. A single path is turned into a file or directory object and routed to one of two add
 * methods. Files are grouped under an entry for their parent directory with the same flag, while a
 * directory entry replaces any same-flag entries at or below it. copyAndClear hands a snapshot to
 * the consumer and empties this queue; toArray builds each entry's files before returning the
 * array.
 */
package com.huawei.android.ttshare.util.share;

import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaDmsShareDir;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaDmsShareFile;
import com.huawei.android.ttshare.util.DebugLog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 文件更新队列对象
 * 
 */
public class OperationList {

	private static final String TAG = "IShare.Share.OperationList";

	private final List<DlnaDmsShareDir> updateOpsList = new ArrayList<DlnaDmsShareDir>();

	/**
	 * Decides from the file system whether a path becomes a directory or a plain file object.
	 */
	private ShareFileBuilder shareFileBuilder = new ShareFileBuilder();

	public OperationList() {

	}

	public synchronized void clear() {
		getUpdateOpsList().clear();
	}

	/**
	 * The copy and the clear run under one lock, so no add can slip in between and be lost.
	 */
	public synchronized OperationList copyAndClear() {

		OperationList tempList = new OperationList();

		tempList.getUpdateOpsList().addAll(getUpdateOpsList());
		getUpdateOpsList().clear();

		return tempList;

	}

	/**
	 * 队列中目录的个数
	 * 
	 * @return
	 */
	public int size() {
		return updateOpsList.size();
	}

	public List<DlnaDmsShareDir> getUpdateOpsList() {
		return updateOpsList;
	}

	/**
	 * buildShareFiles is called on every entry before the array is made, so the caller receives
	 * entries that are already prepared.
	 */
	public synchronized DlnaDmsShareDir[] toArray() {
		for (DlnaDmsShareDir dir : getUpdateOpsList()) {
			dir.buildShareFiles();
		}
		return getUpdateOpsList().toArray(new DlnaDmsShareDir[0]);
	}

	public synchronized void addPathInUpdateList(String filePath,
			int operation) {
		DlnaDmsShareFile file = shareFileBuilder.buildShareFile(filePath);
		// A path that does not exist on disk comes back as a plain file object, so it always takes
		// the file branch.
		if (file.isDirectory()) {
			addDirInUpdateList((DlnaDmsShareDir)file, operation);
		} else {
			addFileInUpdateList(file, operation);
		}
	}

	/**
	 * 
	 * 把文件操作放到队列中
	 * 
	 * @param file
	 */
	public synchronized void addFileInUpdateList(
			DlnaDmsShareFile file, int operation) {

		if (file == null) {
			return;
		}

		// A file without a parent path cannot be grouped and is dropped silently.
		String parentPath = file.getParentPath();
		if (parentPath == null) {
			return;
		}

		boolean findFile = false;
		for (DlnaDmsShareDir dir : updateOpsList) {

			if (dir.getPath().equals(parentPath)) {
				Hashtable<String, DlnaDmsShareFile> dirMap = dir
						.getMapShareFiles();

				// If the parent entry has the same flag, the file is added under its name,
				// replacing any earlier object with that name.
				if (dir.getOperateFlag() == operation) {
					findFile = true;
					
					dirMap.put(file.getFileName(), file);
				} else if (dir.getMapShareFiles().containsKey(
						file.getFileName())
						&& dir.getOperateFlag() != operation) {
					findFile = true;
					
					// If the parent entry has a different flag and already lists this file, the
					// file is removed, so the two opposite operations cancel out.
					dirMap.remove(file.getFileName());
				}
			}
		}

		if (!findFile) {
			DebugLog.d(TAG, file.getPath() + "没有符合");
			DlnaDmsShareDir newDir = new DlnaDmsShareDir(parentPath);
			// A new entry for the parent holds just this file and is marked with flag 0. Directory
			// entries use 1.
			newDir.setAllOrPartFlag(0);
			newDir.setOperateFlag(operation);
			newDir.getMapShareFiles().put(file.getFileName(), file);

			updateOpsList.add(newDir);
		}

	}

	/**
	 * 把目录的操作加到队列中
	 * 
	 * @param dir
	 */
	public synchronized void addDirInUpdateList(DlnaDmsShareDir dir,
			int operation) {

		if (dir == null) {
			return;
		}

		// The incoming object is changed in place and then stored, so the caller's directory
		// object becomes a queue entry.
		dir.setAllOrPartFlag(1);
		dir.setOperateFlag(operation);

		removeOps(updateOpsList, dir);

		updateOpsList.add(dir);

	}

	/**
	 * 从目录列表中删除位于新目录之下且操作相同的目录
	 * 
	 * @param listDir
	 *            目录列表
	 * @param newDir
	 *            新目录
	 */
	private synchronized void removeOps(List<DlnaDmsShareDir> listDir,
			DlnaDmsShareDir newDir) {
		int size = listDir.size();
		// A trailing "/" is added to both sides so that only real sub-paths match. With new dir
		// /a/b, the entries /a/b and /a/b/c are removed, but /a/bc is kept.
		String newDirPath = newDir.getPath() + "/";
		for (int i = 0; i < size; i++) {
			DlnaDmsShareDir dir = listDir.get(i);
			if ((dir.getPath() + "/").startsWith(newDirPath)
					&& dir.getOperateFlag() == newDir.getOperateFlag()) {
				// After removing an element, the index and size are stepped back so the element
				// that moved into slot i is still checked.
				listDir.remove(i);
				i--;
				size--;
			}
		}

	}

}
