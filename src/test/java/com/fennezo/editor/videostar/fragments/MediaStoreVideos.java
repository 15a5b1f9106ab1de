/*
 * Serves the video table from an in-memory list of rows, so app code can query and delete videos
 * through a ContentResolver. install registers one instance under MediaStore.AUTHORITY, and the
 * test then fills it with addVideo. Both query and delete turn the selection into a row predicate
 * through where; query then sorts and projects the matching rows into a MatrixCursor, while delete
 * removes them from the same list, so later queries no longer see them. URIs outside the video
 * table get null from query and 0 from delete.
 */
package com.fennezo.editor.videostar.fragments;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test stand-in for the system media provider (authority "media"), which Robolectric does not
 * have: the video table as a list of rows in memory, answering through a MatrixCursor the
 * queries, id lookups and deletes the app sends to MediaStore.Video.Media.EXTERNAL_CONTENT_URI.
 * Selections are the forms the app writes ("col=?", "col LIKE '...'", "col NOT LIKE '...'");
 * any other form fails loudly. Orders are "col ASC" or "col DESC".
 */
public class MediaStoreVideos extends ContentProvider {

    /**
     * These are the default projection when query gets none, and the keys addVideo fills in every
     * row; a projected column not among them comes back as null in the cursor.
     */
    private static final String[] COLUMNS = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DATE_ADDED};
    /**
     * The patterns are tested with matches(), not find(), so the whole string must fit:
     * surrounding spaces are allowed, but any extra clause such as an AND makes where or query
     * throw. In ORDER the direction is optional, and a bare column name sorts ascending.
     */
    private static final Pattern EQUALS = Pattern.compile("\\s*(\\w+)\\s*=\\s*\\?\\s*");
    private static final Pattern LIKE = Pattern.compile("\\s*(\\w+)\\s+(NOT\\s+)?LIKE\\s+'([^']*)'\\s*", Pattern.CASE_INSENSITIVE);
    private static final Pattern ORDER = Pattern.compile("\\s*(\\w+)(?:\\s+(ASC|DESC))?\\s*", Pattern.CASE_INSENSITIVE);

    private final List<Map<String, Object>> mRows = new ArrayList<>();
    /**
     * The counter starts at 1 and only grows, so a deleted row's id is never handed out again.
     */
    private long mNextId = 1;

    /**
     * Registers a fresh, empty provider for this test.
     */
    public static MediaStoreVideos install() {
        // The test adds rows to the returned instance with addVideo, and the resolver reaches the
        // same instance through the media authority.
        return Robolectric.buildContentProvider(MediaStoreVideos.class).create(MediaStore.AUTHORITY).get();
    }

    /**
     * Adds a video row and returns its _ID.
     */
    public long addVideo(String path, long durationMs, long dateAdded) {
        // The name is the text after the last '/', so "/sdcard/a.mp4" gives "a.mp4"; a path with
        // no '/' gives lastIndexOf -1, and the whole path becomes the name.
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put(MediaStore.Video.Media._ID, mNextId++);
        row.put(MediaStore.Video.Media.DATA, path);
        row.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Video.Media.TITLE, name);
        // The size is fixed at 1000 and DATE_TAKEN copies dateAdded, so sorting on either date
        // column gives the same order.
        row.put(MediaStore.Video.Media.SIZE, 1000L);
        row.put(MediaStore.Video.Media.DURATION, durationMs);
        row.put(MediaStore.Video.Media.DATE_TAKEN, dateAdded);
        row.put(MediaStore.Video.Media.DATE_ADDED, dateAdded);
        mRows.add(row);
        return (Long) row.get(MediaStore.Video.Media._ID);
    }

    public int count() {
        return mRows.size();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private static boolean isVideoTable(Uri uri) {
        return uri.getPath() != null && uri.getPath().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.getPath());
    }

    /**
     * The rows a selection picks. LIKE ignores ASCII case and takes % and _ as wildcards, as the
     * provider's SQL does.
     */
    private static Predicate<Map<String, Object>> where(String selection, String[] selectionArgs) {
        if (selection == null) {
            return row -> true;
        }
        Matcher equals = EQUALS.matcher(selection);
        if (equals.matches()) {
            String column = equals.group(1);
            String value = selectionArgs[0];
            // The comparison is done on text, so the argument "3" picks the row whose Long _ID is
            // 3; only selectionArgs[0] is read, and it must be present.
            return row -> value.equals(String.valueOf(row.get(column)));
        }
        Matcher like = LIKE.matcher(selection);
        if (like.matches()) {
            String column = like.group(1);
            boolean negate = like.group(2) != null;
            // The regex is built one character at a time: % becomes .*, _ becomes ., and every
            // other character is quoted, so 'clip%' matches "CLIP_01.mp4".
            StringBuilder regex = new StringBuilder();
            for (char c : like.group(3).toCharArray()) {
                regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
            }
            Pattern pattern = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
            // Comparing matches() with negate keeps the matching rows for LIKE and the
            // non-matching rows for NOT LIKE.
            return row -> pattern.matcher(String.valueOf(row.get(column))).matches() != negate;
        }
        throw new IllegalArgumentException("selection not answered by this stand-in: " + selection);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!isVideoTable(uri)) {
            return null;
        }
        Predicate<Map<String, Object>> picked = where(selection, selectionArgs);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : mRows) {
            if (picked.test(row)) {
                rows.add(row);
            }
        }
        if (sortOrder != null) {
            Matcher order = ORDER.matcher(sortOrder);
            if (!order.matches()) {
                throw new IllegalArgumentException("order not answered by this stand-in: " + sortOrder);
            }
            String column = order.group(1);
            // Rows are sorted on their raw column values, so Long columns order by number:
            // durations 5000 and 30000 come out with 5000 first for ASC. Without a sort order,
            // rows keep the order in which they were added.
            Comparator<Map<String, Object>> byColumn = Comparator.comparing(row -> (Comparable) row.get(column));
            rows.sort("DESC".equalsIgnoreCase(order.group(2)) ? byColumn.reversed() : byColumn);
        }
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns, rows.size());
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (!isVideoTable(uri)) {
            return 0;
        }
        Predicate<Map<String, Object>> picked;
        // The table URI has three path segments (external, video, media). A fourth means an id was
        // appended; then only the row with that _ID is removed, and the selection is ignored.
        if (uri.getPathSegments().size() > 3) {
            long id = ContentUris.parseId(uri);
            picked = row -> (Long) row.get(MediaStore.Video.Media._ID) == id;
        } else {
            picked = where(selection, selectionArgs);
        }
        int deleted = 0;
        for (Iterator<Map<String, Object>> it = mRows.iterator(); it.hasNext(); ) {
            if (picked.test(it.next())) {
                it.remove();
                deleted++;
            }
        }
        return deleted;
    }

    @Override
    public String getType(Uri uri) {
        return "video/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
