/*
 * Draws the frame three times as panels: one large panel and two smaller ones stacked or placed
 * side by side beside it. After the base program loads, loadProgram stores a freshly built mesh.
 * Draw then passes that mesh's vertex, texture and index buffers to the indexed draw in place of
 * the caller's buffers. Each panel's texture span is cropped so that its shape in texture space
 * matches its share of the screen.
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

/**
 * Pre-draw pass that swaps the plain quad for a 4x4 vertex grid, picked by glHelper.hasTransform()
 * when the program loads.
 */
class GridMeshEffect extends RenderPass {

  GridMeshEffect(FrameBufferRenderer renderer) {
    super(renderer, 19, 17, DrawPhase.PRE_DRAW);
  }

  private QuadGeometry selectMesh() {
    if (glHelper.hasTransform()) {
      return buildWideMesh();
    } else {
      return buildTallMesh();
    }
  }

  private QuadGeometry buildWideMesh() {
    float posLeft = -1.0f;
    // 0.6875 of the width maps to NDC 0.375, so the large panel covers x from -1 to 0.375 and the
    // side column covers x from 0.375 to 1.
    float posRight = (2 * 0.6875f) - 1.0f;
    float posRight3 = 1.0f;

    float posBottom = -1.0f;
    // The side column splits at NDC 0.16, which is 58% of the way up from -1.
    float posBottom2 = (2 * 0.58f) - 1.0f;
    float posBottom3 = 1.0f;

    float centerHole = 0.6875f;
    // The large panel shows u from 0.15625 to 0.84375. That 0.6875-wide span matches its 0.6875
    // share of the width, so the frame is centre-cropped rather than squeezed.
    float left = (1.f - centerHole) / 2.0f;
    float right = (1.f - centerHole) / 2.0f;
    float targetRatio = 0.58f;
    // The lower side panel is 0.3125 wide by 0.58 high. bottom is about 0.2306, so u runs from
    // about 0.2306 to 0.7694, a span of 0.3125 / 0.58 ≈ 0.539 that keeps the panel's proportions.
    float bottom = (1.0f - (1.0f - centerHole) / targetRatio) / 2.0f;
    // Same for the upper side panel, which is 0.42 high: top is about 0.128, giving a u span of
    // 0.3125 / 0.42 ≈ 0.744.
    float top = (1.0f - (1.0f - centerHole) / (1.0f - targetRatio)) / 2.0f;

    // 4x4 vertex grid; the inner column and row are doubled
    float[] coords = new float[]{
        posLeft, posBottom, 0.0f,
        posRight, posBottom, 0.0f,
        posRight, posBottom, 0.0f,
        posRight3, posBottom, 0.0f,

        posLeft, posBottom2, 0.0f,
        posRight, posBottom2, 0.0f,
        posRight, posBottom2, 0.0f,
        posRight3, posBottom2, 0.0f,

        posLeft, posBottom2, 0.0f,
        posRight, posBottom2, 0.0f,
        posRight, posBottom2, 0.0f,
        posRight3, posBottom2, 0.0f,

        posLeft, posBottom3, 0.0f,
        posRight, posBottom3, 0.0f,
        posRight, posBottom3, 0.0f,
        posRight3, posBottom3, 0.0f,
    };

    // Vertex k here pairs with vertex k in coords. The doubled column and row carry different
    // texture coordinates, so each side panel samples its own span. The lower side panel runs v 0
    // to 1 across rows 0 and 1, and the upper one restarts at v 0 on row 2. The large panel keeps
    // v 0.58 on both doubled rows, so it has no seam.
    float[] texCoords = new float[]{
        left, 0.0f,
        1.0f - right, 0.0f,
        bottom, 0.0f,
        1.0f - bottom, 0.0f,

        left, targetRatio,
        1.0f - right, targetRatio,
        bottom, 1.0f,
        1.0f - bottom, 1.0f,

        left, targetRatio,
        1.0f - right, targetRatio,
        top, 0.0f,
        1.0f - top, 0.0f,

        left, 1.0f,
        1.0f - right, 1.0f,
        top, 1.0f,
        1.0f - top, 1.0f
    };

    QuadGeometry mesh = new QuadGeometry();
    mesh.vertexCount = 4;
    mesh.coordsPerVertex = 4;
    // 9 cells times 2 triangles times 3 indices gives 54 indices. The zero-width and zero-height
    // cells of the doubled column and row are included but cover no area.
    mesh.indexCount = 3 * 3 * 2 * 3;

    float[] vert = new float[coords.length];

    int p = 0;
    // Copies the 16 vertices, three floats each, in order, so vert ends up with the same layout as
    // coords.
    for (int i = 0; i < 4; i++) {
      for (int j = 0; j < 4; j++) {
        int index = p * 3;
        vert[index] = coords[index++];
        vert[index] = coords[index++];
        vert[index] = coords[index++];
        p++;
      }
    }
    mesh.vertexBuffer = GlUtils.createFloatBuffer(vert);

    mesh.textureCoordBuffer = GlUtils.createFloatBuffer(texCoords);

    short[] triangles = new short[mesh.indexCount];

    int row = 4;
    int index = 0;
    for (int i = 0; i < row - 1; i++) {
      for (int j = 0; j < row - 1; j++) {// two triangles per grid cell
        // Worked case: i = 1, j = 2 gives vertices 6, 7, 10 and 11, emitted as 6, 7, 10 and then
        // 7, 10, 11.
        int vertexIndex = (i * row) + j;
        int vertexIndexRight = vertexIndex + 1;
        int vertexIndexBottom = ((i + 1) * row) + j;
        int vertexIndexBottomRight = vertexIndexBottom + 1;

        triangles[index++] = (short) vertexIndex;
        triangles[index++] = (short) vertexIndexRight;
        triangles[index++] = (short) vertexIndexBottom;
        triangles[index++] = (short) vertexIndexRight;
        triangles[index++] = (short) vertexIndexBottom;
        triangles[index++] = (short) vertexIndexBottomRight;
      }
    }

    // At two bytes per short, 54 indices need 108 bytes of direct memory in native byte order, the
    // form OpenGL reads index data from.
    ByteBuffer byteBuffer = ByteBuffer.allocateDirect(triangles.length * 2);
    byteBuffer.order(ByteOrder.nativeOrder());

    ShortBuffer drawListBuffer = byteBuffer.asShortBuffer();
    drawListBuffer.put(triangles);
    ((Buffer) drawListBuffer).position(0);
    // The buffer was rewound to position 0 just before this, so the draw reads indices from the
    // start instead of from the end left by put.
    mesh.indexBuffer = drawListBuffer;
    return mesh;
  }

  /**
   * Mirror of buildWideMesh with the axes swapped: grid rows step along x and columns step down y
   * from 1 to -1. The large panel therefore fills the top 0.6875 of the height. The two small
   * panels sit side by side in the bottom strip, split at x 0.16.
   */
  private QuadGeometry buildTallMesh() {
    float posLeft = -1.0f;
    float posRight = (2 * 0.6875f) - 1.0f;
    float posRight3 = 1.0f;

    float posBottom = 1.0f;
    float posBottom2 = (2 * 0.58f) - 1.0f;
    float posBottom3 = -1.0f;

    float centerHole = 0.6875f;
    float left = (1.f - centerHole) / 2.0f;
    float right = (1.f - centerHole) / 2.0f;
    float targetRatio = 0.58f;
    float bottom = (1.0f - (1.0f - centerHole) / targetRatio) / 2.0f;
    float top = (1.0f - (1.0f - centerHole) / (1.0f - targetRatio)) / 2.0f;

    // same grid as the wide mesh, rotated by a quarter turn
    float[] coords = new float[]{
        posLeft, posBottom, 0.0f,
        posLeft, -posRight, 0.0f,
        posLeft, -posRight, 0.0f,
        posLeft, posBottom3, 0.0f,

        posBottom2, posBottom, 0.0f,
        posBottom2, -posRight, 0.0f,
        posBottom2, -posRight, 0.0f,
        posBottom2, posBottom3, 0.0f,

        posBottom2, posBottom, 0.0f,
        posBottom2, -posRight, 0.0f,
        posBottom2, -posRight, 0.0f,
        posBottom2, posBottom3, 0.0f,

        posRight3, posBottom, 0.0f,
        posRight3, -posRight, 0.0f,
        posRight3, -posRight, 0.0f,
        posRight3, posBottom3, 0.0f,
    };

    // s follows the grid row and t follows the column, with t running from high to low as y falls,
    // so the image stays upright in the swapped layout.
    float[] texCoords = new float[]{
        0.0f, 1.0f - right,
        0.0f, left,
        0.0f, 1.0f - bottom,
        0.0f, bottom,

        targetRatio, 1.0f - right,
        targetRatio, left,
        1.0f, 1.0f - bottom,
        1.0f, bottom,

        targetRatio, 1.0f - right,
        targetRatio, left,
        0.0f, 1.0f - top,
        0.0f, top,

        1.0f, 1.0f - right,
        1.0f, left,
        1.0f, 1.0f - top,
        1.0f, top,
    };

    QuadGeometry mesh = new QuadGeometry();
    mesh.vertexCount = 4;
    mesh.coordsPerVertex = 4;
    mesh.indexCount = 3 * 3 * 2 * 3;

    float[] vert = new float[coords.length];

    int p = 0;
    for (int i = 0; i < 4; i++) {
      for (int j = 0; j < 4; j++) {
        int index = p * 3;
        vert[index] = coords[index++];
        vert[index] = coords[index++];
        vert[index] = coords[index++];

        p++;
      }
    }
    mesh.vertexBuffer = GlUtils.createFloatBuffer(vert);

    mesh.textureCoordBuffer = GlUtils.createFloatBuffer(texCoords);

    short[] triangles = new short[mesh.indexCount];

    int row = 4;
    int index = 0;
    for (int i = 0; i < row - 1; i++) {
      for (int j = 0; j < row - 1; j++) {// two triangles per grid cell
        int vertexIndex = (i * row) + j;
        int vertexIndexRight = vertexIndex + 1;
        int vertexIndexBottom = ((i + 1) * row) + j;
        int vertexIndexBottomRight = vertexIndexBottom + 1;

        triangles[index++] = (short) vertexIndex;
        triangles[index++] = (short) vertexIndexRight;
        triangles[index++] = (short) vertexIndexBottom;
        triangles[index++] = (short) vertexIndexRight;
        triangles[index++] = (short) vertexIndexBottom;
        triangles[index++] = (short) vertexIndexBottomRight;
      }
    }

    ByteBuffer byteBuffer = ByteBuffer.allocateDirect(triangles.length * 2);
    byteBuffer.order(ByteOrder.nativeOrder());

    ShortBuffer drawListBuffer = byteBuffer.asShortBuffer();
    drawListBuffer.put(triangles);
    ((Buffer) drawListBuffer).position(0);
    mesh.indexBuffer = drawListBuffer;
    return mesh;
  }

  @Override
  public void loadProgram(boolean compatibleProgram) {
    super.loadProgram(compatibleProgram);

    // The mesh is rebuilt on each program load, so a hasTransform change only takes effect on the
    // next load.
    mesh = selectMesh();
  }

  @Override
  public void draw(float[] frameBufferTransform, FloatBuffer vertexBuffer, int vertexStride,
      int vertexOffset, float[] frameTransform,
      FloatBuffer textureBuffer, int textureStride, int textureOffset) {
    applyTransform(frameBufferTransform);

    glHelper.prepareBasicDraw(program, mvpMatrix, mesh.vertexBuffer, vertexOffset,
        frameTransform, mesh.textureCoordBuffer, textureStride, textureOffset);
    glHelper.drawBasicIndexedClear(program, mesh.indexCount, mesh.indexBuffer);
  }
}
