/*
 * GL names of one program and its two shaders, filled by GlUtils.createProgram.
 */
package com.fennezo.editor.videostar_framework.gl;

public class ShaderProgramIds
{
    public int program;
    public int vertexShader;
    public int fragmentShader;
}
