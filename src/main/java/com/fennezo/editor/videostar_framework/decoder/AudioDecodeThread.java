/*
 * Decodes the movie's audio on its own thread and feeds it to a MovieEncoder, either alone or
 * mixed with a second track. A SeekController decodes the movie audio, and one listener per source
 * (primary, secondary, tertiary) stores that source's latest buffer and sets frameReady, which the
 * run loop busy-waits on. Each pass queues the movie audio alone or mixed with the music decoder
 * or the sound-effect overlay. It then paces itself against the video through
 * MoviePlayer.waitForFrame and calls seekTo to pick up audio filter changes at the current
 * timestamp. requestPause, wakeUp and stopRunning coordinate with the loop through the monitor of
 * movieAudio, and each constructor starts the thread only after its fields are set.
 */
package com.fennezo.editor.videostar_framework.decoder;

import com.obnevex.multimedia.audioprocessing.AudioProcessor;
import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;
import com.fennezo.editor.videostar_framework.render.TimestampFilter;
import com.fennezo.editor.videostar_framework.switchmap.EffectCodeMapper;
import com.fennezo.editor.videostar_framework.util.MediaUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

class AudioDecodeThread extends Thread {
    /**
     * Timestamp of the latest primary buffer, written by PrimaryAudioListener.onBuffer and read by
     * the loop for queueing, pacing and seekTo.
     */
    long bufferTimeUs;
    final MoviePlayer controller;

    private final Movie movie;
    private final MovieEncoder renderer;
    private final SeekController movieAudio;
    private final DecoderListener2 primaryListener = new PrimaryAudioListener(this);
    private final DecoderListener2 secondaryListener = new SecondaryAudioListener(this);
    private final DecoderListener2 tertiaryListener = new TertiaryAudioListener(this);
    private final long startOffset;
    private final TimestampFilter clock;

    AudioDecoder secondaryDecoder;
    AudioDecoder tertiaryDecoder;
    private volatile boolean running;
    private volatile boolean paused;
    /**
     * Set to true by whichever listener delivers a buffer; each wait loop in run resets it and
     * spins until it turns true again.
     */
    volatile boolean frameReady;
    volatile byte[] primaryBuffer;
    volatile byte[] secondaryBuffer;
    volatile byte[] tertiaryBuffer;

    /**
     * True while a sound-effect decoder opened by seekTo is in place.
     */
    boolean hasOverlay = false;
    /**
     * Last audio filter id seen by seekTo; because it starts at 100, the first seekTo with any
     * other id runs the switch logic.
     */
    private int currentTrack = 100;
    /**
     * Mix weight read from the SEEK_VALUE param: the other track gets this share and the movie
     * audio gets 100 minus it.
     */
    private final int seekValue;

    /**
     * Without external music the loop queues movie audio alone unless seekTo later opens an
     * overlay.
     */
    AudioDecodeThread(Movie video, MovieEncoder renderer, MoviePlayer controller, HashMap<String, Object> params) {
        // Unboxing the map value throws NullPointerException when SEEK_VALUE is absent and
        // ClassCastException when it is not an Integer.
        this.seekValue = (int) params.get("SEEK_VALUE");
        this.movie = video;
        this.startOffset = 0L;
        this.controller = controller;
        this.renderer = renderer;
        this.movieAudio = new SeekController(video, primaryListener);
        this.clock = new TimestampFilter();
        this.secondaryDecoder = null;
        this.running = true;
        this.paused = false;
        this.start();
    }

    AudioDecodeThread(Movie movie, File externalMusic, MovieEncoder renderer, MoviePlayer controller, long offset,
                      HashMap<String, Object> params) {
        this.seekValue = (int) params.get("SEEK_VALUE");
        this.movie = movie;
        this.startOffset = offset;
        this.controller = controller;
        this.renderer = renderer;
        this.movieAudio = new SeekController(movie, this.primaryListener);
        // The music starts at offset; if the file can't be opened or seeked, the decoder is closed
        // and dropped, and playback goes on with movie audio only.
        this.secondaryDecoder = new AudioDecoder(this.secondaryListener, 0);

        try {
            this.secondaryDecoder.open(externalMusic);
            this.secondaryDecoder.seekTo(this.startOffset);
        } catch (IOException e) {
            this.secondaryDecoder.close();
            this.secondaryDecoder = null;
        }
        this.clock = new TimestampFilter();
        this.running = true;
        this.start();
    }

    /**
     * Maps filter id 49, 50 or any other id to a clock mode and a decoder chunk size. Each switch
     * sits in its own try, and the mode is set before the decoder call, so a null decoder does not
     * stop the mode from taking effect. E.g. id 50 with no overlay sets clock mode 0, the tertiary
     * call throws and is ignored, and the second block still sets sender mode 0 and music chunk
     * size 8192.
     */
    private void applyQuality(int filterId) {
        try {
            switch (filterId) {
                case 49:
                    this.clock.setMode(2);
                    this.tertiaryDecoder.setChunkSize(2048);
                    break;
                case 50:
                    this.clock.setMode(0);
                    this.tertiaryDecoder.setChunkSize(8192);
                    break;
                default:
                    this.clock.setMode(1);
                    this.tertiaryDecoder.setChunkSize(4096);
            }

        } catch (Exception ignored) { }

        try {
            switch (filterId) {
                case 49:
                    this.controller.eventSender.setMode(2);
                    this.secondaryDecoder.setChunkSize(2048);
                    break;
                case 50:
                    this.controller.eventSender.setMode(0);
                    this.secondaryDecoder.setChunkSize(8192);
                    break;
                default:
                    this.controller.eventSender.setMode(1);
                    this.secondaryDecoder.setChunkSize(4096);
            }

        } catch (Exception ignored) { }
    }

    /**
     * interrupt ends any sleep, and notify on movieAudio ends a pause wait. The loop then exits and
     * releases the decoders.
     */
    void stopRunning() {
        this.running = false;
        this.interrupt();

        synchronized (this.movieAudio) {
            this.movieAudio.notify();
        }
    }

    /**
     * Acts only when the filter id at timeUs differs from currentTrack. It tells the renderer,
     * stops any current overlay decoder, and opens the matching sound-effect file as
     * tertiaryDecoder if the id is listed in MediaUtils.codes. A missing or unopenable file ends
     * in a swallowed IOException and leaves no overlay.
     */
    boolean seekTo(long timeUs) {
        int track = this.movie.getAudioFilterIdAt(timeUs);
        if (track != this.currentTrack) {
            this.currentTrack = track;
            this.renderer.chooseFilter(track);

            if (this.hasOverlay) {
                this.hasOverlay = false;
                if (this.tertiaryDecoder != null) {
                    this.tertiaryDecoder.stop();
                    this.tertiaryDecoder = null;
                }
            }

            int[] arr = MediaUtils.codes;
            boolean useAlternate = false;

            for (int j : arr) {
                if (track == j) {
                    useAlternate = true;
                    break;
                }
            }

            if (useAlternate) {
                try {
                    String basePath = ResourceFiles.getAudioClipsPath();
                    MediaResource flavour = EffectCodeMapper.toSoundEffect(this.currentTrack);

                    File f = new File(ResourceFiles.resolvePath(basePath, flavour));
                    if (f.exists()) {
                        this.tertiaryDecoder = new AudioDecoder(tertiaryListener);
                        this.tertiaryDecoder.open(f);
                        this.hasOverlay = true;
                    } else {
                        // Sends a missing file into the same ignored catch as an open failure.
                        throw new IOException(f.getAbsolutePath() + " not exists");
                    }
                } catch (IOException ignored) { }
            }

            // Runs for every filter change, whether or not an overlay was opened.
            applyQuality(track);
        }

        return this.hasOverlay;
    }

    /**
     * Only raises the flag; the loop notices it at the top of its next pass.
     */
    void requestPause() {
        this.paused = true;
    }

    void wakeUp() {
        synchronized (this.movieAudio) {
            // Clearing the flag inside the monitor keeps the loop's locked check from missing the
            // wake-up.
            this.paused = false;
            this.movieAudio.notify();
        }
    }

    @Override
    public void run() {
        try {
            this.movieAudio.start();
        } catch (IOException e) {
            // If the movie audio can't start, both threads are stopped and this one returns at
            // once.
            this.controller.abortPlayback();
            return;
        }

        hasOverlay = false;
        // Reallocated in the mixing branches to fit the incoming buffer.
        short[] mixingBuffer = new short[4096];
        while (this.running) {
            if (this.paused) {
                synchronized (this.movieAudio) {
                    try {
                        // Rechecked under the lock, so a wakeUp or stopRunning that ran after the
                        // unlocked check does not leave the thread waiting.
                        if (this.paused && this.running) {
                            this.movieAudio.wait();
                        }
                    } catch (InterruptedException ignored) { }

                    // Cleared after any wake-up, including an interrupt.
                    this.paused = false;
                }

                if (!this.running) break;
            }

            try {
                // Spins until PrimaryAudioListener sets frameReady; a true hasData result throws,
                // and the catch below then skips queueing and pacing for this pass.
                for (frameReady = false; !frameReady; ) {
                    if (!movieAudio.hasData())
                        continue;

                    throw new IllegalStateException("eof");
                }

                if (this.secondaryDecoder != null) {
                    // Waits for a music buffer; each time start() returns true, the music is
                    // seeked back to startOffset and the wait goes on.
                    for (frameReady = false; !frameReady; ) {
                        if (!secondaryDecoder.start())
                            continue;
                        secondaryDecoder.seekTo(this.startOffset);
                    }

                    if (tertiaryDecoder != null) {
                        for (frameReady = false; !frameReady && !tertiaryDecoder.start(); ) { }
                        // With an overlay active, its buffer takes the music buffer's place in the
                        // mix.
                        secondaryBuffer = tertiaryBuffer;
                    }

                    if (mixingBuffer.length != secondaryBuffer.length * 2) {
                        mixingBuffer = new short[secondaryBuffer.length / 2];
                    }

                    // The weights always add up to 100: SEEK_VALUE 30 scales the movie audio with
                    // 70 and the other track with 30.
                    renderer.queueAudioMixed(AudioProcessor.scaleVolume(primaryBuffer, 100 - this.seekValue), bufferTimeUs,
                            MediaUtils.applyVolume(AudioProcessor.bytesToShorts(secondaryBuffer, mixingBuffer), seekValue));
                } else if (this.tertiaryDecoder != null) {
                    for (frameReady = false; !frameReady && !tertiaryDecoder.start(); ) { }
                    if (mixingBuffer.length != tertiaryBuffer.length * 2) {
                        mixingBuffer = new short[tertiaryBuffer.length / 2];
                    }
                    renderer.queueAudioMixed(AudioProcessor.scaleVolume(primaryBuffer, 100 - this.seekValue), bufferTimeUs,
                            MediaUtils.applyVolume(AudioProcessor.bytesToShorts(tertiaryBuffer, mixingBuffer), this.seekValue));
                } else {
                    // With no other source, the movie audio is queued unchanged.
                    renderer.queueAudio(primaryBuffer, bufferTimeUs);
                }

                // The filtered timestamp is what waitForFrame compares with the last rendered
                // video frame.
                long audioUs = this.clock.filter(bufferTimeUs);

                // Once the stream has ended, the loop stops pacing against video and just sleeps
                // briefly on each pass.
                if (this.controller.stopRequested) {
                    this.controller.sleepBriefly();
                } else {
                    this.controller.waitForFrame(audioUs);
                }

            } catch (IllegalStateException ignored) { }

            // Runs on every pass, including passes cut short by the eof exception, so filter
            // changes follow the latest buffer time.
            seekTo(bufferTimeUs);
        }

        // The decoders and movieAudio are released only here, after the loop ends.
        if (this.secondaryDecoder != null) {
            this.secondaryDecoder.stop();
            this.secondaryDecoder.close();
        }

        if (this.tertiaryDecoder != null) {
            this.tertiaryDecoder.stop();
            this.tertiaryDecoder.close();
        }

        this.movieAudio.release();
    }
}
