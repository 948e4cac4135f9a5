/*
 * Exposes a SQLite database of download and upload transfer records, as a ContentProvider and as
 * static batch helpers. Provider calls are routed by sUriMatcher to one of two tables, either for
 * the whole table or for one row addressed by a numeric id. Writes through the provider notify the
 * ContentResolver, and query cursors watch the request URI, so observers re-query after changes.
 * The static helpers build SQL strings from record objects and run them through excuteSQL inside a
 * transaction on the same static helper. They work only after onCreate has set dataBaseHelper.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;
import com.huawei.android.ttshare.magicbox.transferrecord.model.download.DownloadItem;
import com.huawei.android.ttshare.magicbox.transferrecord.model.upload.UploadManagerDataDefine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class RouterDiskProvider extends ContentProvider {

	/**
	 * Log tag passed to Log.v when the database is created or upgraded.
	 */
	private static final String TAG = "DBankProvider";

	private static final String DOWNLOADLIST_TABLE = "downloadlist";

	private static final String UPLOADLIST_TABLE = "uploadlist";

	/**
	 * Match codes returned by sUriMatcher: the plain code addresses a whole table, and the code
	 * after it addresses one row by id.
	 */
	private static final int DOWNLOADLIST = 7;

	private static final int DOWNLOADLIST_ID = 8;

	private static final int UPLOADLIST = 11;

	private static final int UPLOADLIST_ID = 12;

	private static String DATABASE_NAME = "router.db";

	private static final int DATABASE_VERSION = 1;

	/**
	 * Identity maps of the column names the query builder accepts for each table; filled in the
	 * static block.
	 */
	private static HashMap<String, String> sDownloadListProjectionMap;

	private static HashMap<String, String> sUploadListProjectionMap;

	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	/**
	 * Shared by the provider methods and every static helper; null until onCreate runs, so a
	 * static call before then fails.
	 */
	private static DatabaseHelper dataBaseHelper;

	/**
	 * Reads the column names of tableName by running a query capped at one row; the names come
	 * from the cursor even when the table is empty. Any exception is logged and the method returns
	 * null instead of a list.
	 */
	public static List<String> getColumns(SQLiteDatabase db, String tableName) {
		Cursor cursor = null;
		List<String> columns = null;
		try {

			cursor = db.rawQuery("select * from " + tableName + " limit 1", null);
			if (null != cursor) {
				columns = new ArrayList<String>(Arrays.asList(cursor.getColumnNames()));
			}

		} catch (Exception e) {
			Log.v(tableName, e.getMessage(), e);
			e.printStackTrace();

		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return columns;
	}

	/**
	 * Concatenates the list with delim between items only, e.g. ["a","b","c"] with "," gives
	 * "a,b,c", and an empty list gives "".
	 */
	public static String join(List<String> list, String delim) {
		StringBuilder buf = new StringBuilder();
		int num = list.size();
		for (int i = 0; i < num; i++) {
			if (i != 0) {
				buf.append(delim);
			}
			buf.append(list.get(i));

		}
		return buf.toString();
	}

	/**
	 * Deletes rows from the table chosen by the URI and notifies observers of that URI; an unknown
	 * URI throws before anything is deleted.
	 */
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case DOWNLOADLIST:
			count = db.delete(DOWNLOADLIST_TABLE, where, whereArgs);
			break;

		case DOWNLOADLIST_ID:
			// Segment 0 is the table path and segment 1 the id; the "#" pattern only matches
			// digits, so this is numeric.
			String downloadItemId = uri.getPathSegments().get(1);
			// The caller's where is wrapped in brackets and ANDed onto the id test, e.g. id 5 with
			// "itemStatus=?" becomes "_id=5 AND (itemStatus=?)", so an OR in where cannot reach
			// other rows.
			count = db.delete(DOWNLOADLIST_TABLE,
					"_id" + "=" + downloadItemId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;

		case UPLOADLIST:
			count = db.delete(UPLOADLIST_TABLE, where, whereArgs);
			break;

		case UPLOADLIST_ID:
			String uploadItemId = uri.getPathSegments().get(1);
			count = db.delete(UPLOADLIST_TABLE,
					"_id" + "=" + uploadItemId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);

			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Fires for both table and single-row URIs, whether or not count is zero.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case DOWNLOADLIST:
			return "vnd.android.cursor.dir/vnd.huawei.downloaditem";

		case DOWNLOADLIST_ID:
			return "vnd.android.cursor.item/vnd.huawei.downloaditem";

		case UPLOADLIST:
			return "vnd.android.cursor.dir/vnd.huawei.uploaditem";

		case UPLOADLIST_ID:
			return "vnd.android.cursor.item/vnd.huawei.uploaditem";

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] initialValues) {
		// The switch holds only a default branch, so every URI, matched or not, ends in
		// IllegalArgumentException.
		switch (sUriMatcher.match(uri)) {
				default:
					throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		Uri rowUri = null;
		switch (sUriMatcher.match(uri)) {
		case DOWNLOADLIST: {
			rowUri = insertDownloadList(uri, initialValues);
			break;
		}

		case UPLOADLIST: {
			rowUri = insertUploadList(uri, initialValues);
			break;
		}

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return rowUri;
	}

	/**
	 * Inserts one upload row and returns its row URI, built from RouterDisk's upload content URI.
	 * Null values return null without opening the database.
	 */
	private Uri insertUploadList(Uri uri, ContentValues initialValues) {
		if (sUriMatcher.match(uri) != UPLOADLIST) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (initialValues == null) {
			return null;
		}
		ContentValues values = initialValues;

		SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
		// "itemName" is passed as the null-column hack so that an empty ContentValues still yields
		// a valid INSERT.
		long rowId = db.insert(UPLOADLIST_TABLE, "itemName", values);

		// SQLiteDatabase.insert returns -1 on failure; any id that is not positive is reported as
		// an SQLException.
		if (rowId > 0) {
			Uri rowUri = ContentUris.withAppendedId(RouterDisk.UpLoadDBItem.CONTENT_URI, rowId);
			// Observers are notified on the new row's URI rather than the table URI the caller
			// passed.
			getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	/**
	 * Same flow as insertUploadList, for the download table and RouterDisk's download content URI.
	 */
	private Uri insertDownloadList(Uri uri, ContentValues initialValues) {
		if (sUriMatcher.match(uri) != DOWNLOADLIST) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (initialValues == null) {
			return null;
		}
		ContentValues values = initialValues;

		SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
		long rowId = db.insert(DOWNLOADLIST_TABLE, "itemName", values);

		if (rowId > 0) {
			Uri rowUri = ContentUris.withAppendedId(RouterDisk.DownloadDBItem.CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		dataBaseHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (sUriMatcher.match(uri)) {
		case DOWNLOADLIST:
			qb.setTables(DOWNLOADLIST_TABLE);
			// Requested columns are resolved through this map; a null projection selects every
			// mapped column.
			qb.setProjectionMap(sDownloadListProjectionMap);
			break;

		case DOWNLOADLIST_ID:
			qb.setTables(DOWNLOADLIST_TABLE);
			qb.setProjectionMap(sDownloadListProjectionMap);
			qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
			break;

		case UPLOADLIST:
			qb.setTables(UPLOADLIST_TABLE);
			qb.setProjectionMap(sUploadListProjectionMap);
			break;

		case UPLOADLIST_ID:
			qb.setTables(UPLOADLIST_TABLE);
			qb.setProjectionMap(sUploadListProjectionMap);
			qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		String orderBy;
		// Whole-table queries default to newest first by their time column when no sortOrder is
		// given; single-row queries pass null, leaving SQLite's order.
		switch (sUriMatcher.match(uri)) {
		case DOWNLOADLIST:
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "downloadTime DESC";
			} else {
				orderBy = sortOrder;
			}
			break;

		case UPLOADLIST:
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "uploadTime DESC";
			} else {
				orderBy = sortOrder;
			}
			break;

		default:
			orderBy = null;
			break;
		}

		SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
		// Ties the cursor to the request URI so that notifyChange calls from insert, update or
		// delete reach it.
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case DOWNLOADLIST:
			count = db.update(DOWNLOADLIST_TABLE, values, where, whereArgs);
			break;

		case DOWNLOADLIST_ID:
			String downloadListId = uri.getPathSegments().get(1);
			count = db.update(DOWNLOADLIST_TABLE, values,
					"_id" + "=" + downloadListId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;

		case UPLOADLIST:
			count = db.update(UPLOADLIST_TABLE, values, where, whereArgs);
			break;

		case UPLOADLIST_ID:
			String uploadListId = uri.getPathSegments().get(1);
			count = db.update(UPLOADLIST_TABLE, values,
					"_id" + "=" + uploadListId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	static {
		// Registers the provider authority with two paths per table; "#" accepts one numeric
		// segment, so "downloaditem/abc" gives NO_MATCH and later an IllegalArgumentException.
		sUriMatcher.addURI("com.huawei.dbank.v7.provider.router", "downloaditem", DOWNLOADLIST);
		sUriMatcher.addURI("com.huawei.dbank.v7.provider.router", "downloaditem/#", DOWNLOADLIST_ID);

		sUriMatcher.addURI("com.huawei.dbank.v7.provider.router", "uploaditem", UPLOADLIST);
		sUriMatcher.addURI("com.huawei.dbank.v7.provider.router", "uploaditem/#", UPLOADLIST_ID);

		// Every key maps to itself, so the map limits which columns can be requested without
		// renaming any.
		sDownloadListProjectionMap = new HashMap<String, String>();
		sDownloadListProjectionMap.put("_id", "_id");
		sDownloadListProjectionMap.put("itemName", "itemName");
		sDownloadListProjectionMap.put("userName", "userName");
		sDownloadListProjectionMap.put("downloadURL", "downloadURL");
		sDownloadListProjectionMap.put("savePath", "savePath");
		sDownloadListProjectionMap.put("saveName", "saveName");
		sDownloadListProjectionMap.put("itemSize", "itemSize");
		sDownloadListProjectionMap.put("itemStatus", "itemStatus");
		sDownloadListProjectionMap.put("downloadTime", "downloadTime");
		sDownloadListProjectionMap.put("downloadDate", "downloadDate");
		sDownloadListProjectionMap.put("fileThumbnailPath", "fileThumbnailPath");
		sDownloadListProjectionMap.put("filePath", "filePath");
		sDownloadListProjectionMap.put("fromWhere", "fromWhere");
		sDownloadListProjectionMap.put("fileMD5", "fileMD5");
		sDownloadListProjectionMap.put("data1", "data1");
		sDownloadListProjectionMap.put("data2", "data2");
		sDownloadListProjectionMap.put("data3", "data3");
		sDownloadListProjectionMap.put("data4", "data4");
		sDownloadListProjectionMap.put("data5", "data5");

		sUploadListProjectionMap = new HashMap<String, String>();
		sUploadListProjectionMap.put("_id", "_id");
		sUploadListProjectionMap.put("itemName", "itemName");
		sUploadListProjectionMap.put("userName", "userName");
		sUploadListProjectionMap.put("uploadPath", "uploadPath");
		sUploadListProjectionMap.put("filePath", "filePath");
		sUploadListProjectionMap.put("itemSize", "itemSize");
		sUploadListProjectionMap.put("itemStatus", "itemStatus");
		sUploadListProjectionMap.put("uploadTime", "uploadTime");
		sUploadListProjectionMap.put("uploadDate", "uploadDate");
		sUploadListProjectionMap.put("fileType", "fileType");
		sUploadListProjectionMap.put("saveName", "saveName");
		sUploadListProjectionMap.put("uploadLength", "uploadLength");
		sUploadListProjectionMap.put("rootfs", "rootfs");
		sUploadListProjectionMap.put("data1", "data1");
		sUploadListProjectionMap.put("data2", "data2");
		sUploadListProjectionMap.put("data3", "data3");
		sUploadListProjectionMap.put("data4", "data4");
		sUploadListProjectionMap.put("data5", "data5");
		sUploadListProjectionMap.put("groupId", "groupId");

	}

	/**
	 * Creates both tables on the first open of router.db; the projection maps above list the same
	 * columns.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			// A null CursorFactory gives the default cursor.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.v(RouterDiskProvider.TAG, "create database");

			db.execSQL("CREATE TABLE downloadlist ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "itemName TEXT,"
					+ "userName TEXT,"
					+ "downloadURL TEXT,"
					+ "savePath TEXT,"
					+ "saveName TEXT,"
					+ "itemSize TEXT,"
					+ "filePath TEXT,"
					+ "fromWhere TEXT,"
					+ "fileMD5 TEXT,"
					+ "downloadTime TEXT,"
					+ "downloadDate TEXT,"
					+ "fileThumbnailPath TEXT,"
					+ "itemStatus INTEGER,"
					+ "data1 TEXT,"
					+ "data2 TEXT,"
					+ "data3 TEXT,"
					+ "data4 TEXT,"
					+ "data5 TEXT"
					+ ");");

			// Unlike downloadlist, itemSize, uploadLength, fileType, data1 and groupId are INTEGER
			// here, so quoted numbers written by the SQL helpers are stored as integers through
			// SQLite type affinity.
			db.execSQL("CREATE TABLE uploadlist ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "itemName TEXT,"
					+ "userName TEXT,"
					+ "uploadPath TEXT,"
					+ "itemSize INTEGER,"
					+ "filePath TEXT,"
					+ "saveName TEXT,"
					+ "uploadLength INTEGER,"
					+ "uploadTime TEXT,"
					+ "uploadDate TEXT,"
					+ "fileType INTEGER,"
					+ "rootfs TEXT,"
					+ "itemStatus INTEGER,"
					+ "data1 INTEGER,"
					+ "data2 TEXT,"
					+ "data3 TEXT,"
					+ "data4 TEXT,"
					+ "data5 TEXT,"
					+ "groupId INTEGER"
					+ ");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.v(RouterDiskProvider.TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
					+ ", which will destroy all old data");
		}

	}

	/**
	 * Runs one raw statement and returns false instead of throwing on SQLException. The batch
	 * helpers ignore that result, so a failed row is logged and the loop goes on. SQLiteOpenHelper
	 * hands back its cached database here, which is why these statements join a transaction opened
	 * on the writable database.
	 */
	public static boolean excuteSQL(String sql) {
		boolean isSuccess = true;
		try {
			SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.e("excuteSQL failed:", e.toString());
			isSuccess = false;
		}
		return isSuccess;
	}

	// 转义单引号，使值可以拼接进SQL字符串常量
	private static String escapeSql(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 *
	 * 调用SQLiteDatabase.beginTransaction()方法
	 */
	public static void beginTransaction() {
		SQLiteDatabase mDatabase = dataBaseHelper.getWritableDatabase();
		mDatabase.beginTransaction();
	}

	/**
	 *
	 * 调用SQLiteDatabase.setTransactionSuccessful()方法
	 */
	public static void setTransactionSuccessful() {
		SQLiteDatabase mDatabase = dataBaseHelper.getWritableDatabase();
		mDatabase.setTransactionSuccessful();
	}

	/**
	 *
	 * 调用SQLiteDatabase.endTransaction()方法
	 */
	public static void endTransaction() {
		SQLiteDatabase mDatabase = dataBaseHelper.getWritableDatabase();
		mDatabase.endTransaction();
	}

	/**
	 * Inserts recsNew and then updates recsOld by their id, in one transaction. Any exception,
	 * such as a null list, is logged and not rethrown, and the finally block still ends the
	 * transaction.
	 */
	public static void updateRecordsDatabase(List<UploadManagerDataDefine.UploadRecord> recsNew,
			List<UploadManagerDataDefine.UploadRecord> recsOld) {
		try {
			SQLiteDatabase mDatabase = dataBaseHelper.getWritableDatabase();
			mDatabase.beginTransaction();

			try {
				// 增加数据库记录
				insertUploadRecordsInDatabase(recsNew);
				// 更新数据库记录
				updateUploadRecordsInDatabase(recsOld);

				mDatabase.setTransactionSuccessful();
			} finally {
				mDatabase.endTransaction();
			}

		} catch (Exception e) {

			Log.e("update manager model", "updateRecordsDatabase():" + e.toString());
		}
	}

	/**
	 * Splits the remote path at its last '/', e.g. netPath "/a/b/f.txt" gives directory "/a/b/"
	 * and name "f.txt". With no '/', the name is the whole path and the directory is "". The bare
	 * local file name becomes itemName.
	 */
	private static void insertUpLoadDBItem(UploadManagerDataDefine.UploadRecord recOld) {
		String localName = recOld.localPath.substring(recOld.localPath.lastIndexOf("/") + 1);
		String strNetPath = recOld.netPath.substring(recOld.netPath.lastIndexOf("/") + 1);
		String strNetDir = recOld.netPath.substring(0, recOld.netPath.lastIndexOf("/") + 1);

		String strsql = "insert into uploadlist ("
				+ "itemName,"
				+ "userName,"
				+ "uploadPath,"
				+ "filePath,"
				+ "itemSize,"
				+ "itemStatus,"
				+ "uploadTime,"
				+ "uploadDate,"
				+ "saveName,"
				+ "uploadLength,"
				+ "rootfs,"
				+ "data1)"
				+ "values(" + "'" + escapeSql(localName)
				+ "','" + escapeSql(recOld.userName)
				+ "','" + escapeSql(strNetDir)
				+ "','" + escapeSql(recOld.localPath)
				+ "','" + recOld.fileSize
				+ "','" + (recOld.status + (recOld.isEdit ? 10 : 0))
				+ "','" + escapeSql(recOld.uploadTime)
				+ "','" + escapeSql(recOld.uploadDate)
				+ "','" + escapeSql(strNetPath)
				+ "','" + recOld.uploadLength
				+ "','" + "/Netdisk/"
				+ "','" + recOld.partSuccessLength
				+ "')";

		excuteSQL(strsql);
	}

	/**
	 * Rewrites every column that insertUpLoadDBItem sets on the row whose _id equals recOld.id,
	 * splitting the paths the same way.
	 */
	private static void updateUpLoadDBItem(UploadManagerDataDefine.UploadRecord recOld) {
		String localName = recOld.localPath.substring(recOld.localPath.lastIndexOf("/") + 1);
		String strNetPath = recOld.netPath.substring(recOld.netPath.lastIndexOf("/") + 1);
		String strNetDir = recOld.netPath.substring(0, recOld.netPath.lastIndexOf("/") + 1);

		String strSql = "update uploadlist set "
				+ "itemName = '" + escapeSql(localName)
				+ "', userName = '" + escapeSql(recOld.userName)
				+ "', uploadPath = '" + escapeSql(strNetDir)
				+ "', filePath = '" + escapeSql(recOld.localPath)
				+ "', itemSize = '" + recOld.fileSize
				+ "', itemStatus = '" + (recOld.isEdit ? (recOld.status + 10) : recOld.status)
				+ "', uploadTime = '" + escapeSql(recOld.uploadTime)
				+ "', uploadDate = '" + escapeSql(recOld.uploadDate)
				+ "', saveName = '" + escapeSql(strNetPath)
				+ "', uploadLength = '" + recOld.uploadLength
				+ "', rootfs = '" + "/Netdisk/"
				+ "', data1 = '" + recOld.partSuccessLength
				+ "' where _id = " + recOld.id;

		excuteSQL(strSql);
	}

	private static void updateUploadRecordsInDatabase(List<UploadManagerDataDefine.UploadRecord> recsOld) {
		// Each record gets its own statement via excuteSQL; none of them opens a transaction of
		// its own.
		for (UploadManagerDataDefine.UploadRecord d : recsOld) {
			updateUpLoadDBItem(d);

		}
	}

	// 批量更新下载状态
	public static void updateDownloadRecordsStatusInDatabase(List<DownloadItem> recsOld) {
		try {
			SQLiteDatabase mDatabase = dataBaseHelper.getWritableDatabase();
			mDatabase.beginTransaction();

			// A row that fails in excuteSQL does not stop the loop, and the transaction is still
			// marked successful.
			for (DownloadItem d : recsOld) {
				updateDownloadDBItemStatus(d);
			}

			try {
				mDatabase.setTransactionSuccessful();
			} finally {
				mDatabase.endTransaction();
			}

		} catch (Exception e) {

			Log.e("update download records", "updateDownloadRecordsInDatabase():" + e.toString());
		}
	}

	private static void updateDownloadDBItemStatus(DownloadItem recOld) {
		// Matches by _id alone, with no userName check, unlike updateDownloadDBItemStatusAndWifi.
		String strSql = "update downloadlist set "
				+ "itemStatus = '" + recOld.status
				+ "' where _id = " + recOld.id;

		excuteSQL(strSql);
	}

	// 批量删除下载记录
	public static void deleteDownloadRecordsInDatabase(List<DownloadItem> recsOld) {
		try {
			SQLiteDatabase mDatabase = dataBaseHelper.getWritableDatabase();
			mDatabase.beginTransaction();

			for (DownloadItem d : recsOld) {
				deleteDownloadDBItem(d);
			}

			try {
				mDatabase.setTransactionSuccessful();
			} finally {
				mDatabase.endTransaction();
			}

		} catch (Exception e) {

			Log.e("update download records", "updateDownloadRecordsInDatabase():" + e.toString());
		}
	}

	private static void deleteDownloadDBItem(DownloadItem recOld) {
		// Only the id decides which row goes; every other field of recOld is ignored.
		String strSql = "delete from downloadlist  where _id = " + recOld.id;

		excuteSQL(strSql);
	}

	// 需要更新的只有下载的状态及是否可以在流量下载
	public static void updateDownloadRecordsStatusAndWifiInDatabase(List<DownloadItem> recsOld) {
		try {
			SQLiteDatabase mDatabase = dataBaseHelper.getWritableDatabase();
			mDatabase.beginTransaction();

			for (DownloadItem d : recsOld) {
				updateDownloadDBItemStatusAndWifi(d);
			}

			try {
				mDatabase.setTransactionSuccessful();
			} finally {
				mDatabase.endTransaction();
			}

		} catch (Exception e) {

			Log.e("update download records", "updateDownloadRecordsStatusAndWifiInDatabase():" + e.toString());
		}
	}

	private static void updateDownloadDBItemStatusAndWifi(DownloadItem recOld) {
		String strSql = "update downloadlist set "
				+ "itemStatus = '" + recOld.status
				+ "' , data1 = '" + (recOld.anyNetwork ? 1 : 0)
				+ "' where _id = " + recOld.id
				+ " and userName ='" + escapeSql(FusionField.UID) + "'";

		excuteSQL(strSql);
	}

	/**
	 * Inserts each item as a new row in one transaction; _id is left out, so SQLite assigns it.
	 */
	public static void insertDownloadRecordsInDatabase(List<DownloadItem> recsOld) {
		try {
			SQLiteDatabase mDatabase = dataBaseHelper.getWritableDatabase();
			mDatabase.beginTransaction();

			for (DownloadItem d : recsOld) {
				insertDownloadDBItem(d);
			}

			try {
				mDatabase.setTransactionSuccessful();
			} finally {
				mDatabase.endTransaction();
			}

		} catch (Exception e) {

			Log.e("update download records", "updateDownloadRecordsStatusAndWifiInDatabase():" + e.toString());
		}
	}

	/**
	 * A null url, fileMD5 or fileDownTime is written as "" instead of the text "null"; the other
	 * string fields get no such substitution. downloadDate and fileThumbnailPath are not set here.
	 */
	private static void insertDownloadDBItem(DownloadItem recNew) {
		String strSql = "insert into downloadlist ("
				+ "itemName,"
				+ "userName,"
				+ "downloadURL,"
				+ "savePath,"
				+ "saveName,"
				+ "itemSize,"
				+ "filePath,"
				+ "fromWhere,"
				+ "fileMD5,"
				+ "downloadTime,"
				+ "itemStatus,"
				+ "data1)"
				+ "values(" + "'" + escapeSql(recNew.fileName)
				+ "','" + escapeSql(recNew.userName)
				+ "','" + escapeSql(recNew.url == null ? "" : recNew.url)
				+ "','" + escapeSql(recNew.savePath)
				+ "','" + escapeSql(recNew.saveName)
				+ "','" + recNew.fileSize
				+ "','" + escapeSql(recNew.filePath)
				+ "','" + escapeSql(recNew.from)
				+ "','" + escapeSql(recNew.fileMD5 == null ? "" : recNew.fileMD5)
				+ "','" + escapeSql(recNew.fileDownTime == null ? "" : recNew.fileDownTime)
				+ "','" + recNew.status
				+ "','" + (recNew.anyNetwork ? 1 : 0)
				+ "')";

		excuteSQL(strSql);
	}

	/**
	 * Writes no transaction of its own; updateRecordsDatabase, its one caller shown, wraps it in
	 * one.
	 */
	private static void insertUploadRecordsInDatabase(List<UploadManagerDataDefine.UploadRecord> recsNew) {
		for (UploadManagerDataDefine.UploadRecord d : recsNew) {
			insertUpLoadDBItem(d);

		}
	}

}
