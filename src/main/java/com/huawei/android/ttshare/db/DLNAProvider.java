/*
 * Wraps Android MediaStore queries and deletions for audio, video and image files on external
 * storage, so media can be listed, counted, searched, paged and deleted, along with their
 * thumbnails. Listing methods start from a shared filter (a non-empty DATA path plus a minimum
 * image size or media duration) and may append clauses to it. They query the content resolver with
 * one of the shared column projections and pass the cursor to DLNAAudioInfo.getAudios,
 * DLNAVideoInfo.getVideos or DLNAImageInfo.getImages to build info objects. Deletions match rows
 * by exact file path or by media id, and small dispatchers pick the audio, video or image variant
 * from an integer type code. Every member is static, and the only shared state is the constant
 * projections and selection strings. Most methods return an empty list, null or -1 when the
 * context or its content resolver is null.
 */
package com.huawei.android.ttshare.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.huawei.android.ttshare.info.DLNAAudioInfo;
import com.huawei.android.ttshare.info.DLNAImageInfo;
import com.huawei.android.ttshare.info.DLNAVideoInfo;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.ui.vo.OtherAlbumVO;
import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gets all information about media from the MediaStore.
 */

public final class DLNAProvider {

    /**
     * Log tag used by the Log.w and Log.i calls and by some of the DebugLog calls below.
     */
    private static final String TAG = "IShare.DB";

    /**
     * Smallest image size, in bytes, that the image filters accept: 0x800 is 2048 bytes. It is
     * compared against the SIZE column, so any image smaller than this is left out of image lists,
     * searches and counts.
     */
    public static final int MIN_PHOTO_SIZE = 0x800;// 2 *1024 ;

    /**
     * Minimum video DURATION in the video filter. At 0 the test passes every non-negative
     * duration, but a row whose duration is NULL still fails it, because a comparison with NULL is
     * not true in SQL.
     */
    private static final int MIN_VIDEO_DURATION = 0;

    /**
     * Minimum audio DURATION in milliseconds: 8 * 1000 = 8000. Audio clips shorter than eight
     * seconds are left out of every query that uses mAudioSelections or the audio date filter.
     */
    private static final int MIN_AUDIO_DURATION = 8 * 1000;

    /**
     * Projection for the full video queries. DLNAVideoInfo.getVideos receives cursors that hold
     * only these columns, so a column removed here is no longer available to it.
     */
    private static final String[] mVideoColumnStrings = {
            MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.ARTIST,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.BOOKMARK,
            MediaStore.Video.Media.DESCRIPTION,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.MINI_THUMB_MAGIC,
            MediaStore.Video.Media.RESOLUTION,
            MediaStore.Video.Media.TAGS, MediaStore.Video.Media.CATEGORY,
            MediaStore.Video.Media.LANGUAGE,
            MediaStore.Video.Media.LATITUDE, MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.TITLE
            };

    /**
     * Projection for the full audio queries. Both getAudios overloads read from cursors that hold
     * only these columns, so removing one here hides it from them.
     */
    private static final String[] mAudioColumnStrings = {
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.COMPOSER,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.TRACK,
            MediaStore.Audio.Media.BOOKMARK,
            MediaStore.Audio.Media.IS_RINGTONE,
            MediaStore.Audio.Media.IS_ALARM,
            MediaStore.Audio.Media.TITLE_KEY,
            MediaStore.Audio.Media.IS_PODCAST, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DATE_ADDED,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.TITLE_KEY};

    /**
     * Projection for the full image queries. DLNAImageInfo.getImages reads from cursors limited to
     * these columns, including BUCKET_DISPLAY_NAME, which the search method also sorts by.
     */
    private static final String[] mImageColumnStrings = {
            MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE,
            MediaStore.Images.Media.DESCRIPTION,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.MINI_THUMB_MAGIC,
            MediaStore.Images.Media.LATITUDE, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.PICASA_ID,
            MediaStore.Images.Media.IS_PRIVATE,
            MediaStore.Images.Media.ORIENTATION,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

    /**
     * Base image filter: a DATA path that is not null and not empty, and a SIZE of at least
     * MIN_PHOTO_SIZE. Other image queries append " and ..." clauses to it, so it must stay a plain
     * expression with no ORDER or LIMIT text.
     */
    private static final String mImagesSelections = MediaStore.Images.ImageColumns.DATA
            + " is not null and " + MediaStore.Images.ImageColumns.DATA
            + " <> ''" + " and " + MediaStore.Images.ImageColumns.SIZE
            + " >= " + MIN_PHOTO_SIZE;

    /**
     * Holds the same filter text as mImagesSelections. getOtherAlbumVOFromMediaStore builds its
     * own local selection under this same name.
     */
    private static final String mOtherAlbumImagesSelections = MediaStore.Images.ImageColumns.DATA
            + " is not null and " + MediaStore.Images.ImageColumns.DATA
            + " <> ''" + " and " + MediaStore.Images.ImageColumns.SIZE
            + " >= " + MIN_PHOTO_SIZE;

    /**
     * Base audio filter: a DATA path that is not null and not empty, and a DURATION of at least
     * 8000 ms. The artist, album and search queries append their conditions to it with " and ".
     */
    private static final String mAudioSelections = MediaStore.Audio.AudioColumns.DATA
            + " is not null and "
            + MediaStore.Audio.AudioColumns.DATA
            + " <> ''" + " and " + MediaStore.Audio.Media.DURATION + " >= "
            + MIN_AUDIO_DURATION;

    /**
     * Base video filter: a DATA path that is not null and not empty, and a DURATION of at least
     * MIN_VIDEO_DURATION. The video search appends its DISPLAY_NAME condition to this text.
     */
    private static final String mVideoSelections = MediaStore.Video.VideoColumns.DATA
            + " is not null and "
            + MediaStore.Video.VideoColumns.DATA
            + " <> ''" + " and " + MediaStore.Video.VideoColumns.DURATION + " >= " + MIN_VIDEO_DURATION;

    // Media types: 1 = audio, 2 = video, 3 = image
    public static int delMediaFile(Context context, String path) {
        // A null context gives -1, the same value as an unrecognised file type, so -1 alone
        // doesn't tell the caller which case happened.
        if (context == null) {
            return -1;
        }
        // FileUtil.getFileStyle classifies the file from its path. Only its codes 1, 2 and 3 lead
        // to a delete, and each delete matches the store row by the exact DATA path passed in.
        int mediaStyle = FileUtil.getFileStyle(new File(path));
        int count = -1;
        switch (mediaStyle) {
        case 1:
            count = delAudioFromMediaStore(context, path);
            break;
        case 2:
            count = delVideoFromMediaStore(context, path);
            break;
        case 3:
            count = delImageFromMediaStore(context, path);
            break;
        default:
            break;
        }

        // When a delete runs, this is the number of rows the content resolver removed. That is 0
        // when the path isn't in the store at all.
        return count;
    }

    /**
     * Deletes the store rows of several files of one media kind, which the caller's type code
     * chooses (1 audio, 2 video, 3 image) instead of the files themselves. Every path must belong
     * to that kind, because only that kind's table is searched; any other code returns -1.
     */
    public static int deleteMediaFiles(Context context, String[] path, int type){
        if (context == null) {
            return -1;
        }
        int count = -1;
        switch (type) {
        case 1:
            count = deleteAudiosFromMediaStore(context, path);
            break;
        case 2:
            count = deleteVideosFromMediaStore(context, path);
            break;
        case 3:
            count = deleteImagesFromMediaStore(context, path);
            break;
        default:
            break;
        }

        return count;

    }

    /**
     * Deletes thumbnail rows by media id. Only the image code 3 and the video code 2 are handled;
     * any other code, including 1, returns -1 and leaves the store unchanged.
     */
    public static int deleteMediaThumbnails(Context context,int[] ids, int mediatype){
        if (context == null) {
            return -1;
        }
        int count = -1;
        switch (mediatype) {
        case 3:
            count = deleteImageThumbnails(context, ids);
            break;
        case 2:
            count = deleteVideoThumbnails(context, ids);
            break;
        default:
            break;
        }
        return count;
    }

    /**
     * Looks up thumbnail file paths for several ids of one media kind. Unlike the dispatchers
     * above, it doesn't check the context, and codes other than 3 and 2 return null.
     */
    public static String[] getMediaFilesThumbnailPath(Context context,int[] ids, int mediatype){
        String[] path = null;
        switch (mediatype) {
        case 3:
            path = getImagesIconPath(context, ids);
            break;
        case 2:
            path = getVideoIconPath(context, ids);
            break;
        default:
            break;
        }
        return path;
    }

    /**
     * Deletes the audio rows whose DATA equals the given value. Despite the parameter name, the
     * value is a file path, not a SQL clause.
     */
    public static int delAudioFromMediaStore(Context c, String where) {
        if (c == null || c.getContentResolver() == null) {
            return -1;
        }
        // The path is bound to the "= ?" placeholder rather than written into the SQL text, so
        // quotes or other characters in the path need no escaping.
        String[] pathString = {where.replaceAll("'", "'")};
        return c.getContentResolver().delete(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.AudioColumns.DATA + " = ?",
                pathString);
    }

    public static int deleteAudiosFromMediaStore(Context c, String[] where) {
        if (c == null || c.getContentResolver() == null) {
            return -1;
        }
        // Builds one placeholder per path: three paths give "(?,?,?)", and the selection becomes
        // "_data IN(?,?,?)" with the array itself supplying the bound values. The array must hold
        // at least one path, since an empty one leaves nothing after IN.
        StringBuffer buffer = new StringBuffer();
        for(int i = 0; i < where.length; i++){
            if(i == 0){
                buffer.append("(");
            }
            buffer.append("?");
            if (i != where.length - 1) {
                buffer.append(",");
            } else {
                buffer.append(")");
            }
        }
        // Returns the total number of rows deleted for all paths together; a path that isn't in
        // the store simply adds nothing to it.
        return c.getContentResolver().delete(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.AudioColumns.DATA + " IN" + buffer.toString(),
                where);
    }

    /**
     * Deletes the image rows whose DATA equals the given file path, bound to the "= ?"
     * placeholder. It returns the deleted row count, or -1 without a context or resolver.
     */
    public static int delImageFromMediaStore(Context c, String where) {
        if (c == null || c.getContentResolver() == null) {
            return -1;
        }
        String[] pathString = {where.replaceAll("'", "'")};
        return c.getContentResolver().delete(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.ImageColumns.DATA + " = ?",
                pathString);
    }

    public static int deleteImagesFromMediaStore(Context c, String[] where) {
        if (c == null || c.getContentResolver() == null) {
            return -1;
        }
        // Uses the same one-placeholder-per-path IN list as the audio variant, e.g. two paths give
        // "_data IN(?,?)". The path array must not be empty.
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < where.length; i++) {
            if (i == 0) {
                buffer.append("(");
            }
            buffer.append("?");
            if (i != where.length - 1) {
                buffer.append(",");
            } else {
                buffer.append(")");
            }
        }
        return c.getContentResolver().delete(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.ImageColumns.DATA + " IN" + buffer.toString(),
                where);
    }

    /**
     * Sets DISPLAY_NAME to name on every image row whose current DISPLAY_NAME equals the third
     * argument, so all images that share that display name are renamed together. Only the store
     * row changes; the file on disk is not renamed.
     */
    public static boolean updateImageNameToMediaStore(Context c, String name,
            String where) {
        if (c == null || c.getContentResolver() == null) {
            return false;
        }
        String[] pathString = {where};
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        c.getContentResolver().update(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv,
                MediaStore.Images.Media.DISPLAY_NAME + " = ?", pathString);
        // Returns true once the update has been issued, whether or not any row matched. Only a
        // missing context or resolver gives false.
        return true;
    }

    /**
     * Deletes the video rows whose DATA equals the given file path, bound as an argument. It
     * returns the deleted row count, or -1 without a context or resolver.
     */
    public static int delVideoFromMediaStore(Context c, String where) {
        if (c == null || c.getContentResolver() == null) {
            return -1;
        }
        String[] pathString = {where.replaceAll("'", "'")};
        return c.getContentResolver().delete(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.VideoColumns.DATA + " = ?",
                pathString);
    }

    public static int deleteVideosFromMediaStore(Context c, String[] where) {
        if (c == null || c.getContentResolver() == null) {
            return -1;
        }
        // Same placeholder list as the audio and image variants: paths p1, p2 give "_data IN(?,?)"
        // bound to p1 and p2. The array needs at least one element.
        StringBuffer buffer = new StringBuffer();
        for(int i = 0; i < where.length; i++){
            if(i == 0){
                buffer.append("(");
            }
            buffer.append("?");
            if (i != where.length - 1) {
                buffer.append(",");
            } else {
                buffer.append(")");
            }
        }
        return c.getContentResolver().delete(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.VideoColumns.DATA + " IN" + buffer.toString(),
                where);
    }

    /**
     * Deletes the thumbnail rows of one image, keyed by the id of the item's node
     * (getItemNode().getId()), so the item must carry a node.
     */
    public static int delImageThumbnails(Context c, PlayListItemInfo delItemInfo) {
        if (c == null || c.getContentResolver() == null || delItemInfo == null) {
            return -1;
        }
        String selection = MediaStore.Images.Thumbnails.IMAGE_ID + "=?";
        String[] selectionArgs = {String.valueOf(delItemInfo.getItemNode().getId())};
        return c.getContentResolver().delete(
                MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                selection, selectionArgs);
    }

    /**
     * Unlike the path deletes, these ids go straight into the SQL text, each wrapped in double
     * quotes: ids 5 and 9 give image_id IN("5","9"), and no selection arguments are passed. The
     * context isn't checked here, and the array must not be empty.
     */
    public static int deleteImageThumbnails(Context context, int[] image_id){
        StringBuffer buffer = new StringBuffer();
        for(int i = 0; i < image_id.length; i++){
            if(i == 0){
                buffer.append("(");
            }
            buffer.append("\"");
            buffer.append(image_id[i]);
            buffer.append("\"");
            if(i != image_id.length - 1){
                buffer.append(",");
            }else{
                buffer.append(")");
            }
        }
        String where = MediaStore.Images.Thumbnails.IMAGE_ID + " IN" + buffer.toString();
        // Returns how many thumbnail rows the provider removed for the listed image ids.
        return context.getContentResolver().delete(
                MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                where, null);
    }

    /**
     * Deletes the thumbnail rows of one video, keyed by the item's own getId().
     * delImageThumbnails, by contrast, uses the id of the item's node.
     */
    public static int delVideoThumbnails(Context c, PlayListItemInfo delItemInfo) {
        if (c == null || c.getContentResolver() == null || delItemInfo == null) {
            return -1;
        }
        String[] video_id = {String.valueOf(delItemInfo.getId())};
        return c.getContentResolver().delete(
                MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Thumbnails.VIDEO_ID + "=?", video_id);
    }

    /**
     * Builds the same double-quoted id list as deleteImageThumbnails, e.g. ids 3 and 4 give
     * video_id IN("3","4"). The context isn't checked, and the array must not be empty.
     */
    public static int deleteVideoThumbnails(Context context,int[] video_id){
        StringBuffer buffer = new StringBuffer();
        for(int i = 0; i < video_id.length; i++){
            if(i == 0){
                buffer.append("(");
            }
            buffer.append("\"");
            buffer.append(video_id[i]);
            buffer.append("\"");
            if (i != video_id.length - 1) {
                buffer.append(",");
            } else {
                buffer.append(")");
            }
        }
        String where = MediaStore.Video.Thumbnails.VIDEO_ID + " IN" + buffer.toString();
        return context.getContentResolver().delete(
                MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                where, null);
    }

    /**
     * Copies the height and width of the first thumbnail row for the node's image id onto that
     * node and returns the same object. With a null context, resolver or item, it returns a new
     * empty PlayListItemInfo instead, so callers should keep the return value rather than rely on
     * their argument.
     */
    public static PlayListItemInfo setImageHeightAndWidth(Context c,
            PlayListItemInfo p) {
        if (c == null || c.getContentResolver() == null || p == null) {
            p = new PlayListItemInfo();
            return p;
        }
        Cursor cursor = c.getContentResolver().query(
                MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Thumbnails.HEIGHT,
                        MediaStore.Images.Thumbnails.WIDTH },
                MediaStore.Images.Thumbnails.IMAGE_ID + " = ? " ,
                new String[] {String.valueOf(p.getItemNode().getId())},
                null);
        // For an empty cursor, moveToFirst fails and isAfterLast is true. So when the image has no
        // thumbnail row, the node keeps whatever height and width it already had.
        if (cursor != null) {
            cursor.moveToFirst();
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                p.getItemNode()
                        .setHeight(
                                cursor.getInt(cursor
                                        .getColumnIndex(MediaStore.Images.Thumbnails.HEIGHT)));
                p.getItemNode().setWidth(
                        cursor.getInt(cursor
                                .getColumnIndex(MediaStore.Images.Thumbnails.WIDTH)));
            }
            // The cursor is closed whether or not a row was found, and the method returns the same
            // item in both cases.
            cursor.close();
        }
        return p;
    }

    /**
     * Video counterpart of setImageHeightAndWidth: it reads HEIGHT and WIDTH from the first video
     * thumbnail row with the node's id as VIDEO_ID. It too returns a new empty item when the
     * context, resolver or item is null.
     */
    public static PlayListItemInfo setVideoHeightAndWidth(Context c,
            PlayListItemInfo p) {
        if (c == null || c.getContentResolver() == null || p == null) {
            p = new PlayListItemInfo();
            return p;
        }
        Cursor cursor = c.getContentResolver().query(
                MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Video.Thumbnails.HEIGHT,
                        MediaStore.Video.Thumbnails.WIDTH },
                MediaStore.Video.Thumbnails.VIDEO_ID + " = ? ",
                new String[] { String.valueOf(p.getItemNode().getId()) },
                null);
        // With no matching thumbnail row, the cursor is empty and isAfterLast is true, so the
        // node's size is left as it was.
        if (cursor != null) {
            cursor.moveToFirst();
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                p.getItemNode()
                        .setHeight(
                                cursor.getInt(cursor
                                        .getColumnIndex(MediaStore.Video.Thumbnails.HEIGHT)));
                p.getItemNode().setWidth(
                        cursor.getInt(cursor
                                .getColumnIndex(MediaStore.Video.Thumbnails.WIDTH)));
            }
            cursor.close();
        }
        return p;
    }

    // MediaStore.Audio.Media.DATE_ADDED DESC
    public static List<DLNAAudioInfo> getAllAudioFromMediaStore(Context c) {
        // Lists every audio row that passes mAudioSelections. A null context or resolver returns
        // an empty list without querying.
        Cursor cursor = null;
        if (c == null || c.getContentResolver() == null) {
            return new ArrayList<DLNAAudioInfo>();
        } else {
            cursor = c.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    mAudioColumnStrings,
                    mAudioSelections, null,
                    MediaStore.Audio.Media.DATE_ADDED + " DESC");
        }

        // Passes the context along with the cursor. The by-artist, by-album, by-dir and search
        // methods use the one-argument getAudios instead.
        return DLNAAudioInfo.getAudios(cursor, c);
    }

    /**
     * Matches ARTIST exactly, as a bound argument on top of the base audio filter, sorted by
     * TITLE_KEY. String.valueOf turns a null artist into the text "null", so a null argument
     * matches only an artist literally stored as that word.
     */
    public static List<DLNAAudioInfo> getAudiosFromMediaStoreByArtist(Context c,
            String artist) {

        Cursor cursor = null;
        if (c == null || c.getContentResolver() == null) {
            return new ArrayList<DLNAAudioInfo>();
        } else {
            cursor = c.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    mAudioColumnStrings,
                    mAudioSelections + " and " + MediaStore.Audio.Media.ARTIST
                            + "=?", new String[] { String.valueOf(artist) },
                    MediaStore.Audio.Media.TITLE_KEY);
        }

        return DLNAAudioInfo.getAudios(cursor);
    }

    /**
     * The LIKE pattern "%" + dirName + "%" matches the text anywhere in the full path. For
     * example, "Camera" matches /sdcard/DCIM/Camera/a.jpg but also any path whose file name
     * contains those letters. The size filter of mImagesSelections is not applied, and results are
     * newest first.
     */
    public static List<DLNAImageInfo> getAllImagesFromMediaStoreByDir(Context c,
            String dirName) {
        Cursor cursor = null;
        if (c == null || c.getContentResolver() == null) {
            return new ArrayList<DLNAImageInfo>();
        } else {
            String albumPath = MediaStore.Images.ImageColumns.DATA + " like ?";
            cursor = c.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    mImageColumnStrings, albumPath, new String[] { "%" + dirName + "%" },

                    MediaStore.Images.Media.DATE_ADDED + " DESC");
        }

        return DLNAImageInfo.getImages(cursor, c);
    }

    /**
     * Matches dirName anywhere in the audio DATA path through LIKE, sorted by TITLE_KEY. The
     * duration filter of mAudioSelections is not applied, so short clips are included here.
     */
    public static List<DLNAAudioInfo> getAudiosFromMediaStoreByDir(Context c,
            String dirName) {

        Cursor cursor = null;
        if (c == null || c.getContentResolver() == null) {
            return new ArrayList<DLNAAudioInfo>();
        } else {
            String albumPath = MediaStore.Audio.AudioColumns.DATA + " like ?";
            cursor = c.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    mAudioColumnStrings, albumPath, new String[] { "%" + dirName + "%" },
                    MediaStore.Audio.Media.TITLE_KEY);
        }

        return DLNAAudioInfo.getAudios(cursor);
    }

    /**
     * Matches ALBUM exactly, as a bound argument on top of the base audio filter, sorted by
     * TITLE_KEY. A null album becomes the text "null" through String.valueOf.
     */
    public static List<DLNAAudioInfo> getAudiosFromMediaStoreByAlbum(Context c,
            String album) {

        Cursor cursor = null;
        if (c == null || c.getContentResolver() == null) {
            return new ArrayList<DLNAAudioInfo>();
        } else {
            cursor = c.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    mAudioColumnStrings,
                    mAudioSelections + " and " + MediaStore.Audio.Media.ALBUM
                            + "=?", new String[] { String.valueOf(album) },
                    MediaStore.Audio.Media.TITLE_KEY);
        }

        return DLNAAudioInfo.getAudios(cursor);
    }

    /**
     * Returns one page of up to 100 filtered audio rows, newest first. The LIMIT clause rides on
     * the sort-order argument, so skip = 200 gives "LIMIT 200,100", which skips 200 rows and
     * returns rows 201 to 300. The context is not checked and must not be null.
     */
    public static List<DLNAAudioInfo> getAllAudioFromMediaStoreWithPagination(Context c,
            int skip) {
        Cursor cursor = c
                .getContentResolver()
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        mAudioColumnStrings, mAudioSelections, null,
                        MediaStore.Audio.Media.DATE_ADDED + " DESC"
                                + " LIMIT " + skip + ",100");
        return DLNAAudioInfo.getAudios(cursor, c);
    }

    /**
     * Searches DISPLAY_NAME with the pattern "%" + title + "%.%", which needs the title text
     * followed somewhere later by a dot. For example, "song" matches "my song.mp3" but not a name
     * with no dot after it. Because '/' is declared the escape character, a '/' in title makes the
     * following '%' or '_' literal.
     */
    public static List<DLNAAudioInfo> getSearchAudiosFromMediaStore(Context c,
            String title) {

        Cursor cursor = null;
        if (c == null || c.getContentResolver() == null) {
            return new ArrayList<DLNAAudioInfo>();
        } else {
            String stringWhere = " like ? escape '/'";
            String image_selectionStr = mAudioSelections + " and "
                    + MediaStore.Audio.AudioColumns.DISPLAY_NAME
                    + stringWhere;
            cursor = c.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    mAudioColumnStrings,
                    image_selectionStr,
                    new String[] { "%" + title + "%.%" },
                    MediaStore.Audio.Media.TITLE_KEY);
        }

        // Search results are sorted by TITLE_KEY and converted with the one-argument getAudios.
        return DLNAAudioInfo.getAudios(cursor);
    }

    /**
     * Lists every video row that passes mVideoSelections, newest first. A null context or resolver
     * returns an empty list without querying.
     */
    public static List<DLNAVideoInfo> getAllVideoFromMediaStore(Context c) {
        Cursor cursor = null;
        if (c == null || c.getContentResolver() == null) {
            return new ArrayList<DLNAVideoInfo>();
        } else {
            cursor = c.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    mVideoColumnStrings, mVideoSelections, null,
                    MediaStore.Video.Media.DATE_ADDED
                    + " DESC");
        }

        return DLNAVideoInfo.getVideos(cursor, c);

    }

    /**
     * One page of up to 100 filtered videos, newest first. "LIMIT skip,100" is appended to the
     * sort order, so skip = 0 returns the first 100 rows and skip = 100 the next 100. The context
     * is not checked.
     */
    public static List<DLNAVideoInfo> getAllVideoFromMediaStoreWithPagination(Context c,
            int skip) {
        Cursor cursor = c
                .getContentResolver()
                .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        mVideoColumnStrings, mVideoSelections, null,
                        MediaStore.Video.Media.DATE_ADDED + " DESC"
                               + " LIMIT " + skip + ",100");
        return DLNAVideoInfo.getVideos(cursor, c);
    }

    /**
     * Video search with the same "%title%.%" DISPLAY_NAME pattern and '/' escape as the audio
     * search, on top of mVideoSelections, sorted by TITLE.
     */
    public static List<DLNAVideoInfo> getSearchVideosFromMediaStore(Context c,
            String title) {

        Cursor cursor = null;
        if (c == null || c.getContentResolver() == null) {
            return new ArrayList<DLNAVideoInfo>();
        } else {
            String stringWhere = " like ? escape '/'";
            String image_selectionStr = mVideoSelections + " and "
                    + MediaStore.Video.VideoColumns.DISPLAY_NAME
                    + stringWhere;
            cursor = c.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    mVideoColumnStrings,
                    image_selectionStr,
                    new String[] { "%" + title + "%.%" },
                    MediaStore.Video.Media.TITLE);
        }

        return DLNAVideoInfo.getVideos(cursor, c);

    }

    /**
     * Returns the DATA path of the first video thumbnail row for this video id. It returns null
     * when the context or resolver is missing, when no thumbnail row exists, or when that row's
     * DATA is NULL.
     */
    public static String getVideoIconPath(Context c, int id) {

        String thumbpath = null;
        if (c == null || c.getContentResolver() == null) {
            return null;
        } else {
            String[] projection = {
                    MediaStore.Video.Thumbnails.DATA,
                    MediaStore.Video.Thumbnails.VIDEO_ID};
            String selection = MediaStore.Video.Thumbnails.VIDEO_ID+"=?" ;
            String[] selectionArgs = new String[]{String.valueOf(id)};

            Cursor cur =
                    c.getContentResolver().query(
                            MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                            projection, selection, selectionArgs, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    int column_index_video = cur
                            .getColumnIndex(MediaStore.Video.Thumbnails.DATA);
                    thumbpath = cur.getString(column_index_video);
                }
                cur.close();
            }
        }

        return thumbpath;
    }

    /**
     * Uses the same double-quoted IN list as deleteVideoThumbnails. The result has one slot per
     * returned row, in the provider's order rather than the order of ids. An id without a
     * thumbnail adds nothing and an id with several thumbnails adds several, so the length can
     * differ from ids.length. The result is null if the query returns no cursor.
     */
    public static String[] getVideoIconPath(Context context,int[] ids){
        StringBuffer buffer = new StringBuffer();
        for(int i = 0; i < ids.length; i++){
            if(i == 0){
                buffer.append("(");
            }
            buffer.append("\"");
            buffer.append(ids[i]);
            buffer.append("\"");
            if (i != ids.length - 1) {
                buffer.append(",");
            } else {
                buffer.append(")");
            }
        }
        String[] projection = {MediaStore.Video.Thumbnails.DATA};
        String selection = MediaStore.Video.Thumbnails.VIDEO_ID+" IN"+buffer.toString();

        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                            projection, selection, null, null);
        String[] strpaths = null;
        if(cursor != null){
            strpaths = new String[cursor.getCount()];
            if(cursor.moveToFirst()){
                do {
                    // Indexing by getPosition fills slots 0 to count - 1 in step with the cursor,
                    // so every slot of the array is written exactly once.
                    strpaths[cursor.getPosition()] = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return strpaths;
    }

    /**
     * Queries the albums table and compares its _ID with id, so the id is looked up as an album
     * id. It returns that album's ALBUM_ART path, or null when no row matches or the art column is
     * NULL.
     */
    public static String getAudioIconPath(Context c, int id) {

        String thumbpath = null;
        if (c == null || c.getContentResolver() == null) {
            return null;
        } else {
            String[] projection = { MediaStore.Audio.Albums.ALBUM_ART };

            String selection = MediaStore.Audio.AudioColumns._ID+"=?" ;
            String[] selectionArgs = new String[]{ String.valueOf(id) };

            Cursor cur =
                    c.getContentResolver().query(
                            MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                            projection, selection, selectionArgs, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    int column_index_audio = cur
                            .getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
                    thumbpath = cur.getString(column_index_audio);
                }
                cur.close();
            }
        }

        return thumbpath;
    }

    /**
     * Returns the DATA path of the first image thumbnail row whose IMAGE_ID equals id. It returns
     * null when the context is missing or no thumbnail exists.
     */
    public static String getImagesIconPath(Context c, int id) {

        String thumbpath = null;
        if (c == null || c.getContentResolver() == null) {
            return null;
        } else {
            String[] projection = { MediaStore.Images.Thumbnails.DATA,
                    MediaStore.Images.Thumbnails.IMAGE_ID };

            String selection = MediaStore.Images.Thumbnails.IMAGE_ID+"=?" ;
            String[] selectionArgs = new String[]{ String.valueOf(id) };

            Cursor cur =
                    c.getContentResolver().query(
                            MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                            projection, selection, selectionArgs, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    int column_index_image = cur
                            .getColumnIndex(MediaStore.Images.Thumbnails.DATA);
                    thumbpath = cur.getString(column_index_image);
                }
                cur.close();
            }
        }

        return thumbpath;
    }

    /**
     * Uses the same double-quoted IN list as deleteImageThumbnails. Paths come back one per
     * thumbnail row in the provider's order, not the order of ids, so the length can differ from
     * ids.length. The result is null when no cursor is returned.
     */
    public static String[] getImagesIconPath(Context context, int[] ids){
        StringBuffer buffer = new StringBuffer();
        for(int i = 0; i < ids.length; i++){
            if(i == 0){
                buffer.append("(");
            }
            buffer.append("\"");
            buffer.append(ids[i]);
            buffer.append("\"");
            if (i != ids.length - 1) {
                buffer.append(",");
            } else {
                buffer.append(")");
            }
        }
        String[] projection = {MediaStore.Images.Thumbnails.DATA};
        String selection = MediaStore.Images.Thumbnails.IMAGE_ID+" IN"+buffer.toString();

        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                            projection, selection, null, null);
        String[] strpaths = null;
        if(cursor != null){
            strpaths = new String[cursor.getCount()];
            if(cursor.moveToFirst()){
                do {
                    // Each row's DATA goes into the slot at the cursor's current position, so the
                    // array is filled densely from index 0.
                    strpaths[cursor.getPosition()] = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return strpaths;
    }

    /**
     * Lists every image that passes mImagesSelections, newest first by DATE_ADDED. A null context
     * or resolver returns an empty list.
     */
    public static List<DLNAImageInfo> getAllImagesFromMediaStore(Context c) {

        Cursor cursor = null;
        if (c == null || c.getContentResolver() == null) {
            return new ArrayList<DLNAImageInfo>();
        } else {

            cursor = c.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    mImageColumnStrings, mImagesSelections, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
        }

        return DLNAImageInfo.getImages(cursor, c);
    }

    /**
     * One page of up to 100 filtered images, newest first. "LIMIT skip,100" rides on the sort
     * order, e.g. skip = 300 returns rows 301 to 400. The context is not checked and must not be
     * null.
     */
    public static List<DLNAImageInfo> getAllImagesFromMediaStoreWithPagination(Context c,
            int skip) {
        Cursor cursor = c
                .getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        mImageColumnStrings, mImagesSelections, null,
                        MediaStore.Images.Media.DATE_ADDED + " DESC"
                               + " LIMIT " + skip + ",100");
        return DLNAImageInfo.getImages(cursor, c);
    }

    /**
     * Image search with the "%title%.%" DISPLAY_NAME pattern and '/' escape on top of
     * mImagesSelections. Results are sorted by BUCKET_DISPLAY_NAME, so they come back grouped by
     * folder name.
     */
    public static List<DLNAImageInfo> getSearchImagesFromMediaStore(Context c,
            String title) {
        Cursor cursor = null;
        if (c == null || c.getContentResolver() == null) {
            return new ArrayList<DLNAImageInfo>();
        } else {
            String stringWhere = " like ? escape '/'" ;
            String image_selectionStr = mImagesSelections + " and "
                    + MediaStore.Images.ImageColumns.DISPLAY_NAME
                    + stringWhere;
            cursor = c.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    mImageColumnStrings,
                    image_selectionStr,
                    new String[] { "%" + title + "%.%" },
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        }

        return DLNAImageInfo.getImages(cursor, c);
    }

    /**
     * Returns every filtered audio file path, using a DATA-only cursor sorted by TITLE_KEY.
     * getMediaDataFiled reads the cursor and closes it.
     */
    public static List<String> getAudioDataFromMediaStore(Context context){
        return getMediaDataFiled(getAudioFromMediaStore(context));
    }

    /**
     * Returns every filtered image file path, from a DATA-only cursor sorted by
     * BUCKET_DISPLAY_NAME.
     */
    public static List<String> getImageDataFromMediaStore(Context context){
        return getMediaDataFiled(getImageFromMediaStore(context));
    }

    /**
     * Returns every filtered video file path, from a DATA-only cursor sorted by TITLE.
     */
    public static List<String> getVideoDataFromMediaStore(Context context){
        return getMediaDataFiled(getVideoFromMediaStore(context));
    }

    /**
     * Counts by fetching every filtered audio path and reading the cursor's row count, then
     * closing it. getMediaStoreAudioCount applies the same filter but asks the provider for
     * count(1), so no rows are transferred.
     */
    public static int getAudioCountFromMediaStore(Context c) {

        Cursor cursor = getAudioFromMediaStore(c);
        if (cursor != null) {
            int count = cursor.getCount();
            cursor.close();
            return count;
        } else {
            return 0;
        }
    }

    public static int getMediaStoreAudioCount(Context context){
        return getMediaStoreCount(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,mAudioSelections);
    }

    /**
     * Projects "count(1)" as the only column, so the single result row holds, in column 0, the
     * number of rows matching selection. An exception is logged and gives 0, as does a missing
     * cursor, so 0 doesn't distinguish an empty table from a failed query.
     */
    private static int getMediaStoreCount(Context context,Uri uri,String selection) {

        Cursor cursor = null;
        try{
            cursor = context.getContentResolver().query(uri
                    , new String[] { "count(1)" },selection , null, null);
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        }catch (Exception e) {
            Log.w(TAG, "",
                    e);
        } finally {
            // Closing in finally also covers the early return from inside the try block.
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Image count from the full DATA-only cursor, with the same filter as getMediaStoreImageCount.
     * It returns 0 when there is no context or no cursor.
     */
    public static int getImageCountFromMediaStore(Context c) {

        Cursor cursor = getImageFromMediaStore(c);
        if (cursor != null) {
            int count = cursor.getCount();
            cursor.close();
            return count;
        } else {
            return 0;
        }
    }

    public static int getMediaStoreImageCount(Context context){
        return getMediaStoreCount(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,mImagesSelections);
    }

    /**
     * Returns the DATA path of the first row that matches mImagesSelections. No sort order is
     * given, so which image comes first is up to the provider. It returns null when nothing
     * matches or any exception is thrown.
     */
    public static String getMediaStoreFirstImage(Context context){
        Cursor cursor = null;
        String uri = null;
        try{
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                , new String[] { MediaStore.Images.Media.DATA},mImagesSelections , null, null);
            if (cursor != null && cursor.moveToNext()) {
                uri = cursor.getString(0);
            }
        }catch (Exception e) {
            Log.w(TAG, "",
                    e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uri;
    }

    /**
     * Video count from the full DATA-only cursor, with the same filter as getMediaStoreVideoCount.
     * It returns 0 when there is no context or no cursor.
     */
    public static int getVideoCountFromMediaStore(Context c) {

        Cursor cursor = getVideoFromMediaStore(c);

        if (cursor != null) {
            int count = cursor.getCount();
            cursor.close();
            return count;
        } else {
            return 0;
        }
    }

    public static int getMediaStoreVideoCount(Context context){
        return getMediaStoreCount(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mVideoSelections);

    }

    /**
     * DATA-only audio cursor shared by the path-list and count methods. It returns null for a
     * missing context or resolver, and the caller is responsible for closing the cursor.
     */
    private static Cursor getAudioFromMediaStore(Context c) {
        Cursor cursor = null;
        if (c == null || c.getContentResolver() == null) {
            return null;
        } else {
            String[] columStrings = { MediaStore.Audio.Media.DATA };
            cursor = c.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    columStrings, mAudioSelections,
                    null, MediaStore.Audio.Media.TITLE_KEY);
        }

        return cursor;
    }

    /**
     * DATA-only video cursor with mVideoSelections, sorted by TITLE. It returns null without a
     * context or resolver, and the caller closes it.
     */
    private static Cursor getVideoFromMediaStore(Context c) {
        Cursor cursor = null;
        if (c == null || c.getContentResolver() == null) {
            return null;
        } else {
            String[] columStrings = { MediaStore.Video.Media.DATA };
            cursor = c.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    columStrings, mVideoSelections, null,
                    MediaStore.Video.Media.TITLE);

        }
        return cursor;
    }

    /**
     * DATA-only image cursor with mImagesSelections, sorted by BUCKET_DISPLAY_NAME. It returns
     * null without a context or resolver, and the caller closes it.
     */
    private static Cursor getImageFromMediaStore(Context c) {
        String[] columStrings = { MediaStore.Images.Media.DATA };
        Cursor cursor = null;
        if (c == null || c.getContentResolver() == null) {
            return null;
        } else {
            cursor = c.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    columStrings, mImagesSelections, null,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        }

        return cursor;
    }

    /**
     * Reads DATA from every row, so the cursor must include that column. The cursor is closed
     * once reading ends. On an exception the paths collected so far are returned.
     */
    private static List<String> getMediaDataFiled(Cursor cursor){
        List<String> mMediaList = new ArrayList<String>();
        try {
            if (cursor != null) {
                cursor.moveToFirst();
                cursor.moveToFirst();
                // An empty cursor is already after its last row once moveToFirst fails, so the
                // loop never runs and the list comes back empty.
                while (!cursor.isAfterLast()) {
                    String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    mMediaList.add(filePath);
                    cursor.moveToNext();
                }
                cursor.close();
            }

        } catch (Exception e) {
            DebugLog.e("DLNAProvider", "Fail!");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mMediaList;
    }

    /**
     * Runs the caller's raw selection on the audio table with no bound arguments, no filter and no
     * sort, so the caller supplies the whole WHERE text. A null selection returns every audio row.
     */
    public static List<DLNAAudioInfo> getAudioFromMediaStoreByPath(Context context, String selection){
        Cursor cursor = null;
        if (context == null || context.getContentResolver() == null) {
            return new ArrayList<DLNAAudioInfo>();
        } else {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    mAudioColumnStrings, selection,
                    null, null);
        }

        return DLNAAudioInfo.getAudios(cursor);
    }

    /**
     * Runs the caller's raw selection on the video table with the full projection, with no base
     * filter and no sort order added.
     */
    public static List<DLNAVideoInfo> getVideoFromMediaStoreByPath(Context context, String selection){
        Cursor cursor = null;
        if (context == null || context.getContentResolver() == null) {
            return new ArrayList<DLNAVideoInfo>();
        } else {
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    mVideoColumnStrings, selection,
                    null, null);
        }

        return DLNAVideoInfo.getVideos(cursor, context);
    }

    /**
     * Runs the caller's raw selection on the image table with the full projection. No size filter
     * is added, so images below MIN_PHOTO_SIZE can match.
     */
    public static List<DLNAImageInfo> getImageFromMediaStoreByPath(Context context, String selection){
        Cursor cursor = null;
        if (context == null || context.getContentResolver() == null) {
            return new ArrayList<DLNAImageInfo>();
        } else {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    mImageColumnStrings, selection,
                    null, null);
        }

        return DLNAImageInfo.getImages(cursor, context);
    }

    /**
     * Returns the image rows whose DATA equals the given path exactly, bound as an argument, with
     * no size filter applied.
     */
    public static List<DLNAImageInfo> getImageFromMediaStoreByDataPath(Context context, String selectionArgs) {
        Cursor cursor = null;
        if (context == null || context.getContentResolver() == null) {
            return new ArrayList<DLNAImageInfo>();
        } else {
            String selection = MediaStore.Images.ImageColumns.DATA + "=?";
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    mImageColumnStrings, selection,
                    new String[]{selectionArgs}, null);
        }

        return DLNAImageInfo.getImages(cursor, context);
    }

    /**
     * Returns the video rows whose DATA equals the given path exactly, bound as an argument, with
     * no duration filter.
     */
    public static List<DLNAVideoInfo> getVideoFromMediaStoreByDataPath(Context context, String selectionArgs) {
        Cursor cursor = null;
        if (context == null || context.getContentResolver() == null) {
            return new ArrayList<DLNAVideoInfo>();
        } else {
            String selection = MediaStore.Video.VideoColumns.DATA + "=?";
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    mVideoColumnStrings, selection,
                    new String[]{selectionArgs}, null);
        }

        return DLNAVideoInfo.getVideos(cursor, context);
    }

    /**
     * Returns the audio rows whose DATA equals the given path exactly, with no duration filter,
     * converted by the one-argument getAudios.
     */
    public static List<DLNAAudioInfo> getAudioFromMediaStoreByDataPath(Context context, String selectionArgs) {
        Cursor cursor = null;
        if (context == null || context.getContentResolver() == null) {
            return new ArrayList<DLNAAudioInfo>();
        } else {
            String selection = MediaStore.Audio.AudioColumns.DATA + "=?";
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    mAudioColumnStrings, selection,
                    new String[]{selectionArgs},null);
        }

        return DLNAAudioInfo.getAudios(cursor);
    }


    /**
     * Lists the images of one bucket by when they were added. addDate 1 keeps images added since
     * local midnight today, 2 keeps those added yesterday, 3 keeps those added before yesterday's
     * midnight, and any other value adds no date limit. Results are newest first.
     */
    public static List<DLNAImageInfo> getAllImagesFromMediaStoreByDate(Context c, int addDate, String pathId) {

        Cursor cursor = null;
        if (c == null || c.getContentResolver() == null) {
            return new ArrayList<DLNAImageInfo>();
        } else {

            // beginTime is kept only so the elapsed time can be logged after the query and
            // conversion.
            Date time = new Date();
            long beginTime = time.getTime();
            String where = MediaStore.Images.ImageColumns.DATA + " is not null and " + MediaStore.Images.ImageColumns.DATA
                    + " <> ''" + " and " + MediaStore.Images.ImageColumns.SIZE
                    + " >= " + MIN_PHOTO_SIZE;
            String[] whereArgs = null;
            // A non-empty pathId adds "and bucket_id = ?" bound to pathId. Otherwise an error is
            // logged and images from every bucket are returned.
            if (pathId != null && !pathId.isEmpty()) {
                where = MediaStore.Images.ImageColumns.DATA + " is not null and " + MediaStore.Images.ImageColumns.DATA
                        + " <> ''" + " and " + MediaStore.Images.ImageColumns.SIZE
                        + " >= " + MIN_PHOTO_SIZE;
                where += " and " + MediaStore.Images.Media.BUCKET_ID + " = ?";
                whereArgs = new String[] { pathId };
            } else {
                DebugLog.e(TAG, "bucketId has a problem !");
            }

            // Setting hour, minute and second to zero moves c1 to today's local midnight.
            if (addDate == 1) {
                Calendar c1 = Calendar.getInstance();
                c1.set(c1.HOUR_OF_DAY, 0);
                c1.set(c1.MINUTE, 0);
                c1.set(c1.SECOND, 0);
                // DATE_ADDED is stored in seconds, so the calendar's milliseconds are divided by
                // 1000 before being written into the SQL text.
                String todayTime = String.valueOf((c1.getTimeInMillis() / 1000));
                where += " and " + MediaStore.Images.Media.DATE_ADDED + " >= " + todayTime;
            } else if (addDate == 2) {
                Calendar c1 = Calendar.getInstance();
                // Setting HOUR_OF_DAY to -24 relies on the calendar being lenient, which rolls the
                // date back one day. At 15:30, c1 becomes 00:00 of the previous day while c2
                // becomes 00:00 today, so the window is exactly yesterday.
                c1.set(c1.HOUR_OF_DAY, -24);
                c1.set(c1.MINUTE, 0);
                c1.set(c1.SECOND, 0);
                String yesterdayTime = String.valueOf((c1.getTimeInMillis() / 1000));

                Calendar c2 = Calendar.getInstance();
                c2.set(c2.HOUR_OF_DAY, 0);
                c2.set(c2.MINUTE, 0);
                c2.set(c2.SECOND, 0);
                String todayTime = String.valueOf((c2.getTimeInMillis() / 1000));
                where += " and " + MediaStore.Images.Media.DATE_ADDED + " >= " + yesterdayTime + " and "
                        + MediaStore.Images.Media.DATE_ADDED + " < " + todayTime;
            } else if (addDate == 3) {
                Calendar c1 = Calendar.getInstance();
                c1.set(c1.HOUR_OF_DAY, -24);
                c1.set(c1.MINUTE, 0);
                c1.set(c1.SECOND, 0);
                String yesterdayTime = String.valueOf((c1.getTimeInMillis() / 1000));
                where += " and " + MediaStore.Images.Media.DATE_ADDED + " < " + yesterdayTime;
            }
            // whereArgs stays null when no bucket clause was added, which matches a selection that
            // then has no placeholder.
            cursor = c.getContentResolver()
                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                           mImageColumnStrings, where, whereArgs,
                           MediaStore.Images.Media.DATE_ADDED + " DESC");
            List<DLNAImageInfo> list = DLNAImageInfo.getImages(cursor, c);

            Date nowTime = new Date();
            // Logs how many milliseconds the query and conversion took together.
            Log.i(TAG, "getImagesByDate cost: " + (nowTime.getTime() - beginTime));
            return list;
        }
    }



    /**
     * get all videos by date
     *
     * */
    public static List<DLNAVideoInfo> getAllVideoFromMediaStoreByDate(Context c, int addDate) {
        // Video counterpart of the image date query, over all videos rather than one bucket. It
        // uses the same date windows: 1 today, 2 yesterday, 3 before yesterday, anything else no
        // date limit.
        Cursor cursor = null;
        if (c == null || c.getContentResolver() == null) {
            return new ArrayList<DLNAVideoInfo>();
        } else {
            String where = MediaStore.Video.VideoColumns.DATA + " is not null and "
                    + MediaStore.Video.VideoColumns.DATA
                    + " <> ''" + " and " + MediaStore.Video.VideoColumns.DURATION + " >= "
                    + MIN_VIDEO_DURATION;

            // Today's local midnight, in seconds, becomes the lower bound on DATE_ADDED.
            if (addDate == 1) {
                Calendar c1 = Calendar.getInstance();
                c1.set(c1.HOUR_OF_DAY, 0);
                c1.set(c1.MINUTE, 0);
                c1.set(c1.SECOND, 0);
                String todayTime = String.valueOf((c1.getTimeInMillis() / 1000));
                where += " and " + MediaStore.Video.Media.DATE_ADDED + " >= " + todayTime;
            } else if (addDate == 2) {
                Calendar c2 = Calendar.getInstance();
                // HOUR_OF_DAY = -24 rolls the lenient calendar to yesterday's midnight. Together
                // with c3 at today's midnight, this bounds the window [yesterday 00:00, today
                // 00:00).
                c2.set(c2.HOUR_OF_DAY, -24);
                c2.set(c2.MINUTE, 0);
                c2.set(c2.SECOND, 0);
                String yesterdayTime = String.valueOf((c2.getTimeInMillis() / 1000));

                Calendar c3 = Calendar.getInstance();
                c3.set(c3.HOUR_OF_DAY, 0);
                c3.set(c3.MINUTE, 0);
                c3.set(c3.SECOND, 0);
                String todayTime = String.valueOf((c3.getTimeInMillis() / 1000));
                where += " and " + MediaStore.Video.Media.DATE_ADDED + " >= " + yesterdayTime + " and "
                        + MediaStore.Video.Media.DATE_ADDED + " < " + todayTime;
            } else if (addDate == 3) {
                // Keeps only videos added before yesterday's midnight, i.e. two or more calendar
                // days ago.
                Calendar c4 = Calendar.getInstance();
                c4.set(c4.HOUR_OF_DAY, -24);
                c4.set(c4.MINUTE, 0);
                c4.set(c4.SECOND, 0);
                String yesterdayTime = String.valueOf((c4.getTimeInMillis() / 1000));
                where += " and " + MediaStore.Video.Media.DATE_ADDED + " < " + yesterdayTime;
            }
            cursor = c.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    mVideoColumnStrings, where, null,
                    MediaStore.Video.Media.DATE_ADDED + " DESC");
        }

        return DLNAVideoInfo.getVideos(cursor, c);

    }

    /**
     * get all audios by date
     * */
    public static List<DLNAAudioInfo> getAllAudioFromMediaStoreByDate(Context c, int addDate) {
        // Audio counterpart of the date queries, built on the base audio filter, so clips shorter
        // than 8000 ms are excluded in every window.
        Cursor cursor = null;
        if (c == null || c.getContentResolver() == null) {
            return new ArrayList<DLNAAudioInfo>();
        } else {
            String where = MediaStore.Audio.AudioColumns.DATA + " is not null and "
                    + MediaStore.Audio.AudioColumns.DATA
                    + " <> ''" + " and " + MediaStore.Audio.Media.DURATION + " >= "
                    + MIN_AUDIO_DURATION;

            if (addDate == 1) {
                Calendar c1 = Calendar.getInstance();
                c1.set(c1.HOUR_OF_DAY, 0);
                c1.set(c1.MINUTE, 0);
                c1.set(c1.SECOND, 0);
                String todayTime = String.valueOf((c1.getTimeInMillis() / 1000));
                where += " and " + MediaStore.Audio.Media.DATE_ADDED + " >= " + todayTime;
            } else if (addDate == 2) {
                // c2 lands on yesterday's 00:00 through lenient rolling, and c3 lands on today's
                // 00:00. DATE_ADDED must fall between them, start included and end excluded.
                Calendar c2 = Calendar.getInstance();
                c2.set(c2.HOUR_OF_DAY, -24);
                c2.set(c2.MINUTE, 0);
                c2.set(c2.SECOND, 0);
                String yesterdayTime = String.valueOf((c2.getTimeInMillis() / 1000));

                Calendar c3 = Calendar.getInstance();
                c3.set(c3.HOUR_OF_DAY, 0);
                c3.set(c3.MINUTE, 0);
                c3.set(c3.SECOND, 0);
                String todayTime = String.valueOf((c3.getTimeInMillis() / 1000));
                where += " and " + MediaStore.Audio.Media.DATE_ADDED + " >= " + yesterdayTime + " and "
                        + MediaStore.Audio.Media.DATE_ADDED + " < " + todayTime;
            } else if (addDate == 3) {
                // Any audio added before yesterday's local midnight matches this window.
                Calendar c4 = Calendar.getInstance();
                c4.set(c4.HOUR_OF_DAY, -24);
                c4.set(c4.MINUTE, 0);
                c4.set(c4.SECOND, 0);
                String yesterdayTime = String.valueOf((c4.getTimeInMillis() / 1000));
                where += " and " + MediaStore.Audio.Media.DATE_ADDED + " < " + yesterdayTime;
            }
            cursor = c.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    mAudioColumnStrings, where, null,
                    MediaStore.Audio.Media.DATE_ADDED + " DESC");
        }

        return DLNAAudioInfo.getAudios(cursor, c);

    }

    /**
     * The bucket id is written into the SQL text as a number instead of being bound. Being an int,
     * it can only add digits and a minus sign. Results are newest first.
     */
    public static List<DLNAImageInfo> getImagesFromMediaStoreByBucketId(Context c, int CAMERA_BUCKET_ID) {
        Cursor cursor = null;
        if (c == null || c.getContentResolver() == null) {
            return new ArrayList<DLNAImageInfo>();
        } else {

            cursor = c.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    mImageColumnStrings, mImagesSelections + " and " + MediaStore.Images.Media.BUCKET_ID + " = " + CAMERA_BUCKET_ID, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
        }
        return DLNAImageInfo.getImages(cursor, c);
     }

    /**
     * Groups images whose path doesn't contain dcimparh into albums, keyed by BUCKET_ID, each
     * counting its images. Rows are read oldest first (DATE_ADDED ASC), so the path and media id
     * stored for each bucket come from its oldest image.
     */
    public static Map<String, OtherAlbumVO> getOtherAlbumVOFromMediaStore(Context c, String dcimparh) {
        Map<String, OtherAlbumVO> listImages = new HashMap<String, OtherAlbumVO>();
        if (c == null || c.getContentResolver() == null) {
            return listImages;
        } else {
            String[] mOtherAlbumImageColumnStrings = {
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media._ID};

            String mOtherAlbumImagesSelections = MediaStore.Images.ImageColumns.DATA + " is not null and "
                    + MediaStore.Images.ImageColumns.DATA + " <> ''" + " and " + MediaStore.Images.ImageColumns.SIZE +
                    " >= " + MIN_PHOTO_SIZE + " and " + MediaStore.Images.ImageColumns.DATA +
                    "  not like ?";
            // The exclusion uses the pattern "%" + dcimparh + "%" with not like, so any path that
            // contains that text anywhere is skipped, not only paths that start with it.
            Cursor cursor = c.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    mOtherAlbumImageColumnStrings, mOtherAlbumImagesSelections,
                    new String[] { "%" + dcimparh + "%" },
                    MediaStore.Images.Media.DATE_ADDED+ " ASC");
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        // Columns are read by position 0 to 3, following the order of
                        // mOtherAlbumImageColumnStrings, so reordering that array would change
                        // which value ends up in each field.
                        String pathString = cursor.getString(0);
                        String bucketId = cursor.getString(1);
                        String bucketName = cursor.getString(2);
                        String pathMediaId = cursor.getString(3);
                        // A known bucket just gets its size raised by one. Three images in one
                        // bucket give a size of 1 on the first row, then 2, then 3.
                        if (listImages.containsKey(bucketId)) {
                            OtherAlbumVO mOtherAlbumVO = listImages.get(bucketId);
                            mOtherAlbumVO.setSize(mOtherAlbumVO.getSize() + 1);
                            listImages.put(bucketId, mOtherAlbumVO);
                        } else {
                            // The first row seen for a bucket creates its entry with a size of 1
                            // and that row's bucket name, path and media id.
                            OtherAlbumVO mOtherAlbumVO = new OtherAlbumVO(1, bucketId, bucketName, pathString, pathMediaId);
                            listImages.put(bucketId, mOtherAlbumVO);
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                } catch (Exception e) {
                    // An exception partway through is logged, and the map built up to that point
                    // is still returned.
                    DebugLog.e(TAG, "getOtherAlbumVOFromMediaStore EXCEPTION!!!");
                } finally {
                    cursor.close();
                }
            }
            return listImages;
        }
    }
}
