/*
 * Holds music playback state: the track list, the playing index and track, play mode, volume and
 * its maximum, a local-playback flag, the playing device name and a playing flag. The current
 * track has no setter. setPlayIndex looks it up in the list, so the list must be set first.
 * MusicVOExt adds a position and two URLs to each track.
 */
package com.huawei.android.ttshare.ui.vo;

import java.util.List;

/*
 * 音乐播放基础实体
 */
public class MusicPlayVO extends MediaPlayVO
{
    /**
     * Track entry that adds a position plus access and thumbnail URLs to the fields inherited from
     * MusicVO.
     */
    public static class MusicVOExt extends MusicVO
    {
        private int position;

        private String accessUrl;

        private String thumbUrl;

        public int getPosition()
        {
            return position;
        }

        public void setPosition(int position)
        {
            this.position = position;
        }

        public String getAccessUrl()
        {
            return accessUrl;
        }

        public void setAccessUrl(String accessUrl)
        {
            this.accessUrl = accessUrl;
        }

        public String getThumbUrl()
        {
            return thumbUrl;
        }

        public void setThumbUrl(String thumbUrl)
        {
            this.thumbUrl = thumbUrl;
        }

        @Override
        public String toString()
        {
            String string = "{";
            string += "position:" + position + ",";
            string += "accessUrl:" + accessUrl + ",";
            string += "thumbUrl:" + thumbUrl + ",";
            // Drops the first character of the parent's string. A parent string that starts with {
            // then continues inside this object's braces instead of nesting, giving
            // {position:0,accessUrl:...,thumbUrl:..., followed by the parent's fields and closing
            // brace.
            string += super.toString().substring(1);
            return string;
        }

    }

    /**
     * Changes only through setPlayIndex or the copy constructor. It stays the entry at mPlayIndex
     * unless the list is replaced afterwards.
     */
    private MusicVOExt mCurrentMusic;

    private List<MusicVOExt> mMusicList;

    private int mPlayIndex;

    private int mPlayMode;

    private int mMaxVolume;

    private int mVolume;

    private boolean mIsPlayInLocal;

    private String mPlayDevice;

    private boolean mIsPlaying;

    public MusicPlayVO()
    {
        super();
    }

    /**
     * Copies each field value. The list and the current track are the same objects as in the
     * source, so later edits to the list show in both.
     */
    public MusicPlayVO(MusicPlayVO vo)
    {
        super();
        this.mCurrentMusic = vo.getCurrentMusic();
        this.mMusicList = vo.getMusicList();
        this.mPlayIndex = vo.getPlayIndex();
        this.mPlayMode = vo.getPlayMode();
        this.mMaxVolume = vo.getMaxVolume();
        this.mVolume = vo.getVolume();
        this.mIsPlayInLocal = vo.isPlayInLocal();
        this.mPlayDevice = vo.getPlayDevice();
        this.mIsPlaying = vo.isPlaying();
    }

    public MusicVOExt getCurrentMusic()
    {
        return mCurrentMusic;
    }

    public List<MusicVOExt> getMusicList()
    {
        return mMusicList;
    }

    public void setMusicList(List<MusicVOExt> musicList)
    {
        this.mMusicList = musicList;
    }

    public int getPlayIndex()
    {
        return mPlayIndex;
    }

    public void setPlayIndex(int playIndex)
    {
        // Requires a non-null list and 0 <= playIndex < size. Otherwise get throws after
        // mPlayIndex already holds the new value, and the current track keeps its old value.
        this.mPlayIndex = playIndex;
        mCurrentMusic = mMusicList.get(mPlayIndex);
    }

    public int getPlayMode()
    {
        return mPlayMode;
    }

    public void setPlayMode(int playMode)
    {
        this.mPlayMode = playMode;
    }

    public int getMaxVolume()
    {
        return mMaxVolume;
    }

    public void setMaxVolume(int maxVolume)
    {
        this.mMaxVolume = maxVolume;
    }

    public int getVolume()
    {
        return mVolume;
    }

    public void setVolume(int volume)
    {
        this.mVolume = volume;
    }

    public boolean isPlayInLocal()
    {
        return mIsPlayInLocal;
    }

    public void setPlayInLocal(boolean isPlayInLocal)
    {
        this.mIsPlayInLocal = isPlayInLocal;
    }

    public String getPlayDevice()
    {
        return mPlayDevice;
    }

    public void setPlayDevice(String playDevice)
    {
        this.mPlayDevice = playDevice;
    }

    public boolean isPlaying()
    {
        return mIsPlaying;
    }

    public void setPlaying(boolean isPlaying)
    {
        this.mIsPlaying = isPlaying;
    }

    @Override
    public String toString()
    {
        String string = "{";
        // The current track and each list entry print through MusicVOExt.toString.
        string += "mCurrentMusic:" + mCurrentMusic + ",";
        string += "mMusicList:" + mMusicList + ",";
        string += "mPlayIndex:" + mPlayIndex + ",";
        string += "mPlayMode:" + mPlayMode + ",";
        string += "mMaxVolume:" + mMaxVolume + ",";
        string += "mVolume:" + mVolume + ",";
        string += "mIsPlayInLocal:" + mIsPlayInLocal + ",";
        string += "mPlayDevice:" + mPlayDevice + ",";
        string += "mIsPlaying:" + mIsPlaying;
        string += "}";
        return string;
    }
}
