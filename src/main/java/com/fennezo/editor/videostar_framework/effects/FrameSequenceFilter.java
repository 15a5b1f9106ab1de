/*
 * Plays a list of image resources as an animated overlay drawn after the main pass. loadProgram
 * creates an empty frame list, looks up the uniforms, calls the abstract loadFrames to fill the
 * list (setListener appends one entry), then resets the index and a 20 fps timer. On each draw,
 * beforeDraw advances the index by the missed ticks and swaps in that frame's texture, deleting
 * the previous one. bindUniforms then binds the texture to unit 1 with a 1.5-scaled overlay
 * matrix.
 */
package com.fennezo.editor.videostar_framework.effects;

import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.gl.TextureWrapMode;
import com.fennezo.editor.videostar_framework.renderer.Throttle;

import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * Base class for drawing a sequence of bitmaps.
 */
abstract class FrameSequenceFilter extends RenderPass {
    /**
     * Recreated empty by each loadProgram, so entries added before that call are lost.
     */
    protected ArrayList<MediaResource> frames;
    /**
     * -1 means no texture is held; beforeDraw deletes the old texture before loading the next, and
     * release deletes the last one.
     */
    private int currentTexture = -1;
    private int frameCount;
    private int frameIndex;
    private Throttle frameTimer;
    private int valueHandle;
    private int textureHandle;

    protected final float[] mvpMatrix10 = new float[16];

    protected float zoom = 1.0f;
    protected final int frameRate = 20;
    private int mvpHandle;

    protected boolean loop;

    FrameSequenceFilter(final FrameBufferRenderer glHelper, final int id) {
        super(glHelper, id, 18, DrawPhase.POST_DRAW);
    }

    /**
     * Adds a frame that will be rendered.
     *
     * @param id The resource id of the frame to rendered.
     */
    protected void setListener(final MediaResource id) {
        frames.add(id);
    }

    @Override
    public void loadProgram(final boolean forceLoad) {
        super.loadProgram(forceLoad);

        frames = new ArrayList<>();

        fetchUniforms();
        loadFrames();

        resetFrames();
    }

    @Override
    public void draw(final float[] mvpMatrix, final FloatBuffer vertexBuffer,
                     final int primitiveType, final int vertexCount, final float[] texMatrix,
                     final FloatBuffer texVertexBuffer, final int texVertexOffset, final int texVertexStride) {
        beforeDraw();

        applyTransform(mvpMatrix);

        glHelper.prepareBasicDraw(program, this.mvpMatrix, vertexBuffer, vertexCount, texMatrix, texVertexBuffer, texVertexOffset, texVertexStride);
        glHelper.setScale(zoom);

        bindUniforms();
        glHelper.drawBasicIndexedClear(program, mesh.indexCount, mesh.indexBuffer);
    }

    @Override
    public void release() {
        if (currentTexture >= 0) {
            GlUtils.deleteTexture(currentTexture);
            currentTexture = -1;
        }
        super.release();
    }

    @Override
    protected void beforeDraw() {
        int ticks = frameTimer.missedTicks();
        // While the index is 0, every draw reloads frame 0, including before the first tick and
        // after a wrap, until the timer ticks again.
        if (ticks>0 || frameIndex==0) {
            frameIndex += ticks;
            // Example with 5 frames, index 3 and 4 missed ticks: 7 >= 5, so a looping sequence
            // restarts at 0 and drops the overshoot, while a non-looping one keeps the last loaded
            // texture.
            if (frameIndex >= frameCount) {
                if (loop) {
                    frameIndex = 0;
                } else {
                    // Not looping: the index stays past the end, so onRequestRender is called again on
                    // every later call that has ticks.
                    listener.onRequestRender();
                    return;
                }
            }

            if (currentTexture >= 0) {
                GlUtils.deleteTexture(currentTexture);
            }

            currentTexture = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), frames.get(frameIndex));
        }
    }

    @Override
    protected void bindUniforms() {
        // setupMatrix must run first so that mvpMatrix10 reflects the current orientation before
        // it is uploaded.
        setupMatrix();

        GlUtils.setUniform1f(valueHandle, 0.80f);
        GlUtils.bindTexture(1, textureHandle, currentTexture, TextureWrapMode.CLAMP_TO_EDGE);

        GlUtils.setUniformMatrix4(mvpHandle, 1, false, mvpMatrix10, 0);
    }

    @Override
    protected void fetchUniforms() {
        valueHandle = GlUtils.getUniformLocation(program.program, "cValue");
        textureHandle = GlUtils.getUniformLocation(program.program, "sTexture0");
        mvpHandle = GlUtils.getUniformLocation(program.program, "uOverlayMVPMatrix");
    }

    protected abstract void loadFrames();

    protected void resetFrames() {
        // With 5 frames, frameCount is 5, and indices 0 to 4 are drawn before wrapping or
        // finishing.
        frameCount = frames.size();
        frameIndex = 0;
        // frameRate, 20, is passed as the timer rate.
        frameTimer = Throttle.ofFps(frameRate);
    }

    protected void setupMatrix() {
        // The scale of 1.5 is fixed here; subclasses may override this protected method to place
        // the overlay differently.
        glHelper.applyTransform(1.5f, orientation, mvpMatrix10);
    }
}
