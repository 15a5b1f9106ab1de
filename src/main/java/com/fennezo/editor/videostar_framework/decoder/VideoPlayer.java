/*
 * Plays a Movie through a PlaybackStateMachine and draws its frames with a FilterRenderer fed by a
 * SurfaceTexture, while an EffectObserver and SeekController follow the position. The position
 * lives in positionMs in microseconds, set by onPositionUpdate and seekTo. getCurrentPosition
 * turns it into milliseconds and runs syncPosition, which, depending on useVideoClock, either
 * updates audio filter, video track, text overlay and effect conflicts, or drives the seek
 * controller. While the timer runs, every 33 ms a tick reaches the main-thread handler, which
 * reads the position again and so keeps this sync going. startPlayback hands the renderer and
 * surface texture that setupRenderer created to the engine, so setupRenderer comes first.
 */
package com.fennezo.editor.videostar_framework.decoder;

import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.obnevex.multimedia.EffectObserver;
import com.obnevex.multimedia.EffectConflictListener;
import com.obnevex.multimedia.core.AudioFilter;
import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.render.FilterRenderer;
import com.fennezo.editor.videostar_framework.render.RenderListener;
import com.fennezo.editor.videostar_framework.renderer.Orientation;
import com.fennezo.editor.videostar_framework.player2.SeekController;
import com.fennezo.editor.videostar_framework.player2.StateNotifier;
import com.fennezo.editor.videostar_framework.switchmap.EffectCodeMapper;
import com.fennezo.editor.videostar_framework.util.FilterPresets;
import com.fennezo.editor.videostar_framework.util.MediaUtils;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class VideoPlayer implements EffectConflictListener, EffectsView, StateNotifier {

    private static String TAG = VideoPlayer.class.getSimpleName();

    /**
     * Read by PlayerHandler on each timer tick, as are videoSync and listener.
     */
    final EffectObserver effectObserver;
    private final PlaybackStateMachine engine;
    final SeekController videoSync;
    final Movie mediaSource;
    private GLSurfaceView glView;
    private final PlayerMessenger eventDispatcher;
    private SurfaceTexture surfaceTexture;
    /**
     * Receives the SurfaceTexture transform in renderFrame; outputMatrix and transformMatrix hold
     * the derived matrices for the same frame.
     */
    private final float[] oesMatrix = new float[16];
    private final float[] outputMatrix = new float[16];
    /**
     * Set true when playback completes; onMediaSeek clears it and pauses instead of resuming.
     */
    private final AtomicBoolean stopped = new AtomicBoolean(false);
    /**
     * Holds microseconds despite its name: seekTo compares it with the duration, and
     * getCurrentPosition divides it by 1000 to get milliseconds.
     */
    private final AtomicLong positionMs = new AtomicLong(0L);
    private int overlayMode = 200;
    private int textFilterId = 200;
    /**
     * PositionTickTask posts message 1 here; built on the main looper, its handleMessage runs on
     * the main thread.
     */
    public Handler handler = new PlayerHandler(this, Looper.getMainLooper());
    /**
     * Id of the audio filter last loaded; applyDefaultFilter sets it to 100, and updateFilter
     * reloads only when the movie's filter at the position differs.
     */
    private int currentFilterId;
    /**
     * Passed to the effect observer as the audio effect; set from a FILTER_ID entry or from
     * default_filter_id.
     */
    private int filterId;
    /**
     * Video track passed to openVideoEffect; applyFlavour, applyMode(1) and onPlaybackCompleted
     * put it back to 0.
     */
    private int selectedTrack;
    EffectsView listener;
    /**
     * True after loadAudioTrack set a music file, so applyMode with a mode other than 1 knows to
     * stop the engine.
     */
    private boolean externalMusicLoaded;
    private int rotation;
    private int textureId;
    /**
     * Audio filter preset handed to engine.setupPlayer in startPlayback.
     */
    private HashMap<String, Object> filterParams;
    /**
     * Last map from the constructor or loadMedia; startPlayback reads FLAVOUR_ID and
     * default_filter_id from it, and loadMedia compares its FLAVOUR_ID.
     */
    private HashMap<String, Object> currentParams;
    /**
     * Delay passed to the seek controller with each switch and timing update; notifyStateChanged
     * and onMediaPaused set it back to 300.
     */
    private int syncDelayMs = 300;
    private final AspectMatrix frameProcessor;
    private boolean renderEnabled = true;
    private boolean effectConflict = false;
    private int videoFilterId;
    /**
     * Chooses the branch of syncPosition; setFrameSync changes it.
     */
    private boolean useVideoClock = true;
    private final float[] transformMatrix = new float[16];
    /**
     * Non-null only while position ticks are scheduled; startTimer and cancelTimer keep that
     * pairing.
     */
    Timer timer;
    /**
     * Last position given to seekTo, in microseconds; getMonotonicPosition never returns less.
     */
    private long lastPosition = 0;
    /**
     * Audio filter object handed to the text overlay and to updateSegment; syncText refreshes it
     * per position.
     */
    private AudioFilter audioInfo;
    FilterRenderer renderer;
    private RenderListener stateListener;

    /**
     * The support check comes last, so an unsupported movie throws only after the effect observer,
     * seek controller and engine exist. Rotation stays 0 when the first clip has no readable
     * rotation metadata.
     */
    public VideoPlayer(Movie movie, HashMap<String, Object> filters, GLSurfaceView view, EffectsView listener) {
        mediaSource = movie;
        glView = view;
        currentParams = filters;
        effectObserver = new EffectObserver(mediaSource, this);
        videoSync = new SeekController(mediaSource, this);
        engine = new PlaybackStateMachine(movie, this);
        this.listener = listener;
        try {
            readRotation();
        } catch (IllegalArgumentException e) {
        }

        // The no-argument Handler binds to the constructing thread's Looper, so listener events
        // are delivered on that thread.
        eventDispatcher = new PlayerMessenger(new Handler(), listener);
        frameProcessor = new AspectMatrix();

        if (!movie.isValid()) {
            throw new InvalidParameterException("Unsupported movie");
        }
    }

    /**
     * Clearing the field lets startTimer build a new Timer, since a cancelled Timer cannot
     * schedule again.
     */
    private void cancelTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    /**
     * Reads rotation from the first clip's metadata; missing or non-numeric metadata, or a source
     * that cannot be opened, leaves rotation unchanged, and once the data source is set the
     * retriever is released in finally.
     */
    private void readRotation() {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(mediaSource.getClip(0).getPath());
            String rotationText;
            try {
                rotationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                rotation = Integer.parseInt(rotationText);
            } catch (NumberFormatException e) {
            } catch (NullPointerException e) {
            } finally {
                retriever.release();
            }
        } catch (IllegalArgumentException | IOException e) {
        }
    }


    private void resetTextFilters() {
        this.textFilterId = 200;
        this.overlayMode = 200;
    }

    /**
     * Applies the video filter id that syncTrack last stored; does nothing before setupRenderer.
     */
    private void applyVideoFilter() {
        if (renderer != null) {
            renderer.setFilter(videoFilterId);
        }
    }

    /**
     * Pushes the overlay mode and audio filter that syncText last fetched to the renderer on each
     * frame.
     */
    private void applyTextOverlay() {
        if (this.renderer != null
                && renderEnabled) {
            this.renderer.setOverlayMode(this.overlayMode);
            this.renderer.setSource(audioInfo);
        }
    }

    /**
     * Returns the file's duration in microseconds, e.g. metadata of 12345 ms gives 12,345,000; any
     * failure, including missing or non-numeric metadata, gives 0.
     */
    public static long getFileDuration(String path) {
        long duration = 0;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            String durationText;
            try {
                retriever.setDataSource(path);
                durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            } finally {
                retriever.release();
            }
            try {
                duration = Long.parseLong(durationText) * 1000L;
            } catch (NumberFormatException e) {
            }
        } catch (Exception e) {
        }
        return duration;
    }

    /**
     * Tries code as a sound effect under the audio clips path first; if that maps to nothing,
     * falls back to the theme audio for the FLAVOUR_ID in params under the themes path, and
     * returns null when neither maps.
     */
    private String getFlavourPath(int code, HashMap<String, Object> params) {
        MediaResource musicResource = EffectCodeMapper.toSoundEffect(code);
        String basePath = ResourceFiles.getAudioClipsPath();

        if (musicResource == null) {
            Integer id = (Integer) params.get("FLAVOUR_ID");
            musicResource = EffectCodeMapper.toThemeAudio(id);
            basePath = ResourceFiles.getThemesPath();
        }

        return musicResource != null ? ResourceFiles.resolvePath(basePath, musicResource) : null;
    }

    private void applyFlavour(HashMap<String, Object> params, GLSurfaceView view) {
        // FLAVOUR_ID must be present, since the cast unboxes it.
        int flavourId = (int) params.get("FLAVOUR_ID");
        mediaSource.setFlavourId(flavourId);
        selectedTrack = 0;
        // Track and video filter are reset before the GL thread reapplies the flavour preset.
        videoFilterId = 0;
        // The task reads the flavour id from mediaSource, so it is set before queueing.
        view.queueEvent(new ApplyFlavourTask(this));
    }

    /**
     * Stops the engine if the current filter's code comes before trackId in MediaUtils.codes, and
     * loads a music file if trackId is itself one of the codes. It then picks an engine index from
     * trackId, applies copy and returns the engine's result. For codes {7, 9} with currentFilterId
     * 7 and trackId 9, it stops, loads the file for 9 and seeks index 1.
     */
    private boolean loadAudioTrack(HashMap<String, Object> copy, int trackId) {
        boolean needsStop = false;
        boolean needsLoad = false;

        // Only codes listed before the requested track are compared with the current filter
        for (int val : MediaUtils.codes) {
            if (trackId == val) {
                needsLoad = true;
                break;
            }
            if (currentFilterId == val) {
                needsStop = true;
            }
        }

        if (needsStop)
            engine.stopPlayback();

        if (needsLoad) {
            File musicFile = resolveMusicFile(currentParams, trackId);
            engine.setMusicFile(musicFile);
            externalMusicLoaded = true;
        }

        // Index 0 for track 50, 2 for track 49, 1 for every other id.
        if (trackId == 50) {
            engine.seekToIndex(0);
        } else if (trackId == 49) {
            engine.seekToIndex(2);
        } else {
            engine.seekToIndex(1);
        }

        if (renderer != null)
            renderer.prepare();

        return engine.setParams(copy);
    }

    /**
     * An EXTERNAL_MUSIC entry, taken by its string form, wins over the mapped resource; null when
     * neither gives a path.
     */
    private File resolveMusicFile(HashMap<String, Object> params, int code) {
        File musicFile = null;

        if (params.get("EXTERNAL_MUSIC") != null) {
            musicFile = new File(params.get("EXTERNAL_MUSIC").toString());
        } else {
            String path = getFlavourPath(code, params);
            if (path != null)
                musicFile = new File(path);
        }

        return musicFile;
    }

    /**
     * Requires default_filter_id; marks filter 100 as current, so the next updateFilter reloads if
     * the movie names another.
     */
    private void applyDefaultFilter(HashMap<String, Object> params) {
        currentFilterId = 100;
        filterParams = FilterPresets.getAudioFilterById((int) params.get("default_filter_id"));
        filterId = (int) params.get("default_filter_id");
    }

    /**
     * Takes milliseconds and passes microseconds onward, e.g. 1500 ms becomes 1,500,000. With the
     * video clock, the audio filter is followed only while playing, while track, text and
     * conflicts are checked even when paused; otherwise the seek controller switches and times
     * tracks.
     */
    private void syncPosition(long posMs) {
        if (useVideoClock) {
            if (isPlaying())
                updateFilter(posMs);

            syncTrack(posMs);
            syncText(posMs);
            effectObserver.checkEffectConflict(posMs * 1000);
        } else {
            videoSync.switchTrack(posMs * 1000, syncDelayMs);
            syncVideoClock(posMs * 1000);
            videoSync.seekWithinTrack(posMs * 1000);
        }
    }

    private void setFilterId(HashMap<String, Object> params) {
        filterId = (int) params.get("FILTER_ID");
    }

    private void syncVideoClock(long timeUs) {
        videoSync.updateTrackTiming(timeUs, syncDelayMs);
    }

    /**
     * Opens the audio effect for filterId. When the movie's audio filter at this time differs from
     * currentFilterId, it loads that filter's preset and track and records it, so later calls in
     * the same segment do no more.
     */
    private void updateFilter(long posMs) {
        effectObserver.openAudioEffect(posMs * 1000, filterId, null);

        if (currentFilterId != mediaSource.getAudioFilterIdAt(posMs * 1000)) {
            loadAudioTrack(FilterPresets.getAudioFilterById(mediaSource.getAudioFilterIdAt(posMs * 1000)), mediaSource.getAudioFilterIdAt(posMs * 1000));
            currentFilterId = mediaSource.getAudioFilterIdAt(posMs * 1000);
            filterParams = FilterPresets.getAudioFilterById(currentFilterId);
        }
    }

    /**
     * Opens the video effect for the selected track and stores the movie's video filter, which
     * applyVideoFilter sends at the next frame.
     */
    private void syncTrack(long posMs) {
        effectObserver.openVideoEffect(posMs * 1000, selectedTrack, null);
        videoFilterId = mediaSource.getVideoFilterIdAt(posMs * 1000);
    }

    public void syncText(long posMs) {
        // Applies the audioInfo from the previous call or from selectTextFilter, then fetches this
        // position's value for the next render.
        effectObserver.updateSegment(posMs * 1000, textFilterId, audioInfo);
        overlayMode = mediaSource.getTextFilterIdAt(posMs * 1000);
        audioInfo = mediaSource.getAudioFilterAt(posMs * 1000);
    }

    public int getCurrentFilterId() {
        return currentFilterId;
    }

    public int getSelectedTrack() {
        return selectedTrack;
    }

    /**
     * The video effect of the params last loaded, 500 when they name none.
     */
    public int getVideoEffectId() {
        Object id = currentParams.get("FILTER_VIDEO_EFFECT");
        return id == null ? 500 : (Integer) id;
    }

    @Override
    public void notifyStateChanged() {
        this.syncDelayMs = 300;
        // Called only for its resync; the returned value is dropped.
        getCurrentPosition();
        eventDispatcher.post(eventDispatcher.errorTask, null, null);
    }

    @Override
    public void onMediaPaused() {
        // Same reset and resync as notifyStateChanged, then the paused task is posted.
        this.syncDelayMs = 300;
        getCurrentPosition();
        eventDispatcher.post(eventDispatcher.completeTask, null, null);
    }

    /**
     * Height as displayed: at rotation 90 or 270 the stored width is used, so a 1920x1080 clip
     * rotated 90 gives 1920. Returns 0 if the metadata cannot be read.
     */
    public int getVideoHeight() {
        int height = 0;

        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(mediaSource.getClip(0).getPath());
            String heightStr;
            try {
                if (this.rotation == 90 || this.rotation == 270) {
                    heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    height = Integer.parseInt(heightStr);
                } else {
                    heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    height = Integer.parseInt(heightStr);
                }
            } catch (NumberFormatException e) {
            } finally {
                retriever.release();
            }
        } catch (IllegalArgumentException | IOException e) {
        }

        return height;
    }


    /**
     * Mode 1 selects track 0; any other mode stops external music if loaded and takes filterId
     * from preset 100. Both end with a resync at the current position.
     */
    public void applyMode(int mode) {
        if (mode == 1) {
            this.setTrack(0);
        } else {
            if (externalMusicLoaded) {
                engine.stopPlayback();
                externalMusicLoaded = false;
            }

            this.setFilterId(FilterPresets.getAudioFilterById(100));
        }
        this.getCurrentPosition();
    }

    /**
     * The rotation argument is replaced by what frameProcessor.setRotation returns before it
     * reaches the renderer, which must already exist.
     */
    @Override
    public void onVideoSizeChanged(int width, int height, int rotation) {
        this.frameProcessor.setSize(width, height, rotation);
        rotation = frameProcessor.setRotation(rotation);
        this.renderer.setOrientation(Orientation.fromDegrees(rotation));
        this.eventDispatcher.post(eventDispatcher.sizeTask, width, height);
    }

    /**
     * canvasHeight comes before canvasWidth here but after it in setBounds. The SurfaceTexture
     * wraps the renderer's new texture, so renderFrame's updateTexImage fills it, and a state
     * listener set earlier is attached.
     */
    public void setupRenderer(int x, int y, int canvasHeight, int canvasWidth, int audioFilterId) {
        renderer = new FilterRenderer(videoFilterId, engine.getEngine(), audioFilterId);
        renderer.setListener(stateListener);
        renderer.setOrientation(Orientation.fromDegrees(rotation));
        textureId = renderer.createTexture();
        renderer.setBounds(x, y, canvasWidth, canvasHeight);
        surfaceTexture = new SurfaceTexture(textureId);
    }


    /**
     * Takes effect at the next syncText, which passes these values to updateSegment before
     * replacing audioInfo.
     */
    public void selectTextFilter(int textFilterId, AudioFilter params) {
        this.textFilterId = textFilterId;
        this.audioInfo = params;

    }

    public void setGLView(GLSurfaceView view) {
        glView = view;
    }

    /**
     * Updates both the dispatcher and the field PlayerHandler reports positions to.
     */
    public void setListener(EffectsView pListener) {
        eventDispatcher.setListener(pListener);
        listener = pListener;
    }

    /**
     * Hears the ends of instant actions: onStart for video, onStop for audio, onEnd for text.
     */
    public void setStateListener(RenderListener listener) {
        stateListener = listener;
        if (renderer != null) {
            renderer.setListener(listener);
        }
    }


    /**
     * FILTER_ID and FILTER_TYPE must be present; type 1 selects FILTER_ID as track, type 0 takes
     * it as filterId, and other types only resync.
     */
    public void setFilter(HashMap<String, Object> params) {
        int id = (int) params.get("FILTER_ID");
        switch ((int) params.get("FILTER_TYPE")) {
            case 1:
                this.setTrack(id);
                break;
            case 0:
                this.setFilterId(params);
        }

        this.getCurrentPosition();
    }

    public void setFrameSync(boolean status) {
        useVideoClock = status;
    }

    public boolean seekTo(long position) {
        boolean isSeeked = false;
        long duration = mediaSource.getDuration();

        // Positions are in microseconds; a position past the end is clamped, e.g. 12,000,000 with
        // a 10,000,000 duration seeks to 10,000,000.
        if (position > duration) {
            position = duration;
        }

        // A negative position, or a failed engine.tryAcquire, returns false with nothing changed.
        if (position >= 0) {

            if (engine.tryAcquire()) {
                lastPosition = position;
                this.positionMs.set(position);
                // Filters, tracks and effects are synced to the target in milliseconds before the
                // engine is told; a paused engine also gets seekPosition.
                syncPosition(position / 1000L);

                if (engine.isPaused()) {
                    engine.seekPosition(position, true);
                }

                isSeeked = engine.updatePosition(position);
            }
        }
        return isSeeked;
    }


    /**
     * Mirror of getVideoHeight: at rotation 90 or 270 the stored height is returned.
     */
    public int getVideoWidth() {
        int width = 0;

        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(mediaSource.getClip(0).getPath());
            String widthStr;
            try {
                if (this.rotation == 90 || this.rotation == 270) {
                    widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    width = Integer.parseInt(widthStr);
                } else {
                    widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    width = Integer.parseInt(widthStr);
                }
            } catch (NumberFormatException e) {
            } finally {
                retriever.release();
            }
        } catch (IllegalArgumentException | IOException e) {
        }

        return width;
    }

    public void setTrack(int id) {
        selectedTrack = id;
        // syncPosition picks up the new track through syncTrack at the current position.
        syncPosition(getCurrentPosition());
    }

    @Override
    public void onError(String message) {
        eventDispatcher.post(eventDispatcher.messageTask, message, null);
    }

    @Override
    public void onBufferingChanged(boolean isLoading) {
        eventDispatcher.post(eventDispatcher.stateTask, isLoading, null);
    }

    public boolean loadMedia(HashMap<String, Object> params) {
        // applyMode(1) then applyMode(0) puts the track at 0, stops any external music and resets
        // filterId from preset 100 before the new params apply.
        applyMode(1);
        applyMode(0);

        this.mediaSource.setFlavourId((int) params.get("FLAVOUR_ID"));

        // The effectObserver is reset only when the flavour really changes and the new id is neither
        // 400 nor 0. currentParams must already hold FLAVOUR_ID.
        if ((((Integer) currentParams.get("FLAVOUR_ID")).intValue() != ((Integer) params.get("FLAVOUR_ID")).intValue())
                && (((Integer) params.get("FLAVOUR_ID")).intValue() != 400)
                && (((Integer) params.get("FLAVOUR_ID")).intValue() != 0)) {
            effectObserver.reset();
        }

        // Replaced only after the comparison above; the renderer gets the params on the GL thread
        // and the engine gets them directly.
        currentParams = params;
        glView.queueEvent(new FilterUpdateTask(this, params));
        return engine.setExtraParams(params);
    }

    @Override
    public void onPreviewReady() {

    }

    @Override
    public void onPositionUpdate(long presentationTime) {
        this.positionMs.set(presentationTime);
    }

    @Override
    public void onSetupFailed() {

    }

    @Override
    public void onPauseRequested() {

    }

    @Override
    public void onPauseCompleted() {

    }

    @Override
    public void onPlayerSetUp() {
        eventDispatcher.postDelayed(eventDispatcher.resetTask, null, null, 10L);
    }

    @Override
    public void onStopped(boolean enabled) {

    }

    public boolean isPlaying() {
        return this.engine.isPlaying();
    }

    /**
     * Does nothing while a timer runs; the first tick fires at once, then every 33 ms, about 30
     * per second.
     */
    public void startTimer() {
        if (timer == null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new PositionTickTask(this), 0L, 33L);
        }
    }

    /**
     * Latches the newest decoded frame, then applies the pending video filter and overlay before
     * drawing. When the renderer draws after the frame, the SurfaceTexture matrix goes through
     * unchanged and the rotation is centered into outputMatrix. Otherwise computeMatrix folds the
     * SurfaceTexture matrix into outputMatrix, with the rotation matrix passed second. Before
     * setupRenderer, the NullPointerException is caught and nothing is drawn.
     */
    public void renderFrame() {
        try {
            surfaceTexture.updateTexImage();
            applyVideoFilter();
            applyTextOverlay();
            surfaceTexture.getTransformMatrix(oesMatrix);
            if (renderer.drawsAfterFrame()) {
                frameProcessor.applyRotation(GlUtils.IDENTITY_MATRIX, transformMatrix);
                frameProcessor.computeMatrixCentered(transformMatrix, outputMatrix, true);
                renderer.drawFrameWithTransform(textureId, oesMatrix, outputMatrix);
            } else {
                frameProcessor.applyRotation(GlUtils.IDENTITY_MATRIX, transformMatrix);
                frameProcessor.computeMatrix(oesMatrix, outputMatrix);
                renderer.drawFrameWithTransform(textureId, outputMatrix, transformMatrix);
            }
        } catch (NullPointerException e) {
        }
    }

    public void startPlayback() {
        this.lastPosition = 0;
        // Order matters: the default filter fills filterParams, and the flavour resets track and
        // video filter, before setupPlayer reads them.
        applyDefaultFilter(this.currentParams);
        applyFlavour(this.currentParams, glView);
        resetTextFilters();
        engine.setupPlayer(this.currentParams, renderer, filterParams, surfaceTexture);
    }

    public boolean pausePlayback() {
        // Cancelling the timer first stops the periodic resync.
        cancelTimer();
        return engine.pauseIfPlaying();
    }

    public boolean resumePlayback() {
        startTimer();
        return engine.resumePlayback();
    }

    public boolean releasePlayback() {
        cancelTimer();
        return engine.release();
    }

    @Override
    public void onPlayerPrepared() {
        glView.requestRender();
    }

    @Override
    public void onRestart() {
        eventDispatcher.post(eventDispatcher.endTask, null, null);
    }

    @Override
    public void onPlayerReleased() {
        eventDispatcher.post(eventDispatcher.bufferTask, null, null);
    }

    public Movie getMediaSource() {
        return mediaSource;
    }

    /**
     * Truncates microseconds to milliseconds, e.g. 1,234,567 gives 1234, and resyncs at that time
     * on every call; setFilter, applyMode and the state callbacks call it and drop the result.
     */
    public long getCurrentPosition() {
        long millis = positionMs.get() / 1000;
        syncPosition(millis);
        return millis;
    }


    /**
     * Always pauses. Tracks 1, 0 and 3 also call onStart, onStop and onEnd; any other track only
     * pauses.
     */
    @Override
    public void onEffectConflict(int track) {

        effectConflict = true;
        pausePlayback();
        if (track == 1) {
            if (this.stateListener != null) {
                stateListener.onStart();
            }
        } else if (track == 0) {
            if (this.stateListener != null) {
                stateListener.onStop();
            }
        } else if (track == 3) {
            if (this.stateListener != null) {
                stateListener.onEnd();
            }
        }
    }

    @Override
    public void onPlaybackCompleted() {
        // Makes the next onMediaSeek pause instead of posting resumeTask.
        stopped.set(true);
        this.setTrack(0);
        this.setFilterId(FilterPresets.getAudioFilterById(100));
        this.selectTextFilter(200, null);
        // Duration is in microseconds; the sync at the end, in milliseconds, comes before the
        // rewind to 0.
        long positionMs = mediaSource.getDuration() / 1000L;
        this.syncPosition(positionMs);
        cancelTimer();
        this.seekTo(0L);
        eventDispatcher.post(eventDispatcher.pauseTask, null, null);

        // All three instant-action ends are reported, whatever was running.
        if (stateListener != null) {
            stateListener.onStart();
            stateListener.onStop();
            stateListener.onEnd();
        }
    }

    @Override
    public void onMediaSeek() {
        // compareAndSet consumes the flag, so only the first seek after the end pauses.
        if (stopped.compareAndSet(true, false)) {
            pausePlayback();
        } else {
            eventDispatcher.post(eventDispatcher.resumeTask, null, null);
        }
    }

    /**
     * In microseconds and never below the last seekTo position: after seekTo(5,000,000) with
     * positionMs still 4,900,000, it returns 5,000,000.
     */
    public long getMonotonicPosition() {
        long currentPos = positionMs.get();
        return (currentPos < lastPosition) ? lastPosition : currentPos;
    }

    /**
     * Requires setupRenderer to have run.
     */
    public HashMap<String, Object> getFrameInfo() {
        return renderer.getParams();
    }

    public int getFlavourId() {
        return this.renderer.getFlavourId();
    }

    public int getFilterVideoEffect() {
        return this.renderer.getFilterVideoEffect();
    }

    /**
     * Unlike the flavour and video effect getters, this one tolerates a missing renderer.
     */
    public int getVideoFilterId() {
        return this.renderer == null ? 0 : this.renderer.getVideoFilterId();
    }
}
