/*
 * Draws the input in the pre-draw phase through a 50 by 50 grid whose vertices are pushed
 * radially. The constructor replaces the default quad with this mesh. buildMesh lays out evenly
 * spaced texture coordinates, maps them to positions in -1..1 and bends each position by its
 * distance from the centre. It then builds two triangles per cell as 16-bit indices. draw ignores
 * the caller's vertex and coordinate buffers and draws this mesh.
 */
package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar.opengl.QuadGeometry;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

class WarpMeshPass extends EffectPass {

    WarpMeshPass(FrameBufferRenderer renderer) {
        super(renderer, 19, 17, DrawPhase.PRE_DRAW);
        mesh = buildMesh();
    }

    private QuadGeometry buildMesh() {
        QuadGeometry mesh = new QuadGeometry();
        // 50 points per side gives 2500 vertices, and 49 × 49 cells × 6 gives 14406 indices.
        int gridSize = 50;
        mesh.vertexCount = gridSize;
        mesh.coordsPerVertex = gridSize;
        mesh.indexCount = (gridSize - 1) * (gridSize - 1) * 6;

        float[] gridPositions = new float[gridSize * gridSize * 3];
        float[] uvCoords = new float[gridSize * gridSize * 2];

        int uvIndex = 0;
        for (int y = 0; y < gridSize; y++) {
            for (int x = 0; x < gridSize; x++) {
                // u and v step by 1/49 from 0 to 1, row by row, with two floats per vertex.
                uvCoords[uvIndex++] = x * 1.0f / (gridSize - 1);
                uvCoords[uvIndex++] = y * 1.0f / (gridSize - 1);
            }
        }

        int uvReadIndex = 0;
        int posIndex = 0;

        for (int y = 0; y < gridSize; y++) {
            for (int x = 0; x < gridSize; x++) {
                float u = uvCoords[uvReadIndex++];
                float v = uvCoords[uvReadIndex++];
                // Maps 0..1 to -1..1; for example, u 0.5 gives x 0. z is 0.
                gridPositions[posIndex++] = u * 2.0f - 1.0f;
                gridPositions[posIndex++] = v * 2.0f - 1.0f;
                gridPositions[posIndex++] = 0.0f;
            }
        }

        // Radially warp every vertex around the centre of the grid.
        posIndex = 0;
        for (int y = 0; y < gridSize; y++) {
            for (int x = 0; x < gridSize; x++) {
                float posX = gridPositions[posIndex];
                float posY = gridPositions[posIndex + 1];
                float r = (float) Math.sqrt(posX * posX + posY * posY);
                float theta = (float) Math.atan2(posY, posX);

                // A zero radius keeps the point where it is.
                if (r > 0) {
                    float rn = r - 0.0f;
                    // Because rn equals r, warped = (1 − r)·r + √r·r², and the angle is kept. This
                    // leaves r = 1 fixed, pulls r = 0.5 in to about 0.427 and pushes a corner at r
                    // ≈ 1.414 out to about 1.79.
                    float warped = (1.0f - rn) * r + (float) Math.sqrt(r) * r * rn;
                    posX = (float) Math.cos(theta) * warped;
                    posY = warped * (float) Math.sin(theta);
                }

                gridPositions[posIndex] = posX;
                gridPositions[posIndex + 1] = posY;
                posIndex += 3;
            }
        }

        mesh.vertexBuffer = GlUtils.createFloatBuffer(gridPositions);
        mesh.textureCoordBuffer = GlUtils.createFloatBuffer(uvCoords);

        short[] indices = new short[mesh.indexCount];
        int idx = 0;
        for (int y = 0; y < gridSize - 1; y++) {
            for (int x = 0; x < gridSize - 1; x++) {
                // The largest index is 2499, which fits in a signed short. Each cell yields the
                // triangles (TL, TR, BL) and (TR, BL, BR).
                short topLeft = (short) (y * gridSize + x);
                short topRight = (short) (topLeft + 1);
                short bottomLeft = (short) (topLeft + gridSize);
                short bottomRight = (short) (bottomLeft + 1);
                indices[idx++] = topLeft;
                indices[idx++] = topRight;
                indices[idx++] = bottomLeft;
                indices[idx++] = topRight;
                indices[idx++] = bottomLeft;
                indices[idx++] = bottomRight;
            }
        }

        // A direct buffer in native byte order, 2 bytes per short, because GL reads index data
        // from native memory.
        ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 2);
        ibb.order(ByteOrder.nativeOrder());
        ShortBuffer sb = ibb.asShortBuffer();
        sb.put(indices);
        ((Buffer) sb).position(0);
        mesh.indexBuffer = sb;

        return mesh;
    }

    @Override
    public void draw(float[] texMatrix, FloatBuffer vtxBuffer, int vtxStride, int coordsPerVertex, float[] stMatrix, FloatBuffer stBuffer, int stStride, int stOffset) {
        applyTransform(texMatrix);
        // Vertex and coordinate data come from the warped mesh. Only the matrices, count, stride
        // and offset come from the caller.
        glRenderer.prepareBasicDraw(shaderProgram, mvpMatrix, mesh.vertexBuffer, coordsPerVertex, stMatrix, mesh.textureCoordBuffer, stStride, stOffset);
        glRenderer.drawBasicIndexedClear(shaderProgram, mesh.indexCount, mesh.indexBuffer);
    }
}
