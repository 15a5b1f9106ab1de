package com.fennezo.editor.videostar.decode;

/**
 * The preview's video side as PlaybackEventHandler sees it: the decoder events plus the video
 * thread's reports that a pause or a seek has been carried out.
 */
interface PipelineListener extends ErrorReporter {
    void onPauseComplete();

    void onSeekComplete();
}
