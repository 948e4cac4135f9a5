/*
 * Maps a browsed item's class string to one of four table types (folder, video, audio, image),
 * builds parameterised INSERT statements for that table from tag/value pairs, and sends statements
 * to SqliteDao as lists of SQL paired with argument arrays. It also registers a device row and
 * deletes all rows belonging to a device. The type constants chosen by getTableType are the same
 * keys that select the table name and the tag-to-column map when a statement is built. The class
 * holds no mutable state, only an eagerly created singleton.
 */
package com.huawei.android.ttshare.db;

import android.text.TextUtils;

import com.huawei.android.ttshare.constant.DLNAConst;
import com.huawei.android.ttshare.constant.DLNAXMLConst;
import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.xml.ParseResult;

import java.util.ArrayList;
import java.util.List;

public final class BrowseResultDao {
    /**
     * Created at class load and returned by getIntance; the constructor is private, so this is the
     * only instance.
     */
    private static BrowseResultDao instance = new BrowseResultDao();
    private static final String TAG = "IShare.DB";

    /**
     * These values are both the result of getTableType and the switch keys of getTableName and
     * getColumnName, so a new type needs a case in all three.
     */
    public static final int FOLDER = 1; // 文件夹
    public static final int VIDEO = 2; // 视频
    public static final int AUDIO = 3; // 音频
    public static final int IMAGE = 4; // 图片

    private BrowseResultDao() {
    }

    public static BrowseResultDao getIntance() {
        return instance;
    }

    /**
     * itemClass与表类型的对应<BR>
     * 
     * @param itemClass String
     * @return int int
     */
    public static int getTableType(String itemClass) {
        // Stays -1 when itemClass is null or matches no known class, and getTableName has no table
        // for -1. Lists are checked in the order video, audio, image, folder, and the first match
        // wins, so a class present in two lists takes the earlier type. The input is trimmed
        // before each comparison, so " x " matches an entry "x".
        int tableType = -1;
        if (null != itemClass) {
            for (int i = 0; i < DLNAXMLConst.VIDEO_CLASS.size(); i++) {
                if (itemClass.trim().equals(DLNAXMLConst.VIDEO_CLASS.get(i))) {
                    tableType = BrowseResultDao.VIDEO;
                    return tableType;
                }
            }

            for (int i = 0; i < DLNAXMLConst.AUDIO_CLASS.size(); i++) {
                if (itemClass.trim().equals(DLNAXMLConst.AUDIO_CLASS.get(i))) {
                    tableType = BrowseResultDao.AUDIO;
                    return tableType;
                }
            }

            for (int i = 0; i < DLNAXMLConst.IMAGE_CLASS.size(); i++) {
                if (itemClass.trim().equals(DLNAXMLConst.IMAGE_CLASS.get(i))) {
                    tableType = BrowseResultDao.IMAGE;
                    return tableType;
                }
            }

            for (int i = 0; i < DLNAXMLConst.FOLDER_CLASS.size(); i++) {
                if (itemClass.trim().equals(DLNAXMLConst.FOLDER_CLASS.get(i))) {
                    tableType = BrowseResultDao.FOLDER;
                    return tableType;
                }
            }

        }
        return tableType;
    }

    /**
     * 文件夹浏览的结果插入到SQLite<BR>
     * 
     * @param parseResult ParseResult
     */
    public void insertData(ParseResult parseResult) {
        // The ParseResult supplies the statements and their argument arrays as parallel lists,
        // passed unchanged to one batch call; a null result does nothing.
        if (null != parseResult) {
            List<String> sqls = parseResult.getSqls();
            List<String[]> argsList = parseResult.getValues();
            SqliteDao.batchExecInsert(sqls, argsList);
        }
    }

    /**
     * Returns the literal table name used in the INSERT text, or null for any other type; a null
     * here makes createInsertDataSql return null.
     */
    private String getTableName(int type) {
        String tableName = null;
        switch (type) {
            case BrowseResultDao.FOLDER:
                tableName = "Folder";
                break;
            case BrowseResultDao.VIDEO:
                tableName = "Video";
                break;
            case BrowseResultDao.AUDIO:
                tableName = "Audio";
                break;
            case BrowseResultDao.IMAGE:
                tableName = "Image";
                break;
            default:
                break;
        }
        return tableName;
    }

    /**
     * TagName映射转换成表中列名<BR>
     * 
     * @param tagName String
     * @param type int
     * @return String
     */
    private String getColumnName(String tagName, int type) {
        // Looks tagName up in the map for the given type; an empty or null tag, an unknown type,
        // or a tag absent from the map all give null, and so does an exception, which is logged. A
        // null column makes the caller skip that pair.
        String columnName = null;
        try {
            if (!TextUtils.isEmpty(tagName)) {
                switch (type) {
                    case BrowseResultDao.FOLDER:
                        columnName = DLNAConst.FOLDER_MAP.get(tagName);
                        break;
                    case BrowseResultDao.VIDEO:
                        columnName = DLNAConst.VIDEO_MAP.get(tagName);
                        break;
                    case BrowseResultDao.AUDIO:
                        columnName = DLNAConst.AUDIO_MAP.get(tagName);
                        break;
                    case BrowseResultDao.IMAGE:
                        columnName = DLNAConst.IMAGE_MAP.get(tagName);
                        break;
                    default:
                        break;
                }
            } else {
                columnName = null;
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "BrowseResultDao.getColumnName exception ", e);
        }
        return columnName;
    }

    /**
     * 创建插入数据的sql语句<BR>
     * 
     * @param sqlArgsList List<String[]>
     * @param type 表类型
     * @param device_id 设备
     * @return [sql, agrs] String[][]
     */
    public String[][] createInsertDataSql(List<String[]> sqlArgsList, int type, int device_id) {
        // Each entry is a {tag, value} pair. Result shape is {{sql}, args}. Example: type AUDIO,
        // device_id 7, pairs {t1,"a"} mapped to column c1 and {t2,""} gives "insert into Audio
        // (c1,device_id) values(?,? )" with args {"a","7"}. Returns null for an empty list, an
        // unknown type, or a refID row.
        if (null == sqlArgsList || 0 == sqlArgsList.size()) {
            return null;
        }

        String[][] sqlInfo = null;
        String tableName = getTableName(type);
        if (TextUtils.isEmpty(tableName)) {
            return sqlInfo;
        }

        try {

            List<String> argsList = new ArrayList<String>();// 参数列表

            StringBuffer columnSb = new StringBuffer();// 列
            StringBuffer placeholderSb = new StringBuffer();// 占位符

            // Each kept column is written with a trailing comma, so the device_id column appended
            // on the last pass closes the list without a dangling comma.
            for (int i = 0; i < sqlArgsList.size(); i++) {
                String tag = sqlArgsList.get(i)[0];
                String attr = sqlArgsList.get(i)[1];

                String column = getColumnName(tag, type);

                // Because getColumnName returns null for an empty or null tag, the else branch
                // only sees a non-null tag, so tag.trim() below cannot fail on null.
                if (null == column || null == attr || column.trim().equals("") || attr.trim().equals("")) {
                    // 不往数据库中插入数据库表中没有的列
                    // 或者没有值的列
                } else {
                    // 过滤browse返回的folder类型，存在refID字段
                    if (tag.trim().equals("refID") && !TextUtils.isEmpty(attr)) {
                        // Abandons the whole row, not just this column, even if earlier columns
                        // were already collected.
                        return null;

                    }

                    columnSb.append(column);
                    placeholderSb.append("?");
                    argsList.add(attr);

                    columnSb.append(",");
                    placeholderSb.append(",");

                }

                // Runs on the last pass whether or not that pair was kept, so device_id is added
                // exactly once and always last, with its argument last in argsList to line up with
                // its placeholder.
                if (i == sqlArgsList.size() - 1) {
                    // 添加device_id列
                    columnSb.append("device_id");
                    placeholderSb.append("?");

                    argsList.add(String.valueOf(device_id));// 添加参数
                }

            }

            // Once the loop completes, device_id has always been appended, so this only fails to
            // hold if the loop never ran.
            if (columnSb.length() > 0 && placeholderSb.length() > 0) {
                StringBuffer sqlbf = new StringBuffer();
                sqlbf.append("insert into " + tableName + " (");
                sqlbf.append(columnSb.toString());
                sqlbf.append(")");
                sqlbf.append(" values(");
                sqlbf.append(placeholderSb.toString());
                sqlbf.append(" )");

                String sql = sqlbf.toString();
                String[] args = new String[argsList.size()];
                args = argsList.toArray(args);

                sqlInfo = new String[][] { {sql}, args};
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "BrowseResultDao.createInsertDataSql exception ", e);
        }

        return sqlInfo;
    }

    /**
     * Removes the device's rows from every media table and Folder, then its Device row, in one
     * batch. The same single-element argument array is shared by all five statements. Errors are
     * logged and not rethrown, so callers get no signal of failure.
     */
    public void deleteDeviceData(int device_id) {
        DebugLog.d(TAG, "BrowseResultDao.delete start-----$" + device_id);
        try {
            List<String> sqls = new ArrayList<String>();
            List<String[]> sqlArgsList = new ArrayList<String[]>();

            String[] args = new String[] {String.valueOf(device_id)};

            String sql = "delete from Image where device_id=?";
            sqls.add(sql);
            sqlArgsList.add(args);

            sql = "delete from Video where device_id=?";
            sqls.add(sql);
            sqlArgsList.add(args);

            sql = "delete from Audio where device_id=?";
            sqls.add(sql);
            sqlArgsList.add(args);

            sql = "delete from Folder where device_id=?";
            sqls.add(sql);
            sqlArgsList.add(args);

            sql = "delete from Device where device_id=?";
            sqls.add(sql);
            sqlArgsList.add(args);

            SqliteDao.batchExecSQL(sqls, sqlArgsList);

        } catch (Exception e) {
            DebugLog.e(TAG, "BrowseResultDao.deleteFolder exception ", e);
        }
        DebugLog.d(TAG, "BrowseResultDao.delete end-----$" + device_id);
    }

    /**
     * Clears this device's Folder rows and Device row, then inserts a new Device row, storing
     * deviceNetId in its device_id column. Media tables are not cleared here. Returns the value
     * SqliteDao.insert gives, narrowed to int, or -1 if any step throws.
     */
    public int insertDevice(int deviceNetId, String deviceName, int deviceType) {
        int deviceId = -1;
        DebugLog.d(TAG, "BrowseResultDao.insertDevice deviceNetID=" + deviceNetId + ",deviceName=" + deviceName);
        try {
            String sql = "delete from Folder where device_id=?";
            String[] mArg = new String[] {String.valueOf(deviceNetId)};
            SqliteDao.delete(sql, mArg);

            sql = "delete from Device where device_id=?";
            mArg = new String[] {String.valueOf(deviceNetId)};
            SqliteDao.delete(sql, mArg);

            sql = "insert into Device (_display_name,device_id,device_type) values(?,?,?)";
            String[] mArgs = new String[] {deviceName, String.valueOf(deviceNetId), String.valueOf(deviceType)};
            long tempId = SqliteDao.insert(sql, mArgs);
            deviceId = Long.valueOf(tempId).intValue();
        } catch (Exception e) {
            DebugLog.e(TAG, "BrowseResultDao.insertDevice exception ", e);
        }
        return deviceId;
    }

}
