/*
 * Keeps a duplicate-free list of finished-upload paths that all instances share through a static
 * field, plus a staged transaction mode. startTransaction copies the shared list into a
 * per-instance staging list. While a transaction is open, addPath and removePath edit only that
 * staging copy and getTransState reads it, while getState still reads the committed list.
 * endTransaction replaces the shared list with the staged one and writes it out through
 * UploadPathXMLManager; cancelTransaction throws the staged copy away.
 */
package com.huawei.android.ttshare.util.uploadlist;

import java.util.ArrayList;
import java.util.List;

public class UploadPathManager implements IUploadPathManager {
    // 上传完成List，维护上传完成的文件路径
    private static List<String> uploadFinishList = new ArrayList<String>();

    private UploadPathXMLManager xmlManager;

    private boolean transaction = false;

    /**
     * Per-instance staging list, filled by startTransaction and only meaningful while transaction
     * is true.
     */
    private List<String> updateUploadFinishList = new ArrayList<String>();

    public UploadPathManager() {
        xmlManager = UploadPathXMLManager.getInstance();

    }

    @Override
    public void addPath(String path) {
        // 定期上下文 添加文件至临时XML List
        if (transaction) {
            // The contains check keeps each path at most once; both lookup and removal scan the
            // list linearly.
            if (!updateUploadFinishList.contains(path)) {
                updateUploadFinishList.add(path);
            }
        } else {
            if (!uploadFinishList.contains(path)) {
                uploadFinishList.add(path);
            }
        }

    }

    @Override
    public void removePath(String path) {
        // 定期上下文 删除文件至临时XML List
        if (transaction) {
            if (updateUploadFinishList.contains(path)) {
                updateUploadFinishList.remove(path);
            }
        } else {
            if (uploadFinishList.contains(path)) {
                uploadFinishList.remove(path);
            }
        }

    }

    @Override
    public void clear() {
        // Clears only the committed list; an open transaction's staging list is kept, so a later
        // endTransaction brings its paths back.
        uploadFinishList.clear();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.huawei.android.ttshare.util.share.IFilePathCollection#getState(java.
     * lang.String)
     */
    @Override
    public int getState(String path) {
        return uploadFinishList.contains(path) ? IS_EXISTS : NOT_EXISTS;
    }

    /**
     * 临时的获取状态
     * 
     * @param path
     * @return
     */
    @Override
    public int getTransState(String path) {
        return updateUploadFinishList.contains(path) ? IS_EXISTS : NOT_EXISTS;
    }

    @Override
    public final List<String> getUploadFinishList() {
        List<String> temp = new ArrayList<String>();
        // The caller gets a new list, so changing the result leaves the shared list untouched.
        temp.addAll(uploadFinishList);
        return temp;
    }

    @Override
    public void startTransaction() {
        // 开始定期上下文 创建临时XML List
        updateUploadFinishList.clear();
        updateUploadFinishList.addAll(uploadFinishList);
        transaction = true;
    }

    @Override
    public void endTransaction() {
        // 结束定期上下文 写入XML
        uploadFinishList.clear();
        uploadFinishList.addAll(updateUploadFinishList);
        updateUploadFinishList = new ArrayList<String>();
        transaction = false;
        // The file is written only here, after the swap; addPath outside a transaction and
        // cancelTransaction change memory only.
        xmlManager.saveUploadPathList(uploadFinishList);
    }

    @Override
    public void cancelTransaction() {
        // 取消定期上下文 取消临时XML
        updateUploadFinishList.clear();
        transaction = false;
    }
}
