/*
 * Pairs a video renderer, drawn with one full-screen quad, with an audio filter chain, and
 * forwards render requests and end notices to a RenderListener. The audio chain may be released
 * and is then rebuilt lazily from the stored filterId by updateFilter or getChainId. The video
 * renderer, once dropped by release, is not rebuilt. Audio processing is gated by a volatile
 * running flag so another thread can pause it.
 */
package com.fennezo.editor.videostar_framework.render;

import com.fennezo.editor.videostar_framework.audio.AudioFilter;
import com.fennezo.editor.videostar_framework.audio.AudioOutputListener;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.gl.Quad;
import com.fennezo.editor.videostar.opengl.ShapeType;
import com.fennezo.editor.videostar_framework.renderer.Orientation;
import com.fennezo.editor.videostar_framework.util.FilterPresets;
import com.fennezo.editor.videostar_framework.util.MediaUtils;

import java.util.HashMap;

/**
 * Drives a renderer.FilterRenderer for video and an AudioFilter chain for audio, both selected by
 * filterId.
 */
public class FilterRenderer implements com.fennezo.editor.videostar_framework.renderer.RenderListener {

    private static final String TAG = FilterRenderer.class.getSimpleName();

    private com.fennezo.editor.videostar_framework.renderer.FilterRenderer surface;
    private final Quad quad = new Quad(ShapeType.FULL_RECTANGLE);
    private final AudioOutputListener config;

    /**
     * Field initializers run before the constructor body, so params is set by the time it is
     * handed to the renderer.FilterRenderer.
     */
    private HashMap<String, Object> params = MediaUtils.createDefaultParams();
    private AudioFilter filterChain;
    private int filterId;
    private RenderListener listener;
    private volatile boolean running;

    /**
     * The renderer is built first and gets this object as its render listener. The audio chain is
     * built from the preset for filterId, which is independent of videoFilterId.
     */
    public FilterRenderer(int videoFilterId, AudioOutputListener config, int filterId) {
        surface = new com.fennezo.editor.videostar_framework.renderer.FilterRenderer(videoFilterId, true, params, this);
        this.filterId = filterId;
        this.filterChain = new AudioFilter(config, FilterPresets.getAudioFilterById(this.filterId));
        this.config = config;
        this.running = true;
    }

    private void rebuildFilterChain() {
        filterChain = new AudioFilter(config, FilterPresets.getAudioFilterById(filterId));
    }

    /**
     * Parameters arrive as height then width and are passed on as width then height.
     */
    public void setViewport(int height, int width) {
        surface.setSize(width, height);
    }

    public void setBounds(int x, int y, int w, int h) {
        surface.setViewport(x, y, w, h);
    }

    public void drawFrame(int textureId, float[] mvpMatrix) {
        surface.render(GlUtils.IDENTITY_MATRIX,
                quad.getVertexBuffer(),
                0,
                quad.getVertexStride(),
                mvpMatrix,
                quad.getTexCoordBuffer(),
                textureId,
                quad.getTexCoordStride());
    }

    public void drawFrameWithTransform(int textureId, float[] mvpMatrix, float[] transform) {
        surface.render(transform,
                quad.getVertexBuffer(),
                0,
                quad.getVertexStride(),
                mvpMatrix,
                quad.getTexCoordBuffer(),
                textureId,
                quad.getTexCoordStride());
    }

    public void setSource(com.obnevex.multimedia.core.AudioFilter source) {
        surface.setExternalSource(source);
    }

    public void setListener(RenderListener listener) {
        this.listener = listener;
    }

    public void setOrientation(Orientation orientation) {
        surface.setOrientation(orientation);
    }

    /**
     * Stores the caller's map without copying, so getParams returns that same object; the renderer
     * is given it too.
     */
    public void setParams(HashMap<String, Object> params) {
        this.params = params;
        surface.updateConfig(params);
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * When running is false the out buffer is left untouched, so the caller gets whatever it
     * already held.
     */
    public void processAudio(short[] data, long presentationTimeUs, short[] out) {
        if (running)
            filterChain.process(data, presentationTimeUs, out);
    }

    public boolean drawsAfterFrame() {
        return surface.drawsAfterFrame();
    }

    public boolean setFilter(int filterId) {
        return surface.setFilter(filterId);
    }

    public int createTexture() {
        return surface.createTexture();
    }

    /**
     * After releaseChain the chain is null, so it is rebuilt from the current filterId before the
     * new parameters are applied.
     */
    public void updateFilter(HashMap<String, Object> params) {
        if (filterChain != null)
            filterChain.update(params);
        else {
            rebuildFilterChain();
            filterChain.update(params);
        }
    }

    /**
     * The renderer reference is cleared in both cases but released only when releaseSurface is
     * true. The audio chain is always stopped and dropped. Methods that use the renderer must not
     * be called afterwards.
     */
    public void release(boolean releaseSurface) {

        if (surface != null) {
            if (releaseSurface) {
                surface.release();
            }
            surface = null;
        }
        releaseChain();
    }

    public void setOverlayMode(int mode) {
        surface.setOverlayMode(mode);
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    /**
     * Acts only when FILTER_ID differs from the stored id. The live chain is updated with the map
     * and then the new id is recorded, so the chain is not rebuilt from a preset. A missing
     * FILTER_ID unboxes null and throws NullPointerException.
     */
    public void changeFilter(HashMap<String, Object> params) {

        if (filterId != (int) params.get("FILTER_ID")) {
            this.filterChain.update(params);
            filterId = (int) params.get("FILTER_ID");
        }

    }

    public int getFlavourId() {
        return surface.getFlavourId();
    }

    public int getFilterVideoEffect() {
        return surface.getFilterVideoEffect();
    }

    public int getVideoFilterId() {
        return surface.getFilterId();
    }

    /**
     * Rebuilds the chain first if releaseChain cleared it, so the id reflects the stored filterId.
     */
    public int getChainId() {

        if ( filterChain == null )
            rebuildFilterChain();

        return filterChain.getFilterId();
    }

    public void prepare() {
        filterChain.flush();
    }

    public void releaseChain() {
        if (filterChain != null) {
            filterChain.stop();
            filterChain = null;
        }
    }

    /**
     * A render request from the video renderer is reported as onStart, and notifyEnd reports
     * onStop; neither calls onEnd.
     */
    @Override
    public void onRequestRender() {
        if (listener != null) {
            listener.onStart();
        }
    }

    public void notifyEnd() {

        if ( listener != null ) {
            listener.onStop();
        }
    }
}
