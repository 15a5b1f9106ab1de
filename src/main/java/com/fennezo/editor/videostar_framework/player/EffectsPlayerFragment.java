/*
 * Shows a movie through a VideoPlayer drawn on a GLSurfaceView and relays the player's events to a
 * host EffectsPlayerCallback. onAttach builds the player and onCreateView binds the views and
 * makes this the renderer. onSurfaceCreated fits the video to the surface and schedules
 * startRendering, and the player's onPlayerSetUp then enables seeking and resuming. stopPlayback
 * and onPlayerReleased share pausePending and surfaceReady, so onPause reaches the host whichever
 * of the two happens first. A set failed flag blocks player creation, surface setup and enabling
 * of rendering.
 */
package com.fennezo.editor.videostar_framework.player;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.obnevex.multimedia.EffectConflictListener;
import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar_framework.types.EffectFilter;
import com.fennezo.editor.videostar_framework.decoder.EffectsView;
import com.fennezo.editor.videostar_framework.player2.VideoPlayer;
import com.fennezo.editor.videostar_framework.render.RenderListener;
import com.fennezo.editor.videostar_framework.util.MediaUtils;

import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hosts a GLSurfaceView for the VideoPlayer. Seeking and resuming work only after onPlayerSetUp
 * sets rendering. source must be set before onAttach, which builds the player.
 */
@SuppressWarnings({"unused", "RedundantSuppression"})
public class EffectsPlayerFragment extends Fragment implements GLSurfaceView.Renderer, EffectConflictListener, EffectsView {
    protected Movie source;
    protected String dataSource;
    private EffectsPlayerCallback playerCallback;
    private boolean pausePending;
    // Set by onPlayerReleased and cleared by startRendering. stopPlayback reads it to decide
    // whether onPause can be sent at once.
    private volatile boolean surfaceReady;
    private boolean ready = false;
    private boolean rendering = false;
    // When true, onAttach builds no player, onSurfaceCreated does no setup, onPlayerSetUp leaves
    // rendering off, and onDestroy skips its cleanup.
    protected boolean failed = false;
    private ProgressBar bufferProgress;
    GLSurfaceView surfaceView;
    protected VideoPlayer player;
    protected EffectFilter loadError = null;
    private boolean attached = false;
    private RenderListener effectsListener;
    private static String tag = EffectsPlayerFragment.class.getSimpleName();

    private void bindViews(View view) {
        bufferProgress = (ProgressBar) view.findViewById(R.id.buffer_progressbar);
        surfaceView = (GLSurfaceView) view.findViewById(R.id.cameraPreview_surfaceView);
        // The client version must be set before setRenderer, and setRenderMode is allowed only
        // after it. In this mode a frame is drawn only when a render is requested.
        surfaceView.setEGLContextClientVersion(2);
        surfaceView.setRenderer(this);
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    // Sets up the player before the surface is marked not ready. Keep-screen-on is posted to run
    // on the UI thread.
    void startRendering() {
        player.setGLView(surfaceView);
        player.setUpPlayer();
        surfaceReady = false;
        surfaceView.post(new KeepScreenOnRunnable(this));
    }

    // Fits the ratio player.getVideoWidth() / player.getVideoHeight() to the surface. On a
    // 1920x1080 surface, a ratio of 1.0 gives 1920x1920, shifted by -840 on y.
    private void applyAspectFit() {
        int surfaceWidth = surfaceView.getWidth();
        int surfaceHeight = surfaceView.getHeight();
        float finalAr = (float) player.getVideoWidth() / player.getVideoHeight();
        float outAr = surfaceWidth / (float) surfaceHeight;
        int newWidth, newHeight;
        // A video narrower than the surface fills its width and grows taller; otherwise it fills
        // the height and grows wider. Example: a 1920x1080 video on a 1080x1920 surface gives
        // 3413x1920 with an x offset of 0.
        if (finalAr < outAr) {
            newHeight = (int) (surfaceWidth / finalAr);
            newWidth = surfaceView.getWidth();
        } else {
            newWidth = (int) (surfaceHeight * finalAr);
            newHeight = surfaceView.getHeight();
        }
        // The filter id is read from a freshly built default params map.
        int filter = (Integer) MediaUtils.createDefaultParams().get("default_filter_id");
        // setupRenderer takes the height before the width.
        player.setupRenderer(0, -(newHeight - surfaceHeight), newHeight, newWidth, filter);
    }

    @Override
    public void onPauseRequested() {
    }

    @Override
    public void onPauseCompleted() {
    }

    /**
     * Hears the ends of instant actions, from this fragment's effect conflicts and from the
     * player's renderer.
     */
    public void setEffectsListener(RenderListener listener) {
        effectsListener = listener;
        if (player != null) {
            // Only a player that exists at this call gets the listener on its engine.
            // onEffectConflict always uses the stored listener.
            player.getEngine().setStateListener(listener);
        }
    }

    public void pausePlayback() {
        if (player != null)
            player.pausePlayer();
    }

    public boolean applyParams(HashMap<String, Object> pathParams) {
        // Renders frame 0 only when loadMedia reports a change.
        if (player.loadMedia(pathParams)) {
            surfaceView.requestRender();
            // After the redraw request, frame 0 is shown as a preview.
            player.previewVideoFrame(0L, true);
            return true;
        }
        return false;
    }

    public void seekTo(int msec) {
        // Scales milliseconds to microseconds, while seekToTimeUs passes its value unchanged.
        player.seekTo(msec * 1000L);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int rotation) {

    }

    // Ignored until onPlayerSetUp has set rendering; resumePlayback has the same gate.
    public void seekToTimeUs(long msec) {
        if (rendering)
            player.seekTo(msec);
    }

    public void resumePlayback() {
        if (rendering) {
            player.startPlayback();
            // The screen stays on while playing until onMediaPaused turns this off.
            surfaceView.setKeepScreenOn(true);
        }
    }

    @Override
    public void onError(String message) {
        // Posted so the Toast is created from the UI thread's queue. Null messages are dropped.
        if (message != null)
            surfaceView.post(new ToastRunnable(this, message));
    }

    @Override
    public void onBufferingChanged(boolean isVisible) {
        // The null check covers calls after onDestroy has cleared the view.
        if (bufferProgress != null) {
            if (isVisible) {
                bufferProgress.setVisibility(View.VISIBLE);
            } else {
                bufferProgress.setVisibility(View.GONE);
            }
        }
    }

    // Marks an onPause as pending. If onPlayerReleased has already run, the callback hears onPause
    // now; otherwise the player is stopped and onPlayerReleased delivers onPause later.
    public void stopPlayback() {
        pausePending = true;
        if (surfaceReady) {
            pausePending = false;
            if (playerCallback != null)
                playerCallback.onPause();
        } else if (player != null)
            player.stopPlayback();
    }

    @Override
    public void onPositionUpdate(long playTimeMS) {
        // Position updates reach the host as onSeek.
        if (playerCallback != null)
            playerCallback.onSeek(playTimeMS);
    }

    @Override
    public void onStopped(boolean isLoading) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Runs on the GL thread for each requested render.
        if (player != null)
            player.renderFrame();
    }

    @Override
    public void onPlayerSetUp() {
        if (!failed) {
            if (playerCallback != null)
                playerCallback.onPlay();
            // Enabling rendering opens the gates in seekToTimeUs and resumePlayback.
            rendering = true;
        }
    }

    protected void restartSurface() {
        startRendering();
        // The player is set up again before the GL surface view resumes.
        surfaceView.onResume();
    }

    public boolean isPlaying() {
        return this.player.isPlayingNow();
    }

    public boolean isAttached() {
        return attached;
    }

    public long getPosition() {
        // Reports 0 when no player exists.
        return player != null ? this.player.getCurrentPosition() : 0;
    }

    @Override
    public void onPlayerPrepared() {
    }

    @Override
    public void onPlayerReleased() {
        // A pending onPause from an earlier stopPlayback is delivered here.
        surfaceReady = true;
        if (pausePending) {
            pausePending = false;
            if (playerCallback != null)
                playerCallback.onPause();
        }
    }


    @Override
    public void onMediaPaused() {
        // Reaches the host as onRelease and lets the screen turn off again.
        if (playerCallback != null)
            playerCallback.onRelease();
        if (surfaceView != null)
            surfaceView.setKeepScreenOn(false);
        if (bufferProgress != null) {
            bufferProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlaybackCompleted() {
        // Completion reports position 0 to the host.
        if (playerCallback != null)
            playerCallback.onSeek(0);
        ready = true;
    }

    @Override
    public void onMediaSeek() {
    }

    @Override
    public void onPreviewReady() {
        if (bufferProgress != null) {
            bufferProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSetupFailed() {
    }

    @Override
    public void notifyStateChanged() {
        // A player state change reaches the host as onResume.
        if (playerCallback != null)
            playerCallback.onResume();
    }

    @Override
    public void onRestart() {
        // A player restart reaches the host as onRefresh.
        if (playerCallback != null)
            playerCallback.onRefresh();
    }

    // The player is created only while not failed, replacing any earlier one. A host that
    // implements EffectsPlayerCallback, the parent fragment or else the activity, hears the
    // player's events.
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment takes precedence over the activity as host. A host that does not
        // implement the callback leaves playerCallback as it was.
        Object host = getParentFragment() != null ? getParentFragment() : context;
        if (host instanceof EffectsPlayerCallback) {
            playerCallback = (EffectsPlayerCallback) host;
        }
        if (!failed) {
            player = new VideoPlayer(source, MediaUtils.createDefaultParams(), this);
            attached = true;
            pausePending = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_effects_player, container, false);
        bindViews(view);
        pausePending = false;
        return view;
    }

    @Override
    public void onDestroy() {
        // When not failed, stopPlayback runs while the player still exists, and only then are
        // the references dropped.
        if (failed)
            super.onDestroy();
        else {
            stopPlayback();
            player = null;
            bufferProgress = null;
            surfaceView = null;
            playerCallback = null;
            effectsListener = null;
            super.onDestroy();
        }
    }

    @Override
    public void onEffectConflict(int effectGroup) {
        // Groups 1, 0 and 3 map to onStart, onStop and onEnd. Any other group is ignored.
        if (effectGroup == 0x1) {
            if (effectsListener != null) {
                effectsListener.onStart();
            }
        } else if (effectGroup == 0x0) {
            if (effectsListener != null) {
                effectsListener.onStop();
            }
        } else if (effectGroup == 0x3) {
            if (effectsListener != null) {
                effectsListener.onEnd();
            }
        }
    }

    @Override
    public void onPause() {
        if (player != null) {
            // Pauses only a player that is playing.
            if (player.isPlayingNow()) {
                player.pausePlayer();
            }
        }
        super.onPause();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (!failed) {
            applyAspectFit();
            // startRendering runs 50 ms later from the UI thread's queue rather than on the GL
            // thread.
            surfaceView.postDelayed(new StartRenderRunnable(this), 50);
        }
    }

}
