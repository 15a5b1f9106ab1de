/*
 * Public player facade. It builds the decoder engine, a state machine that reports to the given
 * effects view, and a SeekManager. It then forwards most commands to the current state, so the
 * same call acts differently when playing, paused, buffering or released. Getters for ids,
 * position and frame info read the engine directly. The EffectsView callbacks it implements are
 * empty, while notifyStateChanged and onRestart go through the current state to the effects view.
 */
package com.fennezo.editor.videostar_framework.player2;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar_framework.decoder.EffectsView;
import com.fennezo.editor.videostar_framework.player.seek.SeekManager;
import com.fennezo.editor.videostar_framework.player.seek.SeekRequestListener;

import java.util.HashMap;

public class VideoPlayer implements EffectsView, SeekRequestListener, StateNotifier, PlayerOwner {


    static final String TAG = VideoPlayer.class.getSimpleName();
    /**
     * Constant false, so the logging below never runs.
     */
    private static final Boolean DEBUG = false;

    /**
     * Set to the inverse of the flag passed to setFrameSync.
     */
    public boolean surfaceVisible = false;
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    //  Current State
    PlaybackStateHolder stateMachine;

    //  Video Engine
    com.fennezo.editor.videostar_framework.decoder.VideoPlayer engine;

    // Seek Controller
    SeekManager seekController;

    public VideoPlayer(Movie movie, HashMap<String, Object> mediaInfo, EffectsView effectsView) {

        // The engine must exist before the state machine, because the initial ReleasedState calls
        // getEngine().setListener in its constructor.
        engine = new com.fennezo.editor.videostar_framework.decoder.VideoPlayer(movie, mediaInfo, null, this);
        stateMachine = new PlaybackStateHolder(this, effectsView);

        seekController = new SeekManager(this, this);
    }


    public int getCurrentFilterId() {

        return engine.getCurrentFilterId();

    }

    public int getThemeId() {
        return engine.getMediaSource().getFlavourId();
    }

    public int getVideoEffectId() {
        return engine.getVideoEffectId();
    }

    /**
     * The sticker or frame effect set through setTrack.
     */
    public int getOverlayId() {
        return engine.getSelectedTrack();
    }

    @Override
    public void notifyStateChanged() {

        if (DEBUG) Log.e(TAG, "conflict ");
        stateMachine.getCurrentState().notifyStateChanged();

    }

    @Override
    public void onRestart() {

        stateMachine.getCurrentState().onRestart();

    }

    @Override
    public com.fennezo.editor.videostar_framework.decoder.VideoPlayer getEngine() {

        return engine;
    }

    public void setTrack(int index) {

        // setTrack, setupRenderer, setGLView, setFilter, applyMode and loadMedia reach the engine
        // unchanged in every state, since no state overrides them.
        stateMachine.getCurrentState().setTrack(index);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int rotation) {
    }

    public void setupRenderer(int x, int y, int canvasHeight, int canvasWidth, int audioFilterId) {

        stateMachine.getCurrentState().setupRenderer(x, y, canvasHeight, canvasWidth, audioFilterId);
    }


    @Override
    public void seekToTime(long timestamp) {

        // PlayerRetryTask runs later on the main thread, while the state call below runs now. Only
        // PausedState acts on it, by moving to SeekingState.
        mainHandler.post(new PlayerRetryTask(this));
        stateMachine.getCurrentState().seekToTime(timestamp);
    }


    public void setGLView(GLSurfaceView glView) {

        stateMachine.getCurrentState().setGLView(glView);
    }


    public void setFilter(HashMap<String, Object> configSettings) {
        stateMachine.getCurrentState().setFilter(configSettings);

    }

    public void setFrameSync(boolean flag) {
        surfaceVisible = !flag;
        engine.setFrameSync(flag);
    }

    public boolean previewVideoFrame(long timestamp, boolean flag) {

        // Routed to the current state's seekTo rather than its previewVideoFrame, and it always
        // reports true.
        stateMachine.getCurrentState().seekTo(timestamp);
        return true;

    }


    @Override
    public Movie getMovie() {
        return engine.getMediaSource();
    }

    public void applyMode(int index) {
        stateMachine.getCurrentState().applyMode(index);
    }

    public void seekTo(long timestamp) {

        if (DEBUG)
            if (DEBUG)
                Log.i(TAG, "seek time stamp" + timestamp);

        // PausedState and PlayingState move to BufferingState, BufferingState adds another
        // outstanding seek, and PlayingPendingState stores the seek for replay after the pause.
        stateMachine.getCurrentState().seekTo(timestamp);

    }

    @Override
    public void onError(String errorMessage) {


    }

    @Override
    public void onBufferingChanged(boolean value) {

    }

    public boolean loadMedia(HashMap<String, Object> mediaInfo) {
        return stateMachine.getCurrentState().loadMedia(mediaInfo);
    }

    @Override
    public SeekManager getSeekController() {
        return seekController;
    }

    @Override
    public void onPositionUpdate(long position) {

    }

    @Override
    public void onStopped(boolean stopped) {
    }

    public void startPlayback() {
        // Acts in PausedState and BufferingState; PlayingState and the other states only log.
        stateMachine.getCurrentState().play();
    }

    public void pausePlayer() {
        if (DEBUG)
            Log.d(TAG, "pausePlayer: ");
        // Only PlayingState acts on pause; other states ignore it or log it.
        stateMachine.getCurrentState().pause();
    }

    public void stopPlayback() {
        // Playing, paused and buffering states move to StoppedState and release the engine; other
        // states only log.
        stateMachine.getCurrentState().stop();
    }

    public void setUpPlayer() {
        // Only ReleasedState starts the engine here; PausedState prints a stack trace and other
        // states do nothing.
        mainHandler.post(new PlayerRefreshTask(this));
        stateMachine.getCurrentState().setUp();
    }

    public void renderFrame() {
        stateMachine.getCurrentState().renderFrame();
    }

    public boolean isPlayingNow() {
        // Asks the engine, whatever the current state.
        return stateMachine.getCurrentState().isPlaying();
    }

    public int getVideoWidth() {
        return stateMachine.getCurrentState().getVideoWidth();
    }

    @Override
    public void onPlayerSetUp() {

    }

    public int getVideoHeight() {
        return stateMachine.getCurrentState().getVideoHeight();
    }

    @Override
    public void onPlayerPrepared() {

    }

    @Override
    public void onPlayerReleased() {

    }

    @Override
    public void onMediaPaused() {

    }

    @Override
    public void onPlaybackCompleted() {

    }

    @Override
    public void onMediaSeek() {

    }

    @Override
    public void onPreviewReady() {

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

    public long getCurrentPosition() {
        // Reads the engine's monotonic position, not the shared lastPosition that states report.
        return engine.getMonotonicPosition();
    }

    public HashMap<String, Object> getMediaInfo() {
        return engine.getFrameInfo();
    }

    public int getFlavourId() {
        return engine.getFlavourId();
    }

    public int getFilterVideoEffect() {
        return engine.getFilterVideoEffect();
    }

    public int getVideoFilterId() {
        return engine.getVideoFilterId();
    }
}
