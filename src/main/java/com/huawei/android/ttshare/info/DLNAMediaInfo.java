package com.huawei.android.ttshare.info;

import android.database.Cursor;
import android.text.TextUtils;

/**
 * A media item (image, audio or video), local from MediaStore or remote from a DLNA server's
 * browse result. Holds the columns common to the three kinds; subclasses add their own.
 */
public class DLNAMediaInfo extends DLNAInfo {
    public static final String DATA = "_data";

    public static final String SIZE = "_size";

    public static final String DISPLAY_NAME = "_display_name";

    public static final String MIME_TYPE = "mime_type";

    public static final String TITLE = "title";

    public static final String DATE_ADDED = "date_added";

    public static final String DATE_MODIFIED = "date_modified";

    public static final String DURATION = "duration";

    public static final String ALBUMART_URI = "albumart_uri";

    public static final String DATE_CREATED = "date_created";

    public static final String PARENT_ID = "parent_id";

    /** Columns only the rows of a media server's browse result have (AirShare.db). */
    public static final String ITEM_ID = "item_id";

    public static final String UPNP_CLASS = "upnp_class";

    private String data;
    private int size;
    private String name;
    private String title;
    private String dateAdded;
    private String modifyDate;
    private String duration;
    private String albumArtUri;
    private String mimeType;
    private String tempurl;
    private String metaData;
    private String createdDate;
    private String parentId;
    private long fileSize;
    private String serverSavePath;
    private int itemDownloadStatus;
    private long lastModifiedTime;

    protected int height;
    protected int width;
    private int orientation;

    /**
     * A new empty item of the given kind: "image", "audio" or "video"; any other kind gives a
     * plain media item.
     */
    public static DLNAMediaInfo getInstance(String type) {
        if ("image".equals(type)) {
            return new DLNAImageInfo();
        } else if ("audio".equals(type)) {
            return new DLNAAudioInfo();
        } else if ("video".equals(type)) {
            return new DLNAVideoInfo();
        }
        return new DLNAMediaInfo();
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getSize() {
        return size;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getName() {
        return name != null ? name : getTitle();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddDate() {
        return dateAdded;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getDuration() {
        return duration;
    }

    public String getAlbumArtUri() {
        return albumArtUri;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getParentId() {
        return parentId;
    }

    /** The path of the file on the server it is downloaded from. */
    public String getServerSavePath() {
        return serverSavePath;
    }

    public void setServerSavePath(String serverSavePath) {
        this.serverSavePath = serverSavePath;
    }

    /** Download state of a server item, used to order the download list. */
    public int getItemDownloadStatus() {
        return itemDownloadStatus;
    }

    public void setItemDownloadStatus(int itemDownloadStatus) {
        this.itemDownloadStatus = itemDownloadStatus;
    }

    public long getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(long lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    /** The mime type column: for DLNA rows the protocol info, e.g. "http-get:*:image/jpeg:*". */
    public String getType() {
        return mimeType;
    }

    public void setType(String type) {
        this.mimeType = type;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getTempurl() {
        return tempurl;
    }

    public String getMetaData() {
        return metaData;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Fills id and device, then the common media columns of the current row. A media server's row
     * (one with an item_id) is named by its title and keeps its item as the DIDL-Lite element
     * that the renderers are sent (getMetaData); the phone's own media keep none.
     */
    @Override
    public void getInfo(Cursor cursor) {
        super.getInfo(cursor);
        if (null != cursor) {
            this.data = getStringColumn(DATA, cursor);
            this.size = getIntColumn(SIZE, cursor);
            this.name = getStringColumn(DISPLAY_NAME, cursor);
            this.title = getStringColumn(TITLE, cursor);
            this.mimeType = getStringColumn(MIME_TYPE, cursor);
            this.dateAdded = getStringColumn(DATE_ADDED, cursor);
            this.modifyDate = getStringColumn(DATE_MODIFIED, cursor);
            this.duration = getStringColumn(DURATION, cursor);
            this.albumArtUri = getStringColumn(ALBUMART_URI, cursor);
            this.createdDate = getStringColumn(DATE_CREATED, cursor);
            this.parentId = getStringColumn(PARENT_ID, cursor);
            String itemId = getStringColumn(ITEM_ID, cursor);
            if (!TextUtils.isEmpty(itemId)) {
                this.name = TextUtils.isEmpty(name) ? title : name;
                this.metaData = "<item id=\"" + enc(itemId) + "\" parentID=\"" + enc(parentId)
                        + "\" restricted=\"1\"><dc:title>" + enc(title) + "</dc:title><upnp:class>"
                        + enc(getStringColumn(UPNP_CLASS, cursor)) + "</upnp:class><res protocolInfo=\""
                        + enc(mimeType) + "\" size=\"" + enc(getStringColumn(SIZE, cursor))
                        + (TextUtils.isEmpty(duration) ? "" : "\" duration=\"" + enc(duration)) + "\">" + enc(data)
                        + "</res></item>";
            }
        }
    }

    private static String enc(String s) {
        return s == null ? "" : TextUtils.htmlEncode(s);
    }
}
