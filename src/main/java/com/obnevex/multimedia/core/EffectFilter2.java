package com.obnevex.multimedia.core;

/**
 * A detached copy of a text overlay range, as Movie.getEffects hands it out; the player sets its
 * overlay (setAudioFilter) when it puts the copies back.
 */
public class EffectFilter2 extends EffectFilter {

    public EffectFilter2(Filter2 other) {
        super(other);
    }
}
