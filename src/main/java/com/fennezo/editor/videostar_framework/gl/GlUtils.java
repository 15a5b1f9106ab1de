/*
 * Static OpenGL ES 2.0 helpers that compile and link shader programs, build 2D textures from
 * resources, files or bitmaps, set uniforms, and copy framebuffer pixels into textures. Textures
 * can be flipped vertically or returned together with their aspect ratio. Each texture builder
 * generates a name, binds it to GL_TEXTURE_2D on the active unit, sets filtering and uploads
 * through GLUtils.texImage2D, so the new texture stays bound. Apart from the shared identity
 * matrix the class keeps no state, and the GL-calling methods need a current GL context on the
 * calling thread.
 */
package com.fennezo.editor.videostar_framework.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Build;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GlUtils
{
    public static final String TAG;
    /**
     * Shared 4x4 identity matrix in column-major order, as Matrix.setIdentityM fills it; the array
     * is public and mutable, so callers must not write into it.
     */
    public static final float[] IDENTITY_MATRIX;

    static {
        TAG = GlUtils.class.getSimpleName();
        IDENTITY_MATRIX = new float[16];
        Matrix.setIdentityM(GlUtils.IDENTITY_MATRIX, 0);
    }
    
    /**
     * Only static members, so no instances are made.
     */
    private GlUtils() {
    }
    
    /**
     * inScaled false keeps the bitmap at its stored pixel size, without density scaling. If GL
     * produced no name, 0 is returned and nothing is decoded. The bitmap is recycled after upload
     * because GL holds its own copy.
     */
    public static int loadTexture(final int resLabel, final Context context) {
        int id = 0;
        final int[] textureId = new int[1];
        GLES20.glGenTextures(1, textureId, 0);
        checkGlError("glGenTextures");
        id = textureId[0];
        if (id != 0) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            final Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resLabel, options);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
            bmp.recycle();
        }
        return id;
    }
    
    /**
     * Returns the shader name without reading the compile status, so it returns the same way
     * whether or not compilation succeeded.
     */
    public static int compileShader(final int shaderType, final String source) {
        final int shader = GLES20.glCreateShader(shaderType);
        checkGlError("glCreateShader type=" + shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
    
    /**
     * Also enables blending for the whole context with ONE, ONE_MINUS_SRC_ALPHA, which stays in
     * effect for later draws. The texture repeats in both directions, and the bitmap is not
     * recycled, so the caller still owns it.
     */
    public static int createBlendedTexture(final Bitmap bmp) {
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        final int[] array = new int[1];
        GLES20.glGenTextures(1, array, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, array[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, array[0]);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
        return array[0];
    }
    
    /**
     * Compiles the fragment shader, then the vertex shader, attaches both and links. The link
     * status is not read, so the program name is returned either way; setupTextureProgram's zero
     * check catches only a failed glCreateProgram.
     */
    public static ShaderProgramIds createProgram(final String vertexShaderSource, final String fragmentShaderSource) {
        final ShaderProgramIds programIds = new ShaderProgramIds();
        programIds.fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource);
        programIds.vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource);
        programIds.program = GLES20.glCreateProgram();
        checkGlError("glCreateProgram");
        GLES20.glAttachShader(programIds.program, programIds.fragmentShader);
        checkGlError("glAttachShader");
        GLES20.glAttachShader(programIds.program, programIds.vertexShader);
        checkGlError("glAttachShader");
        GLES20.glLinkProgram(programIds.program);
        return programIds;
    }
    
    /**
     * Uses 4 bytes per float in native order, so 8 coordinates take 32 bytes. The position is
     * reset to 0 so that GL reads from the first element.
     */
    public static FloatBuffer createFloatBuffer(final float[] coords) {
        final ByteBuffer bb = ByteBuffer.allocateDirect(coords.length * 4);
        bb.order(ByteOrder.nativeOrder());
        final FloatBuffer fb = bb.asFloatBuffer();
        fb.put(coords);
        fb.position(0);
        return fb;
    }
    
    /**
     * Wraps the single name in a one-element array, as glDeleteTextures requires.
     */
    public static void deleteTexture(final int texture) {
        GLES20.glDeleteTextures(1, new int[] { texture }, 0);
    }
    
    public static void setUniform1f(final int index, final float x) {
        GLES20.glUniform1f(index, x);
    }
    
    public static void setUniform1i(final int index, final int x) {
        GLES20.glUniform1i(index, x);
    }
    
    /**
     * Copies a width by height block of the current read framebuffer, starting at (x, y), into
     * level 0 of the texture as RGBA, replacing its previous storage.
     */
    public static void copyTexImage(final int textureId, final int x, final int y, final int width, final int height) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        try {
            if (false) {
                throw (GlException) null;
            }
            GLES20.glCopyTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, x, y, width, height, 0);
        }
        catch (GlException ex) {
        }
    }
    
    /**
     * Binds the texture on unit GL_TEXTURE0 + position and points the sampler uniform at that
     * unit; for example, position 2 uses unit 2 and sets the uniform to 2. glUniform1i affects the
     * program in use, so the owning program must be current. LINEAR reaches the default branch and
     * leaves the wrap parameters unchanged; linear filtering is set for every mode.
     */
    public static void bindTexture(final int position, final int location, final int texture, final TextureWrapMode texMode) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + position);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        switch (texMode) {
            case CLAMP_TO_EDGE:
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                break;
            case REPEAT:
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
                break;
            default:
                break;
        }
        GLES20.glUniform1i(location, position);
    }
    
    /**
     * count is the number of matrices, and offset is the index in value of the first float.
     */
    public static void setUniformMatrix4(final int location, final int count, final boolean transpose, final float[] value, final int offset) {
        GLES20.glUniformMatrix4fv(location, count, transpose, value, offset);
    }
    
    public static void setUniform1fv(final int location, final int count, final float[] value, final int offset) {
        GLES20.glUniform1fv(location, count, value, offset);
    }
    
    /**
     * Called after GL steps throughout this class and FrameBufferRenderer.
     */
    public static void checkGlError(final String op) {
    }
    
    /**
     * Deletes count names read from textures, starting at offset.
     */
    public static void deleteTextures(final int[] textures, final int offset, final int count) {
        GLES20.glDeleteTextures(count, textures, offset);
    }
    
    /**
     * Same as loadTexture but for an existing bitmap, which is not recycled here.
     */
    public static int createTextureFromBitmap(final Bitmap bmp) {
        final int[] textureObjectIds = new int[1];
        GLES20.glGenTextures(1, textureObjectIds, 0);
        checkGlError("glGenTextures");
        final int textureObjectId = textureObjectIds[0];
        if (textureObjectId != 0) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureObjectId);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
        }
        return textureObjectId;
    }
    
    /**
     * File variant of loadTexture, decoded without density scaling.
     */
    public static int loadTextureFromFile(final String filePath) {
        int id = 0;
        final int[] textureId = new int[1];
        GLES20.glGenTextures(1, textureId, 0);
        checkGlError("glGenTextures");
        id = textureId[0];
        if (id != 0) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            final Bitmap bmp = BitmapFactory.decodeFile(filePath, options);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
            bmp.recycle();
        }
        checkGlError("glGenTextures");
        return id;
    }
    
    /**
     * First reallocates the texture as x2 by y2 RGBA with undefined contents. It then copies an
     * (x2 - x1) by (y2 - y1) block, read from the framebuffer origin, to texture offset (x1, y1).
     * With x1 = 100, y1 = 50, x2 = 300 and y2 = 250, a 200 by 200 block fills the texture from
     * (100, 50) up to its edges.
     */
    public static void copyTexSubImage(final int texture, final int x1, final int y1, final int x2, final int y2) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        try {
            if (false) {
                throw (GlException) null;
            }
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, x2, y2, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glCopyTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, x1, y1, 0, 0, x2 - x1, y2 - y1);
        }
        catch (GlException ex) {
        }
    }
    
    public static void setUniform2fv(final int location, final int count, final float[] value, final int offset) {
        GLES20.glUniform2fv(location, count, value, offset);
    }
    
    /**
     * Called after every location lookup in this package.
     */
    public static void checkLocation(final int location, final String label) {
    }
    
    /**
     * Returns the texture name and the width-to-height ratio in one float array. A float holds
     * integer names exactly up to 2^24, and a 1280 by 720 bitmap gives {name, 1.777…}.
     */
    public static float[] loadTextureWithSize(final int resLabel, final Context context) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        final Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resLabel, options);
        return createTextureWithSize(bmp);
    }
    
    /**
     * Uses the theme-aware getDrawable from API 21 on and the older overload below that. The cast
     * throws ClassCastException if the resource is not a BitmapDrawable. The bitmap belongs to the
     * drawable and is not recycled.
     */
    public static float getResourceAspectRatio(final int resLabel, final Context context) {
        Bitmap bmp;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bmp = ((BitmapDrawable)context.getResources().getDrawable(resLabel, context.getTheme())).getBitmap();
        }
        else {
            bmp = ((BitmapDrawable)context.getResources().getDrawable(resLabel)).getBitmap();
        }
        return getBitmapAspectRatio(bmp);
    }
    
    /**
     * Gives -1 when the name is not an active uniform of the program.
     */
    public static int getUniformLocation(final int program, final String name) {
        final int id = GLES20.glGetUniformLocation(program, name);
        checkLocation(id, name);
        return id;
    }
    
    /**
     * The aspect ratio is read before the bitmap is recycled.
     */
    private static float[] createTextureWithSize(final Bitmap bmp) {
        final int[] textureObjectIds = new int[1];
        GLES20.glGenTextures(1, textureObjectIds, 0);
        checkGlError("glGenTextures");
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureObjectIds[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
        final float aspectRatio = getBitmapAspectRatio(bmp);
        bmp.recycle();
        return new float[] { textureObjectIds[0], aspectRatio };
    }
    
    /**
     * File variant of loadTextureWithSize.
     */
    public static float[] loadTextureWithSizeFromFile(final String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        final Bitmap bmp = BitmapFactory.decodeFile(filePath, options);
        return createTextureWithSize(bmp);
    }
    
    /**
     * Width over height, not normalized as in setViewSize, so 720 by 1280 gives 0.5625. A height
     * of 0 gives Infinity, or NaN when both sides are 0.
     */
    private static float getBitmapAspectRatio(final Bitmap bmp) {
        final int height = bmp.getHeight();
        return bmp.getWidth() / (float)height;
    }
    
    /**
     * Decodes the whole image only to read its size, and the bitmap is not recycled.
     */
    public static float getFileAspectRatio(final String filePath) {
        final Bitmap bmp = BitmapFactory.decodeFile(filePath);
        return getBitmapAspectRatio(bmp);
    }
    
    /**
     * Scaling by (1, -1) mirrors the image vertically, so its bottom row is uploaded first, and GL
     * places the first row at texture coordinate t = 0. The filtered copy is handed to
     * uploadTexture, which recycles it; the unflipped bitmap is not recycled.
     */
    public static int loadFlippedTexture(final int resLabel, final Context context) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        final android.graphics.Matrix vMatrix = new android.graphics.Matrix();
        vMatrix.postScale(1.0f, -1.0f);
        final Bitmap unflippedBmp = BitmapFactory.decodeResource(context.getResources(), resLabel, options);
        final Bitmap flippedBmp = Bitmap.createBitmap(unflippedBmp, 0, 0, unflippedBmp.getWidth(), unflippedBmp.getHeight(), vMatrix, true);
        return uploadTexture(flippedBmp);
    }
    
    /**
     * Recycles the bitmap after upload, so callers must not use it afterwards. If no name was
     * generated, the bitmap is neither uploaded nor recycled.
     */
    private static int uploadTexture(final Bitmap flippedBmp) {
        int id = 0;
        final int[] textureId = new int[1];
        GLES20.glGenTextures(1, textureId, 0);
        checkGlError("glGenTextures");
        id = textureId[0];
        if (id != 0) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, flippedBmp, 0);
            flippedBmp.recycle();
        }
        return id;
    }
    
    /**
     * File variant of loadFlippedTexture.
     */
    public static int loadFlippedTextureFromFile(final String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        final android.graphics.Matrix vMatrix = new android.graphics.Matrix();
        vMatrix.postScale(1.0f, -1.0f);
        final Bitmap unflippedBmp = BitmapFactory.decodeFile(filePath, options);
        final Bitmap flippedBmp = Bitmap.createBitmap(unflippedBmp, 0, 0, unflippedBmp.getWidth(), unflippedBmp.getHeight(), vMatrix, true);
        return uploadTexture(flippedBmp);
    }
}
