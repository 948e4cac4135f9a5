/*
 * Stand-in (stubs/) for Android's media content provider (authority "media", the MediaStore),
 * which Robolectric does not have. It indexes the media files found under a folder it is given
 * (system property "mytime.media.dir", or scan(File)) into an in-memory SQLite database and answers
 * the queries the app makes through db.DLNAProvider, db.MusicDAO and the thumbnail helpers:
 * external images/video/audio media (optionally /<id>), the files table (external/file: every indexed
 * file with media_type 1 image, 2 audio, 3 video), audio albums, image and video thumbnails,
 * with the caller's projection (also "count(1)"), selection, arguments and sort order (which may
 * end in "LIMIT skip,count"); it deletes and updates rows, and serves album art files.
 *
 * Per file: _data, _size, _display_name, mime_type, title (file name without extension),
 * date_added/date_modified (file time, seconds), bucket_id/bucket_display_name (its folder).
 * Audio and video metadata the platform retriever cannot read comes from an optional side file
 * "<file>.properties" (keys title, artist, album, duration in ms, width, height, date_added in s).
 * A song's album art is a cover.jpg / folder.jpg beside it.
 */
package com.huawei.android.ttshare.db.standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Builds an in-memory SQLite index of media files and answers content-provider calls from it.
 * onCreate creates the tables and the files view, then scans the folder named by the system
 * property if it is set. scan walks the folder tree in sorted order and adds one row per file
 * whose extension it knows; each song also rewrites its album and artist rows with fresh song
 * counts. query, delete and update map the uri to a table and an optional row id through route,
 * then join that id with the caller's selection in where.
 */
public class MediaStoreStandIn extends ContentProvider {

    public static final String AUTHORITY = "media";

    /** System property naming the folder indexed when the provider is created. */
    public static final String MEDIA_DIR_PROPERTY = "mytime.media.dir";

    private static final String[] IMAGE_EXT = { "jpg", "jpeg", "png", "gif", "bmp", "webp" };

    private static final String[] AUDIO_EXT = { "mp3", "wav", "m4a", "aac", "ogg", "flac", "wma", "amr", "3ga", "mid" };

    private static final String[] VIDEO_EXT = { "mp4", "3gp", "mkv", "avi", "mov", "wmv", "flv", "ts", "m4v", "rmvb" };

    private static final String BASE_COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _size INTEGER, "
            + "_display_name TEXT, mime_type TEXT, title TEXT, date_added INTEGER, date_modified INTEGER";

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        // The database lives only in memory, so the index is lost with the provider, whereas the
        // platform MediaStore keeps its database on disk.
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE images (" + BASE_COLUMNS + ", datetaken INTEGER, description TEXT, picasa_id TEXT, "
                + "isprivate INTEGER, latitude REAL, longitude REAL, orientation INTEGER DEFAULT 0, "
                + "mini_thumb_magic INTEGER, bucket_id TEXT, bucket_display_name TEXT, width INTEGER, height INTEGER)");
        mDb.execSQL("CREATE TABLE video (" + BASE_COLUMNS + ", duration INTEGER, artist TEXT, album TEXT, "
                + "resolution TEXT, description TEXT, isprivate INTEGER, tags TEXT, category TEXT, language TEXT, "
                + "latitude REAL, longitude REAL, datetaken INTEGER, mini_thumb_magic INTEGER, bucket_id TEXT, "
                + "bucket_display_name TEXT, bookmark INTEGER, width INTEGER, height INTEGER)");
        mDb.execSQL("CREATE TABLE audio (" + BASE_COLUMNS + ", title_key TEXT, duration INTEGER, artist_id INTEGER, "
                + "artist TEXT, composer TEXT, album_id INTEGER, album TEXT, track INTEGER, year INTEGER, "
                + "is_ringtone INTEGER DEFAULT 0, is_music INTEGER DEFAULT 1, is_alarm INTEGER DEFAULT 0, "
                + "is_notification INTEGER DEFAULT 0, is_podcast INTEGER DEFAULT 0, bookmark INTEGER, "
                + "bucket_id TEXT, bucket_display_name TEXT)");
        mDb.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT, artist TEXT, album_art TEXT, "
                + "numsongs INTEGER, album_key TEXT)");
        mDb.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY, artist TEXT, number_of_tracks INTEGER)");
        mDb.execSQL("CREATE TABLE image_thumbs (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, image_id INTEGER, "
                + "kind INTEGER, width INTEGER, height INTEGER)");
        mDb.execSQL("CREATE TABLE video_thumbs (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, video_id INTEGER, "
                + "kind INTEGER, width INTEGER, height INTEGER)");
        String files = "_id, _data, _size, _display_name, mime_type, title, date_added, date_modified, ";
        // Only indexed images, audio and video appear in files, whereas the platform files table
        // also lists other files, with media_type 0.
        mDb.execSQL("CREATE VIEW files AS SELECT " + files + "1 AS media_type FROM images UNION ALL SELECT " + files
                + "2 AS media_type FROM audio UNION ALL SELECT " + files + "3 AS media_type FROM video");
        // Files are indexed only here at creation or by an explicit scan call, whereas the
        // platform MediaStore also learns of new files through its media scanner.
        String dir = System.getProperty(MEDIA_DIR_PROPERTY);
        if (dir != null && dir.length() > 0) {
            scan(new File(dir));
        }
        return true;
    }

    /**
     * Indexes the media files under root (adds them to what is already indexed).
     */
    public synchronized void scan(File root) {
        List<File> files = new ArrayList<File>();
        collect(root, files);
        Map<String, Long> albumIds = new HashMap<String, Long>();
        Map<String, Long> artistIds = new HashMap<String, Long>();
        for (File f : files) {
            String ext = extension(f.getName());
            if (contains(IMAGE_EXT, ext)) {
                ContentValues cv = base(f, "image/" + ("jpg".equals(ext) ? "jpeg" : ext));
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(f.getPath(), o);
                cv.put("width", o.outWidth > 0 ? o.outWidth : 0);
                cv.put("height", o.outHeight > 0 ? o.outHeight : 0);
                cv.put("datetaken", cv.getAsLong("date_added") * 1000);
                bucket(cv, f);
                mDb.insert("images", null, cv);
            } else if (contains(VIDEO_EXT, ext)) {
                ContentValues cv = base(f, "video/" + ext);
                Properties meta = metadata(f);
                cv.put("title", meta.getProperty("title", cv.getAsString("title")));
                cv.put("duration", Long.parseLong(meta.getProperty("duration", "0")));
                cv.put("artist", meta.getProperty("artist", "<unknown>"));
                cv.put("album", meta.getProperty("album", f.getParentFile().getName()));
                cv.put("width", Integer.parseInt(meta.getProperty("width", "0")));
                cv.put("height", Integer.parseInt(meta.getProperty("height", "0")));
                cv.put("resolution", meta.getProperty("width", "0") + "x" + meta.getProperty("height", "0"));
                cv.put("datetaken", cv.getAsLong("date_added") * 1000);
                bucket(cv, f);
                mDb.insert("video", null, cv);
            } else if (contains(AUDIO_EXT, ext)) {
                ContentValues cv = base(f, "audio/" + ("mp3".equals(ext) ? "mpeg" : ext));
                Properties meta = metadata(f);
                String title = meta.getProperty("title", cv.getAsString("title"));
                String artist = meta.getProperty("artist", "<unknown>");
                String album = meta.getProperty("album", f.getParentFile().getName());
                cv.put("title", title);
                cv.put("title_key", title.toLowerCase(Locale.US));
                cv.put("duration", Long.parseLong(meta.getProperty("duration", "0")));
                cv.put("artist", artist);
                cv.put("album", album);
                cv.put("artist_id", id(artistIds, artist));
                cv.put("album_id", id(albumIds, album));
                bucket(cv, f);
                mDb.insert("audio", null, cv);
                long albumId = cv.getAsLong("album_id");
                ContentValues av = new ContentValues();
                av.put("_id", albumId);
                av.put("album", album);
                av.put("album_key", album.toLowerCase(Locale.US));
                av.put("artist", artist);
                av.put("album_art", cover(f));
                av.put("numsongs", count("audio", "album_id=" + albumId));
                mDb.insertWithOnConflict("albums", null, av, SQLiteDatabase.CONFLICT_REPLACE);
                ContentValues rv = new ContentValues();
                rv.put("_id", cv.getAsLong("artist_id"));
                rv.put("artist", artist);
                rv.put("number_of_tracks", count("audio", "artist_id=" + cv.getAsLong("artist_id")));
                mDb.insertWithOnConflict("artists", null, rv, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        java.util.Arrays.sort(children);
        for (File c : children) {
            if (c.isDirectory()) {
                collect(c, out);
            } else {
                out.add(c);
            }
        }
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    private static boolean contains(String[] list, String s) {
        for (String e : list) {
            if (e.equals(s)) {
                return true;
            }
        }
        return false;
    }

    private ContentValues base(File f, String mime) {
        ContentValues cv = new ContentValues();
        String name = f.getName();
        Properties side = sideFile(f);
        long added = side.getProperty("date_added") != null ? Long.parseLong(side.getProperty("date_added"))
                : f.lastModified() / 1000;
        cv.put("_data", f.getAbsolutePath());
        cv.put("_size", f.length());
        cv.put("_display_name", name);
        cv.put("mime_type", mime);
        cv.put("title", name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
        cv.put("date_added", added);
        cv.put("date_modified", added);
        return cv;
    }

    private static void bucket(ContentValues cv, File f) {
        File parent = f.getAbsoluteFile().getParentFile();
        cv.put("bucket_id", String.valueOf(parent.getPath().toLowerCase(Locale.US).hashCode()));
        cv.put("bucket_display_name", parent.getName());
    }

    private long count(String table, String where) {
        Cursor c = mDb.rawQuery("SELECT count(1) FROM " + table + " WHERE " + where, null);
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    private static long id(Map<String, Long> ids, String key) {
        Long id = ids.get(key);
        if (id == null) {
            id = Long.valueOf(Math.abs((long) key.hashCode()) % 1000000L + 1);
            ids.put(key, id);
        }
        return id;
    }

    private static String cover(File song) {
        for (String n : new String[] { "cover.jpg", "folder.jpg", "AlbumArt.jpg" }) {
            File c = new File(song.getParentFile(), n);
            if (c.isFile()) {
                return c.getAbsolutePath();
            }
        }
        return null;
    }

    private static Properties sideFile(File f) {
        Properties p = new Properties();
        File side = new File(f.getPath() + ".properties");
        if (side.isFile()) {
            InputStream in = null;
            try {
                in = new FileInputStream(side);
                p.load(in);
            } catch (IOException e) {
                // an unreadable side file gives no metadata
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return p;
    }

    /**
     * The platform retriever's title/artist/album/duration, completed by the side file.
     */
    public static Properties metadata(File f) {
        Properties p = sideFile(f);
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(f.getPath());
            put(p, "title", r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
            put(p, "artist", r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
            put(p, "album", r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
            put(p, "duration", r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            put(p, "width", r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            put(p, "height", r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (Throwable e) {
            // not readable by the platform: the side file's values stay
        } finally {
            try {
                r.release();
            } catch (Throwable e) {
            }
        }
        return p;
    }

    private static void put(Properties p, String key, String value) {
        if (value != null && value.length() > 0 && p.getProperty(key) == null) {
            p.setProperty(key, value);
        }
    }

    /**
     * Table and row selection of a media uri: content://media/external/{images|video|audio}/...
     * or content://media/external/file[/<id>].
     */
    private static String[] route(Uri uri) {
        List<String> s = uri.getPathSegments();
        if (s.size() >= 2 && "file".equals(s.get(1))) {
            return new String[] { "files", s.size() > 2 ? s.get(2) : null };
        }
        if (s.size() < 3) {
            return null;
        }
        String kind = s.get(1);
        String what = s.get(2);
        String table = null;
        if ("media".equals(what)) {
            table = "images".equals(kind) ? "images" : "video".equals(kind) ? "video" : "audio".equals(kind) ? "audio" : null;
        } else if ("thumbnails".equals(what)) {
            table = "images".equals(kind) ? "image_thumbs" : "video".equals(kind) ? "video_thumbs" : null;
        } else if ("albums".equals(what) && "audio".equals(kind)) {
            table = "albums";
        } else if ("artists".equals(what) && "audio".equals(kind)) {
            table = "artists";
        }
        if (table == null) {
            return null;
        }
        String id = s.size() > 3 ? s.get(3) : null;
        return new String[] { table, id };
    }

    private static String where(String id, String selection) {
        String rowWhere = id == null ? null : "_id=" + Long.parseLong(id);
        if (selection == null || selection.trim().length() == 0) {
            return rowWhere;
        }
        return rowWhere == null ? selection : rowWhere + " AND (" + selection + ")";
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String[] r = route(uri);
        if (r == null) {
            return null;
        }
        StringBuilder sql = new StringBuilder("SELECT ");
        if (projection == null || projection.length == 0) {
            sql.append('*');
        } else {
            for (int i = 0; i < projection.length; i++) {
                sql.append(i == 0 ? "" : ", ").append(projection[i]);
            }
        }
        sql.append(" FROM ").append(r[0]);
        String where = where(r[1], selection);
        if (where != null) {
            sql.append(" WHERE ").append(where);
        }
        if (sortOrder != null && sortOrder.trim().length() > 0) {
            sql.append(" ORDER BY ").append(sortOrder);
        }
        Cursor c = mDb.rawQuery(sql.toString(), selectionArgs);
        if (getContext() != null) {
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] r = route(uri);
        if (r == null) {
            return 0;
        }
        int n = mDb.delete(r[0], where(r[1], selection), selectionArgs);
        if (n > 0 && getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return n;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] r = route(uri);
        if (r == null) {
            return 0;
        }
        int n = mDb.update(r[0], values, where(r[1], selection), selectionArgs);
        if (n > 0 && getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return n;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is stored and null is returned, whereas MediaStore adds the row and returns the
        // new row's uri.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        String[] r = route(uri);
        // A collection uri with no row id gives null here, whereas MediaStore answers with the
        // collection's directory MIME type.
        if (r == null || r[1] == null) {
            return null;
        }
        Cursor c = query(uri, new String[] { "mime_type" }, null, null, null);
        try {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Album art: content://media/external/audio/albumart/<albumId> and
     * content://media/external/audio/media/<songId>/albumart.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> s = uri.getPathSegments();
        String art = null;
        Cursor c = null;
        try {
            if (s.size() == 4 && "albumart".equals(s.get(2))) {
                c = mDb.rawQuery("SELECT album_art FROM albums WHERE _id=?", new String[] { s.get(3) });
            } else if (s.size() == 5 && "albumart".equals(s.get(4))) {
                c = mDb.rawQuery("SELECT albums.album_art FROM audio JOIN albums ON audio.album_id = albums._id"
                        + " WHERE audio._id=?", new String[] { s.get(3) });
            }
            if (c != null && c.moveToFirst()) {
                art = c.getString(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Only the two album art uri forms can be opened, and any other uri throws
        // FileNotFoundException, whereas MediaStore also opens the media file of a media row uri.
        if (art == null || !new File(art).isFile()) {
            throw new FileNotFoundException("no album art for " + uri);
        }
        return ParcelFileDescriptor.open(new File(art), ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
