package com.huawei.android.ttshare.magicbox.transferrecord.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 文件上传和文件下载的存入RouterServer的数据库
 * 
 */
public final class RouterDisk {

    /**
     * Holds only constants and is never instantiated.
     */
    private RouterDisk() {}
    
    /**
     * Both table URIs are built from this authority, so changing it moves both tables. It must
     * match the authority the provider is registered under, or resolving these URIs fails.
     */
    public static final String AUTHORITY = "com.huawei.dbank.v7.provider.router";
    
    /**
     * <P> 数据库中存放的上传文件的记录 </P>
     */
    public static final class UpLoadDBItem implements BaseColumns {
        /**
         * Upload table contract. Implementing BaseColumns adds _ID and _COUNT to the columns
         * listed here. CONTENT_TYPE uses the "dir" form for a set of rows and CONTENT_ITEM_TYPE
         * the "item" form for a single row. DEFAULT_SORT_ORDER spells out the UPLOADTIME column
         * name as a literal, so renaming that column means editing the sort order too. Several
         * names, such as itemName, userName and data1 to data5, are the same strings as in the
         * download table.
         */
        private UpLoadDBItem() {
        }

        /**
         * Table's URI
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
                + "/uploaditem");

        /**
         * Table's Mimetype
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.huawei.uploaditem";

        /**
         * Table's Mimetype
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.huawei.uploaditem";

        /**
         * item's name
         */
        public static final String ITEMNAME = "itemName";

        /**
         * item's path
         */
        public static final String FILEPATH = "filePath";

        /**
         * item's save path
         */
        public static final String UPLOADPATH = "uploadPath";

        /**
         * item's mimetype
         */
        public static final String FILETYPE = "fileType";

        /**
         * item's save name
         */
        public static final String SAVENAME = "saveName";

        /**
         * item's owner
         */
        public static final String USERNAME = "userName";

        /**
         * item upload length
         */
        public static final String UPLOADlENGTH = "uploadLength";

        /**
         * item size
         */
        public static final String ITEMSIZE = "itemSize";

        /**
         * item upload date
         */
        public static final String UPLOADDATE = "uploadDate";

        /**
         * item upload time
         */
        public static final String UPLOADTIME = "uploadTime";

        /**
         * item status
         */
        public static final String ITEMSTATUS = "itemStatus";

        /**
         * item which root is it upload to
         */
        public static final String ROOTFS = "rootfs";

        /**
         * 冗余字段1
         */
        public static final String DATA1 = "data1";

        /**
         * 冗余字段2
         */
        public static final String DATA2 = "data2";

        /**
         * 冗余字段3
         */
        public static final String DATA3 = "data3";

        /**
         * 冗余字段4
         */
        public static final String DATA4 = "data4";

        /**
         * 冗余字段5
         */
        public static final String DATA5 = "data5";

        /**
         * 分组字段
         */
        public static final String GROUPID = "groupId";

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "uploadTime DESC";

    }

    /**
     * <P> 数据库中存放的下載文件的记录 </P>
     */
    public static final class DownloadDBItem implements BaseColumns {
        /**
         * Download table contract, with the same _ID and _COUNT from BaseColumns and the same dir
         * and item MIME forms. DEFAULT_SORT_ORDER repeats the DOWNLOADTIME value as a literal and
         * must change with it. Unlike the upload table, this one has no groupId or rootfs column.
         * It has downloadURL, fileMD5, fromWhere and fileThumbnailPath instead.
         */
        private DownloadDBItem() {
        }

        /**
         * Table's URI
         */
        public static final Uri CONTENT_URI = Uri.parse("content://"
                + AUTHORITY + "/downloaditem");

        /**
         * Table's Mimetype
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.huawei.downloaditem";

        /**
         * Table's Mimetype
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.huawei.downloaditem";

        /**
         * item's name
         */
        public static final String ITEMNAME = "itemName";

        /**
         * item's path
         */
        public static final String FILEPATH = "filePath";

        /**
         * item's save path
         */
        public static final String SAVEPATH = "savePath";

        /**
         * item's save name
         */
        public static final String SAVENAME = "saveName";

        /**
         * item's thumbnail path
         */
        public static final String DOWNLOAD_THUMBNAIL_PATH = "fileThumbnailPath";

        /**
         * item's whose phone from
         */
        public static final String FROM = "fromWhere";

        /**
         * item's url path
         */
        public static final String DOWNLOADURL = "downloadURL";

        /**
         * item MD5
         */
        public static final String FILE_MD5 = "fileMD5";

        /**
         * item's owner
         */
        public static final String USERNAME = "userName";

        /**
         * item size
         */
        public static final String ITEMSIZE = "itemSize";

        /**
         * item download date
         */

        public static final String DOWNLOADDATE = "downloadDate";

        /**
         * item download time (date)
         */

        public static final String DOWNLOADTIME = "downloadTime";

        /**
         * item status
         */
        public static final String ITEMSTATUS = "itemStatus";

        /**
         * 冗余字段1
         */
        public static final String DATA1 = "data1";

        /**
         * 冗余字段2
         */
        public static final String DATA2 = "data2";

        /**
         * 冗余字段3
         */
        public static final String DATA3 = "data3";

        /**
         * 冗余字段4
         */
        public static final String DATA4 = "data4";

        /**
         * 冗余字段5
         */
        public static final String DATA5 = "data5";

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "downloadTime DESC";

    }
}
