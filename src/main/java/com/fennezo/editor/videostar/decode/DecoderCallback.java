package com.fennezo.editor.videostar.decode;

import android.net.Uri;

/**
 * What MovieEncoder tells the movie generator: the encoder is ready for frames, a write asks to go
 * on, and the movie is finished (null path and uri when it was cancelled).
 */
interface DecoderCallback {
    void onDecoderStarted();

    /**
     * Asked by the muxer before it writes; false lets it go on.
     */
    boolean onCreationPaused(String outputPath);

    void onMovieComplete(String outputPath, Uri uri);
}
