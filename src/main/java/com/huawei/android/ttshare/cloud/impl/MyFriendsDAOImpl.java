/*
 * Stores and queries friends' share entries in the MyFriendsInof table. Each method opens the
 * database through its own CloudSqliteHelper, runs one query or statement, and closes the cursor
 * and database in finally. Exceptions are logged and swallowed, so callers receive defaults:
 * false, 0, or an empty list. insertFriendsInfo calls hasFriendName first, so adding a friend name
 * that already exists reports success without writing a second row.
 */
package com.huawei.android.ttshare.cloud.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.huawei.android.ttshare.cloud.CloudSqliteHelper;
import com.huawei.android.ttshare.cloud.DBConstants.MY_FRIENDS_INFO;
import com.huawei.android.ttshare.cloud.intf.MyFriendsDAO;
import com.huawei.android.ttshare.info.ShareNoticeInfo;
import com.huawei.android.ttshare.util.DebugLog;

import java.util.ArrayList;

public class MyFriendsDAOImpl implements MyFriendsDAO {

    private static final String TAG = "IShare.Cloud.MyFriendsDAOImpl";

    private CloudSqliteHelper sqliteHelper = null;

    public MyFriendsDAOImpl(Context cxt) {
        sqliteHelper = new CloudSqliteHelper(cxt);
    }

    @Override
    public boolean insertFriendsInfo(String friendName, String sharePath, String displayName) {
        long id = 0;
        // Deduplicates on friend name only; an existing name keeps its old share path and display
        // name.
        if (!hasFriendName(friendName))
        {
            // This connection is opened only after hasFriendName has already opened and closed its
            // own.
            SQLiteDatabase dbReadable = sqliteHelper.getWritableDatabase();

            try {
                ContentValues cv = new ContentValues();
                cv.put(MY_FRIENDS_INFO._FRIEND_NAME, friendName);
                cv.put(MY_FRIENDS_INFO._SHARE_PATH, sharePath);
                cv.put(MY_FRIENDS_INFO._DISPLAY_NAME, displayName);

                id = dbReadable.insert(MY_FRIENDS_INFO.TABLE_NAME, null, cv);
            } catch (Exception exp) {
                DebugLog.e(TAG, "" + exp);
            }
            finally
            {
                if (dbReadable != null)
                {
                    dbReadable.close();
                }
            }
            DebugLog.i(TAG, "if insert FriendsInfo success:" + (-1 != id ));
            // SQLiteDatabase.insert returns -1 on failure and the new row ID otherwise, so this
            // returns false only when the insert reports -1.
            return -1 != id;
        }
        // Reached when the name already exists; the caller sees the same true as for a fresh
        // insert.
        return true;
    }

    @Override
    public boolean hasFriendName(String friendName) {
        SQLiteDatabase dbReadable = sqliteHelper.getWritableDatabase();
        Cursor cursor = null;

        boolean result = false;

        try {
            // Binds the name as a selection argument, so quotes in the name do not change the SQL.
            cursor = dbReadable.query(MY_FRIENDS_INFO.TABLE_NAME, null,
                    MY_FRIENDS_INFO._FRIEND_NAME + "=?", new String[] {
                        friendName
                    }, null, null, null);

            if (cursor != null && cursor.getCount() > 0)
            {
                result = true;
            }
            else
            {
                result = false;
            }
        } catch (Exception exp) {
            // An exception leaves result false, so a query failure reads as not found.
            DebugLog.e(TAG, "" + exp);
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
            if (dbReadable != null)
            {
                dbReadable.close();
            }
        }

        DebugLog.i(TAG, "if has friend " + friendName + ":" + result);
        return result;
    }


    @Override
    public void deleteFriendInfo() {
        SQLiteDatabase dbReadable = sqliteHelper.getWritableDatabase();
        try {
            // A null where clause deletes every row in the table.
            dbReadable.delete(MY_FRIENDS_INFO.TABLE_NAME, null, null);
        } catch (Exception exp) {
            DebugLog.e(TAG, "" + exp);
        }
        finally
        {
            if (dbReadable != null)
            {
                dbReadable.close();
            }
        }


    }

    @Override
    public ArrayList<ShareNoticeInfo> queryAllShareName() {
        ArrayList<ShareNoticeInfo> shareNoticeInfoList = new ArrayList<ShareNoticeInfo>();
        SQLiteDatabase dbReadable = sqliteHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = dbReadable.query(MY_FRIENDS_INFO.TABLE_NAME, null, null, null, null, null,
                    null);
            while (cursor.moveToNext()) {
                ShareNoticeInfo shareNoticeInfo = new ShareNoticeInfo();
                // Positions 1 to 3 follow the CREATE statement order: friend name, share path,
                // display name. The friend name is stored as the share name.
                shareNoticeInfo.setShareName(cursor.getString(1));
                shareNoticeInfo.setSharePath(cursor.getString(2));
                shareNoticeInfo.setDisplayName(cursor.getString(3));
                shareNoticeInfoList.add(shareNoticeInfo);
            }
        } catch (Exception exp) {
            DebugLog.e(TAG, "" + exp);
        } finally {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
            if (dbReadable != null)
            {
                dbReadable.close();
            }
        }
        return shareNoticeInfoList;
    }

    @Override
    public void deleteFriendInfoByFriendName(String friendName) {
        SQLiteDatabase dbReadable = sqliteHelper.getWritableDatabase();
        try {
            // Removes every row whose friend name equals the argument; a name with no rows deletes
            // nothing.
            dbReadable.delete(MY_FRIENDS_INFO.TABLE_NAME, MY_FRIENDS_INFO._FRIEND_NAME + "=?",
                    new String[] {
                        friendName
                    });
        } catch (Exception exp) {
            DebugLog.e(TAG, "" + exp);
        }
        finally
        {
            if (dbReadable != null)
            {
                dbReadable.close();
            }
        }
    }

    @Override
    public int getFriendInfoCount() {
        SQLiteDatabase dbReadable = sqliteHelper.getWritableDatabase();
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = dbReadable.query(MY_FRIENDS_INFO.TABLE_NAME, null, null, null, null, null, null);
            // Counts rows through the cursor over all rows; stays 0 when the query throws.
            count = cursor.getCount();
        } catch (Exception exp) {
            DebugLog.e(TAG, "" + exp);
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
            if (dbReadable != null)
            {
                dbReadable.close();
            }
        }
        DebugLog.i(TAG, "share info count is :" + count);
        return count;
    }

}
