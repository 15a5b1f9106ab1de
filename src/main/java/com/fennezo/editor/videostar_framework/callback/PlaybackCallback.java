package com.fennezo.editor.videostar_framework.callback;

/**
 * The framework's movie reverser: writes a movie file played backwards. DownloadManager
 * .createReverser makes one.
 */
public interface PlaybackCallback {
    void setListener(ErrorListener listener);

    /** Starts reversing the movie at inputPath into outputPath. */
    void load(String inputPath, String outputPath);

    void cancel();
}
