/*
 * Defines upload status codes and two plain data holders for upload work. The codes run from 0 to
 * 5, where 0 marks a task the user removed. UploadRecord describes one transfer, and its identity
 * is the triple localPath, netPath and fileSize. UploadRequestItem groups the local and remote
 * paths of one request with a Wi-Fi-only flag.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.model.upload;

import java.util.ArrayList;

/**
 * the uploadItems
 */
public interface UploadManagerDataDefine {
    // 上传中
    public static final int UPLOAD_STATUS_UPLOADING = 1;

    // 等待中
    public static final int UPLOAD_STATUS_WAIT = 2;

    // 上传暂停
    public static final int UPLOAD_STATUS_PAUSE = 3;

    // 上传失败
    public static final int UPLOAD_STATUS_FAIL = 4;

    // 完成
    public static final int UPLOAD_STATUS_SUCCESS = 5;

    // 用户删除任务
    public static final int UPLOAD_STATUS_CANCEL = 0;

    /**
     * 上传请求记录
     */
    public class UploadRecord {
        public int id;

        public String userName;

        public String localPath;

        public String netPath;

        public int fileType;

        public long fileSize;

        public long partSuccessLength;

        // 上传进度
        public long uploadLength;

        // 上传时间（多久）
        public String uploadTime;

        // 上传时间（什么时候，即日期 ）
        public String uploadDate;

        // 上传状态
        public int status;
        
        public boolean isEdit;
        
        public Boolean isChecked = false;

        public int retryTimes;

        // 父相册Id
        public int groupId;

        /**
         * Hashes the same three fields that equals compares, so equal records hash alike. fileSize
         * is folded to 32 bits by xoring its halves. For example, 0x100000001 becomes 0x100000001
         * ^ 0x1 = 0x100000000, which the int cast turns into 0.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((localPath == null) ? 0 : localPath.hashCode());
            result = prime * result + ((netPath == null) ? 0 : netPath.hashCode());
            result = prime * result + (int) (fileSize ^ (fileSize >>> 32));
            
            return result;
        }
        
        /**
         * Equal only for the exact same class with matching localPath, netPath and fileSize, where
         * null paths match only null. id, status, progress and the check flag are ignored.
         */
        @Override
        public boolean equals(Object obj) {
            boolean retVal = true;
            if (this == obj) {
                return retVal;
            }

            if (obj == null) {
                return !retVal;
            }

            if (getClass() != obj.getClass()) {
                return !retVal;
            }

            UploadRecord other = (UploadRecord) obj;
            if (localPath == null) {
                if (other.localPath != null) {
                    return !retVal;
                }
            } else if (!localPath.equals(other.localPath)) {
                return !retVal;
            }

            if (netPath == null) {
                if (other.netPath != null) {
                    return !retVal;
                }
            } else if (!netPath.equals(other.netPath)) {
                return !retVal;
            }

            if (this.fileSize != other.fileSize) {
                return !retVal;
            }

            return retVal;
        }
        
        /**
         * Returns a primitive, so the Boolean is unboxed; after setIsChecked(null) this call
         * throws NullPointerException.
         */
        public boolean getisChecked() {
            return isChecked;
        }

        public void setIsChecked(Boolean isChecked) {
            this.isChecked = isChecked;
        }

        public void setDownLen(boolean b) {
            this.isChecked = b;            
        }
       
    }

    /**
     * Classes nested in an interface are implicitly static, so this holder and UploadRecord are
     * created without any outer instance. The constructor keeps the caller's lists without copying
     * them, so later changes to those lists show through.
     */
    public class UploadRequestItem {
        public ArrayList<String> localPaths;

        public ArrayList<String> netPaths;

        public boolean onlyWifi;

        public UploadRequestItem(ArrayList<String> localPaths, ArrayList<String> netPaths, boolean onlyWifi) {
            this.localPaths = localPaths;
            this.netPaths = netPaths;
            this.onlyWifi = onlyWifi;
        }
    }
}
