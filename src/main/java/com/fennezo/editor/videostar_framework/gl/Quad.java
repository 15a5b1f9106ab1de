package com.fennezo.editor.videostar_framework.gl;

import com.fennezo.editor.videostar.opengl.ShapeType;

import java.nio.FloatBuffer;

/**
 * Vertex and texture coordinates of one shape, in the corner order the passes' index buffers
 * use (bottom-left, bottom-right, top-left, top-right). Positions keep 3 floats per vertex, like
 * every QuadGeometry mesh, so one vertex stride serves both.
 */
public class Quad {

    private static final float[] RECTANGLE = {-0.5f, -0.5f, 0f, 0.5f, -0.5f, 0f, -0.5f, 0.5f, 0f, 0.5f, 0.5f, 0f};
    private static final float[] FULL_RECTANGLE = {-1f, -1f, 0f, 1f, -1f, 0f, -1f, 1f, 0f, 1f, 1f, 0f};
    private static final float[] TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final FloatBuffer vertexBuffer;
    private final FloatBuffer texCoordBuffer;

    public Quad(ShapeType shape) {
        vertexBuffer = GlUtils.createFloatBuffer(shape == ShapeType.RECTANGLE ? RECTANGLE : FULL_RECTANGLE);
        texCoordBuffer = GlUtils.createFloatBuffer(TEX_COORDS);
    }

    public FloatBuffer getVertexBuffer() {
        return vertexBuffer;
    }

    public FloatBuffer getTexCoordBuffer() {
        return texCoordBuffer;
    }

    /**
     * Bytes from one vertex to the next: 3 floats.
     */
    public int getVertexStride() {
        return 3 * 4;
    }

    public int getTexCoordStride() {
        return 2 * 4;
    }
}
