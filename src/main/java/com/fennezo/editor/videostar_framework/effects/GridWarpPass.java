/*
 * Draws the frame through a 50×50 grid mesh whose vertices are pushed outward or inward by their
 * distance from the centre, bending the image like a lens. The mesh is built once in the
 * constructor and replaces the default quad. draw then uses the mesh's own positions and texture
 * coordinates in place of the caller's buffers, and keeps only the caller's matrices and counts.
 */
package com.fennezo.editor.videostar_framework.effects;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar.opengl.QuadGeometry;
import com.fennezo.editor.videostar_framework.gl.GlUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

class GridWarpPass extends RenderPass {


    GridWarpPass(FrameBufferRenderer helper) {
        super(helper, 19, 17, DrawPhase.PRE_DRAW);
        this.mesh = buildMesh();
    }

    
    private QuadGeometry buildMesh() {
        QuadGeometry g = new QuadGeometry();
        int dimX = 50;
        int dimY = 50;
        g.vertexCount = dimX;
        g.coordsPerVertex = dimY;
        // Each cell gets two triangles of 3 indices each: 49 × 49 cells give 14406 indices.
        g.indexCount = 6 * (dimX - 1) * (dimY - 1);

        float[] vtx = new float[3*dimX*dimY];
        float[] vidUvs = new float[2*dimX*dimY];

        int p = 0, q = 0;
        for(int y=0; y<dimY; y++) {
            for (int x=0; x<dimX; x++) {
                // UVs run from 0 to 1 across the grid; for example, x = 49 gives 49 / 49 = 1 and x
                // = 0 gives 0.
                vidUvs[q++] = (1f*x)/(1f*(dimX - 1f));
                vidUvs[q++] = (1f*y)/(1f*(dimY - 1f));
            }
        }

        for(int y=0; y<dimY; y++) {
            for(int x=0; x<dimX; x++) {
                // Each UV is mapped to clip space -1..1 as 2·uv − 1, so uv 0 becomes −1 and uv 1
                // becomes 1.
                vtx[p++] = 2*vidUvs[2*(dimX*y + x)]-1f;
                vtx[p++] = 2*vidUvs[2*(dimX*y + x) + 1]-1f;
                vtx[p++] = 0f;
            }
        }

        float C = 1f;
        float K = -0f;

        // radial warp: each vertex is pushed along its angle by a distance blended from d and d^2.5
        for(int i=0, N = vtx.length/3; i<N; i++) {
            float x = vtx[3*i];
            float y = vtx[3*i+1];
            float d = (float)Math.sqrt(x*x + y*y);
            float a = (float)Math.atan2(y, x);
            if(d > 0) {
                float b = C*(d + K);
                // With C = 1 and K = 0, b equals d, so the new distance is d^2.5 + d − d². At d =
                // 1 this gives 1, so points at unit distance stay put. At d = 0.5 it gives about
                // 0.177 + 0.25 = 0.427, pulled inward. At a corner (d ≈ 1.414) it gives about
                // 2.378 − 0.586 = 1.792, pushed outward.
                d = (float)Math.sqrt(d)*d*b + (1-b)*d;
                x = d*(float)Math.cos(a);
                y = d*(float)Math.sin(a);
            }
            vtx[3*i] = x;
            vtx[3*i+1] = y;
        }

        g.vertexBuffer = GlUtils.createFloatBuffer(vtx);
        g.textureCoordBuffer = GlUtils.createFloatBuffer(vidUvs);

        short[] indices = new short[g.indexCount];

        p = 0;
        for(int y=0; y<dimY-1; y++) {
            for (int x=0; x<dimX-1; x++) {
                // i is the top-left vertex of the cell. i + 1 is its right neighbour, i + dimX the
                // vertex below it, and i + dimX + 1 the one diagonally across. The largest index,
                // 2499, fits in a short.
                int i = dimX*y + x;

                indices[p++] = (short)i;
                indices[p++] = (short)(i + 1);
                indices[p++] = (short)(i + dimX);
                indices[p++] = (short)(i + 1);
                indices[p++] = (short)(i + dimX);
                indices[p++] = (short)(i + dimX + 1);
            }
        }



        // A direct buffer in native byte order, 2 bytes per short, is the layout GL reads.
        // Resetting the position to 0 makes reading start at the first index.
        ByteBuffer iBuf = ByteBuffer.allocateDirect(2 * indices.length);
        iBuf.order(ByteOrder.nativeOrder());
        ShortBuffer iVtx = iBuf.asShortBuffer();
        iVtx.put(indices);
        ((Buffer) iVtx).position(0);

        g.indexBuffer = iVtx;

        return g;
    }

    @Override
    public void draw(float[] baseMatrix, FloatBuffer inputData, int vtxStride, int vtxN, float[] uvMatrix, FloatBuffer uvData, int uvStride, int uvN) {
        applyTransform(baseMatrix);
        // mesh.vertexBuffer and mesh.textureCoordBuffer stand in for inputData and uvData, so the
        // warped grid is drawn; vtxN and uvN still come from the caller.
        glHelper.prepareBasicDraw(program, mvpMatrix, mesh.vertexBuffer, vtxN, uvMatrix, mesh.textureCoordBuffer, uvStride, uvN);
        glHelper.drawBasicIndexedClear(program, mesh.indexCount, mesh.indexBuffer);
    }
}
