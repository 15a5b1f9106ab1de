/*
 * Callbacks a client gives MovieGenerator to hear of completion, failure and progress in whole
 * seconds.
 */
package com.fennezo.editor.videostar.decode;

import android.net.Uri;

public interface MovieGenerationListener {
    void onMovieGenerationComplete(String path, Uri uri);

    void onMovieGenerationFailed(String reason, boolean fatal);

    void onProgress(long elapsedSeconds);
}
