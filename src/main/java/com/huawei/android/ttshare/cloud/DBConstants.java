/*
 * Holds the names shared by CloudSqliteHelper and the DAO classes: the database file name, the
 * schema version, and, for each of the four tables, its table name and column names. Changing a
 * string here renames the table or column in new databases only, because onCreate runs only once
 * per database unless the version is raised.
 */
package com.huawei.android.ttshare.cloud;

public class DBConstants {

    public final static String DATABASE_NAME = "ttshare_cloud.db";

    /**
     * Passed to SQLiteOpenHelper; increasing it triggers CloudSqliteHelper.onUpgrade, which drops
     * every table.
     */
    public final static int DB_VERSION = 1;

    public static class MY_USER_INFO
    {
        public final static String TABLE_NAME = "MyUserInof";

        public final static String _ID = "_id";

        public final static String _USER_NAME = "_user_name";

        public final static String _PASS_WORD = "_user_password";

        public final static String _IS_REMEMBER = "_is_remember_password";

    }

    public static class MY_FRIENDS_INFO
    {
        public final static String TABLE_NAME = "MyFriendsInof";

        public final static String _ID = "_id";

        public final static String _FRIEND_NAME = "_friend_name";

        public final static String _SHARE_PATH = "_share_path";

        public final static String _DISPLAY_NAME = "_display_name";

    }

    public static class UPLOAD_CLOUD
    {
        public final static String TABLE_NAME = "_UPLOADED_IMAGE";

        public final static String _USER_NAME = "_user_name";

        public final static String _IMAGE_PATH = "_image_path";

        public final static String _IMAGE_FOLDER = "_image_folder";

        public final static String _ID = "_id";

    }
    
    /**
     * Declared as an inner class, unlike the other three; its fields are compile-time constants,
     * so they are still reachable as Share.TABLE_NAME without an instance.
     */
    public class Share
    {
        public final static String TABLE_NAME = "_SHARE_CONTENT";

        public final static String _RECEIVER_NAME = "_receiver_name";

        public final static String _SHARE_NAME = "_share_name";
        
        public final static String _SHARE_PATH = "_share_path";

        public final static String _ID = "_id";

    }
}
