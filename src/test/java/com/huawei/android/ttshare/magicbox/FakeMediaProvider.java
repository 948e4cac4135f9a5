package com.huawei.android.ttshare.magicbox;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;

/**
 * The phone's media store for the backup tests: content://media/external/file answered from an
 * in-memory "files" table, so the app's own selection picks the rows.
 */
public class FakeMediaProvider extends ContentProvider
{
    private static SQLiteDatabase sDb;

    /** Adds a phone file as the media scanner would (media_type 1 image, 2 audio, 3 video). */
    public static void addFile(File file, int mediaType, String mime)
    {
        ContentValues values = new ContentValues();
        values.put("date_added", String.valueOf(file.lastModified() / 1000));
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", file.getName());
        values.put("media_type", String.valueOf(mediaType));
        values.put("_size", String.valueOf(file.length()));
        values.put("mime_type", mime);
        db().insert("files", null, values);
    }

    private static synchronized SQLiteDatabase db()
    {
        if (sDb == null)
        {
            sDb = SQLiteDatabase.create(null);
            sDb.execSQL("CREATE TABLE files (date_added TEXT, _data TEXT, _display_name TEXT,"
                    + " media_type INTEGER, _size INTEGER, mime_type TEXT)");
        }
        return sDb;
    }

    public static synchronized void reset()
    {
        if (sDb != null)
        {
            sDb.close();
            sDb = null;
        }
    }

    @Override
    public boolean onCreate()
    {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        return db().query("files", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }
}
