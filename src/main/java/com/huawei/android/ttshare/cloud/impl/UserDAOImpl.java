/*
 * Keeps a user's name, password and remember-password flag in the SQLite table "MyUserInof",
 * reached through a CloudSqliteHelper, and reads them back by name. insertUserInfo acts as an
 * upsert: it asks hasUserInfoByName first and hands off to updateUserInfo when the name is already
 * stored, and inserts a new row otherwise. Every method opens a writable database from the shared
 * helper and closes it, along with any cursor, in a finally block, so no connection stays open
 * between calls. Exceptions raised inside the try blocks are logged rather than thrown.
 */
package com.huawei.android.ttshare.cloud.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.huawei.android.ttshare.cloud.CloudSqliteHelper;
import com.huawei.android.ttshare.cloud.intf.UserDAO;
import com.huawei.android.ttshare.util.DebugLog;

public class UserDAOImpl implements UserDAO
{
    private static final String TAG = "IShare.Cloud.UserDAOImpl";

    /**
     * Created once per DAO instance; each method gets a fresh database from it and closes that
     * database before returning.
     */
    private CloudSqliteHelper sqliteHelper = null;

    public UserDAOImpl(Context context)
    {
        sqliteHelper = new CloudSqliteHelper(context);
    }

    @Override
    public boolean insertUserInfo(String name, String password, int isRemember)
    {
        boolean isSuccess = true;
        // The existence check opens and closes its own database before this branch opens another,
        // so the check and the write use two separate connections.
        if (hasUserInfoByName(name))
        {
            isSuccess = updateUserInfo(name, password, isRemember);
        }
        else
        {
            SQLiteDatabase db = sqliteHelper.getWritableDatabase();
            long result = 0;
            try
            {
                ContentValues cv = new ContentValues();
                cv.put("_user_name", name);
                cv.put("_user_password", password);
                cv.put("_is_remember_password", isRemember);
                // SQLiteDatabase.insert returns the new row ID, or -1 when the insert fails, which
                // the check below relies on.
                result = db.insert("MyUserInof", null, cv);
            }
            catch (Exception exception)
            {
                DebugLog.e(TAG, "" + exception);
            }
            finally
            {
                // Closing in finally releases the connection even when building the values or
                // inserting throws.
                if (null != db)
                {
                    db.close();
                }
            }
            DebugLog.i(TAG, "if insert userInfo success:" + (-1L != result));
            if (-1L == result)
            {
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /*
     * query user name
     */
    @Override
    public boolean hasUserInfoByName(String name)
    {
        SQLiteDatabase db = sqliteHelper.getWritableDatabase();
        Cursor cursor = null;
        boolean isSuccess = false;
        try
        {
            cursor = db.query("MyUserInof", null, "_user_name=?",
                    new String[]{name}, null, null, null);
            // Any count above zero counts as found, so two rows with the same name still yield
            // true; no match yields false.
            if ((null != cursor) && (cursor.getCount() > 0))
            {
                isSuccess = true;
            }
            else
            {
                isSuccess = false;
            }
        }
        catch (Exception exception)
        {
            DebugLog.e(TAG, "" + exception);
        }
        finally
        {
            // The cursor is closed before the database it was read from.
            if ((null != cursor) && !cursor.isClosed())
            {
                cursor.close();
            }
            if (null != db)
            {
                db.close();
            }
        }
        DebugLog.i(TAG, "if has User " + name + ":" + isSuccess);
        return isSuccess;
    }

    @Override
    public boolean updateUserInfo(String name, String psw, int isRemember)
    {
        boolean isSuccess = true;
        SQLiteDatabase db = sqliteHelper.getWritableDatabase();
        int result = 0;
        try
        {
            ContentValues cv = new ContentValues();
            cv.put("_user_password", psw);
            cv.put("_is_remember_password", isRemember);
            // update returns the number of rows changed, so a name with no row gives 0 and the
            // method reports false instead of inserting.
            result = db.update("MyUserInof", cv, "_user_name=?",
                    new String[]{name});
        }
        catch (Exception exception)
        {
            DebugLog.e(TAG, "" + exception);
        }
        finally
        {
            if (null != db)
            {
                db.close();
            }
        }
        DebugLog.i(TAG, "updateUserInfo UserInfo: " + (result > 0));
        if (result <= 0)
        {
            isSuccess = false;
        }
        return isSuccess;
    }

    @Override
    public int queryIsRememberByName(String name)
    {
        SQLiteDatabase db = sqliteHelper.getWritableDatabase();
        Cursor cursor = null;
        int isRemember = 0;
        // This query runs outside the try block, so an exception from it is not caught by the
        // handler below.
        if (null != db)
        {
            cursor = db.query("MyUserInof", new String[]{"_is_remember_password"},
                    "_user_name=?", new String[]{name}, null, null, null);
        }
        try
        {
            if (null != cursor)
            {
                // When several rows share the name, the loop keeps the value from the last one;
                // with no rows isRemember stays 0.
                while (cursor.moveToNext())
                {
                    // Index 0 is _is_remember_password, the only column requested.
                    isRemember = cursor.getInt(0);
                }
            }
        }
        catch (Exception exception)
        {
            DebugLog.e(TAG, "" + exception);
        }
        finally
        {
            if ((null != cursor) && !cursor.isClosed())
            {
                cursor.close();
            }
            if (null != db)
            {
                db.close();
            }
        }
        DebugLog.i(TAG, "queryIsRememberBy " + name + " result :" + isRemember);
        return isRemember;
    }

    @Override
    public String queryPassWordByName(String name)
    {
        SQLiteDatabase db = sqliteHelper.getWritableDatabase();
        String password = null;
        Cursor cursor = null;
        if (null != db)
        {
            cursor = db.query("MyUserInof", new String[]{"_user_password"},
                    "_user_name=?", new String[]{name}, null, null, null);
        }
        try
        {
            if (null != cursor)
            {
                // Same last-row-wins loop as queryIsRememberByName; with no match the result is
                // null.
                while (cursor.moveToNext())
                {
                    password = cursor.getString(0);
                }
            }
        }
        catch (Exception exception)
        {
            DebugLog.e(TAG, "" + exception);
        }
        finally
        {
            if ((null != cursor) && !cursor.isClosed())
            {
                cursor.close();
            }
            if (null != db)
            {
                db.close();
            }
        }
        return password;
    }
}
