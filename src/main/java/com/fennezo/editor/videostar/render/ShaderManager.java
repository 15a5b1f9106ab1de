package com.fennezo.editor.videostar.render;

import com.obnevex.multimedia.glrenderer.ShaderSource;
import com.fennezo.editor.videostar.opengl.ProgramSpec;
import com.fennezo.editor.videostar.opengl.ShaderPair;

public class ShaderManager {
    private static final String TAG = ShaderManager.class.getSimpleName();

    private static ShaderManager instance;

    /**
     * ShaderSource.a() runs once, when getInstance first builds the instance.
     */
    private ShaderManager() {

        ShaderSource.a();
    }

    public static ShaderManager getInstance() {
        if (instance == null) {
            instance = new ShaderManager();
        }

        return instance;
    }

    public static String getVertexSource(int vertexType) {
        return ShaderSource.d(vertexType);
    }

    private ShaderPair buildProgram(int filterKey, boolean isPaused, boolean isOESTexture) {
        String vertexSource = ShaderSource.c(filterKey);
        String fragmentSource = ShaderSource.a(filterKey);

        // The rewrite needs the first flag false and the texture flag true. EffectPass passes
        // drawStage == PRE_DRAW as that first flag.
        if (!isPaused && isOESTexture) {
            fragmentSource = fragmentSource.replace("samplerExternalOES", "sampler2D");
        }

        return new ShaderPair(vertexSource, fragmentSource);
    }

    public static String getFragmentSource(int filterType, boolean external) {
        String src = ShaderSource.b(filterType);

        // When external is true, every occurrence of samplerExternalOES becomes sampler2D.
        return external ? src.replace("samplerExternalOES", "sampler2D") : src;
    }

    private ProgramSpec buildLegacyProgram(int shaderKey, boolean oesSupported) {
        String vSrc = ShaderSource.d(shaderKey);
        String fSrc = ShaderSource.b(shaderKey);

        if (oesSupported) {
            fSrc = fSrc.replace("samplerExternalOES", "sampler2D");
        }
        return new ProgramSpec(vSrc, fSrc);
    }

    public ShaderPair createProgram(int shaderKey, boolean isPaused, boolean isOES) {
        return buildProgram(shaderKey, isPaused, isOES);
    }

    /**
     * The second argument reaches buildLegacyProgram as oesSupported. If it is true, the sampler
     * type is rewritten.
     */
    public ProgramSpec createLegacyProgram(int key, boolean isPaused) {
        return buildLegacyProgram(key, isPaused);
    }
}
