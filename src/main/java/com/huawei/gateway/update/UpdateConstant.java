package com.huawei.gateway.update;

/**
 * UpdateConstant is the constant class of update module.
 */
public class UpdateConstant {
	/**
	 * External_download_dir.
	 */
	public static final String    EXTERNAL_DOWNLOAD_DIR    = "/MyTime/downloadApk/";
	/**
	 * changelog.
	 */
	public static final String    CHANGE_LOG               = "changelog.xml";
	/**
	 * filelist.
	 */
	public static final String    FILELIST                 = "filelist.xml";
	/**
	 * Store the downloaded content length.
	 */
	public static final String    DOWNLOAD_LENGTH_MEM     = "downloadLengthMem";
	/**
	 * Store the downloaded file content length.
	 */
	public static final String    DOWNLOAD_LENGTH_SD      = "downloadLengthSD";
	/**
	 * Store the file length.
	 */
	public static final String    DOWNLOAD_FILE_LENGTH     = "downloadFileLength";
	/**
	 * Store the partial download url.
	 */
	public static final String    DOWNLOAD_URL_PATRIAL     = "downloadUrlPartial";
	/**
	 * Store the file if complete.
	 */
	public static final String    IS_DOWNLOAD_SUCCESS      = "isDownloadSuccess";
	/**
	 * Download cancel reason.
	 */
	public static final String    DOWNLOAD_CANCLE_REASON   = "downloadCancleReason";
	/**
	 * File count.
	 */
	public static final String    FILE_COUNT               = "fileCount";
	/**
	 * File.
	 */
	public static final String    FILE                     = "file";
	/**
	 * Test update url.
	 */
	public static final String    UNIFORM_UPDATE_URL_TEST  = "http://testupdate.update.example:8180/Rumate/v2/check.action";

	/**
	 * Uniform update url.
	 */
	public static final String    UNIFORM_UPDATE_URL       = "http://query.update.example/RuMate/v2/check.action?latest=true";
	/**
	 * Http content.
	 */
	public static final String    CONTENT_TYPE_VALUE       = "text/json;charset=utf-8";
	/**
	 * File path.
	 */
	public static final String    FILE_PATH                = "full/";
	
	/**
	 * Update shared perferences.
	 */
	public static final String    UPDATE_SHARED_PERFERENCE = "updateInfo";
	
	/**
	 * Version info.
	 */
	public static final String    VERSION_INFO             = "versionInfo";
	/**
	 * download buffer.
	 */
	public static final int DOWNLOAD_BUFFER=0x8000;

}
