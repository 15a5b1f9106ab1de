/*
 * Mixes the movie's decoded audio with an optional background track and an optional per-segment
 * clip track, and feeds the result to the encoder. Decoders push samples through three listeners
 * into the volatile frame fields: the loop clears frameReady, pumps one decoder until its listener
 * sets the flag, then reads the matching field. Each pass reads one movie chunk, then a background
 * chunk, then a clip chunk, scales and encodes them, throttles against the video clock and checks
 * whether the segment changed. Pause, resume and stop come from other threads and meet the loop
 * through the segmentPlayer monitor and the running flag.
 */
package com.fennezo.editor.videostar.decode;

import android.util.Log;

import com.obnevex.multimedia.audioprocessing.AudioProcessor;
import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.EffectCatalog;
import com.fennezo.editor.videostar_framework.render.TimeSmoother;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;

class AudioThread extends Thread {
    AudioDecoder clipDecoder;
    /**
     * Shared handshake flag: cleared by the loop before each extract and set by whichever listener
     * delivers a sample, or by stopAudio to break a spin.
     */
    volatile boolean frameReady;
    /**
     * Latest chunk from each decoder; each is overwritten by the next sample its listener
     * delivers.
     */
    volatile byte[] movieFrame;
    volatile byte[] bgFrame;
    volatile byte[] clipFrame;
    /**
     * Timestamp of the last movie chunk; it stamps the encoded audio, paces the thread and picks
     * the clip segment.
     */
    long framePtsUs;
    boolean clipActive = false;
    private AudioDecoder bgDecoder;
    private final TimeSmoother audioTimer;
    private final AudioExtractorListener audioListener = new AudioDecodeListener(this);
    /**
     * Mix weight from the active flavour: the movie audio goes to scaleVolume with 100 minus it
     * and the extra track to applyVolume with it, so a value of 30 gives 70 and 30. Unboxing
     * throws if the flavour has no such entry.
     */
    private final int seekValue = (Integer) DZDazzleApplication.getmActiveFlavourInfo().get("SEEK_VALUE");
    private final AudioExtractorListener bgListener = new BgTrackDecodeListener(this);
    private final AudioExtractorListener clipListener = new ClipTrackDecodeListener(this);
    private final MovieEncoder encoder;
    final MovieGenerator owner;
    private volatile boolean paused;
    private final SegmentPlayer segmentPlayer;
    private volatile boolean running;
    private final long startOffsetUs;
    private final Movie timeline;
    /**
     * The first updateClip call skips its work only if the timeline reports 100 at that time.
     */
    private int lastTrackIndex = 100;

    /**
     * Maps the video filter id to a pacing mode for audioTimer and a chunk size for both side
     * decoders: 49 gives mode 2 and 2048, 50 gives mode 0 and 8192, any other id mode 1 and 4096.
     * Each decoder has its own try, so a null clipDecoder, which throws after audioTimer was
     * already set, does not keep the background decoder from being updated.
     */
    void setSpeedEffect(int mode) {
        try {
            switch (mode) {
                case 49:
                    this.audioTimer.setMode(2);
                    this.clipDecoder.setChunkSize(2048);
                    break;
                case 50:
                    this.audioTimer.setMode(0);
                    this.clipDecoder.setChunkSize(8192);
                    break;
                default:
                    this.audioTimer.setMode(1);
                    this.clipDecoder.setChunkSize(4096);
                    break;
            }
        } catch (Exception e) {
        }
        try {
            switch (mode) {
                case 49:
                    this.bgDecoder.setChunkSize(2048);
                    return;
                case 50:
                    this.bgDecoder.setChunkSize(8192);
                    return;
                default:
                    this.bgDecoder.setChunkSize(4096);
                    return;
            }
        } catch (Exception e2) {
        }
    }

    /**
     * Drops audio while the generator is in fast-forward, which onStreamEnd turns on; otherwise
     * passes the movie bytes and the mixed extra-track shorts, which may be null, to the encoder.
     */
    private void encodeAudio(byte[] byteArray, short[] shortArray, long presentationTimeUs) {
        if (!this.owner.fastForward) {
            this.encoder.processAudioSamples(byteArray, presentationTimeUs, shortArray);
        }
    }

    /**
     * Wakes the loop wherever it waits. frameReady ends the spin loops, and interrupt plus notify
     * end a wait on segmentPlayer.
     */
    void stopAudio() {
        this.running = false;
        this.frameReady = true;
        interrupt();
        synchronized (this.segmentPlayer) {
            this.segmentPlayer.notify();
        }
    }

    // Switches the clip track when playback enters another segment
    boolean updateClip(long presentationTimeUs) {
        boolean clipFlavour = false;
        int index = this.timeline.getAudioFilterIdAt(presentationTimeUs);
        // Work happens only when the audio filter id changes, so calling this every pass costs
        // little. The encoder effect is applied for each new id, and any open clip decoder is
        // stopped first so two clips never overlap.
        if (index != this.lastTrackIndex) {
            this.lastTrackIndex = index;
            this.encoder.applyAudioEffect(this.lastTrackIndex);
            if (this.clipActive) {
                this.clipActive = false;
                if (this.clipDecoder != null) {
                    this.clipDecoder.stop();
                    this.clipDecoder = null;
                }
                Log.i(MovieGenerator.tag, "Audio clip removed");
            }
            // Only ids listed in AppUtils.EFFECT_IDS carry their own audio file.
            for (int i : AppUtils.EFFECT_IDS) {
                if (index == i) {
                    clipFlavour = true;
                    break;
                }
            }
            if (clipFlavour) {
                try {
                    // A missing file ends in the IOException catch, so clipActive stays false and
                    // the segment plays without a clip.
                    File pathForEmbededAudio = new File((String) EffectCatalog.getAudioFilterById(index).get("FLAVOUR_AUDIO_PATH"));
                    if (pathForEmbededAudio.exists()) {
                        this.clipDecoder = new AudioDecoder(this.clipListener);
                        this.clipDecoder.setDataSource(pathForEmbededAudio);
                        this.clipActive = true;
                        Log.i(MovieGenerator.tag, "Audio clip set");
                    } else {
                        throw new IOException(pathForEmbededAudio.getAbsolutePath() + " not exists");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return this.clipActive;
    }

    /**
     * Only sets a flag. The loop parks on segmentPlayer at the start of its next pass.
     */
    void pauseAudio() {
        this.paused = true;
    }

    /**
     * Clears paused under the segmentPlayer lock and wakes the loop if it waits there.
     */
    void resumeAudio() {
        synchronized (this.segmentPlayer) {
            this.paused = false;
            this.segmentPlayer.notify();
        }
    }

    /**
     * Starts the thread at once, so every field the loop reads is assigned before start().
     */
    AudioThread(Movie movie, MovieEncoder encoder, MovieGenerator owner) {
        this.timeline = movie;
        this.startOffsetUs = 0;
        this.owner = owner;
        this.encoder = encoder;
        this.segmentPlayer = new SegmentPlayer(movie, this.audioListener);
        this.audioTimer = new TimeSmoother(TimeSmoother.MODE_RATE_NORMAL);
        this.bgDecoder = null;
        this.running = true;
        this.paused = false;
        Log.i(MovieGenerator.tag, "Starting audio thread without bg track, ");
        start();
    }

    /**
     * A background file rejected with InvalidParameterException is closed and dropped, and the
     * thread then runs as if none was given. seekTo places the background track at startOffsetUs
     * before the loop runs.
     */
    AudioThread(Movie movie, File bgTrack, MovieEncoder encoder, MovieGenerator owner, long startOffsetUs) {
        this.timeline = movie;
        this.startOffsetUs = startOffsetUs;
        this.owner = owner;
        this.encoder = encoder;
        this.segmentPlayer = new SegmentPlayer(movie, this.audioListener);
        this.bgDecoder = new AudioDecoder(this.bgListener, 0);
        try {
            this.bgDecoder.setDataSource(bgTrack);
            this.bgDecoder.seekTo(this.startOffsetUs);
        } catch (InvalidParameterException e) {
            e.printStackTrace();
            this.bgDecoder.close();
            this.bgDecoder = null;
        }
        this.audioTimer = new TimeSmoother(TimeSmoother.MODE_RATE_NORMAL);
        this.running = true;
        Log.i(MovieGenerator.tag, "Starting audio thread with bg track, " + bgTrack);
        start();
    }

    @Override
    public void run() {
        // If the movie audio cannot start, the background decoder is closed and the whole
        // generation cancelled; run returns before the loop and its release steps.
        try {
            this.segmentPlayer.start();
        } catch (InvalidParameterException e3) {
            e3.printStackTrace();
            if (this.bgDecoder != null) {
                this.bgDecoder.close();
            }
            this.owner.cancel();
            return;
        }
        this.clipActive = false;
        // Reusable buffer for the extra track's samples, reallocated only when a chunk's byte
        // length changes: it holds half the byte count, so an 8192-byte chunk fits the initial
        // 4096 shorts and a 2048-byte chunk gets a new array of 1024.
        short[] clipSamples = new short[4096];
        while (this.running) {
            // Pause is checked once per pass. The inner while guards against spurious wakeups, and
            // running is rechecked so stopAudio's notify also releases the wait.
            if (this.paused) {
                synchronized (this.segmentPlayer) {
                    try {
                        while (this.paused && this.running) {
                            this.segmentPlayer.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    this.paused = false;
                }
                if (!this.running) {
                    break;
                }
            }
            try {
                this.frameReady = false;
                // Spin until the movie listener delivers a chunk. readNext returning true means
                // the movie audio ended; the throw skips encoding for this pass and lands in the
                // catch below.
                while (!this.frameReady) {
                    if (this.segmentPlayer.readNext()) {
                        throw new IllegalStateException("eof");
                    }
                }
                // stopAudio sets frameReady to break the spin, so running must be checked before
                // using the frame fields.
                if (!this.running) {
                    break;
                }
                if (this.bgDecoder != null) {
                    this.frameReady = false;
                    while (!this.frameReady) {
                        if (this.bgDecoder.extract()) {
                            Log.e(MovieGenerator.tag, "Background track reached end of stream");
                            // The background track loops: at its end it rewinds to zero, not to
                            // startOffsetUs, and the spin continues until a chunk arrives.
                            this.bgDecoder.seekTo(0L);
                        }
                    }
                    if (!this.running) {
                        break;
                    }
                    if (this.clipDecoder != null) {
                        this.frameReady = false;
                        while (!this.frameReady) {
                            if (this.clipDecoder.extract()) {
                                Log.e(MovieGenerator.tag, "clip track reached end of stream");
                                // A clip that ends does not loop; the spin is left without waiting
                                // for a new chunk.
                                break;
                            }
                        }
                        if (!this.running) {
                            break;
                        }
                        // The clip chunk replaces the background chunk for this pass, so the two
                        // are not mixed together; the background was still read, so it keeps
                        // advancing.
                        this.bgFrame = this.clipFrame;
                    }
                    if (clipSamples.length != this.bgFrame.length / 2) {
                        clipSamples = new short[(this.bgFrame.length / 2)];
                    }
                    encodeAudio(AudioProcessor.scaleVolume(this.movieFrame, 100 - this.seekValue), AppUtils.applyVolume(AudioProcessor.bytesToShorts(this.bgFrame, clipSamples), this.seekValue), this.framePtsUs);
                } else if (this.clipDecoder != null) {
                    this.frameReady = false;
                    while (!this.frameReady) {
                        if (this.clipDecoder.extract()) {
                            Log.e(MovieGenerator.tag, "clip track reached end of stream");
                            break;
                        }
                    }
                    if (!this.running) {
                        break;
                    }
                    if (clipSamples.length != this.clipFrame.length / 2) {
                        clipSamples = new short[(this.clipFrame.length / 2)];
                    }
                    encodeAudio(AudioProcessor.scaleVolume(this.movieFrame, 100 - this.seekValue), AppUtils.applyVolume(AudioProcessor.bytesToShorts(this.clipFrame, clipSamples), this.seekValue), this.framePtsUs);
                } else {
                    encodeAudio(this.movieFrame, null, this.framePtsUs);
                }
                // audioTimer smooths the timestamp by its current mode, and throttle sleeps while
                // this audio is ahead of the last video frame.
                this.owner.throttle(this.audioTimer.smooth(this.framePtsUs));
            } catch (IllegalStateException e2) {
                // The pass ends without encoding; the loop goes on until running is cleared.
                Log.v(MovieGenerator.tag, "IllegalStateException: audioReachedEndOfStream ");
            }
            // Runs after every pass, including one that ended in the catch, so the clip decoder
            // follows the segment of the last movie timestamp.
            updateClip(this.framePtsUs);
        }
        // Decoders are released on this thread once the loop ends, so stopAudio never touches them
        // directly.
        Log.w(MovieGenerator.tag, "MovieGenerator::Releasing audio thread");
        if (this.bgDecoder != null) {
            this.bgDecoder.stop();
            this.bgDecoder.close();
        }
        if (this.clipDecoder != null) {
            this.clipDecoder.stop();
            this.clipDecoder.close();
        }
        this.segmentPlayer.stopDecoder();
    }
}
