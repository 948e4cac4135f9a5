/*
 * Serializable holder for one album row: id, album title, artist and album_art. Each field is read
 * and written only through its getter and setter, with no checks on the values.
 */
package com.huawei.android.ttshare.ui.vo;

import java.io.Serializable;

/*
 * 专辑基础实体 (one row of the MediaStore albums table; travels in intents)
 */
public class AlbumVO implements Serializable
{
    /**
     * The fixed serialVersionUID lets serialized instances be read back only while the field set
     * stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private int id;

    private String album;

    private String artist;

    private String album_art;

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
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

    public String getAlbum_art()
    {
        return album_art;
    }

    public void setAlbum_art(String album_art)
    {
        this.album_art = album_art;
    }
}
