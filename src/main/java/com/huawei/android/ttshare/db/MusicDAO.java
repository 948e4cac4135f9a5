/*
 * Reads music metadata from the Android MediaStore external audio tables and turns the rows into
 * path lists and album, artist and track value objects. It also keeps a play history in a separate
 * AudioHistory table, reached through SqliteDao. Most track queries share one filter on duration
 * and the music flag, and most rows are read by column position, so the order of each projection
 * array fixes the indexes used in the loops. Every query closes its cursor in a finally block and
 * catches exceptions with a log line, then returns whatever was built so far: a list, null or
 * zero. Adding to the history first removes any row for the same path, then inserts a fresh row
 * stamped with the current time, and the history query sorts on that time, newest first.
 */
package com.huawei.android.ttshare.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.Albums;
import android.provider.MediaStore.Audio.Media;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.android.ttshare.info.DLNAAudioInfo;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.magicbox.info.AudioDataInfo;
import com.huawei.android.ttshare.ui.vo.AlbumVO;
import com.huawei.android.ttshare.ui.vo.ArtistVO;
import com.huawei.android.ttshare.ui.vo.MusicVO;
import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.util.MusicUtils;
import com.huawei.android.ttshare.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicDAO {
    private static final String TAG = "IShare.Music.MusicDAO";

    /**
     * A single column, so getAllMusicPaths reads the path at index 0.
     */
    private static final String[] COLUMNS_MUSIC_FOLDER = new String[] {
        Media.DATA
    };

    /**
     * Index order is 0 id, 1 album, 2 artist, 3 album art, and getAllAlbums and getAlbumById read
     * the columns by these positions.
     */
    private static final String[] COLUMNS_ALBUM = new String[] {
        Media._ID, Media.ALBUM, Media.ARTIST, Albums.ALBUM_ART
    };

    /**
     * Index order is 0 id, 1 title, 2 path, 3 album, 4 artist, 5 artist id, 6 duration, 7 album
     * id; the mapping loops below read these positions.
     */
    private static final String[] COLUMNS_MUSIC = new String[] {
        Media._ID, Media.TITLE, Media.DATA, Media.ALBUM, Media.ARTIST, Media.ARTIST_ID, Media.DURATION,
        Media.ALBUM_ID
    };

    /**
     * Keeps only tracks at least 8000 ms long that the media store flags as music; a 7999 ms clip,
     * or any row whose is_music is 0, is dropped.
     */
    private static final String SELECTIONS_MUSIC = Media.DURATION + " >= 8000 and " + Media.IS_MUSIC + "<> 0";

    private Map<String, String> firstCharsMap = new HashMap<String, String>();

    /**
     * Orders two strings by comparing what Utils.getPinYin returns for each, ignoring case.
     */
    private Comparator<String> comparator = new Comparator<String>() {

        @Override
        public int compare(String lhs, String rhs) {
            return Utils.getPinYin(lhs).compareToIgnoreCase(
                    Utils.getPinYin(rhs));
        }
    };

    /**
     * Returns the path of every filtered track whose path is non-empty and exists on disk, so
     * media store entries for files no longer present are skipped.
     */
    public List<String> getAllMusicPaths(Context context) {
        List<String> paths = new ArrayList<String>();
        Cursor c = null;
        try {
            c = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, COLUMNS_MUSIC_FOLDER, SELECTIONS_MUSIC,
                    null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    String data = c.getString(0);
                    if (!TextUtils.isEmpty(data) && new File(data).exists()) {
                        paths.add(data);
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return paths;
    }

    /**
     * Builds one AlbumVO per album-table row and skips rows with an empty album name; artist and
     * art may still be null, and no file on disk is checked.
     */
    public List<AlbumVO> getAllAlbums(Context context) {
        List<AlbumVO> allAlbums = new ArrayList<AlbumVO>();
        Cursor c = null;
        try {
            c = context.getContentResolver().query(Albums.EXTERNAL_CONTENT_URI, COLUMNS_ALBUM, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    String album = c.getString(1);
                    if (TextUtils.isEmpty(album)) {
                        continue;
                    }
                    AlbumVO albumVO = new AlbumVO();
                    albumVO.setId(c.getInt(0));
                    albumVO.setAlbum(album);
                    albumVO.setArtist(c.getString(2));
                    albumVO.setAlbum_art(c.getString(3));
                    allAlbums.add(albumVO);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return allAlbums;
    }

    /**
     * Looks up one album by id and uses only the first matching row; null comes back when nothing
     * matches or the query fails.
     */
    public AlbumVO getAlbumById(Context context, int albumId) {
        AlbumVO resultAlbumVO = null;
        Cursor c = null;
        try {
            c = context.getContentResolver().query(Albums.EXTERNAL_CONTENT_URI, COLUMNS_ALBUM,
                    Media._ID + " = " + albumId, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    resultAlbumVO = new AlbumVO();
                    resultAlbumVO.setId(c.getInt(0));
                    resultAlbumVO.setAlbum(c.getString(1));
                    resultAlbumVO.setArtist(c.getString(2));
                    resultAlbumVO.setAlbum_art(c.getString(3));
                    break;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return resultAlbumVO;
    }

    /**
     * Asks the provider for count(1) as the only column, so the single result row holds the number
     * of rows matching selection; 0 is returned if the cursor is null, has no row or the query
     * throws.
     */
    public static int getMediaStoreCount(Context context, Uri mediaUri, String selection) {
        int count = 0;
        Cursor c = null;
        try {
            c = context.getContentResolver().query(mediaUri, new String[] {
                "count(1)"
            }, selection, null, null);
            if (c != null && c.moveToNext()) {
                count = c.getInt(0);
            }
        } catch (Exception e) {
            Log.w(TAG, "", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }

    /**
     * Collects the distinct artist names of filtered tracks whose file exists, then sorts them
     * with MusicUtils.COMPARATOR_CHINESE_IGNORECASE; getALLArtists keeps this order in its output.
     */
    private List<String> getAlList(Context context) {
        List<String> strings = new ArrayList<String>();
        Cursor c = null;
        try {
            c = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[] {
                    Media.ARTIST, Media.DATA
            }, SELECTIONS_MUSIC, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    String artist = c.getString(0);
                    String data = c.getString(1);
                    // contains is a linear scan, so the work grows with the square of the number
                    // of distinct artists; a row for a missing file doesn't add its artist, though
                    // another row by the same artist may.
                    if (!strings.contains(artist) && !TextUtils.isEmpty(data) && new File(data).exists()) {
                        strings.add(artist);
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        Collections.sort(strings, MusicUtils.COMPARATOR_CHINESE_IGNORECASE);
        return strings;
    }

    /**
     * Builds one ArtistVO per name from getAlList and fills its tracks with a second query for
     * each artist, so n artists cost n+1 media store queries.
     */
    @SuppressLint("DefaultLocale")
    public List<ArtistVO> getALLArtists(Context context) {
        List<ArtistVO> ArtistVOs = new ArrayList<ArtistVO>();
        List<String> artistsList = getAlList(context);
        Cursor c = null;
        for (int i = 0; i < artistsList.size(); i++) {
            // The try sits inside the loop, so a failure logs and skips only that artist, and each
            // cursor is closed before c is reassigned.
            try {
                String artist = artistsList.get(i);
                c = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, COLUMNS_MUSIC,
                        SELECTIONS_MUSIC + " and " + Media.ARTIST + "=?", new String[] {
                            String.valueOf(artist)
                        }, null);
                if (c != null) {
                    ArtistVO artistVO = new ArtistVO();
                    // The first char is the upper-cased first letter of the pinyin; an empty
                    // pinyin makes substring throw, and the catch then leaves that artist out.
                    artistVO.setFirstChar(Utils.getPinYin(artistsList.get(i)).toUpperCase().substring(0, 1));
                    artistVO.setArtist(artistsList.get(i));
                    // The count is this query's row count, which, unlike getAlList, doesn't check
                    // that files exist, so it and the track list can include entries whose file is
                    // gone.
                    artistVO.setMusicNum(String.valueOf(c.getCount()));
                    artistVO.setIsTitle(false);
                    List<MusicVO> musicList = new ArrayList<MusicVO>();
                    while (c.moveToNext()) {
                        MusicVO musicVO = new MusicVO();
                        musicVO.setId(c.getInt(0));
                        musicVO.setTitle(c.getString(1));
                        musicVO.setData(c.getString(2));
                        musicVO.setAlbum(c.getString(3));
                        musicVO.setArtist(c.getString(4));
                        musicVO.setArtistId(c.getInt(5));
                        musicVO.setDuration(c.getInt(6));
                        musicList.add(musicVO);
                    }
                    artistVO.setMusicList(musicList);
                    ArtistVOs.add(artistVO);
                }
            } catch (Exception e) {
                Log.w(TAG, "", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        artistsList.clear();
        return ArtistVOs;
    }

    /**
     * Runs the same filtered query as getAllMusicPaths but maps the rows to MusicVO, skipping
     * missing files; this is the only track list here that also fills the album id from column 7.
     */
    public List<MusicVO> getAllMusic(Context context) {
        List<MusicVO> allMusics = new ArrayList<MusicVO>();
        Cursor c = null;
        try {
            c = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, COLUMNS_MUSIC, SELECTIONS_MUSIC, null,
                    null);
            if (c != null) {
                while (c.moveToNext()) {
                    String data = c.getString(2);
                    if (TextUtils.isEmpty(data) || !new File(data).exists()) {
                        continue;
                    }
                    MusicVO musicVO = new MusicVO();
                    musicVO.setId(c.getInt(0));
                    musicVO.setTitle(c.getString(1));
                    musicVO.setData(data);
                    musicVO.setAlbum(c.getString(3));
                    musicVO.setArtist(c.getString(4));
                    musicVO.setArtistId(c.getInt(5));
                    musicVO.setDuration(c.getInt(6));
                    musicVO.setAlbumId(c.getInt(7));
                    allMusics.add(musicVO);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return allMusics;
    }

    public List<MusicVO> getMusicsByAlbum(Context context, int albumId) {
        List<MusicVO> allMusics = new ArrayList<MusicVO>();
        Cursor c = null;
        try {
            // The album id is bound as a string argument and ANDed onto the shared filter.
            c = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, COLUMNS_MUSIC,
                    SELECTIONS_MUSIC + " and " + Media.ALBUM_ID + " = ?", new String[] {
                        String.valueOf(albumId)
                    }, null);
            if (c != null) {
                while (c.moveToNext()) {
                    String data = c.getString(2);
                    if (TextUtils.isEmpty(data) || !new File(data).exists()) {
                        continue;
                    }
                    MusicVO musicVO = new MusicVO();
                    musicVO.setId(c.getInt(0));
                    musicVO.setTitle(c.getString(1));
                    musicVO.setData(data);
                    musicVO.setAlbum(c.getString(3));
                    musicVO.setArtist(c.getString(4));
                    musicVO.setArtistId(c.getInt(5));
                    musicVO.setDuration(c.getInt(6));
                    allMusics.add(musicVO);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return allMusics;
    }

    /**
     * Maps the media store row whose path equals pathString, without the duration filter; there is
     * no break, so if several rows match, the last one wins, and null means no match.
     */
    private MusicVO getMusicVOByPath(Context context, String pathString) {
        Cursor cursor = null;
        MusicVO musicVO = null;
        try {
            cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, COLUMNS_MUSIC, Media.DATA + "=?",
                    new String[] {
                        pathString
                    }, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    musicVO = new MusicVO();
                    musicVO.setId(cursor.getInt(0));
                    musicVO.setTitle(cursor.getString(1));
                    musicVO.setData(cursor.getString(2));
                    musicVO.setAlbum(cursor.getString(3));
                    musicVO.setArtist(cursor.getString(4));
                    musicVO.setArtistId(cursor.getInt(5));
                    musicVO.setDuration(cursor.getInt(6));
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return musicVO;
    }

    /**
     * Moves an item to the top of the history: any row with the same path is deleted, then a new
     * row is inserted with the current time as date_modified. isAlreadyExist returns false for a
     * null item or node, so the delete branch never sees null.
     */
    public void addMusicPlayHistory(Context context, PlayListItemInfo itemInfo) {
        if (isAlreadyExist(itemInfo) && itemInfo != null && itemInfo.getItemNode() != null) {
            String deleteSql = "delete from AudioHistory where _data = ?";
            String data = itemInfo.getItemNode().getData().replaceAll("'", "'");
            SqliteDao.delete(deleteSql, new String[] {
                data
            });
            DebugLog.d(TAG, "the history is already exist! delete the old one and add a new record!");
        }

        // The nine columns here must stay in the same order as the values array below.
        StringBuffer buffer = new StringBuffer();
        buffer.append("insert into AudioHistory (");
        buffer.append("_id,");
        buffer.append("_data, ");
        buffer.append("_size , ");
        buffer.append("_display_name, ");
        buffer.append("title, ");
        buffer.append("duration,");
        buffer.append("artist_id, ");
        buffer.append("artist,");
        buffer.append("date_modified");
        buffer.append(") values(?,?,?,?,?,?,?,?,?)");

        String sql_insert = buffer.toString();
        if (itemInfo == null || itemInfo.getItemNode() == null) {
            DebugLog.d(TAG, "add history failed as DLNAListItemInfo has no music node!");
        } else {
            String dataInfo = "";
            int size = 0;
            String displayName = "";

            // Only these two node types supply the path, size and display name; any other type
            // leaves the path empty, and the media store lookup then runs with an empty path.
            if (itemInfo.getItemNode() instanceof DLNAAudioInfo) {
                DLNAAudioInfo audioInfo = (DLNAAudioInfo) itemInfo.getItemNode();
                dataInfo = audioInfo.getData();
                size = audioInfo.getSize();
                displayName = audioInfo.getDisplayName();
            } else if (itemInfo.getItemNode() instanceof AudioDataInfo) {
                AudioDataInfo audioinfo = (AudioDataInfo) itemInfo.getItemNode();
                dataInfo = audioinfo.getData();
                size = audioinfo.getSize();
                displayName = audioinfo.getDisplayName();
            }

            // Id, title, duration, artist id and artist come from the media store row for the
            // path, not from the node, so a path missing from the media store adds no history row.
            MusicVO musicVO = getMusicVOByPath(context, dataInfo);
            if (musicVO != null) {
                String data = musicVO.getData().replaceAll("'", "'");
                String[] values = new String[] {
                        String.valueOf(musicVO.getId()),
                        data,
                        String.valueOf(size),
                        displayName,
                        musicVO.getTitle(),
                        String.valueOf(musicVO.getDuration()),
                        String.valueOf(musicVO.getArtistId()),
                        musicVO.getArtist(),
                        String.valueOf(System.currentTimeMillis())
                };
                SqliteDao.insert(sql_insert, values);
            } else {
                DebugLog.d(TAG, "add history failed as cannot find the music by path!");
            }

        }
    }

    /**
     * Reads all history rows newest first and lets DLNAAudioInfo.getAudios turn the cursor into
     * audio objects. Each one is wrapped in an unchecked, non-container PlayListItemInfo of type
     * audio, named by its title.
     */
    public List<PlayListItemInfo> getALLMusicPlayHistory(Context context) {
        List<PlayListItemInfo> listItemInfos = new ArrayList<PlayListItemInfo>();
        String sql = "select * from AudioHistory ORDER BY date_modified DESC";

        Cursor cursor = null;
        try {
            cursor = SqliteDao.query(sql, new String[0]);
            if (cursor != null) {
                List<DLNAAudioInfo> audioInfos = DLNAAudioInfo.getAudios(cursor, context);
                for (DLNAAudioInfo audioInfo : audioInfos) {
                    PlayListItemInfo itemInfo = new PlayListItemInfo();
                    itemInfo.setId(audioInfo.getId());
                    itemInfo.setChecked(false);
                    itemInfo.setContainer(false);
                    itemInfo.setIconUri(audioInfo.getAlbumArtUri());
                    itemInfo.setItemMediaType("audio");
                    itemInfo.setItemName(audioInfo.getTitle());
                    itemInfo.setItemNode(audioInfo);
                    listItemInfos.add(itemInfo);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return listItemInfos;
    }

    /**
     * Deletes the history row for the item's path only after isAlreadyExist has found one; a null
     * item or node does nothing.
     */
    public void deleteMusicPlayHistory(PlayListItemInfo listItemInfo) {
        if (isAlreadyExist(listItemInfo) && listItemInfo != null && listItemInfo.getItemNode() != null) {
            String deleteSql = "delete from AudioHistory where _data = ?";
            SqliteDao.delete(deleteSql, new String[] {
                listItemInfo.getItemNode().getData().replaceAll("'", "'")
            });
        }
    }

    /**
     * True when at least one history row has the node's path; false for a null item or node, an
     * empty result or a failed query.
     */
    private boolean isAlreadyExist(PlayListItemInfo listItemInfo) {
        if (listItemInfo != null && listItemInfo.getItemNode() != null) {
            String sql = "select _data, title, artist from AudioHistory where _data = ?";
            String data = listItemInfo.getItemNode().getData().replaceAll("'", "'");
            Cursor cursor = null;
            try {
                cursor = SqliteDao.query(sql, new String[] {
                    data
                });
                if (cursor != null && cursor.getCount() > 0) {
                    return true;
                }
            } catch (Exception e) {
                Log.w(TAG, "", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return false;
    }

    /**
     * Puts a slash before each of / [ ] & _ ( ) and a backslash before %; null or empty input
     * comes back as is.
     */
    private static String sqliteEscape(String keyWord) {
        if (!TextUtils.isEmpty(keyWord)) {
            // Slashes are doubled first, so the slashes added by the later steps aren't doubled
            // again; for example a_b/c becomes a/_b//c.
            keyWord = keyWord.replace("/", "//");
            keyWord = keyWord.replace("'", "'");
            keyWord = keyWord.replace("[", "/[");
            keyWord = keyWord.replace("]", "/]");
            keyWord = keyWord.replace("%", "\\%");
            keyWord = keyWord.replace("&", "/&");
            keyWord = keyWord.replace("_", "/_");
            keyWord = keyWord.replace("(", "/(");
            keyWord = keyWord.replace(")", "/)");
        }
        return keyWord;
    }

}
