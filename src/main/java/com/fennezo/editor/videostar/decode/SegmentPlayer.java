/*
 * Plays the audio of a Movie's clips through one AudioDecoder at a time, positioned by a
 * ClipTimeline. start opens the current clip and seeks to its start time; after that, each
 * readNext call runs one extract and reports true once active is false. seekTo asks the timeline
 * where the target falls: status 1 stays in the current clip and status 2 advances and reseeks the
 * same decoder. Any other status stops the decoder and opens the next clip in a new one.
 * positionSamples is compared with timeline.trimEnd to end a segment and is reset to 0 on every
 * seek.
 */
package com.fennezo.editor.videostar.decode;

import android.util.Log;

import com.obnevex.multimedia.core.Movie;

import java.io.File;
import java.security.InvalidParameterException;

public class SegmentPlayer {
    static final String TAG = SegmentPlayer.class.getSimpleName();
    final AudioExtractorListener callback;
    final ClipTimeline timeline;
    long positionSamples;
    boolean switching, seeking, ended, active;
    private AudioDecoder decoder;
    private boolean useFallback;
    private final int lastIndex;
    private final AudioExtractorListener sink =
            new AudioExtractorListenerAdapter(this);
    private FallbackDecoder fallback;

    SegmentPlayer(Movie timeline, AudioExtractorListener stub) {
        lastIndex = timeline.getClipCount() - 1;
        callback = stub;
        switching = false;
        this.timeline = new ClipTimeline(timeline);
        decoder = new AudioDecoder(sink, 0);
    }

    void switchSegment(int status) {
        if (status == 2) {
            timeline.advanceClip();
            timeline.refreshSegment();
            decoder.seekTo(timeline.getOutputTime());

        } else {
            try {
                // While switching is set, seekTo calls return early; finally clears it even if
                // stopping or opening throws.
                switching = true;
                // stop decoder for next track
                decoder.stop();
                timeline.refreshSegment();
                // update clip cursor before decoder restart
                timeline.advanceClip();
                try {
                    // start extractor
                    positionSamples = 0L;
                    decoder = new AudioDecoder(sink, 0);
                    decoder.setDataSource(new File(timeline.advanceClip().getPath()));
                    decoder.seekTo(timeline.getOutputTime()); // set decoder start offset
                } catch (InvalidParameterException e) {
                    e.printStackTrace();
                    // On failure, active goes false so readNext returns true, and the listener is
                    // told the stream ended.
                    active = false;
                    callback.onEndOfStream();
                }
            } finally {
                switching = false;
            }
        }
    }

    private boolean checkEnd() {
        fallback.handleStatus(1);
        if (positionSamples >= timeline.trimEnd) {
            Log.e(TAG, "Audio reached end of segment " + positionSamples + ">=" + timeline.trimEnd);
            sink.onEndOfStream();
        }
        return !active;
    }

    /**
     * setDataSource must come before seekTo; the fallback is built from the same file's duration
     * and placed at the same start offset.
     */
    void start() {
        String path = timeline.advanceClip().getPath();
        long skew = timeline.refreshSegment().getClipStartTime();

        decoder.setDataSource(new File(path));
        decoder.seekTo(skew);

        fallback = new FallbackDecoder(EffectsPlayer.getDuration(path), callback);
        fallback.seekTo(skew);
        active = true;
    }

    public void seekTo(long seekTime) {
        positionSamples = 0L;
        if (switching) {
            Log.w(TAG, "seekTo: seek called while switching");
            return;
        }
        seeking = true;
        int status = timeline.seekTo(seekTime);

        // if we are still inside the current segment
        if (status == 1) {
            if (useFallback) {
                fallback.seekTo(seekTime);
            } else {
                decoder.seekTo(timeline.getOutputTime());
            }
            seeking = false;
        } else {
            switchSegment(status);
            seeking = false;
        }
    }

    /**
     * The segment's end is detected from positionSamples reaching trimEnd and from active, not
     * from extract's result.
     */
    boolean readNext() {
        boolean ret = true;
        if (useFallback) {
            ret = checkEnd();
        } else {
            decoder.extract();
            if (positionSamples >= timeline.trimEnd) {
                Log.e(TAG, "Audio reached end of segment " + positionSamples + ">=" + timeline
                        .trimEnd);
                sink.onEndOfStream();
            }
            ret = !active;
        }
        return ret;
    }

    void stopDecoder() {
        decoder.stop();
    }
}
