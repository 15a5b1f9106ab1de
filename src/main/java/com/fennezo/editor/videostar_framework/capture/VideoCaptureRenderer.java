/*
 * Runs a camera preview and optional video recording through OpenGL ES on a dedicated looper
 * thread. resume() starts that thread, and run() creates a PlayerHandler on it, replays messages
 * queued before it existed, and wakes the waiting caller. Each camera frame arrives in
 * onFrameAvailable, which latches the texture, reapplies a changed filter or viewport, and then
 * acts on filterMode and the int state. It either draws the filtered image to the view surface, or
 * also renders it to the encoder's input surface while stepping through the pause and resume
 * states. Callers on other threads mostly set fields or post numbered messages, and the frame
 * thread picks these up on the next frame. The lock and stopLock monitors pair waits in resume and
 * pausePreview with notifies from the handler thread.
 */
package com.fennezo.editor.videostar_framework.capture;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.Matrix;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.audio2.AudioSink;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.EffectCatalog;
import com.fennezo.editor.videostar.encoder.AudioRenderer;
import com.fennezo.editor.videostar.encoder.EncoderListener;
import com.fennezo.editor.videostar.encoder.InstantActionListener;
import com.fennezo.editor.videostar.encoder.MovieEncoder;
import com.fennezo.editor.videostar.encoder.PickerOption;
import com.fennezo.editor.videostar.opengl.EglCore;
import com.fennezo.editor.videostar.opengl.GLRenderer;
import com.fennezo.editor.videostar_framework.gl.GlException;
import com.fennezo.editor.videostar.opengl.SurfaceRenderer;
import com.fennezo.editor.videostar.opengl.TextureDrawer;
import com.fennezo.editor.videostar.render.Orientation;
import com.fennezo.editor.videostar_framework.camera.Camera2Controller;
import com.fennezo.editor.videostar_framework.camera.CameraController;
import com.fennezo.editor.videostar_framework.camera.CameraFactory;
import com.fennezo.editor.videostar_framework.camera.CameraListener;
import com.fennezo.editor.videostar_framework.camera.SizeListener;
import com.fennezo.editor.videostar_framework.types.RecordingPreset;
import com.fennezo.editor.videostar_framework.videocreation.CameraSurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Receives camera frames as a SurfaceTexture listener and view surface lifecycle events as a
 * SurfaceHolder callback, and serves as the body of the looper thread started in resume().
 */
public class VideoCaptureRenderer implements SurfaceTexture.OnFrameAvailableListener, SurfaceHolder.Callback, Runnable {

    private static final String TAG = VideoCaptureRenderer.class.getSimpleName();
    /**
     * Shared by all instances and incremented on each thread start, so successive renderer threads
     * are named MediaRecorder0, MediaRecorder1, and so on.
     */
    private static int threadCounter = 0;
    /**
     * Target filter; onFrameAvailable compares it with currentStage and calls reapplyFilter when
     * they differ, so a change made from any thread takes effect on the next frame.
     */
    private int filterId;
    PickerOption previewListener;
    private InstantActionListener frameListener;
    /**
     * One of the State constants; volatile because startPausing and resumeRecording write it from
     * caller threads while the frame thread reads it.
     */
    private volatile int state;
    private boolean paused = false;
    /**
     * Set whenever the preview size, view size or aspect mode changes; the next frame clears it
     * and recomputes the viewport.
     */
    private AtomicBoolean paramsDirty = new AtomicBoolean();
    /**
     * Set to identity in initWithConfig and passed unchanged to every glRenderer draw call.
     */
    private float[] transformMatrix = new float[16];
    /**
     * Both rotations are snapshots of displayRotation and sensorRotation, taken when recording
     * starts and stops, so rotating the device mid-recording does not change the recorded
     * orientation.
     */
    private int previewRotation = 0;
    private int recordRotation = 0;
    int displayRotation = 0;
    /**
     * SurfaceTexture timestamp (nanoseconds) of the frame on which the pause took effect; used to
     * grow timeOffset on resume.
     */
    private long pauseStartTime;
    /**
     * In degrees: startRecording divides it by 90 to index the matrix tables.
     */
    int sensorRotation = 0;
    /**
     * In quarter turns 0..3: applyRotation multiplies it by 90, and stopRecording uses it directly
     * as a matrix table index.
     */
    int deviceRotation = 0;
    /**
     * Either 1 or -1 and passed together with flipY to filterPipeline.setFlip; both fall back to 1
     * whenever mirroring is off.
     */
    private int flipX = 1;
    private int flipY = 1;

    /**
     * Preview dimensions are -1 while unknown, which makes updateViewport bail out; the render
     * dimensions are the recording size derived in setPreviewSize.
     */
    int previewHeight;
    int renderHeight;
    int previewWidth;
    int renderWidth;
    /**
     * True for the front camera; selects frontMatrices instead of backMatrices and drives the flip
     * values in applyRotation.
     */
    boolean mirrored = false;
    /**
     * Set by setViewSize; in updateViewport it makes the computed preview width the shorter side,
     * otherwise the longer side.
     */
    private boolean useLandscape = false;

    /**
     * Chooses the render orientation in setPreviewSize and is copied into realLandscape when
     * recording starts or stops.
     */
    boolean swapAxes = false;
    private boolean realLandscape = false;

    /**
     * 0 fills the view and crops the preview, 1 fits the whole preview, and any other value yields
     * an empty viewport in updateViewport.
     */
    private int aspectMode = 1;
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Applied only to the encoder draw in drawPreviewFrame; the on-screen preview never uses it.
     */
    private boolean flipped;
    /**
     * Taken from filterPipeline in updateViewport in preview mode; drawFrame and drawPreviewFrame
     * both use it as the on-screen viewport.
     */
    private Rect cropRect;


    /**
     * Set by switchCamera; the next frame only latches the image, sets currentStage to -1 and
     * raises firstFrameStarted instead of drawing.
     */
    boolean resetPending = false;
    /**
     * Raised on the reset frame; because the callback sits in the non-reset branch, onStateReset
     * fires on the frame after that one, and only once.
     */
    private boolean firstFrameStarted = false;

    CameraListener callbacks;
    /**
     * True selects the recording path in onFrameAvailable; initialised from
     * movieEncoder.isStarted() and changed through setFilterMode.
     */
    private boolean filterMode = false;

    /**
     * Stays -1 until setViewSize is called; updateViewport refuses to compute anything while
     * either value is negative.
     */
    private int viewWidth = -1;
    private int viewHeight = -1;
    private PlaybackListener stateListener;
    /**
     * Nanoseconds subtracted from every encoder timestamp so that time spent paused does not
     * appear in the encoded timeline.
     */
    private long timeOffset = 0;
    AudioRenderer filterPipeline;
    private AudioSink audioSink;
    private MovieEncoder movieEncoder;
    private VideoRecorder videoRecorder;
    private SurfaceRenderer encoderEglSurface;

    /**
     * Cleared by start and resume; set on the first processed frame, which also fires onFirstFrame
     * and onReady. setCallbacks replays onFirstFrame when it is already set.
     */
    private boolean started = false;
    /**
     * Guards the handoff of running, handler, pendingRelease and pendingMessages between caller
     * threads and the looper thread; waits on it are answered by lock.notify calls.
     */
    private final Object lock = new Object();
    /**
     * Pairs pausePreview's wait with the notify at the end of releaseSurfaceTexture.
     */
    private final Object stopLock = new Object();
    private boolean running = false;
    /**
     * True from startCameraSession until releaseSurfaceTexture; decides whether
     * requestPreviewRefresh and pausePreview also post message 5.
     */
    private boolean pendingRelease = false;
    private EglCore eglCore;
    private SurfaceRenderer surfaceEglSurface;
    private GLRenderer glRenderer;
    /**
     * -1 means no texture exists; otherwise it is the id created by filterPipeline.createTexture
     * and wrapped by cameraSurfaceTexture.
     */
    private int cameraTexture;
    private SurfaceTexture cameraSurfaceTexture;
    /**
     * Non-null only while the looper thread runs; run() sets it and clears it again after
     * Looper.loop returns.
     */
    PlayerHandler handler;


    private boolean readyFlag = false;
    private CameraListener frameDrawer;
    private SizeListener surfaceRenderer;


    Timer autoFocusTimer = null;
    boolean focusLocked = false;

    private boolean initialized = false;
    private boolean suspended = false;
    private long lastTime = 0;
    private int counter = 0;

    /**
     * Texture created by glRenderer and attached as the filter pipeline's output; glRenderer then
     * draws it onto the window and encoder surfaces.
     */
    private int drawTexture;
    /**
     * Filter id last applied to the pipeline. Setting it to -1 forces reapplyFilter on the next
     * frame, as long as filterId is not also -1.
     */
    private int currentStage;
    /**
     * Expected to hold an Integer under "FILTER_ID"; flavourParams holds one under
     * "default_filter_id", and both keys are unboxed without a null check.
     */
    private HashMap<String, Object> filterParams;
    private HashMap<String, Object> flavourParams;
    /**
     * Messages sent before the handler exists; run() retargets them to the new handler in their
     * original order and then empties the list.
     */
    private ArrayList<Message> pendingMessages = new ArrayList<>();
    CameraController camera;
    CameraSurfaceView surfaceView;

    private boolean cameraEnabled = true;
    private boolean previewCallbackEnabled = true;
    private boolean skipFrame = false;
    /**
     * Holds frontMatrices and backMatrices, each indexed by a quarter-turn count 0..3.
     */
    final TransformTable transforms = new TransformTable();
    /**
     * Texture transform passed to filterPipeline.drawTexture and to the preview listener; swapped
     * between table entries when recording starts, pauses, resumes and stops.
     */
    float[] texMatrix;


    /**
     * (Re)creates the EGL context and hands the view's surface holder on to surfaceCreated.
     */
    private void setupEglContext() {
        // Any previous core is released before a new one is built, sharing with whatever context
        // is current on this thread (EGL_NO_CONTEXT if none).
        try {
            if (eglCore != null) {
                eglCore.release();
                eglCore = null;
            }
            eglCore = new EglCore(EGL14.eglGetCurrentContext(), 1);
            synchronized (lock) {
                // Calling surfaceCreated directly posts message 6 with the holder, so the window
                // surface is built on the handler thread for a view whose surface already exists.
                if (surfaceView != null && surfaceView.getHolder() != null) {
                    surfaceCreated(surfaceView.getHolder());
                }
                // Wakes a thread blocked in lock.wait, such as resume(), once the core is ready.
                lock.notify();
            }
            notifyEglContext();
        } catch (GlException ex) {
            // error acquiring EGL context
            if (callbacks != null) {
                // If the EglCore constructor fails, eglCore stays null, so createPreviewSurface
                // and onFrameAvailable return early until a later call succeeds.
                callbacks.onError();
            }
        }
    }

    /**
     * Passes the EGL context to the preview listener.
     */
    final void notifyEglContext() {
        // Hands over the current core, which may be null after releaseResources, so the listener
        // can build GL objects that share it.
        if (previewListener != null) {
            previewListener.onEglContext(eglCore);
        }
    }

    /**
     * Notifies the preview listener about a new source camera texture id.
     */
    final void notifyCameraTexture() {
        if (previewListener != null) {
            previewListener.setCameraTexture(cameraTexture);
        }
    }

    /**
     * Notifies the preview listener about preview matrix params.
     */
    final void notifyPreviewMatrix() {
        if (previewListener != null) {
            previewListener.setPreviewMatrix(texMatrix, sensorRotation);
        }
    }

    /**
     * Reapply the current filter id to the pipeline.
     */
    private void reapplyFilter() {
        // Pushes filterId to the video pipeline, the encoder's audio effect and the speed mode
        // together. currentStage is then updated so onFrameAvailable does not repeat the work
        // until filterId changes again.
        filterPipeline.applyVideoId(filterId);
        movieEncoder.handleAudioEffect(filterId);
        filterPipeline.setSpeedMode(filterId);
        try {
            // A failure to make the window surface current is ignored here; the following frame
            // draw makes it current again anyway.
            surfaceEglSurface.makeCurrent();
        } catch (GlException ex) {
        }
        currentStage = filterId;
        applyRotation();
    }

    /**
     * Apply the appropriate rotation to the pipeline based on the current mode.
     */
    final void applyRotation() {
        int cameraRotation;
        Orientation o;
        // With the pipeline enabled, the rotation comes from the camera sensor, or from the
        // rotation frozen at recording start in filter mode, and mirroring sets flips by device
        // quarter turn. For example, deviceRotation 1 gives 90, so flipX is -1 and flipY is 1.
        if (filterPipeline != null) {
            if (filterPipeline.isEnabled()) {

                cameraRotation = sensorRotation;
                if (filterMode) {
                    cameraRotation = recordRotation;
                }

                if (mirrored) {
                    int rotation = deviceRotation * 90;
                    switch (rotation) {
                        case 0:
                            flipX = -1;
                            flipY = -1;
                            break;
                        case 90:
                            flipX = -1;
                            flipY = 1;
                            break;
                        case 180:
                            flipX = 1;
                            flipY = 1;
                            break;
                        case 270:
                            flipX = 1;
                            flipY = -1;
                            break;
                    }

                    if (filterPipeline != null) {
                        filterPipeline.setFlip(flipX, flipY);
                    }
                } else {
                    // setFlip is called here only when a flip is actually active, so repeated
                    // calls without mirroring do not touch the pipeline.
                    if (flipX == -1 || flipY == -1) {
                        flipX = 1;
                        flipY = 1;
                        if (filterPipeline != null) {
                            filterPipeline.setFlip(flipX, flipY);
                        }
                    }
                }
            } else {
                if (flipX == -1 || flipY == -1) {
                    flipX = 1;
                    flipY = 1;
                    if (filterPipeline != null) {
                        filterPipeline.setFlip(flipX, flipY);
                    }
                }
                // With the pipeline disabled, recording uses rotation 0 while capturing or
                // resuming (startRecording put the preview rotation into the orientation offset
                // instead), the frozen previewRotation otherwise, and displayRotation in preview
                // mode.
                if (filterMode) {
                    if (state != State.CAPTURING && state != State.START_RESUMING) {
                        cameraRotation = previewRotation;
                    } else {
                        cameraRotation = 0;
                    }
                } else {
                    cameraRotation = displayRotation;
                }
            }

                    // Any value that is not exactly 0, 90, 180 or 270 falls back to ANGLE_0.
                    switch (cameraRotation) {

                        case 0:
                            o = Orientation.ANGLE_0;
                            break;
                        case 90:
                            o = Orientation.ANGLE_90;
                            break;
                        case 180:
                            o = Orientation.ANGLE_180;
                            break;
                        case 270:
                            o = Orientation.ANGLE_270;
                            break;
                        default:
                            o = Orientation.ANGLE_0;
                            break;
                    }

            // Filter mode uses the realLandscape snapshot taken at recording start; preview mode
            // follows swapAxes live and clears the rotation offset.
            if (filterMode) {
                o.setRealLandscape(realLandscape);
            } else {
                o.setRotationOffset(0);
                o.setRealLandscape(swapAxes);
            }
            o.setFrontCamera(mirrored);
            filterPipeline.setOrientation(o);
        }
    }

    /**
     * Toggles between front and back camera.
     */
    final void switchCamera() {
        // resetPending makes the next frame skip drawing and force a filter reapply, so the first
        // image from the new camera is not drawn with stale settings.
        camera.switchCamera();
        resetPending = true;
    }

    final void toggleFlash() {
        camera.toggleFlash();
    }


    /**
     * Drops every listener and the view so that nothing outside keeps receiving events after
     * release(); the camera and encoder are not touched here.
     */
    private void releaseReferences() {
        callbacks = null;
        frameDrawer = null;
        surfaceRenderer = null;
        previewListener = null;
        frameListener = null;
        this.surfaceView = null;
    }

    /**
     * Starts the camera session.
     */
    final void startCameraSession() {
        // Order matters: pendingRelease goes up first so refresh requests later post message 5,
        // then the EGL core is created before the camera opens. The camera gets its listeners
        // before openCamera is called. setupPreviewTexture only binds a texture if one already
        // exists; otherwise createPreviewSurface does it later.
        synchronized (lock) {
            pendingRelease = true;
            currentStage = -1;
            setupEglContext();
            openCamera();
            camera.openCamera();
            setupPreviewTexture();
            lock.notify();
        }
    }

    /**
     * Releases any resources being used by the renderer.
     */
    final void releaseResources() {
        // An active or pausing recording is stopped first, while the encoder surface and pipeline
        // it uses still exist.
        if (isCapturing() || state == State.PAUSING) {
            stopRecording();
        }
        if (previewListener != null) {
            previewListener.release();
        }
        if (audioSink != null) {
            audioSink.setReceiver(null);
        }
        if (filterPipeline != null) {
            filterPipeline.setInstantActionListener(null);
            filterPipeline.setPaused(true);
            filterPipeline = null;
        }
        // Surfaces and the renderer are released before the EGL core they were created from.
        if (encoderEglSurface != null) {
            encoderEglSurface.release();
            encoderEglSurface = null;
        }
        if (glRenderer != null) {
            glRenderer.release(true);
            glRenderer = null;
        }
        if (surfaceEglSurface != null) {
            surfaceEglSurface.release();
            surfaceEglSurface = null;
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
        // Resetting both ids to -1 keeps setupPreviewTexture and setPreviewListener from referring
        // to deleted textures.
        cameraTexture = -1;
        drawTexture = -1;
    }

    /**
     * Releases the previously allocated surface resources.
     */
    final void releaseSurfaceTexture() {
        // Takes stopLock before lock, the same order pausePreview uses, so the two never acquire
        // the monitors in opposite order.
        synchronized (stopLock) {
            synchronized (lock) {
                if (this.stateListener != null) {
                    stateListener.onRelease();
                }
                if (cameraSurfaceTexture != null) {
                    cameraSurfaceTexture.release();
                    cameraSurfaceTexture = null;
                }
                // Unknown preview size makes updateViewport return early until the camera reports
                // a new one.
                previewHeight = -1;
                previewWidth = -1;
                camera.release();
                pendingRelease = false;
                lock.notify();
            }
            // Wakes pausePreview, which waits on stopLock after posting message 5.
            stopLock.notify();
        }
    }

    /**
     * Invalidates the preview view.
     */
    final void postPreviewInvalidate() {
        if (surfaceView != null) {
            surfaceView.postInvalidate();
        }
    }

    /**
     * Hands the listeners to the camera.
     */
    private void openCamera() {
        // The listeners come from initWithConfig, so start() must have run before this.
        camera.setListeners(frameDrawer, surfaceRenderer);
    }

    /**
     * Releases the video recorder.
     */
    private void releaseVideoRecorder() {
        // Each recording gets a fresh VideoRecorder from initVideoRecorder, so the old one is
        // released and dropped here.
        if (videoRecorder != null) {
            videoRecorder.release();
            videoRecorder = null;
        }
    }

    /**
     * Rebuilds the filter pipeline.
     */
    private void rebuildFilterPipeline() throws GlException {
        // The EGL surfaces are detached before the core is replaced and recreated on the new core
        // afterwards; the encoder surface is only involved in filter mode.
        if (filterMode) {
            encoderEglSurface.releaseEglSurface();
        }
        surfaceEglSurface.releaseEglSurface();
        filterPipeline.setPaused(true);
        EglCore oldCore = eglCore;
        try {
            eglCore = new EglCore(EGL14.eglGetCurrentContext(), 1);
            if (previewListener != null) {
                // Posts message 10, the same one setPreviewListener sends when a core exists, so
                // the preview listener learns of the replacement core.
                handler.sendMessage(handler.obtainMessage(10));
            }
        } catch (GlException ex) {
            // failure acquiring a shared EGL context
            Log.e(TAG, "Could not create shared EGL context", ex);
            // On failure the old core stays in place and the exception reaches onFrameAvailable's
            // catch; state is still RESUMING there, so the rebuild is attempted again on the next
            // frame.
            throw ex;
        }
        // The old core is released only after the new one exists, so there is always a context to
        // share from.
        oldCore.release();
        surfaceEglSurface.recreate(eglCore);
        if (filterMode) {
            encoderEglSurface.recreate(eglCore);
        }
        surfaceEglSurface.makeCurrent();
        // currentStage 0 means the next frame runs reapplyFilter whenever filterId is anything
        // other than 0.
        currentStage = 0;
        filterPipeline = new AudioRenderer(currentStage, audioSink, ((Integer)filterParams.get("FILTER_ID")).intValue(), flavourParams, false);

        // The new pipeline starts disabled and takes over as the audio sink's receiver, mirroring
        // the setup in createPreviewSurface.
        filterPipeline.setEnabled(false);
        filterPipeline.setInstantActionListener(frameListener);
        audioSink.setReceiver(filterPipeline);
        applyRotation();
    }

    /**
     * Draws a frame on the view surface.
     */
    private void drawFrame() throws GlException {
        // The whole frame is skipped while the preview listener reports itself busy; nothing is
        // drawn or swapped.
        if (previewListener != null && previewListener.isBusy()) {
            return;
        }
        if (cameraEnabled) {
            if (surfaceEglSurface != null) {
                surfaceEglSurface.makeCurrent();
                // Preview drawing always uses rotation 0: the camera texture is filtered into
                // drawTexture, which glRenderer then draws into the crop rectangle of the window.
                filterPipeline.setRotation(0);


                filterPipeline.drawTexture(cameraTexture,texMatrix);


                glRenderer.setViewport(this.cropRect.left,
                        this.cropRect.top,
                        this.cropRect.right,
                        this.cropRect.bottom);
                glRenderer.draw(drawTexture, transformMatrix, false);
                surfaceEglSurface.swapBuffers();
            }
        }
    }

    /**
     * Sets up the camera preview texture.
     */
    private void setupPreviewTexture() {
        // The SurfaceTexture is created only once per texture id. Later calls merely rebind it
        // when the camera has stopped previewing, and nothing happens while cameraTexture is -1.
        if (cameraSurfaceTexture == null && cameraTexture != -1) {
            cameraSurfaceTexture = new SurfaceTexture(cameraTexture);
            cameraSurfaceTexture.setOnFrameAvailableListener(this);
            camera.setPreviewTexture(cameraSurfaceTexture);
        } else if (!camera.isPreviewing() && cameraSurfaceTexture != null) {
            camera.setPreviewTexture(cameraSurfaceTexture);
        }
    }

    /**
     * Initializes the video recorder.
     */
    private void initVideoRecorder() {
        // The recorder is created per recording with the current flavour and filter. The audio
        // effect for the current FILTER_ID is applied only if the catalogue has an entry, and
        // start() comes last, after everything is configured.
        videoRecorder = new VideoRecorder(audioSink, flavourParams);
        videoRecorder.setFilterIndex(filterId);
        movieEncoder.updateAudioEffect(currentStage);
        HashMap audioFilter = EffectCatalog.getAudioFilterById(((Integer)filterParams.get("FILTER_ID")).intValue());
        if(audioFilter != null){
            filterPipeline.applyAudioEffect(audioFilter);
        }
        videoRecorder.start();
    }

    /**
     * Updates the GL viewport. Returns true while the preview or view size is still unknown.
     */
    private boolean updateViewport() {


        int viewWidth_tmp, viewHeight_tmp, previewWidth_tmp, previewHeight_tmp, x_tmp, y_tmp;

        // Returning true tells onFrameAvailable to drop the frame, because either the preview size
        // or the view size is still unknown.
        if (this.previewWidth <= 0 || this.previewHeight <= 0) {
            return true;
        }
        if (viewWidth < 0 || viewHeight < 0) {
            return true;
        }

        // Normalises the preview orientation. Example: preview 1920x1080 without useLandscape
        // keeps 1920x1080, while with useLandscape it becomes 1080x1920.
        if (useLandscape) {
            if (previewWidth > previewHeight) {
                previewWidth_tmp = previewHeight;
                previewHeight_tmp = previewWidth;
            } else {
                previewWidth_tmp = previewWidth;
                previewHeight_tmp = previewHeight;
            }
        } else {
            if (previewWidth > previewHeight) {
                previewWidth_tmp = previewWidth;
                previewHeight_tmp = previewHeight;
            } else {
                previewWidth_tmp = previewHeight;
                previewHeight_tmp = previewWidth;
            }
        }

        // mode 0 fills the view and crops the preview, mode 1 fits the whole preview into the view
        if (aspectMode == 0) {
            // Fill example: preview 1920x1080, view 1080x1920. Then 1920*1920/1080 = 3413 > 1080,
            // so x = -(3413-1080)/2 = -1166, the width is 3413 and the height 1920, overflowing
            // the view sideways.
            if ((previewWidth_tmp * viewHeight) / previewHeight_tmp > viewWidth) {
                x_tmp = -(((previewWidth_tmp * viewHeight) / previewHeight_tmp) - viewWidth) / 2;
                y_tmp = 0;
                viewWidth_tmp = (previewWidth_tmp * viewHeight) / previewHeight_tmp;
                viewHeight_tmp = viewHeight;
            } else {
                x_tmp = 0;
                y_tmp = -(((previewHeight_tmp * viewWidth) / previewWidth_tmp) - viewHeight) / 2;
                viewWidth_tmp = viewWidth;
                viewHeight_tmp = (previewHeight_tmp * viewWidth) / previewWidth_tmp;
            }
        } else if (aspectMode == 1) {
            // Fit example: preview 1080x1920, view 1200x1920. Then 1080*1920/1920 = 1080 < 1200,
            // so x = -(1080-1200)/2 = 60, the width is 1080 and the height 1920, giving 60-pixel
            // bars on each side.
            if (((previewWidth_tmp * viewHeight) / previewHeight_tmp) < viewWidth) {
                x_tmp = -(((previewWidth_tmp * viewHeight) / previewHeight_tmp) - viewWidth) / 2;
                y_tmp = 0;
                viewWidth_tmp = (previewWidth_tmp * viewHeight) / previewHeight_tmp;
                viewHeight_tmp = viewHeight;
            } else {
                x_tmp = 0;
                y_tmp = -(((previewHeight_tmp * viewWidth) / previewWidth_tmp) - viewHeight) / 2;
                viewWidth_tmp = viewWidth;
                viewHeight_tmp = (previewHeight_tmp * viewWidth) / previewWidth_tmp;
            }
        } else {
            viewWidth_tmp = 0;
            viewHeight_tmp = 0;
            x_tmp = 0;
            y_tmp = 0;
        }

        // The view's grid overlay gets the same bounds as the drawn image.
        surfaceView.setGridBounds(x_tmp, y_tmp, viewWidth_tmp, viewHeight_tmp);

        // In filter mode the pipeline keeps the encoder-sized viewport set in startRecording, so
        // only preview mode updates it and refreshes cropRect.
        if (!filterMode) {
                filterPipeline.setViewport(x_tmp, y_tmp, viewWidth_tmp, viewHeight_tmp);
            cropRect = filterPipeline.getCropRect();
        }

        glRenderer.setViewport(x_tmp, y_tmp, viewWidth_tmp, viewHeight_tmp);
        paramsDirty.set(false);
        return false;
    }

    /**
     * Start recording.
     */
    private void startRecording() throws GlException {
        // currentStage -1 forces the filter to be reapplied on the first recording frame. The
        // texture matrix is chosen from the sensor rotation: 270 degrees gives index 3.
        currentStage = -1;
        if (mirrored) {
            texMatrix = transforms.frontMatrices[sensorRotation / 90];
        } else {
            texMatrix = transforms.backMatrices[sensorRotation / 90];
        }
        // The rotations are frozen here so they stay fixed for the whole recording.
        previewRotation = displayRotation;
        recordRotation = sensorRotation;
        timeOffset = 0;
        movieEncoder.startRecording(renderWidth, renderHeight, 8 * 1024 * 1024);
        glRenderer.setViewport(0, 0, renderWidth, renderHeight);
        // Wraps the input surface of the encoder started above; it becomes the current surface,
        // and drawPreviewFrame renders into it.
        encoderEglSurface = new SurfaceRenderer(eglCore, movieEncoder.getInputSurface(), true);
        encoderEglSurface.makeCurrent();
        // Once state is CAPTURING, the following frames go to drawPreviewFrame, so the recorder
        // and viewport below must be ready before the next frame arrives.
        state = State.CAPTURING;
        initVideoRecorder();
        realLandscape = swapAxes;
        filterPipeline.setViewport(0, 0, encoderEglSurface.getWidth(), encoderEglSurface.getHeight());
        // A disabled pipeline gets orientation 0 with the preview rotation as its offset, matching
        // applyRotation's choice of 0 while capturing.
        if (!filterPipeline.isEnabled()) {
            Orientation o = Orientation.ANGLE_0;
            o.setRealLandscape(realLandscape);
            o.setFrontCamera(mirrored);
            o.setRotationOffset(previewRotation);
            filterPipeline.setOrientation(o);
        }
        if (frameDrawer != null) {
            frameDrawer.onResumed();
        }
    }

    /**
     * Stops recording
     */
    private void stopRecording() {
        // State returns to PLAYING first, so later frames in preview mode go to drawFrame. The
        // width and height are passed in the same swapped order that surfaceChanged uses.
        paused = false;
        state = State.PLAYING;
        releaseVideoRecorder();
        movieEncoder.requestStop();
        setSurfaceSize(surfaceHeight, surfaceWidth);
        // Restores the on-screen viewport and cropRect that recording replaced with the encoder
        // size (filterMode is normally false by the time this runs from onFrameAvailable).
        updateViewport();
        applyRotation();
        previewRotation = displayRotation;
        recordRotation = sensorRotation;
        if (mirrored) {
            // Indexes by deviceRotation, a quarter-turn count, whereas startRecording indexes by
            // sensorRotation/90.
            texMatrix = this.transforms.frontMatrices[deviceRotation];
        } else {
            texMatrix = transforms.backMatrices[deviceRotation];
        }

        this.realLandscape = this.swapAxes;
        // The encoder surface is released last, after the encoder has been asked to stop.
        if (encoderEglSurface != null) {
            encoderEglSurface.release();
            encoderEglSurface = null;
        }
    }

    /**
     * Helper to send a message with 2 arguments to the handler.
     * @param what message id
     * @param arg1 first argument
     * @param arg2 second argument
     */
    private void sendMessageWithArgs(int what, int arg1, int arg2) {
        // Without a handler the message is stored with no target; run() sets the target and sends
        // it once the looper thread starts.
        Message m = Message.obtain(null, what, arg1, arg2);
        if (handler != null) {
            m.setTarget(handler);
            handler.sendMessage(m);
        } else {
            pendingMessages.add(m);
        }
    }

    /**
     * Helper to send a message with an object argument to the handler.
     * @param what message id
     * @param arg object argument
     */
    private void sendMessageWithObject(int what, Object arg) {
        Message m;
        if (arg != null) {
            m = Message.obtain(null, what, arg);
        } else {
            m = Message.obtain(null, what);
        }
        if (handler != null) {
            m.setTarget(handler);
            handler.sendMessage(m);
        } else {
            pendingMessages.add(m);
        }
    }

    /**
     * Draws a frame on the view surface and on the encoder's input surface.
     */
    private void drawPreviewFrame(SurfaceTexture surfaceTexture) throws GlException {
        // Reads the encoder surface size up front; the method relies on startRecording having
        // created that surface.
        int w = encoderEglSurface.getWidth();
        int h = encoderEglSurface.getHeight();
        if (surfaceEglSurface != null) {
            surfaceEglSurface.makeCurrent();
            // The preview copy is drawn with the frozen previewRotation so the on-screen image
            // keeps the orientation it had when recording began.
            filterPipeline.setRotation(previewRotation);
            filterPipeline.drawTexture(cameraTexture,texMatrix);

            glRenderer.setViewport(this.cropRect.left,
                    this.cropRect.top,
                    this.cropRect.right,
                    this.cropRect.bottom);

            glRenderer.drawWithRotation(drawTexture, transformMatrix, previewRotation);


            surfaceEglSurface.swapBuffers();
        }
        encoderEglSurface.makeCurrent();
        // Encoder time is the camera timestamp minus the accumulated pause time, then adjusted by
        // the encoder. An adjusted value of 0 drops the frame from the encoder entirely, after the
        // preview has already been drawn.
        long timestamp = surfaceTexture.getTimestamp() - timeOffset;
        timestamp = movieEncoder.getAdjustedTime(timestamp);
        if (timestamp == 0) {
            return;
        }
        // with filter 49 only every other frame goes to the encoder
        skipFrame = !skipFrame && currentStage == 49;
        if (!skipFrame) {
            glRenderer.setViewport(0, 0, w, h);
            glRenderer.draw(drawTexture, transformMatrix, flipped);
            encoderEglSurface.setPresentationTime(timestamp);
            encoderEglSurface.swapBuffers();
            // Drained after every submitted frame, without signalling end of stream.
            movieEncoder.drainEncoder(false);
        }
    }

    /**
     * Creates a surface for the preview holder.
     */
    void createPreviewSurface(SurfaceHolder holder) {
        // Silently does nothing without a core or a valid surface; the body runs only while
        // surfaceEglSurface is null, so repeated surface events do not rebuild the GL state.
        if (eglCore == null || holder.getSurface() == null || !holder.getSurface().isValid()) {
            return;
        }
        try {
            if (surfaceEglSurface == null) {
                surfaceEglSurface = new SurfaceRenderer(eglCore, holder.getSurface(), false);
                // The window surface is made current before the renderer and textures are created,
                // so those GL objects belong to this context.
                surfaceEglSurface.makeCurrent();
                if (glRenderer != null) {
                    glRenderer.release(true);
                }
                glRenderer = new GLRenderer(new TextureDrawer());
                if (filterPipeline != null) {
                    filterPipeline.setPaused(true);
                }

                if (flavourParams == null) {
                    flavourParams = AppUtils.getFirstFlavour();
                }

                filterPipeline = new AudioRenderer(currentStage, audioSink, ((Integer)filterParams.get("FILTER_ID")).intValue(), flavourParams, false);
                filterPipeline.setEnabled(false);
                filterPipeline.setInstantActionListener(frameListener);
                // The receiver is swapped under lock so that threads waiting on lock see the new
                // pipeline wired to the audio sink.
                synchronized (lock) {
                    if (audioSink != null) {
                        audioSink.setReceiver(filterPipeline);
                    }
                    lock.notify();
                }
                applyRotation();
                setSurfaceSize(surfaceHeight, surfaceWidth);
                // The camera texture is created before message 12 and setupPreviewTexture, both of
                // which depend on a valid id.
                cameraTexture = filterPipeline.createTexture();
                if (previewListener != null) {
                    handler.sendMessage(handler.obtainMessage(12));
                }
                setupPreviewTexture();
                drawTexture = glRenderer.createTexture();
                filterPipeline.attachTexture(drawTexture, -1, -1);
                // In filter mode, RESUMING makes the next frame rebuild the pipeline on a fresh
                // core before capturing continues; otherwise plain preview starts.
                if (filterMode) {
                    state = State.RESUMING;
                } else {
                    state = State.PLAYING;
                }
                postPreviewInvalidate();
            }
        } catch (GlException ex) {
            // failed to create a window surface
            Log.e(TAG, "Could not set up the window surface", ex);
            // Only the window surface is discarded, so the next surface event tries again from
            // scratch.
            if (surfaceEglSurface != null) {
                surfaceEglSurface.release();
                surfaceEglSurface = null;
            }
        }
    }

    /**
     * Sets up the encoder, the audio sink and the camera listeners.
     */
    private void initWithConfig(EncoderListener listener) {
        // The encoder must exist before the audio sink that wraps it. filterParams is looked up
        // from the first flavour's default filter id, and the camera listeners created here are
        // handed over later in openCamera.
        movieEncoder = new MovieEncoder(listener);
        audioSink = new AudioSink(movieEncoder);
        flavourParams = AppUtils.getFirstFlavour();
        filterParams = EffectCatalog.getAudioFilterById(((Integer) flavourParams.get("default_filter_id")).intValue());
        setFilterMode(movieEncoder.isStarted());
        texMatrix = transforms.backMatrices[0];
        Matrix.setIdentityM(transformMatrix, 0);
        surfaceRenderer = new SizeChangeListener(this);
        frameDrawer = new PlayerEventForwarder(this);
        initialized = true;
        // When start() runs before setCallbacks, callbacks is still null here; setCallbacks
        // replays onInitialized using the initialized flag.
        if (callbacks != null) {
            callbacks.onInitialized();
        }
    }

    /**
     * Destroys a surface on the preview holder.
     */
    void destroyPreviewSurface(SurfaceHolder holder) {
        // Unregisters first so no further holder events reach this object while the GL resources
        // are torn down.
        holder.removeCallback(this);
        releaseResources();

    }

    final void onSizeChanged(int width, int height) {

    }

    /**
     * Applies the given flavour to the pipeline.
     */
    void applyFlavour(HashMap<String, Object> flavour) {
        // filterParams is replaced only when the catalogue knows the flavour's default filter.
        // filterId is set from the same key, so the next frame reapplies the filter if the id
        // changed.
        flavourParams = flavour;
        final HashMap filterparam = EffectCatalog.getAudioFilterById(((Integer) flavourParams.get("default_filter_id")).intValue());
        if (filterparam != null) {
            this.filterParams = filterparam;
        }
        filterId = (int)flavourParams.get("default_filter_id");
        if (filterPipeline != null) {
            try {
                surfaceEglSurface.makeCurrent();
            } catch (GlException ex) {
            }
            filterPipeline.applyFilter(flavourParams);
        }
        applyRotation();
    }

    final void setCameraSize(int width, int height) {
        camera.selectPreferredSize(width, height);
    }

    final void setSurfaceSize(int width, int height) {
        if (filterPipeline != null) {
            filterPipeline.setSize(width, height);
        }
    }

    final void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
        // Example: a 1920x1080 preview gives a 1920x1080 render size with swapAxes, and 1080x1920
        // without it.
        if (swapAxes) {
            if (previewWidth > previewHeight) {
                renderWidth = previewWidth;
                renderHeight = previewHeight;
            } else {
                renderWidth = previewHeight;
                renderHeight = previewWidth;
            }
        } else {
            if (previewWidth > previewHeight) {
                renderWidth = previewHeight;
                renderHeight = previewWidth;
            } else {
                renderWidth = previewWidth;
                renderHeight = previewHeight;
            }
        }
        paramsDirty.set(true);
    }

    void onPauseChanged(boolean paused) {

    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {

        System.currentTimeMillis();
        try {
            // No GL work is possible until both the core and the window surface exist; the frame
            // is then simply not latched.
            if (eglCore == null || surfaceEglSurface == null) {
                return;
            }
            // The window surface is made current before updateTexImage, because latching writes to
            // a texture owned by this context.
            surfaceEglSurface.makeCurrent();
            if (cameraSurfaceTexture != null) {
                cameraSurfaceTexture.updateTexImage();
            }
            if (resetPending) {
                resetPending = false;
                currentStage = -1;
                firstFrameStarted = true;
            } else {
                // A changed filter also marks the viewport dirty, because reapplying can change
                // the pipeline's crop and size.
                if (currentStage != filterId) {
                    reapplyFilter();
                    paramsDirty.set(true);
                }

                // updateViewport returns true while sizes are unknown, which aborts the frame
                // before any drawing or callbacks.
                if (paramsDirty.get()) {
                    paramsDirty.set(false);
                    if (updateViewport()) {
                        return;
                    }
                }

                // Recording cycle: PLAYING starts recording (that frame is not drawn), CAPTURING
                // feeds the encoder, and RESUMING rebuilds the pipeline first. START_PAUSING
                // pauses the recorder and records the pause time, PAUSING shows the preview only,
                // and START_RESUMING resumes capture.
                if (filterMode) {
                    switch (state) {
                        case State.PLAYING:
                            startRecording();
                            break;
                        case State.CAPTURING:
                            drawPreviewFrame(surfaceTexture);
                            break;
                        case State.RESUMING:
                            rebuildFilterPipeline();
                            state = State.CAPTURING;
                            break;
                        case State.START_PAUSING:
                            videoRecorder.pause();
                            pauseStartTime = surfaceTexture.getTimestamp();
                            state = State.PAUSING;
                            break;
                        case State.PAUSING:
                            drawFrame();
                            break;
                        case State.START_RESUMING:
                            videoRecorder.resume();
                            state = State.CAPTURING;
                            // Example: paused at 10 s and resumed on a frame at 15 s adds
                            // 5000000000 - 200000000 = 4800000000 ns to the offset.
                            timeOffset += surfaceTexture.getTimestamp() - pauseStartTime - 200000000;
                            break;
                        default:
                            break;
                    }
                }else {
                    // In preview mode any recording state ends the recording on the next frame, so
                    // turning filterMode off is how an active recording gets stopped. CREATED
                    // draws nothing.
                    switch (state) {
                        case State.PLAYING:
                        case State.PAUSING:
                            drawFrame();
                            break;
                        case State.CAPTURING:
                        case State.RESUMING:
                        case State.START_PAUSING:
                        case State.START_RESUMING:
                            stopRecording();
                            break;
                        default:
                            break;
                    }
                  }
                if (previewCallbackEnabled && previewListener != null) {
                    previewListener.onFrame();
                }
                // Fires once, on the first normal frame after a camera switch.
                if (firstFrameStarted) {
                    firstFrameStarted = false;
                    if (callbacks != null) {
                        callbacks.onStateReset();
                    }
                }
                // Runs once per start or resume; onFirstFrame and onReady are the first signals
                // that frames are flowing.
                if (!started) {
                    started = true;
                    postPreviewInvalidate();
                    if (callbacks != null) {
                        callbacks.onFirstFrame();
                    } else {
                        new NullPointerException().printStackTrace();
                    }
                    if (stateListener != null) {
                        stateListener.onReady();
                    }
                }


            }
        } catch (GlException ex) {
            // GL and null-pointer failures only drop the current frame; the next frame starts
            // over.
            Log.e(TAG, "Frame could not be drawn", ex);
        } catch (NullPointerException ex) {
            Log.e(TAG, "Frame could not be drawn", ex);
        }

    }

    /**
     * Focuses the camera at the given view coordinates.
     */
    public void focusAt(float x, float y) {

        // Maps a 2000x2000 square centred on the origin onto the view, with a vertical flip for
        // the front camera under Camera2Controller and rotation by device quarter turns. The
        // inverse takes view points back: with a 1080x1920 back-camera view at rotation 0, (1080,
        // 1920) maps to (1000, 1000) and the centre to (0, 0).
        android.graphics.Matrix m = new android.graphics.Matrix();
        m.reset();
        if (camera.getClass().equals(Camera2Controller.class)) {
            m.setScale(1f, (camera.isFrontFacing() ? -1f : 1f));
        }
        m.postRotate(deviceRotation * 90);
        m.postScale(viewWidth / 2000f, viewHeight / 2000f);
        m.postTranslate(viewWidth / 2f, viewHeight / 2f);
        android.graphics.Matrix mtx_tmp = new android.graphics.Matrix();
        m.invert(mtx_tmp);
        // Any earlier timer is cancelled so only one 5000 ms TimeoutTask is pending per focus
        // request.
        focusLocked = false;
        if (autoFocusTimer != null) {
            autoFocusTimer.cancel();
            autoFocusTimer.purge();
            autoFocusTimer = null;
        }
        autoFocusTimer = new Timer();
        autoFocusTimer.schedule(new TimeoutTask(this), 5000);
        camera.focusAt(x, y, mtx_tmp);
    }

    /**
     * Sets the aspect mode.
     */
    public void setAspectMode(int mode) {
        // The viewport is recomputed only when the mode actually changes.
        if (aspectMode != mode) {
            this.aspectMode = mode;
            paramsDirty.set(true);
        }
    }

    /**
     * Sets camera sizes.
     */
    public void setCameraParam(int previewWidth, int previewHeight) {
        camera.setPreferredSize(previewWidth, previewHeight);
    }



    /**
     * Sets the view size.
     */
    public void setViewSize(int width, int height, boolean useLandscape) {
        this.viewWidth = width;
        this.viewHeight = height;
        this.useLandscape = useLandscape;
        // Takes effect on the next frame, which recomputes the viewport from the new size.
        paramsDirty.set(true);
    }

    /**
     * Sets the instant action listener.
     */
    public void setActionListener(InstantActionListener listener) {
        this.frameListener = listener;
    }

    /**
     * Sets the preview listener.
     */
    public void setPreviewListener(PickerOption listener) {
        // Posts messages 11, 12 and 10 so a listener attached late still learns the current
        // texture and core. Without a handler nothing is sent or queued.
        this.previewListener = listener;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(11));
            if (cameraTexture != -1) {
                handler.sendMessage(handler.obtainMessage(12));
            }
            if (eglCore != null) {
                handler.sendMessage(handler.obtainMessage(10));
            }
        }
    }

    /**
     * Sets up the camera and the encoder for the given view.
     */
    public void start(EncoderListener listener, CameraSurfaceView surface) {
        // Resets the session under lock and creates the camera, encoder and audio sink. Most other
        // public methods call into camera or movieEncoder, so this has to run first.
        synchronized (lock) {
            started = false;
            camera = CameraFactory.create(surface.getContext());
            surfaceView = surface;
            cameraTexture = -1;
            state = State.CREATED;
            filterMode = false;
            paramsDirty.set(false);
            previewWidth = previewHeight = -1;
            currentStage = 0;
            filterId = 0;
            initWithConfig(listener);
            lock.notify();
        }
    }

    /**
     * Sets the callbacks.
     */
    public void setCallbacks(CameraListener l) {
        callbacks = l;
        // Replays the events that already happened, so callbacks registered late still see
        // onFirstFrame, onInitialized and the preview size notifications.
        if (started) {
            callbacks.onFirstFrame();
        }
        if (initialized) {
            callbacks.onInitialized();
        }
        if (camera.getPreviewHeight() != 0) {
            callbacks.onPreviewStarted();
            callbacks.onSizesUpdated();
        }
    }

    /**
     * Sets the frame listener.
     */
    public void setFrameListener(PlaybackListener l) {
        stateListener = l;
    }

    /**
     * Sets the output file.
     */
    public void setOutputFile(File output) {
        // Delegates directly to the encoder created in start().
        movieEncoder.startEncoding(output);
    }

    /**
     * Sets the filter params.
     */
    public void setParams(HashMap<String, Object> params) {
        filterParams = params;
        // During recording the audio effect is applied at once; otherwise the params are only
        // stored for the next pipeline build or recorder start.
        if (filterMode) {

            final HashMap filterparam = EffectCatalog.getAudioFilterById(((Integer)filterParams.get("FILTER_ID")).intValue());
            if(filterparam != null){
                filterPipeline.applyAudioEffect(filterparam);
            }
        }
    }

    /**
     * Sets the suspended state.
     */
    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }


    /**
     * Returns true if the renderer loop is running.
     */
    public boolean isRunning() {
        // Read under lock so the value is consistent with the updates made by run() under the same
        // monitor.
        synchronized (lock) {
            boolean res = running;
            lock.notify();
            return res;
        }
    }

    public float getExposureLevel() {
        return camera.getExposureLevel();
    }

    /**
     * Set the capture mode.
     */
    public void setCaptureMode(int mode) {
        // Mode 1 resets the filter id to 0, mode 0 loads the catalogue params for id 100, and any
        // other value does both. Every branch calls into movieEncoder or the params lookup.
        if (mode == 1) {
            setFilterId(0);
            if (videoRecorder != null) {
                videoRecorder.setFilterIndex(0);
            }
        } else if (mode == 0) {
            setParams(EffectCatalog.getAudioFilterById(100));
        } else {
            setFilterId(0);
            setParams(EffectCatalog.getAudioFilterById(100));
            if (videoRecorder != null) {
                videoRecorder.setFilterIndex(0);
            }
        }
    }

    /**
     * Posts the params to the handler.
     */
    public void sendParams(HashMap<String, Object> params) {
        // Queued in pendingMessages when no handler exists yet.
        sendMessageWithObject(8, params);
    }

    /**
     * Set flip video.
     */
    public void setFlipped(boolean on) {
        this.flipped = on;
    }

    public boolean sendPreviewSizeMessage(int width, int height) {
        // Always returns true, whether the message is sent immediately or queued.
        sendMessageWithArgs(14, width, height);
        return true;
    }

    public int getZoom() {
        return camera.getZoom();
    }

    /**
     * Set filter id.
     */
    public void setFilterId(int id) {
        // The recorder and encoder audio are updated immediately; the video filter follows on the
        // next frame, when onFrameAvailable sees currentStage differ.
        this.filterId = id;
        if (videoRecorder != null) {
            videoRecorder.setFilterIndex(filterId);
        }
        movieEncoder.handleAudioEffect(id);
    }

    public void selectCamera(boolean front) {
        camera.selectCamera(front);
    }

    public void sendSwitchCameraMessage() {
        sendMessageWithObject(15, null);
    }

    public void adjustExposure(int delta) {
        camera.adjustExposure(delta);
    }

    /**
     * Set filter mode.
     */
    public synchronized void setFilterMode(boolean val) {
        // Synchronized on this object rather than on lock; onFrameAvailable reads the value on the
        // next frame.
        filterMode = val;
    }

    public void setZoom(int level) {
        camera.setZoom(level);
    }

    /**
     * Returns true if the front facing camera is activated.
     */
    public boolean isFrontFacing() {
        return camera.isFrontFacing();
    }

    public int getMaxZoom() {
        return camera.getMaxZoom();
    }

    public boolean isZoomSupported() {
        return camera.isZoomSupported();
    }

    /**
     * Returns the supported preset sizes.
     */
    public ArrayList<RecordingPreset> getSupportedSizes() {
        return camera.getRecordingPresets();
    }

    /**
     * Returns supported zoom levels.
     */
    public ArrayList<Integer> getSupportedZoomLevels() {
        return camera.getZoomRatios();
    }

    public boolean isFlashOn() {
        return camera.isFlashOn();
    }

    public void sendToggleFlashMessage() {
        sendMessageWithObject(16, null);
    }

    public boolean hasPreviewSizes() {
        return camera.hasPreviewSizes();
    }

    /**
     * Get the camera width.
     */
    public int getCameraWidth() {
        return camera.getPreviewWidth();
    }

    /**
     * Get the camera height.
     */
    public int getCameraHeight() {
        return camera.getPreviewHeight();
    }

    /**
     * Get the number of filters.
     */
    public int getFilterCount() {
        // Returns 0 whenever no pipeline exists, such as before the surface is created or after
        // releaseResources.
        return filterPipeline == null ? 0 : filterPipeline.getFilterCount();
    }

    /**
     * Release the renderer.
     */
    public void release() {
        // The encoder reference and the audio sink are dropped under lock. The sink is reset and
        // detached from the pipeline first so it stops delivering audio.
        synchronized (lock) {
            movieEncoder = null;
            if (audioSink != null) {
                audioSink.reset();
                audioSink.setReceiver(null);
                audioSink = null;
            }
            releaseReferences();
            lock.notify();
        }
        // Posts the refresh messages if the looper thread is still running.
        requestPreviewRefresh();
    }

    /**
     * Starts the renderer thread.
     */
    public void resume() {
        // Acts only when the thread is not running. The lock is taken before thread.start, and
        // run() needs the same lock before it can notify, so the wakeup cannot be missed and
        // handler is set when wait returns.
        if (!running) {
            started = false;
            if (this.stateListener != null) {
                stateListener.onRelease();
            }

            flavourParams = DZDazzleApplication.getmActiveFlavourInfo();
            Log.e(TAG, "onResume: "+flavourParams );
            Thread thread = new Thread(this, "MediaRecorder" + (threadCounter++));
            synchronized (lock) {
                try {
                    thread.start();

                    lock.wait();
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
            }
            if (handler != null) {
                // Message 4 is posted only after the handler exists; if the wait was interrupted
                // and the handler is still null, it is skipped.
                handler.sendMessage(handler.obtainMessage(4));
            }
        }
    }



    /**
     * Returns true if recording is in progress.
     */
    public boolean isCapturing() {
        // START_PAUSING and START_RESUMING count as capturing, but PAUSING does not;
        // releaseResources therefore checks PAUSING separately.
        return state == State.CAPTURING || state == State.START_RESUMING || state == State.START_PAUSING;
    }

    @Override
    public void run() {
        // The looper is prepared before the handler is constructed on this thread, and the
        // messages queued earlier are replayed in their original order.
        Looper.prepare();
        synchronized (lock) {
            running = true;
            handler = new PlayerHandler(this);
            for (Message m : pendingMessages) {
                m.setTarget(handler);
                handler.sendMessage(m);
            }
            pendingMessages.clear();
            lock.notify();
        }
        // Blocks until the looper quits; afterwards the handler is cleared under lock so other
        // threads stop posting to it.
        Looper.loop();
        synchronized (lock) {
            running = false;
            handler = null;
            lock.notify();
        }
        if (callbacks != null) {
            callbacks.onReleased();
        }
    }

    /**
     * Request a refresh to the preview surface.
     */
    public void requestPreviewRefresh() {
        // Does nothing while suspended. Unlike pausePreview it posts messages 13 and possibly 5
        // without waiting for them to be handled.
        if (suspended) {
            return;
        }
        setCameraParam(getCameraWidth(), getCameraHeight());
        if (running) {
            synchronized (lock) {
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(13));
                    if (pendingRelease) {
                        handler.sendMessage(handler.obtainMessage(5));
                    }
                }

                lock.notify();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The size is stored for stopRecording and createPreviewSurface, and passed on as (height,
        // width), the order used throughout.
        surfaceWidth = width;
        surfaceHeight = height;
        setSurfaceSize(height, width);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // Posts a RedrawTask to the view's thread and hands the holder to the looper thread as
        // message 6, where the surface is built.
        surfaceView.post(new RedrawTask(this));
        sendMessageWithObject(6, holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        // With no handler the destroy event is dropped rather than queued.
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(7, holder));
        }
    }

    /**
     * Asks the handler thread to release the camera surface and waits until it is done.
     */
    public void pausePreview() {
        // The handler and pendingRelease are read under lock, then the messages are sent outside
        // it. stopLock stays held until wait, and releaseSurfaceTexture needs stopLock before it
        // can notify, so the notify cannot come before the wait.
        setCameraParam(getCameraWidth(), getCameraHeight());
        if (running) {
            synchronized (stopLock) {
                PlayerHandler h;
                boolean release;
                synchronized (lock) {
                    h = handler;
                    release = pendingRelease;

                    lock.notify();
                }


                if (h != null) {
                    h.sendMessage(h.obtainMessage(13));
                    if (release) {
                        h.sendMessage(h.obtainMessage(5));

                        try {
                            stopLock.wait();
                        } catch (InterruptedException ex) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
                stopLock.notify();
            }
        }
    }



    /**
     * Starts pausing the recording.
     */
    public void startPausing() {
        // Only the state changes here; the frame thread pauses the recorder on its next frame. The
        // preview matrix switches to the current device rotation.
        state = State.START_PAUSING;
        paused = true;
        if (mirrored) {
            texMatrix = transforms.frontMatrices[deviceRotation];
        } else {
            texMatrix = transforms.backMatrices[deviceRotation];
        }
        applyRotation();
    }

    /**
     * Resumes the paused recording.
     */
    public void resumeRecording() {
        // Restores the matrix for the rotation frozen at recording start; the frame thread resumes
        // the recorder and adjusts timeOffset on its next frame.
        state = State.START_RESUMING;
        paused = false;
        if (mirrored) {
            texMatrix = transforms.frontMatrices[recordRotation / 90];
        } else {
            texMatrix = transforms.backMatrices[recordRotation / 90];
        }
        // encoderEglSurface is the encoder surface created in startRecording, so this must only be
        // called while a recording exists.
        filterPipeline.setViewport(0, 0, encoderEglSurface.getWidth(),
                encoderEglSurface.getHeight());
        applyRotation();
    }

    public boolean isFlashSupported() {
        return camera.isFlashSupported();
    }

    public boolean isExposureSupported() {
        return camera.isExposureSupported();
    }

    public boolean isAutoFocusSupported() {
        return camera.isAutoFocusSupported();
    }

    /**
     * Returns the encoder's duration while recording, otherwise 0.
     */
    public long getRecordingDuration() {
        // Returns 0 whenever isCapturing is false, including while paused in PAUSING.
        return isCapturing() ? movieEncoder.getEffectOffset() : 0L;
    }


    /**
     * Plain int constants, so they fit the volatile int state field and the switch statements.
     * CREATED is set by start() and no frame case acts on it.
     */
    private static class State {

        static final int CREATED = -1;
        static final int PLAYING = 0;
        static final int CAPTURING = 1;
        static final int RESUMING = 2;
        static final int START_PAUSING = 3;
        static final int START_RESUMING = 4;
        static final int PAUSING = 5;

        State() {
        }
    }
}
