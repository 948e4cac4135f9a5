/*
 * Static helpers that turn DLNA media and folder nodes, and local database records, into
 * PlayListItemInfo entries, together with a URI-keyed node cache and file-size helpers.
 * convert(DLNAMediaInfo) finds the source device through getDevice and the DeviceManager device
 * map, then picks the media type from the node's concrete class; folderConvert marks its item as a
 * container. The cache is a shared static HashMap, locked on the map itself, and keys are trimmed
 * on both put and get. The size helpers read byte counts from FileInputStream.available and return
 * a two-entry list: the formatted size, then the raw byte count.
 */
package com.huawei.android.ttshare.util;

import android.text.TextUtils;

import com.huawei.android.ttshare.device.Device;
import com.huawei.android.ttshare.device.DeviceManager;
import com.huawei.android.ttshare.info.DLNAAudioInfo;
import com.huawei.android.ttshare.info.DLNAFolderInfo;
import com.huawei.android.ttshare.info.DLNAImageInfo;
import com.huawei.android.ttshare.info.DLNAMediaInfo;
import com.huawei.android.ttshare.info.DLNAVideoInfo;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.magicbox.info.AudioDataInfo;
import com.huawei.android.ttshare.magicbox.info.DataBaseInfo;
import com.huawei.android.ttshare.magicbox.info.ImageDataInfo;
import com.huawei.android.ttshare.magicbox.info.VideoDataInfo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * DLNATools that provide the type of data conversion operations
 */
public class DLNAInfoUtil
{
    /**
     * Shared by every caller; each access locks on this map, because HashMap is not thread-safe.
     */
    private static HashMap<String, DLNAMediaInfo> itemNodeCache = new HashMap<String, DLNAMediaInfo>();

    public static void addItemToCache(final String qualifiedUri, final DLNAMediaInfo itemNode)
    {
        // Null or empty keys and null nodes are ignored. A key made only of spaces passes this
        // check and, after trimming, is stored under the empty string.
        if (qualifiedUri == null || itemNode == null || TextUtils.isEmpty(qualifiedUri))
        {
            return;
        }

        synchronized (itemNodeCache)
        {
            // A later put with the same trimmed key replaces the earlier node.
            itemNodeCache.put(qualifiedUri.trim(), itemNode);
        }

    }

    public static DLNAMediaInfo getItemNodeFromCache(final String qualifiedUri)
    {
        DLNAMediaInfo info = null;
        // Null or empty input, and any cache miss, return null.
        if (!TextUtils.isEmpty(qualifiedUri))
        {
            synchronized (itemNodeCache)
            {
                // Trimming matches the put side, so " id " finds an entry stored under "id".
                info = itemNodeCache.get(qualifiedUri.trim());
            }
        }
        return info;
    }

    public static Device getDevice(DLNAMediaInfo node)
    {
        if (node == null)
        {
            return null;
        }

        // Looks up the node's device id in the DeviceManager map; the result is null when no
        // device has that id.
        Device ti = DeviceManager.getInstance().getDeviceMap().get(node.getDeviceId());
        if (ti == null)
        {
            ti = null;
        }

        return ti;
    }

    /**
     * With null input this returns an empty item, not null.
     */
    public static PlayListItemInfo folderConvert(DLNAFolderInfo node)
    {
        PlayListItemInfo item = new PlayListItemInfo();
        if (node != null)
        {
            item.setId(node.getId());
            item.setItemName(node.getName());
            if (node instanceof DLNAFolderInfo)
            {
                item.setItemMediaType("file");
                item.setContainer(true);
                DLNAFolderInfo folderNode = (DLNAFolderInfo) node;
                item.setFolderId(folderNode.getFolderId());
                // Concatenating with "" stores the id in its string form.
                item.setContainerId(folderNode.getId() + "");
                item.setParentFolderId(folderNode.getParentId());
            }
            item.setFolderItemNode(node);
        }

        return item;
    }

    /**
     * Device fields are set only when the device is found. A node that is not a video, audio or
     * image subclass keeps the item's default media type and icon.
     */
    public static PlayListItemInfo convert(DLNAMediaInfo node)
    {
        PlayListItemInfo item = new PlayListItemInfo();
        if (node != null)
        {
            item.setId(node.getId());
            item.setItemName(node.getName());
            Device device = getDevice(node);
            if (device != null)
            {
                item.setDMSUDNSource(device.getUDN());
                item.setDevice(device);
            }
            if (node instanceof DLNAVideoInfo)
            {
                item.setItemMediaType("video");
                item.setIconUri(node.getAlbumArtUri());
            }
            else if (node instanceof DLNAAudioInfo)
            {
                item.setItemMediaType("audio");
                item.setIconUri(node.getAlbumArtUri());
            }
            else if (node instanceof DLNAImageInfo)
            {
                item.setItemMediaType("image");
                item.setIconUri(node.getAlbumArtUri());
            }
            item.setContainer(false);
            item.setItemNode(node);
            item.setParentFolderId(node.getParentId());
        }

        return item;
    }

    /**
     * Returns a list with the formatted size first and the byte count second. The byte count is
     * cent percent of what available() reports: with 2,000,000 bytes and cent 25, it is 25 *
     * 2,000,000 * 0.01 = 500,000, and the cast to long drops any fraction.
     */
    public static ArrayList<String> getUploadSizeAndSize(String path, int cent)
    {
        long nLen = 0;
        ArrayList<String> dataList;
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(path);
            /**
             * 总的字节数
             */
            nLen = fis.available();
            /**
             * 按百分比计算字节数
             */
            nLen = (long) (cent * nLen * 0.01);
        }
        catch (FileNotFoundException e)
        {
            // When the file cannot be opened, nLen stays 0 and the list reports a size of 0.
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        // Callers read the list by position: index 0 is the formatted text and index 1 is the raw
        // byte count.
        dataList = new ArrayList<String>();
        /**
         * 格式化后的文件大小
         */
        dataList.add(FileUtil.getFileSize(nLen));
        /**
         * 文件的大小，字节数
         */
        dataList.add(String.valueOf(nLen));
        return dataList;
    }

    /**
     * Adds up available() over all paths and returns a list in the same form as the single-path
     * version; an empty list gives 0. If a path fails, the loop stops there, and the total holds
     * only the files read before it.
     */
    public static ArrayList<String> getUploadSizeAndSize(List<String> list)
    {
        long nLen = 0;

        FileInputStream fis = null;
        try
        {
            for (String temp : list)
            {
                // Closes the previous stream before the variable is reused; the last stream opened
                // is closed in the finally block.
                if (fis != null)
                {
                    fis.close();
                }
                fis = new FileInputStream(temp);

                /**
                 * 总的字节数
                 */
                nLen += fis.available();
            }

        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        ArrayList<String> dataList = new ArrayList<String>();
        /**
         * 格式化后的文件大小
         */
        dataList.add(FileUtil.getFileSize(nLen));
        /**
         * 文件的大小，字节数
         */
        dataList.add(String.valueOf(nLen));
        return dataList;
    }

    public static String getMimeType(DLNAMediaInfo node)
    {
        if (node == null)
        {
            throw new IllegalArgumentException("Input DLNAMediaInfo is null");
        }
        // The type is split on ":" and the third field is returned; for "a:b:image/jpeg:c" the
        // result is "image/jpeg". A null node, or a type with fewer than three fields, throws
        // IllegalArgumentException.
        String[] temp = node.getType().split(":");
        if (temp.length < 3)
        {
            throw new IllegalArgumentException("Invalid DLNAMediaInfo.type input");
        }
        return temp[2];
    }

    /**
     * Local records give only a title, a media type, a thumbnail icon and the node itself; id,
     * device and parent folder stay unset.
     */
    public static PlayListItemInfo convert(DataBaseInfo databaseInfo)
    {
        PlayListItemInfo item = new PlayListItemInfo();
        if (databaseInfo != null)
        {
            item.setItemName(databaseInfo.getTitle());
            if (databaseInfo instanceof VideoDataInfo)
            {
                item.setItemMediaType("video");
                item.setIconUri(((VideoDataInfo) databaseInfo).getThumailImageUrl());
            }
            else if (databaseInfo instanceof AudioDataInfo)
            {
                item.setItemMediaType("audio");
                item.setIconUri(((AudioDataInfo) databaseInfo).getThumailImageUrl());
            }
            else if (databaseInfo instanceof ImageDataInfo)
            {
                item.setItemMediaType("image");
                item.setIconUri(((ImageDataInfo) databaseInfo).getThumailImageUrl());
            }
            item.setContainer(false);
            item.setItemNode(databaseInfo);
        }

        return item;
    }

    /**
     * Fills the item the caller passes in; that item must be non-null whenever databaseInfo is
     * non-null. For a record of another subclass, the item keeps its earlier type and icon,
     * because they are not reset.
     */
    public static void convert(DataBaseInfo databaseInfo, PlayListItemInfo item)
    {
        if (databaseInfo != null)
        {
            item.setItemName(databaseInfo.getTitle());
            if (databaseInfo instanceof VideoDataInfo)
            {
                item.setItemMediaType("video");
                item.setIconUri(((VideoDataInfo) databaseInfo).getThumailImageUrl());
            }
            else if (databaseInfo instanceof AudioDataInfo)
            {
                item.setItemMediaType("audio");
                item.setIconUri(((AudioDataInfo) databaseInfo).getThumailImageUrl());
            }
            else if (databaseInfo instanceof ImageDataInfo)
            {
                item.setItemMediaType("image");
                item.setIconUri(((ImageDataInfo) databaseInfo).getThumailImageUrl());
            }
            item.setContainer(false);
            item.setItemNode(databaseInfo);
        }
    }
}
