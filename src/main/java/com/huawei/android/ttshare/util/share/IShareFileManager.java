package com.huawei.android.ttshare.util.share;

/**
 * Adds share-list operations to the path collection and its transactions.
 */
public interface IShareFileManager extends IFilePathCollection {
	
	/**
	 * 添加一个新的共享文件
	 * 
	 * @param path
	 */
	public void addNewShareFile(String path);

	/**
	 * 删除已经共享的目录
	 * 
	 * @param path
	 */
	public void deleteShareDir(String path);

	/**
	 * 删除已经共享的文件
	 * 
	 * @param path
	 */
	public void deleteShareFile(String path);

	/**
	 * 刷新文件共享的列表。
	 * 
	 * @return true，刷新成功，false ，刷新失败
	 */
	public boolean refreshShareList();

}
