/*
 * Frame effect with type 402 that layers two overlay images and one lookup texture over the frame
 * at a fixed overlay opacity. prepare() builds the base program and then loads the three textures
 * and four uniform locations. Each effect draw calls bindTextures between drawTexture and
 * drawTextureIndexed, so the overlays sit on units 2, 3 and 4 for the indexed draw. draw() takes
 * the same three paths as its siblings: the first frame draws only the pass, an output frame draws
 * the pass and then the effect, and any other frame draws the effect and then the pass. release()
 * deletes all three textures after the base resources.
 */
package com.fennezo.editor.videostar_framework.effects2;

import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlException;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.gl.TextureWrapMode;

import java.nio.FloatBuffer;

class HauntedEffect extends FrameEffect {

    /**
     * Texture handles, valid from a successful prepare() until release().
     */
    private int overlay1Texture;
    private int overlay2Texture;
    private int tmapTexture;
    private int tmapLocation;

    /**
     * Uniform locations in texture.program. sTexture0 receives the first overlay and sTexture00
     * the second.
     */
    private int texture0Location;
    private int texture00Location;
    private int overlayOpacityLocation;

    HauntedEffect(FrameBufferRenderer context) {
        super(402, context);
    }

    /**
     * Loads three textures and four uniform locations. It must run after super.prepare() succeeds,
     * because the lookups use texture.program.
     */
    private void loadLocations() {
        overlay1Texture = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), MediaResource.HAUNTED1_OVERLAY);
        overlay2Texture = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), MediaResource.HAUNTED2_OVERLAY);
        tmapTexture = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), MediaResource.HAUNTED_TMAP);
        tmapLocation = GlUtils.getUniformLocation(texture.program, "sTextureTM");
        texture0Location = GlUtils.getUniformLocation(texture.program, "sTexture0");
        texture00Location = GlUtils.getUniformLocation(texture.program, "sTexture00");
        overlayOpacityLocation = GlUtils.getUniformLocation(texture.program, "cOverlayOpacity");
    }

    private void bindTextures() {
        // Unit 2 gets the first overlay, unit 3 the second and unit 4 the lookup texture.
        GlUtils.bindTexture(2, texture0Location, overlay1Texture, TextureWrapMode.CLAMP_TO_EDGE);
        GlUtils.bindTexture(3, texture00Location, overlay2Texture, TextureWrapMode.CLAMP_TO_EDGE);
        GlUtils.bindTexture(4, tmapLocation, tmapTexture, TextureWrapMode.CLAMP_TO_EDGE);
        // The opacity is the constant 0.25, sent on every draw. Changing it means editing this
        // literal, because no field holds it.
        GlUtils.setUniform1f(overlayOpacityLocation, 0.25f);
    }

    @Override
    public void draw(float[] vertexTransformMatrix, FloatBuffer vertexBuffer, int vertexBufferSize, int vertexStride,
                     float[] texturePortMatrix, FloatBuffer textureBuffer, int textureBufferSize, int textureStride, boolean isOutput) {
        // The first call only renders the pass offscreen and sets initialized, so the overlays
        // appear from the second call on.
        if (!initialized) {
            initialized = true;
            context.beginOffscreen(true);
            pass.draw(vertexTransformMatrix, vertexBuffer, vertexBufferSize, vertexStride, texturePortMatrix, textureBuffer, textureBufferSize, textureStride);
            context.restoreViewport();
        } else if (isOutput) {
            context.beginOffscreen(true);
            pass.draw(vertexTransformMatrix, vertexBuffer, vertexBufferSize, vertexStride, texturePortMatrix, textureBuffer, textureBufferSize, textureStride);
            context.restoreViewport();
            // Bind and unbind share the transformIndex > -1 test, which keeps them paired. True is
            // passed only for orientation 90 or 270.
            if (transformIndex > -1) {
                context.bindTargetTexture(transformIndex, orientation == 90 || orientation == 270);
            }
            context.drawTexture(texture, geometry.vertexBuffer, geometry.textureCoordBuffer, vertexStride, textureStride);
            bindTextures();
            context.drawTextureIndexed(texture, geometry.indexBuffer, geometry.indexCount);
            if (transformIndex > -1) {
                context.unbindFramebufferTarget();
            }
        } else {
            // Non-output frames draw the overlay effect offscreen first and then draw the pass
            // into the target.
            context.beginOffscreen(true);
            context.drawTexture(texture, geometry.vertexBuffer, geometry.textureCoordBuffer, vertexStride, textureStride);
            bindTextures();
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
        // A GlException from any texture load or uniform lookup makes prepare() return false
        // instead of propagating.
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
        GlUtils.deleteTexture(overlay1Texture);
        GlUtils.deleteTexture(overlay2Texture);
        GlUtils.deleteTexture(tmapTexture);
    }
}
