/*
 * Wraps one streaming Android AudioTrack that plays 16-bit stereo PCM at 44100 Hz. Callers call
 * play and then feed raw bytes through write. Stop releases the track and clears it, and the next
 * play builds a fresh one, so a player can be restarted.
 */
package com.fennezo.editor.videostar_framework.render;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioPlayer {

    private static final String TAG = AudioPlayer.class.getSimpleName();

    private AudioTrack audioTrack;

    public AudioPlayer() {

        audioTrack = createTrack();
    }

    /**
     * Uses a 4096-byte internal buffer in stream mode, so data is pushed continuously and a
     * blocking write waits while that buffer is full.
     */
    private static AudioTrack createTrack() {
        return new AudioTrack(AudioManager.STREAM_MUSIC,
                44100,
                AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT,
                4096,
                AudioTrack.MODE_STREAM);
    }

    public void play() {

        try {
            if (audioTrack == null)
                audioTrack = createTrack();
            audioTrack.play();
        } catch ( IllegalStateException | NullPointerException e ) {
            e.printStackTrace();
        }
    }

    /**
     * After stop the track is null, so bytes written before the next play are dropped.
     */
    public void write(byte[] buffer, int start, int byteCount) {
        // AudioTrack reads byteCount bytes from start.
        if (audioTrack != null)
            audioTrack.write(buffer, start, byteCount);
    }

    public void pause() {

        try {
            if (audioTrack != null) {
                audioTrack.pause();
            }
        } catch ( IllegalStateException | NullPointerException e ) {
            e.printStackTrace();
        }
    }

    public void stop() {

        try {
            if (audioTrack != null) {
                audioTrack.pause();
                audioTrack.flush();
                audioTrack.stop();
                audioTrack.release();
                audioTrack = null;
            }
        } catch ( IllegalStateException | NullPointerException e ) {
            e.printStackTrace();
        }
    }
}
