package com.fennezo.editor.videostar_framework.playback;

import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar_framework.decoder.MoviePlayer;
import com.fennezo.editor.videostar_framework.media.MediaController;
import com.fennezo.editor.videostar_framework.media.PlayerListener;
import com.fennezo.editor.videostar_framework.player.PlayerFragment;

import java.util.HashMap;

/**
 * Opens a Movie through a MoviePlayer and passes its end on to a PlayerListener. Call setView
 * before export, which uses the display, and call setParams before export so the params reach the
 * engine.
 */
public class PlaybackController implements MediaController {
    private static final String tag = PlaybackController.class.getSimpleName();
    private Movie source;
    private String outputPath;
    private HashMap<String, Object> params;
    PlayerListener listener;
    PlayerFragment display;
    private boolean prepared = false;
    boolean stopRequested = false;
    private MoviePlayer engine;

    public PlaybackController(Movie source) {
        this.source = source;
    }

    /**
     * Does nothing before export. stopRequested makes EngineListener report onStopped instead of
     * onCompleted.
     */
    @Override
    public void stop() {
        if (prepared) {
            stopRequested = true;
            engine.stopThreads();
        }
    }

    public void setView(PlayerFragment display) {
        this.display = display;
    }

    @Override
    public void export(String path, PlayerListener listener) {
        display.stop();
        if (engine != null)
            engine.stopThreads();
        outputPath = path;
        this.listener = listener;
        prepared = true;

        engine = new MoviePlayer(source, new EngineListener(this));
        engine.setParams(params);
        engine.openMovie(outputPath);

        // The listener may be null; only a non-null one hears onStart.
        if (this.listener != null)
            this.listener.onStart();
    }

    public void setParams(HashMap<String, Object> pathParams) {
        this.params = pathParams;
    }
}
