/*
 * Checks paths against the sharing rules and turns them into share objects for the DLNA SDK. Every
 * path segment must not begin with "." or with "LOST.DIR". For paths that exist, the type is also
 * checked, and paths containing "sdcard/Android" are rejected. buildShareFile looks at the file
 * system to create a directory object or a file object.
 */
package com.huawei.android.ttshare.util.share;

import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaDmsShareDir;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaDmsShareFile;
import com.huawei.android.ttshare.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件生成事务管理
 * 
 * 
 */
public class ShareFileBuilder {
	
	/**
	 * This is a prefix, so any segment beginning with these letters is rejected, not only an exact
	 * match.
	 */
	private static String invalidDirName = "LOST.DIR";

	/**
	 * 文件是否存在
	 * 
	 * @param path
	 * @return
	 */
	public boolean exists(String path) {
		File file = new File(path);
		return file.exists();
	}

	/**
	 * 判断文件是不是目录
	 * 
	 * @param path
	 * @return
	 */
	public boolean isDirectory(String path) {
		File file = new File(path);
		return file.isDirectory();
	}

	public DlnaDmsShareFile buildShareFile(String path) {
		// A missing path always yields a plain file object, even if it used to be a directory.
		if (!exists(path)) {
			return new DlnaDmsShareFile(path);
		}

		DlnaDmsShareFile file = null;
		if (isDirectory(path)) {
			file = new DlnaDmsShareDir(path);
		} else {
			file = new DlnaDmsShareFile(path);
		}

		return file;
	}

	/**
	 * 获取某个目录下面的所有文件和目录列表
	 * 
	 * @param dirPath
	 *            目录路径
	 * @return
	 */
	public List<String> getAllFilePathsInDir(String dirPath) {
		File mRootFile = new File(dirPath);
		File[] mFileList = mRootFile.listFiles();
		List<String> paths = new ArrayList<String>();
		// listFiles gives null for a non-directory or an unreadable one, and both cases return an
		// empty list.
		if (mFileList != null && mFileList.length > 0) {
			for (File file : mFileList) {
				paths.add(file.getAbsolutePath());
			}
		}
		return paths;
	}

	/**
	 * 仅仅验证一下现有的文件是否符合共享的要求
	 * 
	 * @param sharePath
	 * @return
	 */
	public boolean isExistingSharePathValid(String sharePath) {
		boolean isNameValid = false;
		if (sharePath != null) {
			// A leading "/" gives an empty first segment. "/sdcard/.x".split("/") is ["",
			// "sdcard", ".x"], and "" passes the name check.
			String[] nameArray = sharePath.split("/");

			File f = new File(sharePath);
			if (!f.exists() || sharePath.contains("sdcard/Android")) {
				return isNameValid;
			}

			for (int i = 0; i < nameArray.length; i++) {

				String dName = nameArray[i];

				if (i == nameArray.length - 1) {
					// The last segment is checked by kind. A plain file is rejected when
					// getFileStyle returns -1, and a directory must pass the name rule.
					if (!f.isDirectory()
							&& (FileUtil.getFileStyle(f) == -1)) {
						return isNameValid;
					}
					if (f.isDirectory()) {
						if (!isDirectoryNameValid(dName)) {
							return isNameValid;
						}
					}
				} else {
					// Every segment except the last must pass the name rule.
					if (!isDirectoryNameValid(dName)) {
						return isNameValid;
					}
				}

			}
			isNameValid = true;
		}

		return isNameValid;
	}

	/**
	 * 判断共享路径是否符合共享的要求。
	 * 以点开头或以"LOST.DIR"开头的文件或文件夹不进行共享。
	 * 路径不存在时只校验各级名字，文件类型可识别时不校验最后一级名字。
	 * 
	 * @param sharePath
	 *            文件夹路径
	 * @return true 符合条件，false 不符合条件
	 */
	public boolean isSharePathValid(String sharePath) {

		boolean isNameValid = false;
		if (sharePath != null) {
			// For a path that does not exist, only the names are checked, and no type is required.
			if (!exists(sharePath)) {
				String[] nameArray = sharePath.split("/");

				File f = new File(sharePath);

				for (int i = 0; i < nameArray.length; i++) {

					String dName = nameArray[i];

					if (i == nameArray.length - 1) {
						// The last name is skipped when getFileStyle does not return -1. Otherwise
						// it must pass the name rule like the parent segments.
						if (FileUtil.getFileStyle(f) != -1) {
							break;
						}
					}

					if (!isDirectoryNameValid(dName)) {
						return isNameValid;
					}
				}
				isNameValid = true;
			} else {
				isNameValid = isExistingSharePathValid(sharePath);
			}
		}

		return isNameValid;
	}

	/**
	 * 验证目录名字是否符合 1．以点开头的文件或文件夹属于系统特殊文件不进行传输 2．所有以"LOST.DIR "开头的文件或文件夹，属于系统特殊文件不进行传输
	 * 
	 * @param dName
	 *            目录名
	 * @return
	 */
	protected boolean isDirectoryNameValid(String dName) {

		if (dName != null) {
			// A null name fails, and so does a name starting with "." or with "LOST.DIR".
			// Everything else, including "", passes.
			if ((!dName.startsWith("."))
					&& (!dName.startsWith(invalidDirName))) {
				return true;
			}
		}

		return false;
	}

}
