package com.obnevex.multimedia.core;

/**
 * A text overlay range; Clip keeps these in its textFilters list. It carries the overlay's
 * AudioFilter (text, font, place) and its layout id.
 */
public class EffectFilter extends Filter2 {
    protected AudioFilter audioFilter;

    public EffectFilter() {
    }

    /** A copy of another range; a text overlay is shared, not copied. */
    public EffectFilter(Filter2 other) {
        super(other);
        if (other instanceof EffectFilter)
            this.audioFilter = ((EffectFilter) other).audioFilter;
    }

    public void applyEffect(long start, long end, boolean editable, int effectId, AudioFilter audioFilter) {
        applyFilter(start, end, editable, effectId, null);
        this.audioFilter = audioFilter;
    }

    public AudioFilter getAudioFilter() {
        return audioFilter;
    }

    public void setAudioFilter(AudioFilter audioFilter) {
        this.audioFilter = audioFilter;
    }
}
