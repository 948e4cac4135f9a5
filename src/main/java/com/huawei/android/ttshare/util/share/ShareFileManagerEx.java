/*
 * Keeps an in-memory tree of shared paths rooted at "/". In this tree a directory flag of 1 means
 * the whole directory is shared and 0 means only its listed children are. Changes go to the DLNA
 * service through ShareFileNotification, with operation 1 for add and 0 for remove. Outside a
 * transaction, addPath and removePath edit the static gShareFileList and notify once per path.
 * Between startTransaction and endTransaction they edit a cloned tree and log each path in an
 * OperationList; endTransaction swaps the clone in and sends the whole list in one call, and
 * cancelTransaction drops both. getState reads the committed tree and getTransState reads the
 * pending one.
 */
package com.huawei.android.ttshare.util.share;

import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaDmsShareDir;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaDmsShareFile;
import com.huawei.android.ttshare.listener.ListenerManager;
import com.huawei.android.ttshare.util.DebugLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ShareFileManagerEx implements IShareFileManager {
	/**
	 * LOG调试标示
	 */
	private static final String TAG = "IShare.Share.ShareFileManagerEx";

	/**
	 * 根目录标示
	 */
	private static final String ROOT_PATH = "/";

	/**
	 * 文件列表
	 */
	public static DlnaDmsShareDir gShareFileList = new DlnaDmsShareDir(ROOT_PATH);

	/**
	 * 用于分割
	 */
	private final String SPLIT_FLAG = "/";

	private ShareFileNotification mShareFileNotification;

	/**
	 * 开始操作和结束操作标志
	 */
	private boolean transactionFlag = false;

	// 判断是否来自于DLNA的请求
	private boolean mIsFromDLNAService = false;

	/**
	 * 事务操作用集合
	 */
	private OperationList updateOpsList = new OperationList();

	/**
	 * ShareFile创建辅助类
	 */
	private ShareFileBuilder shareFileBuilder;

	/**
	 * 事务操作用文件列表
	 */
	private DlnaDmsShareDir gUpdateShareFileList = new DlnaDmsShareDir(ROOT_PATH);

	public ShareFileManagerEx() {
		shareFileBuilder = new ShareFileBuilder();
		mShareFileNotification = ShareFileNotification.getInstance();
	}

	/**
	 * Calls this() first, so the default builder and the singleton notifier are created and then
	 * replaced by the given ones.
	 */
	public ShareFileManagerEx(ShareFileBuilder _shareFileBuilder, ShareFileNotification _shareFileNotification) {
		this();
		this.shareFileBuilder = _shareFileBuilder;
		this.mShareFileNotification = _shareFileNotification;
	}

	/**
	 * @see com.huawei.android.ttshare.util.share.IShareFileManager#addPath(java.lang.String)
	 */
	@Override
	public void addPath(String path) {
		// In a transaction the add is logged only when addShareFile returns non-null, which means
		// the path was not null, passed validation and is longer than the root path.
		if (transactionFlag) {
			if (addShareFile(path, gUpdateShareFileList) != null) {
				updateOpsList.addPathInUpdateList(path, 1);
			}
		} else {
			// Outside a transaction the committed tree is changed and a newly built share file is
			// sent at once with operation 1.
			if (addShareFile(path, gShareFileList) != null) {
				DlnaDmsShareFile file = shareFileBuilder.buildShareFile(path);
				mShareFileNotification.synchronousSaveAndNotify(file, 1);
			}
		}
	}

	/**
	 * @see com.huawei.android.ttshare.util.share.IShareFileManager#removePath(java.lang.String)
	 */
	@Override
	public void removePath(String path) {
		// Unlike addPath, the remove operation (0) is logged or sent even when the path was not in
		// the tree.
		if (transactionFlag) {
			removeShareFile(path, gUpdateShareFileList);
			updateOpsList.addPathInUpdateList(path, 0);
		} else {
			removeShareFile(path, gShareFileList);
			DlnaDmsShareFile file = shareFileBuilder.buildShareFile(path);
			mShareFileNotification.synchronousSaveAndNotify(file, 0);
		}
	}

	/**
	 * @see com.huawei.android.ttshare.util.share.IShareFileManager#startTransaction()
	 */
	@Override
	public void startTransaction() {
		// Set before the clone is taken, so every later addPath or removePath goes to the pending
		// tree until endTransaction or cancelTransaction.
		transactionFlag = true;

		if (gUpdateShareFileList != null) {	// 清理缓存信息
			gUpdateShareFileList.clear();
		}

		updateOpsList.clear();
		// The pending tree starts from a clone of the committed one, so getTransState shows
		// committed state plus the edits made since.
		gUpdateShareFileList = gShareFileList.clone();

		ListenerManager.getInstance().notifyShareOperationStarted();
	}

	/**
	 * @see com.huawei.android.ttshare.util.share.IShareFileManager#endTransaction()
	 */
	@Override
	public void endTransaction() {
		if (transactionFlag) {
			// The pending tree becomes the committed one, and a new empty root is made so the next
			// transaction does not reuse it.
			gShareFileList.clear();
			gShareFileList = gUpdateShareFileList;
			gUpdateShareFileList = new DlnaDmsShareDir(ROOT_PATH);

			// 通过共享方式判断是否为同步处理
			if (mIsFromDLNAService) {
				// Requests that come from the DLNA service are sent without saving the XML list;
				// all other requests save it first.
				mShareFileNotification.synchronousSaveAndNotifyShareFiles(updateOpsList);
			} else {
				mShareFileNotification.synchronousSaveAndNotify(updateOpsList);
			}


			// Cleared only after the notify call, because both notify methods read this list
			// directly.
			updateOpsList.clear();

			ListenerManager.getInstance().notifyShareOperationFinished();
			DebugLog.d("SHARE", "共享操作结束");
			transactionFlag = false;
		}
	}

	/**
	 * @see com.huawei.android.ttshare.util.share.IShareFileManager#cancelTransaction()
	 */
	@Override
	public void cancelTransaction() {
		// Only the pending edits are dropped; the committed tree is untouched and, unlike
		// endTransaction, no finished notification is sent.
		if (transactionFlag) {
			gUpdateShareFileList.clear();
			updateOpsList.clear();

			transactionFlag = false;
		}
	}

	/**
	 * @see com.huawei.android.ttshare.util.share.IShareFileManager#getState(java.lang.String)
	 */
	@Override
	public int getState(String filePath) {
		return getShareTypeInTree(filePath, gShareFileList);
	}

	/**
	 * @see com.huawei.android.ttshare.util.share.IShareFileManager#getTransState(java.lang.String)
	 */
	@Override
	public int getTransState(String filePath) {
		return getShareTypeInTree(filePath, gUpdateShareFileList);
	}

	/**
	 * @see com.huawei.android.ttshare.util.share.IShareFileManager#refreshShareList()
	 */
	@Override
	public boolean refreshShareList() {
		return refreshShareList(gShareFileList);
	}

	/**
	 * @see com.huawei.android.ttshare.util.share.IShareFileManager#addNewShareFile(java.lang.String)
	 */
	@Override
	public void addNewShareFile(String path) {
		// Only queues an asynchronous add; the tree itself is not changed.
		DlnaDmsShareFile file = shareFileBuilder.buildShareFile(path);
		mShareFileNotification.asynchronousSaveAndNotify(file, 1);
	}

	/**
	 * @see com.huawei.android.ttshare.util.share.IShareFileManager#deleteShareFile(java.lang.String)
	 */
	@Override
	public void deleteShareFile(String path) {
		// Removes the entry from the committed tree without expanding fully shared ancestors,
		// unlike removePath, then queues an asynchronous remove.
		deleteShareFile(path, gShareFileList);

		mShareFileNotification.asynchronousSaveAndNotify(new DlnaDmsShareFile(path), 0);
	}

	/**
	 * @see com.huawei.android.ttshare.util.share.IShareFileManager#deleteShareDir(java.lang.String)
	 */
	@Override
	public void deleteShareDir(String path) {
		deleteShareFile(path, gShareFileList);

		mShareFileNotification.asynchronousSaveAndNotify(new DlnaDmsShareDir(path), 0);
	}

	/**
	 * 获取子节点路径
	 * @param filePath 待处理文件
	 * @param parentDir 父节点
	 * @return 子节点路径
	 */
	private String getSubChild(String filePath, DlnaDmsShareDir parentDir) {
		String subChild;
		// Strips the parent path and its separator. With parent "/" and "/sdcard/a" the result is
		// "sdcard/a"; with parent "/sdcard" and "/sdcard/a/b" it is "a/b". This expects filePath
		// to begin with the parent's path.
		if (parentDir.getPath().equals(ROOT_PATH)) {
			subChild = filePath.substring(parentDir.getPath().length());
		} else {
			subChild = filePath.substring(parentDir.getPath().length() + 1);
		}
		return subChild;
	}

	/**
	 * 向某个目录添加文件
	 * @param filePath 文件路径
	 * @param parentDir 父目录
	 * @return 添加的文件, 失败时为null
	 */
	private DlnaDmsShareFile addShareFile(String filePath, DlnaDmsShareDir parentDir) {
		// Walks the path one segment at a time from parentDir, creating missing intermediate
		// directories. It returns the built file even when the tree already covered the path, and
		// returns null only for a null or invalid path or one no longer than the parent path.
		DlnaDmsShareFile file;
		if (filePath == null) {
			return null;
		}

		if (!shareFileBuilder.isExistingSharePathValid(filePath)) {
			return null;
		}

		// 1.创建共享文件, 目录标记为全部共享
		file = shareFileBuilder.buildShareFile(filePath);
		// A directory added by its path is shared as a whole (flag 1).
		if (file.isDirectory()) {
			if (file instanceof DlnaDmsShareDir) {
				((DlnaDmsShareDir) file).setAllOrPartFlag(1);
			}
		}

		// 2.判断根目录是否在其中
		if (parentDir.getPath().length() + 1 > filePath.length()) {
			// Example: parent "/" (length 1) with path "/" (length 1) gives 2 > 1, so the root
			// itself is never added.
			return null;
		}

		// 3.获取剩余路径
		String subChild = getSubChild(filePath, parentDir);
		String[] names = subChild.split(SPLIT_FLAG);
		DlnaDmsShareDir currentDir = parentDir;
		for (int i = 0; i < names.length; i++) {
			String name = names[i];
			// 4.检查共享集合, 不存在则创建目录中存放
			if (i < names.length - 1) {
				if (currentDir.getMapShareFiles().containsKey(name)) {
					DlnaDmsShareFile f = currentDir.getMapShareFiles().get(name);
					if (f.isDirectory()) { // 目录
						// An ancestor that is already shared as a whole covers this path, so
						// nothing is added.
						if (f.getAllOrPartFlag() == 1) {
							return file;
						}

						currentDir = (DlnaDmsShareDir) f;
					} else { // 文件
						// A plain file found where a directory is needed is replaced by a new
						// directory of the same name.
						currentDir.getMapShareFiles().remove(name);
						DlnaDmsShareDir newDir = new DlnaDmsShareDir(currentDir.getPath() + "/" + name);
						currentDir.addChild(name, newDir);
						currentDir = newDir;
					}
				} else {
					DlnaDmsShareDir newDir = new DlnaDmsShareDir(currentDir.getPath() + "/" + name);
					newDir.setParentDir(currentDir);
					currentDir.addChild(newDir.getFileName(), newDir);
					currentDir = newDir;
				}
			} else {
				if (!currentDir.getMapShareFiles().containsKey(name)) {
					currentDir.addChild(file.getFileName(), file);
				} else {
					// 此时需要分类讨论
					DlnaDmsShareFile f = currentDir.getMapShareFiles().get(name);
					// An existing partial directory is replaced by the new entry; an existing file
					// or a fully shared directory is left as it is.
					if (f.isDirectory()) {
						DlnaDmsShareDir d = (DlnaDmsShareDir) f;
						if (d.getAllOrPartFlag() == 0) {
							currentDir.getMapShareFiles().remove(name);
							d.clear();
							currentDir.addChild(file.getFileName(), file);
						}
					}
				}
			}
		}

		return file;
	}

	/**
	 * 删除某个文件
	 * @param filePath 文件路径
	 * @param parentDir 父目录
	 */
	private void removeShareFile(String filePath, DlnaDmsShareDir parentDir) {
		// Each fully shared ancestor on the way is turned into a partial directory and filled with
		// the files the builder lists under it. This keeps the siblings of the removed entry
		// shared.
		String subChild = getSubChild(filePath, parentDir);
		String[] names = subChild.split(SPLIT_FLAG);
		DlnaDmsShareDir currentDir = parentDir;
		for (int i = 0; i < names.length; i++) {
			String name = names[i];
			if (i < names.length - 1) {
				if (!currentDir.getMapShareFiles().containsKey(name)) {
					// Stops without change when the path is not in the tree or passes through a
					// file.
					return;
				}

				DlnaDmsShareFile f = currentDir.getMapShareFiles().get(name);
				if (!f.isDirectory()) {
					return;
				}

				DlnaDmsShareDir fd = (DlnaDmsShareDir) f;

				// 如果是全部共享的目录, 改为部分共享并补齐其中文件
				if (fd.getAllOrPartFlag() == 1) {
					fd.setAllOrPartFlag(0);
					addAllFileShareInDirectory(fd);
				}

				currentDir = (DlnaDmsShareDir) currentDir.getMapShareFiles().get(name);
			} else {
				if (currentDir.getMapShareFiles().containsKey(name)) {
					// Removes the leaf and prunes any partial ancestors left empty.
					deleteShareFile(currentDir.getMapShareFiles().get(name));
				}
			}
		}
	}

	/**
	 * 删除某个文件
	 * @param filePath 文件路径
	 * @param parentDir 父目录
	 */
	private void deleteShareFile(String filePath, DlnaDmsShareDir parentDir) {
		// Same walk as removeShareFile, but fully shared ancestors are left as they are, and each
		// intermediate entry is cast to a directory without a check.
		String subChild = getSubChild(filePath, parentDir);
		String[] names = subChild.split(SPLIT_FLAG);
		DlnaDmsShareDir currentDir = parentDir;
		for (int i = 0; i < names.length; i++) {
			String name = names[i];
			if (i < names.length - 1) {
				if (!currentDir.getMapShareFiles().containsKey(name)) {
					return;
				}

				currentDir = (DlnaDmsShareDir) currentDir.getMapShareFiles().get(name);
			} else {
				if (currentDir.getMapShareFiles().containsKey(name)) {
					deleteShareFile(currentDir.getMapShareFiles().get(name));
				}
			}
		}
	}

	/**
	 * 删除文件
	 * @param file 文件
	 */
	private void deleteShareFile(DlnaDmsShareFile file) {
		// Removes the entry from its parent's map, then recurses on the parent while that parent
		// is partial and empty, so empty branches are pruned upward. The recursion stops when
		// getParentDir returns null or the parent is fully shared or still has children.
		DlnaDmsShareDir parentDir = file.getParentDir();
		if (parentDir != null) {
			parentDir.getMapShareFiles().remove(file.getFileName());

			// 当前为部分文件并且下面为空
			if (parentDir.getAllOrPartFlag() == 0 && parentDir.getMapShareFiles().size() == 0) {
				deleteShareFile(parentDir);
			}
		}
	}

	/**
	 * 添加目录下文件
	 * @param dir 共享目录
	 */
	private void addAllFileShareInDirectory(DlnaDmsShareDir dir) {
		// Each path is added relative to dir; a null or empty list adds nothing.
		List<String> paths = shareFileBuilder.getAllFilePathsInDir(dir.getPath());
		if (paths != null && paths.size() > 0) {
			for (int i = 0; i < paths.size(); i++) {
				String mNowFile = paths.get(i);
				addShareFile(mNowFile, dir);
			}
		}
	}

	/**
	 * 获取共享状态【全部共享/部分共享/不共享】
	 */
	private int getShareTypeInTree(String filePath, DlnaDmsShareDir parentDir) {
		// Returns -1 when the path is invalid, is "/", is not longer than the parent path, or is
		// not found. Otherwise it returns the last entry's flag, or 1 as soon as an ancestor is
		// fully shared. Example: with sdcard flagged 1 under the root, "/sdcard/a/b" stops at the
		// first segment and returns 1.
		int output = -1;
		if (shareFileBuilder.isSharePathValid(filePath) && filePath != null && !filePath.equals("/")) {
			if (filePath.length() > parentDir.getPath().length()) {
				String subChild = getSubChild(filePath, parentDir);
				String[] names = subChild.split(SPLIT_FLAG);
				DlnaDmsShareDir currentDir = parentDir;
				for (int i = 0; i < names.length; i++) {
					String name = names[i];
					if (!currentDir.getMapShareFiles().containsKey(name)) {
						break;
					}
					DlnaDmsShareFile f = currentDir.getMapShareFiles().get(name);
					if (i == names.length - 1) {
						output = f.getAllOrPartFlag();
						break;
					} else {
						if (!f.isDirectory()) {
							break;
						} else if (((DlnaDmsShareDir) f).getAllOrPartFlag() == 1) {
							output = 1;
							break;
						}
						currentDir = (DlnaDmsShareDir) currentDir.getMapShareFiles().get(name);
					}
				}
			}
		}
		return output;
	}

	/**
	 * 重新判断共享文件列表
	 * @param directoryPath 目录
	 * @return 是否发生改变
	 */
	private boolean refreshShareList(DlnaDmsShareDir directoryPath) {
		// Walks the subtree depth first. Entries whose path no longer exists are removed through
		// the iterator and cleared. A subdirectory that changed is itself removed if it is partial
		// and now empty. Returns true if anything below changed.
		boolean isChangeFlag = false;
		Hashtable<String, DlnaDmsShareFile> mapFile = directoryPath.getMapShareFiles();
		Iterator<java.util.Map.Entry<String, DlnaDmsShareFile>> it = mapFile.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, DlnaDmsShareFile> entry = it.next();
			DlnaDmsShareFile file = entry.getValue();
			if (shareFileBuilder.exists(file.getPath())) {
				if (file.isDirectory()) {
					if (refreshShareList((DlnaDmsShareDir) file)) {
						isChangeFlag = true;
						if (file.getAllOrPartFlag() == 0 && ((DlnaDmsShareDir) file).getMapShareFiles().size() == 0) {
							it.remove();
						}
					}
				}
			} else {
				it.remove();
				file.clear();
				isChangeFlag = true;
			}
		}
		return isChangeFlag;
	}

	/**
	 * 清楚共享状态
	 */
	public void cleanShareState() {
		// Iterates over a copy of the top-level entries, because removeShareFile changes the
		// root's map inside the loop.
		Iterator<java.util.Map.Entry<String, DlnaDmsShareFile>> it = new ArrayList<java.util.Map.Entry<String, DlnaDmsShareFile>>(
				gShareFileList.getMapShareFiles().entrySet()).iterator();
		while (it.hasNext()) {
			Map.Entry<String, DlnaDmsShareFile> entry = it.next();
			entry.getValue();
			removeShareFile(entry.getValue().getPath(), gShareFileList);
		}
		// Then prunes entries whose paths no longer exist and saves the resulting list to XML.
		refreshShareList();
		ShareXMLManager.getInstance().saveShareFileListToXml();
	}

	/**
	 * @return 获取所有共享文件列表
	 */
	public static HashSet<String> getAllShareFileList() {
		HashSet<String> set = new HashSet<String>();

		return set;
	}

	/**
	 * @param isFromDLNAService 共享是否来自于DLNA服务
	 */
	public void setIsFromDLNAService(boolean isFromDLNAService) {
		mIsFromDLNAService = isFromDLNAService;
	}
}
