/*
 * Receives the recommended-video list that GenreLoadTask decodes; the list may be null.
 */
package com.fennezo.editor.videostar.services;

import com.fennezo.editor.videostar.gallery.RecommendedVideo;

import java.util.ArrayList;

public interface CompletionListener {
    void onCompletion(ArrayList<RecommendedVideo> mItems);
}
