/*
 * Gathers shared constants for the media sharing code: cache file naming, pagination sizes, bit
 * flags for database table change events, DIDL-Lite markers, and maps from DIDL-Lite element and
 * attribute names to database column names for folders, audio, video and images. The static blocks
 * run once, in textual order, when the class is first loaded. They fill the four maps and then
 * build the list of local media root paths by probing the file system. The root list therefore
 * reflects the device and storage state at load time, as reported by Util.isHWMobile,
 * MemoryManager.isHasCard and File checks.
 */
package com.huawei.android.ttshare.constant;

import com.huawei.android.ttshare.util.MemoryManager;
import com.huawei.android.ttshare.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DLNAConst
{
    /**
     * DataBase Operate
     */
    public static final long CLEAR_CACHE_THRESHOLD_KB = 153600;

    /**
     * Prefixes that keep full-size image cache entries apart from thumbnail cache entries.
     */
    public static final String FULL_IMAGE_CACHE_PREFIX = "image_";

    public static final String THUMBNAILS_IMAGE_CACHE_PREFIX = "thumb_";

    public static final String ABNORMAL_FILENAME_SUFFIX = "too_long_name";

    // local share roots, filled in the static block below
    public static final List<String> DLNA_LOCALMEDIA_ROOTPATH = new ArrayList<String>();

    public static final String JPEG_SUFFIX = ".jpg";

    /**
     * The local variant below keeps the same page size of 100 but raises this threshold from 56 to
     * 84.
     */
    public static final int DATABASE_LOAD_THRESHOLD = 56;

    public static final int DATABASE_PAGINATION_SIZE = 100;
    
    public static final int DATABASE_LOAD_THRESHOLD_LOCAL = 84;

    public static final int DATABASE_PAGINATION_SIZE_LOCAL = 100;

    public static final String FILE_MODIFY_ACTION = "FILE_MODIFY_ACTION";

    public static final String FILE_DELETE_ACTION = "FILE_DELETE_ACTION";

    /**
     * The table change events are distinct single bits (1, 2, 4, 8), so several can be combined
     * with OR and tested with AND in one byte.
     */
    public static final byte FOLDER_TABLE_CHANGE_EVENT = 1; 

    public static final byte IMAGE_TABLE_CHANGE_EVENT = 2; 

    public static final byte VIDEO_TABLE_CHANGE_EVENT = 4; 

    public static final byte AUDIO_TABLE_CHANGE_EVENT = 8; 
    
    /**
     * 0x0F is 1 | 2 | 4 | 8 = 15, with every table flag set at once.
     */
    public static final byte ALL_TABLE_CHANGE_EVENT = 0x0F;
    
    public static final long THUMBNAIL_FETCH_RETRY_WAIT_MAX_DELAY = 200;

    public static final int THUMBNAIL_FETCH_RETRY_COUNT_THRESHOLD = 6;

    public static final int COMPRESS_RATE = 60;

    /**
     * DIDL element names mapped to database columns
     */
    public static final Map<String, String> FOLDER_MAP;
    /**
     * Final, so each map is assigned exactly once, in its own static block below, before any code
     * can read it.
     */
    public static final Map<String, String> AUDIO_MAP;
    public static final Map<String, String> VIDEO_MAP;
    public static final Map<String, String> IMAGE_MAP;

    /**
     * -1 is default value
     */
    public static int isDebug = -1;

    /**
     * There is no closing '>' here, so the marker matches the opening tag even when attributes
     * such as namespaces follow it.
     */
    public static final String DIDL_LITE_START = "<DIDL-Lite";

    public static final String DIDL_LITE_END = "</DIDL-Lite>";

    /**
     * File extensions separated by semicolons, without leading dots.
     */
    public static final String DLNA_VIDEO_TYPES = "mp4;3gp";

    /**
     * DLNA Folder TYPE
     */
    static
    {
        // Folders need only their ID, title and parent link.
        FOLDER_MAP = new HashMap<String, String>();
        FOLDER_MAP.put("id", "folder_id");
        FOLDER_MAP.put("dc:title", "_display_name");
        FOLDER_MAP.put("parentID", "parent_id");
    }

    /**
     * DLNA Audio TYPE
     */
    static
    {
        AUDIO_MAP = new HashMap<String, String>();
        AUDIO_MAP.put("id", "item_id");
        AUDIO_MAP.put("res", "_data");
        AUDIO_MAP.put("size", "_size");
        AUDIO_MAP.put("protocolInfo",
                "mime_type");
        AUDIO_MAP.put("validityStart",
                "date_added");
        AUDIO_MAP.put("validityEnd",
                "date_modified");
        AUDIO_MAP.put("dc:title", "title");
        AUDIO_MAP.put("dc:date", "date_created");
        AUDIO_MAP.put("duration", "duration");
        AUDIO_MAP.put("upnp:artist", "artist");
        AUDIO_MAP.put("upnp:producer", "composer");
        // Audio maps upnp:album to album_id, whereas VIDEO_MAP maps the same element to album.
        AUDIO_MAP.put("upnp:album", "album_id");
        AUDIO_MAP.put("upnp:originalTrackNumber",
                "track");
        AUDIO_MAP.put("upnp:bookmarkID", "bookmark");
        AUDIO_MAP.put("parentID", "parent_id");
        AUDIO_MAP.put("refID", "ref_id");
        AUDIO_MAP.put("upnp:albumArtURI", "albumart_uri");
        AUDIO_MAP.put("upnp:class", "upnp_class");
    }

    /**
     * DLNA Video TYPE
     */
    static
    {
        VIDEO_MAP = new HashMap<String, String>();
        VIDEO_MAP.put("id", "item_id");
        VIDEO_MAP.put("res", "_data");
        VIDEO_MAP.put("size", "_size");
        VIDEO_MAP.put("protocolInfo",
                "mime_type");
        VIDEO_MAP.put("validityStart",
                "date_added");
        VIDEO_MAP.put("validityEnd",
                "date_modified");
        VIDEO_MAP.put("dc:title", "title");
        VIDEO_MAP.put("dc:date", "date_created");
        VIDEO_MAP.put("duration", "duration");
        VIDEO_MAP.put("upnp:artist", "artist");
        VIDEO_MAP.put("upnp:album", "album");
        // resolution and dc:language appear only in this map.
        VIDEO_MAP.put("resolution", "resolution");
        VIDEO_MAP.put("dc:description",
                "description");
        VIDEO_MAP.put("dc:language", "language");
        VIDEO_MAP.put("upnp:bookmarkID", "bookmark");
        VIDEO_MAP.put("parentID", "parent_id");
        VIDEO_MAP.put("refID", "ref_id");
        VIDEO_MAP.put("upnp:albumArtURI", "albumart_uri");
        VIDEO_MAP.put("upnp:class", "upnp_class");
    }

    /**
     * DLNA Image TYPE
     */
    static
    {
        // Images carry no duration, artist, album or bookmark columns, unlike audio and video.
        IMAGE_MAP = new HashMap<String, String>();
        IMAGE_MAP.put("id", "item_id");
        IMAGE_MAP.put("res", "_data");
        IMAGE_MAP.put("size", "_size");
        IMAGE_MAP.put("protocolInfo",
                "mime_type");
        IMAGE_MAP.put("validityStart",
                "date_added");
        IMAGE_MAP.put("validityEnd",
                "date_modified");
        IMAGE_MAP.put("dc:title", "title");
        IMAGE_MAP.put("dc:date", "date_created");
        IMAGE_MAP.put("dc:description",
                "description");
        IMAGE_MAP.put("parentID", "parent_id");
        IMAGE_MAP.put("refID", "ref_id");
        IMAGE_MAP.put("upnp:albumArtURI", "albumart_uri");
        IMAGE_MAP.put("upnp:class", "upnp_class");
    }

    static
    { // judge sdcard status and then add localmedia rootpath
        // /mnt/sdcard is always added first; when Util.isHWMobile() is false it stays the only
        // root.
        DLNA_LOCALMEDIA_ROOTPATH.add("/mnt/sdcard");
        if (Util.isHWMobile())
        {
            // Only the first of /HWUserData, /mnt/ext_sdcard, /mnt/sdcard2 and /mnt/external that
            // exists is considered; later paths are not probed once an earlier one exists.
            if (new File("/HWUserData").exists())
            {
                // When /HWUserData exists but no card is reported, nothing is added and the
                // remaining paths are still skipped.
                if (MemoryManager.isHasCard())
                {
                    DLNA_LOCALMEDIA_ROOTPATH.add("/HWUserData");
                }
            }
            else
            {
                File f = new File("/mnt/ext_sdcard");
                if (f.exists())
                {
                    // An existing path that cannot be both read and written adds nothing and also
                    // ends the search.
                    if (f.canRead() && f.canWrite())
                    {
                        DLNA_LOCALMEDIA_ROOTPATH.add("/mnt/ext_sdcard");
                    }
                }
                else
                {
                    File f1 = new File("/mnt/sdcard2");
                    if (f1.exists())
                    {
                        if (f1.canRead() && f1.canWrite())
                        {
                            DLNA_LOCALMEDIA_ROOTPATH.add("/mnt/sdcard2");
                        }
                    }
                    else
                    {
                        File f2 = new File("/mnt/external");
                        if (f2.exists())
                        {
                            // replace /mnt/sdcard with /sdcard
                            DLNA_LOCALMEDIA_ROOTPATH.remove("/mnt/sdcard");
                            // For example, with /mnt/external present and writable the list
                            // becomes [/sdcard, /mnt/external]; if it is not writable the list is
                            // just [/sdcard].
                            DLNA_LOCALMEDIA_ROOTPATH.add("/sdcard");

                            if (f2.canRead() && f2.canWrite())
                            {
                                DLNA_LOCALMEDIA_ROOTPATH.add("/mnt/external");
                            }
                        }
                    }
                }
            }
        }
    }
}
