/*
 * Extends the path collection contract with a copy of the finished-upload paths and a clear
 * operation; the two constants are state codes.
 */
package com.huawei.android.ttshare.util.uploadlist;

import com.huawei.android.ttshare.util.share.IFilePathCollection;

import java.util.List;

public interface IUploadPathManager extends IFilePathCollection {
    
    static final int IS_EXISTS = 1;
    
    static final int NOT_EXISTS = -1;

    List<String> getUploadFinishList();

    /**
     * clear All List
     */
    void clear();

}
