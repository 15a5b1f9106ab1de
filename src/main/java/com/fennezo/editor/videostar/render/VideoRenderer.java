/*
 * Owns the GL chain for a video frame: a BaseEffect filter, an EffectPass handed to that filter
 * and an optional texture overlay pass, all sharing one FrameBufferRenderer. The constructor and
 * reconfigure read a flavour id and a video effect id from a map to build the filter, and
 * setEffectId swaps the pass. Each rebuild attaches the pass to the filter, syncs orientation and
 * calls prepare, whose result gates draw. draw runs the filter and then the overlay when one is
 * enabled and rendering is not paused. A GlException during draw stops drawing until a later
 * rebuild's prepare succeeds.
 */
package com.fennezo.editor.videostar.render;

import android.graphics.Rect;

import com.obnevex.multimedia.core.AudioFilter;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlException;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar.effect.DrawPhase;
import com.fennezo.editor.videostar.effect.EffectPass;
import com.fennezo.editor.videostar.effect.TextureOverlayEffect;
import com.fennezo.editor.videostar.filter.vintage.BaseEffect;

import java.nio.FloatBuffer;
import java.util.HashMap;

public class VideoRenderer {
    private static final String TAG = VideoRenderer.class.getSimpleName();

    /**
     * A column-major 4x4 matrix that flips the texture's y axis, mapping v to 1 − v, so 0.25
     * becomes 0.75. It is passed as the overlay's texture matrix.
     */
    private static final float[] flipYMatrix = new float[]{
            1, 0, 0, 0,
            0, -1, 0, 0,
            0, 0, 1, 0,
            0, 1, 0, 1};
    private final RenderCallback callback;
    private FrameBufferRenderer glRenderer;
    private EffectPass effectPass;
    private BaseEffect filterPass;
    private int inputTextureId = -1;
    /**
     * Volatile, so a write from one thread is visible to another thread calling draw. While it is
     * false, draw returns at once.
     */
    private volatile boolean ready = true;
    private int flavourId;
    private int videoEffectId;
    private int outputTarget;
    private int effectId;
    private Orientation orientation;
    private float rotationAngle;
    /**
     * In mode 200 no overlay is drawn and no overlay pass is created.
     */
    private int overlayMode = 200;
    private AudioFilter activeOverlay;
    private TextureOverlayEffect overlayPass;
    private boolean paused = false;

    public VideoRenderer(int effectId, boolean isPreview, HashMap<String, Object> info, RenderCallback callback) {
        this.callback = callback;
        this.effectId = effectId;
        this.glRenderer = new FrameBufferRenderer(isPreview);
        // The Orientation constants are shared across instances, so their mutable state is reset
        // to defaults here before any pass reads it.
        Orientation.ANGLE_0.setFrontCamera(false);
        Orientation.ANGLE_90.setFrontCamera(false);
        Orientation.ANGLE_180.setFrontCamera(false);
        Orientation.ANGLE_270.setFrontCamera(false);
        Orientation.ANGLE_0.setRealLandscape(false);
        Orientation.ANGLE_90.setRealLandscape(false);
        Orientation.ANGLE_180.setRealLandscape(false);
        Orientation.ANGLE_270.setRealLandscape(false);
        Orientation.ANGLE_0.setInverted(false);
        Orientation.ANGLE_90.setInverted(false);
        Orientation.ANGLE_180.setInverted(false);
        Orientation.ANGLE_270.setInverted(false);
        Orientation.ANGLE_0.setRotationOffset(0);
        Orientation.ANGLE_90.setRotationOffset(0);
        Orientation.ANGLE_180.setRotationOffset(0);
        Orientation.ANGLE_270.setRotationOffset(0);
        orientation = Orientation.ANGLE_0;
        rotationAngle = 0f;
        // Unboxing a missing FLAVOUR_ID or FILTER_VIDEO_EFFECT entry throws NullPointerException.
        // Unlike reconfigure, there is no default of 500 here.
        flavourId = (Integer) info.get("FLAVOUR_ID");
        videoEffectId = (Integer) info.get("FILTER_VIDEO_EFFECT");
        filterPass = FilterFactory.createFilter(flavourId, videoEffectId, glRenderer);
        effectPass = PassFactory.createPass(effectId, glRenderer);
        effectPass.setCallback(callback);
        filterPass.setPass(effectPass);
        syncPasses();
        // prepare runs only after the callback, pass and orientation are wired, and its result
        // decides whether draw does anything.
        ready = filterPass.prepare();
    }

    private void syncPasses() {
        filterPass.setAngle(orientation);
        // rotationAngle is stored as the pass's strength.
        effectPass.setOrientationAndStrength(orientation, rotationAngle);
    }

    public void setRotationOffset(float offset) {
        orientation.setRotationOffset(offset);
        syncPasses();
    }

    public void setOffset(float x, float y) {
        // The int casts drop fractions, so 10.9 becomes 10.
        glRenderer.setViewport((int) x, (int) y, true);
    }

    public void setViewportSize(int w, int h) {
        glRenderer.setViewSize(w, h);
    }

    public void setInputTexture(int tex, int target, int format) {
        this.inputTextureId = tex;
        glRenderer.markUnbound();
    }

    public void setRegion(int x, int y, int w, int h) {
        glRenderer.setViewSize(w, h);
        glRenderer.setViewport(x, y, true);
    }

    public void setOverlay(AudioFilter overlay) {
        // Nothing happens while paused. Otherwise the overlay is re-applied when a different one
        // is passed or the current one reports isUpdated. For example, passing the same overlay
        // after it set isUpdated clears that flag and reloads it into overlayPass.
        if (!paused && (activeOverlay != overlay || (activeOverlay != null && activeOverlay.isUpdated()))) {
            if (activeOverlay != null && activeOverlay.isUpdated()) activeOverlay.setUpdated(false);

            if (overlay != activeOverlay) {
                activeOverlay = overlay;
            }

            if (overlayPass != null) {
                overlayPass.clearTexture();
                // activeOverlay may be null here, in which case the pass is given null after its
                // texture is cleared.
                overlayPass.setTexture(activeOverlay);
            }
        }
    }

    public void setOrientation(Orientation orientation, float rotationAngle) {
        this.orientation = orientation;
        this.rotationAngle = rotationAngle;
        syncPasses();
    }

    public void reconfigure(HashMap<String, Object> info) {
        // A rebuild happens when the flavour id changes, or on every call when the id is 400. A
        // missing FILTER_VIDEO_EFFECT falls back to 500, while a missing FLAVOUR_ID throws on
        // unboxing.
        if (flavourId != (int) info.get("FLAVOUR_ID") || flavourId == 400) {
            flavourId = (int) info.get("FLAVOUR_ID");
            videoEffectId = info.get("FILTER_VIDEO_EFFECT") != null ?
                    (int) info.get("FILTER_VIDEO_EFFECT") : 500;
            ready = true;

            filterPass.release();
            // The effect pass object is kept but its program is released, and the new filter is
            // given that same pass.
            effectPass.releaseProgram();
            filterPass = null;

            filterPass = FilterFactory.createFilter(flavourId, videoEffectId, glRenderer);
            filterPass.setPass(effectPass);

            syncPasses();
            ready = filterPass.prepare();
        }
    }

    public void setPaused(boolean state) {
        // Overlay state is cleared before paused is set, because setOverlay and setOverlayMode
        // return early once paused is true.
        if (state) {
            setOverlay(null);
            setOverlayMode(200);
        }

        paused = state;
    }

    public void draw(float[] mvp, FloatBuffer vtxBuffer, int vtxStride, int coordsPerVertex, float[] stMatrix,
                     FloatBuffer vtxFlip, int vtxStrideFlip, int coordsPerVertexFlip) {
        if (!ready) return;

        try {
            // The input texture, and outputTarget through setRotation, are pushed into the filter
            // on every frame before it draws.
            filterPass.setOverlay(inputTextureId, -1, -1);
            filterPass.setRotation(outputTarget);
            // The last argument is true when the effect pass's phase is PRE_DRAW.
            filterPass.draw(mvp, vtxBuffer, vtxStride, coordsPerVertex, stMatrix, vtxFlip, vtxStrideFlip,
                    coordsPerVertexFlip, effectPass.getDrawStage() == DrawPhase.PRE_DRAW);
            // The overlay draws after the filter, with the identity matrix and flipYMatrix, and
            // only when not paused and the mode is not 200.
            if (!paused && overlayMode != 200) {
                if (overlayPass != null)
                    overlayPass.draw(GlUtils.IDENTITY_MATRIX, vtxBuffer, vtxStride, coordsPerVertex, flipYMatrix, vtxFlip, vtxStrideFlip, coordsPerVertexFlip);
            }
        } catch (GlException exception) {
            // Drawing stays off until reconfigure or setEffectId rebuilds the filter and prepare
            // returns true.
            ready = false;
            exception.printStackTrace();
        }
    }

    public boolean isPostDrawStage() {
        boolean isPostDraw = false;

        try {
            // After release effectPass is null, so the NullPointerException is caught and false is
            // returned.
            isPostDraw = effectPass.getDrawStage() == DrawPhase.POST_DRAW;
        } catch (NullPointerException exception) {
            exception.printStackTrace();
        }

        return isPostDraw;
    }

    public boolean setEffectId(int effectId) {
        boolean changed = false;

        // Returns true only when the id differs. In that case the old program and filter are
        // released, and a new pass is created and attached to the existing filter before prepare.
        if (this.effectId != effectId) {
            changed = true;
            ready = true;
            this.effectId = effectId;
            effectPass.releaseProgram();
            filterPass.release();
            effectPass = PassFactory.createPass(effectId, glRenderer);
            effectPass.setCallback(callback);
            syncPasses();
            filterPass.setPass(effectPass);
            ready = filterPass.prepare();
        }

        return changed;
    }

    public long getEffectDuration() {
        // After release effectPass is null, and -1 is returned as well.
        return effectPass != null ? effectPass.getDurationUs() : -1;
    }

    public void setOverlayMode(int mode) {
        if (paused) return;
        // Ignored while paused or when the mode is unchanged. A change forgets activeOverlay, so
        // the next setOverlay with any overlay re-applies it.
        if (overlayMode != mode) {
            activeOverlay = null;
            overlayMode = mode;

            // The overlay pass is built once, on the first switch to a mode other than 200, from
            // key 201 cast to TextureOverlayEffect. It keeps the orientation that is current at
            // that moment.
            if (overlayPass == null && overlayMode != 200) {
                overlayPass = (TextureOverlayEffect) PassFactory.createPass(201, glRenderer);
                overlayPass.setOrientation(orientation);
            }
        }
    }

    public void setSurfaceSize(int width, int height) {
        glRenderer.setViewSize(width, height);
        glRenderer.restoreViewport();
    }

    public void setInverted(boolean inverted) {
        // Changes the shared constant in place without calling syncPasses.
        orientation.setInverted(inverted);
    }

    public void reset() {
        // Clears the same state as pausing, but has no effect while paused because both calls
        // return early.
        setOverlay(null);
        setOverlayMode(200);
    }

    public void setFrontCamera(boolean front) {
        orientation.setFrontCamera(front);
        syncPasses();
    }

    public Rect getCropRect() {

        return glRenderer.getViewportRect();
    }

    public int createTexture() {
        int result = -1;
        try {
            // Returns -1 if FrameBufferRenderer throws GlException.
            result = glRenderer.createTexture();
        } catch (GlException exception) {
            exception.printStackTrace();
        }
        return result;
    }

    public void setOutputTarget(int target) {
        // Read on every draw and passed to the filter's setRotation.
        this.outputTarget = target;
    }

    public int getFlavourId() {
        return flavourId;
    }

    public void release() {
        // The fields are nulled, so a second call does nothing.
        if (effectPass != null) {
            effectPass.releaseProgram();
            effectPass = null;
        }

        if (filterPass != null) {
            filterPass.release();
            filterPass = null;
        }

        if (overlayPass != null) {
            overlayPass.releaseProgram();
            overlayPass = null;
        }
    }

}
