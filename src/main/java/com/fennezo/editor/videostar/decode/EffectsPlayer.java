/*
 * Drives preview playback of a Movie: a PlaybackManager decodes into an AudioRenderer through a
 * SurfaceTexture, while this class keeps video, audio and text effect selections and cut edits in
 * step with the playhead. A Timer posts to the main-thread PositionHandler about 30 times a
 * second, which calls getPosition(true) and so syncRenderers. In preview mode that updates effects
 * through EffectObserver; otherwise it opens and moves cuts through CutObserver. Calls must go
 * construct, then initRenderer, then prepare, then play, and filter changes on the GL side are
 * queued to the GL thread with queueEvent. Playback events from the manager are passed to the
 * listener through EventDispatcher.
 */
package com.fennezo.editor.videostar.decode;

import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obnevex.multimedia.EffectConflictListener;
import com.obnevex.multimedia.EffectObserver;
import com.obnevex.multimedia.core.AudioFilter;
import com.obnevex.multimedia.core.Clip;
import com.obnevex.multimedia.core.CutSegment;
import com.obnevex.multimedia.core.EffectFilter2;
import com.obnevex.multimedia.core.Filter2;
import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar.InApp.store.GateKeepClass;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.playback2.CutConflictListener;
import com.fennezo.editor.videostar.playback2.CutObserver;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.EffectCatalog;
import com.fennezo.editor.videostar.encoder.AudioRenderer;
import com.fennezo.editor.videostar.encoder.InstantActionListener;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar.render.Orientation;
import com.fennezo.editor.videostar_framework.decoder.MediaSupportChecker;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

public final class EffectsPlayer implements EffectConflictListener, PlaybackCallback, CutConflictListener {
    private static String logTag = EffectsPlayer.class.getSimpleName();
    /**
     * Main-looper handler that PositionTimerTask posts to, so position polling and effect syncing
     * run on the UI thread.
     */
    public Handler uiHandler = new PositionHandler(this, Looper.getMainLooper());
    final EffectObserver effectObserver;
    final CutObserver cutObserver;
     /**
      * Lower bound for reported positions, so getPosition never returns less than the last seek
      * target.
      */
     private long seekPosition = 0;
    PlaybackCallback eventListener;
    Movie project;
    private final EventDispatcher eventDispatcher;
    private ResolutionCalculator outputConfig;
    private final PlaybackManager playbackManager;
    private boolean drawText = true;
    private Timer positionTimer;
    AudioRenderer renderer;
    private GLSurfaceView glView;
    private SurfaceTexture surfaceTexture;
    private HashMap<String, Object> settings;
    private int rotation;
    private boolean effectConflict = false;
    /**
     * Chooses what syncRenderers updates: effects when true, cuts when false. Both the constructor
     * and prepare set it to false, so it is only on after setPreviewMode(true).
     */
    private boolean previewMode = true;
    private int sliderMode = 300;
    private VideoTransform videoTransform;
    private int textureId;
    /**
     * textureMatrix receives the SurfaceTexture transform. modelMatrix and displayMatrix are
     * filled by VideoTransform in renderFrame.
     */
    private final float[] textureMatrix = new float[16];
    private final float[] displayMatrix = new float[16];
    private final float[] modelMatrix = new float[16];
    private int overlayMode = 200;
    private int textFilterId = 200;
    private AudioFilter textOverlay;
    /**
     * currentFilterId is the selected audio filter and audioFilterId the one last applied;
     * updateAudioFilter compares the applied one with the project's id at the playhead.
     * videoFilterId is the selected video filter and videoEffectId the one last taken from the
     * project.
     */
    private int currentFilterId;
    private int videoFilterId;
    private int videoEffectId;
    private int audioFilterId;
    private boolean audioLoaded;
    private HashMap<String, Object> filterParams;
    private InstantActionListener instantActionListener;

    /**
     * Builds the observers and the playback manager, reads rotation from the first clip, then
     * computes the output size. An invalid project throws InvalidParameterException only after all
     * of this has run.
     */
    public EffectsPlayer(Movie project, HashMap<String, Object> settings, GLSurfaceView glView, PlaybackCallback callback) {
        previewMode = false;
        this.project = project;
        this.glView = glView;
        this.settings = settings;
        effectObserver = new EffectObserver(project, this);
        cutObserver = new CutObserver(project, this);
        playbackManager = new PlaybackManager(project, this);
        this.eventListener = callback;

        try {
            readRotation();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        outputConfig = new ResolutionCalculator();
        // new Handler() binds to the calling thread's Looper, so the player must be constructed on
        // a thread that has one.
        eventDispatcher = new EventDispatcher(new Handler(), callback);

        outputConfig.computeSize(project);
        videoTransform = new VideoTransform(outputConfig.width, outputConfig.height);
        if (!project.isValid()) throw new InvalidParameterException("Unsupported format");
    }

    /**
     * Returns the file's duration in microseconds: the retriever gives milliseconds, so 2500
     * becomes 2500000. Any failure, including a missing or non-numeric value, returns 0, and the
     * retriever is released whenever it was created.
     */
    public static long getDuration(String filePath) {
        long duration = 0;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(filePath);
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                try {
                    duration = Long.parseLong(time) * 1000;
                } catch (NumberFormatException ignored) {
                }
            } finally {
                retriever.release();
            }
        } catch (Exception e) {
        }
        return duration;
    }


    /**
     * Runs on every position poll and explicit refresh. invalidate gates only the audio update, so
     * seekTo (false) refreshes video and text but leaves the audio filter as it is.
     */
    private void syncRenderers(long position, boolean invalidate) {
        if (previewMode) {
            if (invalidate) {
                updateAudioFilter(position);
            }
            updateVideoFilter(position);
            updateTextEffect(position);
            effectObserver.checkEffectConflict(position);
        } else {
            // Cut mode: a cut may be opened at position, the cut is moved there, and then
            // conflicts are checked, each step using the current slider mode.
            cutObserver.tryOpenCut(position, sliderMode);
            updateCutAt(position);
            cutObserver.checkCutConflict(position);
        }
    }

    /**
     * settings must hold FLAVOUR_ID. The flavour filter is applied later on the GL thread by
     * FlavourUpdateTask, which reads the id stored here.
     */
    private void initFlavour(HashMap<String, Object>settings, GLSurfaceView glView) {
        project.setFlavourId((Integer) settings.get("FLAVOUR_ID"));
        videoFilterId = 0;
        videoEffectId = 0;
        glView.queueEvent(new FlavourUpdateTask(this));
    }


    /**
     * True when the checker reports no unsupported reasons for the given types.
     */
    public static boolean isFormatSupported(String filePath, ArrayList<Integer> types) {
        ArrayList<Integer> unsupported = MediaSupportChecker.getUnsupportedReasons(filePath, null, types);
        return unsupported.isEmpty();
    }

    /**
     * Switches the audio track for filterId and returns whether the manager accepted the new
     * settings. When filterId is in AppUtils.EFFECT_IDS, the file at FLAVOUR_AUDIO_PATH is added
     * as a clip. If the filter is also gated as owned, the effect is closed at the earliest of the
     * file's end, the movie's end and the next audio effect. A missing file is logged, and the
     * flush and applySettings still run.
     */
    private boolean applyAudioTrack(HashMap<String, Object> settings, int filterId) {
        boolean iaOwned = false;
        boolean filterChanged = false;

        // Look the new filter up in the effect list; note whether the current one was listed before it
        for (int id: AppUtils.EFFECT_IDS) {
            if (filterId == id) {
                iaOwned = true;
                break;
            } else if (audioFilterId == id) {
                filterChanged = true;
            }
        }
        // Example: with EFFECT_IDS {5, 7} and audioFilterId 5, filterId 7 sets filterChanged
        // before it matches, so the old clip is removed. filterId 5 matches first and breaks, so
        // the old clip is kept.
        if (filterChanged) {
            playbackManager.removeAudioClip();
        }
        if (iaOwned) {
            try {
                File file = new File((String) settings.get("FLAVOUR_AUDIO_PATH"));
                if (!file.exists()) throw new IOException(file.getAbsolutePath() + " not exists");
                long position = getPosition(false);

                if (GateKeepClass.getInstance(DZDazzleApplication.getAppContext()).isAudioIAOwned(filterId)) {
                    // Example: a 4 s file at position 10 s gives an end of 14 s. That end is
                    // capped at the movie duration and pulled back to the start of the next audio
                    // effect if one begins before it.
                    long duration = EffectsPlayer.getDuration(file.getAbsolutePath()) + position;
                    if (duration >= project.getDuration()) {
                        duration = project.getDuration();
                    }

                    long start = project.findNextAudioEffect(position, duration);
                    duration = start > -1 ? start : duration;

                    closeAudioEffect(duration);
                    if (instantActionListener != null) {
                        instantActionListener.onEndOfAudioInstantAction();
                    }
                    effectObserver.checkEffectConflict(duration);
                }

                playbackManager.addAudioClip(file);
                // Lets removeFilter(0) remove this clip later.
                audioLoaded = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The renderer's queued audio is dropped on every call, whether or not a clip was added.
        if (renderer != null) {
            renderer.flush();
        }
        return playbackManager.applySettings(settings);
    }

    public static ArrayList<Integer> getUnsupportedFormats(String filePath, ArrayList<Integer> types) {
        return MediaSupportChecker.getUnsupportedReasons(filePath, null, types);
    }

    /**
     * settings must hold default_filter_id. filterParams keeps its parameters for setupPlayer, and
     * audioFilterId is reset to 100 so the first sync compares against the project.
     */
    private void applyDefaultFilter(HashMap<String, Object>settings) {
        audioFilterId = 100;
        filterParams = EffectCatalog.getAudioFilterById((Integer) settings.get("default_filter_id"));
        currentFilterId = (Integer) settings.get("default_filter_id");
    }

    private void updateFilterId(HashMap<String, Object>settings) {
        currentFilterId = (Integer) settings.get("FILTER_ID");
    }

    private void updateCutAt(long stamp) {
        cutObserver.setCutAt(stamp, sliderMode);
    }

    /**
     * Reconciles the audio filter with the playhead. The first branch covers a selection that is
     * not gated as owned, in preview mode. If the project has a non-100 filter at stamp outside
     * any audio effect segment, the selection resets to 100 and playback pauses; otherwise the
     * selection is applied directly, after closing any open segment. Whenever that direct apply
     * did not happen, an audio effect is opened for the selection. In preview mode the project's
     * filter at stamp is then loaded if it differs from the applied one.
     */
    private void updateAudioFilter(long stamp) {
        boolean applied = false;
        if (!GateKeepClass.getInstance(DZDazzleApplication.getAppContext()).isAudioIAOwned(currentFilterId) && previewMode) {
            boolean isSegment = project.findAudioEffect(stamp) != null;
            if (project.getAudioFilterIdAt(stamp) != 100 && !isSegment) {
                currentFilterId = 100;
                audioFilterId = 100;
                // The timer is stopped only when pause() returns true.
                if (playbackManager.pause()) {
                    stopPositionTimer();
                }
                if (instantActionListener != null) {
                    instantActionListener.onEndOfAudioInstantAction();
                }
            } else {
                if (isSegment) effectObserver.closeAudioEffect(stamp);
                HashMap<String, Object> settings = EffectCatalog.getAudioFilterById(currentFilterId);
                audioFilterId = currentFilterId; //Applying first from selection
                playbackManager.applySettings(settings);
                applied = true;
            }
        }
        if (!applied) {
            String color = EffectCatalog.getAlphaColor(DZDazzleApplication.getRandomAudioColor());
            effectObserver.openAudioEffect(stamp, currentFilterId, color);
            if (audioFilterId != project.getAudioFilterIdAt(stamp)) {
                HashMap<String, Object> settings = EffectCatalog.getAudioFilterById(project.getAudioFilterIdAt(stamp));
                if (previewMode) {
                    applyAudioTrack(settings, project.getAudioFilterIdAt(stamp));
                    audioFilterId = project.getAudioFilterIdAt(stamp); //Applying from project
                    filterParams = EffectCatalog.getAudioFilterById(audioFilterId);
                }
            }
        }
    }

    /**
     * A video selection that is not gated as owned goes straight to the manager on every call. An
     * owned one opens a video effect at stamp and, in preview mode, follows the project's video
     * filter id there. Ids 50 and 49 map to speed modes 0 and 2, and any other id maps to 1.
     */
    private void updateVideoFilter(long stamp) {
        // The id-to-speed-mode mapping here is repeated below for videoEffectId; keep both in step.
        if (!GateKeepClass.getInstance(DZDazzleApplication.getAppContext()).isVideoIAOwned(videoFilterId)) {
            playbackManager.setSpeedEffect(videoFilterId);
            if (videoFilterId == 50) {
                playbackManager.setSpeedMode(0);
            } else if (videoFilterId == 49) {
                playbackManager.setSpeedMode(2);
            } else {
                playbackManager.setSpeedMode(1);
            }
        } else {
            String color = EffectCatalog.getAlphaColor(DZDazzleApplication.getRandomColor());
            effectObserver.openVideoEffect(stamp, videoFilterId, color);
            if (previewMode) {
                int newId = project.getVideoFilterIdAt(stamp);
                // Speed mode and effect are set only when the project's id at stamp changes, not on
                // every tick.
                if (newId != videoEffectId) {
                    videoEffectId = newId;
                    if (videoEffectId == 50) {
                        playbackManager.setSpeedMode(0);
                    } else if (videoEffectId == 49) {
                        playbackManager.setSpeedMode(2);
                    } else {
                        playbackManager.setSpeedMode(1);
                    }
                    playbackManager.setSpeedEffect(videoEffectId);
                }
            }
        }
    }

    /**
     * The timer is dropped after cancel because a cancelled Timer cannot take new tasks, so
     * startTimer must create a fresh one.
     */
    private void stopPositionTimer() {
        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
        }
    }

    /**
     * Rotation comes from the media at position 0. A missing or non-numeric value leaves rotation
     * unchanged, and the retriever is released in every case. A movie without a clip at 0 keeps
     * it unchanged too.
     */
    private void readRotation() {
        if (project.getClipAt(0L) == null)
            return;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(project.getClipAt(0L).getPath());
                rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            } catch (NumberFormatException | NullPointerException e) {
                e.printStackTrace();
            } finally {
                retriever.release();
            }
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            e.printStackTrace();
        }
    }

    private void resetTextFilter() {
        textFilterId = overlayMode = 200;
    }

    /**
     * Called for each frame from renderFrame and does nothing before initRenderer. A selection not
     * gated as owned is applied to the renderer, unless the project has a non-zero video filter at
     * the playhead outside any effect segment; in that case playback pauses instead. Otherwise the
     * project's videoEffectId is applied. If the renderer then reports a positive effect duration,
     * the effect is closed at position plus that duration, capped at the movie's end and at the
     * next video effect.
     */
    private void updateVideoRenderer() {
        boolean proceed = true;
        if (renderer != null) {
            if (!GateKeepClass.getInstance(DZDazzleApplication.getAppContext()).isVideoIAOwned(videoFilterId)) {
                long currentPosition = getCurrentPosition();
                boolean isSegment = project.findVideoEffect(currentPosition) != null;
                if (project.getVideoFilterIdAt(currentPosition) != 0 && !isSegment) {
                    if (playbackManager.pause()) {
                        stopPositionTimer();
                    }
                    if (instantActionListener != null) {
                        instantActionListener.onEndOfVideoInstantAction();
                    }
                    proceed = false;
                } else {
                    if (isSegment) {
                        effectObserver.closeVideoEffect(currentPosition);
                        videoEffectId = 0;
                    }
                    renderer.applyVideoId(videoFilterId);
                    renderer.setSpeedMode(videoFilterId);
                }
            } else {
                proceed = false;
            }
            if (!proceed) {
                boolean applied = renderer.applyVideoId(videoEffectId);
                renderer.setSpeedMode(videoEffectId);
                if (applied) {
                    long duration = renderer.getEffectDuration();
                    if (duration > 0) {
                        final long currentPosition = getPosition(false);
                        // Example: position 3 s plus a 2 s effect closes at 5 s, unless the movie
                        // ends or another video effect starts first.
                        duration = currentPosition + duration;
                        if (duration >= project.getDuration()) {
                            duration = project.getDuration();
                        }

                        long start = project.findNextVideoEffect(currentPosition, duration);
                        duration = start > -1 ? start : duration;

                        closeVideoEffect(duration);
                        if (instantActionListener != null) {
                            instantActionListener.onEndOfVideoInstantAction();
                        }
                        effectObserver.checkEffectConflict(duration);
                    }
                }
            }
        }
    }

    /**
     * Skipped before initRenderer and while drawText is off.
     */
    private void applyTextOverlay() {
        if (renderer != null && drawText) {
            renderer.setVideoScale(overlayMode);
            renderer.setAudioFilter(textOverlay);
        }
    }

    public int getOutputWidth() {
        return outputConfig.width;
    }

    /**
     * Mode 1 clears only the video selection. Any other mode removes a loaded audio clip and
     * selects filter 100. Both end with a full resync, so the change takes effect at the playhead.
     */
    public void removeFilter(int mode) {
        if (mode == 1) {
            setVideoFilterId(0);
        } else {
            if (audioLoaded) {
                playbackManager.removeAudioClip();
                audioLoaded = false;
            }
            // updateFilterId reads FILTER_ID, so the catalog entry for 100 must carry that key.
            updateFilterId(EffectCatalog.getAudioFilterById(100));
        }
        getPosition(true);
    }


    /**
     * setSize takes height first. Orientation comes from the rotation field. Must run before
     * prepare and renderFrame.
     */
    public void initRenderer(int width, int height, int filterId) {
        renderer = new AudioRenderer(videoEffectId, playbackManager.getEngine(), filterId);
        renderer.setInstantActionListener(instantActionListener);
        renderer.setOrientation(Orientation.fromDegrees(rotation));
        textureId = renderer.createTexture();
        renderer.setSize(height, width);
        // The SurfaceTexture wraps the renderer's texture. renderFrame latches frames from it, and
        // prepare hands it to setupPlayer.
        surfaceTexture = new SurfaceTexture(textureId);
    }

    /**
     * The first argument is stored as textFilterId.
     */
    public void selectTextFilter(int filterId, AudioFilter overlay) {
        textFilterId = filterId;
        textOverlay = overlay;
        // Resyncs without invalidate, so the audio filter is left alone.
        syncRenderers(getCurrentPosition(), false);
    }

    /**
     * Ends the text selection (200) and gives the overlay to the observer as a segment at
     * position.
     */
    public void closeTextEffect(long position, AudioFilter overlay) {
        textFilterId = 200;
        effectObserver.applySegment(position, overlay);
    }


    /**
     * Replaces every cut. Each segment goes to the clip at its start time, and a segment with no
     * clip there is logged and dropped.
     */
    public void updateCutTracks(ArrayList<CutSegment> cutSegments) {
        project.clearCuts();
        for (CutSegment seg : cutSegments) {
            long ts = seg.getStartTime();
            Clip clip = project.getClipAt(ts);
            if (clip != null) {
                clip.addSegment(seg);
            } else {
                Log.e(logTag, "updateCutTrack: invalid cutSegment handle this");
            }
        }
    }

    /**
     * Rebuilds the effect track by pairing videoEffects and audioEffects by index. audioEffects
     * needs at least as many entries, and each video effect must be an EffectFilter2 with a clip
     * at its start time.
     */
    public void replaceEffects(ArrayList<Filter2> videoEffects, ArrayList<AudioFilter> audioEffects) {
        project.clearEffects();
        int index = 0;
        for (Filter2 effectFilter : videoEffects) {
            long ts = effectFilter.getStartTime();
            Clip clip = project.getClipAt(ts);
            ((EffectFilter2) effectFilter).setAudioFilter(audioEffects.get(index));
            clip.getTextFilters().add(effectFilter);
            index++;
        }
    }


    /**
     * FILTER_ID and FILTER_TYPE must be present. The order matters: type 0 clears the video filter
     * before taking the new filter id, and type 1 sets the video filter before removeFilter(0)
     * resets the filter id. Other types only resync.
     */
    public void applyFilter(HashMap<String, Object> settings) {
        int filterId = (Integer) settings.get("FILTER_ID");
        switch (((Integer) settings.get("FILTER_TYPE"))) {
            case 0:
                removeFilter(1);
                updateFilterId(settings);
                break;
            case 1:
                setVideoFilterId(filterId);
                removeFilter(0);
                break;
            default:
                break;
        }
        getPosition(true);
    }

    public void setPreviewMode(boolean set) {
        previewMode = set;
    }

     /**
      * Clamps pos to the range 0 to duration, so -5 becomes 0 and duration + 1 becomes duration.
      * If the manager refuses to start a seek, MEDIA_SEEK is still dispatched and false is
      * returned. While paused, effects are resynced and the frame is scrubbed before the seek
      * itself.
      */
     public boolean seekTo(long pos) {

        boolean result;
        if (!playbackManager.tryStartSeek()) {
            eventDispatcher.dispatch(eventDispatcher.MEDIA_SEEK, null, null);
            Log.w(logTag, "seekTo: failed");
            result = false;
        } else {
            pos = Math.min(pos, project.getDuration());
            pos = Math.max(pos, 0);
            // Stored before the seek, so getPosition reports at least the target while the engine
            // reaches it.
            seekPosition = pos;


            playbackManager.setPosition(seekPosition);
            if (playbackManager.isPaused()) {
                syncRenderers(pos, false);
                playbackManager.scrubTo(pos);
            }

            result = playbackManager.seekTo(pos);
        }
        return result;

    }


    /**
     * Clears both selections and stores the flavour. The effect observer is reset only for a new
     * project whose flavour is neither 400 nor 0. The GL filter update is queued to the GL thread,
     * and the result is the manager's updateSettings value.
     */
    public boolean loadFlavour(HashMap<String, Object> settings, boolean newProject) {
        removeFilter(1);
        removeFilter(0);
        project.setFlavourId((Integer) settings.get("FLAVOUR_ID"));
        if (((Integer)settings.get("FLAVOUR_ID") != 400) && ((Integer)settings.get("FLAVOUR_ID") != 0)) {
            if (newProject) effectObserver.reset();
        }
        this.settings = settings;
        glView.queueEvent(new FilterUpdateTask(this, settings));
        return playbackManager.updateSettings(settings);
    }

    public int getOutputHeight() {
        return outputConfig.height;
    }

    public void setMixFactor(int factor) {
        playbackManager.setMixFactor(factor);
    }

    public void updateTextEffect(long stamp) {
        long position = stamp;
        effectObserver.updateSegment(position, textFilterId, textOverlay);
        // Only preview mode refreshes overlay mode and overlay for the next update.
        if (previewMode) {
            overlayMode = project.getTextFilterIdAt(position);
            textOverlay = project.getAudioFilterAt(position);
        }
    }

    /**
     * Requires initRenderer first. The flag is passed on as the renderer's paused state.
     */
    public void setTextMode(boolean textMode) {
        renderer.setPaused(textMode);
    }

    public boolean canApplyCuts(ArrayList<CutSegment> cutSegments) {
        return project.validateCuts(cutSegments);
    }
    
    /**
     * Returns the slider to 300 and resyncs before notifying the listener.
     */
    @Override
    public void blockCutSlider() {
        sliderMode = 300;
        getPosition(true);
        eventDispatcher.dispatch(eventDispatcher.BLOCK_CUT_SLIDER, null, null);
    }

    public void setVideoFilterId(int videoFilterId) {
        this.videoFilterId = videoFilterId;
    }

    public void dropOpenTextEffect(long position) {
        effectObserver.closeEffectAt(position);
    }

    public void setRendererEnabled(boolean enabled) {
        renderer.setEnabled(enabled);
    }

    public boolean isPlaying() {
        return playbackManager.isPlaying();
    }
    
    public boolean isPaused() {
        return playbackManager.isPaused();
    }

    public void setDrawText(boolean drawText) {
        this.drawText = drawText;
    }


    public void closeVideoEffect(long position) {
        videoFilterId = 0;
        effectObserver.closeVideoEffect(position);
    }

    /**
     * Example: an engine at 900 after a seek to 1000 reports 1000, and once it passes 1000 the
     * engine value is used. seekPosition changes only in seekTo and prepare, so it stays the floor
     * until the next of those.
     */
    public long getPosition(boolean syncRenderer) {
        long rawPosition = playbackManager.getPosition();
        if (rawPosition < seekPosition) {
            rawPosition = seekPosition;
        }

        if (syncRenderer) {
            syncRenderers(rawPosition, true);
        }

        return rawPosition;
    }


    /**
     * Latches the newest decoded frame, refreshes the video effect and text overlay, then draws.
     * Flipped output uses the SurfaceTexture matrix as given with a flipped display transform;
     * otherwise the texture matrix is transformed and the model matrix is passed. A
     * NullPointerException, as before initRenderer or after release, is logged and the frame is
     * skipped.
     */
    public void renderFrame() {
        try {
            surfaceTexture.updateTexImage();
            updateVideoRenderer();
            applyTextOverlay();
            surfaceTexture.getTransformMatrix(textureMatrix);

            if (renderer.isFlipped()) {
                videoTransform.applyRotation(GlUtils.IDENTITY_MATRIX, modelMatrix);
                videoTransform.applyFlippedTransform(modelMatrix, displayMatrix, true);
                renderer.drawFrame(textureId, textureMatrix, displayMatrix);
            } else {
                videoTransform.applyRotation(GlUtils.IDENTITY_MATRIX, modelMatrix);
                videoTransform.applyTransform(textureMatrix, displayMatrix);
                renderer.drawFrame(textureId, displayMatrix, modelMatrix);
            }
        }catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the audio filter selection and closes the audio effect at position.
     */
    public void closeAudioEffect(long position) {
        currentFilterId = 100;
        effectObserver.closeAudioEffect(position);
    }

    /**
     * Needs settings holding default_filter_id and FLAVOUR_ID, and needs initRenderer first.
     * Resets preview mode and the seek floor, loads the default audio filter whose parameters go
     * to setupPlayer, queues the flavour filter and resets text before playback is set up.
     */
    public void prepare() {
        if (!project.isValid()) {
            Log.e(logTag, "DZEffectsPlayer: invalid movie");
            throw new InvalidParameterException("Unsupported movie");
        }
        previewMode = false;
        seekPosition = 0;

        applyDefaultFilter(settings);
        initFlavour(settings, glView);

        resetTextFilter();
        renderer.prepare();
        playbackManager.setupPlayer(settings, renderer, filterParams, surfaceTexture);
    }


    /**
     * Closes the cut at the engine's raw position, not the position raised to the seek floor, and
     * returns the slider to 300.
     */
    public void closeOpenCut(long startOffset) {
        long position = playbackManager.getPosition();
        sliderMode = 300;
        cutObserver.closeCutAt(position);
    }

 
    public boolean pause() {
        stopPositionTimer();
        return playbackManager.pause();
    }

    
    /**
     * Starts polling and resyncs with invalidate before resuming, so effects at the start position
     * are applied before playback.
     */
    public boolean play() {
        startTimer();
        getPosition(true);
        return playbackManager.resume();
    }

    /**
     * Releases the engine; onPlayerReleased follows.
     */
    public boolean stop() {
        stopPositionTimer();
        return playbackManager.stop();
    }

    /**
     * Stops polling, detaches the listeners, and frees the SurfaceTexture and renderer. The
     * playback manager is not touched here; stop() is what reaches the engine.
     */
    public void release() {
        stopPositionTimer();
        instantActionListener = null;
        if (eventDispatcher != null) {
            eventDispatcher.release();
        }

        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }

        if (renderer != null) {
            renderer.setInstantActionListener(null);
            renderer.release();
            renderer.setEnabled(false);
            renderer = null;
        }
        glView = null;
        filterParams = null;
        surfaceTexture = null;
        settings = null;
        textOverlay = null;
    }
    
    /**
     * Returns the applied ids to 0, 100 and 200 and resets the renderer. It then runs the
     * preview-mode update sequence at the engine's raw position, whatever previewMode is.
     */
    public void reset() {
        long position = playbackManager.getPosition();
        videoEffectId = 0;
        audioFilterId = 100;
        overlayMode = 200;
        textOverlay = null;
        renderer.reset();
        updateAudioFilter(position);
        updateVideoFilter(position);
        updateTextEffect(position);
        effectObserver.checkEffectConflict(position);
    }

    public ArrayList<AudioFilter> getAudioFilters() {
        return project.getAudioFilters();
    }
    
    /**
     * A copy of the movie's effect track.
     */
    public ArrayList<Filter2> getEffects() {
        return new ArrayList<Filter2>(project.getEffects());
    }

    /**
     * Does nothing while a timer exists. The period 1000/30 is integer division, so 33 ms, and the
     * first tick is immediate. Each tick only posts a message, so the work runs on the main
     * thread.
     */
    public void startTimer() {
        if (positionTimer == null) {
            positionTimer = new Timer();
            positionTimer.scheduleAtFixedRate(new PositionTimerTask(this), 0, 1000/30);
        }
    }

    public void refresh() {
        getPosition(true);
    }


    @Override
    public void onBufferingStateChanged(boolean active) {
        eventDispatcher.dispatch(eventDispatcher.BUFFERING_STATE, active, null);

    }


   

    @Override
    public void willPlayerLoad(boolean start) {
    }

    @Override
    public void onPlayerSetUp() {
        eventDispatcher.dispatch(eventDispatcher.PLAYER_SETUP, null, null, 10);
    }

   

    @Override
    public void onPlayerReleased() {
        eventDispatcher.dispatch(eventDispatcher.PLAYER_RELEASED, null, null, 20);

    }

   

    @Override
    public void didPlayerLoad() {
    }

    @Override
    public void onPlayerRestart() {
        eventDispatcher.dispatch(eventDispatcher.PLAYER_RESTART, null, null);
    }

    @Override
    public void didPlayerLoadWithError() {
    }

    @Override
    public void willPlayerPause() {
    }

    @Override
    public void didPlayerPause() {
    }

    @Override
    public void onMediaPaused() {
        eventDispatcher.dispatch(eventDispatcher.MEDIA_PAUSED, null, null);
    }

    @Override
    public void onMediaSeek() {
        eventDispatcher.dispatch(eventDispatcher.MEDIA_SEEK, null, null);
    }

    @Override
    public void onErrorFromDecoder(String errorMessage) {
        eventDispatcher.dispatch(eventDispatcher.DECODER_ERROR, errorMessage, null);
    }

    /**
     * Requires initRenderer first. The degrees returned by the transform set the renderer
     * orientation, and then width and height go to the listener.
     */
    @Override
    public void onVideoResolutionChanged(int width, int height, int rotation) {
        videoTransform.setSize(width, height, rotation);
        int degrees = videoTransform.setRotation(rotation);
        renderer.setOrientation(Orientation.fromDegrees(degrees), videoTransform.getRotation());
        eventDispatcher.dispatch(eventDispatcher.RESOLUTION_CHANGED, width, height);
    }

    

    /**
     * Pauses and ends the matching instant action: video for mode 1, audio for 0 and text for 3.
     * Any other mode only pauses.
     */
    @Override
    public void onEffectConflict(int mode) {
        effectConflict = true;
        pause();
        if (mode == 1) {
            if (instantActionListener != null) {
                instantActionListener.onEndOfVideoInstantAction();
            }
        } else if (mode == 0) {
            if (instantActionListener != null) {
                instantActionListener.onEndOfAudioInstantAction();
            }
        } else if (mode == 3) {
            if (instantActionListener != null) {
                instantActionListener.onEndOfTextInstantAction();
            }
        }
    }

    @Override
    public void onUpdatePosition(long ms) {
    }

    /**
     * Clears the video, audio and text selections and the slider, then runs a final sync at the
     * movie's end in whichever mode is active. The cut-conflict path then resyncs and dispatches
     * CUT_CONFLICT before polling stops, all three instant actions end and EOS is dispatched.
     */
    @Override
    public void onEosReached() {
        setVideoFilterId(0);
        updateFilterId(EffectCatalog.getAudioFilterById(100));
        selectTextFilter(200, null);
        resetSlider();
        long position = project.getDuration();
        if (previewMode) {
            updateAudioFilter(position);
            updateVideoFilter(position);
            updateTextEffect(position);
            effectObserver.checkEffectConflict(position);
        } else {
            cutObserver.tryOpenCut(position, sliderMode);
            updateCutAt(position);
            cutObserver.checkCutConflict(position);
        }

        onCutConflict();
        stopPositionTimer();
        if (instantActionListener != null) {
            instantActionListener.onEndOfVideoInstantAction();
            instantActionListener.onEndOfAudioInstantAction();
            instantActionListener.onEndOfTextInstantAction();
        }
        this.eventDispatcher.dispatch(this.eventDispatcher.EOS, null, null);
    }

    /**
     * Requests a redraw of the GL view for the newly available frame.
     */
    @Override
    public void onSyncFrameAvailable() {
        this.glView.requestRender();
    }

    @Override
    public void onCutConflict() {
        sliderMode = 300;
        getPosition(true);
        eventDispatcher.dispatch(eventDispatcher.CUT_CONFLICT, null, null);
    }

    public long getCurrentPosition() {
        return getPosition(false);
    }

 
    /**
     * sliderMode reaches the cut observer on every sync. 301 holds until blockCutSlider,
     * onCutConflict, closeOpenCut, resetSlider or end of stream sets 300.
     */
    public void enterEditMode() {
        sliderMode = 301;
        getPosition(true);
    }

   
    public void resetSlider() {
        sliderMode = 300;
    }

    /**
     * Closes both effects at the engine's raw position. This also resets videoFilterId to 0 and
     * currentFilterId to 100.
     */
    public void closeOpenEffects() {
        long position = playbackManager.getPosition();
        closeVideoEffect(position);
        closeAudioEffect(position);
    }

    
    public ArrayList<CutSegment> getCutSegments() {
        return project.getCuts();
    }

    /**
     * Updates both the dispatcher's target and eventListener, which PositionHandler calls
     * directly.
     */
    public void setStateListener(PlaybackCallback listener) {
        eventDispatcher.setListener(listener);
        eventListener = listener;
    }

    /**
     * Also passed to an existing renderer; initRenderer hands it to a renderer created later.
     */
    public void setInstantActionListener(InstantActionListener instantActionListener) {
        this.instantActionListener = instantActionListener;
        if (renderer != null) {
            renderer.setInstantActionListener(instantActionListener);
        }
    }

    /**
     * Only this reference changes. The observers and playback manager built in the constructor are
     * not given the new movie.
     */
    public void setProject(Movie project) {
        this.project = project;
    }

    public void setGLView(GLSurfaceView glView) {
        this.glView = glView;
    }
}
