/*
 * Serializable record for one artist: first character, name, a song count kept as a string, a
 * title flag and a list of MusicVO items. Setters store the given references as they are.
 */
package com.huawei.android.ttshare.ui.vo;

import java.io.Serializable;
import java.util.List;

/*
 * 艺术家基础实体
 */
public class ArtistVO implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String firstChar;

    private String artist;

    private String music_num;

    private boolean isTitle;

    private List<MusicVO> musicList;

    public String getFirstChar()
    {
        return firstChar;
    }

    public void setFirstChar(String firstChar)
    {
        this.firstChar = firstChar;
    }

    public String getArtist()
    {
        return artist;
    }

    public void setArtist(String artist)
    {
        this.artist = artist;
    }

    public String getMusicNum()
    {
        return music_num;
    }

    public void setMusicNum(String musicNum)
    {
        this.music_num = musicNum;
    }

    public boolean isTitle()
    {
        return isTitle;
    }

    public void setIsTitle(boolean isTitle)
    {
        this.isTitle = isTitle;
    }

    public List<MusicVO> getMusicList()
    {
        return musicList;
    }

    public void setMusicList(List<MusicVO> musicList)
    {
        this.musicList = musicList;
    }

    @Override
    public String toString()
    {
        // Only firstChar, artist and music_num are printed, with null fields shown as null. The
        // title flag and the song list are left out.
        String string = "{";
        string += "firstChar:" + firstChar + ",";
        string += "artist:" + artist + ",";
        string += "music_num:" + music_num;
        string += "}";
        return string;
    }
}
