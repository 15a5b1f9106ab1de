package com.fennezo.editor.videostar_framework.player2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.fennezo.editor.videostar_framework.decoder.EffectsView;
import com.fennezo.editor.videostar_framework.util.MediaUtils;
import com.obnevex.multimedia.core.Clip;
import com.obnevex.multimedia.core.Movie;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The preview player's states, moved by the engine events that the decoder engine (decoder.VideoPlayer)
 * posts through EffectsView, and what the effects view hears of them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoPlayerStatesTest {

    /** The effects view: records every event it hears. */
    static class RecordingView implements EffectsView {
        final List<String> events = new ArrayList<>();

        @Override public void notifyStateChanged() { events.add("notifyStateChanged"); }
        @Override public void onRestart() { events.add("onRestart"); }
        @Override public void onVideoSizeChanged(int width, int height, int rotation) { events.add("onVideoSizeChanged"); }
        @Override public void onError(String message) { events.add("onError"); }
        @Override public void onBufferingChanged(boolean buffering) { events.add("onBufferingChanged"); }
        @Override public void onPositionUpdate(long position) { events.add("onPositionUpdate"); }
        @Override public void onStopped(boolean forPlayback) { events.add("onStopped"); }
        @Override public void onPlayerSetUp() { events.add("onPlayerSetUp"); }
        @Override public void onPlayerPrepared() { events.add("onPlayerPrepared"); }
        @Override public void onPlayerReleased() { events.add("onPlayerReleased"); }
        @Override public void onMediaPaused() { events.add("onMediaPaused"); }
        @Override public void onPlaybackCompleted() { events.add("onPlaybackCompleted"); }
        @Override public void onMediaSeek() { events.add("onMediaSeek"); }
        @Override public void onPreviewReady() { events.add("onPreviewReady"); }
        @Override public void onSetupFailed() { events.add("onSetupFailed"); }
        @Override public void onPauseRequested() { events.add("onPauseRequested"); }
        @Override public void onPauseCompleted() { events.add("onPauseCompleted"); }

        List<String> take() {
            List<String> taken = new ArrayList<>(events);
            events.clear();
            return taken;
        }
    }

    private RecordingView view;
    private VideoPlayer player;
    private com.fennezo.editor.videostar_framework.decoder.VideoPlayer engine;

    @Before
    public void setUp() {
        Movie movie = new Movie();
        movie.addClip(new Clip("/sdcard/test.mp4", 4_000_000L), 0);
        view = new RecordingView();
        player = new VideoPlayer(movie, MediaUtils.createDefaultParams(), view);
        engine = player.getEngine();
    }

    /** Runs what the engine posted to the main thread. */
    private void deliver() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private PlaybackState state() {
        return player.stateMachine.getCurrentState();
    }

    @Test
    public void loadPlayPauseSeekAndEndMoveTheStates() {
        // Load: the player starts released and leaves that state once the engine is set up.
        assertTrue(state() instanceof ReleasedState);
        engine.onPlayerSetUp();
        deliver();
        assertTrue(state() instanceof PausedState);
        assertEquals(Arrays.asList("onPlayerSetUp", "onPreviewReady"), view.take());

        // Play.
        player.startPlayback();
        assertTrue(state() instanceof PlayingState);

        // Pause: requested, then confirmed by the engine.
        player.pausePlayer();
        assertTrue(state() instanceof PlayingPendingState);
        assertEquals(Arrays.asList("onPauseRequested"), view.take());
        engine.onMediaPaused();
        deliver();
        assertTrue(state() instanceof PausedState);
        assertEquals(Arrays.asList("onPauseCompleted", "onMediaPaused"), view.take());

        // Seek while paused: buffering until the engine reports the seek done, then paused again.
        player.seekTo(1_000_000L);
        assertTrue(state() instanceof BufferingState);
        engine.onMediaSeek();
        deliver();
        assertTrue(state() instanceof PausedState);
        assertTrue(view.take().contains("onMediaSeek"));

        // End: the view hears the end, and the engine's pause after it settles the player.
        player.startPlayback();
        assertTrue(state() instanceof PlayingState);
        engine.onPlaybackCompleted();
        deliver();
        assertEquals(1, Collections.frequency(view.take(), "onPlaybackCompleted"));
        assertTrue(state() instanceof PlayingState);
        engine.onMediaPaused();
        deliver();
        assertTrue(state() instanceof PausedState);
        assertTrue(view.take().contains("onMediaPaused"));
        assertFalse(player.isPlayingNow());

        // Stop: released once the engine reports it.
        player.stopPlayback();
        assertTrue(state() instanceof StoppedState);
        engine.onPlayerReleased();
        deliver();
        assertTrue(state() instanceof ReleasedState);
        assertEquals(Arrays.asList("onPlayerReleased"), view.take());
    }

    @Test
    public void aSetupErrorIsReportedAsFailedSetup() {
        engine.onError("Video extractor failed");
        deliver();
        assertTrue(state() instanceof ReleasedState);
        assertEquals(Arrays.asList("onSetupFailed"), view.take());
    }

    @Test
    public void aSeekAfterReopeningEndsAsBefore() {
        engine.onPlayerSetUp();
        deliver();
        // Seeks still running when the player is stopped.
        player.seekTo(1_000_000L);
        player.seekTo(2_000_000L);
        player.seekTo(3_000_000L);
        player.stopPlayback();
        engine.onPlayerReleased();
        deliver();
        engine.onPlayerSetUp();
        deliver();
        assertTrue(state() instanceof PausedState);

        // Reopened, a seek is done once the engine reports it, and the position reads as its target.
        player.seekTo(1_000_000L);
        engine.onMediaSeek();
        deliver();
        assertTrue(state() instanceof PausedState);
        assertEquals(1000L, engine.getCurrentPosition());
    }
}
