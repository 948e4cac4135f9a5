/*
 * Represents one audio track row. getInfo reads the album id and name, year, track number,
 * bookmark, the ringtone, alarm, notification and podcast flags and the device id from the
 * cursor's current row, after the parent class has read its columns. The getAudios overloads turn
 * a whole cursor into a list and differ only in the DLNA flag they set on each item.
 */
package com.huawei.android.ttshare.info;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class DLNAAudioInfo extends DLNAAVInfo {
    public static final String ALBUM = "album";

    public static final String ALBUM_ID = "album_id";

    public static final String ARTIST_KEY = "artist_key";

    protected String album;
    /**
     * getInfo does not read albumArt, artistKey or albumKey from the cursor; they hold values only
     * when their setters are called.
     */
    private String albumArt;
    private String artistKey;
    private String albumKey;

    @Override
    public void getInfo(Cursor cursor) {
        super.getInfo(cursor);
        if (null != cursor) {
            this.albumId = getIntColumn(ALBUM_ID, cursor);
            this.album = getStringColumn(ALBUM, cursor);
            this.year = getIntColumn("year", cursor);
            this.track = getIntColumn("track", cursor);
            this.bookmark = getIntColumn("bookmark", cursor);
            this.isRingtone = getIntColumn("is_ringtone", cursor);
            this.isAlarm = getIntColumn("is_alarm", cursor);
            this.isNotification = getIntColumn("is_notification", cursor);
            this.isPodcast = getIntColumn("is_podcast", cursor);
            this.deviceId = getIntColumn("device_id", cursor);
        }
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtistKey() {
        return artistKey;
    }

    public void setArtistKey(String artistKey) {
        this.artistKey = artistKey;
    }

    public String getAlbumArt() {
        return albumArt;
    }

    public void setAlbumArt(String albumArt) {
        this.albumArt = albumArt;
    }

    public String getAlbumKey() {
        return albumKey;
    }

    public void setAlbumKey(String albumKey) {
        this.albumKey = albumKey;
    }

    /**
     * Builds one object per row, from the first row to the last. If an exception is thrown, it
     * returns the objects built so far. The finally block closes the cursor on every path,
     * including when the loop fails.
     */
    public static List<DLNAAudioInfo> getAudios(Cursor cursor, boolean isDlna) {
        List<DLNAAudioInfo> infos = new ArrayList<>();
        try {
            if (null != cursor) {
                cursor.moveToFirst();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    DLNAAudioInfo info = new DLNAAudioInfo();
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
     * This overload marks every item as DLNA; the overload below, which takes a Context, passes
     * isDlna false.
     */
    public static List<DLNAAudioInfo> getAudios(Cursor cursor) {
        return getAudios(cursor, true);
    }

    public static List<DLNAAudioInfo> getAudios(Cursor cursor, Context context) {
        return getAudios(cursor, false);
    }

}
