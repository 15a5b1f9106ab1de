package com.fennezo.editor.videostar_framework.gl;

/**
 * The sources of one pass program and, once FrameBufferRenderer.setupBasicProgram has built it,
 * the GL ids and the locations of its attributes and matrices.
 */
public class BasicProgram {

    public final String vertexSource;
    public final String fragmentSource;
    public int program;
    public int vertexShader;
    public int fragmentShader;
    public int positionLocation = -1;
    public int texCoordLocation = -1;
    public int mvpMatrixLocation = -1;
    public int texMatrixLocation = -1;

    public BasicProgram(String vertexSource, String fragmentSource) {
        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;
    }
}
