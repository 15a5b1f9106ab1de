/*
 * Builds a list of songs from the device media store. It queries external audio marked as music
 * and keeps files whose path ends in one of the listed audio extensions. Title, path, artist and
 * duration are copied into MediaItem objects, which are sorted by title without regard to case.
 * The list is a field, so each call adds to earlier results and returns the same list.
 */
package com.fennezo.editor.videostar.audio;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.fennezo.editor.videostar.gallery.MediaItem;

import java.util.ArrayList;
import java.util.Collections;

public class MusicLibrary {
    private ArrayList<MediaItem> songs = new ArrayList<>();

    public ArrayList<MediaItem> loadSongs(Context context) {
        Uri extStore = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{"_id", "artist", "album", "title", "_data", "album_id", "duration"};
        String selection = "is_music=1";
        ContentResolver cr = context.getContentResolver();
        Cursor cur = cr.query(extStore, projection, selection, null, null);
        // With no cursor, the list is returned unchanged.
        if (cur == null) {
            return this.songs;
        }
        if (cur.moveToFirst()) {
            while (!cur.isAfterLast()) {
                String title = cur.getString(cur.getColumnIndexOrThrow("title"));
                String data = cur.getString(cur.getColumnIndexOrThrow("_data"));
                String artist = cur.getString(cur.getColumnIndexOrThrow("artist"));
                int duration = cur.getInt(cur.getColumnIndexOrThrow("duration"));
                // Each spelling is matched exactly, and only .mp3 needs the dot. For example,
                // song.Mp3 is skipped, while any path ending in m4a is kept.
                if (data.endsWith(".mp3") || data.endsWith(".MP3") || data.endsWith("m4a") || data.endsWith("M4A") || data.endsWith("wav") || data.endsWith("WAV") || data.endsWith("aac") || data.endsWith("AAC")) {
                    MediaItem item = new MediaItem();
                    item.setOutputPath(data);
                    item.setTitle(title);
                    // The artist goes into artistName; the file path goes into the output
                    // path.
                    item.setArtistName(artist);
                    item.setDuration((long) duration);
                    this.songs.add(item);
                }
                cur.moveToNext();
            }
        }
        Collections.sort(this.songs, new SongTitleComparator(this));
        cur.close();
        return this.songs;
    }
}
