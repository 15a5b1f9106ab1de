/*
 * Owns the rendering chain for one output. That chain is a filter pass chosen by filter id, a
 * frame effect chosen by the flavour and video-effect params that wraps the filter pass, and an
 * optional overlay pass. Whenever a pass or effect is swapped, the effect gets the pass through
 * setPass and the orientation is reapplied before prepare. prepare's result sets ready, and render
 * draws only while ready is true. A GlException while drawing clears ready until setFilter or
 * updateConfig runs prepare again.
 */
package com.fennezo.editor.videostar_framework.renderer;

import com.obnevex.multimedia.core.AudioFilter;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlException;
import com.fennezo.editor.videostar_framework.effects.DrawPhase;
import com.fennezo.editor.videostar_framework.effects.FrameTextureRenderer;
import com.fennezo.editor.videostar_framework.effects.RenderPass;
import com.fennezo.editor.videostar_framework.effects2.FrameEffect;
import com.fennezo.editor.videostar_framework.util.MediaUtils;

import java.nio.FloatBuffer;
import java.util.HashMap;

public class FilterRenderer {
    private static final String TAG = FilterRenderer.class.getSimpleName();
    private final RenderListener listener;
    /**
     * volatile, so a value written on one thread is seen by the thread that renders; false makes
     * render skip drawing.
     */
    private volatile boolean ready = true;
    private RenderPass filterPass;
    private FrameTextureRenderer overlayPass;
    private int filterId;
    /**
     * 200 means no overlay: render skips the overlay pass, and setOverlayMode only creates one for
     * other values.
     */
    private int overlayMode = 200;
    private AudioFilter externalSource;
    private boolean disabled = false;
    private Orientation orientation;
    private FrameBufferRenderer glHelper;
    private int textureId = -1;
    private boolean dirty = false;
    private int flavourId, filterVideoEffect;
    private int textureUnit;
    private FrameEffect effectPass;

    public FilterRenderer(int filterId, boolean externalSource, HashMap<String, Object> params, RenderListener listener) {
        this.listener = listener;
        if(disabled) {
            params = MediaUtils.createDefaultParams();
            filterId = 0;
        }
        this.filterId = filterId;
        this.glHelper = new FrameBufferRenderer(externalSource);
        this.orientation = Orientation.ANGLE_0;//no mirroring
        // params must hold FLAVOUR_ID and FILTER_VIDEO_EFFECT as Integer values; a missing key
        // unboxes null and throws NullPointerException.
        flavourId = (int)params.get("FLAVOUR_ID");
        filterVideoEffect = (int) params.get("FILTER_VIDEO_EFFECT");
        effectPass = EffectPassFactory.createEffectPass(flavourId, filterVideoEffect, glHelper);
        filterPass = PassFactory.createPass(filterId, glHelper);

        filterPass.setListener(listener);
        // The effect wraps the filter pass, so the link has to exist before prepare runs.
        effectPass.setPass(filterPass);

        applyOrientation();
        ready = effectPass.prepare();
    }

    private void applyOrientation() {
        effectPass.setAngle(orientation);
        filterPass.setOrientation(orientation);
    }

    public void setSize(int width, int height) {
        glHelper.setViewSize(width, height);
    }

    public void setViewport(int x, int y, int width, int height) {
        glHelper.setViewSize(width, height);
        glHelper.setViewport(x, y, true);
    }

    public void setExternalSource(AudioFilter source) {
        // Acts when a different source is passed or the current one reports an update. The update
        // flag is cleared so the same update is not handled twice.
        if(externalSource != source || (externalSource != null && externalSource.isUpdated())) {
            if (externalSource != null && externalSource.isUpdated()) {
                externalSource.setUpdated(false);
            }
            if (source != externalSource) {
                externalSource = source;
            }
            // The overlay pass lets go of its previous source before taking the current one.
            if(overlayPass != null) {
                overlayPass.releaseSource();
                overlayPass.setSource(externalSource);
            }
        }
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
        applyOrientation();
    }

    public void updateConfig(HashMap<String, Object> params) {
        // Rebuilds when the flavour id changes, and always when it is 400. FILTER_VIDEO_EFFECT
        // falls back to 500 if absent, but FLAVOUR_ID must be present.
        if (!disabled && (flavourId != (int)params.get("FLAVOUR_ID") || flavourId == 400)) {
            flavourId = (int) params.get("FLAVOUR_ID");
            filterVideoEffect = params.get("FILTER_VIDEO_EFFECT") != null ? (int) params.get("FILTER_VIDEO_EFFECT") : 500;
            ready = true;
            // Only the effect is recreated here; the existing filterPass object, after its release
            // call, is handed to the new effect.
            effectPass.release();
            filterPass.release();
            effectPass = null;
            effectPass = EffectPassFactory.createEffectPass((int) params.get("FLAVOUR_ID"), filterVideoEffect, glHelper);
            effectPass.setPass(filterPass);
            applyOrientation();
            ready = effectPass.prepare();
        }
    }

    public void render(float[] baseMatrix, FloatBuffer vtx, int vtxStride, int vtxN, float[] uvs, FloatBuffer uv, int uvStride, int uvN) {
        if(ready) {
            try {
                effectPass.setTransformIndex(textureId, -1, -1);
                effectPass.setOrientation(textureUnit);
                // The last argument tells the effect whether the filter pass belongs to the
                // pre-draw stage.
                effectPass.draw(baseMatrix, vtx, vtxStride, vtxN, uvs, uv, uvStride, uvN, filterPass.getDrawStage() == DrawPhase.PRE_DRAW);

                // The overlay draws after the effect, and only when a mode other than 200 is set
                // and the pass exists.
                if (overlayMode != 200 && overlayPass != null) {
                    overlayPass.draw(baseMatrix, vtx, vtxStride, vtxN, uvs, uv, uvStride, uvN);
                }
            } catch (GlException ex) {
                ready = false;
            }
        }
    }

    public boolean drawsAfterFrame() {
        return filterPass.getDrawStage() == DrawPhase.POST_DRAW;
    }

    /**
     * Returns false only when the id is unchanged; while disabled it returns true without doing
     * anything.
     */
    public boolean setFilter(int filterId) {
        boolean result = true;
        if(!disabled) {
            if(this.filterId != filterId) {
                ready = true;
                this.filterId = filterId;
                // The old passes are released before the new filter pass is created. Then the
                // listener, orientation and effect link are restored, in that order, before
                // prepare.
                filterPass.release();
                effectPass.release();
                filterPass = PassFactory.createPass(filterId, glHelper);
                filterPass.setListener(listener);
                applyOrientation();
                effectPass.setPass(filterPass);
                ready = effectPass.prepare();
            }
            else {
                result = false;
            }
        }
        return result;
    }

    public int createTexture() {
        // Returns -1 when the helper throws GlException, so callers must check for it; the id is
        // returned, not stored in the textureId field.
        int textureId = -1;
        try {
            textureId = glHelper.createTexture();
        } catch (GlException ex) {
            textureId = -1;
        }
        return textureId;
    }

    public void setOverlayMode(int mode) {
        if(overlayMode != mode) {
            // A mode change drops the current external source. The overlay pass is created once,
            // through id 201, and is kept when the mode goes back to 200; the cast needs
            // createPass(201) to return a FrameTextureRenderer.
            externalSource = null;
            overlayMode = mode;
            if(overlayPass == null && overlayMode != 200) {
                overlayPass = (FrameTextureRenderer)PassFactory.createPass(201, glHelper);
                overlayPass.setOrientation(orientation);
            }
        }
    }

    public void release() {
        // Each pass is nulled after release, so a repeated call skips the passes already released.
        if(filterPass != null) {
            filterPass.release();
            filterPass = null;
        }
        if (effectPass != null) {
            effectPass.release();
            effectPass = null;
        }
        if (overlayPass != null) {
            overlayPass.release();
            overlayPass = null;
        }
    }

    public int getFilterId() {
        return filterId;
    }

    public int getFlavourId() {
        return flavourId;
    }

    public int getFilterVideoEffect() {
        return filterVideoEffect;
    }
}
