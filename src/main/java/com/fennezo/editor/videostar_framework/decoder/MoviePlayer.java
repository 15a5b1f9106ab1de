/*
 * Renders a Movie into an output file by driving a MovieEncoder from two decode threads. openMovie
 * creates the encoder from the clip's size and rotation. onStarted then posts SurfaceSetupTask to
 * the main thread, which builds the input SurfaceTexture and starts the audio thread and then the
 * video thread. Video frames come back through onFrame, which pushes filter changes, renders the
 * frame and records lastFrameTime, while the audio thread sleeps in waitForFrame until it lines up
 * with that time. onReady counts ready signals and finishes renderer setup from the second one on,
 * and onStreamEnd or an error stops both threads.
 */
package com.fennezo.editor.videostar_framework.decoder;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaMetadataRetriever;
import android.opengl.EGL14;
import android.os.Handler;
import android.os.Looper;

import com.obnevex.multimedia.core.AudioFilter;
import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;
import com.fennezo.editor.videostar_framework.render.CodecCallback;
import com.fennezo.editor.videostar_framework.render.CodecOutputHandler;
import com.fennezo.editor.videostar_framework.switchmap.EffectCodeMapper;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.HashMap;

public class MoviePlayer implements EncoderCallback, CodecCallback {
    private static final String logTag = MoviePlayer.class.getSimpleName();
    final PlaybackListener listener;
    final Movie media;
    /**
     * The first clip's file, which all metadata is read from.
     */
    private final File movieFile;
    /**
     * Handed to VideoDecodeThread as its event sink; AudioDecodeThread also sets its mode in
     * applyQuality.
     */
    final CodecOutputHandler eventSender = new CodecOutputHandler(this);
    /**
     * Created by SurfaceSetupTask, then released and cleared by onStreamReady.
     */
    SurfaceTexture surfaceTexture = null;
    private final AspectMatrix frameClock;
    private HashMap<String, Object> params;
    /**
     * Number of onStreamReady calls needed before the renderer is finished and its start time is
     * marked.
     */
    private final int requiredReady;
    /**
     * pts of the last rendered frame; waitForFrame measures how far the audio leads it.
     */
    private long lastFrameTime = 0;

    /**
     * Stays at -1 until the first rendered frame; reportPosition uses that frame as the zero point
     * of progress.
     */
    private long firstFrameTime = -1;
    private long lastSyncUs;

    VideoDecodeThread videoThread;
    private AudioDecodeThread audioThread;

    MovieEncoder renderer;

    /**
     * Set by onStreamEnd; the audio thread then uses sleepBriefly instead of waitForFrame, and
     * waitForFrame itself stops sleeping.
     */
    boolean stopRequested = false;

    /**
     * Rejects a null or invalid movie with InvalidParameterException before any field that depends
     * on it is set.
     */
    public MoviePlayer(Movie video, PlaybackListener listener) {
        this.requiredReady = 2;
        this.frameClock = new AspectMatrix();

        if (video != null) {
            if (!video.isValid())
                throw new InvalidParameterException("Invalid movie");

            this.media = video;
            this.listener = listener;
            this.movieFile = new File(this.media.getClip(0).getPath());
        } else
            throw new InvalidParameterException("Invalid movie null");

    }

    /**
     * Returns the value for keyCode only when the file reports a video track, otherwise fallback.
     * If there is a video track but the key is absent, Integer.parseInt gets null and throws
     * NumberFormatException instead of returning fallback. The retriever is released in every
     * case, and release errors are ignored.
     */
    int readMetadataInt(int keyCode, int fallback) {
        MediaMetadataRetriever movMetaReader = new MediaMetadataRetriever();
        try {
            movMetaReader.setDataSource(this.movieFile.getAbsolutePath());

            return "yes".equalsIgnoreCase(movMetaReader.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO)) ?
                    Integer.parseInt(movMetaReader.extractMetadata(keyCode)) :
                    fallback;
        } finally {
            try {
                movMetaReader.release();
            } catch (Exception ignored) { }
        }
    }

    /**
     * EXTERNAL_MUSIC takes priority; otherwise the path comes from the filter index or the theme,
     * and null means there is no second track.
     */
    private File resolveMusicFile(HashMap<String, Object> params, int filterIndex) {
        File musicFile = null;
        if (params.get("EXTERNAL_MUSIC") != null)
            musicFile = new File(params.get("EXTERNAL_MUSIC").toString());
        else {
            String musicPath = resolveFlavourPath(filterIndex, params);
            if (musicPath != null) {
                musicFile = new File(musicPath);
            }
        }
        return musicFile;
    }

    /**
     * Looks for a sound effect for resId first. Only when there is none does it fall back to the
     * theme audio named by FLAVOUR_ID, and a missing FLAVOUR_ID makes the unboxing throw
     * NullPointerException.
     */
    private String resolveFlavourPath(int resId, HashMap<String, Object> params) {
        String basePath = ResourceFiles.getAudioClipsPath();

        MediaResource flavour = EffectCodeMapper.toSoundEffect(resId);
        if (flavour == null) {
            basePath = ResourceFiles.getThemesPath();
            int themeId = (Integer) params.get("FLAVOUR_ID");
            flavour = EffectCodeMapper.toThemeAudio(themeId);
        }
        return flavour != null ? ResourceFiles.resolvePath(basePath, flavour) : null;
    }

    /**
     * The first call only records the baseline. Later calls report whole seconds since then, at
     * most once per 500000 us: with a first frame at 2,000,000, a frame at 2,600,000 reports 0 and
     * one at 3,200,000 reports 1.
     */
    private void reportPosition(long posUs) {
        // Update UI every 500ms
        if (firstFrameTime == -1) {
            firstFrameTime = posUs;
            lastSyncUs = firstFrameTime;
        } else if (posUs - lastSyncUs > 500000) {
            lastSyncUs = posUs;
            try {
                listener.onProgress((posUs - firstFrameTime) / 1000000);
            } catch (NullPointerException ignore) { }
        }
    }

    private File getMusicFile(HashMap<String, Object> params) {
        return resolveMusicFile(params, renderer.getFilterId());
    }

    /**
     * Sleeps for the audio lead in milliseconds: posUs 1,040,000 against lastFrameTime 1,000,000
     * sleeps 40 ms. A zero or negative lead, or a stop request, returns at once.
     */
    void waitForFrame(long posUs) {
        long delay = (posUs - lastFrameTime) / 1000;
        if (delay > 0 && !stopRequested) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException ignored) { }
        }
    }

    private void requestPause() {
        if (audioThread != null)
            audioThread.requestPause();

        if (videoThread != null)
            videoThread.pauseLoop();
    }

    private void resumeThreads() {
        if (audioThread != null)
            audioThread.wakeUp();

        if (videoThread != null)
            videoThread.wakeLoop();
    }

    /**
     * renderer must already exist, since getMusicFile asks it for its filter id. The
     * AudioDecodeThread constructors start the thread themselves.
     */
    final void startAudio() {
        HashMap<String, Object> params = this.params;
        File externalMusic = getMusicFile(params);
        if (externalMusic != null) {
            long trackStartPos = 0;

            try {
                // track_start_position is read as milliseconds and turned into microseconds, so
                // 1500 becomes 1,500,000; a missing key leaves 0.
                trackStartPos = (int) params.get("track_start_position") * 1000L;
            } catch (NullPointerException ignore) { }

            audioThread = new AudioDecodeThread(media, externalMusic, renderer, this, trackStartPos, params);
        } else
            audioThread = new AudioDecodeThread(media, renderer, this, params);
    }

    /**
     * Each call from the second on finishes the renderer and marks its start time; with
     * requiredReady at 2, the first call only counts.
     */
    private synchronized void onReady() {
        if (++this.readyCount >= this.requiredReady) {
            renderer.onFinished();
            renderer.markStartTime();
        }
    }

    /**
     * Used by the audio thread in place of waitForFrame once stopRequested is set.
     */
    final void sleepBriefly() {
        try {
            Thread.sleep(23);
        } catch (InterruptedException ignored) { }
    }

    final void abortPlayback() {
        this.stopThreads();
    }

    /**
     * The setup task runs on the main thread, whichever thread reports the start.
     */
    @Override
    public void onStarted() {
        (new Handler(Looper.getMainLooper())).post(new SurfaceSetupTask(this));
    }

    @Override
    public void onSizeChanged(int width, int height, int orientation) {
        // The renderer gets the rotation returned by frameClock, not the raw orientation.
        this.frameClock.setSize(width, height, orientation);
        int adjusted = this.frameClock.setRotation(orientation);
        this.renderer.setRendererOrientation(adjusted);
    }

    private int readyCount = 0;
    private int lastFilterId = 0;
    /**
     * lastFilterId starts at 0, so frames with filter 0 send no filter id until the filter changes.
     * lastOverlayMode starts at 200, so any first mode other than 200 sends an update.
     */
    private int lastOverlayMode = 200;

    @Override
    public void onFrame(MediaCodec.BufferInfo bufferInfo, long pts) {
        // Speed/video effect id, text layout id and text overlay lookups take microseconds.
        int filterId = media.getVideoFilterIdAt(bufferInfo.presentationTimeUs);
        if (filterId != lastFilterId) {
            renderer.sendFilterId(filterId);
            lastFilterId = filterId;
        }

        int overlayMode = media.getTextFilterIdAt(bufferInfo.presentationTimeUs);
        if (overlayMode != lastOverlayMode) {
            AudioFilter audioFilter = media.getAudioFilterAt(bufferInfo.presentationTimeUs);
            renderer.sendFilterUpdate(overlayMode, audioFilter);
            lastOverlayMode = overlayMode;
        }

        // Frames with pts below 1 are not rendered, and they leave lastFrameTime and
        // progress unchanged.
        if (pts >= 1) {
            this.renderer.requestStop();

            try {
                renderer.onSurfaceFrame(this.surfaceTexture, pts);
            } catch (NullPointerException e) {
                // A NullPointerException while rendering stops both threads, but lastFrameTime and
                // progress still take this frame.
                this.stopThreads();
            }
            this.lastFrameTime = pts;
            reportPosition(bufferInfo.presentationTimeUs);
        }
    }

    public void setParams(HashMap<String, Object> p) {
        this.params = p;
    }

    /**
     * Pauses both threads for 100 ms, resumes them and always answers false.
     */
    @Override
    public boolean canWrite(String file) {
        this.requestPause();
        try {
            Thread.sleep(100);
        } catch (InterruptedException ignored) { }
        this.resumeThreads();
        return false;
    }

    @Override
    public void onStopped() {
        // The completion callback reaches the listener on the main thread through EndNotifyTask.
        try {
            (new Handler(Looper.getMainLooper())).post(new EndNotifyTask(this));
        } catch (NullPointerException ignore) { }
    }

    /**
     * Missing metadata falls back to 1920x1080 with rotation 0. For 90 or 270, the encoded width
     * and height are swapped, so a 1920x1080 clip rotated 90 encodes as 1080x1920. The EGL context
     * passed on is the one current on the calling thread.
     */
    public void openMovie(String outMovie) {
        this.renderer = new MovieEncoder(this, this.frameClock);
        File outputFile = new File(outMovie);

        int width = readMetadataInt(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, 1920);
        int height = readMetadataInt(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, 1080);
        int orientation = readMetadataInt(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, 0);

        int encWidth = width;
        int encHeight = height;
        if (orientation == 90 || orientation == 270) {
            encWidth = height;
            encHeight = width;
        }

        this.renderer.setOrientation(orientation);

        HashMap<String, Object> params = this.params;
        // startEncoding runs before the config is built, and requestStart follows after a 50 ms
        // pause.
        this.renderer.startEncoding(outputFile);
        EncodeConfig config = new EncodeConfig(outputFile, encWidth, encHeight, 8388608, EGL14.eglGetCurrentContext(), 0, params);
        try {
            Thread.sleep(50);
        } catch (InterruptedException ignored) { }

        this.renderer.requestStart(config);
    }

    public void stopThreads() {
        if (audioThread != null) audioThread.stopRunning();
        if (videoThread != null) videoThread.stopLoop();
    }

    @Override
    public void onError(String error) {
        stopThreads();
        try {
            listener.onFailure(error, true);
        } catch (NullPointerException ignore) { }
    }

    @Override
    public void onStreamEnd() {
        // Set before stopping, so the audio thread stops pacing against video.
        this.stopRequested = true;
        stopThreads();
    }

    @Override
    public void onStreamReady() {
        // Counts as one ready signal, then drops the preview texture.
        onReady();
        if (this.surfaceTexture != null)
            this.surfaceTexture.release();

        this.surfaceTexture = null;
    }
}
