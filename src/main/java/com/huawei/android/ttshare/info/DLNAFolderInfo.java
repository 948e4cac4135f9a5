/*
 * Represents one folder entry read from a cursor. getInfo reads the display name, parent id,
 * folder id and operation type on top of the parent's columns. getFolders builds a list of folders
 * marked as DLNA from a whole cursor, and getParentFolderId reads only the parent id of the first
 * row. The path, mount path and modification-time fields are filled only through their setters.
 */
package com.huawei.android.ttshare.info;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class DLNAFolderInfo extends DLNAInfo {
    public static final String DISPLAY_NAME = "_display_name";

    public static final String PARENT_ID = "parent_id";

    public static final String FOLDER_ID = "folder_id";

    public static final String OPERATE_TYPE = "operateType";

    private String name;
    private String mount_path = null;
    private int operateType;

    private String data;
    private String lastmodifiedtime;
    private String parentId;
    private String folderId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOperateType() {
        return operateType;
    }

    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }

    public String getMount_path() {
        return mount_path;
    }

    public void setMount_path(String mountPath) {
        this.mount_path = mountPath;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getLastmodifiedtime() {
        return lastmodifiedtime;
    }

    public void setLastmodifiedtime(String lastmodifiedtime) {
        this.lastmodifiedtime = lastmodifiedtime;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    @Override
    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Returns the parent_id of the first row, or null when the cursor is null or lacks that
     * column. For an empty cursor, reading at the invalid position throws, the exception is
     * caught, and null is returned. The cursor is closed in the finally block on every path.
     */
    public static String getParentFolderId(Cursor c) {
        String result = null;
        try {
            if (null != c) {
                c.moveToFirst();
                int parentIdIndex = c.getColumnIndex(PARENT_ID);
                if (parentIdIndex >= 0) {
                    result = c.getString(parentIdIndex);
                }
            }
        } catch (Exception e) {
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return result;
    }
    @Override
    public void getInfo(Cursor cursor) {
        super.getInfo(cursor);
        if (null != cursor) {
            this.name = getStringColumn(DISPLAY_NAME, cursor);
            this.parentId = getStringColumn(PARENT_ID, cursor);
            this.folderId = getStringColumn(FOLDER_ID, cursor);
            this.operateType = getIntColumn(OPERATE_TYPE, cursor);
        }
    }

    /**
     * Every folder is marked as DLNA. The cursor is closed only after the loop finishes; if
     * reading a row throws, the exception is caught and the list built so far is returned.
     */
    public static List<DLNAFolderInfo> getFolders(Cursor cursor) {
        List<DLNAFolderInfo> infos = new ArrayList<DLNAFolderInfo>();
        try {
            if (null != cursor) {
                cursor.moveToFirst();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    DLNAFolderInfo info = new DLNAFolderInfo();
                    info.getInfo(cursor);
                    info.setDlna(true);
                    infos.add(info);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return infos;
    }
}
