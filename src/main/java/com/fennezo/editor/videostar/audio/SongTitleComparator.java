/*
 * Orders MediaItems by title, lower-casing both titles first so letter case does not change the
 * order; MusicLibrary sorts its songs with it.
 */
package com.fennezo.editor.videostar.audio;

import com.fennezo.editor.videostar.gallery.MediaItem;

import java.util.Comparator;

class SongTitleComparator implements Comparator {
    final MusicLibrary library;

    SongTitleComparator(MusicLibrary library) {
        this.library = library;
    }

    public int compareTitles(MediaItem t1, MediaItem t2) {
        return t1.getTitle().toLowerCase().compareTo(t2.getTitle().toLowerCase());
    }

    @Override
    public int compare(Object o1, Object o2) {
        return this.compareTitles((MediaItem) o1, (MediaItem) o2);
    }
}
