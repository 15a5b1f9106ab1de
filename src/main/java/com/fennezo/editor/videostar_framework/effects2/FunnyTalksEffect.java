/*
 * Frame effect with type 404 that blends the rendered frame with one lookup texture loaded from
 * the themes path. prepare() first builds the base program and then loads that texture and finds
 * its sampler. Each effect draw binds the texture to unit 4 between drawTexture and
 * drawTextureIndexed. release() deletes the texture after the base resources are released.
 */
package com.fennezo.editor.videostar_framework.effects2;

import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlException;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.gl.TextureWrapMode;

import java.nio.FloatBuffer;

class FunnyTalksEffect extends FrameEffect {

    /**
     * GL texture handle of the lookup image, valid from a successful prepare() until release().
     */
    private int tmapTexture;
    /**
     * Location of the sTextureTM sampler in texture.program.
     */
    private int tmapLocation;

    FunnyTalksEffect(FrameBufferRenderer context) {
        super(404, context);
    }

    /**
     * Must run after super.prepare() succeeds, because the lookup uses texture.program.
     */
    private void loadLocations() {
        tmapTexture = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), MediaResource.FUNNYTALKS_TMAP);
        tmapLocation = GlUtils.getUniformLocation(texture.program, "sTextureTM");
    }

    private void bindTmap() {
        // Unit 4 is the slot the sibling effects also use for their lookup texture. Clamping keeps
        // coordinates outside the edge from wrapping around.
        GlUtils.bindTexture(4, tmapLocation, tmapTexture, TextureWrapMode.CLAMP_TO_EDGE);
    }

    @Override
    public void draw(float[] vertexTransformMatrix, FloatBuffer vertexBuffer, int vertexBufferSize, int vertexStride,
                     float[] texturePortMatrix, FloatBuffer textureBuffer, int textureBufferSize, int textureStride, boolean isOutput) {
        // The very first call only renders the incoming pass into the offscreen target and sets
        // initialized, so no effect is drawn on that frame.
        if (!initialized) {
            initialized = true;
            context.beginOffscreen(true);
            pass.draw(vertexTransformMatrix, vertexBuffer, vertexBufferSize, vertexStride, texturePortMatrix, textureBuffer, textureBufferSize, textureStride);
            context.restoreViewport();
        } else if (isOutput) {
            context.beginOffscreen(true);
            pass.draw(vertexTransformMatrix, vertexBuffer, vertexBufferSize, vertexStride, texturePortMatrix, textureBuffer, textureBufferSize, textureStride);
            context.restoreViewport();
            // True is passed only for the quarter-turn orientations 90 and 270. The same
            // transformIndex test guards the unbind below, which keeps bind and unbind paired.
            if (transformIndex > -1) {
                context.bindTargetTexture(transformIndex, orientation == 90 || orientation == 270);
            }
            context.drawTexture(texture, geometry.vertexBuffer, geometry.textureCoordBuffer, vertexStride, textureStride);
            bindTmap();
            context.drawTextureIndexed(texture, geometry.indexBuffer, geometry.indexCount);
            if (transformIndex > -1) {
                context.unbindFramebufferTarget();
            }
        } else {
            // Non-output frame reverses the order: the effect is drawn offscreen first, and the
            // pass is then drawn into the target.
            context.beginOffscreen(true);
            context.drawTexture(texture, geometry.vertexBuffer, geometry.textureCoordBuffer, vertexStride, textureStride);
            bindTmap();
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
        // Returns false if the base prepare fails, or if loading the texture or looking up the
        // uniform throws GlException. loadLocations runs only once the base program exists.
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
        GlUtils.deleteTexture(tmapTexture);
    }
}
