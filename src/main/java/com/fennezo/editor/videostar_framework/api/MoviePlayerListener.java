package com.fennezo.editor.videostar_framework.api;

import com.fennezo.editor.videostar_framework.types.EffectFilter;

/**
 * Told by a MoviePlayer about loading and playback.
 */
public interface MoviePlayerListener {
    void moviePlayerWillStartLoading();

    void moviePlayerReadyToPlay();

    /** The movie could not be loaded; error says why. */
    void moviePlayerLoadFailedWithError(EffectFilter error);

    void moviePlayerSeekDidFinish();

    void moviePlayerDidStartPlayback();

    void moviePlayerDidPausePlayback();

    void moviePlaybackDidReachEnd();
}
