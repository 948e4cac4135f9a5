package com.huawei.android.ttshare.util.share;

/**
 * Share state of file paths: getState answers EXISTS or NOT_EXISTS. Changes are grouped between
 * startTransaction and endTransaction or cancelTransaction.
 */
public interface IFilePathCollection
{
    // 文件没有被权限打钩
    public final static int NOT_EXISTS = -1;

    // 文件被权限打钩
    public final static int EXISTS = 1;

    /**
     * 开始事物管理
     */
    public void startTransaction();

    /**
     * 结束事物管理
     */
    public void endTransaction();

    /**
     * 取消事物管理
     */
    public void cancelTransaction();

    /**
     * 添加文件路径
     * 
     * @param path
     *            将要添加的文件路径
     */
    public void addPath(String path);

    /**
     * 删除文件路径
     * 
     * @param path
     *            将要删除的文件路径
     */
    public void removePath(String path);

    /**
     * 获取共享状态
     * 
     * @param path
     * @return
     */
    public int getState(String path);

    public int getTransState(String path);
    
}
