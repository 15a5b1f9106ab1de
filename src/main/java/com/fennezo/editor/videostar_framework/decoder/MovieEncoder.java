/*
 * Records video and audio into a muxer on a dedicated Looper thread; most callers post numbered
 * messages that EncoderHandler turns into calls here, so GL and muxer work stay on that thread.
 * startEncoding starts the thread, blocks until run() publishes the handler, and then opens the
 * muxer. A start message builds an EGL window surface on the muxer's input surface, plus a
 * FilterRenderer. Each frame is then drawn through the filters, given a presentation time relative
 * to the first frame, and swapped, after which the muxer is drained. Audio reaches the muxer
 * through onOutput, on the caller's thread. onAudioEnd and onVideoEnd each bump a shared counter,
 * and once both have run, everything is released and the loop quits.
 */
package com.fennezo.editor.videostar_framework.decoder;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.os.Looper;
import android.view.Surface;

import com.obnevex.multimedia.audioprocessing.AudioProcessor;
import com.obnevex.multimedia.core.AudioFilter;
import com.obnevex.multimedia.muxer.MediaMuxer2;
import com.fennezo.editor.videostar_framework.audio.AudioOutputListener;
import com.fennezo.editor.videostar.opengl.EglCore;
import com.fennezo.editor.videostar_framework.gl.GlException;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar.opengl.SurfaceRenderer;
import com.fennezo.editor.videostar_framework.render.FilterRenderer;
import com.fennezo.editor.videostar_framework.render.TimeSmoother;
import com.fennezo.editor.videostar_framework.renderer.Orientation;
import com.fennezo.editor.videostar_framework.util.FilterPresets;

import java.io.File;
import java.util.HashMap;

// This class wraps up the core components used for mediamuxing & video recording.

class MovieEncoder implements AudioOutputListener, Runnable {
    private static final String TAG = MovieEncoder.class.getSimpleName();
    /**
     * Static, so it is shared by every instance; onSurfaceFrame sets it only while no frame has
     * yet set encodeStartTime.
     */
    private static SurfaceTexture surfaceTexture;
    final EncoderCallback callback;
    /**
     * Static end-signal target and counter; startEncoding resets the counter, and checkAllDone
     * compares the two.
     */
    private static int releaseTarget;
    private static int releaseCount = 0;
    private final TimeSmoother timeMapper;
    private EglCore eglCore;
    private MediaMuxer2 mediaMuxer;
    /**
     * Written on the encoder thread in run() and read from caller threads.
     */
    private volatile EncoderHandler handler;
    private final Object lock = new Object();
    private boolean ready;
    private boolean isActive = false;
    /**
     * -1 means unset; the first frame's timestamp is stored here and subtracted from every later
     * one.
     */
    private long encodeStartTime = -1;
    private long audioStartTime = -1;
    private long startNanos = -1;
    /**
     * Filter id chosen before the renderer existed; startRecording applies it and resets it to -1.
     */
    private int pendingFilter = -1;
    private String outputPath;
    private int outputMode;
    private FilterRenderer filterRenderer;
    private SurfaceRenderer windowSurface;
    private boolean threadStarted;
    private final float[] textureMatrix = new float[16];
    private int orientation = 0;

    /**
     * The result depends on the TimeSmoother mode that selectFilter sets.
     */
    private long mapTimestamp(long presentationTimeUs) {
        return timeMapper.smooth(presentationTimeUs);
    }

    /**
     * Releases the surface, then the renderer, then EGL, and rebuilds them on the new shared
     * context; the renderer is recreated so that its GL objects belong to the new context, and
     * outputMode goes back to 0.
     */
    void initEgl(EGLContext eglContext) throws GlException {
        windowSurface.releaseEglSurface();
        filterRenderer.release(false);
        eglCore.release();
        eglCore = new EglCore(eglContext, 1);
        windowSurface.recreate(eglCore);
        windowSurface.makeCurrent();

        outputMode = 0;
        filterRenderer = new FilterRenderer(outputMode, this, 100);
        filterRenderer.setOrientation(Orientation.fromDegrees(orientation));
    }

    /**
     * Requires openMuxer to have run first, because prepare and getInputSurface are called on
     * mediaMuxer. Failures inside the try are swallowed, and the block after it creates the
     * renderer only if the try left the renderer null.
     */
    private void startRecording(EGLContext eglContext, int width, int height,
                                int bitRate, int outputMode, HashMap<String, Object> filterParams) {
        try {
            encodeStartTime = -1;
            startNanos = -1;

            mediaMuxer.prepare(width, height, bitRate);
            eglCore = new EglCore(eglContext, 1);
            Surface eglSurface = mediaMuxer.getInputSurface();
            windowSurface = new SurfaceRenderer(eglCore, eglSurface, true);
            windowSurface.makeCurrent();

            this.outputMode = outputMode;

            if (filterRenderer == null) {
                filterRenderer = new FilterRenderer(this.outputMode, this, 100);
                filterRenderer.setOrientation(Orientation.fromDegrees(orientation));
                // A filter picked while no renderer existed is applied now, and only once.
                if (pendingFilter != -1) {
                    HashMap<String, Object> config =
                            FilterPresets.getAudioFilterById(pendingFilter);
                    filterRenderer.updateFilter(config);
                    pendingFilter = -1;
                }
                filterRenderer.setParams(filterParams);
                if (callback != null)
                    callback.onStarted();

            }
        } catch (Exception e) {
        }
        this.outputMode = outputMode;

        if (filterRenderer == null) {
            filterRenderer = new FilterRenderer(this.outputMode, this, 100);
            filterRenderer.setOrientation(Orientation.fromDegrees(orientation));
            if (pendingFilter != -1) {
                HashMap<String, Object> config =
                        FilterPresets.getAudioFilterById(pendingFilter);
                filterRenderer.updateFilter(config);
                pendingFilter = -1;
            }
            filterRenderer.setParams(filterParams);
            if (callback != null)
                callback.onStarted();

        }
        filterRenderer.setViewport(height, width);
    }

    void applyParams(HashMap<String, Object> params) {
        if (filterRenderer != null) {
            filterRenderer.setParams(params);
        }
    }

    // VideoFrame
    void renderFrame(long nanos) {
        // Once markStartTime has set startNanos, a frame whose texture timestamp is later than it
        // is dropped.
        if (startNanos != -1 && startNanos < surfaceTexture.getTimestamp()) {
            return;
        }
        try {
            long test = surfaceTexture.getTimestamp();
            if (encodeStartTime == -1) {
                encodeStartTime = test;
            }
            // Example: a first frame at 1_000_000_000 ns sets the origin, so a frame at
            // 1_033_333_333 passes 33_333_333 to the smoother.
            long mappedTs = mapTimestamp(test - encodeStartTime);
            surfaceTexture.getTransformMatrix(textureMatrix);
            filterRenderer.drawFrame(inputTexture, textureMatrix);
            windowSurface.setPresentationTime(mappedTs);
            windowSurface.swapBuffers();
            // false drains the encoded output without ending the stream; onAudioEnd sends true.
            mediaMuxer.drain(false);
        } catch (Exception e) {
        }
    }

    private final float[] transformMatrix = new float[16];
    private final float[] matrix = new float[16];
    private final AspectMatrix matrixHelper;

    void startFromConfig(EncodeConfig config) {
        // Guards against a second start message; checkAllDone clears the flag.
        if (!isActive) {
            startRecording(config.eglContext, config.width, config.height, config.bitrate,
                    config.outputMode, config.filterParams);
            isActive = true;
        }
    }

    void openMuxer(File outputFile) {
        // WriteGuard routes the muxer's write permission checks to callback.canWrite.
        mediaMuxer = new MediaMuxer2(outputFile, new WriteGuard(this));
    }

    final void writeAudio(byte[] data, long timestampUs) {
        if (mediaMuxer != null)
            mediaMuxer.writeAudio(data, timestampUs);
    }

    /**
     * Same timing as renderFrame, but without smoothing or the startNanos cutoff. When the
     * renderer draws after the frame, the rotation is centred and passed as an extra transform
     * while the texture matrix stays as it is; otherwise the texture matrix is combined with the
     * rotation and the rotation matrix goes in as the second matrix.
     */
    void drawVideoFrame(long nanos) {
        try {
            if (encodeStartTime == -1) {
                encodeStartTime = nanos;
            }
            long timestampNs = nanos - encodeStartTime;

            surfaceTexture.getTransformMatrix(textureMatrix);
            if (filterRenderer.drawsAfterFrame()) {
                matrixHelper.applyRotation(GlUtils.IDENTITY_MATRIX, matrix);
                matrixHelper.computeMatrixCentered(matrix, transformMatrix, true);
                filterRenderer.drawFrameWithTransform(inputTexture, textureMatrix, transformMatrix);
            } else {
                matrixHelper.applyRotation(GlUtils.IDENTITY_MATRIX, matrix);
                matrixHelper.computeMatrix(textureMatrix, transformMatrix);
                filterRenderer.drawFrameWithTransform(inputTexture, transformMatrix, matrix);
            }

            windowSurface.setPresentationTime(timestampNs);
            windowSurface.swapBuffers();
            mediaMuxer.drain(false);
        } catch (Exception e) {
        }
    }

    final void onVideoEnd() {
        // Stops the muxer's audio side, then counts as one of the two end signals.
        mediaMuxer.stopAudio();
        releaseCount++;
        checkAllDone();
    }

    final void updateSurfaceImage() {
        // Null until onSurfaceFrame has captured a texture.
        if (surfaceTexture != null) {
            surfaceTexture.updateTexImage();
        }
    }

    private int inputTexture;
    final void setInputTexture(int textureId) {
        inputTexture = textureId;
    }

    final void onAudioEnd() {
        try {
            // true signals end of stream. The count goes up and checkAllDone runs whether or not
            // the drain succeeds.
            mediaMuxer.drain(true);
        } catch (Exception e) {
        }
        releaseCount++;
        checkAllDone();
    }

    final void setFilter(int filterId) {
        if (filterRenderer != null)
            filterRenderer.setFilter(filterId);
    }

    private void checkAllDone() {
        // With a target of 2, the first of onAudioEnd and onVideoEnd does nothing and the second
        // releases everything; because the test is for equality, a third call (count 3) does not
        // release again.
        if (releaseCount == releaseTarget) {
            isActive = false;
            releaseAll();
            // The quit is posted rather than done inline, so it runs after the current message
            // finishes.
            handler.sendMessage(handler.obtainMessage(MSG_QUIT));
        }
    }

    /**
     * Ids 49 and 50 put the TimeSmoother into modes 2 and 0, and any other id into mode 1. With no
     * renderer yet, the id is kept for startRecording; an id with no preset config leaves the
     * renderer unchanged.
     */
    final void selectFilter(int id) {
        pendingFilter = -1;
        HashMap<String, Object> config = FilterPresets.getAudioFilterById(id);
        switch (id) {
            case 49:
                timeMapper.setMode(2);
                break;
            case 50:
                timeMapper.setMode(0);
                break;
            default:
                timeMapper.setMode(1);
                break;
        }
        if (filterRenderer == null) {
            pendingFilter = id;
        } else if (config != null) {
            filterRenderer.updateFilter(config);
        }
    }

    /**
     * Releases the window surface, the renderer and then EGL, followed by the muxer, and notifies
     * the callback last.
     */
    private void releaseAll() {
        if (windowSurface != null) {
            windowSurface.release();
            windowSurface = null;
        }

        if (filterRenderer != null) {
            filterRenderer.release(false);
            filterRenderer = null;
        }

        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
        mediaMuxer.release();
        if (callback != null)
            callback.onStopped();
    }

    @Override
    public void onFinished() {
        onVideoEnd();
    }

    public void setInputTextureIfReady(int textureId) {
        if (ready) {
            setInputTexture(textureId);
        }
    }

    public void setOrientation(int degrees) {
        orientation = degrees;
    }

    public void setOverlayMode(int mode) {
        if (filterRenderer != null) {
            filterRenderer.setOverlayMode(mode);
        }
    }

    public int getFilterId() {
        return filterRenderer.getChainId();
    }

    public void applyEffect(AudioFilter audioFilter) {
        if (filterRenderer != null)
            filterRenderer.setSource(audioFilter);
    }

    /**
     * Both messages run in order on the encoder thread; the handler sends them to setOverlayMode and
     * applyEffect.
     */
    public void sendFilterUpdate(int overlayMode, AudioFilter filterEngine) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(MSG_SET_OVERLAY_MODE, overlayMode));
            handler.sendMessage(handler.obtainMessage(MSG_SET_AUDIO_EFFECT, filterEngine));
        }
    }

    /**
     * Message 1 is handled as onAudioEnd, so this both fixes the frame cutoff and ends the audio
     * stream.
     */
    void markStartTime() {
        startNanos = System.nanoTime();
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(1));
        }
    }

    /**
     * Called from the frame producer's thread; frames are ignored until the encoder thread is
     * ready.
     */
    void onSurfaceFrame(SurfaceTexture st, long timestampUs) {
        if (ready) {
            st.getTransformMatrix(textureMatrix);
            if (encodeStartTime == -1) {
                surfaceTexture = st;
            }
            // The 64-bit timestamp is split into the two int message arguments
            long timestampNs = timestampUs * 1000L;
            handler.sendMessage(handler.obtainMessage(MSG_DRAW_FRAME,
                    (int) (timestampNs >> 32), (int) timestampNs));
        }
    }

    void setRendererOrientation(int degrees) {
        filterRenderer.setOrientation(Orientation.fromDegrees(degrees));
    }

    int createTexture() {
        return filterRenderer.createTexture();
    }


    /**
     * Resets the time origins so that the first frame after the start sets them again.
     */
    void requestStart(EncodeConfig config) {
        if (ready) {
            encodeStartTime = -1;
            startNanos = -1;
            HashMap<String, Object> configuration = new HashMap<>();
            configuration.put("Config", config);
            configuration.put("Filter", config.outputMode);
            handler.sendMessage(
                    handler.obtainMessage(MSG_START_RECORDING, configuration)
            );
        }
    }

    void requestStop() {
        if (ready) {
            handler.sendMessage(handler.obtainMessage(MSG_STOP_RECORDING));
        }
    }

    /**
     * outputPath is updated on every call, but the thread is started, the counter reset and the
     * muxer opened only when no thread is running.
     */
    void startEncoding(File outputFile) {
        outputPath = outputFile.getAbsolutePath();
        if (!threadStarted) {
            new Thread(this, "DZMovieEncoder").start();
            threadStarted = true;

            // ready is tested and waited on under the lock, so run()'s notify can't fall between
            // the two. An interrupt restores the flag and keeps waiting.
            synchronized (lock) {
                while (!ready) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            audioStartTime = -1;
            releaseCount = 0;
            openMuxer(outputFile);
        }
    }

    void sendFilterId(int id){
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(MSG_SET_FILTER_ID, id));
        }
    }

    void chooseFilter(int id) {
        selectFilter(id);
    }

    /**
     * Reallocated whenever the byte length is not exactly twice its size; 4096 bytes fit the
     * default, while 3000 bytes get 1500 shorts.
     */
    private short[] pcmBuffer = new short[2048];
    void queueAudio(byte[] data, long timestamp) {
        if (filterRenderer != null) {
            if (pcmBuffer.length * 2 != data.length)
                pcmBuffer = new short[data.length / 2];
            AudioProcessor.bytesToShorts(data, pcmBuffer);
            filterRenderer.processAudio(pcmBuffer, timestamp,null);
        }
    }

    @Override
    public void onOutput(byte[] data, long timestamp, long extra) {
        if (ready) {
            if (audioStartTime == -1) {
                audioStartTime = timestamp;
            }
            writeAudio(data, (timestamp - audioStartTime) * 1000L);
        }
    }

    void queueAudioMixed(byte[] data, long timestamp, short[] overlay) {
        if (filterRenderer != null) {
            if (pcmBuffer.length * 2 != data.length)
                pcmBuffer = new short[data.length / 2];
            AudioProcessor.bytesToShorts(data, pcmBuffer);
            filterRenderer.processAudio(pcmBuffer, timestamp,overlay);
        }
    }


    /**
     * These must match the case numbers in EncoderHandler.handleMessage.
     */
    private static final int MSG_START_RECORDING = 0;
    private static final int MSG_STOP_RECORDING = 11;
    private static final int MSG_DRAW_FRAME = 14;
    private static final int MSG_QUIT = 5;
    private static final int MSG_SET_FILTER_ID = 6;
    private static final int MSG_SET_OVERLAY_MODE = 15;
    private static final int MSG_SET_AUDIO_EFFECT = 16;

    MovieEncoder(EncoderCallback callback, AspectMatrix matrixHelper) {
        // Two end signals, audio and video, are needed before release.
        releaseTarget = 2;
        this.matrixHelper = matrixHelper;
        this.callback = callback;
        // Mode 1 matches the mode selectFilter picks for ordinary ids.
        timeMapper = new TimeSmoother(1);
    }

    @Override
    public void run() {
        // The Looper must exist before the handler is built so that the handler binds to this
        // thread.
        Looper.prepare();
        // The handler and ready are published under the lock, and notify wakes startEncoding's
        // wait.
        synchronized (lock) {
            handler = new EncoderHandler(this);
            ready = true;
            lock.notify();
        }
        Looper.loop();
        // After MSG_QUIT ends the loop, these are cleared so that startEncoding can start a new
        // thread.
        threadStarted = false;
        ready = false;
        handler = null;
    }


}
