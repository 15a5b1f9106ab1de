/*
 * Draws the frame through a grid of 4x4 vertices whose positions and texture coordinates split the
 * quad at the fixed fractions 0.6875 and 0.58. loadProgram picks the base mesh according to
 * whether the renderer has a transform. Only when it has none does it also build three meshes tied
 * to specific angles. Each draw call then chooses among them using the orientation angle rounded
 * to whole degrees. buildMesh turns each pair of position and texture arrays into buffers that
 * share a triangle index list of 54 entries.
 */
package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;
import com.fennezo.editor.videostar.opengl.QuadGeometry;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Pre-draw filter that draws the frame through a 4x4 grid mesh
 * chosen by the orientation.
 */
class MeshOverlay extends EffectPass {
  /**
   * These stay null unless loadProgram ran with no renderer transform, which is the only case in
   * which draw reads them.
   */
  private QuadGeometry defaultMesh = null;
  private QuadGeometry leftMesh = null;
  private QuadGeometry rightMesh = null;

  MeshOverlay(FrameBufferRenderer glContext) {
    super(glContext, 19, 17, DrawPhase.PRE_DRAW);
  }

  /**
   * positions must hold at least 48 floats (16 vertices of 3 coordinates each). texCoords is
   * wrapped as given; every caller passes 32 floats, two per vertex.
   */
  private QuadGeometry buildMesh(float[] positions, float[] texCoords) {
    QuadGeometry mesh = new QuadGeometry();

    final int positionsPerVertex = 4;
    final int indexCount = 54;

    mesh.vertexCount = 4;
    mesh.coordsPerVertex = positionsPerVertex;
    mesh.indexCount = indexCount;

    // 4x4 grid of vertices, three coordinates each
    float[] meshCoords = new float[48];
    int i = 0;
    int j = 0;

    // positionsPerVertex (4) serves as both the grid width and height, so vertices are copied row
    // by row.
    for (int y = 0; y < positionsPerVertex; y++) {
      for (int x = 0; x < positionsPerVertex; x++) {
        meshCoords[i++] = positions[j++];
        meshCoords[i++] = positions[j++];
        meshCoords[i++] = positions[j++];
      }
    }

    mesh.vertexBuffer = GlUtils.createFloatBuffer(meshCoords);
    mesh.textureCoordBuffer = GlUtils.createFloatBuffer(texCoords);

    // Two triangles for each of the 3x3 grid cells
    short[] indices = new short[indexCount];
    i = 0;
    for (int y = 0; y < 3; y++) {
      for (int x = 0; x < 3; x++) {
        // Worked example: the cell at x=1, y=2 has vertexIndex 9 and yields triangles (9, 10, 13)
        // and (10, 13, 14). Nine cells times six indices gives the 54 entries.
        int vertexIndex = y * positionsPerVertex + x;
        indices[i++] = (short) vertexIndex;
        indices[i++] = (short) (vertexIndex + 1);
        indices[i++] = (short) (vertexIndex + positionsPerVertex);
        indices[i++] = (short) (vertexIndex + 1);
        indices[i++] = (short) (vertexIndex + positionsPerVertex);
        indices[i++] = (short) (vertexIndex + positionsPerVertex + 1);
      }
    }

    // The direct buffer holds two bytes per short in native order, and its position is reset to 0
    // so reading starts at the first index.
    ByteBuffer indexBuffer = ByteBuffer.allocateDirect(indices.length * 2);
    indexBuffer.order(ByteOrder.nativeOrder());
    ShortBuffer meshIndices = indexBuffer.asShortBuffer();
    meshIndices.put(indices);
    meshIndices.position(0);

    mesh.indexBuffer = meshIndices;

    return mesh;
  }

  /**
   * With a transform the base mesh uses the fullMesh layout; without one it uses the halfMesh
   * layout.
   */
  private QuadGeometry selectMesh() {
    if (glRenderer.hasTransform()) {
      return fullMesh();
    } else {
      return halfMesh();
    }
  }

  private QuadGeometry portraitMesh() {
    return fullMesh();
  }

  private QuadGeometry flippedMesh() {
    // Worked numbers: l = 0.375 and r = 0.16 map the fractions into the range -1 to 1. i =
    // 0.15625, ip ≈ 0.2306 and jp ≈ 0.1280. The other three builders use the same values.
    float l = 2 * 0.6875f - 1;
    float r = 2 * 0.58f - 1;
    float i = (1 - 0.6875f) / 2;
    float ip = (1 - (1 - 0.6875f) / 0.58f) / 2;
    float jp = (1 - (1 - 0.6875f) / (1 - 0.58f)) / 2;

    // Columns step through x = -1, -r, -r, 1 and rows through y = -1, l, l, 1. The duplicated
    // coordinates make the middle cells zero-area, which leaves four corner quads whose texture
    // coordinates can differ at the shared seam.
    final float[] positionStatic180 = new float[] {
        -1.0f, -1.0f, 0, -1.0f, l, 0, -1.0f, l, 0, -1.0f, 1.0f, 0,
        -r, -1.0f, 0, -r, l, 0, -r, l, 0, -r, 1.0f, 0,
        -r, -1.0f, 0, -r, l, 0, -r, l, 0, -r, 1.0f, 0,
        1.0f, -1.0f, 0, 1.0f, l, 0, 1.0f, l, 0, 1.0f, 1.0f, 0,
    };

    final float[] textureCoordsStatic180 = new float[] {
        0, i, 0, 1.0f - i, 0, jp, 0, 1.0f - jp,
        1.0f - 0.58f, i, 1.0f - 0.58f, 1.0f - i, 1.0f, jp, 1.0f, 1.0f - jp,
        1.0f - 0.58f, i, 1.0f - 0.58f, 1.0f - i, 0, ip, 0, 1.0f - ip,
        1.0f, i, 1.0f, 1.0f - i, 1.0f, ip, 1.0f, 1.0f - ip,
    };

    return buildMesh(positionStatic180, textureCoordsStatic180);
  }

  private QuadGeometry landscapeMesh() {
    float l = 2 * 0.6875f - 1;
    float r = 2 * 0.58f - 1;
    float i = (1 - 0.6875f) / 2;
    float ip = (1 - (1 - 0.6875f) / 0.58f) / 2;
    float jp = (1 - (1 - 0.6875f) / (1 - 0.58f)) / 2;

    // Within each row, x runs 1, -l, -l, -1; across rows, y runs -1, -r, -r, 1.
    final float[] positionStatic0 = new float[] {
        1.0f, -1.0f, 0, -l, -1.0f, 0, -l, -1.0f, 0, -1.0f, -1.0f, 0,
        1.0f, -r, 0, -l, -r, 0, -l, -r, 0, -1.0f, -r, 0,
        1.0f, -r, 0, -l, -r, 0, -l, -r, 0, -1.0f, -r, 0,
        1.0f, 1.0f, 0, -l, 1.0f, 0, -l, 1.0f, 0, -1.0f, 1.0f, 0,
    };

    final float[] textureCoordsStatic0 = new float[] {
        1.0f - i, 0, i, 0, 1.0f - jp, 0, jp, 0,
        1.0f - i, 1.0f - 0.58f, i, 1.0f - 0.58f, 1.0f - jp, 1.0f, jp, 1.0f,
        1.0f - i, 1.0f - 0.58f, i, 1.0f - 0.58f, 1.0f - ip, 0, ip, 0,
        1.0f - i, 1.0f, i, 1.0f, 1.0f - ip, 1.0f, ip, 1.0f,
    };

    return buildMesh(positionStatic0, textureCoordsStatic0);
  }

  private QuadGeometry fullMesh() {
    float l = 2 * 0.6875f - 1;
    float r = 2 * 0.58f - 1;
    float i = (1 - 0.6875f) / 2;
    float ip = (1 - (1 - 0.6875f) / 0.58f) / 2;
    float jp = (1 - (1 - 0.6875f) / (1 - 0.58f)) / 2;

    // Within each row, x runs -1, l, l, 1; across rows, y runs -1, r, r, 1. The four visible quads
    // meet at (l, r).
    final float[] positionStatic = new float[] {
      -1.0f, -1.0f, 0, l, -1.0f, 0, l, -1.0f, 0, 1.0f, -1.0f, 0,
      -1.0f, r, 0, l, r, 0, l, r, 0, 1.0f, r, 0,
      -1.0f, r, 0, l, r, 0, l, r, 0, 1.0f, r, 0,
      -1.0f, 1.0f, 0, l, 1.0f, 0, l, 1.0f, 0, 1.0f, 1.0f, 0,
    };

    final float[] textureCoordsStatic = new float[] {
      i, 0, 1.0f - i, 0, ip, 0, 1.0f - ip, 0,
      i, 0.58f, 1.0f - i, 0.58f, ip, 1.0f, 1.0f - ip, 1.0f,
      i, 0.58f, 1.0f - i, 0.58f, jp, 0, 1.0f - jp, 0,
      i, 1.0f, 1.0f - i, 1.0f, jp, 1.0f, 1.0f - jp, 1.0f,
    };

    return buildMesh(positionStatic, textureCoordsStatic);
  }

  private QuadGeometry halfMesh() {
    float l = 2 * 0.6875f - 1;
    float r = 2 * 0.58f - 1;
    float i = (1 - 0.6875f) / 2;
    float ip = (1 - (1 - 0.6875f) / 0.58f) / 2;
    float jp = (1 - (1 - 0.6875f) / (1 - 0.58f)) / 2;

    // The same split as fullMesh with the axes swapped. Across rows x runs -1, r, r, 1, and within
    // each row y runs 1, -l, -l, -1.
    final float[] positionStatic90 = new float[] {
      -1.0f, 1.0f, 0, -1.0f, -l, 0, -1.0f, -l, 0, -1.0f, -1.0f, 0,
      r, 1.0f, 0, r, -l, 0, r, -l, 0, r, -1.0f, 0,
      r, 1.0f, 0, r, -l, 0, r, -l, 0, r, -1.0f, 0,
      1.0f, 1.0f, 0, 1.0f, -l, 0, 1.0f, -l, 0, 1.0f, -1.0f, 0,
    };

    final float[] textureCoordsStatic90 = new float[] {
      0, 1.0f - i, 0, i, 0, 1.0f - ip, 0, ip,
      0.58f, 1.0f - i, 0.58f, i, 1.0f, 1.0f - ip, 1.0f, ip,
      0.58f, 1.0f - i, 0.58f, i, 0, 1.0f - jp, 0, jp,
      1.0f, 1.0f - i, 1.0f, i, 1.0f, 1.0f - jp, 1.0f, jp,
    };

    return buildMesh(positionStatic90, textureCoordsStatic90);
  }

  @Override
  public void loadProgram(boolean rebind) {
    super.loadProgram(rebind);

    // This replaces the inherited mesh, which draw uses whenever no angle-specific mesh applies.
    mesh = selectMesh();

    if (!glRenderer.hasTransform()) {
      defaultMesh = portraitMesh();
      leftMesh = landscapeMesh();
      rightMesh = flippedMesh();
    }
  }

  @Override
  public void draw(float[] displayMatrix4, FloatBuffer vertexBuffer, int vertexStride, int positionsPerVertex, float[] displaySpareMatrix4, FloatBuffer textureBuffer, int texBuffercomponentsPerTexCoord, int texBufferstride2) {
    applyTransform(displayMatrix4);

    QuadGeometry activeMesh;
    if (glRenderer.hasTransform()) {
      // The rotation-specific meshes are only built when the orientation is not fixed.
      activeMesh = mesh;
    } else {
      // For example, an angle of 1.5708 radians rounds to 90 and selects defaultMesh. 270 selects
      // leftMesh and 180 selects rightMesh. Any other value, such as 0, falls back to mesh.
      float angle = Math.round(Math.toDegrees(orientation.getAngleRadians()));
      if (angle == 90.0f) {
        activeMesh = defaultMesh;
      } else if (angle == 270.0f) {
        activeMesh = leftMesh;
      } else if (angle == 180.0f) {
        activeMesh = rightMesh;
      } else {
        activeMesh = mesh;
      }
    }

    // The chosen mesh's buffers take the place of the caller's vertex and texture buffers.
    glRenderer.prepareBasicDraw(shaderProgram, mvpMatrix, activeMesh.vertexBuffer, positionsPerVertex, displaySpareMatrix4, activeMesh.textureCoordBuffer, texBuffercomponentsPerTexCoord, texBufferstride2);
    glRenderer.drawBasicIndexedClear(shaderProgram, activeMesh.indexCount, activeMesh.indexBuffer);
  }
}
