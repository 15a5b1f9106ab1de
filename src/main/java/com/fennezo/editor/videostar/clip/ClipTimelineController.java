/*
 * Applies clip edits by mapping clip indices or timeline positions onto clips of the host's movie
 * and changing them there. Selecting a clip seeks the host's playback engine to that clip's start,
 * while deleting or moving a clip reports back through the listener. Cut segments are found by the
 * time they fall in: the clip holding the given time ends or removes its segment at that time.
 */
package com.fennezo.editor.videostar.clip;

import android.util.Log;

import com.obnevex.multimedia.core.Clip;
import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar.playback2.ClipEditor;
import com.fennezo.editor.videostar.playback2.PlaybackHost;

public class ClipTimelineController implements ClipEditor {
    static final String logTag = ClipTimelineController.class.getSimpleName();

    PlaybackHost movieEditor;
    ClipListener clipListener;

    public ClipTimelineController(PlaybackHost movieEditor, ClipListener clipListener) {
        this.movieEditor = movieEditor;
        this.clipListener = clipListener;
    }

    @Override
    public void selectClip(int index) {
        Movie movie = movieEditor.getMovie();

        Clip clip = movie.getClip(index);
        long point = clip.getStartTime();
        movieEditor.getPlaybackEngine().seekTo(point);
    }

    @Override
    public void deleteClip(int index) {
        Log.e("CLIP_CRASH", "deleteClip: ");
        Movie movie = movieEditor.getMovie();
        movie.removeClip(index);
        clipListener.onClipRemoved();
    }

    @Override
    public void addCutSegment(long start, long end) {

    }

    @Override
    public void endOpenCutSegment(long end) {
        Movie movie = movieEditor.getMovie();
        // getClipAt resolves the movie time to the clip containing it, so the end time is also the
        // lookup key.
        Clip clip = movie.getClipAt(end);
        clip.endOpenSegment(end);
    }

    @Override
    public void removeCutSegment(long point) {
        Movie movie = movieEditor.getMovie();
        Clip clip = movie.getClipAt(point);
        clip.removeSegmentAt(point);
    }

    @Override
    public void repositionClip(int from, int to) {
        Movie movie = movieEditor.getMovie();

        // The playback position is read before the move, because moving clips changes their start
        // times.
        long timestamp = movieEditor.getPlaybackEngine().getPosition(false);
        Clip clip = movieEditor.getMovie().getClipAt(timestamp);
        // With no clip under the playhead there is nothing to follow, so the move happens without
        // a seek.
        if (clip == null) {
            movie.moveClip(from, to);
            return;
        }
        String oldClipfilePath = clip.getPath();
        Log.i(logTag, "" + movie.indexOf(clip));
        long seekPoint = timestamp - clip.getStartTime();

        movie.moveClip(from, to);

        // The clip is looked up again by file path because its index and start time can change
        // with the move.
        Clip newClip = movie.findClipByPath(oldClipfilePath);
        seekPoint = seekPoint + newClip.getStartTime();

        // The seek goes to the playing clip's new start; for example, a clip that started at 5000
        // and now starts at 2000 makes the host seek to 2000.
        clipListener.onSeekRequested(newClip.getStartTime());
        Log.e("SEEK_POINT_CLIP", newClip.getStartTime() + " movie timestamp " + movie.getClip(to).getStartTime());
    }
}
