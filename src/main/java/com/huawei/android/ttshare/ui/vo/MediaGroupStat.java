package com.huawei.android.ttshare.ui.vo;

import android.graphics.drawable.Drawable;

import com.huawei.android.ttshare.device.Device;

/**
 * The Class MediaGroupStat.
 */
public class MediaGroupStat
{

    /** My phone or pad. */
    private boolean isMyPhone;

    /** The device. */
    private Device device;

    /** The default drawable. */
    private Drawable defaultDrawable;

    /** The picture count. */
    private int pictureCount;

    /** The video count. */
    private int videoCount;

    /** The music count. */
    private int musicCount;

    /** The folder count. */
    private int folderCount;

    /**
     * Checks if is my phone.
     * 
     * @return true, if is my phone
     */
    public boolean isMyPhone()
    {
        // False until set. Nothing ties this flag to the device field.
        return isMyPhone;
    }

    /**
     * Sets the my phone.
     * 
     * @param isMyPhone the new my phone
     */
    public void setMyPhone(boolean isMyPhone)
    {
        this.isMyPhone = isMyPhone;
    }

    /**
     * Gets the device.
     * 
     * @return the device
     */
    public Device getDevice()
    {
        // Null until setDevice is called. Callers must handle a stat built without a device.
        return device;
    }

    /**
     * Sets the device.
     * 
     * @param device the new device
     */
    public void setDevice(Device device)
    {
        this.device = device;
    }

    /**
     * Gets the default drawable.
     * 
     * @return the default drawable
     */
    public Drawable getDefaultDrawable()
    {
        // The setter keeps the given Drawable instance itself, so every holder of this stat shares
        // it.
        return defaultDrawable;
    }

    /**
     * Sets the default drawable.
     * 
     * @param defaultDrawable the new default drawable
     */
    public void setDefaultDrawable(Drawable defaultDrawable)
    {
        this.defaultDrawable = defaultDrawable;
    }

    /**
     * Gets the picture count.
     * 
     * @return the picture count
     */
    public int getPictureCount()
    {
        // All counts start at 0 and the setters take any int, including negatives. Zero can mean
        // either empty or not counted yet.
        return pictureCount;
    }

    /**
     * Sets the picture count.
     * 
     * @param pictureCount the new picture count
     */
    public void setPictureCount(int pictureCount)
    {
        this.pictureCount = pictureCount;
    }

    /**
     * Gets the video count.
     * 
     * @return the video count
     */
    public int getVideoCount()
    {
        return videoCount;
    }

    /**
     * Sets the video count.
     * 
     * @param videoCount the new video count
     */
    public void setVideoCount(int videoCount)
    {
        this.videoCount = videoCount;
    }

    /**
     * Gets the music count.
     * 
     * @return the music count
     */
    public int getMusicCount()
    {
        return musicCount;
    }

    /**
     * Sets the music count.
     * 
     * @param musicCount the new music count
     */
    public void setMusicCount(int musicCount)
    {
        this.musicCount = musicCount;
    }

    /**
     * Gets the folder count.
     * 
     * @return the folder count
     */
    public int getFolderCount()
    {
        return folderCount;
    }

    /**
     * Sets the folder count.
     * 
     * @param folderCount the new folder count
     */
    public void setFolderCount(int folderCount)
    {
        this.folderCount = folderCount;
    }
}
