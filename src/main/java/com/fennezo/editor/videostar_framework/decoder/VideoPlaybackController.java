/*
 * Drives preview playback of a Movie. An ExtractThread session supplies data and a VideoRenderer
 * draws to a Surface made from a SurfaceTexture. An AudioPlayer plays the audio that arrives
 * through onOutput, gated by an AvSyncClock, and PlaybackSync gathers readiness flags. start sets
 * playing and clears busy, and markPendingRestart sets busy while playing. The next onSeek
 * callback then pauses everything.
 */
package com.fennezo.editor.videostar_framework.decoder;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar_framework.audio.AudioOutputListener;
import com.fennezo.editor.videostar_framework.render.AudioPlayer;
import com.fennezo.editor.videostar_framework.render.FilterRenderer;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.HashMap;

/**
 * prepare must run before play, start, finish, recordTo or updateParams, which use the session and
 * renderer without null checks; only play and start go on without a session that failed to start.
 */
final class VideoPlaybackController implements AudioOutputListener, SyncListener {

    private static String TAG = VideoPlaybackController.class.getSimpleName();

    private VideoRenderer renderer;
    private ExtractThread session;
    private AudioPlayer player;
    private AvSyncClock clock;
    private PlaybackSync sync;
    private final Movie movie;

    private final EffectsView listener;
    private boolean playing = false;
    private boolean busy = false;
    private long seekTime;

    VideoPlaybackController(final Movie movie, final EffectsView listener) {
        this.listener = listener;
        this.movie = movie;
    }

    void setStreamIndex(int index) {
        if (clock != null) {
            clock.setPlaybackSpeed(index);
        }
    }

    /**
     * seekTime keeps time times 1000, so 2500 becomes 2,500,000. Stopping first clears playing, so
     * a pending restart suppresses the position update.
     */
    @Override
    public void onSeek(long time) {
        seekTime = time * 1000;
        if (busy)
            stopPlayback();
        if (playing)
            listener.onPositionUpdate(time);
    }

    /**
     * Renders only while paused. Audio is marked ready because onOutput writes nothing while not
     * playing. It needs prepare, since sync and renderer are used unchecked.
     */
    void renderFrame(final long time, final boolean reverse) {
        if (!playing) {
            sync.setAudioReady(true);
            renderer.render(time, reverse);
        }
    }

    void recordTo(final File outFile) {
        session.setFile(outFile);
    }

    /**
     * Applies params to the session at once, unlike updateParams, which queues them. Before
     * prepare or after release the call does nothing.
     */
    void setParams(final HashMap<String, Object> params) {
        if (session != null) {
            session.applyParams(params);
        }
    }

    /**
     * Order matters: sync needs the clock, and both session and renderer take the clock and sync.
     * busy starts true, so an onSeek that arrives before start pauses playback.
     */
    void prepare(final HashMap<String, Object> mainSettings, final FilterRenderer filter, final HashMap<String, Object> filterSettings, final SurfaceTexture texture) {
        clock = new AvSyncClock(this);
        sync = new PlaybackSync(listener, clock);
        busy = true;
        startSession(mainSettings, filter, filterSettings);
        createRenderer(texture);
    }

    /**
     * A false from setAudioTime drops the buffer. With no clock, every buffer goes straight to a
     * player that exists.
     */
    @Override
    public void onOutput(final byte[] buffer, final long timestamp, final long delay) {
        if (playing) {
            if((clock == null || clock.setAudioTime(timestamp, delay)) && player != null) {
                player.write(buffer, 0, buffer.length);
            }
        }
    }

    @Override
    public void onFinished() { }

    @Override
    public void onResume() {
        listener.onBufferingChanged(false);
    }

    @Override
    public void onStall(long time) {
        listener.onBufferingChanged(true);
    }

    public void updateParams(final HashMap<String, Object> params) {
        session.queueParams(params);
    }

    /**
     * Only session is checked, since a failed setup can leave it null; renderer must exist.
     */
    void play() {
        if (session != null)
            session.start();
        renderer.start();
    }

    /**
     * The steps run clock, renderer, session. With a null session, the clock and renderer have
     * already moved by the time false is returned.
     */
    boolean seekTo(final long time) {
        // Returns false instead of throwing when the clock, renderer or session is null.
        boolean result = true;
        this.seekTime = time;
        try {
            clock.requestReset();
            renderer.seekTo(time);
            session.seekTo(time);

        } catch (NullPointerException err) {
            result = false;
        }
        return result;
    }

    void markPendingRestart() {
        if (playing) {
            busy = true;
        }
    }

    /**
     * The flags are set before the calls. An exception from any call in the try skips the
     * remaining resumes, yet playing stays true.
     */
    void start() {
        playing = true;
        busy = false;
        sync.setAudioReady(false);
        sync.setRunning(true);
        try {
            player.play();
            if (session != null)
                session.resume();
            renderer.resume();

        } catch (NullPointerException err) { }
    }

    /**
     * Session and player stop before the renderer is released. Nulling sync and clock makes
     * renderFrame and start throw until prepare runs again.
     */
    void release() {
        releaseSession();
        releaseRenderer();
        sync = null;
        clock = null;
    }

    void finish() {
        session.requestReset();
    }

    private void createRenderer(final SurfaceTexture texture) {
        renderer = new VideoRenderer(movie, new Surface(texture), clock, sync);
        sync.setRendererReady(true);
    }

    /**
     * The player is created and started before the session. On InvalidParameterException, audio
     * sync is turned off and the message goes to onError. If applyParams threw, session is already
     * assigned, so play and start still use it.
     */
    private void startSession(final HashMap<String, Object> mainSettings, final FilterRenderer filter, final HashMap<String, Object> filterSettings) {
        try {
            player = new AudioPlayer();
            player.play();

            session = new ExtractThread(sync, filter, clock, mainSettings, movie);
            session.applyParams(filterSettings);
            sync.setSessionReady(true);

        } catch (InvalidParameterException error) {
            sync.setSessionReady(false);
            clock.disableAudioSync();
            listener.onError(error.getMessage());
        }
    }

    private void stopPlayback() {
        // Cleared first so onOutput stops writing at once; busy is cleared even if a missing part
        // cuts the pauses short.
        playing = false;
        try {
            sync.setRunning(false);
            renderer.pause();
            player.pause();
            session.pause();

        } catch (NullPointerException err) { }
        busy = false;
    }

    private void releaseRenderer() {
        try {
            // A null renderer throws here and is ignored, so a second release does nothing.
            renderer.release();
            renderer = null;

        } catch (NullPointerException err) { }
    }

    private void releaseSession() {
        try {
            if (session != null) {
                session.stop();
            }
            if (player != null) {
                player.stop();
            }
            session = null;
            player = null;

        } catch (NullPointerException err) { }
    }

}
