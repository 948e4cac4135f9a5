/*
 * Tracks which image paths each user has uploaded, and to which folder, in the _UPLOADED_IMAGE
 * table. The key is the pair of user name and image path. Each method opens the database through
 * its own CloudSqliteHelper, closes it in finally, and logs and swallows exceptions. insertUpLoad
 * checks hasUpLoadInfoByName first, so one user can record a given path only once, while two users
 * may record the same path.
 */
package com.huawei.android.ttshare.cloud.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.huawei.android.ttshare.cloud.CloudSqliteHelper;
import com.huawei.android.ttshare.cloud.DBConstants.UPLOAD_CLOUD;
import com.huawei.android.ttshare.cloud.intf.UpLoadDAO;
import com.huawei.android.ttshare.util.DebugLog;

import java.util.ArrayList;

public class UpLoadDAOImpl implements UpLoadDAO {
    private static final String TAG = "IShare.Cloud.UpLoadDAO";

    private CloudSqliteHelper sqliteHelper = null;

    public UpLoadDAOImpl(Context cxt) {
        sqliteHelper = new CloudSqliteHelper(cxt);
    }

    @Override
    public boolean insertUpLoad(String userName, String filePath, String folderName) {
        long id = 0;
        // An existing user-and-path pair returns true without updating its folder.
        if (!hasUpLoadInfoByName(userName, filePath))
        {
            SQLiteDatabase dbWritable = sqliteHelper.getWritableDatabase();

            try {
                ContentValues cv = new ContentValues();
                cv.put(UPLOAD_CLOUD._USER_NAME, userName);
                cv.put(UPLOAD_CLOUD._IMAGE_PATH, filePath);
                cv.put(UPLOAD_CLOUD._IMAGE_FOLDER, folderName);

                id = dbWritable.insert(UPLOAD_CLOUD.TABLE_NAME, null, cv);
            } catch (Exception exp) {
                DebugLog.e(TAG, "" + exp);
            }
            finally
            {
                if (dbWritable != null)
                {
                    dbWritable.close();
                }
            }
            // insert returns -1 on failure, so this is false only in that case.
            return -1 != id;
        }
        return true;
    }

    @Override
    public boolean hasUpLoadInfoByName(String userName, String filePath) {
        SQLiteDatabase dbReadable = sqliteHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            // Both values are bound as selection arguments, and both must match for a row to
            // count.
            cursor = dbReadable.query(UPLOAD_CLOUD.TABLE_NAME, null,
                    UPLOAD_CLOUD._USER_NAME + "=? and " + UPLOAD_CLOUD._IMAGE_PATH + "=?",
                    new String[] {
                            userName, filePath
                    }, null, null, null);

            if (cursor != null && cursor.getCount() > 0)
            {
                // The finally block still closes the cursor and database before this value reaches
                // the caller.
                return true;
            }
            else
            {
                return false;
            }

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
        // Reached only when the query throws, so an error reads as not uploaded.
        return false;
    }

    @Override
    public void deleteUpLoadInfoByName(String userName, String filePath) {
        SQLiteDatabase dbWritable = sqliteHelper.getWritableDatabase();
        try {
            // Removes only rows matching both the user and the path; other users' rows for the
            // same path stay.
            dbWritable.delete(UPLOAD_CLOUD.TABLE_NAME,
                    UPLOAD_CLOUD._USER_NAME + "=? and " + UPLOAD_CLOUD._IMAGE_PATH + "=?",
                    new String[] {
                            userName, filePath
                    });
        } catch (Exception exp) {
            DebugLog.e(TAG, "" + exp);
        }
        finally
        {
            if (dbWritable != null)
            {
                dbWritable.close();
            }
        }

    }

    @Override
    public String queryFolderNameByNameAndPath(String userName, String filePath) {
        SQLiteDatabase dbReadable = sqliteHelper.getWritableDatabase();
        Cursor cursor = null;
        String res = null;
        try {
            cursor = dbReadable.query(UPLOAD_CLOUD.TABLE_NAME, null,
                    UPLOAD_CLOUD._USER_NAME + "=? and " + UPLOAD_CLOUD._IMAGE_PATH + "=?",
                    new String[] {
                            userName, filePath
                    }, null, null, null);

            while (cursor.moveToNext())
            {
                // Position 3 is _image_folder in the CREATE order; the loop keeps the last
                // matching row's value.
                res = cursor.getString(3);
            }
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
        DebugLog.i(TAG, "folder is:" + res);
        return res;
    }

    @Override
    public ArrayList<String> queryAllImageInCloud(String userName) {
        SQLiteDatabase dbReadable = sqliteHelper.getWritableDatabase();
        Cursor cursor = null;
        ArrayList<String> res = new ArrayList<String>();
        try {
            // The projection holds only the path column, which is why the loop reads position 0.
            cursor = dbReadable.query(UPLOAD_CLOUD.TABLE_NAME,
                    new String[] {
                        UPLOAD_CLOUD._IMAGE_PATH
                    },
                    UPLOAD_CLOUD._USER_NAME + "=?",
                    new String[] {
                        userName
                    }, null, null, null);

            while (cursor.moveToNext())
            {
                res.add(cursor.getString(0));
            }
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
        return res;
    }

}
