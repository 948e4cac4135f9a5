/*
 * Serializable description of a music folder: name, display text, absolute path, child count, a
 * flag for delayed counting and the list of child MusicVO items. It only stores values. Nothing
 * here computes the count or fills the list, so subFileCount and the list size are set
 * independently.
 */
package com.huawei.android.ttshare.ui.vo;

import java.io.Serializable;
import java.util.List;

/*
 * 音乐目录基础实体
 */
public class MusicFolderVO implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** 文件名称 */
    private String name;

    /**
     * Display text kept apart from name, so the shown label can differ from the file name.
     */
    private String display;

    /** 文件绝对路径 */
    private String path;

    /** 子文件数量 */
    private int subFileCount;

    /** 子文件数量是否延迟计算 */
    private boolean countDelay = false;

    /** 子文件列表 */
    private List<MusicVO> musicChilds;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDisplay()
    {
        return display;
    }

    public void setDisplay(String display)
    {
        this.display = display;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public int getSubFileCount()
    {
        return subFileCount;
    }

    public void setSubFileCount(int subFileCount)
    {
        this.subFileCount = subFileCount;
    }

    public boolean isCountDelay()
    {
        return countDelay;
    }

    public void setCountDelay(boolean countDelay)
    {
        this.countDelay = countDelay;
    }

    public List<MusicVO> getMusicChilds()
    {
        return musicChilds;
    }

    public void setMusicChilds(List<MusicVO> musicChilds)
    {
        this.musicChilds = musicChilds;
    }

    @Override
    public String toString()
    {
        // Prints name, display, path and the count. The delay flag and the child list are left
        // out.
        String string = "{";
        string += "name:" + name + ",";
        string += "display:" + display + ",";
        string += "path:" + path + ",";
        string += "subFileCount:" + subFileCount;
        string += "}";
        return string;
    }
}
