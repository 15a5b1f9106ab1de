package com.fennezo.editor.videostar.encoder;

import android.graphics.Rect;
import android.opengl.Matrix;

import com.obnevex.multimedia.core.AudioFilter;
import com.fennezo.editor.videostar.audio.AudioEffect;
import com.fennezo.editor.videostar.audio.AudioSink;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.EffectCatalog;
import com.fennezo.editor.videostar.opengl.QuadGeometry;
import com.fennezo.editor.videostar.render.Orientation;
import com.fennezo.editor.videostar.render.RenderCallback;
import com.fennezo.editor.videostar.render.VideoRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;

import java.util.HashMap;

/**
 * The effects host of the preview, the export and the camera: a VideoRenderer draws each frame
 * through the flavour, the instant action and the text overlay, and an AudioEffect runs the audio
 * through the selected audio filter into the AudioSink. The GL methods must run on the thread of
 * the current GL context. The audio chain is stopped by release() and built again on next use.
 */
public class AudioRenderer implements RenderCallback {
    private final QuadGeometry quad = QuadGeometry.create();
    private final AudioSink sink;
    private VideoRenderer renderer;
    private AudioEffect chain;
    private HashMap<String, Object> audioParams;
    private InstantActionListener listener;
    private volatile boolean playing = true;
    private boolean enabled = true;
    private final float[] flipMatrix = GlUtils.IDENTITY_MATRIX.clone();
    private int speedMode = -1;

    /**
     * Starts with the default flavour and the given instant action and audio filter.
     */
    public AudioRenderer(int effectId, AudioSink sink, int filterId) {
        this(effectId, sink, filterId, AppUtils.createDefaultFlavour(), true);
    }

    public AudioRenderer(int effectId, AudioSink sink, int filterId, HashMap<String, Object> flavour, boolean isPreview) {
        this.sink = sink;
        this.audioParams = EffectCatalog.getAudioFilterById(filterId);
        this.renderer = new VideoRenderer(effectId, isPreview, flavour, this);
        this.chain = new AudioEffect(sink, audioParams);
    }

    private AudioEffect chain() {
        if (chain == null) {
            chain = new AudioEffect(sink, audioParams);
        }
        return chain;
    }

    // video

    /**
     * The texture the decoder or camera draws into, for a SurfaceTexture.
     */
    public int createTexture() {
        return renderer.createTexture();
    }

    public void attachTexture(int texture, int target, int format) {
        renderer.setInputTexture(texture, target, format);
    }

    /**
     * Draws the current frame from texture, which the passes bind (the seventh argument of
     * VideoRenderer.draw).
     */
    public void drawFrame(int texture, float[] texMatrix, float[] mvpMatrix) {
        renderer.draw(mvpMatrix, quad.vertexBuffer, 0, 12, texMatrix, quad.textureCoordBuffer, texture, 8);
    }

    /**
     * Draws with the flip that setFlip chose as the MVP matrix.
     */
    public void drawTexture(int texture, float[] texMatrix) {
        drawFrame(texture, texMatrix, flipMatrix);
    }

    /**
     * Mirrors the drawn frame: -1 flips an axis, 1 leaves it.
     */
    public void setFlip(int flipX, int flipY) {
        Matrix.setIdentityM(flipMatrix, 0);
        Matrix.scaleM(flipMatrix, 0, flipX, flipY, 1f);
    }

    public void setMirrored(boolean mirrored) {
        renderer.setFrontCamera(mirrored);
    }

    /**
     * The flavour (theme) the frames are drawn with.
     */
    public int getFilterCount() {
        return renderer.getFlavourId();
    }

    public void setSize(int width, int height) {
        renderer.setSurfaceSize(width, height);
    }

    public void setViewport(int x, int y, int width, int height) {
        renderer.setRegion(x, y, width, height);
    }

    public Rect getCropRect() {
        return renderer.getCropRect();
    }

    public void setOrientation(Orientation orientation) {
        renderer.setOrientation(orientation, 0f);
    }

    public void setOrientation(Orientation orientation, float rotationAngle) {
        renderer.setOrientation(orientation, rotationAngle);
    }

    public void setRotation(int rotation) {
        renderer.setOutputTarget(rotation);
    }

    /**
     * True when the post-draw stage of the instant action needs the view matrix applied first.
     */
    public boolean isFlipped() {
        return renderer.isPostDrawStage();
    }

    /**
     * Selects the instant action; true when it changed.
     */
    public boolean applyVideoId(int effectId) {
        return renderer.setEffectId(effectId);
    }

    /**
     * How long the current instant action runs, in µs, or -1.
     */
    public long getEffectDuration() {
        return renderer.getEffectDuration();
    }

    /**
     * The text overlay mode; 200 draws no overlay.
     */
    public void setVideoScale(int mode) {
        renderer.setOverlayMode(mode);
    }

    /**
     * The text overlay to draw.
     */
    public void setAudioFilter(AudioFilter overlay) {
        renderer.setOverlay(overlay);
    }

    /**
     * A flavour's settings (FLAVOUR_ID, FILTER_VIDEO_EFFECT).
     */
    public void applyFilter(HashMap<String, Object> flavour) {
        renderer.reconfigure(flavour);
    }

    /**
     * Pauses the text overlay pass (and clears it), e.g. while the text is edited on screen.
     */
    public void setPaused(boolean paused) {
        renderer.setPaused(paused);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void reset() {
        renderer.reset();
    }

    public void setInstantActionListener(InstantActionListener listener) {
        this.listener = listener;
    }

    /**
     * A non-looping instant action reached its last frame.
     */
    @Override
    public void onFrameReady() {
        if (listener != null) {
            listener.onEndOfVideoInstantAction();
        }
    }

    // audio

    /**
     * One chunk of 16-bit PCM, with an optional second track to mix in. Dropped while not playing.
     */
    public void onPcm(short[] samples, long timeUs, short[] second) {
        if (playing) {
            chain().addFrame(samples, timeUs, second);
        }
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * An audio filter's settings (FILTER_ID and its parameters).
     */
    public void applyAudioEffect(HashMap<String, Object> params) {
        audioParams = params;
        chain().setParams(params);
    }

    /**
     * The speed effect (49 fast, 50 slow, others normal) for the audio; applied when it changes.
     */
    public void setSpeedMode(int mode) {
        if (mode != speedMode) {
            speedMode = mode;
            chain().setMode(mode);
        }
    }

    /**
     * Drops the audio still queued.
     */
    public void flush() {
        if (chain != null) {
            chain.flush();
        }
    }

    public void prepare() {
        chain().flush();
    }

    /**
     * Stops the audio chain once it has handed on what it holds.
     */
    public void release() {
        if (chain != null) {
            chain.stop();
            chain = null;
            speedMode = -1;
        }
    }

    /**
     * Stops the audio chain and drops the GL side; releaseGl also frees its GL objects, which needs
     * the current context.
     */
    public void release(boolean releaseGl) {
        if (renderer != null) {
            if (releaseGl) {
                renderer.release();
            }
            renderer = null;
        }
        release();
    }
}
