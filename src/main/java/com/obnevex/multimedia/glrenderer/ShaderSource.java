package com.obnevex.multimedia.glrenderer;

/**
 * The GLSL of every effect. (being written)
 */
public final class ShaderSource {
    public static void init() {}
    public static String getVertexSource(int id) { return null; }
    public static String getFragmentSource(int id) { return null; }
    public static String getLegacyVertexSource(int id) { return null; }
    public static String getLegacyFragmentSource(int id) { return null; }
}
