/*
 * Renders a vintage filter in two draws per frame and animates a light leak overlay on top of it.
 * prepare must run first: after the base setup, it reads uniform locations from the compiled
 * program, loads the first leak frame and the GL_LOVESTRUCK_TMAP texture, and fills the frame
 * table. Each draw renders the pass and the effect quad in an order chosen by
 * verticalCoordsVertices, binds both textures through bindTextures, and then calls
 * advanceAnimation. advanceAnimation steps a five-state mode cycle, and in the last mode it swaps
 * the overlay texture for the next of 82 frames. release frees both textures.
 */
package com.fennezo.editor.videostar.filter.vintage;

import com.fennezo.editor.videostar.render.FrameRateLimiter;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlException;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.gl.TextureWrapMode;
import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;

import java.nio.FloatBuffer;

class LoveLightLeakEffect extends BaseEffect {

    // cycles through 0..4; in mode 4 the light leak overlay is shown and animated
    private int modeIndex;
    /**
     * Index into leakFrames of the overlay currently loaded; it keeps its value while the mode is
     * away from 4, so the animation resumes where it stopped.
     */
    private int frameIndex;
    
    /**
     * Holds one resource per leak frame in playback order; the length 82 must match the wrap limit
     * in advanceAnimation and the entries set in loadFrameTable, and every entry is null until
     * prepare has run loadFrameTable.
     */
    private final MediaResource[] leakFrames = new MediaResource[82];

    /**
     * The uniform locations are read once in initHandles; overlayTextureId holds the live overlay
     * texture and uses -1 to mean that none is loaded yet.
     */
    private int textureTmLocation, texture0Location, hasOverlayLocation,
            overlayTextureId, tmapTextureId;
    /**
     * frameTimer paces the overlay frame swaps and modeTimer paces the mode cycle;
     * advanceAnimation polls both once per draw.
     */
    private final FrameRateLimiter frameTimer = FrameRateLimiter.ofRate(25);
    private final FrameRateLimiter modeTimer = FrameRateLimiter.ofInterval(2000L);


    LoveLightLeakEffect(FrameBufferRenderer glContext) {
        super(407, glContext);
        // The -1 sentinel tells advanceAnimation that there is no overlay texture to delete before
        // the first load.
        overlayTextureId = -1;
        frameIndex = 0;
    }

    /**
     * Needs the program created by super.prepare, because the locations are looked up on
     * textureHandle.program; the overlay starts on frame 00000 so a texture is bound before the
     * first frame swap.
     */
    private void initHandles() throws GlException {
        overlayTextureId = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), MediaResource.GL_LOVE_LIGHT_LEAK_00000);
        tmapTextureId = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), MediaResource.GL_LOVESTRUCK_TMAP);
        hasOverlayLocation = GlUtils.getUniformLocation(textureHandle.program, "hasOverlay");
        textureTmLocation = GlUtils.getUniformLocation(textureHandle.program, "sTextureTM");
        texture0Location = GlUtils.getUniformLocation(textureHandle.program, "sTexture0");
    }

    private void bindTextures() {
        // The flag is 1 only in mode 4, while the overlay texture stays bound in every mode, so
        // this uniform alone separates the two cases.
        if (modeIndex == 4) {
            GlUtils.setUniform1i(hasOverlayLocation, 1);
        } else {
            GlUtils.setUniform1i(hasOverlayLocation, 0);
        }

        // Both extra textures use edge clamping.
        GlUtils.bindTexture(2, texture0Location, overlayTextureId, TextureWrapMode.CLAMP_TO_EDGE);
        GlUtils.bindTexture(3, textureTmLocation, tmapTextureId, TextureWrapMode.CLAMP_TO_EDGE);

    }

    /**
     * Called at the end of every draw, so a changed texture shows on the next draw. Example: with
     * modeIndex 4 and frameIndex 81, a frame tick wraps frameIndex to 0, deletes the current
     * overlay and loads leakFrames[0]; a mode tick from 4 wraps modeIndex to 0 and freezes the
     * overlay.
     */
    private void advanceAnimation() {
        if (modeTimer.tryTick()) {
            modeIndex++;
            if (modeIndex > 4) {
                modeIndex = 0;
            }
        }
        // frameTimer.tryTick() is evaluated first, so the frame timer is polled on every call,
        // even outside mode 4; the frame advances only when both conditions hold.
        if (frameTimer.tryTick() && modeIndex == 4) {
            frameIndex++;
            if (frameIndex >= 82) {
                frameIndex = 0;
            }
            // Deleting before loading keeps only one overlay texture alive at a time.
            if (overlayTextureId != -1) {
                GlUtils.deleteTexture(overlayTextureId);
            }
            overlayTextureId = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), leakFrames[frameIndex]);
        }
    }

    /**
     * Must run before the first frame swap in advanceAnimation, which indexes leakFrames directly.
     */
    private void loadFrameTable() {
        leakFrames [0] = MediaResource.GL_LOVE_LIGHT_LEAK_00000;
        leakFrames [1] = MediaResource.GL_LOVE_LIGHT_LEAK_00001;
        leakFrames [2] = MediaResource.GL_LOVE_LIGHT_LEAK_00002;
        leakFrames [3] = MediaResource.GL_LOVE_LIGHT_LEAK_00003;
        leakFrames [4] = MediaResource.GL_LOVE_LIGHT_LEAK_00004;
        leakFrames [5] = MediaResource.GL_LOVE_LIGHT_LEAK_00005;
        leakFrames [6] = MediaResource.GL_LOVE_LIGHT_LEAK_00006;
        leakFrames [7] = MediaResource.GL_LOVE_LIGHT_LEAK_00007;
        leakFrames [8] = MediaResource.GL_LOVE_LIGHT_LEAK_00008;
        leakFrames [9] = MediaResource.GL_LOVE_LIGHT_LEAK_00009;
        leakFrames [10] = MediaResource.GL_LOVE_LIGHT_LEAK_00010;
        leakFrames [11] = MediaResource.GL_LOVE_LIGHT_LEAK_00011;
        leakFrames [12] = MediaResource.GL_LOVE_LIGHT_LEAK_00012;
        leakFrames [13] = MediaResource.GL_LOVE_LIGHT_LEAK_00013;
        leakFrames [14] = MediaResource.GL_LOVE_LIGHT_LEAK_00014;
        leakFrames [15] = MediaResource.GL_LOVE_LIGHT_LEAK_00015;
        leakFrames [16] = MediaResource.GL_LOVE_LIGHT_LEAK_00016;
        leakFrames [17] = MediaResource.GL_LOVE_LIGHT_LEAK_00017;
        leakFrames [18] = MediaResource.GL_LOVE_LIGHT_LEAK_00018;
        leakFrames [19] = MediaResource.GL_LOVE_LIGHT_LEAK_00019;
        leakFrames [20] = MediaResource.GL_LOVE_LIGHT_LEAK_00020;
        leakFrames [21] = MediaResource.GL_LOVE_LIGHT_LEAK_00021;
        leakFrames [22] = MediaResource.GL_LOVE_LIGHT_LEAK_00022;
        leakFrames [23] = MediaResource.GL_LOVE_LIGHT_LEAK_00023;
        leakFrames [24] = MediaResource.GL_LOVE_LIGHT_LEAK_00024;
        leakFrames [25] = MediaResource.GL_LOVE_LIGHT_LEAK_00025;
        leakFrames [26] = MediaResource.GL_LOVE_LIGHT_LEAK_00026;
        leakFrames [27] = MediaResource.GL_LOVE_LIGHT_LEAK_00027;
        leakFrames [28] = MediaResource.GL_LOVE_LIGHT_LEAK_00028;
        leakFrames [29] = MediaResource.GL_LOVE_LIGHT_LEAK_00029;
        leakFrames [30] = MediaResource.GL_LOVE_LIGHT_LEAK_00030;
        leakFrames [31] = MediaResource.GL_LOVE_LIGHT_LEAK_00031;
        leakFrames [32] = MediaResource.GL_LOVE_LIGHT_LEAK_00032;
        leakFrames [33] = MediaResource.GL_LOVE_LIGHT_LEAK_00033;
        leakFrames [34] = MediaResource.GL_LOVE_LIGHT_LEAK_00034;
        leakFrames [35] = MediaResource.GL_LOVE_LIGHT_LEAK_00035;
        leakFrames [36] = MediaResource.GL_LOVE_LIGHT_LEAK_00036;
        leakFrames [37] = MediaResource.GL_LOVE_LIGHT_LEAK_00037;
        leakFrames [38] = MediaResource.GL_LOVE_LIGHT_LEAK_00038;
        leakFrames [39] = MediaResource.GL_LOVE_LIGHT_LEAK_00039;
        leakFrames [40] = MediaResource.GL_LOVE_LIGHT_LEAK_00040;
        leakFrames [41] = MediaResource.GL_LOVE_LIGHT_LEAK_00041;
        leakFrames [42] = MediaResource.GL_LOVE_LIGHT_LEAK_00042;
        leakFrames [43] = MediaResource.GL_LOVE_LIGHT_LEAK_00043;
        leakFrames [44] = MediaResource.GL_LOVE_LIGHT_LEAK_00044;
        leakFrames [45] = MediaResource.GL_LOVE_LIGHT_LEAK_00045;
        leakFrames [46] = MediaResource.GL_LOVE_LIGHT_LEAK_00046;
        leakFrames [47] = MediaResource.GL_LOVE_LIGHT_LEAK_00047;
        leakFrames [48] = MediaResource.GL_LOVE_LIGHT_LEAK_00048;
        leakFrames [49] = MediaResource.GL_LOVE_LIGHT_LEAK_00049;
        leakFrames [50] = MediaResource.GL_LOVE_LIGHT_LEAK_00050;
        leakFrames [51] = MediaResource.GL_LOVE_LIGHT_LEAK_00051;
        leakFrames [52] = MediaResource.GL_LOVE_LIGHT_LEAK_00052;
        leakFrames [53] = MediaResource.GL_LOVE_LIGHT_LEAK_00053;
        leakFrames [54] = MediaResource.GL_LOVE_LIGHT_LEAK_00054;
        leakFrames [55] = MediaResource.GL_LOVE_LIGHT_LEAK_00055;
        leakFrames [56] = MediaResource.GL_LOVE_LIGHT_LEAK_00056;
        leakFrames [57] = MediaResource.GL_LOVE_LIGHT_LEAK_00057;
        leakFrames [58] = MediaResource.GL_LOVE_LIGHT_LEAK_00058;
        leakFrames [59] = MediaResource.GL_LOVE_LIGHT_LEAK_00059;
        leakFrames [60] = MediaResource.GL_LOVE_LIGHT_LEAK_00060;
        leakFrames [61] = MediaResource.GL_LOVE_LIGHT_LEAK_00061;
        leakFrames [62] = MediaResource.GL_LOVE_LIGHT_LEAK_00062;
        leakFrames [63] = MediaResource.GL_LOVE_LIGHT_LEAK_00063;
        leakFrames [64] = MediaResource.GL_LOVE_LIGHT_LEAK_00064;
        leakFrames [65] = MediaResource.GL_LOVE_LIGHT_LEAK_00065;
        leakFrames [66] = MediaResource.GL_LOVE_LIGHT_LEAK_00066;
        leakFrames [67] = MediaResource.GL_LOVE_LIGHT_LEAK_00067;
        leakFrames [68] = MediaResource.GL_LOVE_LIGHT_LEAK_00068;
        leakFrames [69] = MediaResource.GL_LOVE_LIGHT_LEAK_00069;
        leakFrames [70] = MediaResource.GL_LOVE_LIGHT_LEAK_00070;
        leakFrames [71] = MediaResource.GL_LOVE_LIGHT_LEAK_00071;
        leakFrames [72] = MediaResource.GL_LOVE_LIGHT_LEAK_00072;
        leakFrames [73] = MediaResource.GL_LOVE_LIGHT_LEAK_00073;
        leakFrames [74] = MediaResource.GL_LOVE_LIGHT_LEAK_00074;
        leakFrames [75] = MediaResource.GL_LOVE_LIGHT_LEAK_00075;
        leakFrames [76] = MediaResource.GL_LOVE_LIGHT_LEAK_00076;
        leakFrames [77] = MediaResource.GL_LOVE_LIGHT_LEAK_00077;
        leakFrames [78] = MediaResource.GL_LOVE_LIGHT_LEAK_00078;
        leakFrames [79] = MediaResource.GL_LOVE_LIGHT_LEAK_00079;
        leakFrames [80] = MediaResource.GL_LOVE_LIGHT_LEAK_00080;
        leakFrames [81] = MediaResource.GL_LOVE_LIGHT_LEAK_00081;
    }

    /**
     * The draw order depends on verticalCoordsVertices. When it is true, the pass renders
     * offscreen first and the textured effect quad is then drawn into the overlay target.
     * Otherwise the effect quad is drawn offscreen first and the pass then renders into the
     * target. In both cases an overlayHandle of -1 means no target is bound.
     */
    @Override
    public void draw(float[] vertexMatrix, FloatBuffer pVertex, int vertexOffset, int coordsPerVertex,
                     float[] texMatrix, FloatBuffer pTexCoord, int texOffset, int coordsPerTex,
                     boolean verticalCoordsVertices) {

        // On the first call only, the pass is rendered once offscreen before the main drawing; if
        // no framebuffer is bound afterwards, the call returns here and skips the animation step
        // for this frame.
        if (!preDraw) {
            preDraw = true;
            glContext.beginOffscreen(true);
            pass.draw(vertexMatrix, pVertex, vertexOffset, coordsPerVertex, texMatrix, pTexCoord, texOffset, coordsPerTex);
            glContext.restoreViewport();
            if (!glContext.isFramebufferBound()) {
                return;
            }
        }

        if (verticalCoordsVertices) {
            glContext.beginOffscreen(true);
            pass.draw(vertexMatrix, pVertex, vertexOffset, coordsPerVertex,
                    texMatrix, pTexCoord, texOffset, coordsPerTex);
            glContext.restoreViewport();


            if (overlayHandle > -1) {
                // The second argument is true for rotations of 90 or 270, the quarter turns that
                // swap width and height.
                glContext.bindTargetTexture(overlayHandle, rotation == 90 || rotation == 270);
            }

            glContext.drawTexture(textureHandle, program.vertexBuffer, program.textureCoordBuffer,
                    coordsPerVertex, coordsPerTex);
            // The textures and the hasOverlay flag are set after drawTexture and before
            // drawTextureIndexed.
            bindTextures();
            glContext.drawTextureIndexed(textureHandle,
                    program.indexBuffer, program.indexCount);

            if (overlayHandle > -1) {
                glContext.unbindFramebufferTarget();
            }
        } else {
            glContext.beginOffscreen(true);
            glContext.drawTexture(textureHandle, program.vertexBuffer, program.textureCoordBuffer,
                    coordsPerVertex, coordsPerTex);
            bindTextures();
            glContext.drawTextureIndexed(textureHandle,
                    program.indexBuffer, program.indexCount);
            glContext.restoreViewport();


            if (overlayHandle > -1) {
                glContext.bindTargetTexture(overlayHandle, rotation == 90 || rotation == 270);
            }
            pass.draw(vertexMatrix, pVertex, vertexOffset, coordsPerVertex, texMatrix, pTexCoord, texOffset, coordsPerTex);
            if (overlayHandle > -1) {
                glContext.unbindFramebufferTarget();
            }
        }
        // Runs after all drawing, so this frame uses the textures chosen on the previous call.
        advanceAnimation();
    }

    @Override
    public boolean prepare() {
        // initHandles and loadFrameTable run only if the base setup succeeds; a GlException is
        // printed and reported as false.
        if (super.prepare()) {
            try {
                initHandles();
                loadFrameTable();
                return true;
            } catch (GlException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void release() {
        // The base resources are released first, then the two textures this effect loaded itself.
        super.release();
        GlUtils.deleteTexture(overlayTextureId);
        GlUtils.deleteTexture(tmapTextureId);
    }
}
