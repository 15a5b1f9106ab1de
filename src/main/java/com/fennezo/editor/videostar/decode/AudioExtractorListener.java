/*
 * Callbacks an audio source raises when it flushes, reaches end of stream, emits sample bytes,
 * releases a buffer or reports a new media format.
 */
package com.fennezo.editor.videostar.decode;

import android.media.MediaFormat;

public interface AudioExtractorListener {
    void onFlushed();
    void onEndOfStream();
    void onSampleAvailable(byte[] buffer, int offset, int size, long presentationTimeUs, int flags);
    void onBufferReleased(int index);
    void onFormatChanged(MediaFormat format);
}
