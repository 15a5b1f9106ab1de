package com.fennezo.editor.videostar.playback2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.fennezo.editor.videostar.ThreadsEnded;
import com.fennezo.editor.videostar.decode.EffectsPlayer;
import com.fennezo.editor.videostar.decode.PlaybackCallback;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.obnevex.multimedia.core.Clip;
import com.obnevex.multimedia.core.Movie;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.security.InvalidParameterException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The editor's preview chain, driven by the calls DZEffectsPlayerFragment makes on
 * PlaybackController: each request goes through the current PlayerState and EffectsPlayer to the
 * PlaybackManager call it means. The clip is described to Robolectric's media shadows with one
 * video track and no sound track, so the audio side plays silence.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackChainTest {
    @Rule
    public final ThreadsEnded threads = new ThreadsEnded();

    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private Movie movie;
    private PlaybackController controller;
    private SurfaceView view;

    /** The preview's view; leaving the window ends its GL thread. */
    static class SurfaceView extends GLSurfaceView {
        SurfaceView() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();
        }
    }

    @Before
    public void setUp() {
        String path = "/sdcard/clip.mp4";
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 720, 1280);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), video, new byte[64]);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        movie = new Movie();
        movie.addClip(new Clip(path, 10000000L), 0);
        PlaybackCallback fragment = (PlaybackCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{PlaybackCallback.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) {
                        events.add(method.getName());
                        return null;
                    }
                });
        controller = new PlaybackController(movie, AppUtils.createDefaultFlavour(), fragment);

        // What DZEffectsPlayerFragment does once its surface exists: size, then start paused.
        view = new SurfaceView();
        view.setEGLContextClientVersion(2);
        view.setRenderer(new GLSurfaceView.Renderer() {
            @Override public void onSurfaceCreated(GL10 gl, EGLConfig config) { }
            @Override public void onSurfaceChanged(GL10 gl, int width, int height) { }
            @Override public void onDrawFrame(GL10 gl) { }
        });
        controller.setSurfaceView(view);
        controller.initRenderer(720, 1280, 100);
        controller.reset();
        waitFor("onPlayerSetUp");
        assertTrue(controller.stateMachine.getState() instanceof PauseState);
    }

    /** DZEffectsPlayerFragment's release: the engine, then the player itself. */
    @After
    public void tearDown() {
        controller.stop();
        waitFor("onPlayerReleased");
        controller.close();
        view.onDetachedFromWindow();
    }

    private void waitFor(String event) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!events.contains(event) && System.currentTimeMillis() < deadline) {
            // The player posts some reports with a delay: the looper's clock moves on with the wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(event + " never came: " + events, events.contains(event));
    }

    /** A movie without clips is refused as unsupported, which the editor's player reports. */
    @Test(expected = InvalidParameterException.class)
    public void aMovieWithoutClipsIsRefused() {
        new PlaybackController(new Movie(), AppUtils.createDefaultFlavour(), null);
    }

    @Test
    public void playPauseSeekAndCutReachTheEngineCallsTheyMean() {
        EffectsPlayer engine = controller.getPlaybackEngine();

        // resumePlayer: plays.
        controller.resume();
        assertTrue(engine.isPlaying());
        assertTrue(controller.stateMachine.getState() instanceof PlayingState);
        // isPaused / isPlaying only ask; the player keeps playing.
        assertFalse(controller.isPaused());
        assertTrue(controller.isPlaying());
        assertTrue(engine.isPlaying());
        // onDrawFrame draws; it does not release.
        controller.renderFrame();
        assertTrue(engine.isPlaying());

        // pausePlayer: pauses, and the engine's pause report leads to the paused state.
        controller.pause();
        assertFalse(engine.isPlaying());
        waitFor("onMediaPaused");
        assertTrue(controller.isPaused());
        assertTrue(controller.stateMachine.getState() instanceof PauseState);

        // seekTo: seeks the engine to the time, which is then the player's position.
        controller.seek(4000000L);
        assertTrue(controller.stateMachine.getState() instanceof SeekState);
        assertEquals(4000000L, controller.getPosition());
        assertTrue(engine.isPaused());
        waitFor("onMediaSeek");

        // addCutSegment: opens a cut at the player's position.
        controller.addCutSegment(4000000L, -1);
        assertEquals(Movie.CUT_OPEN, movie.getCutStateAt(4000000L));
        assertFalse(events.contains("onPlayerReleased"));
    }
}
