/*
 * Orders FileInfo objects by ascending file type, then by file name in case-sensitive String
 * order.
 */
package com.huawei.android.ttshare.util.magicbox.util;

import com.huawei.android.ttshare.util.FileInfo;

import java.util.Comparator;

public class FileListComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        int ret = 0;

        FileInfo fileInfo1 = (FileInfo)o1;
        FileInfo fileInfo2 = (FileInfo)o2;  
        if(fileInfo1.getFileType() > fileInfo2.getFileType()){
            ret = 1;
        } else {
            if (fileInfo1.getFileType() == fileInfo2.getFileType()){
                ret = 0;
            } else {
                ret = -1;
            }
        }

        if (ret == 0) {
            // Names only break ties between equal types; a null name in the first item throws.
            ret = fileInfo1.getFileName().compareTo(fileInfo2.getFileName());
        }
        return ret;
    }

}
