/*
 * A Fragment that hosts a GLSurfaceView and drives a PlaybackController. The controller is built
 * in onAttach when both storage permissions are already held, or later in onPermissionsGranted.
 * When the GL surface is created, the view is fitted to the video's aspect ratio and the player is
 * reset into preview mode. Player callbacks are relayed to the host activity through
 * IReleaseDecoder, and editing calls (clips, cuts, effects, text) are forwarded to the controller.
 * mIsReleasing, mSendCallback and mIsPlayerReleased coordinate shutdown so the host hears
 * onReleaseDecoder after the player reports release, or at once if it already has.
 */
package com.fennezo.editor.videostar.fragments;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obnevex.multimedia.EffectConflictListener;
import com.obnevex.multimedia.core.AudioFilter;
import com.obnevex.multimedia.core.CutSegment;
import com.obnevex.multimedia.core.Filter2;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.decode.PlaybackCallback;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.PermissionUtils;
import com.fennezo.editor.videostar.encoder.InstantActionListener;
import com.fennezo.editor.videostar.playback2.ClipEditor;
import com.fennezo.editor.videostar.playback2.PlaybackController;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer methods (onSurfaceCreated, onDrawFrame) run on the GLSurfaceView render thread, while
 * the Fragment lifecycle methods run on the main thread.
 */
public class DZEffectsPlayerFragment extends Fragment implements GLSurfaceView.Renderer, EffectConflictListener, PlaybackCallback, ClipEditor {
    private static final boolean VERBOSE = false;
    private static String TAG = DZEffectsPlayerFragment.class.getSimpleName();
    ProgressBar mBufferingDialog;
    GLSurfaceView mGLSurfaceView;
    PlaybackController mPlayer;
    /**
     * Set by onPlayerReleased and cleared by startVideoFromBeginning; while it is true, release
     * skips stop and the stop-rendering methods notify the host directly.
     */
    private volatile boolean mIsPlayerReleased;
    /**
     * Armed by the stop-rendering methods and consumed by onPlayerReleased, which sends
     * onReleaseDecoder only while it is set; onAttach and onCreateView clear it.
     */
    private boolean mSendCallback;
    /**
     * Set by both stop-rendering methods and cleared only in startVideoFromBeginning, so
     * stopRenderingVideoIfPlaying acts once per playback start.
     */
    private volatile boolean mIsReleasing;
    /**
     * Set in onPlayerSetUp; seekTo, resumePlayer and previewVideoFrame do nothing until it is set.
     */
    private boolean mIsPlayerReady = false;
    /**
     * The host activity, cast from the context in onAttach and nulled in onDestroy.
     */
    private IReleaseDecoder mReleaseCallback;
    /**
     * Becomes true when a controller is constructed; refreshFrame and the text-effect methods
     * check it before touching mPlayer.
     */
    private boolean mPlayerInitialized = false;
    /**
     * Set by setInstantActionListener; onEffectConflict calls it without a null check for media
     * types 0, 1 and 3.
     */
    private InstantActionListener mInstantChangeLister;


    /**
     * Runs on the GL thread and letterboxes the video inside the surface. Example: a 1080x1920
     * surface (ratio 0.5625) with 1920x1080 output (ratio 1.778) takes the first branch, giving
     * 1080 wide by 1080/1.778 = 607 high. When the video ratio is not larger, the height is filled
     * instead and the width is scaled.
     */
    final void calculateOptimalRenderSize() {
        int w = mGLSurfaceView.getWidth();
        int h = mGLSurfaceView.getHeight();
        // fit the video's aspect ratio inside the surface
        float ar = (float) mPlayer.getOutputWidth() / mPlayer.getOutputHeight();
        float vr = (float) w / h;
        // Kept at 100 when the flavour lookup throws NullPointerException, which happens when the
        // map is null or the key is absent (unboxing null to int); any other exception propagates.
        int defaultFilterId = 100;
        int clipW, clipH;
        if (ar > vr) {
            clipW = w;
            clipH = (int) (w / ar);

        } else {
            clipH = h;
            clipW = (int) (h * ar);
        }
        try {
            defaultFilterId = (int) DZDazzleApplication.getmActiveFlavourInfo().get("default_filter_id");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // initRenderer takes the height first and then the width, the reverse of setRenderSize.
        mPlayer.initRenderer(clipH, clipW, defaultFilterId);
        setRenderSize(clipW, clipH);
    }

    /**
     * Mutates the existing LayoutParams on the calling (GL) thread but applies them on the UI
     * thread; the host receives the new size immediately, possibly before that layout pass runs.
     */
    private void setRenderSize(final int clipW, final int clipH) {
        final ViewGroup.LayoutParams layoutParams = mGLSurfaceView.getLayoutParams();
        layoutParams.width = clipW;
        layoutParams.height = clipH;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGLSurfaceView.setLayoutParams(layoutParams);
            }
        });
        mReleaseCallback.onSizeUpdated(clipW, clipH);
    }


    /**
     * The client version must be set before setRenderer. Render-when-dirty means frames are drawn
     * only after requestRender, as called by refreshFrame, changeFlavour and setTextMode.
     */
    private void setUpViews(View view) {
        mBufferingDialog = (ProgressBar) view.findViewById(R.id.buffer_progressbar);
        mGLSurfaceView = (GLSurfaceView) view.findViewById(R.id.cameraPreview_surfaceView);

        mGLSurfaceView.setBackgroundColor(AppUtils.resolveColor(getContext(), R.color.editing_layout_color));
        mGLSurfaceView.setEGLContextClientVersion(2);
        mGLSurfaceView.setRenderer(this);
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Binds the surface, resets the controller into preview mode, and clears both release flags so
     * a later stop-rendering request is handled afresh.
     */
    final void startVideoFromBeginning() {
        mPlayer.setSurfaceView(mGLSurfaceView);
        mPlayer.reset();
        mPlayer.setPreviewMode(true);
        mIsPlayerReleased = false;
        mIsReleasing = false;
    }


    public void addClip(String path, int position) {
        this.mPlayer.onStatusUpdate(path, position);
    }

    @Override
    public void addCutSegment(long currentTime, long endDuration) {
        Log.v(TAG, "Add cut:" + currentTime + " " + endDuration);
        this.mPlayer.addCutSegment(currentTime, endDuration);
    }

    @Override
    public void blockCutSlider() {
        mReleaseCallback.blockCutSlider();
    }

    /**
     * Requests a redraw only when loadSettings reports success, and passes that result back to the
     * caller.
     */
    public boolean changeFlavour(HashMap<String, Object> flavourSettings, boolean shouldKeepTransformation) {
        if (mPlayer.loadSettings(flavourSettings, shouldKeepTransformation)) {
            this.mGLSurfaceView.requestRender();
            return true;
        }
        return false;
    }

    public boolean checkForClipChange(ArrayList<CutSegment> cutSegments) {
        return this.mPlayer.canApplyCuts(cutSegments);
    }

    public void cleanup() {
        this.mPlayer.close();
    }

    public void closeOpenAudioEffectAtTime(long timestamp) {
        this.mPlayer.closeOpenAudioEffectAt(timestamp);
    }

    public void closeOpenCutAtTime(long timestamp) {
        this.mPlayer.closeOpenCutAt(timestamp);
    }

    public void closeOpenEffect() {
        this.mPlayer.closeOpenEffects();
    }

    public void closeOpenTextEffectAtTime(long startDuration, AudioFilter audioFilter) {
        this.mPlayer.closeOpenTextEffectAt(startDuration, audioFilter);
    }

    public void closeOpenVideoEffectAtTime(long timestamp) {
        this.mPlayer.closeOpenVideoEffectAt(timestamp);
    }

    @Override
    public void deleteClip(int clipPosition) {
        this.mPlayer.deleteClip(clipPosition);
    }

    /**
     * Guarded by mPlayerInitialized, unlike most forwarding methods here, which assume mPlayer is
     * non-null.
     */
    public void deleteTextLastOpenSegment(long duration) {
        if (this.mPlayerInitialized) {
            this.mPlayer.deleteOpenTextEffect(duration);
        }
    }

    @Override
    public void didPlayerLoad() {
        mBufferingDialog.setVisibility(View.INVISIBLE);
        mReleaseCallback.didPlayerLoad();
    }

    @Override
    public void didPlayerLoadWithError() {
    }

    @Override
    public void didPlayerPause() {
        mReleaseCallback.didPlayerPause();
    }

    public void enableInstantActions(boolean enable) {
        this.mPlayer.setPreviewMode(enable);
    }

    @Override
    public void endOpenCutSegment(long timestamp) {
        this.mPlayer.endOpenCutSegment(timestamp);
    }

    public long getCurrentTimestamp() {
        return this.mPlayer.getPosition();
    }

    public ArrayList<CutSegment> getDuplicateCutTracks() {
        return this.mPlayer.getCutSegments();
    }

    public ArrayList<Filter2> getDuplicateTracks() {
        return this.mPlayer.getEffects();
    }

    /**
     * Returns 0 once onDestroy has dropped the view.
     */
    public float getPlayerTop() {
        return this.mGLSurfaceView == null ? 0.0f : this.mGLSurfaceView.getY();
    }

    public View getSurfaceView() {
        return this.mGLSurfaceView;
    }


    public ArrayList<AudioFilter> getTextDataArray() {
        return this.mPlayer.getAudioFilters();
    }


    public void illegalStateException(String logMessage) {

    }

    public boolean isPaused() {
        return this.mPlayer.isPaused();
    }

    public boolean isPlayerInitialized() {
        return this.mPlayerInitialized;
    }

    public boolean isPlaying() {
        return this.mPlayer.isPlaying();
    }

    /**
     * The context must implement IReleaseDecoder, or the cast throws ClassCastException. Without
     * both storage permissions, mPlayer stays null until onPermissionsGranted. A controller
     * InvalidParameterException goes to the host with shouldFinish true.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mReleaseCallback = (IReleaseDecoder) context;
        try {
            if (PermissionUtils.hasPermissions(getContext(),
                    new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE"})) {
                Log.e(TAG, "onAttach: " + DZDazzleApplication.getMovie().getDescription());
                mPlayer = new PlaybackController(DZDazzleApplication.getMovie(), DZDazzleApplication.getmActiveFlavourInfo(), this);
                mPlayerInitialized = true;
            }

        } catch (InvalidParameterException e) {
            e.printStackTrace();
            mReleaseCallback.onError(e.getMessage(), true);
        }

        this.mSendCallback = false;
    }

    /**
     * Hides with GONE rather than the INVISIBLE used by didPlayerLoad.
     */
    @Override
    public void onBufferingStateChanged(boolean isBuffering) {
        if (isBuffering) {
            this.mBufferingDialog.setVisibility(View.VISIBLE);
        } else {
            this.mBufferingDialog.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: ");
        View rootView = layoutInflater.inflate(R.layout.fragment_effects_player, viewGroup, false);
        this.setUpViews(rootView);
        this.mSendCallback = false;
        return rootView;
    }


    @Override
    public void onCutConflict() {
        this.mReleaseCallback.onCutConflict();
    }

    /**
     * After this, only the methods that null-check mPlayer (onDrawFrame, onPause, onResume,
     * refreshFrame, stopRenderingVideoIfPlaying) are harmless to call.
     */
    @Override
    public void onDestroy() {
        this.mPlayer = null;
        this.mBufferingDialog = null;
        this.mGLSurfaceView = null;
        this.mReleaseCallback = null;
        this.mInstantChangeLister = null;
        super.onDestroy();
    }

    /**
     * Called on the GL thread for each requestRender, because the render mode is when-dirty.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        if (mPlayer != null) {
            this.mPlayer.renderFrame();
        }
    }

    /**
     * The host is told first, then the listener learns which instant action ended; any other media
     * type notifies only the host.
     */
    @Override
    public void onEffectConflict(int mediaType) {
        this.mReleaseCallback.onEffectConflict();
        // media types: 1 video, 0 audio, 3 text
        if (mediaType == 1) {
            this.mInstantChangeLister.onEndOfVideoInstantAction();
        } else if (mediaType == 0) {
            this.mInstantChangeLister.onEndOfAudioInstantAction();
        } else if (mediaType == 3) {
            this.mInstantChangeLister.onEndOfTextInstantAction();
        }
    }

    @Override
    public void onEosReached() {
        Log.i(TAG, "on eos reached");
        this.mReleaseCallback.onEosReached();
    }

    /**
     * Null messages are dropped; the toast is posted through the view so it is shown on the UI
     * thread.
     */
    @Override
    public void onErrorFromDecoder(final String errorMessage) {
        if (errorMessage != null) {
            this.mGLSurfaceView.post(new Runnable() {
                public void run() {
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onMediaPaused() {
        mReleaseCallback.onMediaPaused();
        mBufferingDialog.setVisibility(View.GONE);
    }

    @Override
    public void onMediaSeek() {
        mReleaseCallback.onMediaSeek();
    }

    /**
     * Only pauses playback; the GLSurfaceView itself is paused in release, not here.
     */
    @Override
    public void onPause() {
        Log.e(TAG, "onPause: ");
        if (this.mPlayer != null && this.mPlayer.isPlaying()) {
            this.mPlayer.pause();
        }
        super.onPause();
    }


    /**
     * Creates the controller on the main thread, then queues sizing and reset onto the GL thread,
     * in the same order that onSurfaceCreated uses. Construction failure is reported like in
     * onAttach.
     */
    public void onPermissionsGranted() {
        try {
            this.mPlayer = new PlaybackController(DZDazzleApplication.getMovie(), DZDazzleApplication.getmActiveFlavourInfo(), this);
            this.mPlayerInitialized = true;

            mGLSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    calculateOptimalRenderSize();
                    startVideoFromBeginning();
                }
            });

        } catch (InvalidParameterException e) {
            e.printStackTrace();
            mReleaseCallback.onError(e.getMessage(), true);
        }

    }

    /**
     * Always marks the player released, but calls the host only when a stop-rendering request
     * armed mSendCallback, and disarms it first. A NullPointerException from the call, such as
     * after onDestroy, is only printed.
     */
    @Override
    public void onPlayerReleased() {
        this.mIsPlayerReleased = true;
        if (mSendCallback) {
            mSendCallback = false;
            try {
                mReleaseCallback.onReleaseDecoder();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onPlayerRestart() {
        mBufferingDialog.setVisibility(View.GONE);
        mReleaseCallback.onPlayerRestart();
    }

    /**
     * Replaces the placeholder colour from setUpViews with transparency, then marks the player
     * ready so that seek, resume and preview start working.
     */
    @Override
    public void onPlayerSetUp() {
        mBufferingDialog.setVisibility(View.GONE);
        mGLSurfaceView.setBackgroundColor(Color.TRANSPARENT);
        mReleaseCallback.onPlayerSetup();
        mIsPlayerReady = true;
    }

    /**
     * Re-reads the movie from the application object on each resume, so edits made elsewhere are
     * picked up.
     */
    @Override
    public void onResume() {
        Log.e(TAG, "onResume: ");
        if (this.mPlayer != null) {
            this.mPlayer.setMovie(DZDazzleApplication.getMovie());
        }
        super.onResume();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

    }

    /**
     * Without the permissions nothing happens here, and onPermissionsGranted does the same work
     * later. Otherwise the surface is sized now, on the GL thread, and the player is reset 50 ms
     * later on the main thread, provided it exists.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (PermissionUtils.hasPermissions(getContext(),
                new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})) {
            this.calculateOptimalRenderSize();
            this.mGLSurfaceView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mPlayer != null) {
                        startVideoFromBeginning();
                    }
                }
            }, 50);
        }
    }

    @Override
    public void onSyncFrameAvailable() {

    }

    @Override
    public void onUpdatePosition(long millis) {
        this.mReleaseCallback.onSeekVideo(millis);
    }

    @Override
    public void onVideoResolutionChanged(int i, int i1, int i2) {

    }

    public void pausePlayer() {
        this.mPlayer.pause();
    }

    /**
     * Acts only when the player is ready and paused; calls made while it is playing are ignored.
     */
    public void previewVideoFrame(long millis, boolean changeState) {
        if (this.mIsPlayerReady && this.mPlayer.isPaused()) {
            this.mPlayer.seekAndPlay(millis, changeState);
        }
    }


    public void refreshFrame() {
        if (mPlayer != null) {
            if (mPlayerInitialized) {
                mGLSurfaceView.requestRender();
            }
        }
    }

    /**
     * stop is skipped once the player has reported release. close and the GL pause always
     * run.
     */
    public void release() {
        if (!this.mIsPlayerReleased) {
            this.mPlayer.stop();
        }
        this.cleanup();
        this.mGLSurfaceView.onPause();
    }

    /**
     * Redraws so the frame without effects appears at once under render-when-dirty.
     */
    public void removeCurrentEffects() {
        this.mPlayer.resetEffects();
        refreshFrame();
    }

    @Override
    public void removeCutSegment(long currentTime) {
        this.mPlayer.removeCutSegment(currentTime);
    }

    public void removeFilter(int type) {
        this.mPlayer.removeFilter(type);
    }

    @Override
    public void repositionClip(int fromPosition, int toPosition) {
        this.mPlayer.repositionClip(fromPosition, toPosition);
    }

    /**
     * The progress bar is shown on the UI thread, since this may be called from another thread.
     * play runs even when the activity is gone. onPlayerRestart, onPlayerSetUp or onMediaPaused
     * hide the bar again.
     */
    public void restartPlayer() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mBufferingDialog.setVisibility(View.VISIBLE);
                }
            });

        }
        mPlayer.play();
    }

    /**
     * Ignored until onPlayerSetUp has run.
     */
    public void resumePlayer() {
        if (mIsPlayerReady) {
            mPlayer.resume();
        }
    }

    /**
     * Ignored until onPlayerSetUp has run.
     */
    public void seekTo(long time) {
        if (mIsPlayerReady) {
            mPlayer.seek(time);
        }
    }

    @Override
    public void selectClip(int position) {
        this.mPlayer.selectClip(position);
    }

    public void selectFilterAsync(HashMap<String, Object> filterObject) {
        this.mPlayer.setSettings(filterObject);
    }

    public void selectTextFilter(int selectedFilterIndex, AudioFilter audioFilter) {
        if (this.mPlayerInitialized) {
            this.mPlayer.selectTextFilter(selectedFilterIndex, audioFilter);
        }
    }

    public void selectVideoEffect(int effect) {
        this.mPlayer.setVideoFilterId(effect);
    }

    public void setDrawText(boolean drawText) {
        if (this.mPlayerInitialized) {
            this.mPlayer.setDrawText(drawText);
        }
    }

    /**
     * The same listener goes to the controller and is kept here for onEffectConflict.
     */
    public void setInstantActionListener(InstantActionListener instantActionListener) {
        this.mPlayer.setInstantActionListener(instantActionListener);
        this.mInstantChangeLister = instantActionListener;
    }

    public void setMixFactor(int factor) {
        this.mPlayer.setMixFactor(factor);
    }

    public void setPostEditing(boolean enabled) {
        this.mPlayer.setRendererEnabled(enabled);
    }

    /**
     * The mode change is queued onto the GL thread; GLSurfaceView runs queued events before the
     * frame drawn for the following requestRender.
     */
    public void setTextMode(final boolean textMode) {
        this.mGLSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                mPlayer.setTextMode(textMode);
            }
        });
        this.mGLSurfaceView.requestRender();
    }

    /**
     * Unlike stopRenderingVideoIfPlaying, this does not check mIsReleasing and assumes mPlayer is
     * non-null. If the player is already released, the host is told immediately. Otherwise open
     * effects are closed before stop, and the progress bar stays up until the release arrives.
     */
    public void stopRenderingVideo() {
        this.mIsReleasing = true;
        // onPlayerReleased sends onReleaseDecoder once the player has stopped
        mSendCallback = true;
        if (mIsPlayerReleased) {
            try {
                this.mReleaseCallback.onReleaseDecoder();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            this.mBufferingDialog.setVisibility(View.VISIBLE);
            this.mPlayer.closeOpenEffects();
            this.mPlayer.stop();
        }
    }

    /**
     * Repeat calls are ignored until startVideoFromBeginning clears mIsReleasing. With a null
     * player and no earlier release, only the flags are set.
     */
    public void stopRenderingVideoIfPlaying() {
        if (this.mIsReleasing) {
            Log.i(TAG, "stopRenderingVideo: already sent stopRenderingVideo");
        } else {
            this.mIsReleasing = true;
            this.mSendCallback = true;
            if (this.mIsPlayerReleased) {
                try {
                    this.mReleaseCallback.onReleaseDecoder();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            } else if (this.mPlayer != null) {
                this.mBufferingDialog.setVisibility(View.VISIBLE);
                this.mPlayer.closeOpenEffects();
                this.mPlayer.stop();
            }
        }
    }

    public void updateAllEffects() {
        this.mPlayer.updateAllEffects();
    }

    public void updateCutSegment(ArrayList<CutSegment> cutSegments) {
        this.mPlayer.setCutSegments(cutSegments);
    }

    public void updateTextTracks(ArrayList<Filter2> duplicateTracks, ArrayList<AudioFilter> textDataArray) {
        if (this.mPlayerInitialized) {
            this.mPlayer.replaceEffects(duplicateTracks, textDataArray);
        }
    }

    public void updateTimeManagerTextEffectAtTime(long timestamp) {
        if (this.mPlayerInitialized) {
            this.mPlayer.updateTextEffectAt(timestamp);
        }
    }

    @Override
    public void willPlayerLoad(boolean isPlayerReadyToRender) {
        mReleaseCallback.willPlayerLoad();
    }

    @Override
    public void willPlayerPause() {
        this.mReleaseCallback.willPlayerPause();
    }

    /**
     * Callbacks the fragment relays to its host; onAttach requires the attaching context to
     * implement this interface.
     */
    public interface IReleaseDecoder {
        void blockCutSlider();

        void didPlayerLoad();

        void didPlayerPause();

        void onCutConflict();

        void onEffectConflict();

        void onEosReached();

        /**
         * The fragment passes true when the controller cannot be constructed.
         */
        void onError(String errorMessage, boolean shouldFinish);

        void onMediaPaused();

        void onMediaSeek();

        void onPlayerRestart();

        void onPlayerSetup();

        /**
         * Sent after a stop-rendering request, once the player has reported release, or at once if
         * it already had.
         */
        void onReleaseDecoder();

        void onSeekVideo(long millis);

        /**
         * Receives the fitted size from calculateOptimalRenderSize, called on the GL thread.
         */
        void onSizeUpdated(int newWidth, int newHeight);

        void willPlayerLoad();

        void willPlayerPause();
    }
}
