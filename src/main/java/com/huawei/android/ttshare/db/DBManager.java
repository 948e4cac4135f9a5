/*
 * Reads the media catalogue stored per device: Video, Audio, Image and Folder rows filtered by
 * device_id, with folder trees walked through parent_id. List queries hand their Cursor to the
 * matching DLNA*Info converter; count queries read column 0 of a single-row count(_id) result.
 * Full lists are ordered newest first by date_created, while paged lists are ordered by _id so
 * successive LIMIT windows do not overlap. Every method is static and builds its own statement, so
 * no state is shared between calls.
 */
package com.huawei.android.ttshare.db;

import android.database.Cursor;

import com.huawei.android.ttshare.info.DLNAAudioInfo;
import com.huawei.android.ttshare.info.DLNAFolderInfo;
import com.huawei.android.ttshare.info.DLNAImageInfo;
import com.huawei.android.ttshare.info.DLNAVideoInfo;
import com.huawei.android.ttshare.util.DebugLog;

import java.util.List;

public class DBManager {
    private static final String LOG_TAG = "IShare.DB";

    /**
     * 通过device_id查询Video表<BR>
     * <p>
     * 功能详细描述：通过device_id查询Video表并返回结果集<BR>
     * 
     * @param d_id
     *            int
     * @return mList List<DLNAVideoInfo>
     */
    public static List<DLNAVideoInfo> getVideoByDeviceId(int d_id) {
        // Returns every video of the device, newest date_created first; conversion of the cursor
        // is left to DLNAVideoInfo.getVideos.
        List<DLNAVideoInfo> mList;
        String sql = "select * from video where device_id=? order by date_created desc";
        String[] mArgs = new String[] {String.valueOf(d_id)};
        Cursor mCur = SqliteDao.query(sql, mArgs);
        mList = DLNAVideoInfo.getVideos(mCur);
        return mList;
    }

    /**
     * count(_id) always yields one row, so moveToFirst lands on it; a null cursor leaves the total
     * at 0.
     */
    public static int getTotalVideoByDeviceId(int d_id) {
        String sql = "select count(_id) from video where device_id=?";
        String[] mArgs = new String[] {String.valueOf(d_id)};
        Cursor mCur = SqliteDao.query(sql, mArgs);
        int total = 0;
        if (mCur != null) {
            mCur.moveToFirst();
            total = mCur.getInt(0);
            mCur.close();
        }
        return total;
    }

    /**
     * start and number are concatenated into the SQL as SQLite's "LIMIT offset,count". Example:
     * start 20, number 10 gives "LIMIT 20,10", rows 21 to 30 in _id order. Ordering by _id keeps
     * pages stable while date_created ties would not.
     */
    public static List<DLNAVideoInfo> getVideoByDeviceIdWithPagination(int d_id, int start, int number) {
        List<DLNAVideoInfo> mList;
        String sql = "select * from video where device_id=? order by _id asc LIMIT " + start
                + "," + number;
        String[] mArgs = new String[] {String.valueOf(d_id)};
        Cursor mCur = SqliteDao.query(sql, mArgs);
        mList = DLNAVideoInfo.getVideos(mCur);
        return mList;
    }

    /**
     * 通过device_id查询Audio表<BR>
     * <p>
     * 功能详细描述：通过device_id查询Audio表并返回结果集<BR>
     * 
     * @param d_id
     *            int
     * @return mList List<DLNAAudioInfo>
     */
    public static List<DLNAAudioInfo> getAudioByDeviceId(int d_id) {
        // Audio counterpart of getVideoByDeviceId, ordered newest first.
        List<DLNAAudioInfo> mList;
        String sql = "select * from audio where device_id=? order by date_created desc";
        String[] mArgs = new String[] {String.valueOf(d_id)};
        Cursor mCur = SqliteDao.query(sql, mArgs);
        mList = DLNAAudioInfo.getAudios(mCur);
        return mList;
    }

    /**
     * Same single-row count pattern as the video total; a null cursor gives 0.
     */
    public static int getTotalAudioByDeviceId(int d_id) {
        String sql = "select count(_id) from audio where device_id=?";
        String[] mArgs = new String[] {String.valueOf(d_id)};
        Cursor mCur = SqliteDao.query(sql, mArgs);
        int total = 0;
        if (mCur != null) {
            mCur.moveToFirst();
            total = mCur.getInt(0);
            mCur.close();
        }
        return total;
    }

    /**
     * Same LIMIT offset,count paging as the video version, in _id order.
     */
    public static List<DLNAAudioInfo> getAudioByDeviceIdWithPagination(int d_id, int start, int number) {
        List<DLNAAudioInfo> mList;
        String sql = "select * from audio where device_id=? order by _id asc LIMIT " + start
                + "," + number;
        String[] mArgs = new String[] {String.valueOf(d_id)};
        Cursor mCur = SqliteDao.query(sql, mArgs);
        mList = DLNAAudioInfo.getAudios(mCur);
        return mList;
    }

    /**
     * 通过设备ID来查询媒体库中的音频资源的歌手信息
     * 返回所有搜索到的歌手信息信息<br>
     * @param d_id
     */
    public static List<DLNAAudioInfo> getAudioArtistByDeviceId(int d_id) {
        // Grouping by artist yields one row per distinct artist value of this device, used as a
        // representative track for that artist.
        List<DLNAAudioInfo> mList;
        String sql =
                "select * from audio"
                        + " where device_id=? group by artist order by date_created desc";
        String[] mArgs = new String[] {String.valueOf(d_id)};
        Cursor mCur = SqliteDao.query(sql, mArgs);
        mList = DLNAAudioInfo.getAudios(mCur);
        return mList;
    }
    
    /**
     * 根据歌手名字来查询相应的所有的歌曲信息<br>
     * @param d_id
     * @param artist
     */
    public static List<DLNAAudioInfo> getAudioByDeviceIdAndArtist(int d_id, String artist) {
        // The artist is bound as a parameter, so matching is exact equality on the artist column.
        List<DLNAAudioInfo> mList;
        String sql =
                "select * from audio"
                        + " where device_id=? and artist = ? order by date_created desc";
        String[] mArgs = new String[] {String.valueOf(d_id), artist};
        Cursor mCur = SqliteDao.query(sql, mArgs);
        mList = DLNAAudioInfo.getAudios(mCur);
        return mList;
    }

    /**
     * Counts tracks, not albums, for the exact artist value; null cursor gives 0.
     */
    public static int getTotalAudioByDeviceIdAndArtist(int d_id, String artist) {
        String sql = "select count(_id) from audio where device_id=? and artist = ?";
        String[] mArgs = new String[] {String.valueOf(d_id), artist};
        Cursor mCur = SqliteDao.query(sql, mArgs);
        int total = 0;
        if (mCur != null) {
            mCur.moveToFirst();
            total = mCur.getInt(0);
            mCur.close();
        }
        return total;
    }
    
    /**
     * 
     * 这里返回某个乐手所有专辑总数<br>
     * @param d_id
     * @param artist
     */
    public static int getTotalAudioAlbumByDeviceIdAndArtist(int d_id, String artist) {
        // The Audio table keeps a track's upnp:album in album_id (DLNAConst's audio map).
        // count(distinct album_id) does not count NULL albums, so tracks with no album add nothing.
        String sql = "select count(distinct album_id) from audio where device_id=? and artist = ?";
        // The distinct count yields a single row, read as column 0; a null cursor gives 0.
        String[] mArgs = new String[] {String.valueOf(d_id), artist};
        Cursor mCur = SqliteDao.query(sql, mArgs);
        int total = 0;
        if (mCur != null) {
            mCur.moveToFirst();
            total = mCur.getInt(0);
            mCur.close();
        }
        return total;
    }

    /**
     * 通过设备ID来查询媒体库中的音频资源的专辑信息
     * 返回所有搜索到的专辑信息信息<br>
     * @param d_id
     */
    public static List<DLNAAudioInfo> getAudioAlbumByDeviceId(int d_id) {
        // Groups on album_id, giving one representative track row per album value for this device.
        List<DLNAAudioInfo> mList;
        String sql =
                "select * from audio"
                        + " where device_id=? group by album_id order by date_created desc";
        String[] mArgs = new String[] {String.valueOf(d_id)};
        Cursor mCur = SqliteDao.query(sql, mArgs);
        mList = DLNAAudioInfo.getAudios(mCur);
        return mList;
    }

    /**
     * 根据专辑名字来查询相应的所有的歌曲信息<br>
     * @param d_id
     * @param album
     */
    public static List<DLNAAudioInfo> getAudioByDeviceIdAndAlbum(int d_id, String album) {
        // The album argument is compared with album_id, the column that holds the album value.
        List<DLNAAudioInfo> mList;
        String sql =
                "select * from audio"
                        + " where device_id=? and album_id = ? order by date_created desc";
        String[] mArgs = new String[] {String.valueOf(d_id), album};
        Cursor mCur = SqliteDao.query(sql, mArgs);
        mList = DLNAAudioInfo.getAudios(mCur);
        return mList;
    }

    /**
     * Track count for one album value of the device; null cursor gives 0.
     */
    public static int getTotalAudioByDeviceIdAndAlbum(int d_id, String album) {
        String sql = "select count(_id) from audio where device_id=? and album_id = ?";
        String[] mArgs = new String[] {String.valueOf(d_id), album};
        Cursor mCur = SqliteDao.query(sql, mArgs);
        int total = 0;
        if (mCur != null) {
            mCur.moveToFirst();
            total = mCur.getInt(0);
            mCur.close();
        }
        return total;
    }

    /**
     * 通过device_id查询Image表<BR>
     * <p>
     * 功能详细描述：通过device_id查询Image表并返回结果集<BR>
     * 
     * @param d_id
     *            int
     * @return mList List<DLNAImageInfo>
     */
    public static List<DLNAImageInfo> getImagesByDeviceId(int d_id) {
        // Image counterpart of getVideoByDeviceId, newest first.
        List<DLNAImageInfo> mList;
        String sql = "select * from image where device_id=? order by date_created desc";
        String[] mArgs = new String[] {String.valueOf(d_id)};
        Cursor mCur = SqliteDao.query(sql, mArgs);
        mList = DLNAImageInfo.getImages(mCur);
        return mList;
    }

    /**
     * Unlike the other totals, starts at -1 and catches exceptions, so a failed query returns -1,
     * while a null cursor returns 0.
     */
    public static int getTotalImageByDeviceId(int d_id) {
        String sql = "select count(_id) from image where device_id=?";
        String[] mArgs = new String[] {String.valueOf(d_id)};
        Cursor mCur = null;
        int total = -1;
        try {
            mCur = SqliteDao.query(sql, mArgs);
            if (mCur != null) {
                mCur.moveToFirst();
                total = mCur.getInt(0);
                mCur.close();
            } else {
                total = 0;
            }
        } catch (Exception e) {
            DebugLog.e(LOG_TAG, e.toString());
        }
        return total;
    }
    
    /**
     * Same LIMIT offset,count paging in _id order as the video and audio versions.
     */
    public static List<DLNAImageInfo> getImagesByDeviceIdWithPagination(int d_id, int start, int number) {
        List<DLNAImageInfo> mList;
        String sql = "select * from image where device_id=? order by _id asc LIMIT " + start+ "," + number;
        String[] mArgs = new String[] {String.valueOf(d_id)};
        Cursor mCur = SqliteDao.query(sql, mArgs);
        mList = DLNAImageInfo.getImages(mCur);
        return mList;
    }

    /**
     * 通过device_id查询Folder表<BR>
     * <p>
     * 功能详细描述：通过device_id查询Folder表并返回结果集<BR>
     * 
     * @param d_id
     *            int
     * @return mList List<DLNAFolderInfo>
     */
    public static List<DLNAFolderInfo> getRootFoldersByDeviceId(int d_id) {
        // Top-level folders are the rows whose parent_id is 0.
        List<DLNAFolderInfo> mList;
        String sql = "select * from folder where device_id=? and parent_id=0";
        String[] mArgs = new String[] {String.valueOf(d_id)};
        Cursor mCur = SqliteDao.query(sql, mArgs);
        mList = DLNAFolderInfo.getFolders(mCur);
        return mList;
    }

    /**
     * 通过device_id和父文件夹id查询Folder表<BR>
     * <p>
     * 功能详细描述：通过d_id和父文件夹id查询Folder表并返回结果集<BR>
     * 
     * @param d_id
     *            int
     * @param id
     *            String
     * @return mList List<DLNAFolderInfo>
     */
    public static List<DLNAFolderInfo> getFolderChildrenByDeviceIdAndFolderId(int d_id, String id) {
        // Returns only the sub-folders directly under folder id; the media in that folder come
        // from the three sibling methods below.
        List<DLNAFolderInfo> mList;

        String sql_folder = "select * from folder where device_id=? and parent_id=?";

        String[] mArgs_folder = new String[] {String.valueOf(d_id), id};

        Cursor mCur = SqliteDao.query(sql_folder, mArgs_folder);
        mList = DLNAFolderInfo.getFolders(mCur);

        return mList;
    }

    /**
     * Images whose parent_id is the given folder id, for the same device.
     */
    public static List<DLNAImageInfo> getImageChildrenByDeviceIdAndFolderId(int d_id, String id) {
        List<DLNAImageInfo> mList;

        String sql_image = "select * from image where device_id=? and parent_id=?";

        String[] mArgs_image = new String[] {String.valueOf(d_id), id};

        Cursor mCur = SqliteDao.query(sql_image, mArgs_image);
        mList = DLNAImageInfo.getImages(mCur);

        return mList;
    }

    /**
     * Audio tracks directly inside the given folder.
     */
    public static List<DLNAAudioInfo> getAudioChildrenByDeviceIdAndFolderId(int d_id, String id) {
        List<DLNAAudioInfo> mList;

        String sql_audio = "select * from audio where device_id=? and parent_id=?";

        String[] mArgs_audio = new String[] {String.valueOf(d_id), id};

        Cursor mCur = SqliteDao.query(sql_audio, mArgs_audio);
        mList = DLNAAudioInfo.getAudios(mCur);

        return mList;
    }

    /**
     * Videos directly inside the given folder.
     */
    public static List<DLNAVideoInfo> getVideoChildrenByDeviceIdAndFolderId(int d_id, String id) {
        List<DLNAVideoInfo> mList;

        String sql_video = "select * from video where device_id=? and parent_id=?";

        String[] mArgs_video = new String[] {String.valueOf(d_id), id};

        Cursor mCur = SqliteDao.query(sql_video, mArgs_video);
        mList = DLNAVideoInfo.getVideos(mCur);

        return mList;
    }

    /**
     * 通过device_id和根文件夹id获取总数<BR>
     * <p>
     * 功能详细描述：通过d_id和根文件夹id获取总数<BR>
     * 
     * @param d_id
     *            int
     * @param id
     *            String
     * @return total int
     */
    public static int getTotalFolderByDeviceIdAndFolderId(int d_id, String id) {
        // Sums direct children of one folder across Folder, Image, Audio and Video. Example: 3
        // sub-folders, 5 images, 0 tracks and 2 videos give 10. Each cursor is closed before the
        // next query reuses the variable.
        int total = 0;
        String sql_folder = "select count(_id) from folder where device_id=? and parent_id=?";
        String sql_image = "select count(_id) from image where device_id=? and parent_id=?";
        String sql_audio = "select count(_id) from audio where device_id=? and parent_id=?";
        String sql_video = "select count(_id) from video where device_id=? and parent_id=?";

        String[] mArgs = new String[] {String.valueOf(d_id), id};

        Cursor mCur = SqliteDao.query(sql_folder, mArgs);
        mCur.moveToFirst();
        total += mCur.getInt(0);
        mCur.close();

        mCur = SqliteDao.query(sql_image, mArgs);
        mCur.moveToFirst();
        total += mCur.getInt(0);
        mCur.close();

        mCur = SqliteDao.query(sql_audio, mArgs);
        mCur.moveToFirst();
        total += mCur.getInt(0);
        mCur.close();

        mCur = SqliteDao.query(sql_video, mArgs);
        mCur.moveToFirst();
        total += mCur.getInt(0);

        mCur.close();
        return total;
    }

    /**
     * Looks up the folder row whose folder_id equals id and lets DLNAFolderInfo.getParentFolderId
     * read its parent from the cursor.
     */
    public static String getParentIdByDeviceIdAndFolderId(int d_id, String id) {

        String sql_folder = "select * from folder where device_id=? and folder_id=?";

        String[] mArgs_folder = new String[] {String.valueOf(d_id), id};

        Cursor mCur = SqliteDao.query(sql_folder, mArgs_folder);
        return DLNAFolderInfo.getParentFolderId(mCur);

    }

    // 根据关键字检索指定媒体类型
    public static Cursor getMediasBySearchQuery(int deviceID, String mType, String mQuery) {
        // Only the LIKE pattern is bound; mType and deviceID are written into the SQL text. The
        // pattern wraps mQuery in % on both sides, so any title containing it matches, and escape
        // '/' lets a '/'-prefixed % or _ in mQuery match literally. Example: "a/_b" matches titles
        // containing "a_b".
        StringBuffer sql = new StringBuffer();
        String[] mArgs = null;
        if (!"".equals(mQuery)) {
            sql.append("select * from " + mType + " where ");
            sql.append("device_id=" + deviceID).append(" and ");
            sql.append("title like ?");
            sql.append(" escape '/'");
            mArgs = new String[] {"%" + mQuery + "%"};
        }
        return SqliteDao.query(sql.toString(), mArgs);
    }

    // 根关键字检索视频媒体
    public static List<DLNAVideoInfo> getVedioBySearchQuery(int deviceID, String mQuery) {
        // Searches the Video table by title substring and converts the cursor to video info
        // objects.
        return DLNAVideoInfo.getVideos(getMediasBySearchQuery(deviceID, "Video", mQuery));
    }
    
    // 按_data精确匹配，返回匹配的视频数量
    public static int getVideoBySearchQuery(int deviceID, String mQuery) {
        // Matches _data exactly rather than a title substring, and returns a row count instead of
        // a list. A null cursor or an exception gives 0.
        StringBuffer sql = new StringBuffer();
        String[] mArgs = null;
        if (!"".equals(mQuery)) {
            sql.append("select * from video where ");
            sql.append("_data=?");
            mArgs = new String[] {mQuery};
        }
        Cursor mCur = null; 
        int cur_count = 0;
        try {
            mCur = SqliteDao.query(sql.toString(), mArgs);
            if (null == mCur) {
                return 0;
            } else {
                cur_count = mCur.getCount();
                mCur.close();
                return cur_count;
            }
        } catch (Exception e) {
            DebugLog.e(LOG_TAG, e.toString());
            return cur_count;
        }
    }

    // 根关键字检索音频媒体
    public static List<DLNAAudioInfo> getAudioBySearchQuery(int deviceID, String mQuery) {
        // Searches the Audio table by title substring.
        return DLNAAudioInfo.getAudios(getMediasBySearchQuery(deviceID, "Audio", mQuery));
    }

    // 根关键字检索图片
    public static List<DLNAImageInfo> getImageBySearchQuery(int deviceID, String mQuery) {
        // Searches the Image table by title substring.
        return DLNAImageInfo.getImages(getMediasBySearchQuery(deviceID, "Image", mQuery));
    }

    
    /**
     * id is used as a device_id. Unlike getImagesByDeviceId there is no ORDER BY, so row order is
     * whatever SQLite returns.
     */
    public static List<DLNAImageInfo> getImagesById(int id) {
        List<DLNAImageInfo> mList;
        String sql = "select * from image where device_id=?";
        String[] mArgs = new String[] {String.valueOf(id)};
        Cursor mCur = SqliteDao.query(sql, mArgs);
        mList = DLNAImageInfo.getImages(mCur);
        return mList;
    }
}
