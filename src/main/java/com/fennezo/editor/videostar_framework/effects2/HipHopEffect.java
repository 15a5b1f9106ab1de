/*
 * Frame effect with type 405 that overlays a shapes image, jittered by small random offsets and
 * shown on a timed cycle, together with a lookup texture. prepare() builds the base program and
 * then loads both textures and five uniform locations. Each effect draw calls bindUniforms, which
 * first advances the timer-driven state in advanceState and then uploads the overlay flag, the
 * offsets and the textures. Two Throttle instances drive that state on their own, so the offsets
 * and the cycle step change at separate rates. draw() uses the same first-frame, output and
 * non-output paths as the sibling effects.
 */
package com.fennezo.editor.videostar_framework.effects2;

import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;
import com.fennezo.editor.videostar_framework.renderer.Throttle;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlException;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.gl.TextureWrapMode;

import java.nio.FloatBuffer;
import java.util.Random;

class HipHopEffect extends FrameEffect {

    /**
     * Current jitter offsets, sent as translateX and translateY. They are whole numbers held as
     * floats and change only when offsetTimer ticks.
     */
    private float offsetX;
    private float offsetY;
    /**
     * Cycle step in the range 0 to 5. The overlay flag is on only at step 5.
     */
    private int frameIndex;

    /**
     * Shapes image, bound to unit 2.
     */
    private int shapesTexture;
    /**
     * Holds the texture handle of the lookup image, which is bound to unit 4 and deleted in
     * release().
     */
    private int shapesTextureLocation;

    private int hasOverlayLocation;
    private int translateXLocation;
    private int translateYLocation;
    private int texture0Location;
    private int tmapLocation;

    /**
     * frameTimer governs the cycle step and offsetTimer governs the jitter. Both are polled on
     * every bindUniforms call.
     */
    private final Throttle frameTimer = Throttle.ofInterval(2000L);
    private final Throttle offsetTimer = Throttle.ofFps(20);

    HipHopEffect(FrameBufferRenderer context) {
        super(405, context);
        frameIndex = 0;
    }

    /**
     * Must run after super.prepare() succeeds, because the lookups use texture.program.
     */
    private void loadLocations() {
        shapesTexture = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), MediaResource.GL_HIP_HOP_SHAPES);
        shapesTextureLocation = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), MediaResource.HIPHOP_TMAP);
        hasOverlayLocation = GlUtils.getUniformLocation(texture.program, "hasOverlay");
        translateXLocation = GlUtils.getUniformLocation(texture.program, "translateX");
        translateYLocation = GlUtils.getUniformLocation(texture.program, "translateY");
        tmapLocation = GlUtils.getUniformLocation(texture.program, "sTextureTM");
        texture0Location = GlUtils.getUniformLocation(texture.program, "sTexture0");
    }

    private void bindUniforms() {
        // State advances before the uniforms are sent, so each draw uploads the values for the
        // current tick.
        advanceState();

        // The overlay is visible for one step in six: as the frame timer moves the step through 0
        // to 5, hasOverlay is 1 only at step 5 and 0 otherwise.
        if(frameIndex == 5) {
            GlUtils.setUniform1i(hasOverlayLocation,1);
        }
        else {
            GlUtils.setUniform1i(hasOverlayLocation, 0);
        }
        GlUtils.setUniform1f(translateXLocation, offsetX);
        GlUtils.setUniform1f(translateYLocation, offsetY);
        // Shapes go to unit 2 in LINEAR mode, and the lookup goes to unit 4 clamped to edge.
        GlUtils.bindTexture(2, texture0Location, shapesTexture, TextureWrapMode.LINEAR);
        GlUtils.bindTexture(4, tmapLocation, shapesTextureLocation, TextureWrapMode.CLAMP_TO_EDGE);
    }

    private void advanceState() {
        // On an offset tick, a fresh Random picks offsetX from {0, 1, 2} and offsetY from {0, 1}.
        // For example, draws of 2 and 0 give translateX 2.0 and translateY 0.0.
        if (offsetTimer.tick()) {
            Random random = new Random();
            offsetX = random.nextInt(3);
            offsetY = random.nextInt(2);
        }
        // Each frame tick moves the step by one and wraps after 5: 4 becomes 5, while 5 becomes 6
        // and is reset to 0.
        if (frameTimer.tick()) {
            frameIndex++;
            if (frameIndex > 5) {
                frameIndex = 0;
            }
        }
    }

    @Override
    public void draw(float[] vertexTransformMatrix, FloatBuffer vertexBuffer, int vertexBufferSize, int vertexStride,
                     float[] texturePortMatrix, FloatBuffer textureBuffer, int textureBufferSize, int textureStride, boolean isOutput) {
        // The first call renders only the pass offscreen, so no shapes appear and the state does
        // not advance on that frame.
        if (!initialized) {
            initialized = true;
            context.beginOffscreen(true);
            pass.draw(vertexTransformMatrix, vertexBuffer, vertexBufferSize, vertexStride, texturePortMatrix, textureBuffer, textureBufferSize, textureStride);
            context.restoreViewport();
        } else if (isOutput) {
            context.beginOffscreen(true);
            pass.draw(vertexTransformMatrix, vertexBuffer, vertexBufferSize, vertexStride, texturePortMatrix, textureBuffer, textureBufferSize, textureStride);
            context.restoreViewport();
            // Bind and unbind share the transformIndex test, which keeps them paired. True is
            // passed only for orientation 90 or 270.
            if (transformIndex > -1) {
                context.bindTargetTexture(transformIndex, orientation == 90 || orientation == 270);
            }
            context.drawTexture(texture, geometry.vertexBuffer, geometry.textureCoordBuffer, vertexStride, textureStride);
            bindUniforms();
            context.drawTextureIndexed(texture, geometry.indexBuffer, geometry.indexCount);
            if (transformIndex > -1) {
                context.unbindFramebufferTarget();
            }
        } else {
            // Non-output path: the effect is drawn offscreen first, and the pass is then drawn
            // into the target.
            context.beginOffscreen(true);
            context.drawTexture(texture, geometry.vertexBuffer, geometry.textureCoordBuffer, vertexStride, textureStride);
            bindUniforms();
            context.drawTextureIndexed(texture, geometry.indexBuffer, geometry.indexCount);
            context.restoreViewport();
            if (transformIndex > -1) {
                context.bindTargetTexture(transformIndex, orientation == 90 || orientation == 270);
            }
            pass.draw(vertexTransformMatrix, vertexBuffer, vertexBufferSize, vertexStride, texturePortMatrix, textureBuffer, textureBufferSize, textureStride);
            if (transformIndex > -1) {
                context.unbindFramebufferTarget();
            }
        }
    }

    @Override
    public boolean prepare() {
        // Returns false when the base prepare fails or when a GlException escapes loadLocations.
        if (super.prepare()) {
            try {
                loadLocations();
                return true;
            } catch (GlException e) {
                return false;
            }
        }
        return false;
    }

    @Override
    public void release() {
        super.release();
        GlUtils.deleteTexture(shapesTexture);
        GlUtils.deleteTexture(shapesTextureLocation);
    }
}
