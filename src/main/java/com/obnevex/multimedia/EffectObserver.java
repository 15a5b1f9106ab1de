package com.obnevex.multimedia;

import com.obnevex.multimedia.core.AudioFilter;
import com.obnevex.multimedia.core.EffectFilter;
import com.obnevex.multimedia.core.Filter2;
import com.obnevex.multimedia.core.Movie;

/**
 * Records instant effects on the movie while it plays, the effect-track twin of the cut observer.
 * The player calls the open methods on every position tick with the selected effect: a range
 * opens where the selection starts, ends where it changes or stops, and one that runs into an
 * existing range of its track is ended there and reported to the listener. Audio id 100, video
 * id 0 and text layout 200 mean nothing selected. Times are track times in microseconds.
 */
public class EffectObserver {
    private final Movie movie;
    private final EffectConflictListener listener;

    public EffectObserver(Movie movie, EffectConflictListener listener) {
        this.movie = movie;
        this.listener = listener;
    }

    public void openAudioEffect(long timestamp, int id, String color) {
        select(Movie.TRACK_AUDIO, timestamp, id == 100 ? -1 : id, color, null);
    }

    public void openVideoEffect(long timestamp, int id, String color) {
        select(Movie.TRACK_VIDEO, timestamp, id == 0 ? -1 : id, color, null);
    }

    /** Text: layout id and overlay; layout 200 or no overlay end the open text range. */
    public void updateSegment(long timestamp, int scale, AudioFilter text) {
        select(Movie.TRACK_TEXT, timestamp, scale == 200 || text == null ? -1 : scale, null, text);
    }

    /** Ends the open text range at the time, with the overlay it shows. */
    public void applySegment(long timestamp, AudioFilter text) {
        Filter2 open = movie.getOpenEffect(Movie.TRACK_TEXT);
        if (open instanceof EffectFilter && text != null)
            ((EffectFilter) open).setAudioFilter(text);
        movie.closeEffect(Movie.TRACK_TEXT, timestamp);
    }

    public void closeAudioEffect(long timestamp) {
        movie.closeEffect(Movie.TRACK_AUDIO, timestamp);
    }

    public void closeVideoEffect(long timestamp) {
        movie.closeEffect(Movie.TRACK_VIDEO, timestamp);
    }

    /** Drops the text range still open. */
    public void closeEffectAt(long timestamp) {
        movie.removeOpenEffect(Movie.TRACK_TEXT);
    }

    /**
     * Ends an open range of any track that reached the start of another range of its track, and
     * tells the listener.
     */
    public void checkEffectConflict(long timestamp) {
        checkConflict(Movie.TRACK_AUDIO, timestamp);
        checkConflict(Movie.TRACK_VIDEO, timestamp);
        checkConflict(Movie.TRACK_TEXT, timestamp);
    }

    /** Ends whatever ranges are still open, at their clips' ends. */
    public void reset() {
        movie.closeEffect(Movie.TRACK_AUDIO, Long.MAX_VALUE);
        movie.closeEffect(Movie.TRACK_VIDEO, Long.MAX_VALUE);
        movie.closeEffect(Movie.TRACK_TEXT, Long.MAX_VALUE);
    }

    private void checkConflict(int track, long timestamp) {
        Filter2 open = movie.getOpenEffect(track);
        if (open == null || timestamp <= open.getStart())
            return;
        long conflict = movie.findNextEffect(track, open.getStart(), timestamp);
        if (conflict != -1) {
            movie.closeEffect(track, conflict);
            listener.onEffectConflict(track);
        }
    }

    /**
     * id -1: ends the open range at the time. Otherwise a range with this id is kept open, or
     * opened after ending one with another id. A time inside an existing range of the track opens
     * nothing.
     */
    private void select(int track, long timestamp, int id, String color, AudioFilter text) {
        Filter2 open = movie.getOpenEffect(track);
        if (open != null) {
            boolean same = open.getModeId() == id
                    && (track != Movie.TRACK_TEXT || open instanceof EffectFilter && ((EffectFilter) open).getAudioFilter() == text);
            if (same)
                return;
            if (track == Movie.TRACK_TEXT && open.getModeId() == 200 && id != -1 && open instanceof EffectFilter) {
                // a text range started without its overlay takes this one
                ((EffectFilter) open).setAudioFilter(text);
                open.applyFilter(open.start, open.end, true, id, null);
                return;
            }
            movie.closeEffect(track, timestamp);
        }
        // past the movie's end (no clip there): nothing to open
        if (id == -1 || movie.getClipAt(timestamp) == null || movie.findEffect(track, timestamp) != null)
            return;
        movie.openEffect(track, timestamp, id, color, text);
    }
}
