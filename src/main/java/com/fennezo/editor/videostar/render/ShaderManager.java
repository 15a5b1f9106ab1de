/*
 * Builds GL program objects from shader source text looked up by integer key. There are two
 * families: BasicProgram from the current sources and Texture from the legacy ones. Each builder
 * can rewrite the fragment source's samplerExternalOES to sampler2D, depending on its flags.
 * getInstance creates the single instance lazily, and that creation initialises ShaderSource once.
 */
package com.fennezo.editor.videostar.render;

import com.obnevex.multimedia.glrenderer.ShaderSource;
import com.fennezo.editor.videostar_framework.gl.Texture;
import com.fennezo.editor.videostar_framework.gl.BasicProgram;

public class ShaderManager {
    private static final String TAG = ShaderManager.class.getSimpleName();

    private static ShaderManager instance;

    /**
     * ShaderSource.init() runs once, when getInstance first builds the instance.
     */
    private ShaderManager() {

        ShaderSource.init();
    }

    public static ShaderManager getInstance() {
        if (instance == null) {
            instance = new ShaderManager();
        }

        return instance;
    }

    public static String getVertexSource(int vertexType) {
        return ShaderSource.getLegacyVertexSource(vertexType);
    }

    private BasicProgram buildProgram(int filterKey, boolean isPaused, boolean isOESTexture) {
        String vertexSource = ShaderSource.getVertexSource(filterKey);
        String fragmentSource = ShaderSource.getFragmentSource(filterKey);

        // The sampler is swapped only when isPaused is false and isOESTexture is true. EffectPass
        // passes whether its phase is PRE_DRAW as isPaused, so pre-draw passes keep the external
        // sampler.
        if (!isPaused && isOESTexture) {
            fragmentSource = fragmentSource.replace("samplerExternalOES", "sampler2D");
        }

        return new BasicProgram(vertexSource, fragmentSource);
    }

    public static String getFragmentSource(int filterType, boolean external) {
        String src = ShaderSource.getLegacyFragmentSource(filterType);

        // When external is true the sampler is swapped; otherwise the legacy source is returned as
        // it is.
        return external ? src.replace("samplerExternalOES", "sampler2D") : src;
    }

    private Texture buildLegacyProgram(int shaderKey, boolean oesSupported) {
        String vSrc = ShaderSource.getLegacyVertexSource(shaderKey);
        String fSrc = ShaderSource.getLegacyFragmentSource(shaderKey);

        if (oesSupported) {
            fSrc = fSrc.replace("samplerExternalOES", "sampler2D");
        }
        return new Texture(vSrc, fSrc);
    }

    public BasicProgram createProgram(int shaderKey, boolean isPaused, boolean isOES) {
        return buildProgram(shaderKey, isPaused, isOES);
    }

    public Texture createLegacyProgram(int key, boolean isPaused) {
        // The second argument becomes buildLegacyProgram's oesSupported flag, so true swaps the
        // sampler.
        return buildLegacyProgram(key, isPaused);
    }
}
