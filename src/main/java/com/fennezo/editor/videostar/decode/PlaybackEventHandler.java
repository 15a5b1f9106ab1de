/*
 * Collects decoder and audio-extraction events and merges paired reports into single
 * PlaybackCallback calls. Three SyncGates pair pause, seek and release. onPauseRequested,
 * onSeekRequested and onBufferReleased pass one side. onPauseComplete, onSeekComplete and
 * onReleaseDecoder pass the other. The listener hears each event once both sides have reported, or
 * at once when the partner side is marked not ready. Frame rendering is left to the
 * AvSyncController unless end of stream has been marked.
 */
package com.fennezo.editor.videostar.decode;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

final class PlaybackEventHandler implements PipelineListener, AudioCallback {
    private static final String tag = PlaybackEventHandler.class.getSimpleName();

    private final PlaybackCallback listener;
    private final AvSyncController controller;
    private final SyncGate videoGate;
    private final SyncGate audioGate;
    private final SyncGate extraGate;
    /**
     * Set only by markEndOfStream and cleared only by onSeekComplete; while set, every frame
     * renders and handleEos reports nothing.
     */
    private volatile boolean endOfStream;

    PlaybackEventHandler(PlaybackCallback player, AvSyncController ctrl) {
        listener = player;
        controller = ctrl;
        videoGate = new SyncGate();
        audioGate = new SyncGate();
        extraGate = new SyncGate();
        endOfStream = false;
    }

    /**
     * Shares the monitor with markEndOfStream and the clear in onSeekComplete, so the check and
     * the report never interleave with a flag change.
     */
    private synchronized void handleEos() {
        if (!endOfStream) {
            controller.resetAudioDrift();
            listener.onEosReached();
        }
    }

    @Override
    public void onFlushed() {

    }

    @Override
    public boolean shouldRenderFrame(MediaCodec.BufferInfo info) {
        return endOfStream || controller.syncVideoFrame(info.presentationTimeUs);
    }

    @Override
    public void onBufferReleased(int index) {
        if (extraGate.tryAdvance(true)) {
            Log.i(tag, "onReleaseDecoder: releasing playback");
            listener.onPlayerReleased();
        }
    }

    @Override
    public void onVideoResolutionChanged(int w, int h, int rot) {
        listener.onVideoResolutionChanged(w, h, rot);
    }

    @Override
    public void onEndOfStream() {
        handleEos();
    }

    @Override
    public void onSyncFrameAvailable(MediaCodec.BufferInfo info) {
        listener.onSyncFrameAvailable();
    }

    @Override
    public void onSegmentEnd() {
        handleEos();
    }

    @Override
    public void onFormatChanged(MediaFormat mediaFormat) {

    }

    @Override
    public void onPauseRequested() {
        if (audioGate.tryAdvance(true)) {
            listener.onMediaPaused();
        }
    }

    @Override
    public void onSeekRequested() {
        if (videoGate.tryAdvance(true)) {
            // Both seek paths clear controller.videoStopped before the listener hears the seek.
            controller.videoStopped = false;
            listener.onMediaSeek();
        }
    }

    @Override
    public void onErrorFromDecoder(String error) {
        // Marks one side not ready in all three gates, so later pause, seek and release reports
        // from the onPauseRequested side pass alone. The onPauseComplete call that follows reports
        // a pause only if the gate lets it through.
        updateAudioGates(false);
        listener.onErrorFromDecoder(error);
        onPauseComplete();
    }

    /**
     * Only ever sets the flag; false leaves it unchanged.
     */
    synchronized void markEndOfStream(boolean eos) {
        if (eos) {
            endOfStream = true;
        }
    }

    @Override
    public void onPauseComplete() {
        if (audioGate.tryAdvance(false)) {
            listener.onMediaPaused();
        }
    }

    @Override
    public void onSeekComplete() {
        synchronized (this) {
            // Cleared under the same monitor as handleEos, before the gate check.
            endOfStream = false;
        }
        if (videoGate.tryAdvance(false)) {
            controller.videoStopped = false;
            listener.onMediaSeek();
        }
    }

    @Override
    public void onSampleAvailable(byte[] buffer, int size, int index, long pts, int flags) {

    }

    @Override
    public void onReleaseDecoder() {
        if (extraGate.tryAdvance(false)) {
            Log.i(tag, "onReleaseDecoder: releasing playback");
            listener.onPlayerReleased();
        }
    }

    /**
     * false marks the other side not ready, so onPauseComplete, onSeekComplete and
     * onReleaseDecoder then pass without a partner.
     */
    void updateVideoGates(boolean ready) {
        videoGate.setVideoReady(ready);
        audioGate.setVideoReady(ready);
        extraGate.setVideoReady(ready);
    }

    void onSeekFlag(boolean set) {

    }

    void updateAudioGates(boolean ready) {
        videoGate.setAudioReady(ready);
        audioGate.setAudioReady(ready);
        extraGate.setAudioReady(ready);
    }
}
