/*
 * Serializable holder for one song's columns: its own id, artist id and album id, plus title,
 * data, album, artist and duration. Each field is set one at a time through a setter, with no
 * checks on the values. toString joins every field into one brace-delimited key:value text in
 * declaration order.
 */
package com.huawei.android.ttshare.ui.vo;

import java.io.Serializable;

/*
 * 音乐基础实体 (one song of the MediaStore audio table; travels in intents inside folder/artist VOs)
 */
public class MusicVO implements Serializable
{
    /**
     * The fixed serialVersionUID keeps serialized copies readable only while the field set stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private int id;

    private String title;

    private String data;

    private String album;

    private String artist;

    private int artistId;

    private int duration;

    private int albumId;

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getData()
    {
        return data;
    }

    public void setData(String data)
    {
        this.data = data;
    }

    public String getAlbum()
    {
        return album;
    }

    public void setAlbum(String album)
    {
        this.album = album;
    }

    public String getArtist()
    {
        return artist;
    }

    public void setArtist(String artist)
    {
        this.artist = artist;
    }

    public int getArtistId()
    {
        return artistId;
    }

    public void setArtistId(int artistId)
    {
        this.artistId = artistId;
    }

    public int getDuration()
    {
        return duration;
    }

    public void setDuration(int duration)
    {
        this.duration = duration;
    }

    public int getAlbumId()
    {
        return albumId;
    }

    public void setAlbumId(int albumId)
    {
        this.albumId = albumId;
    }

    @Override
    public String toString()
    {
        // Built by repeated += concatenation, and null fields print as "null". For example, a song
        // with id 5 and no title begins "{id:5,title:null,".
        String string = "{";
        string += "id:" + id + ",";
        string += "title:" + title + ",";
        string += "data:" + data + ",";
        string += "album:" + album + ",";
        string += "artist:" + artist + ",";
        string += "artistId:" + artistId + ",";
        string += "duration:" + duration + ",";
        // The last field has no trailing comma, so the text closes as ",albumId:7}" for album id
        // 7.
        string += "albumId:" + albumId;
        string += "}";
        return string;
    }
}
