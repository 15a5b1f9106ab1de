package com.fennezo.editor.videostar.fragments;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * Test stand-in for the system media provider (authority "media"), which Robolectric does not
 * have: the video table in an in-memory database, answering the queries, id lookups and deletes
 * the app sends to MediaStore.Video.Media.EXTERNAL_CONTENT_URI.
 */
public class MediaStoreVideos extends ContentProvider {

    private SQLiteDatabase mDb;

    /**
     * Registers a fresh, empty provider for this test.
     */
    public static MediaStoreVideos install() {
        return Robolectric.buildContentProvider(MediaStoreVideos.class).create(MediaStore.AUTHORITY).get();
    }

    /**
     * Adds a video row and returns its _ID.
     */
    public long addVideo(String path, long durationMs, long dateAdded) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, path);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, path.substring(path.lastIndexOf('/') + 1));
        values.put(MediaStore.Video.Media.TITLE, path.substring(path.lastIndexOf('/') + 1));
        values.put(MediaStore.Video.Media.SIZE, 1000);
        values.put(MediaStore.Video.Media.DURATION, durationMs);
        values.put(MediaStore.Video.Media.DATE_TAKEN, dateAdded);
        values.put(MediaStore.Video.Media.DATE_ADDED, dateAdded);
        return mDb.insert("video", null, values);
    }

    public int count() {
        Cursor cursor = mDb.rawQuery("SELECT COUNT(*) FROM video", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " title TEXT, _size INTEGER, duration INTEGER, datetaken INTEGER, date_added INTEGER)");
        return true;
    }

    private static boolean isVideoTable(Uri uri) {
        return uri.getPath() != null && uri.getPath().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.getPath());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!isVideoTable(uri)) {
            return null;
        }
        return mDb.query("video", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (!isVideoTable(uri)) {
            return 0;
        }
        if (uri.getPathSegments().size() > 3) {
            return mDb.delete("video", "_id=?", new String[]{String.valueOf(ContentUris.parseId(uri))});
        }
        return mDb.delete("video", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return "video/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, mDb.insert("video", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
