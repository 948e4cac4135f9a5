/*
 * Mutable row model for a song: id, path, name, desc, a sharing flag and two separate checked
 * flags. Every field has a plain getter and setter with no validation, and no setter touches any
 * other field.
 */
package com.huawei.android.ttshare.ui.vo;

/*
 * 媒体列表项 (a row of the favourite-edit list: the song, its share state and its checked state)
 */
public class MediaListItem
{
    private int id;

    private String path;

    private String name;

    private String desc;

    private boolean isSharing;

    /**
     * The state stored in the favourites when the list was built.
     */
    private boolean isBackendChecked;

    /**
     * This is set independently of isBackendChecked: changing one never updates the other, so a
     * row can carry the stored state and the current choice with different values.
     */
    private boolean isChecked;

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDesc()
    {
        return desc;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    public boolean isSharing()
    {
        return isSharing;
    }

    public void setSharing(boolean isSharing)
    {
        this.isSharing = isSharing;
    }

    public boolean isBackendChecked()
    {
        return isBackendChecked;
    }

    public void setBackendChecked(boolean isBackendChecked)
    {
        this.isBackendChecked = isBackendChecked;
    }

    public boolean isChecked()
    {
        return isChecked;
    }

    public void setChecked(boolean isChecked)
    {
        this.isChecked = isChecked;
    }
}
