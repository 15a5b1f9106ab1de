/*
 * Renders video frames with OpenGL ES 2.0, either to the current surface or into an offscreen
 * framebuffer. That framebuffer's color texture and depth renderbuffer are allocated once, in the
 * constructor, at a fixed 1920 by 1080 size. Static helpers compile shader programs and record the
 * attribute and uniform locations that the draw methods later read. A draw takes two calls: a
 * prepare method binds the program, texture, matrices and vertex attributes, then an indexed draw
 * method calls glDrawElements and unbinds them. beginOffscreen sends drawing to the offscreen
 * framebuffer, and setViewport or restoreViewport send it back to the default framebuffer. The
 * view size and the aspect ratio derived from it feed a VideoTransform that builds per-frame
 * texture transforms.
 */
package com.fennezo.editor.videostar_framework.gl;

import android.graphics.Rect;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.fennezo.editor.videostar_framework.renderer.Orientation;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public class FrameBufferRenderer
{
    private static final String TAG;
    /**
     * Builds the texture transform from time, aspect ratio and orientation, and holds the zoom and
     * the scale values that getScaleX and getScaleY read back.
     */
    private final VideoTransform transformHelper;
    /**
     * One-element arrays that receive the GL names of the offscreen framebuffer, its depth
     * renderbuffer and its color texture, all generated in allocateBuffers.
     */
    private int[] framebuffers;
    private int[] renderbuffers;
    private int[] textures;
    /**
     * Offscreen buffer size, assigned only in the constructor, so the texture and renderbuffer
     * storage are never resized.
     */
    private int frameWidth;
    private int frameHeight;
    /**
     * On-screen view size from setViewSize, used when the viewport is applied or restored and in
     * the returned rectangles.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Origin saved by setViewport so that restoreViewport can apply it again.
     */
    private int viewportX;
    private int viewportY;
    /**
     * Flag reported by isFramebufferBound; it is not read from GL. setViewport copies its
     * videoFlipped argument here, restoreViewport sets it true and markUnbound clears it.
     */
    private boolean framebufferBound;
    /**
     * Second framebuffer, used by bindTargetTexture to render into caller-supplied textures while
     * framebuffers[0] keeps its own attachments.
     */
    private int[] scratchFramebuffer;
    /**
     * Long side divided by short side, so at least 1 once setViewSize has run with positive sizes;
     * it stays 0 until then.
     */
    private float aspectRatio;
    /**
     * beginOffscreen switches textureTarget to GL_TEXTURE_2D, and nothing in this class switches
     * it back.
     */
    private int externalTarget;
    /**
     * Target used by prepareTextureDraw and drawTextureIndexed when binding; it starts as the
     * external OES target.
     */
    private int textureTarget;
    /**
     * Used as both the MVP matrix and the texture matrix by drawTexture.
     */
    private final float[] identityMatrix;

    static {
        TAG = FrameBufferRenderer.class.getSimpleName();
    }

    /**
     * allocateBuffers must run after frameWidth and frameHeight are set, because it sizes the
     * texture and renderbuffer storage from them.
     */
    public FrameBufferRenderer(boolean videoFlipped) {
        this.viewportX = 0;
        this.viewportY = 0;
        this.framebufferBound = false;
        this.scratchFramebuffer = new int[1];
        this.externalTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        this.textureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        this.identityMatrix = new float[16];
        this.frameWidth = 1920;
        this.frameHeight = 1080;
        // The view size equals the frame size until setViewSize is called.
        this.viewWidth = this.frameWidth;
        this.viewHeight = this.frameHeight;
        MatrixUtils.setIdentity(this.identityMatrix);
        this.allocateBuffers();
        this.transformHelper = new VideoTransform(videoFlipped);
    }
    
    /**
     * Compiles and links the program's sources, stores the program and shader names on the object,
     * and records the locations of aPosition, aTextureCoord, uMVPMatrix and uTexMatrix; the same
     * object is returned. The glTexParameteri calls at the end act on whatever texture is bound to
     * GL_TEXTURE_2D on the active unit at that moment.
     */
    public static BasicProgram setupBasicProgram(final BasicProgram program) {
        final ShaderProgramIds programIds = GlUtils.createProgram(program.vertexSource, program.fragmentSource);
        final int glProgram = programIds.program;
        program.program = glProgram;
        program.vertexShader = programIds.vertexShader;
        program.fragmentShader = programIds.fragmentShader;
        program.positionLocation = GLES20.glGetAttribLocation(glProgram, "aPosition");
        GlUtils.checkLocation(program.positionLocation, "aPosition");
        program.texCoordLocation = GLES20.glGetAttribLocation(glProgram, "aTextureCoord");
        GlUtils.checkLocation(program.texCoordLocation, "aTextureCoord");
        program.mvpMatrixLocation = GLES20.glGetUniformLocation(glProgram, "uMVPMatrix");
        GlUtils.checkLocation(program.mvpMatrixLocation, "uMVPMatrix");
        program.texMatrixLocation = GLES20.glGetUniformLocation(glProgram, "uTexMatrix");
        GlUtils.checkLocation(program.texMatrixLocation, "uTexMatrix");
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        return program;
    }
    
    /**
     * Like setupBasicProgram, but it also looks up the sTexture sampler, sets no texture
     * parameters, and throws GlException when glCreateProgram returned 0. The shader names are
     * stored before that check, so they are still on the object for deleteProgramAndShaders after
     * a failure.
     */
    public static Texture setupTextureProgram(final Texture texture) throws GlException {
        final ShaderProgramIds programIds = GlUtils.createProgram(texture.vertexSource, texture.fragmentSource);
        final int glProgram = programIds.program;
        texture.program = glProgram;
        texture.vertexShader = programIds.vertexShader;
        texture.fragmentShader = programIds.fragmentShader;
        if (glProgram == 0) {
            throw new GlException("Unable to create program");
        }
        texture.positionLocation = GLES20.glGetAttribLocation(glProgram, "aPosition");
        GlUtils.checkLocation(texture.positionLocation, "aPosition");
        texture.texCoordLocation = GLES20.glGetAttribLocation(glProgram, "aTextureCoord");
        GlUtils.checkLocation(texture.texCoordLocation, "aTextureCoord");
        texture.textureLocation = GLES20.glGetUniformLocation(glProgram, "sTexture");
        GlUtils.checkLocation(texture.textureLocation, "sTexture");
        texture.mvpMatrixLocation = GLES20.glGetUniformLocation(glProgram, "uMVPMatrix");
        GlUtils.checkLocation(texture.mvpMatrixLocation, "uMVPMatrix");
        texture.texMatrixLocation = GLES20.glGetUniformLocation(glProgram, "uTexMatrix");
        GlUtils.checkLocation(texture.texMatrixLocation, "uTexMatrix");
        return texture;
    }
    
    /**
     * GL ignores a name of 0 in each of these calls.
     */
    public static void deleteProgramAndShaders(final int program, final int vertexShader, final int fragmentShader) {
        GLES20.glDeleteProgram(program);
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
    }
    
    /**
     * Creates a GL_TEXTURE_2D with nearest minification, linear magnification and edge clamping,
     * and leaves it bound on the active unit. No storage is allocated here, so an image must be
     * uploaded before it is sampled.
     */
    public static int createTexture() {
        final int[] res = new int[1];
        GLES20.glGenTextures(1, res, 0);
        GlUtils.checkGlError("glGenTextures");
        final int texture = res[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GlUtils.checkGlError("glBindTexture " + texture);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GlUtils.checkGlError("glTexParameter");
        return texture;
    }
    
    /**
     * Builds the texture program, then also looks up aTextureCoord1 and aTextureCoord2.
     * glGetAttribLocation returns -1 for an attribute the shader does not use, and
     * prepareTextureDraw enables these two only when their location is above 0.
     */
    public static Texture setupBlendAttributes(final Texture texture) throws GlException {
        setupTextureProgram(texture);
        try {
            if (false) {
                throw (GlException) null;
            }
            texture.texCoord1Location = GLES20.glGetAttribLocation(texture.program, "aTextureCoord1");
            GlUtils.checkLocation(texture.texCoord1Location, "aTextureCoord1");
            texture.texCoord2Location = GLES20.glGetAttribLocation(texture.program, "aTextureCoord2");
            GlUtils.checkLocation(texture.texCoord2Location, "aTextureCoord2");
        }
        catch (GlException e) {
            texture.texCoord2Location = (texture.texCoord1Location = -1);
        }
        return texture;
    }
    
    /**
     * Generates both framebuffers, the depth renderbuffer and the color texture, and gives the
     * texture RGB 565 storage of frameWidth by frameHeight. Nothing is attached here;
     * attachAndClearFramebuffer does that each time offscreen drawing begins. The texture is left
     * bound on unit 0.
     */
    private void allocateBuffers() {
        this.framebuffers = new int[1];
        this.renderbuffers = new int[1];
        this.textures = new int[1];
        GLES20.glGenFramebuffers(1, this.framebuffers, 0);
        GLES20.glGenFramebuffers(1, this.scratchFramebuffer, 0);
        GLES20.glGenRenderbuffers(1, this.renderbuffers, 0);
        GLES20.glGenTextures(1, this.textures, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textures[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        // allocateDirect returns zeroed memory sized at 4 bytes per pixel, for example 1920 * 1080
        // * 4 = 8,294,400 bytes. That is more than the 2 bytes per pixel the 565 upload reads.
        final IntBuffer image = ByteBuffer.allocateDirect(this.frameWidth * this.frameHeight * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, this.frameWidth, this.frameHeight, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, image);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, this.renderbuffers[0]);
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, this.frameWidth, this.frameHeight);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, this.frameWidth, this.frameHeight, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, image);
    }
    
    /**
     * Binds framebuffers[0] and attaches the color texture and depth renderbuffer. It clears to
     * opaque black only when the framebuffer is complete; otherwise the framebuffer stays bound,
     * uncleared, and no error is raised.
     */
    private void attachAndClearFramebuffer() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebuffers[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.textures[0], 0);
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, this.renderbuffers[0]);
        final int res = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if (res == GLES20.GL_FRAMEBUFFER_COMPLETE) {
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        }
    }
    
    /**
     * Name 0 selects the default framebuffer, that is, the window surface.
     */
    private void unbindFramebuffer() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }
    
    /**
     * Creates a texture on the external OES target, with the same filtering and clamping that
     * createTexture uses for 2D textures. externalTarget holds the OES target in every assignment
     * in this class.
     */
    public int createExternalTexture() {
        final int[] res = new int[1];
        GLES20.glGenTextures(1, res, 0);
        GlUtils.checkGlError("glGenTextures");
        final int texture = res[0];
        GLES20.glBindTexture(this.externalTarget, texture);
        GlUtils.checkGlError("glBindTexture " + texture);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GlUtils.checkGlError("glTexParameter");
        return texture;
    }
    
    /**
     * Forwards the value to the transform's zoom.
     */
    public void setScale(final float scale) {
        this.transformHelper.setZoom(scale);
    }
    
    /**
     * Passes the stored aspectRatio, which is 0 until setViewSize has run, so the view size should
     * be set first.
     */
    public void applyTransform(final float time, final Orientation orientation, final float[] stmtx) {
        this.transformHelper.transform(time, this.aspectRatio, orientation, stmtx);
    }

    /**
     * The same for the app's orientation type, whose constants carry the same names.
     */
    public void applyTransform(final float time, final com.fennezo.editor.videostar.render.Orientation orientation, final float[] stmtx) {
        // Enum.valueOf throws IllegalArgumentException if the renderer enum has no constant with
        // that name.
        this.applyTransform(time, Orientation.valueOf(orientation.name()), stmtx);
    }
    
    /**
     * The ratio does not depend on orientation: 1920 by 1080 and 1080 by 1920 both give 1920 /
     * 1080 ≈ 1.778, and equal sides give 1. A zero side gives Infinity, or NaN when both are 0.
     */
    public void setViewSize(final int width, final int height) {
        this.viewHeight = height;
        this.viewWidth = width;
        if (width > height) {
            this.aspectRatio = width / (float)height;
        }
        else {
            this.aspectRatio = height / (float)width;
        }
        // The transform receives the new size only while it reports a rotation.
        if (this.transformHelper.isRotated()) {
            this.transformHelper.setVideoSize(width, height);
        }
    }
    
    /**
     * Applies a viewport at (x, y) with the stored view size and returns to the default
     * framebuffer. The videoFlipped argument is stored as the bound flag.
     */
    public void setViewport(final int x, final int y, final boolean videoFlipped) {
        GLES20.glViewport(x, y, this.viewWidth, this.viewHeight);
        this.viewportX = x;
        this.viewportY = y;
        this.unbindFramebuffer();
        this.framebufferBound = videoFlipped;
    }
    
    /**
     * Gives the caller's texture RGBA storage and makes it the color target of the scratch
     * framebuffer. When background is false, width and height are swapped, giving 1080 wide by
     * 1920 tall with the fixed frame size.
     */
    public void bindTargetTexture(final int textureId, final boolean background) {
        int width;
        int height;
        if (!background) {
            width = this.frameHeight;
            height = this.frameWidth;
        }
        else {
            width = this.frameWidth;
            height = this.frameHeight;
        }
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Null data allocates storage with undefined contents and replaces any image the texture
        // had.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        // The scratch framebuffer is used so that framebuffers[0] stays attached to the class's
        // own texture.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.scratchFramebuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);
        final int res = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        // The viewport is set to the texture size only when the framebuffer is complete; otherwise
        // the previous viewport stays. This framebuffer has no depth attachment, so the depth
        // clear has nothing to clear.
        if (res == GLES20.GL_FRAMEBUFFER_COMPLETE) {
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            GLES20.glViewport(0, 0, width, height);
        }
    }
    
    /**
     * Second half of a basic draw after prepareBasicDraw. It draws indiciesSize unsigned-short
     * indices from drawOrder as triangles, then disables the two attribute arrays and unbinds the
     * texture and program; it does not clear first.
     */
    public void drawBasicIndexed(final BasicProgram program, final int indiciesSize, final ShortBuffer drawOrder) {
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indiciesSize, GLES20.GL_UNSIGNED_SHORT, drawOrder);
        GLES20.glDisableVertexAttribArray(program.positionLocation);
        GLES20.glDisableVertexAttribArray(program.texCoordLocation);
        GLES20.glBindTexture(this.externalTarget, 0);
        GLES20.glUseProgram(0);
    }
    
    /**
     * Uses the program, binds textureId on unit 0 under externalTarget, uploads projectionMatrix
     * as uMVPMatrix and matrix as uTexMatrix, and points both attributes at client-side buffers of
     * two floats per vertex. Strides are in bytes, and 0 means tightly packed. GL reads client
     * arrays at draw time, so the buffers must stay unchanged until the draw call.
     */
    public void prepareBasicDraw(final BasicProgram program, final float[] projectionMatrix, final FloatBuffer verticesBuffer, final int verticesStride, final float[] matrix, final FloatBuffer verticesBufferMat, final int textureId, final int textureStride) {
        GLES20.glUseProgram(program.program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(this.externalTarget, textureId);
        GLES20.glTexParameteri(this.externalTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(this.externalTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glUniformMatrix4fv(program.mvpMatrixLocation, 1, false, projectionMatrix, 0);
        GLES20.glUniformMatrix4fv(program.texMatrixLocation, 1, false, matrix, 0);
        GLES20.glEnableVertexAttribArray(program.positionLocation);
        GLES20.glVertexAttribPointer(program.positionLocation, 2, GLES20.GL_FLOAT, false, verticesStride, verticesBuffer);
        GLES20.glEnableVertexAttribArray(program.texCoordLocation);
        GLES20.glVertexAttribPointer(program.texCoordLocation, 2, GLES20.GL_FLOAT, false, textureStride, verticesBufferMat);
    }
    
    /**
     * Only prepares: it binds the class's own offscreen color texture with identity matrices, and
     * an indexed draw call must follow. It binds under textureTarget, which is GL_TEXTURE_2D only
     * after beginOffscreen.
     */
    public void drawTexture(final Texture program, final FloatBuffer verticesBuffer, final FloatBuffer texBuffer, final int verticesStride, final int textureStride) {
        final int textureId = this.textures[0];
        this.prepareTextureDraw(program, this.identityMatrix, verticesBuffer, verticesStride, this.identityMatrix, texBuffer, textureId, textureStride);
    }
    
    /**
     * Clears the bound framebuffer to opaque black before drawing, so anything drawn into it
     * earlier is lost, then unbinds under textureTarget.
     */
    public void drawTextureIndexed(final Texture program, final ShortBuffer drawOrder, final int indicesCount) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indicesCount, GLES20.GL_UNSIGNED_SHORT, drawOrder);
        GLES20.glBindTexture(this.textureTarget, 0);
        GLES20.glDisableVertexAttribArray(program.positionLocation);
        GLES20.glDisableVertexAttribArray(program.texCoordLocation);
        GLES20.glUseProgram(0);
    }
    
    /**
     * Same as prepareBasicDraw, except that it binds under textureTarget, sets no wrap parameters,
     * and feeds the same coordinate buffer to aTextureCoord1 and aTextureCoord2 when those exist.
     * sTexture is not set here; a sampler uniform is 0 after linking, which matches unit 0.
     */
    public void prepareTextureDraw(final Texture program, final float[] projectionMatrix, final FloatBuffer verticesBuffer, final int verticesStride, final float[] matrix, final FloatBuffer verticesBufferMat, final int textureId, final int textureStride) {
        GLES20.glUseProgram(program.program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(this.textureTarget, textureId);
        GLES20.glUniformMatrix4fv(program.mvpMatrixLocation, 1, false, projectionMatrix, 0);
        GLES20.glUniformMatrix4fv(program.texMatrixLocation, 1, false, matrix, 0);
        GLES20.glEnableVertexAttribArray(program.positionLocation);
        GLES20.glVertexAttribPointer(program.positionLocation, 2, GLES20.GL_FLOAT, false, verticesStride, verticesBuffer);
        GLES20.glEnableVertexAttribArray(program.texCoordLocation);
        GLES20.glVertexAttribPointer(program.texCoordLocation, 2, GLES20.GL_FLOAT, false, textureStride, verticesBufferMat);
        if (program.texCoord1Location > 0) {
            GLES20.glEnableVertexAttribArray(program.texCoord1Location);
            GLES20.glVertexAttribPointer(program.texCoord1Location, 2, GLES20.GL_FLOAT, false, textureStride, verticesBufferMat);
        }
        if (program.texCoord2Location > 0) {
            GLES20.glEnableVertexAttribArray(program.texCoord2Location);
            GLES20.glVertexAttribPointer(program.texCoord2Location, 2, GLES20.GL_FLOAT, false, textureStride, verticesBufferMat);
        }
    }
    
    /**
     * Switches textureTarget to GL_TEXTURE_2D for all later draws. When attach is true it also
     * binds and clears the offscreen framebuffer and sets the viewport to the full 1920 by 1080
     * frame; when false, the current framebuffer and viewport are left as they are.
     */
    public void beginOffscreen(final boolean attach) {
        this.externalTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        this.textureTarget = GLES20.GL_TEXTURE_2D;
        if (attach) {
            this.attachAndClearFramebuffer();
            GLES20.glViewport(0, 0, this.frameWidth, this.frameHeight);
        }
    }
    
    /**
     * Same as drawBasicIndexed, but it first clears the bound framebuffer to opaque black.
     */
    public void drawBasicIndexedClear(final BasicProgram program, final int indiciesSize, final ShortBuffer drawOrder) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indiciesSize, GLES20.GL_UNSIGNED_SHORT, drawOrder);
        GLES20.glDisableVertexAttribArray(program.positionLocation);
        GLES20.glDisableVertexAttribArray(program.texCoordLocation);
        GLES20.glBindTexture(this.externalTarget, 0);
        GLES20.glUseProgram(0);
    }
    
    /**
     * Rect takes left, top, right and bottom, so right and bottom equal the view width and height.
     */
    public Rect getViewRect() {
        return new Rect(0, 0, this.viewWidth, this.viewHeight);
    }
    
    public float getAspectRatio() {
        return this.aspectRatio;
    }
    
    /**
     * Same GL call as unbindFramebuffer, but the bound flag is left unchanged.
     */
    public void unbindFramebufferTarget() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }
    
    /**
     * Applies the origin saved by setViewport again, with the current view size, returns to the
     * default framebuffer and sets the flag true.
     */
    public void restoreViewport() {
        GLES20.glViewport(this.viewportX, this.viewportY, this.viewWidth, this.viewHeight);
        this.unbindFramebuffer();
        this.framebufferBound = true;
    }
    
    public boolean isFramebufferBound() {
        return this.framebufferBound;
    }
    
    public void markUnbound() {
        this.framebufferBound = false;
    }
    
    /**
     * Builds a new Rect on each call from the saved origin and the view size.
     */
    public Rect getViewportRect() {
        return new Rect(this.viewportX, this.viewportY, this.viewWidth, this.viewHeight);
    }
    
    /**
     * True under the same rotation condition that makes setViewSize forward the size to the
     * transform.
     */
    public boolean hasTransform() {
        return this.transformHelper.isRotated();
    }
    
    /**
     * Read from the transform; this class does not compute it.
     */
    public float getScaleX() {
        return this.transformHelper.getScaleX();
    }
    
    public float getScaleY() {
        return this.transformHelper.getScaleY();
    }
}
