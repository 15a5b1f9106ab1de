package com.fennezo.editor.videostar.opengl;

import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;

import com.fennezo.editor.videostar_framework.gl.GlUtils;

/**
 * Draws the application's name, translucent, in the lower right corner of an exported video.
 * Built lazily on the first draw, on the encoder's GL thread; draws nothing without an
 * application context.
 */
public class WatermarkRenderer {

    /** Maps texture y to 1 - y, since a bitmap's first row is uploaded at t = 0. */
    private static final float[] FLIP_Y = {1, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1};

    private TextureDrawer drawer;
    private int texture = -1;
    private int labelWidth;
    private int labelHeight;
    private int x;
    private int y;
    private int width;
    private int height;

    public WatermarkRenderer() {
    }

    /**
     * The viewport of the encoder's surface.
     */
    public void setSurfaceSize(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void draw() {
        if (texture == -1 && !prepare()) {
            return;
        }
        int margin = height / 40;
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glViewport(x + width - labelWidth - margin, y + margin, labelWidth, labelHeight);
        drawer.draw(GlUtils.IDENTITY_MATRIX, FLIP_Y, texture);
        GLES20.glViewport(x, y, width, height);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    public void release() {
        if (texture != -1) {
            GlUtils.deleteTexture(texture);
            texture = -1;
        }
        if (drawer != null) {
            drawer.release();
            drawer = null;
        }
    }

    /**
     * Renders the label into a texture about a third of the surface wide.
     */
    private boolean prepare() {
        Context context = DZDazzleApplication.getAppContext();
        if (context == null || width <= 0 || height <= 0) {
            return false;
        }
        String label = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(160, 255, 255, 255));
        paint.setTextSize(Math.max(12, height / 24));
        paint.setShadowLayer(2f, 1f, 1f, Color.argb(120, 0, 0, 0));
        labelWidth = Math.max(1, (int) Math.ceil(paint.measureText(label)) + 4);
        labelHeight = Math.max(1, (int) Math.ceil(paint.getFontSpacing()) + 4);
        Bitmap bitmap = Bitmap.createBitmap(labelWidth, labelHeight, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(label, 2, 2 - paint.ascent(), paint);
        drawer = new TextureDrawer();
        texture = GlUtils.createTextureFromBitmap(bitmap);
        bitmap.recycle();
        return true;
    }
}
