/*
 * Static helpers run SQL against the app's SQLite database through a single DatabaseHelper,
 * created from the application context when the class loads. Insert, update, delete and query take
 * a SQL string plus string bind arguments and check them first. They catch and log any exception,
 * and report failure only as -1, null or a silent return. batchExecSQL and batchExecInsert wrap
 * many statements in one transaction. batchExecInsert relies on batchInsertWithoutTransaction
 * opening no transaction of its own, so those inserts run inside the caller's transaction.
 */
package com.huawei.android.ttshare.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.util.DebugLog;

import java.util.List;

public class SqliteDao {
    private static final String TAG = "IShare.DB";
    /**
     * Shared by every method and created once at class load, so the application context must
     * already exist when SqliteDao is first used.
     */
    private static DatabaseHelper dbHelper = new DatabaseHelper(DlnaApplication.getDlnaApplicationContext());

    /**
     * Returns the new row id. It returns -1 when the SQL or the bind array is empty, when
     * compilation yields no statement, or when the insert throws.
     */
    public static long insert(String sqls, String[] conditions) {
        SQLiteStatement statement = null;
        long recordID = -1;
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        // The transaction starts before the argument checks. The early returns below still reach
        // endTransaction in finally, but without being marked successful, so nothing is committed.
        database.beginTransaction();
        try {
            if (conditions == null || conditions.length == 0) {
                return -1;
            }

            if (sqls == null || sqls.trim().equals("")) {
                return -1;
            }

            statement = database.compileStatement(sqls);
            if (statement != null) {
                statement.clearBindings();
                for (int i = 0; i < conditions.length; i++) {
                    // SQLite bind positions are 1-based, so condition 0 fills the first
                    // placeholder. Every value is bound as text.
                    statement.bindString(i + 1, conditions[i]);
                }

                recordID = statement.executeInsert();
                // Marked successful only after executeInsert returns, so an exception skips this
                // step and endTransaction rolls the insert back.
                database.setTransactionSuccessful();
            } else {
                return -1;
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "SqliteDao.insert exception ", e);
            recordID = -1;
        } finally {
            database.endTransaction();
            if (statement != null) {
                statement.close();
            }
        }
        return recordID;
    }

    /**
     * Binds and inserts exactly like insert but opens no transaction, so a caller can group many
     * inserts under one transaction of its own.
     */
    public static long batchInsertWithoutTransaction(String sqls, String[] conditions) {
        SQLiteStatement statement = null;
        long recordID = -1;
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        try {
            if (sqls == null || sqls.trim().equals("")) {
                return -1;
            }

            if (conditions == null || conditions.length == 0) {
                return -1;
            }

            StringBuffer temp = new StringBuffer();
            for (String str : conditions) {
                temp.append(str + "#");
            }

            statement = database.compileStatement(sqls);
            if (statement != null) {
                statement.clearBindings();
                for (int i = 0; i < conditions.length; i++) {
                    statement.bindString(i + 1, conditions[i]);
                }

                recordID = statement.executeInsert();
            } else {
                return -1;
            }
        } catch (Exception e) {
            // Logged only at debug level, and -1 is returned instead of rethrowing, so an
            // enclosing batch keeps going.
            DebugLog.d(TAG, "SqliteDao.insert exception ", e);
            recordID = -1;
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
        return recordID;
    }

    /**
     * Runs sqls[i] with conditions[i] for each index. Both lists must be non-empty, and conditions
     * needs at least as many entries as sqls.
     */
    public static void batchExecSQL(List<String> sqls, List<String[]> conditions) {
        SQLiteDatabase database = null;
        try {
            if (sqls == null || sqls.size() == 0) {
                return;
            }

            if (conditions == null || conditions.size() == 0) {
                return;
            }

            database = dbHelper.getWritableDatabase();
            if (database == null) {
                return;
            }
            database.beginTransaction();
            // An exception from any statement, including an index past the end of conditions,
            // skips setTransactionSuccessful. endTransaction then rolls back the whole batch.
            for (int i = 0; i < sqls.size(); i++) {
                database.execSQL(sqls.get(i), conditions.get(i));
            }

            database.setTransactionSuccessful();

        } catch (Exception e) {
            DebugLog.e(TAG, "SqliteDao.batchExecSQL exception ", e);
        } finally {
            // Still null when the input checks return early, in which case no transaction was
            // begun.
            if (database != null) {
                database.endTransaction();
            }
        }
    }

    /**
     * Unlike batchExecSQL, the lists are not checked, so a null list throws inside the try and is
     * only logged. Each insert catches its own exceptions and returns -1, so a failed row is
     * skipped while the other rows still commit.
     */
    public static void batchExecInsert(List<String> sqls, List<String[]> conditions) {
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getWritableDatabase();
            if (database == null) {
                return;
            }
            database.beginTransaction();
            for (int i = 0; i < sqls.size(); i++) {
                batchInsertWithoutTransaction(sqls.get(i), conditions.get(i));
            }

            database.setTransactionSuccessful();

        } catch (Exception ex) {
            DebugLog.w(TAG, ex);
        } finally {
            if (database != null) {
                database.endTransaction();
            }
        }
    }

    /**
     * getReadableDatabase runs before the try, so a failure opening the database reaches the
     * caller instead of producing null. The returned cursor belongs to the caller, who must close
     * it.
     */
    public static Cursor query(String sqls, String[] conditions) {
        Cursor cursor = null;
        SQLiteDatabase database = dbHelper.getReadableDatabase();

        try {
            if (sqls == null || sqls.trim().equals("")) {
                return null;
            }

            if (database != null) {
                cursor = database.rawQuery(sqls, conditions);
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "SqliteDao.query exception ", e);
            cursor = null;
        } finally {
            // Runs on every path, including the early return for blank SQL.
            SQLiteDatabase.releaseMemory();
        }

        return cursor;
    }

    /*
     * query by table, columns, selection, selectionArgs, groupBy, having, sortOrder
     */
    public static Cursor query(final String tableName, final String[] columns, String selection,
            final String[] selectionArgs, String groupBy, String having, String sortOrder) {
        Cursor cursor = null;
        try {
            // An empty table name or column list falls through with cursor still null, so null is
            // returned without opening the database.
            if (TextUtils.isEmpty(tableName) || columns == null || columns.length == 0) {
            } else {
                SQLiteDatabase database = dbHelper.getReadableDatabase();
                cursor = (database == null) ? null : database.query(tableName, columns, selection, selectionArgs,
                        groupBy, having, sortOrder);
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "SqliteDao.query exception ", e);
            cursor = null;
        }
        return cursor;
    }

    /**
     * Runs a statement that returns no rows, with bind arguments. Blank SQL or an empty argument
     * array returns silently, and errors are only logged, so callers cannot tell whether anything
     * changed.
     */
    public static void update(String sqls, String[] conditions) {
        try {
            if (sqls == null || sqls.trim().equals("")) {
                return;
            }

            if (conditions == null || conditions.length == 0) {
                return;
            }

            SQLiteDatabase database = dbHelper.getWritableDatabase();
            if (database != null) {
                database.execSQL(sqls, conditions);
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "SqliteDao.update exception ", e);
        }
    }

    /**
     * For statements with no placeholders. The bind-argument check of the other overload does not
     * apply.
     */
    public static void update(String sqls) {
        try {
            if (sqls == null || sqls.trim().equals("")) {
                return;
            }

            SQLiteDatabase database = dbHelper.getWritableDatabase();
            if (database != null) {
                database.execSQL(sqls);
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "SqliteDao.update exception ", e);
        }
    }

    /**
     * Same checks and execution as update(String, String[]); only the log message differs.
     */
    public static void delete(String sqls, String[] conditions) {
        try {
            if (sqls == null || sqls.trim().equals("")) {
                return;
            }

            if (conditions == null || conditions.length == 0) {
                return;
            }

            SQLiteDatabase database = dbHelper.getWritableDatabase();
            if (database != null) {
                database.execSQL(sqls, conditions);
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "SqliteDao.delete exception ", e);
        }
    }
}
