package com.obnevex.multimedia;

/**
 * Told by EffectObserver when an open effect ran into an existing one and was ended there.
 */
public interface EffectConflictListener {
    /**
     * @param mode the track: Movie.TRACK_AUDIO (0), Movie.TRACK_VIDEO (1) or Movie.TRACK_TEXT (3)
     */
    void onEffectConflict(int mode);
}
