/*
 * Defines the SQLite schema for a local media catalogue and creates it when the database file is
 * first opened. Six tables are built: Device, Folder, Image, Video, Audio and AudioHistory. Folder
 * and the media tables carry a device_id column, and their unique constraints pair an identifier
 * with that device_id. SQLiteOpenHelper opens the file and calls onCreate or onUpgrade according
 * to the stored schema version.
 */
package com.huawei.android.ttshare.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.huawei.android.ttshare.util.DebugLog;

public class DatabaseHelper extends SQLiteOpenHelper{
	private static final String TAG = "IShare.DB";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file. A new file gets
	 * onCreate; raising this value sends existing files to onUpgrade instead.
	 */
	private static final int DATABASE_VERSION = 1; 
	private static final String DATABASE_NAME = "AirShare.db";
	/**
	 * The device_id column is separate from the autoincrement _id, so code looking up a device
	 * must say which of the two it means.
	 */
	private static final String createDeviceSql = 
			"create table Device(" +
			"_id integer primary key autoincrement," +
			"device_id integer," +
			"_display_name text, device_type integer)";

	/**
	 * The unique pair lets the same folder_id exist once per device. Inserting the same pair again
	 * fails under SQLite's default conflict handling unless the insert names another conflict
	 * rule.
	 */
	private static final String createFolderSql = 
			"create table Folder(" +
			"_id integer primary key autoincrement," +
			"folder_id text," +
			"_display_name text," +
			"operateType integer DEFAULT 0," +
			"parent_id text," +
			"device_id integer," +
			"UNIQUE (folder_id, device_id))";
	
	/**
	 * Image rows are unique per (item_id, device_id), so the same item id may repeat across
	 * devices.
	 */
	private static final String createImageSql = 
			"create table Image(" +
			"_id integer primary key autoincrement," +
			"item_id text," +
			"_data text," +
			"_size integer," +
			"_display_name text," +
			"mime_type text," +
			"title text," +
			"date_created text," +
			"date_added integer," +
			"date_modified integer," +
			"description text," +
			"picasa_id text," +
			"isprivate integer," +
			"latitude double," +
			"longitude double," +
			"datetaken integer," +
			"orientation integer," +
			"mini_thumb_magic integer," +
			"bucket_id text," +
			"bucket_display_name text," +
			"parent_id text," +
			"device_id integer," +
			"ref_id text," +
			"albumart_uri text," +
			"upnp_class text," +
			"UNIQUE (item_id, device_id))";
	
	/**
	 * Besides the (item_id, device_id) pair, _display_name is unique across the whole table. Two
	 * videos with the same name from different devices therefore collide.
	 */
	private static final String createVideoSql = 
			"create table Video(" +
			"_id integer primary key autoincrement," +
			"item_id text," +
			"_data text," +
			"_size integer," +
			"_display_name text unique," +
			"mime_type text," +
			"title text," +
			"date_created text," +
			"date_added integer," +
			"date_modified integer," +
			"duration text," +
			"artist text," +
			"album text," +
			"resolution text," +
			"description text," +
			"isprivate integer," +
			"tags text," +
			"category text," +
			"language text," +
			"mini_thumb_data text," +
			"latitude double," +
			"longitude double," +
			"datetaken integer," +
			"mini_thumb_magic integer," +
			"bucket_id text," +
			"bucket_display_name text," +
			"bookmark integer," +
			"parent_id text," +
			"device_id integer," +
			"ref_id text," +
			"albumart_uri text," +
			"upnp_class text," +
			"UNIQUE (item_id, device_id))";

	/**
	 * Has the same uniqueness rules as Video: a per-device item_id plus a table-wide unique
	 * _display_name.
	 */
	private static final String createAudioSql = 
			"create table Audio(" +
			"_id integer primary key autoincrement," +
			"item_id text," +			
			"_data text," +
			"_size integer," +
			"_display_name text unique," +
			"mime_type text," +
			"title text," +
			"date_created text," +
			"date_added integer," +
			"date_modified integer," +
			"title_key text," +
			"duration text," +
			"artist_id integer," +
			"artist text," +
			"composer text," +
			"album_id integer," +
			"track integer," +
			"year integer," +
			"is_ringtone integer," +
			"is_music integer," +
			"is_alarm integer," +
			"is_notification integer," + 
			"is_podcast integer," +
			"bookmark integer," +
			"parent_id text," +   
			"device_id integer," +
			"ref_id text," +
			"albumart_uri text," +
			"upnp_class text," +
			"UNIQUE (item_id, device_id))";
	
	/**
	 * Keys history by file path (_data) per device rather than by item_id. Here _id is a plain
	 * integer primary key without autoincrement.
	 */
	private static final String createAudioHistorySql = 
			"create table AudioHistory(" +
			"_id integer primary key ," +
			"_data text," +
			"_size integer," +
			"_display_name text," +
			"mime_type text," +
			"title text," +
			"date_created text," +
			"date_added integer," +
			"date_modified integer," +
			"title_key text," +
			"duration text," +
			"artist_id integer," +
			"artist text," +
			"composer text," +
			"album_id integer," +
			"track integer," +
			"year integer," +
			"is_ringtone integer," +
			"is_music integer," +
			"is_alarm integer," +
			"is_notification integer," + 
			"is_podcast integer," +  
			"parent_id text," +   
			"device_id integer," +
			"ref_id text," +
			"albumart_uri text," +
			"upnp_class text," +
	        "UNIQUE (_data, device_id))";
	
	public DatabaseHelper(Context context)
	{
		// Passing null uses the default cursor factory.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All six CREATE statements run inside one transaction, which endTransaction closes.
		db.beginTransaction();
		db.setTransactionSuccessful();
		db.execSQL(createDeviceSql);
		db.execSQL(createFolderSql);
		db.execSQL(createImageSql);
		db.execSQL(createVideoSql);
		db.execSQL(createAudioSql);
		db.execSQL(createAudioHistorySql);
		db.endTransaction();	
	}

	/**
	 * Only writes one warning that includes both version numbers. No SQL runs here, so the
	 * existing tables stay as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DebugLog.w(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
	}

}
