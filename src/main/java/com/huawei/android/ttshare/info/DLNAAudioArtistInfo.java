/*
 * Represents one artist row from an audio query. getInfo reads the artist name, key, album and
 * track counts and device id from the cursor's current row after the parent class has read its own
 * columns. getAudioArtists turns a whole cursor into a list of these objects, each marked with the
 * given DLNA flag.
 */
package com.huawei.android.ttshare.info;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class DLNAAudioArtistInfo extends DLNAMediaInfo {

    public static final String ARTIST = "artist";

    public static final String NUMBER_OF_ALBUMS = "number_of_albums";

    public static final String ARTIST_KEY = "artist_key";

    public static final String NUMBER_OF_TRACKS = "number_of_tracks";

    private String artist;
    private int numberOfAlbums;
    private String artistKey;
    private int numberOfTracks;

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public int getNumberOfAlbums() {
        return numberOfAlbums;
    }

    public void setNumberOfAlbums(int numberOfAlbums) {
        this.numberOfAlbums = numberOfAlbums;
    }

    public String getArtistKey() {
        return artistKey;
    }

    public void setArtistKey(String artistKey) {
        this.artistKey = artistKey;
    }

    public int getNumberOfTracks() {
        return numberOfTracks;
    }

    public void setNumberOfTracks(int numberOfTracks) {
        this.numberOfTracks = numberOfTracks;
    }

    @Override
    public void getInfo(Cursor cursor) {
        super.getInfo(cursor);
        if (null != cursor) {
            this.artist = getStringColumn(ARTIST, cursor);
            this.artistKey = getStringColumn(ARTIST_KEY, cursor);
            this.numberOfAlbums = getIntColumn(NUMBER_OF_ALBUMS, cursor);
            this.numberOfTracks = getIntColumn(NUMBER_OF_TRACKS, cursor);
            this.deviceId = getIntColumn("device_id", cursor);
        }
    }

    /**
     * Walks every row from the first and builds one object per row; an empty or null cursor gives
     * an empty list. An exception ends the walk and returns the rows read so far. The finally
     * block closes the cursor on every path, so callers must not use it afterwards.
     */
    public static List<DLNAAudioArtistInfo> getAudioArtists(Cursor cursor, boolean isDlna) {
        List<DLNAAudioArtistInfo> infos = new ArrayList<DLNAAudioArtistInfo>();
        try {
            if (null != cursor) {
                cursor.moveToFirst();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    DLNAAudioArtistInfo info = new DLNAAudioArtistInfo();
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
     * Same as getAudioArtists with isDlna set to true.
     */
    public static List<DLNAAudioArtistInfo> getAudioArtistInfos(Cursor cursor) {
        return getAudioArtists(cursor, true);
    }
}
