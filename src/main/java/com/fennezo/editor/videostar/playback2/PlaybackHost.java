/*
 * What a playback state needs from its owner: the engine, the movie and the cut handler;
 * PlaybackController supplies all three.
 */
package com.fennezo.editor.videostar.playback2;

import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar.decode.EffectsPlayer;
import com.fennezo.editor.videostar.clip.ClipTimelineController;

public interface PlaybackHost {
    EffectsPlayer getPlaybackEngine();

    Movie getMovie();

    ClipTimelineController getCutHandler();
}
