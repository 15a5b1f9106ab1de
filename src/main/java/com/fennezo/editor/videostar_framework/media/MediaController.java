package com.fennezo.editor.videostar_framework.media;

/**
 * Exports the movie of a MoviePlayer, with its settings, to a file.
 */
public interface MediaController {
    /** Starts writing the movie to the path. */
    void export(String path, PlayerListener listener);

    /** Stops the export. */
    void stop();
}
