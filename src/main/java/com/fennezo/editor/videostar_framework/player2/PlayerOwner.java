/*
 * Lets states reach the decoder engine, the movie and the seek manager without knowing the
 * concrete player.
 */
package com.fennezo.editor.videostar_framework.player2;

import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar_framework.player.seek.SeekManager;

public interface PlayerOwner {
    public com.fennezo.editor.videostar_framework.decoder.VideoPlayer getEngine();

    public Movie getMovie();

    public SeekManager getSeekController();
}
