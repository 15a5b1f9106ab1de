/*
 * Drives one export of a Movie: it sizes the output and starts the encoder, and on the
 * decoder-started callback builds the texture, audio thread and video thread on the main looper.
 * Decoded video frames arrive through onFrame, which forwards filter changes to the encoder and
 * audio thread, advances playbackClock that throttle uses to pace audio, and reports progress.
 * Stop, error, end of stream and cancel all go through stopThreads; the encoder is finished only
 * after two ready signals, and completion is posted back to the main thread.
 */
package com.fennezo.editor.videostar.decode;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.opengl.EGL14;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obnevex.multimedia.core.AudioFilter;
import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.AudioClipsManager;
import com.fennezo.editor.videostar.encoder.SpeedController;
import com.fennezo.editor.videostar_framework.render.CodecCallback;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

public class MovieGenerator implements DecoderCallback, CodecCallback {
    static final String tag = MovieGenerator.class.getSimpleName();
    private final VideoTransform frameSize;
    final Movie movie;
    /**
     * Passed to VideoThread as its error reporter.
     */
    final SpeedController controller = new SpeedController(this);
    /**
     * Created by StartDecoderTask and released and cleared in onStreamReady.
     */
    SurfaceTexture surfaceTexture = null;
    MovieEncoder encoder;
    VideoThread videoThread;
    private long lastProgressUs;
    /**
     * Toggled on each frame in mode 49 so that every other frame is dropped.
     */
    private boolean skipFrame;
    private AudioThread audioThread;
    private int currentMode = 0;
    private AudioFilter currentSegment = null;
    /**
     * Set by onStreamEnd; from then on audio is not encoded and throttle sleeps a fixed 23 ms.
     */
    boolean fastForward = false;
    /**
     * Lets StartDecoderTask stop threads it creates after a stop was already requested.
     */
    boolean stopRequested;
    /**
     * Decode timestamp of the last frame handled in onFrame; written on the frame callback and
     * read by the audio thread in throttle, hence atomic.
     */
    private AtomicLong playbackClock = new AtomicLong(0);
    private int readyCount;
    private final int readyThreshold;
    /**
     * -1 until the first frame; progress is measured from that first timestamp.
     */
    private long firstPtsUs = -1;
    final MovieGenerationListener listener;
    private final File firstClipFile;

    public MovieGenerator(Movie movie, MovieGenerationListener listener) {
        this.stopRequested = false;
        this.readyCount = 0;
        // Two ready signals are needed before the encoder is finished. One comes from
        // onStreamReady and one from the movie-audio decoder's buffer release.
        this.readyThreshold = 2;
        this.frameSize = new VideoTransform();
        if (movie != null) {
            this.movie = movie;
            this.listener = listener;
            this.firstClipFile = new File(movie.getClip(0).getPath());
            return;
        }
        throw new InvalidParameterException("Invalid movie " + movie);
    }

    /**
     * Reads one integer metadata value from the first clip and returns defaultValue when the file
     * has no video or the retriever rejects the path; StartDecoderTask passes 1920 and 1080 as
     * defaults.
     */
    int getVideoParam(int metadataKey, int defaultValue) {
        int result = defaultValue;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(this.firstClipFile.getAbsolutePath());
            if ("yes".equalsIgnoreCase(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO))) {
                String value = retriever.extractMetadata(metadataKey);
                Log.d(tag, "getVideoParam:" + metadataKey + " = " + value);
                result = Integer.parseInt(value);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Resolves the flavour's audio entry to a file: an Integer is a raw resource copied to
     * bgTrack.mp4 under the clips directory, with -1 meaning none, and a String is used as a path.
     * A failed copy, any other type or a missing entry gives null, which createAudioThread treats
     * as no background track.
     */
    public static File getBackgroundAudioFile(HashMap<String, Object> flavour) {
        File bgAudioFile = null;
        Object pathValue = flavour.get("FLAVOUR_AUDIO_PATH");
        if (pathValue instanceof Integer) {
            // A raw resource id: copy it to a file first
            int rawResId = (int) flavour.get("FLAVOUR_AUDIO_PATH");
            if (rawResId != -1) {
                try {
                    bgAudioFile = new File(AudioClipsManager.getBasePath() + AudioClipsManager.VIZTUNES_DIR, "bgTrack.mp4");
                    AppUtils.copyRawResource(bgAudioFile, rawResId);
                } catch (IOException e) {
                    e.printStackTrace();
                    bgAudioFile = null;
                }
            }
        } else if (pathValue instanceof String && flavour.get("FLAVOUR_AUDIO_PATH").toString() != null) {
            bgAudioFile = new File(flavour.get("FLAVOUR_AUDIO_PATH").toString());
        }
        return bgAudioFile;
    }

    /**
     * Reports at most about every half second of media time: with a first timestamp of 2,000,000
     * µs, 2,600,000 passes the 500,000 µs gap and reports 0 seconds, then 3,200,000 reports 1
     * second. A NullPointerException from a missing listener is caught and logged.
     */
    private void reportProgress(long pts) {
        if (this.firstPtsUs == -1) {
            this.firstPtsUs = pts;
            this.lastProgressUs = this.firstPtsUs;
        } else if (pts - this.lastProgressUs > 500000) {
            this.lastProgressUs = pts;
            try {
                this.listener.onProgress((pts - this.firstPtsUs) / 1000000);
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
    }

    // Sleeps so that audio does not run ahead of the last rendered video frame
    void throttle(long timestampUs) {
        // Audio at 1,040,000 µs against a video clock of 1,000,000 µs sleeps 40 ms; audio at or
        // behind the video clock does not sleep.
        long playbackAheadMs = (timestampUs - this.playbackClock.get()) / 1000;
        if (this.fastForward) {
            playbackAheadMs = 23;
        }
        if (playbackAheadMs > 0) {
            try {
                // An interrupt, such as the one stopAudio sends, ends the sleep early and is
                // swallowed.
                Thread.sleep(playbackAheadMs);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Sets the SpeedController mode for the video filter id and returns false only for ids other
     * than 49 and 50, which onFrame then also sends to the encoder as an effect message.
     */
    private boolean applySpeedMode(int speedMode) {
        boolean speedChanged = true;
        switch (speedMode) {
            case 49:
                this.controller.setMode(2);
                break;
            case 50:
                this.controller.setMode(0);
                break;
            default:
                this.controller.setMode(1);
                speedChanged = false;
                break;
        }
        return speedChanged;
    }

    /**
     * Chooses the audio thread's constructor by whether the flavour yields a background file.
     * track_start_position is multiplied by 1000 into startOffsetUs, so 1500 becomes 1,500,000; a
     * missing entry leaves the offset at zero.
     */
    final void createAudioThread() {
        HashMap<String, Object> activeFlavour = DZDazzleApplication.getmActiveFlavourInfo();
        File audioFile = getBackgroundAudioFile(activeFlavour);
        if (audioFile == null) {
            this.audioThread = new AudioThread(this.movie, this.encoder, this);
            return;
        }
        long offsetUs = 0;
        try {
            offsetUs = ((long) ((Integer) activeFlavour.get("track_start_position")).intValue()) * 1000;
        } catch (NullPointerException e) {
        }
        this.audioThread = new AudioThread(this.movie, audioFile, this.encoder, this, offsetUs);
    }

    /**
     * Synchronized because the two signals come from different threads: onStreamReady and the
     * movie-audio listener. The encoder is finished once the count reaches the threshold.
     */
    final synchronized void onVideoReady() {
        this.readyCount++;
        if (this.readyCount >= this.readyThreshold) {
            this.encoder.onFinished();
            this.encoder.markSyncTime();
        }
    }

    private void pauseThreads() {
        if (this.audioThread != null) {
            this.audioThread.pauseAudio();
        }
        if (this.videoThread != null) {
            this.videoThread.pauseDecoding();
        }
    }

    private void resumeThreads() {
        if (this.audioThread != null) {
            this.audioThread.resumeAudio();
        }
        if (this.videoThread != null) {
            this.videoThread.resumeDecoding();
        }
    }

    /**
     * Sets stopRequested first so that threads StartDecoderTask has not yet created are stopped as
     * soon as it creates them. Each thread only gets a signal and releases its own decoders when
     * its loop ends.
     */
    final void stopThreads() {
        this.stopRequested = true;
        if (this.audioThread != null) {
            this.audioThread.stopAudio();
        }
        if (this.videoThread != null) {
            this.videoThread.stopThread();
        }
    }

    final void cancel() {
        stopThreads();
    }

    /**
     * Setup runs on the main looper through StartDecoderTask, whatever thread reports the start.
     */
    @Override
    public void onDecoderStarted() {
        new Handler(Looper.getMainLooper()).post(new StartDecoderTask(this));
    }

    @Override
    public void onSizeChanged(int width, int height, int rotation) {
        this.frameSize.setSize(width, height, rotation);
        this.encoder.setEffectValue(this.frameSize.setRotation(rotation), this.frameSize.getRotation());
    }

    @Override
    public void onFrame(MediaCodec.BufferInfo bufInfo, long decodeTimestamp) {
        // Speed changes are detected from the video filter id at this frame; a change retunes the
        // audio thread, the SpeedController and the encoder together.
        int speedMode = this.movie.getVideoFilterIdAt(bufInfo.presentationTimeUs);
        if (speedMode != this.currentMode) {
            this.currentMode = speedMode;
            this.audioThread.setSpeedEffect(speedMode);
            if (!applySpeedMode(speedMode)) {
                this.encoder.sendEffectMessage(speedMode);
            }
            this.encoder.setSpeedMode(speedMode);
        }
        AudioFilter audioFilter = this.movie.getAudioFilterAt(bufInfo.presentationTimeUs);
        // Reference comparison: a new AudioFilter object at this timestamp queues its message
        // together with the text filter id, once per segment.
        if (audioFilter != this.currentSegment) {
            this.encoder.queueAudioMessage(this.movie.getTextFilterIdAt(bufInfo.presentationTimeUs), audioFilter);
            this.currentSegment = audioFilter;
        }
        // Frames with a decode timestamp below 1 are not rendered and move neither the clock nor
        // progress.
        if (decodeTimestamp >= 1) {
            // In mode 49 every other frame is skipped
            this.skipFrame = !this.skipFrame && this.currentMode == 49;
            // Trace in mode 49: skipFrame goes false to true (skip), then false (render), then
            // true; in any other mode it is reset to false on every frame.
            if (!this.skipFrame) {
                this.encoder.onFrameDone();
                try {
                    this.encoder.onFrameAvailable(this.surfaceTexture, decodeTimestamp);
                } catch (NullPointerException e) {
                    // A NullPointerException from the encoder stops both threads instead of
                    // reaching the caller.
                    stopThreads();
                }
            }
            // The clock moves even for skipped frames, so throttle paces audio against decoded
            // video, not rendered video.
            this.playbackClock.set(decodeTimestamp);
            reportProgress(bufInfo.presentationTimeUs);
        }
    }

    @Override
    public void onMovieComplete(String outputPath, Uri videoUri) {
        try {
            new Handler(Looper.getMainLooper()).post(new CompletionNotifier(this, outputPath, videoUri));
        } catch (NullPointerException err) {
            err.printStackTrace();
        }
    }

    /**
     * Must run before onDecoderStarted, since StartDecoderTask uses the encoder created here. The
     * output size from ResolutionCalculator goes into frameSize with zero rotation, and
     * EncoderConfig captures the EGL context current on the calling thread.
     */
    public void startGeneration(String outputPath, boolean overlayEnabled) {
        this.skipFrame = false;
        this.encoder = new MovieEncoder(this, this.frameSize);
        this.encoder.setOverlayEnabled(overlayEnabled);
        File outputFile = new File(outputPath);
        ResolutionCalculator frameSizeCalculator = new ResolutionCalculator();
        frameSizeCalculator.computeSize(this.movie);
        int width = frameSizeCalculator.width;
        int height = frameSizeCalculator.height;
        this.frameSize.setSize(width, height, 0);
        this.encoder.setFilterIndex(0);
        HashMap<String, Object> flavourInfo = DZDazzleApplication.getmActiveFlavourInfo();
        this.encoder.startEncoding(outputFile);
        EncoderConfig recorder = new EncoderConfig(outputFile, width, height, 8*1024*1024, EGL14.eglGetCurrentContext(), 0, flavourInfo);
        try {
            Thread.sleep(50);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        this.encoder.startRecording(recorder);
    }

    /**
     * Pauses both threads for 100 ms and then resumes them, blocking the caller in between, and
     * always returns false.
     */
    @Override
    public boolean onCreationPaused(String outputPath) {
        pauseThreads();
        Log.e(tag, "Pausing video creation");
        try {
            Thread.sleep(100);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        Log.e(tag, "Resuming video creation");
        resumeThreads();
        return false;
    }

    /**
     * The encoder is marked cancelled before the threads are told to stop.
     */
    public void finishRecording() {
        this.encoder.markCancelled();
        stopThreads();
    }

    @Override
    public void onError(String reason) {
        // Stops both threads first, then reports the reason as fatal; a NullPointerException from
        // a missing listener is caught.
        stopThreads();
        try {
            this.listener.onMovieGenerationFailed(reason, true);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    @Override
    public void onStreamEnd() {
        // fastForward is set before stopping, so audio still in flight is not encoded and throttle
        // no longer waits on the video clock.
        this.fastForward = true;
        stopThreads();
    }

    @Override
    public void onStreamReady() {
        // One of the two ready signals; the SurfaceTexture is then released and cleared.
        Log.i(tag, "onReleaseDecoder: ");
        onVideoReady();
        if (this.surfaceTexture != null) {
            this.surfaceTexture.release();
        }
        this.surfaceTexture = null;
    }
}
