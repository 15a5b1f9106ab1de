/*
 * Base for the playback states. It holds the shared PlaybackStateMachine and by default forwards
 * player, filter, text and cut commands to controller.host's playback engine or cut handler, and
 * engine events to controller.callback. Subclasses override the commands and events whose meaning
 * depends on the current state and advance the machine with controller.setState, leaving the rest
 * to these forwards. Commands a state does not support fall to empty bodies here, or to resume and
 * stop, which flag the call through logState. Position is shared across states through the static
 * lastPosition field.
 */
package com.fennezo.editor.videostar.playback2;

import android.opengl.GLSurfaceView;

import com.obnevex.multimedia.core.AudioFilter;
import com.obnevex.multimedia.core.CutSegment;
import com.obnevex.multimedia.core.Filter2;
import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar.decode.PlaybackCallback;
import com.fennezo.editor.videostar.encoder.InstantActionListener;

import java.util.ArrayList;
import java.util.HashMap;

public class PlayerState implements PlaybackCallback, ClipEditor {
    static final String tag = PlayerState.class.getSimpleName();

    /**
     * Static, so it is shared by every state instance and survives transitions; PositionHandler
     * reports whatever the last writer stored. PauseState, SeekState and PlayingState store
     * position / 1000 (5000 becomes 5).
     */
    static long lastPosition = 0;

    /**
     * Set once by the constructor and read on every call; host supplies the engine and the cut
     * handler, and callback receives the reported events.
     */
    PlaybackStateMachine controller;

    // state lifecycle
    public void onExit(PlayerState next) {
    }

    /**
     * Hook for acting on the state being replaced. PauseState replays a PendingState command,
     * RestartState starts its stop, and SeekState picks its resume mode from it.
     */
    public void onTransitionFrom(PlayerState state) {

    }

    /**
     * Empty body, so the tagged strings that subclasses pass to super.log are discarded.
     */
    public void log(String log) {
    }


    // player commands
    public PlayerState(PlaybackStateMachine controller) {
        this.controller = controller;

    }

    public void initialize() {
    }

    public void resetEffects() {
        controller.host.getPlaybackEngine().reset();
    }

    /**
     * Answers from the engine itself, not from which state class is current.
     */
    public boolean isPaused() {
        return controller.host.getPlaybackEngine().isPaused();
    }

    /**
     * RestartState, SetupState and StopState inherit this and the stop below. The call is only
     * flagged through logState with excpt true, and the engine is not touched.
     */
    public void resume() {
        logState("resume illigal state resume", true);
    }

    public void pause() {
    }

    public void stop() {
        logState("stop illigal state", true);
    }

    /**
     * Empty by default; only PauseState moves to RestartState, so a restart in any other state
     * does nothing.
     */
    public void restart(long sTime) {
    }

    public void release() {
        controller.host.getPlaybackEngine().release();
    }


    public void updateAllEffects() {

        controller.host.getPlaybackEngine().refresh();

    }

    public void closeOpenEffects() {
        controller.host.getPlaybackEngine().closeOpenEffects();
    }

    // video commands
    public void seek(long time) {

    }


    // timeline editing commands
    public void addCutSegment(long time, long duration) {
        controller.host.getPlaybackEngine().enterEditMode();
    }

    /**
     * No state overrides this or selectClip, so both reach the cut handler whatever the playback
     * state.
     */
    public void removeCutSegment(long time) {
        controller.host.getCutHandler().removeCutSegment(time);
    }

    /**
     * Empty here, together with repositionClip. PauseState applies both, and PendingState queues
     * them for PauseState to replay.
     */
    public void deleteClip(int index) {
    }

    @Override
    public void selectClip(int index) {
        controller.host.getCutHandler().selectClip(index);
    }

    public void repositionClip(int start, int end) {

    }

    @Override
    public void endOpenCutSegment(long time) {
        controller.host.getPlaybackEngine().resetSlider();
    }

    @Override
    public void blockCutSlider() {
        controller.callback.blockCutSlider();
    }

    public void removeFilter(int type) {
        controller.host.getPlaybackEngine().removeFilter(type);
    }

    public void replaceEffects(ArrayList<Filter2> effects, ArrayList<AudioFilter> audios) {
        controller.host.getPlaybackEngine().replaceEffects(effects,audios);

    }

    public void setTextMode(boolean textMode) {
        controller.host.getPlaybackEngine().setTextMode(textMode);
    }


    public void setSurfaceView(GLSurfaceView view) {
        controller.host.getPlaybackEngine().setGLView(view);
    }

    public void setDrawText(boolean drawText) {
        controller.host.getPlaybackEngine().setDrawText(drawText);
    }

    public void setOptions(HashMap<String, Object> objectHashMap) {
        controller.host.getPlaybackEngine().applyFilter(objectHashMap);
    }

    public void setVideoFilterId(int filterId) {
        controller.host.getPlaybackEngine().setVideoFilterId(filterId);
    }

    public void setRendererEnabled(boolean enabled) {
        controller.host.getPlaybackEngine().setRendererEnabled(enabled);
    }

    public ArrayList<AudioFilter> getAudioFilters()
    {
        return controller.host.getPlaybackEngine().getAudioFilters();
    }

    public void closeOpenTextEffectAt(long time, AudioFilter audioFilter) {
        controller.host.getPlaybackEngine().closeTextEffect(time,audioFilter);
    }

    public void selectTextFilter(int filterId, AudioFilter audioFilter) {
        controller.host.getPlaybackEngine().selectTextFilter(filterId,audioFilter);
    }

    public void updateTextEffectAt(long time) {
        controller.host.getPlaybackEngine().updateTextEffect(time);
    }

    public void closeOpenCutAt(long time) {
        controller.host.getPlaybackEngine().closeOpenCut(time);
    }

    public void setMovie(Movie movie) {
        controller.host.getPlaybackEngine().setProject(movie);
    }

    public void setInstantActionListener(InstantActionListener instantActionListener) {

        controller.host.getPlaybackEngine().setInstantActionListener(instantActionListener);
    }

    public void closeOpenAudioEffectAt(long time) {
        controller.host.getPlaybackEngine().closeAudioEffect(time);
    }

    /**
     * The base answers false. SeekState returns true without previewing, and PendingState queues a
     * kind-2 command. PlayingState, SetupState and StopState flag the call and then return this
     * result.
     */
    public boolean previewVideoFrame(long position,boolean pauseAfterPreview) {
        return false;
    }

    public boolean applyOptions(HashMap<String, Object> options, boolean seekto) {
        return controller.host.getPlaybackEngine().loadFlavour(options,seekto);
    }

    public void closeOpenVideoEffectAt(long time) {
        controller.host.getPlaybackEngine().closeVideoEffect(time);
    }

    public void renderFrame() {
        controller.host.getPlaybackEngine().renderFrame();
    }

    // callbacks

    public void onPlayerSetUp() {
    }

    /**
     * Ignored by default; only PlayingState forwards positions to the callback, while the other
     * states log or drop them.
     */
    public void onUpdatePosition(long value) {

    }

    /**
     * A pause report in a state without its own handling only prints the stack trace of a
     * NullPointerException that is created here but not thrown, which shows the call path.
     */
    public void onMediaPaused() {
        NullPointerException pauseTrace = new NullPointerException("pause");
        pauseTrace.printStackTrace();
    }

    /**
     * Resolution, restart, sync-frame, buffering and cut-conflict events pass to the callback
     * unchanged in every state. onErrorFromDecoder does too, except in SetupState, which reports a
     * failed load instead.
     */
    public void onVideoResolutionChanged(int videoWidth, int videoHeight, int rotation)
    {
        controller.callback.onVideoResolutionChanged(videoWidth,videoHeight,rotation);
    }

    public void onMediaSeek() {
    }

    public void onPlayerRestart() {
        controller.callback.onPlayerRestart();
    }

    public void onSyncFrameAvailable() {
        controller.callback.onSyncFrameAvailable();
    }

    public void onErrorFromDecoder(String message) {
        controller.callback.onErrorFromDecoder(message);
    }

    public void onBufferingStateChanged(boolean buffering) {
        controller.callback.onBufferingStateChanged(buffering);

    }

    @Override
    public void onCutConflict() {
        controller.callback.onCutConflict();
    }

    public boolean canApplyCuts(ArrayList<CutSegment> segments) {

        return controller.host.getPlaybackEngine().canApplyCuts(segments);
    }

    public void deleteOpenTextEffect(long time) {
        controller.host.getPlaybackEngine().dropOpenTextEffect(time);
    }


    /**
     * Get all segments from player and return
     *
     * @return ArrayList CutSegments
     */
    public ArrayList<CutSegment> getCutSegments() {


        return controller.host.getPlaybackEngine().getCutSegments();
    }


    /**
     * Set all segments from player
     * @param segments ArrayList<CutSegment>
     */
    public void setCutSegments(ArrayList<CutSegment> segments) {
        controller.host.getPlaybackEngine().updateCutTracks(segments);
    }

    /**
     * Same diagnostic pattern as onMediaPaused. PauseState, RestartState, SeekState and StopState
     * override this, so in any other state a release prints a trace and is otherwise dropped.
     */
    public void onPlayerReleased() {
        NullPointerException fuckex=new NullPointerException("illigal state release");
        fuckex.printStackTrace();
    }

    /**
     * These load and pause hooks are empty here; states call them on controller.callback, not on
     * themselves.
     */
    public void didPlayerLoad() {
    }

    public void willPlayerLoad(boolean restart) {
    }

    public void didPlayerPause() {
    }

    public void willPlayerPause() {

    }

    public void didPlayerLoadWithError() {
    }

    public void onEosReached() {

    }

    public boolean isPlaying() {

        return controller.host.getPlaybackEngine().isPlaying();
    }

    public void setMixFactor(int factor) {
        controller.host.getPlaybackEngine().setMixFactor(factor);
    }

    public void initRenderer(int width, int height, int filterId) {
        controller.host.getPlaybackEngine().initRenderer(width,height,filterId);
    }

    public int getOutputWidth() {
        return controller.host.getPlaybackEngine().getOutputWidth();
    }

    public int getOutputHeight() {
        return controller.host.getPlaybackEngine().getOutputHeight();
    }


    public ArrayList<Filter2> getEffects() {

        return controller.host.getPlaybackEngine().getEffects();
    }

    /**
     * Empty body, so the excpt flag that callers set to true for unexpected calls has no effect
     * here.
     */
    public void logState(String str, boolean excpt) {
    }
}
