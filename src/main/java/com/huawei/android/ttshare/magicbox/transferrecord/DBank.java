package com.huawei.android.ttshare.magicbox.transferrecord;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract for the content provider under AUTHORITY. Every column name here must match the
 * provider's tables exactly, or queries on that column fail.
 */
public final class DBank {

	public static final String AUTHORITY = "com.huawei.hidisk.provider.DBank";

	/**
	 * Holds constants only and is never instantiated.
	 */
	private DBank() {
	}

	/**
	 * Columns from the current database's item table.
	 */
	public static final class UpLoadDBItem implements BaseColumns {

		/**
		 * Constants only. Implementing BaseColumns also brings _ID and _COUNT alongside these
		 * column names.
		 */
		private UpLoadDBItem() {
			
		}

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
				+ "/" + "uploaditem");

		/**
		 * The MIME type of {@link #CONTENT_URI} providing a directory of
		 * upload items.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.huawei.uploaditem";
		/**
		 * The MIME type of a {@link #CONTENT_URI} sub-directory of a single
		 * upload item.
		 */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.huawei.uploaditem";
		
		/**
		 * Newest upload first. The column named here must stay equal to UPLOADTIME.
		 */
		public static final String DEFAULT_SORT_ORDER = "uploadTime DESC";
		public static final String ITEMNAME = "itemName";
		public static final String ITEMSTATUS = "itemStatus";
		public static final String UPLOADPATH = "uploadPath";
		public static final String UPLOADTIME = "uploadTime";
		public static final String FILEPATH = "filePath";
		public static final String ITEMSIZE = "itemSize";
		public static final String ROOTFS = "rootfs";
		public static final String ACCOUNT_NAME = "accountName";
		/**
		 * The constant is spelled with a lowercase l but maps to the column "uploadLength".
		 * Callers must reference it as written.
		 */
		public static final String UPLOADlENGTH = "uploadLength";
		public static final String SAVENAME = "saveName";
	}

	/**
	 * Download-table counterpart of UpLoadDBItem. It shares the column names that appear in both
	 * tables but adds its own URL, push, source and MD5 columns.
	 */
	public static final class DownloadDBItem implements BaseColumns {

		private DownloadDBItem() {
			
		}

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
				+ "/" + "downloaditem");
		
		/**
		 * MIME type for a directory of download items.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.huawei.downloaditem";
		/**
		 * The MIME type of a {@link #CONTENT_URI} sub-directory of a single
		 * download item.
		 */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.huawei.downloaditem";
		/**
		 * Newest download first. This must stay equal to DOWNLOADTIME.
		 */
		public static final String DEFAULT_SORT_ORDER = "downloadTime DESC";
		public static final String ITEMNAME = "itemName";
		public static final String ITEMSTATUS = "itemStatus";
		public static final String DOWNLOADURL = "downloadURL";
		public static final String BPUSH = "bPush";
		public static final String SAVEPATH = "savePath";
		public static final String DOWNLOADTIME = "downloadTime";
		public static final String FILEPATH = "filePath";
		public static final String ITEMSIZE = "itemSize";
		public static final String ACCOUNT_NAME = "accountName";
		public static final String SAVENAME = "saveName";
		/**
		 * The constant FROM maps to the column "fromWhere".
		 */
		public static final String FROM = "fromWhere";
		public static final String FILE_MD5 = "fileMD5";
	}
	

}
