package com.fennezo.editor.videostar_framework.gl;

/**
 * A flavour (legacy) program: a pass program plus its sTexture sampler and the two extra
 * coordinate attributes that FrameBufferRenderer.setupBlendAttributes looks up.
 */
public class Texture extends BasicProgram {

    public int textureLocation = -1;
    public int texCoord1Location = -1;
    public int texCoord2Location = -1;

    public Texture(String vertexSource, String fragmentSource) {
        super(vertexSource, fragmentSource);
    }
}
