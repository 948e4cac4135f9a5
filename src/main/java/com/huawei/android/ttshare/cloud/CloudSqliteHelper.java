/*
 * Creates and versions the SQLite database that backs the cloud feature. It holds four tables:
 * saved login credentials, friends' shares, uploaded images, and shared content. Table and column
 * names come from DBConstants, and the DAO classes open connections through this helper.
 */
package com.huawei.android.ttshare.cloud;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.huawei.android.ttshare.cloud.DBConstants.MY_FRIENDS_INFO;
import com.huawei.android.ttshare.cloud.DBConstants.MY_USER_INFO;
import com.huawei.android.ttshare.cloud.DBConstants.Share;
import com.huawei.android.ttshare.cloud.DBConstants.UPLOAD_CLOUD;

public class CloudSqliteHelper extends SQLiteOpenHelper {

    /**
     * Per-user login row; the remember flag defaults to 0 when an insert leaves it out.
     */
    private static final String createIsLoginSql = "create table " + MY_USER_INFO.TABLE_NAME
            + "("
            + MY_USER_INFO._ID
            + " integer primary key autoincrement,"
            + MY_USER_INFO._USER_NAME
            + " text,"
            + MY_USER_INFO._PASS_WORD
            + " text,"
            + MY_USER_INFO._IS_REMEMBER
            + " integer DEFAULT 0)";

    /**
     * Column order matters, because MyFriendsDAOImpl reads columns by position: _id at 0, friend
     * name at 1, share path at 2, display name at 3.
     */
    private static final String createMyFriendsSQL = "create table "
            + MY_FRIENDS_INFO.TABLE_NAME
            + "("
            + MY_FRIENDS_INFO._ID
            + " integer primary key autoincrement,"
            + MY_FRIENDS_INFO._FRIEND_NAME
            + " text,"
            + MY_FRIENDS_INFO._SHARE_PATH
            + " text,"
            + MY_FRIENDS_INFO._DISPLAY_NAME + " text)";

    /**
     * Column order matters, because UpLoadDAOImpl reads the folder by position: _id at 0, user
     * name at 1, image path at 2, folder at 3.
     */
    private static final String CREATEUPLOADSQL = "create table "
            + UPLOAD_CLOUD.TABLE_NAME
            + "("
            + UPLOAD_CLOUD._ID
            + " integer primary key autoincrement,"
            + UPLOAD_CLOUD._USER_NAME
            + " text,"
            + UPLOAD_CLOUD._IMAGE_PATH
            + " text,"
            + UPLOAD_CLOUD._IMAGE_FOLDER
            + " text)";
    
    private static final String CREATESHARECONTENTSQL = "create table "
            + Share.TABLE_NAME
            + "("
            + Share._ID
            + " integer primary key autoincrement,"
            + Share._RECEIVER_NAME
            + " text,"
            + Share._SHARE_NAME
            + " text,"
            + Share._SHARE_PATH
            + " text)";

    public CloudSqliteHelper(Context context) {
        // Raising DBConstants.DB_VERSION makes SQLiteOpenHelper call onUpgrade the next time an
        // existing database is opened.
        super(context, DBConstants.DATABASE_NAME, null, DBConstants.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createIsLoginSql);
        db.execSQL(createMyFriendsSQL);
        db.execSQL(CREATEUPLOADSQL);
        db.execSQL(CREATESHARECONTENTSQL);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops all four tables whatever the old and new versions are, so an upgrade deletes all
        // stored data before onCreate rebuilds empty tables.
        db.execSQL("drop table if exists " + MY_USER_INFO.TABLE_NAME);
        db.execSQL("drop table if exists " + MY_FRIENDS_INFO.TABLE_NAME);
        db.execSQL("drop table if exists " + UPLOAD_CLOUD.TABLE_NAME);
        db.execSQL("drop table if exists " + Share.TABLE_NAME);
        onCreate(db);
    }

}
