package com.fennezo.editor.videostar_framework.player.seek;

import com.fennezo.editor.videostar_framework.player2.PlayerOwner;
import com.obnevex.multimedia.core.Clip;
import com.obnevex.multimedia.core.Movie;

/**
 * Moves clips of the player's movie and keeps playback on the clip that was playing.
 */
public class SeekManager {
    private final PlayerOwner owner;
    private final SeekRequestListener listener;

    public SeekManager(PlayerOwner owner, SeekRequestListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    /**
     * Moves the clip at index from to index to, then asks for a seek to the start of the clip that
     * was playing, wherever it went.
     */
    public void updateRange(int from, int to) {
        Movie movie = owner.getMovie();
        Clip playing = movie.getClipAt(owner.getEngine().getCurrentPosition() * 1000);
        movie.moveClip(from, to);
        if (playing != null) {
            listener.seekToTime(playing.getStartTime());
        }
    }
}
