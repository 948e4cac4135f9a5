package com.huawei.android.ttshare.info;

import android.database.Cursor;

/**
 * A timed media item (audio or video): adds the artist and the audio/video columns that
 * subclasses fill.
 */
public class DLNAAVInfo extends DLNAMediaInfo {
    public static final String ARTIST = "artist";

    public static final String ARTIST_ID = "artist_id";

    private String artist;
    private int artistId;

    protected int albumId;
    protected int year;
    protected int track;
    protected int bookmark;
    protected int isRingtone;
    protected int isAlarm;
    protected int isNotification;
    protected int isPodcast;

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public int getArtistId() {
        return artistId;
    }

    /**
     * Fills the common media fields, then artist and artist id of the current row.
     */
    @Override
    public void getInfo(Cursor cursor) {
        super.getInfo(cursor);
        if (null != cursor) {
            this.artist = getStringColumn(ARTIST, cursor);
            this.artistId = getIntColumn(ARTIST_ID, cursor);
        }
    }
}
