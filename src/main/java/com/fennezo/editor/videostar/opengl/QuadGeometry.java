/*
 * Builds one full-screen quad as native-order direct buffers: four corner positions from -1 to 1
 * with z 0, matching texture coordinates from 0 to 1, and six indices forming two triangles.
 */
package com.fennezo.editor.videostar.opengl;

import com.fennezo.editor.videostar_framework.gl.GlUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class QuadGeometry
{
    public int vertexCount = 0;
    public int coordsPerVertex = 0;
    public int indexCount = 0;

    public FloatBuffer vertexBuffer;
    public ShortBuffer indexBuffer;
    public FloatBuffer textureCoordBuffer;

    static public QuadGeometry create()
    {
        // The loops handle a grid of divX by divY cells with divY + 1 vertices per row; with both
        // at 1 they yield the indices 0, 1, 2 and 1, 2, 3.
        int divX = 1;
        int divY = 1;
        int k = 0;
        QuadGeometry geometry = new QuadGeometry();
        short[] indices = new short[divX * divY * 6];
        for (int i = 0; i < divX; i ++)
        {
            for (int j = 0; j < divY; j ++)
            {
                int startIndex = i * (divY + 1) + j;
                indices[k ++] = (short)startIndex;
                indices[k ++] = (short)(startIndex + 1);
                indices[k ++] = (short)(startIndex + divY + 1);
                indices[k ++] = (short)(startIndex + 1);
                indices[k ++] = (short)(startIndex + divY + 1);
                indices[k ++] = (short)(startIndex + (divY + 1) + 1);
            }
        }

        // Two bytes per short index, in native byte order.
        ByteBuffer indexBufferRaw = ByteBuffer.allocateDirect(indices.length * 2);
        indexBufferRaw.order(ByteOrder.nativeOrder());
        ShortBuffer indicesShorts = indexBufferRaw.asShortBuffer();
        indicesShorts.put(indices);
        // Rewinds so a reader starts at the first index.
        indicesShorts.position(0);



        // Vertex 0 is bottom-left, 1 bottom-right, 2 top-left and 3 top-right; texture v rises
        // with y, so v = 0 lies on the bottom edge.
        float pTemp[] = { -1.0f, -1.0f, 0.0f, 1.0f, -1.0f, 0.0f, -1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f };
        float tTemp[] = { 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f };
        FloatBuffer positions = GlUtils.createFloatBuffer(pTemp);
        FloatBuffer textures = GlUtils.createFloatBuffer(tTemp);
        geometry.vertexCount = 2;
        geometry.coordsPerVertex = 2;
        geometry.indexCount = indices.length;
        geometry.indexBuffer = indicesShorts;
        geometry.vertexBuffer = positions;
        geometry.textureCoordBuffer = textures;
        return geometry;
    }
}
