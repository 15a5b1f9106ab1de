/*
 * Receives converted audio chunks with mapped and source timestamps, then onFinished.
 */
package com.fennezo.editor.videostar.audio;

public interface AudioSink {
    void onAudio(byte[] audio, long presentationTimeUs, long sourceTimeUs);

    void onFinished();
}
