/*
 * Tracks the one cut being recorded on a Movie and settles clashes between that open cut and
 * existing cuts. cutState records whether this observer has a cut open, and openSegment holds the
 * clip that cut belongs to. setCutAt opens or closes cuts, and closeCutAt ends one.
 * checkCutConflict looks a little ahead of the given time and either drops the open cut or merges
 * it with the next cut. Each clash is reported to the listener given at construction.
 */
package com.fennezo.editor.videostar.playback2;

import android.util.Log;

import com.obnevex.multimedia.core.Clip;
import com.obnevex.multimedia.core.CutSegment;
import com.obnevex.multimedia.core.Movie;

public class CutObserver {

    // 300 means that no cut is open
    private int cutState = 300;
    private Movie movie;
    /**
     * The clip whose cut is tracked, not a CutSegment; set by setCutAt and tryOpenCut.
     */
    private Clip openSegment;
    private CutConflictListener listener;

    public CutObserver(Movie movie, CutConflictListener listener) {
        this.movie = movie;
        this.listener = listener;
    }

    /**
     * True when the time already lies inside a cut of its clip; a time with no clip throws, which
     * setCutAt catches and logs.
     */
    private boolean isConflicting(long timeStamp) {
        Clip clip = movie.getClipAt(timeStamp);
        return clip.isInSegment(timeStamp);
    }

    /**
     * Returns additionState on the tracked clip, or when none is tracked. On another clip it
     * returns 300, and if the old clip's cut is still open it closes it at that clip's end,
     * reports a conflict and switches the tracked clip. Returns -1 when no clip holds the
     * time.
     */
    public int tryOpenCut(long timeStamp, int additionState) {
        Clip clip = movie.getClipAt(timeStamp);
        if (clip == null)
            return -1;
        int state = additionState;

        if(openSegment == null || clip == openSegment) {
            openSegment = clip;
        } else {
            CutSegment cutSegment = openSegment.openSegment;

            // Only an open cut on the previously tracked clip is closed, at that clip's end time;
            // otherwise the tracked clip stays as it was.
            if (openSegment.openSegment != null && openSegment.openSegment.isOpen()) {
                cutState = 300;
                openSegment.endOpenSegment(openSegment.getEndTime());
                listener.onCutConflict();
                openSegment = clip;
            }
            state = 300;
        }

        return state;
    }

    public void checkCutConflict(long timeStamp) {
        long possibleConflictingTimeStamp = timeStamp+100;  //hardcoded

        try {
            if (movie.getClipAt(timeStamp).openSegment != null && movie.getClipAt(timeStamp).openSegment.isOpen()) {
                // A time earlier than the open cut's start drops the open cut instead of closing
                // it.
                if (timeStamp < movie.getClipAt(timeStamp).openSegment.getStartTime()) {
                    Log.e("CutObserver", "block slider: " + timeStamp + " last time stamp " + movie.getClipAt(timeStamp).openSegment.getStartTime());
                    movie.getClipAt(timeStamp).removeOpenSegment();
                    listener.onCutConflict();
                    cutState = 300;
                } else {
                    // Example: an open cut starts at 1000 and the time is 1950. A cut is found at
                    // 2050 that ends at 3000. Both are removed and replaced by one cut from 1000
                    // to 3000.
                    CutSegment s = movie.getClipAt(timeStamp).findSegmentContaining(possibleConflictingTimeStamp);
                    CutSegment open = movie.getClipAt(timeStamp).openSegment;

                    if (s != null) {
                        movie.getClipAt(timeStamp).printSegmentList();
                        Log.e("CutObserver", "another segment is open");
                        cutState = 300;
                        movie.getClipAt(timeStamp).removeSegment(s);
                        movie.getClipAt(timeStamp).removeOpenSegment();
                        movie.addSegment(open.getStartTime(), s.getEndTime());
                        listener.onCutConflict();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as no clip at the time, is only logged.
            Log.e("CutObserver", "invalid parameter");
        }
    }

    public void trimAt(long timeStamp) {
        movie.getClipAt(timeStamp).endOpenSegment(timeStamp);
    }


    /**
     * Does nothing when the movie already reports the requested state at this time. Otherwise, a
     * cut this observer has open is first ended at the time.
     */
    public void setCutAt(final long timeStamp, int cutState) {
        try {
            if (cutState != movie.getCutStateAt(timeStamp)) {

                /* close the current cut if any.*/
                if(this.cutState != 300) {
                    trimAt(timeStamp);
                }

                boolean inConflict = false;

                if(isConflicting(timeStamp)){
                    inConflict = true;
                    listener.onCutConflict();
                    Log.i("CutObserver", "movie conflict");
                }

                // A clash or a requested state of 300 leaves no cut open. Any other state opens a
                // cut at the time with -1 passed as its end and records that state.
                if (inConflict || cutState == 300) {
                    this.cutState = 300;
                } else {
                    movie.addSegment(timeStamp, (long)-1);
                    openSegment = movie.getClipAt(timeStamp);
                    this.cutState = cutState;
                }
            }
        } catch (Exception e) {
            Log.e("CutObserver", "invalid parameter:"+e);
            e.printStackTrace();
        }

    }

    public void closeCutAt(long timeStamp) {
        // The movie closes its open cut at the time only if this observer's state says one is
        // open.
        movie.getCutStateAt(timeStamp);
        if (this.cutState != 300) {
            Log.e("CLIP_CRASH", "closeOpenCutAtTime: cut observer ");
            movie.closeOpenSegment(timeStamp);
            this.cutState = 300;
        }
    }
}
