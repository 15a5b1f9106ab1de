package com.fennezo.editor.videostar_framework.decoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

/**
 * Joins the events of the video thread (VideoRenderer and its FramePlayer) and the audio thread
 * (ExtractThread) into the player's engine events. A pause and a release are reported once both
 * threads have reached them, and a seek once both have sought; a side that takes no part (not
 * ready, or the audio thread parked) lets the other pass alone.
 */
class PlaybackSync implements DecoderListener, ReverseCallback {
    private static final String TAG = PlaybackSync.class.getSimpleName();

    private final EffectsView listener;
    private final AvSyncClock clock;
    // Left is the video side, right the audio side.
    private final PairGate pauseGate = new PairGate();
    private final PairGate seekGate = new PairGate();
    private final PairGate releaseGate = new PairGate();
    private volatile boolean audioReady;
    private volatile boolean running;
    private volatile boolean sessionReady;
    private boolean endOfStream;

    PlaybackSync(EffectsView listener, AvSyncClock clock) {
        this.listener = listener;
        this.clock = clock;
    }

    /**
     * While set, frames are drawn as soon as they are decoded, without waiting for the audio
     * clock; a single frame drawn while paused sets it.
     */
    void setAudioReady(boolean ready) {
        audioReady = ready;
    }

    /**
     * Playback running; frames are then paced by the clock and report the play position. The
     * audio thread takes part in seeks only while it runs.
     */
    void setRunning(boolean running) {
        this.running = running;
        seekGate.setRightReady(running && sessionReady);
    }

    void setRendererReady(boolean ready) {
        pauseGate.setLeftReady(ready);
        seekGate.setLeftReady(ready);
        releaseGate.setLeftReady(ready);
    }

    void setSessionReady(boolean ready) {
        sessionReady = ready;
        pauseGate.setRightReady(ready);
        seekGate.setRightReady(ready && running);
        releaseGate.setRightReady(ready);
    }

    /**
     * The video thread parked.
     */
    void onVideoPaused() {
        if (pauseGate.tryAdvance(true)) {
            listener.onMediaPaused();
        }
    }

    /**
     * The video thread finished a seek.
     */
    void onVideoSought() {
        if (seekGate.tryAdvance(true)) {
            onSought();
        }
    }

    private void onSought() {
        synchronized (this) {
            endOfStream = false;
        }
        listener.onMediaSeek();
    }

    /**
     * The first end reported by either thread is passed on; later ones wait for the next seek.
     */
    private void onEndOfStream() {
        synchronized (this) {
            if (endOfStream) {
                return;
            }
            endOfStream = true;
        }
        listener.onPlaybackCompleted();
    }

    // Audio thread (ExtractThread and TrackPlayer).

    @Override
    public void suspend() {
        seekGate.setRightReady(false);
        if (pauseGate.tryAdvance(false)) {
            listener.onMediaPaused();
        }
    }

    @Override
    public void flushBuffers() {
        if (seekGate.tryAdvance(false)) {
            onSought();
        }
    }

    @Override
    public void onStart() {
    }

    /**
     * The movie's audio decoder was released.
     */
    @Override
    public void onPosition(int progress) {
        if (releaseGate.tryAdvance(false)) {
            listener.onPlayerReleased();
        }
    }

    @Override
    public void onFormatChanged(MediaFormat format) {
    }

    @Override
    public void onBuffer(byte[] pcmData, int sampleRateHz, int pcmEncoding, long timeUs, int channelCount) {
    }

    @Override
    public void onEnd() {
        onEndOfStream();
    }

    // Video thread (FramePlayer).

    @Override
    public void configure(int width, int height, int rotation) {
        listener.onVideoSizeChanged(width, height, rotation);
    }

    @Override
    public void onError(String message) {
        listener.onError(message);
    }

    /**
     * After the end, and while paused or scrubbing, every frame is drawn. While playing the clock
     * holds the frame until its time and refuses it when it is late.
     */
    @Override
    public boolean acceptFrame(MediaCodec.BufferInfo bufferInfo) {
        return endOfStream || audioReady || !running || clock.setVideoTime(bufferInfo.presentationTimeUs);
    }

    @Override
    public void onFrameRendered(MediaCodec.BufferInfo bufferInfo) {
        listener.onPlayerPrepared();
        if (running) {
            clock.notifySeek(bufferInfo.presentationTimeUs);
        }
    }

    @Override
    public void onStreamEnd() {
        onEndOfStream();
    }

    /**
     * The video decoder was released.
     */
    @Override
    public void onDecoderReleased() {
        if (releaseGate.tryAdvance(true)) {
            listener.onPlayerReleased();
        }
    }
}
