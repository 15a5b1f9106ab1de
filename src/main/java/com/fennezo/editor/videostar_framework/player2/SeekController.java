/*
 * Keeps a movie's cut segments in step with playback. switchTrack ends an open segment when
 * playback moves to another clip, seekWithinTrack drops or merges the open segment on a jump, and
 * updateTrackTiming opens or flushes segments as the cut state changes. seekDelay holds either 300
 * or the transform that last opened a segment, and most segment changes are reported through the
 * StateNotifier.
 */
package com.fennezo.editor.videostar_framework.player2;

import com.obnevex.multimedia.core.Clip;
import com.obnevex.multimedia.core.CutSegment;
import com.obnevex.multimedia.core.Movie;

public class SeekController {
    private Movie player;
    private StateNotifier notifier;
    private Clip currentClip;
    private int seekDelay = 300;

    public SeekController(Movie player, StateNotifier notifier) {
        this.player = player;
        this.notifier = notifier;
    }

    private boolean isTrackReady(long position) {
        Clip target = player.getClipAt(position);
        return target.isInSegment(position);
    }

    public int switchTrack(long to, int index) {
        Clip target = player.getClipAt(to);
        // With a different target clip, index is replaced by 300. An open segment in the current
        // clip is ended at the clip's end and reported, and only then does currentClip move to the
        // target.
        if (currentClip != null && target != currentClip) {
            CutSegment seg = currentClip.openSegment;
            if (currentClip.openSegment != null && currentClip.openSegment.isOpen()) {
                seekDelay = 300;
                currentClip.endOpenSegment(currentClip.getEndTime());
                notifier.notifyStateChanged();
                currentClip = target;
            }
            index = 300;
        } else
            currentClip = target;

        return index;
    }

    public void seekWithinTrack(long position) {
        if (player.getClipAt(position).openSegment != null && player.getClipAt(position).openSegment.isOpen()) {
            if (position < player.getClipAt(position).openSegment.getStartTime()) {
                player.getClipAt(position).removeOpenSegment();
                notifier.notifyStateChanged();
                seekDelay = 300;
            }
            else {
                // Seeking into an existing segment merges it with the open one: an open segment
                // from 2000 and a seek to 5000 inside 4000..6000 leave one segment 2000..6000.
                CutSegment segment = player.getClipAt(position).findSegmentContaining(position);
                CutSegment openSegment = player.getClipAt(position).openSegment;
                if (segment != null) {
                    player.getClipAt(position).printSegmentList();
                    seekDelay = 300;
                    player.getClipAt(position).removeSegment(segment);
                    player.getClipAt(position).removeOpenSegment();
                    player.addSegment(openSegment.getStartTime(), segment.getEndTime());
                    notifier.notifyStateChanged();
                }
            }
        }
    }

    public void flushTrack(long position) {
        player.getClipAt(position).endOpenSegment(position);
    }

    public void updateTrackTiming(long duration, int transform) {
        // Acts only when transform differs from the cut state at that position. It flushes when
        // seekDelay is not 300, then opens a segment at this position and stores transform, unless
        // the position is already inside a segment or transform is 300.
        if (transform != player.getCutStateAt(duration)) {
            if (seekDelay != 300) {
                flushTrack(duration);
            }
            boolean flushed = false;
            if (isTrackReady(duration)) {
                flushed = true;
                notifier.notifyStateChanged();
            }
            if (flushed == false && transform != 300) {
                player.addSegment(duration, -1L);
                currentClip = player.getClipAt(duration);
                seekDelay = transform;
            } else
                seekDelay = 300;
        }
    }
}
