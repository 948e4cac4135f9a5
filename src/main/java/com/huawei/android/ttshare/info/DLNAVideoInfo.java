package com.huawei.android.ttshare.info;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * A video item.
 */
public class DLNAVideoInfo extends DLNAAVInfo {
    /**
     * Reads every row from the first, each marked with isDlna. The cursor is closed in every
     * case; a null cursor gives an empty list, and an exception returns the rows read so far.
     */
    public static List<DLNAVideoInfo> getVideos(Cursor cursor, boolean isDlna) {
        List<DLNAVideoInfo> infos = new ArrayList<DLNAVideoInfo>();
        try {
            if (null != cursor) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    DLNAVideoInfo info = new DLNAVideoInfo();
                    info.getInfo(cursor);
                    info.setDlna(isDlna);
                    infos.add(info);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return infos;
    }

    /**
     * Marks rows as DLNA.
     */
    public static List<DLNAVideoInfo> getVideos(Cursor cursor) {
        return getVideos(cursor, true);
    }

    /**
     * Marks rows as not DLNA (MediaStore rows).
     */
    public static List<DLNAVideoInfo> getVideos(Cursor cursor, Context context) {
        return getVideos(cursor, false);
    }
}
