/*
 * Draws one cell of a shared surface. setEffectRenderer supplies the compiled program, and
 * setEffect then loads that program's extra textures. The size, rotation and bounds setters place
 * the cell before draw. draw builds a model matrix that moves to the tile centre, turns and scales
 * the quad. It multiplies that by the surface projection and clips output to the tile with a
 * scissor, so several cells can draw after one beginFrame clear. The camera frame sits on texture
 * unit 0 and the extra textures on units 1 upward, in the order setEffect added them.
 */
package com.fennezo.editor.videostar.opengl;

import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar_framework.gl.MatrixUtils;
import com.fennezo.editor.videostar_framework.gl.Quad;
import com.fennezo.editor.videostar_framework.gl.Texture;
import com.fennezo.editor.videostar_framework.gl.TextureWrapMode;

import java.util.ArrayList;

/**
 * One cell of a live-preview grid: the camera texture drawn through one flavour's or filter's
 * program, with that effect's extra textures, scaled to the display size, centred in its tile and
 * clipped to it. The GL calls need the grid's context current.
 */
public class OverlayLayer {

    /** The matrices the grid vertex shaders declare; the cells leave them at identity. */
    private static final String[] MATRICES = {"uOverlay1TextureMatrix", "uOverlay3TextureMatrix",
            "uOverlayMatrix1", "uOverlayMatrix2", "uOverlayMatrix3"};

    private final Quad shape;
    private EffectRenderer effectRenderer;
    /**
     * -1 until setInputTexture runs; draw binds it only when its own argument is -1.
     */
    private int inputTexture = -1;
    /**
     * Parallel to textureLocations: entry i is bound to texture unit i + 1 and to the sampler
     * location at the same index.
     */
    private final ArrayList<Integer> textures = new ArrayList<>();
    private final ArrayList<Integer> textureLocations = new ArrayList<>();
    /**
     * Stays -1 except for effect 517; releaseTextures resets it, so switching away from 517 stops
     * draw from setting the uniform.
     */
    private int hasOverlayLocation = -1;
    private int tileWidth;
    private int tileHeight;
    private int displayWidth;
    private int displayHeight;
    private int x;
    private int y;
    private int surfaceWidth;
    private int surfaceHeight;
    private float rotation;
    /**
     * Filled once in the constructor and uploaded for each matrix in MATRICES on every draw.
     */
    private final float[] identity = new float[16];
    private final float[] model = new float[16];
    private final float[] mvp = new float[16];

    public OverlayLayer(Quad shape) {
        this.shape = shape;
        MatrixUtils.setIdentity(identity);
    }

    public void setEffectRenderer(EffectRenderer effectRenderer) {
        this.effectRenderer = effectRenderer;
    }

    /**
     * The camera texture, used when draw is given none.
     */
    public void setInputTexture(int texture) {
        this.inputTexture = texture;
    }

    /**
     * Loads the textures the effect's program samples besides the frame: the same ones its
     * flavour or filter class loads. A flavour and a filter with one id share them.
     */
    public void setEffect(int effectId, boolean isFlavour) {
        // The previous effect's textures are deleted first, so switching effects does not leave
        // the old ones bound on later draws.
        releaseTextures();
        // addTexture looks up samplers in the renderer's program, so setEffectRenderer must run
        // before this. Without it the cell ends with no extra textures.
        if (effectRenderer == null) {
            return;
        }
        // Ids with no case, such as 505 or 507, load nothing, and the cell draws with the camera
        // texture alone. Order within a case sets the unit: for 501, sTexture0 goes to unit 1 and
        // sTextureTM to unit 5.
        switch (effectId) {
            case 501:
                drawable("sTexture0", R.drawable.metal_chaplin_noise);
                drawable("sTexture00", R.drawable.metal_chaplin_overlay1);
                drawable("sTexture02", R.drawable.metal_chaplin_overlay2);
                drawable("sTexture03", R.drawable.metal_chaplin_overlay3);
                drawable("sTextureTM", R.drawable.metal_chaplin_tmap);
                break;
            case 502:
                drawable("sTexture0", R.drawable.haunted1_overlay);
                drawable("sTexture00", R.drawable.haunted2_overlay);
                drawable("sTextureTM", R.drawable.haunted_tmap);
                break;
            case 503:
                drawable("sTexture0", R.drawable.nostalgia_overlay);
                drawable("sTextureTM", R.drawable.nostalgia_tmap);
                break;
            case 504:
                drawable("noiseTexture", R.drawable.metal_chaplin_noise);
                drawable("sTexture0", R.drawable.metal_8mm_overlay1);
                drawable("sTexture00", R.drawable.metal_8mm_vignette);
                drawable("sTextureTM", R.drawable.eightmm_tmap);
                break;
            case 506:
                drawable("sTexture0", R.drawable.sepia_overlay);
                drawable("sTextureTM", R.drawable.sepia_tmap);
                break;
            case 508:
                drawable("sTexture0", R.drawable.scifi_overlay);
                drawable("sTexture3", R.drawable.scifi_wheel);
                drawable("sTextureTM", R.drawable.scifi_tmap);
                break;
            case 509:
                drawable("sTextureTM", R.drawable.noir_tmap);
                break;
            case 510:
                drawable("sTexture0", R.drawable.blockbuster_overlay);
                drawable("sTextureTM", R.drawable.blockbuster_tmap);
                break;
            case 511:
                drawable("sTexture0", R.drawable.epic_overlay);
                drawable("sTextureTM", R.drawable.epic_tmap);
                break;
            case 512:
                drawable("sTextureTM", R.drawable.oldschool_tmap);
                break;
            case 513:
                drawable("sTextureTM", R.drawable.tmap_70s);
                break;
            case 514:
                drawable("sTexture0", R.drawable.cine_overlay);
                drawable("sTextureTM", R.drawable.cine_tmap);
                break;
            // Reuses the sepia overlay image from 506, but only as sTexture0.
            case 515:
                drawable("sTexture0", R.drawable.sepia_overlay);
                break;
            // Reuses the tone map image from 504.
            case 516:
                drawable("sTextureTM", R.drawable.eightmm_tmap);
                break;
            // The only cases that read from the themes folder through ResourceFiles rather than
            // app drawables.
            case 517:
                themeFile("sTexture0", MediaResource.GL_LOVE_LIGHT_LEAK_00000);
                themeFile("sTextureTM", MediaResource.GL_LOVESTRUCK_TMAP);
                // The location is read only here, because only this effect's program is given the
                // hasOverlay flag by draw.
                hasOverlayLocation = GlUtils.getUniformLocation(effectRenderer.program.program, "hasOverlay");
                break;
            case 518:
                themeFile("sTexture1", MediaResource.GL_SNOWFALL1);
                themeFile("sTexture2", MediaResource.GL_SNOWFALL2);
                themeFile("sTexture3", MediaResource.GL_SNOWFALL3);
                themeFile("sTextureTM", MediaResource.GL_CHRISTMAS_TMAP);
                break;
            default:
                break;
        }
    }

    public void setTileSize(int width, int height) {
        this.tileWidth = width;
        this.tileHeight = height;
    }

    /**
     * The size the picture is drawn at, which may overflow the tile.
     */
    public void setDisplaySize(int width, int height) {
        this.displayWidth = width;
        this.displayHeight = height;
    }

    /**
     * Clears the whole surface; called once a frame, before the cells draw.
     */
    public void beginFrame() {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * The turn of the picture in its tile, in degrees.
     */
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /**
     * The tile's lower left corner in GL coordinates, and the surface size.
     */
    public void setBounds(int x, int y, int surfaceWidth, int surfaceHeight) {
        this.x = x;
        this.y = y;
        this.surfaceWidth = surfaceWidth;
        this.surfaceHeight = surfaceHeight;
    }

    /**
     * @param projection    pixel projection of the whole surface
     * @param texMatrix     the camera texture's matrix
     * @param cameraTexture the camera texture, or -1 for the one given to setInputTexture
     */
    public void draw(float[] projection, float[] texMatrix, int cameraTexture) {
        // With no program or texture matrix the cell is skipped. After release effectRenderer is
        // null, so draw does nothing.
        if (effectRenderer == null || effectRenderer.program == null || texMatrix == null) {
            return;
        }
        Texture program = effectRenderer.program;
        // Steps are applied right to left to the quad: scale to display size, turn, then move to
        // the tile centre. For a tile at x 200, y 0, 200 by 300, the centre is (300, 150).
        MatrixUtils.setTranslation(new float[]{x + tileWidth / 2f, y + tileHeight / 2f, 0f}, model);
        MatrixUtils.rotate(model, model, (float) Math.toRadians(rotation));
        MatrixUtils.scale(model, model, displayWidth, displayHeight);
        MatrixUtils.multiply(projection, model, mvp);

        // The viewport covers the whole surface because the projection is in surface pixels. The
        // cell's place comes from the model matrix, not the viewport.
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        // Anything drawn outside the tile is discarded. In the example above, only columns 200 to
        // 399 are written even when the display width exceeds 200.
        GLES20.glScissor(x, y, tileWidth, tileHeight);
        GLES20.glUseProgram(program.program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, cameraTexture != -1 ? cameraTexture : inputTexture);
        GLES20.glUniform1i(program.textureLocation, 0);
        // Units start at 1 because unit 0 holds the camera texture bound just above.
        for (int i = 0; i < textures.size(); i++) {
            GlUtils.bindTexture(i + 1, textureLocations.get(i), textures.get(i), TextureWrapMode.REPEAT);
        }
        // Each name's location is looked up on every draw, and the identity is sent for all five
        // names.
        for (String name : MATRICES) {
            GlUtils.setUniformMatrix4(GlUtils.getUniformLocation(program.program, name), 1, false, identity, 0);
        }
        if (hasOverlayLocation != -1) {
            GlUtils.setUniform1i(hasOverlayLocation, 1);
        }
        GLES20.glUniformMatrix4fv(program.mvpMatrixLocation, 1, false, mvp, 0);
        GLES20.glUniformMatrix4fv(program.texMatrixLocation, 1, false, texMatrix, 0);
        // All three texture coordinate attributes read the same quad coordinates. A negative
        // location means the program lacks that attribute, so it is skipped.
        int[] coordinates = {program.texCoordLocation, program.texCoord1Location, program.texCoord2Location};
        GLES20.glEnableVertexAttribArray(program.positionLocation);
        GLES20.glVertexAttribPointer(program.positionLocation, 2, GLES20.GL_FLOAT, false,
                shape.getVertexStride(), shape.getVertexBuffer());
        for (int location : coordinates) {
            if (location >= 0) {
                GLES20.glEnableVertexAttribArray(location);
                GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false,
                        shape.getTexCoordStride(), shape.getTexCoordBuffer());
            }
        }
        // Four vertices as a triangle strip make the two triangles of the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(program.positionLocation);
        for (int location : coordinates) {
            if (location >= 0) {
                GLES20.glDisableVertexAttribArray(location);
            }
        }
        // The program is unbound and the scissor switched off so the next cell, or other drawing
        // on this context, is not clipped to this tile.
        GLES20.glUseProgram(0);
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
    }

    /**
     * Deletes the cell's textures and its program.
     */
    public void release() {
        releaseTextures();
        if (effectRenderer != null && effectRenderer.program != null) {
            Texture program = effectRenderer.program;
            // Deletes the program and both shaders. effectRenderer is then cleared so a second
            // release does not delete them again.
            FrameBufferRenderer.deleteProgramAndShaders(program.program, program.vertexShader, program.fragmentShader);
            effectRenderer = null;
        }
    }

    private void drawable(String sampler, int resId) {
        // Loads from the app's drawable resources, with the application context taken from
        // DZDazzleApplication.
        addTexture(sampler, GlUtils.loadTexture(resId, DZDazzleApplication.getAppContext()));
    }

    private void themeFile(String sampler, MediaResource resource) {
        // Loads a file from the themes folder named by the MediaResource.
        addTexture(sampler, ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), resource));
    }

    private void addTexture(String sampler, int texture) {
        textures.add(texture);
        // The location is taken from the current program, so textures loaded for one program do
        // not line up with another.
        textureLocations.add(GlUtils.getUniformLocation(effectRenderer.program.program, sampler));
    }

    private void releaseTextures() {
        // Deletes each texture this cell loaded, then clears both lists together so their indices
        // stay paired.
        for (int texture : textures) {
            GlUtils.deleteTexture(texture);
        }
        textures.clear();
        textureLocations.clear();
        hasOverlayLocation = -1;
    }
}
