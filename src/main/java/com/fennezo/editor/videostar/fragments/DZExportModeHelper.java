/*
 * Host contract for export mode, adding seek, media-seek and store-refresh callbacks to the
 * edit-mode helper.
 */
package com.fennezo.editor.videostar.fragments;

public interface DZExportModeHelper extends DZEditModeHelper {
    int CLIP_ANIMATION = 500;

    void onMediaSeek();

    void onRefreshStoreItems();

    void onSeekVideo(long millis);
}
