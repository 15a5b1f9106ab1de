/*
 * Front object for video playback and editing. It owns an EffectsPlayer, a PlaybackStateMachine
 * and a ClipTimelineController. Almost every call passes on to whichever PlayerState the machine
 * holds when the call arrives, starting with SetupState, so one method can act differently from
 * state to state. The object is also the engine's callback, the conflict listener and the
 * PlaybackHost through which states reach the engine, movie and cut handler. Callback methods with
 * empty bodies ignore their events. play and reset also post willPlayerLoad(true) to the main
 * thread.
 */
package com.fennezo.editor.videostar.playback2;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obnevex.multimedia.core.AudioFilter;
import com.obnevex.multimedia.core.CutSegment;
import com.obnevex.multimedia.core.Filter2;
import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.decode.EffectsPlayer;
import com.fennezo.editor.videostar.decode.PlaybackCallback;
import com.fennezo.editor.videostar.encoder.InstantActionListener;
import com.fennezo.editor.videostar.clip.ClipListener;
import com.fennezo.editor.videostar.clip.ClipTimelineController;

import java.util.ArrayList;
import java.util.HashMap;

public class PlaybackController implements PlaybackCallback, ClipListener, CutConflictListener, PlaybackHost, ClipEditor {
    static final String TAG = PlaybackController.class.getSimpleName();
    /**
     * Runnables posted here run on the main thread; posted from that thread, they run only after
     * the current call returns.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    EffectsPlayer playbackEngine;
    /**
     * Each forwarding method asks for the state at call time, so a transition between two calls
     * sends them to different states.
     */
    PlaybackStateMachine stateMachine;
    ClipTimelineController cutHandler;
    /**
     * isPlaying does not read this field; it asks the current state, so the two can differ.
     */
    public boolean playing = false;
    private static final Boolean DEBUG = false;

    /**
     * The movie goes only to the engine, which reports back to this object. The outside callback
     * goes to the state machine.
     */
    public PlaybackController(Movie movie, HashMap<String, Object> option, PlaybackCallback cb) {
        playbackEngine = new EffectsPlayer(movie, option, null, this);
        stateMachine = new PlaybackStateMachine(this, cb);
        cutHandler = new ClipTimelineController(this, this);
    }

    /**
     * Both clip events restart the current state: a removal from time 0, a seek request from the
     * requested time.
     */
    @Override
    public void onClipRemoved() {
        stateMachine.getState().restart(0L);
    }

    public void setMixFactor(int factor) {
        stateMachine.getState().setMixFactor(factor);
    }

    public void initRenderer(int width, int height, int filterId) {
        stateMachine.getState().initRenderer(width, height, filterId);
    }

    public void selectTextFilter(int filterId, AudioFilter bf) {
        stateMachine.getState().selectTextFilter(filterId, bf);
    }

    @Override
    public void onSeekRequested(long time) {
        stateMachine.getState().restart(time);
    }

    public void closeOpenTextEffectAt(long timeStamp, AudioFilter bf) {
        stateMachine.getState().closeOpenTextEffectAt(timeStamp, bf);
    }

    public void setSurfaceView(GLSurfaceView surfaceView) {
        stateMachine.getState().setSurfaceView(surfaceView);
    }

    public void setMovie(Movie movie) {
        stateMachine.getState().setMovie(movie);
    }

    public void setInstantActionListener(InstantActionListener instantActionListener) {
        stateMachine.getState().setInstantActionListener(instantActionListener);
    }

    public void onStatusUpdate(String message, int code) {

    }

    public void setCutSegments(ArrayList<CutSegment> list) {
        stateMachine.getState().setCutSegments(list);
    }

    public void replaceEffects(ArrayList<Filter2> effects, ArrayList<AudioFilter> bfs) {
        stateMachine.getState().replaceEffects(effects, bfs);
    }

    /**
     * setSettings forwards to setOptions, while loadSettings uses applyOptions and returns its
     * answer.
     */
    public void setSettings(HashMap<String, Object> var) {
        stateMachine.getState().setOptions(var);
    }

    /**
     * playing is set only here and is always the opposite of previewMode.
     */
    public void setPreviewMode(boolean previewMode) {
        playing = !previewMode;
        playbackEngine.setPreviewMode(previewMode);
    }

    /**
     * flag is not read and the result is always true; this is the same state seek as seek(),
     * without the debug log.
     */
    public boolean seekAndPlay(long timeStamp, boolean flag) {
        stateMachine.getState().seek(timeStamp);
        return true;
    }

    public boolean loadSettings(HashMap<String, Object> settings, boolean apply) {
        return stateMachine.getState().applyOptions(settings, apply);
    }

    @Override
    public void addCutSegment(long startPosition, long endPosition) {
        stateMachine.getState().addCutSegment(startPosition, endPosition);
    }

    /**
     * Reads the position straight from the engine, not through the state.
     */
    public long getPosition() {
        return playbackEngine.getPosition(false);
    }

    public void setVideoFilterId(int filterId) {
        stateMachine.getState().setVideoFilterId(filterId);
    }

    public void closeOpenVideoEffectAt(long time) {
        stateMachine.getState().closeOpenVideoEffectAt(time);
    }

    public void setDrawText(boolean drawText) {
        stateMachine.getState().setDrawText(drawText);
    }

    public boolean canApplyCuts(ArrayList<CutSegment> list) {
        return stateMachine.getState().canApplyCuts(list);
    }

    @Override
    public void blockCutSlider() {
        stateMachine.getState().blockCutSlider();
    }

    public ArrayList<CutSegment> getCutSegments() {
        return stateMachine.getState().getCutSegments();
    }

    public void removeFilter(int type) {
        stateMachine.getState().removeFilter(type);
    }

    public void closeOpenAudioEffectAt(long time) {
        stateMachine.getState().closeOpenAudioEffectAt(time);
    }

    public void setTextMode(boolean textMode) {
        stateMachine.getState().setTextMode(textMode);
    }

    @Override
    public EffectsPlayer getPlaybackEngine() {
        return playbackEngine;
    }

    public void closeOpenCutAt(long time) {
        stateMachine.getState().closeOpenCutAt(time);
    }

    public void setRendererEnabled(boolean enabled) {
        stateMachine.getState().setRendererEnabled(enabled);
    }

    @Override
    public void deleteClip(int index) {
        stateMachine.getState().deleteClip(index);
    }

    @Override
    public void didPlayerLoad() {

    }

    @Override
    public void didPlayerLoadWithError() {

    }

    @Override
    public void didPlayerPause() {

    }

    @Override
    public void onBufferingStateChanged(boolean buffering) {

    }

    /**
     * Logs each conflict and lets the current state react to it.
     */
    @Override
    public void onCutConflict() {
        Log.e(TAG, "conflict ");
        stateMachine.getState().onCutConflict();
    }

    /**
     * Returns the application-wide movie, which need not be the movie passed to the constructor.
     */
    @Override
    public Movie getMovie() {
        return DZDazzleApplication.getMovie();
    }

    /**
     * Like the other empty callbacks, end of stream, decoder errors and position updates do
     * nothing in this class.
     */
    @Override
    public void onEosReached() {

    }

    @Override
    public void onErrorFromDecoder(String message) {

    }

    @Override
    public void onMediaPaused() {

    }

    @Override
    public void onMediaSeek() {

    }

    @Override
    public void onPlayerReleased() {

    }

    /**
     * The only player callback here that reaches the current state.
     */
    @Override
    public void onPlayerRestart() {
        stateMachine.getState().onPlayerRestart();
    }

    @Override
    public void onPlayerSetUp() {

    }

    @Override
    public void onSyncFrameAvailable() {

    }

    @Override
    public void onUpdatePosition(long position) {

    }

    @Override
    public void onVideoResolutionChanged(int width, int height, int rotation) {

    }

    @Override
    public void willPlayerLoad(boolean var) {

    }

    @Override
    public void willPlayerPause() {

    }

    public void seek(long timeStamp) {
        if(DEBUG)
            Log.i(TAG, "seek time stamp"+timeStamp);
        stateMachine.getState().seek(timeStamp);
    }

    @Override
    public void endOpenCutSegment(long currentPosition) {
        stateMachine.getState().endOpenCutSegment(currentPosition);
    }

    @Override
    public ClipTimelineController getCutHandler() {
        return cutHandler;
    }

    public void updateTextEffectAt(long time) {
        stateMachine.getState().updateTextEffectAt(time);
    }

    public boolean isPlaying() {
        return stateMachine.getState().isPlaying();
    }

    public boolean isPaused() {
        return stateMachine.getState().isPaused();
    }

    public int getOutputWidth() {
        return stateMachine.getState().getOutputWidth();
    }

    @Override
    public void removeCutSegment(long time) {
        stateMachine.getState().removeCutSegment(time);
    }

    @Override
    public void repositionClip(int fromIndex, int toIndex) {
        stateMachine.getState().repositionClip(fromIndex, toIndex);
    }

    public int getOutputHeight() {
        return stateMachine.getState().getOutputHeight();
    }

    @Override
    public void selectClip(int index) {
        stateMachine.getState().selectClip(index);
    }

    /**
     * The load notice is queued first but runs later. When play is called on the main thread,
     * restart(0) has returned before willPlayerLoad(true) runs.
     */
    public void play() {
        mainHandler.post(new PlayerLoadTask(this));
        stateMachine.getState().restart(0L);
    }

    public void deleteOpenTextEffect(long time) {
        stateMachine.getState().deleteOpenTextEffect(time);
    }

    public void resume() {
        stateMachine.getState().resume();
    }

    public void pause() {
        stateMachine.getState().pause();
    }

    public void stop() {
        stateMachine.getState().stop();
    }

    /**
     * Same ordering as play, but the current state is initialized instead of restarted.
     */
    public void reset() {
        mainHandler.post(new PlayerLoadRetryTask(this));
        stateMachine.getState().initialize();
    }

    public void resetEffects() {
        stateMachine.getState().resetEffects();
    }

    public ArrayList<Filter2> getEffects() {
        return stateMachine.getState().getEffects();
    }

    public ArrayList<AudioFilter> getAudioFilters() {
        return stateMachine.getState().getAudioFilters();
    }

    public void updateAllEffects() {
        stateMachine.getState().updateAllEffects();
    }

    /**
     * The current state releases the engine while the callback is still attached. detach then drops it.
     */
    public void close() {
        stateMachine.getState().release();
        stateMachine.detach();
    }

    public void closeOpenEffects() {
        stateMachine.getState().closeOpenEffects();
    }

    public void renderFrame() {
        stateMachine.getState().renderFrame();
    }
}
