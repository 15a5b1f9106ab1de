/*
 * Stores each decoded audio buffer on the AudioPreviewPlayer and then raises its ready flag. On
 * end of stream it seeks the owner's player back to 0; other events are ignored.
 */
package com.fennezo.editor.videostar.decode;

import android.media.MediaFormat;

class DecoderCallbackAdapter implements AudioExtractorListener {
    final AudioPreviewPlayer owner;

    DecoderCallbackAdapter(AudioPreviewPlayer player) {
        owner = player;
    }

    @Override
    public void onFlushed() {

    }

    @Override
    public void onSampleAvailable(byte[] buffer, int size, int index, long pts, int flags) {
        owner.pendingBuffer = buffer;
        owner.bufferReady = true;
    }

    @Override
    public void onFormatChanged(MediaFormat mediaFormat) {

    }

    @Override
    public void onBufferReleased(int index) {

    }

    @Override
    public void onEndOfStream() {
        owner.player.seekTo(0L);
    }
}
