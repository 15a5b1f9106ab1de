/*
 * Fragment player for one video file. loadMovie checks the path and stores it in the arguments,
 * and onAttach builds a single-clip Movie from it. The MoviePlayer methods then map theme, filter,
 * audio, speed, sticker and frame enum values to numeric codes, ask an EventRouter whether the
 * change applies, and push preset maps or track ids to the underlying player. The failed flag is
 * set by a bad path, an unsupported file or a setup failure, and it makes the guarded calls throw
 * ErrorCodeException code 0. Superclass playback callbacks are forwarded to the
 * MoviePlayerListener, and once the preview is ready a Timer reports position every second.
 */
package com.fennezo.editor.videostar_framework.player;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnevex.multimedia.core.Clip;
import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar_framework.media.MediaController;
import com.fennezo.editor.videostar_framework.api.MoviePlayer;
import com.fennezo.editor.videostar_framework.api.MoviePlayerListener;
import com.fennezo.editor.videostar_framework.api.ProgressListener;
import com.fennezo.editor.videostar_framework.playback.PlaybackController;
import com.fennezo.editor.videostar_framework.decoder.MediaSupportChecker;
import com.fennezo.editor.videostar_framework.exception.ErrorCodeException;
import com.fennezo.editor.videostar_framework.event.EventRouter;
import com.fennezo.editor.videostar_framework.switchmap.EffectCodeMapper;
import com.fennezo.editor.videostar_framework.types.AudioClip;
import com.fennezo.editor.videostar_framework.types.AudioEffect;
import com.fennezo.editor.videostar_framework.types.EffectFilter;
import com.fennezo.editor.videostar_framework.types.Filter2;
import com.fennezo.editor.videostar_framework.types.FrameEffect;
import com.fennezo.editor.videostar_framework.types.SpeedEffect;
import com.fennezo.editor.videostar_framework.types.StickerType;
import com.fennezo.editor.videostar_framework.types.ThemeType;
import com.fennezo.editor.videostar_framework.util.FilterPresets;
import com.fennezo.editor.videostar_framework.util.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment that plays a single movie file built from a {@link Movie} and a
 * {@link Clip}. It exposes theme, filter, audio, speed and overlay controls
 * through {@link MoviePlayer} and reports events to the registered player and
 * progress listeners.
 */
public class PlayerFragment extends EffectsPlayerFragment implements MoviePlayer {
    private static final String TAG = PlayerFragment.class.getSimpleName();

    /**
     * Audio filter presets with FILTER_TYPE 0, filled in onCreateView. setAudioClip,
     * setAudioEffect, setSpeed and setTheme search this list by FILTER_ID. onDestroy sets it to
     * null.
     */
    private ArrayList<HashMap<String, Object>> filterList = new ArrayList<>();
    /**
     * Holds the last value passed to loadMusic under CURRENT_MUSIC.
     */
    private HashMap<String, Object> pendingParams = new HashMap<>();

    private MoviePlayerListener playerListener;
    /**
     * Package-private so that both timer tasks can read it from the timer thread.
     */
    ProgressListener progressListener;

    /**
     * effectProvider and effectValidator are created in onCreate and set to null in onDestroy.
     * Every effect setter and getter dereferences them, so those calls belong between the two
     * callbacks.
     */
    private EffectCodeMapper effectProvider;
    private EventRouter effectValidator;
    /**
     * At most one timer is kept. Each place that starts a timer first cancels and drops the old
     * one.
     */
    private Timer progressTimer;

    /**
     * Set true after setExternalMusic loads music, and false after a null uri or
     * stopExternalMusic.
     */
    private boolean usingExternalMusic = false;
    /**
     * Set by onPreviewReady. Until then setProgressListener only stores the listener.
     */
    private boolean previewReady = false;

    /**
     * Read by PlaybackProgressTask to skip ticks and by onMediaPaused to reissue a seek.
     * onMediaSeek clears it.
     */
    boolean seeking = false;
    /**
     * Target passed to seekTo from onMediaPaused. It is narrowed to int there.
     */
    private long seekPosition = -1L;


    /**
     * Integer division truncates, so a position of 2999 reports 2.
     */
    final long getPositionSeconds() {
        return getPosition() / 1000L;
    }

    private HashMap<String, Object> getPlayerParams() {
        return player.getMediaInfo();
    }

    /**
     * These index getters fall back to fixed codes when player is null. Otherwise they read the
     * player's current ids, which effectProvider maps back to enum values.
     */
    private int getThemeIndex() {
        return player == null ? 0 : player.getThemeId();
    }

    private int getVideoEffectIndex() {
        return player == null ? 500 : player.getVideoEffectId();
    }

    private int getOverlayIndex() {
        return player == null ? 0 : player.getOverlayId();
    }

    /**
     * The audio clip, audio effect and speed lookups all read this one current filter id.
     */
    private int getAudioEffectIndex() {
        return player == null ? 100 : player.getCurrentFilterId();
    }

    /**
     * The music goes into pendingParams and, with the seek value, into the player params. Null is
     * passed through unchanged, which stopExternalMusic relies on. Throws code 0 once failed.
     */
    private void loadMusic(Object music, int seekValue) {
        if (failed) {
            throw new ErrorCodeException(0);
        }

        // The seek value is stored with the music in the params map returned by getMediaInfo, and
        // that map is then applied.
        pendingParams.put("CURRENT_MUSIC", music);
        HashMap<String, Object> hashMap = getPlayerParams();
        hashMap.put("EXTERNAL_MUSIC", music);
        hashMap.put("SEEK_VALUE", seekValue);
        applyParams(hashMap);
    }

    /**
     * Maps a theme to the additional effect it applies.
     *
     * @param theme the theme which is active, used by setTheme(ThemeType)
     * @return the matching effect, or null if the theme has none
     */
    private Object themeToEffect(ThemeType theme) {
        Object effect = null;
        // A null theme makes this enum switch throw NullPointerException. Themes not listed leave
        // effect as null.
        switch (theme) {
            case VZChaplinTheme:
                effect = SpeedEffect.VZFastForward;
                break;

            case VZFunnyTalkTheme:
                effect = AudioEffect.VZChipmunkAudioEffect;
                break;

            case VZHauntedTheme:
                effect = SpeedEffect.VZSlowMotion;
                break;
        }
        return effect;
    }

    // ------------------------------------------------------------ //
    // ----------------------- Various Listeners ------------------ //
    // ------------------------------------------------------------ //


    @Override
    public void setPlayerListener(MoviePlayerListener moviePlayerListener) {
        this.playerListener = moviePlayerListener;
        // A listener registered after a failed load is told at once. It gets the stored load
        // error, or VZUnknownError if none was recorded.
        if (failed && this.playerListener != null) {
            if (loadError != null) {
                playerListener.moviePlayerLoadFailedWithError(loadError);
            } else {
                playerListener.moviePlayerLoadFailedWithError(EffectFilter.VZUnknownError);
            }
        }
    }

    @Override
    public void setProgressListener(ProgressListener progressListener) {
        if (failed) {
            throw new ErrorCodeException(0);
        }

        this.progressListener = progressListener;

        // Until onPreviewReady marks playback ready, only the listener is stored and the timer
        // starts later. Passing null leaves a running timer in place, but its task skips a null
        // listener.
        if (!previewReady || progressListener == null) {
            return;
        }

        // Cancelling the previous timer keeps a second one from reporting in parallel. A cancelled
        // Timer cannot be scheduled again, so a new one is created.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }

        TimerTask progressUpdateTask = new ProgressUpdateTask(this);
        progressTimer = new Timer();
        // The first tick runs at once, then one tick runs every 1000 ms. Unlike the task that
        // onPreviewReady starts, this one keeps reporting during a seek.
        progressTimer.scheduleAtFixedRate(progressUpdateTask, 0, 1000);
    }

    @Override
    public void clearProgressListener() {
        this.progressListener = null;
        // Dropping the timer reference lets the next setProgressListener or onPreviewReady start a
        // fresh one.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }
    }



    @Override
    public void loadMovie(String str) {
        // A missing path or file marks the fragment failed, so every guarded call afterwards
        // throws code 0.
        if (str == null) {
            this.failed = true;
            throw new ErrorCodeException(3);
        } else if (!(new File(str)).exists()) {
            this.failed = true;
            throw new ErrorCodeException(3);
        } else {
            boolean isRawUnSupported = false;
            // The file counts as unsupported if any reported reason is 0, 1 or 3. Other reasons
            // are ignored.
            Iterator rawIterator = MediaSupportChecker.getUnsupportedReasons(
                    str, null, DZDazzleApplication.getUnSupportedFeatures()
            ).iterator();
            while (rawIterator.hasNext()) {
                int reason = (int) rawIterator.next();
                if (reason == 0
                        || reason == 1
                        || reason == 3) {
                    isRawUnSupported = true;
                    break;
                }
            }

            // An unsupported file does not throw. The listener, if present, is told, and loadError
            // is kept so that a listener registered later through setPlayerListener gets the same
            // error.
            if (isRawUnSupported) {
                this.loadError = EffectFilter.VZUnsupportedFileError;
                if (this.playerListener != null) {
                    this.playerListener.moviePlayerLoadFailedWithError(this.loadError);
                }

                this.failed = true;
                Log.e(TAG, "Player Invalid Video");
            } else {
                // onAttach reads this MOVIE_LIST argument, so loadMovie has to succeed before the
                // fragment is attached.
                Bundle bundle = new Bundle();
                bundle.putString("MOVIE_LIST", str);
                this.setArguments(bundle);
            }
        }
    }

    @Override
    public void onBufferingChanged(boolean visible) {
        super.onBufferingChanged(visible);
    }

    @Override
    public void onError(String message) {
        super.onError(message);
    }

    @Override
    public void onPositionUpdate(long position) {
        super.onPositionUpdate(position);
    }

    // ------------------------------------------------------------ //
    // --------------- Movie Player Utility Operations ------------ //
    // ------------------------------------------------------------ //
    @Override
    public void setExternalMusic(final String uri) {
        if (failed) {
            throw new ErrorCodeException(0);
        }

        // A null uri throws code 1 without setting failed, so the player stays usable. A missing
        // file does set it.
        if (uri == null) {
            usingExternalMusic = false;
            throw new ErrorCodeException(1);
        }

        // Only plain file paths are checked for existence. Resource URIs skip that check.
        if (!uri.startsWith("android.resource://") && !new File(uri).exists()) {
            failed = true;
            throw new ErrorCodeException(3);
        }

        // Resource URIs carry the raw resource id as their last path segment
        Object temp;
        if (uri.startsWith("android.resource://")) {
            // For a URI ending in /1234 the music becomes the Integer 1234. A last segment that is
            // not a number throws NumberFormatException.
            temp = Integer.parseInt(uri.substring(uri.lastIndexOf("/") + 1));
        } else {
            temp = uri;
        }

        loadMusic(temp,100);
        usingExternalMusic = true;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }


    @Override
    public void pause() {
        if (failed) {
            throw new ErrorCodeException(0);
        }
        pausePlayback();
    }


    /**
     * Resets the frame effect.
     */
    @Override
    public void resetFrame() {

        if (failed) {
            throw new ErrorCodeException(0);
        }
        // Maps the current overlay slot to its frame, hands it to the router, then clears the
        // track to 0.
        FrameEffect frame = effectProvider.toPlaybackType(getOverlayIndex());
        effectValidator.handle(frame);
        player.setTrack(0);
    }

    /**
     * Resets the audio effect and seeks back to the start.
     */
    @Override
    public void resetAudioEffect() {

        if (failed) {
            throw new ErrorCodeException(0);
        }
        // Seeks to 0 after the router handles the current audio effect.
        AudioEffect audioEffect = effectProvider.toAudioEffect(getAudioEffectIndex());
        effectValidator.handle(audioEffect);
        seekTo(0);
    }


    /**
     * Resets the speed effect and seeks back to the start.
     */
    @Override
    public void resetSpeedEffect() {

        if (this.failed) {
            throw new ErrorCodeException(0);
        } else {
            // The speed is read from the same shared filter id as the audio effects.
            SpeedEffect speedEffect = this.effectProvider.toSpeed(getAudioEffectIndex());
            this.effectValidator.handle(speedEffect);
            this.seekTo(0);
        }
    }

    @Override
    public void setAudioClip(AudioClip clip) {
        if (failed) {
            throw new ErrorCodeException(0);
        }

        int filterId = effectProvider.toAudioClipCode(clip);
        int filterVideoEffect = effectProvider.toAudioClipCode(clip);
        AudioClip currentAudioClip = effectProvider.toAudioClip(getAudioEffectIndex());

        // Nothing is applied unless shouldHandle accepts the new value, the current value and the
        // code.
        if (effectValidator.shouldHandle(clip, currentAudioClip, filterVideoEffect)) {
            // Code 100 only seeks to the start. Any other code is looked up in filterList, and if
            // no entry matches, nothing is applied and playback is not resumed.
            if (filterId != 100) {
                HashMap<String, Object> selectedFilter = null;
                for (HashMap<String, Object> map : filterList) {
                    if ((int) map.get("FILTER_ID") == filterId) {
                        selectedFilter = map;
                        break;
                    }
                }

                if (selectedFilter != null) {
                    player.setFilter(selectedFilter);
                    // play() also sends moviePlayerDidStartPlayback to the listener.
                    play();
                }
            } else {
                seekTo(0);
            }
        }
    }

    @Override
    public void setAudioEffect(AudioEffect effect) {
        if (failed) {
            throw new ErrorCodeException(0);
        }

        int filterId = effectProvider.toAudioEffectCode(effect);
        AudioEffect currentEffect = effectProvider.toAudioEffect(getAudioEffectIndex());

        // Same lookup and apply steps as setAudioClip, keyed by the audio effect's code.
        if (effectValidator.shouldHandle(effect, currentEffect, filterId)) {
            if (filterId != 100) {
                HashMap<String, Object> selectedFilter = null;
                for (HashMap<String, Object> map : filterList) {
                    if ((int) map.get("FILTER_ID") == filterId) {
                        selectedFilter = map;
                        break;
                    }
                }

                if (selectedFilter != null) {
                    player.setFilter(selectedFilter);
                    play();
                }
            } else {
                seekTo(0);
            }
        }
    }

    @Override
    public void setFilter(Filter2 videoEffect) {
        if (failed) {
            throw new ErrorCodeException(0);
        }
        int videoId = effectProvider.toFilterCode(videoEffect);
        Filter2 current = effectProvider.toFilter(getVideoEffectIndex());
        if (effectValidator.shouldHandle(videoEffect, current, videoId)) {
            // The video effect entry for videoId supplies only its FILTER_VIDEO_EFFECT value. That
            // value is put into flavour preset 400, and the preset is applied.
            HashMap<String, Object> videoEffectMap = FilterPresets.findVideoEffect(videoId);
            HashMap<String, Object> flavour = FilterPresets.getFlavourById(400);
            flavour.put("FILTER_VIDEO_EFFECT", videoEffectMap.get("FILTER_VIDEO_EFFECT"));
            applyParams(flavour);
        }
    }

    @Override
    public void setSpeed(SpeedEffect effect) {
        if (failed) {
            throw new ErrorCodeException(0);
        }

        int filterId = effectProvider.toSpeedCode(effect);
        SpeedEffect currentSpeedEffect = effectProvider.toSpeed(getAudioEffectIndex());

        // Same lookup and apply steps as setAudioClip, keyed by the speed's code.
        if (effectValidator.shouldHandle(effect, currentSpeedEffect, filterId)) {
            if (filterId != 100) {
                HashMap<String, Object> selectedFilter = null;
                for (HashMap<String, Object> map : filterList) {
                    if ((int) map.get("FILTER_ID") == filterId) {
                        selectedFilter = map;
                        break;
                    }
                }

                if (selectedFilter != null) {
                    player.setFilter(selectedFilter);
                    play();
                }
            } else {
                seekTo(0);
            }
        }
    }

    @Override
    public void setTheme(ThemeType type) {
        if (failed) {
            throw new ErrorCodeException(0);
        }

        int flavourId = effectProvider.toThemeCode(type);
        ThemeType currentTheme = effectProvider.toTheme(getThemeIndex());

        if (effectValidator.shouldHandle(type, currentTheme, flavourId)) {
            int temp;
            Object actionEffect;
            HashMap<String, Object> selectedFlavour = null;
            // If no flavour has a matching FLAVOUR_ID, the theme changes nothing.
            for (HashMap<String, Object> map : FilterPresets.getFlavours()) {
                temp = (int) map.get("FLAVOUR_ID");
                if (temp == flavourId) {
                    selectedFlavour = map;
                    break;
                }
            }
            if (selectedFlavour != null) {
                applyParams(selectedFlavour);
                // After the flavour is applied, a theme's extra speed or audio effect is set
                // through player.setFilter from filterList. Unlike setSpeed and setAudioEffect,
                // this path does not call play().
                actionEffect = themeToEffect(type);
                if (actionEffect != null) {
                    if (actionEffect instanceof SpeedEffect) {
                        temp = effectProvider.toSpeedCode((SpeedEffect) actionEffect);
                        for (HashMap<String, Object> map : filterList) {
                            if ((int) map.get("FILTER_ID") == temp) {
                                player.setFilter(map);
                                break;
                            }
                        }
                        return;
                    }

                    if (actionEffect instanceof AudioEffect) {
                        temp = effectProvider.toAudioEffectCode((AudioEffect) actionEffect);

                        for (HashMap<String, Object> map : filterList) {
                            if ((int) map.get("FILTER_ID") == temp) {
                                player.setFilter(map);
                                break;
                            }
                        }
                        return;
                    }

                    if (actionEffect instanceof AudioClip) {
                        return;
                    }

                    if (actionEffect instanceof StickerType) {
                        return;
                    }
                    if (actionEffect instanceof FrameEffect) {
                    }
                }
            }
        }
    }

    @Override
    public void setOverlay(StickerType shape) {
        if (failed) {
            throw new ErrorCodeException(0);
        }

        int overlayId = effectProvider.toStickerCode(shape);
        StickerType currentOverlay = effectProvider.toSticker(getOverlayIndex());

        if (effectValidator.shouldHandle(shape, currentOverlay, overlayId)) {
            // The sticker code is used directly as the player track id. Frames use the same track,
            // so a sticker and a frame replace each other.
            player.setTrack(overlayId);
            play();
        }
    }


    /**
     * Clears any overlay that gets drawn on top of the movie being watched.
     */
    @Override
    public void removeOverlay() {
        if (failed) {
            throw new ErrorCodeException(0);
        }

        // The router handles the current sticker, then track 0 clears whatever sticker or frame is
        // shown.
        StickerType stickerType = effectProvider.toSticker(getOverlayIndex());
        effectValidator.handle(stickerType);
        player.setTrack(0);
    }

    /**
     * Applies a frame effect on top of the video.
     */
    @Override
    public void setFrame(FrameEffect effect) {
        if (this.failed) {
            throw new ErrorCodeException(0);
        } else {
            // The frame code becomes the track id, the same slot setOverlay writes.
            int frameId = this.effectProvider.toPlaybackCode(effect);
            FrameEffect currentFrame = this.effectProvider.toPlaybackType(this.getOverlayIndex());
            if (this.effectValidator.shouldHandle(effect, currentFrame, frameId)) {
                this.player.setTrack(frameId);
                this.play();
            }
        }
    }

    @Override
    public FrameEffect getActiveEffect() {
        if (failed) {
            throw new ErrorCodeException(0);
        }
        // Frames share the overlay slot with stickers; 0 means nothing is applied.
        FrameEffect frame = effectProvider.toPlaybackType(getOverlayIndex());
        return frame == FrameEffect.VZNormalPlayback ? null : frame;
    }

    @Override
    public SpeedEffect getSpeedEffect() {

        if (this.failed) {
            throw new ErrorCodeException(0);
        } else {
            int index = this.getAudioEffectIndex();
            SpeedEffect speedEffect = this.effectProvider.toSpeed(index);
            // A null mapping is reported as VZNormal rather than null.
            return speedEffect == null ? SpeedEffect.VZNormal : speedEffect;
        }
    }


    @Override
    public AudioClip getAudioClip() {
        if (failed) {
            throw new ErrorCodeException(0);
        }

        int index = getAudioEffectIndex();
        AudioClip clip = effectProvider.toAudioClip(index);
        // A null mapping is reported as VZNoAudioClip rather than null.
        return clip == null ? AudioClip.VZNoAudioClip : clip;
    }

    @Override
    public void stopExternalMusic() {

        if (failed) {
            throw new ErrorCodeException(0);
        }

        // Null music clears EXTERNAL_MUSIC in the player params, with seek value 50.
        loadMusic(null, 50);
        usingExternalMusic = false;
    }

    // ------------------------------------------------------------ //
    // ----------------------- Preview Operations ----------------- //
    // ------------------------------------------------------------ //

    @Override
    public void stop() {
        // Unlike most controls, stop is not guarded by failed.
        stopPlayback();
    }

    public void stopPlayer() {
        // Removes the clips from the Movie that onAttach built.
        source.clearClips();
    }

    @Override
    public long getDurationMs() {
        if (failed) {
            throw new ErrorCodeException(0);
        }
        // Code 2 means no movie has been built yet. The duration is in microseconds and truncated
        // to whole milliseconds.
        if (source == null) {
            throw new ErrorCodeException(2);
        }
        return source.getDuration() / 1000;
    }

    @Override
    public void play() {
        if (failed) {
            throw new ErrorCodeException(0);
        }
        // Resumes playback first, then tells the listener that playback started.
        resumePlayback();
        if (playerListener != null) {
            playerListener.moviePlayerDidStartPlayback();
        }
    }

    @Override
    public void applyAspectFit() {
        super.restartSurface();
    }

    @Override
    public MediaController createMediaController() {
        if (failed) {
            throw new ErrorCodeException(0);
        }

        if (source == null) {
            throw new ErrorCodeException(2);
        }
        // The controller wraps the built Movie, gets the same params map the player uses, and
        // takes this fragment as its view.
        PlaybackController controller = new PlaybackController(source);
        controller.setParams(getPlayerParams());
        controller.setView(this);
        return controller;
    }

    // ------------------------------------------------------------ //
    // --------- Handling of Fragment Lifecycle and Events ------ //
    // ------------------------------------------------------------ //

    @Override
    public void onAttach(Context context) {
        // A failed fragment skips movie setup but must still call super.onAttach, as Android
        // requires.
        if (failed) {
            super.onAttach(context);
            return;
        }

        // getArguments is null unless loadMovie stored the path, so loadMovie has to run first.
        dataSource = getArguments().getString("MOVIE_LIST");

        if (dataSource == null) {
            failed = true;
            throw new ErrorCodeException(3);
        }

        // The Movie holds one clip at index 0 that spans the whole file, with its duration read in
        // microseconds.
        source = new Movie();

        long duration = MediaUtils.getDurationUs(dataSource);
        Clip temp = new Clip(dataSource, duration);
        source.addClip(temp, 0);


        super.onAttach(context);

        // Frame sync is turned on once the superclass attach has run.
        player.setFrameSync(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        effectProvider = new EffectCodeMapper();
        effectValidator = new EventRouter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);


        // Keeps only FILTER_TYPE 0 entries. These are the maps the audio clip, audio effect, speed
        // and theme setters search by FILTER_ID.
        for (HashMap<String, Object> map : FilterPresets.getAudioFilters()) {
            if ((int) map.get("FILTER_TYPE") == 0) {
                filterList.add(map);
            }
        }

        return view;
    }

    @Override
    public void onMediaPaused() {
        super.onMediaPaused();
        // If a seek is still marked in progress when playback pauses, the stored position is
        // sought again before the listener is told about the pause.
        if (seeking) {
            seekTo((int) seekPosition);
        }

        if (playerListener != null) {
            playerListener.moviePlayerDidPausePlayback();
        }
    }

    @Override
    public void onPlayerPrepared() {
        super.onPlayerPrepared();
    }

    @Override
    public void onSetupFailed() {
        // The fragment is marked failed before the listener hears about it, so calls made from the
        // callback already throw code 0. The listener gets VZUnknownError, not loadError.
        failed = true;
        Log.e(TAG, "Player Load Error");
        super.onSetupFailed();
        if (playerListener != null) {
            playerListener.moviePlayerLoadFailedWithError(EffectFilter.VZUnknownError);
        }
    }

    @Override
    public void onPlayerReleased() {
        Log.i(TAG, "onPlayerReleased: ");
        super.onPlayerReleased();
    }

    @Override
    public void onStopped(boolean isLoading) {
        super.onStopped(isLoading);
        if (playerListener != null) {
            // The listener is told that loading starts whatever the value of isLoading.
            playerListener.moviePlayerWillStartLoading();
        }
    }

    @Override
    public void onPreviewReady() {
        super.onPreviewReady();
        // This is the deferred start that setProgressListener skips while previewReady is false. A
        // listener set earlier gets its timer here.
        previewReady = true;
        if (progressListener != null) {
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer.purge();
                progressTimer = null;
            }
            // This task skips ticks while seeking is true.
            TimerTask progressTask = new PlaybackProgressTask(this);
            progressTimer = new Timer();
            progressTimer.scheduleAtFixedRate(progressTask, 0, 1000);
        }

        if (playerListener != null) {
            playerListener.moviePlayerReadyToPlay();
        }
    }

    @Override
    public void onMediaSeek() {
        super.onMediaSeek();
        // Clearing seeking lets PlaybackProgressTask report again and stops onMediaPaused from
        // reissuing the seek.
        seeking = false;
        if (playerListener != null) {
            playerListener.moviePlayerSeekDidFinish();
        }
    }

    @Override
    public void onPlaybackCompleted() {
        super.onPlaybackCompleted();
        if (playerListener != null) {

            playerListener.moviePlaybackDidReachEnd();
        }
    }

    @Override
    public boolean isPlaying() {
        if (failed) {
            throw new ErrorCodeException(0);
        }
        return player.isPlayingNow();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (filterList != null) {
            filterList.clear();
            filterList = null;
        }

        effectProvider = null;
        effectValidator = null;

        // Cancelling here stops the timer threads from calling into the destroyed fragment.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }
    }
}
