/*
 * Lazily created singleton that builds shader programs from ShaderSource, whose init runs when the
 * instance is first created. Each request builds a new BasicProgram or Texture from the vertex and
 * fragment sources for an id, and nothing is cached. Where a regular 2D texture is the input, the
 * fragment source's samplerExternalOES type is replaced as text with sampler2D.
 */
package com.fennezo.editor.videostar_framework.renderer;

import com.obnevex.multimedia.glrenderer.ShaderSource;
import com.fennezo.editor.videostar_framework.gl.BasicProgram;
import com.fennezo.editor.videostar_framework.gl.Texture;

public class ShaderProvider {
    private static final String TAG = ShaderProvider.class.getSimpleName();
    private static ShaderProvider instance = null;

    private ShaderProvider() {
        ShaderSource.init();
    }

    public static ShaderProvider getInstance() {
        if(instance == null) {
            instance = new ShaderProvider();
        }
        return instance;
    }

    private BasicProgram buildProgram(int id, boolean preDraw, boolean external) {
        String vertex = ShaderSource.getVertexSource(id);
        String fragment = ShaderSource.getFragmentSource(id);
        // The swap happens only for post-draw programs with external true; pre-draw programs keep
        // the external sampler.
        if(!preDraw && external)  {
            fragment = fragment.replace("samplerExternalOES", "sampler2D");
        }
        return new BasicProgram(vertex, fragment);
    }

    private Texture buildLegacyProgram(int id, boolean external) {
        String vertex = ShaderSource.getLegacyVertexSource(id);
        String fragment = ShaderSource.getLegacyFragmentSource(id);
        // Legacy programs have no draw-stage check, so external alone triggers the swap.
        if(external)  {
            fragment = fragment.replace("samplerExternalOES", "sampler2D");
        }
        return new Texture(vertex, fragment);
    }

    public BasicProgram getProgram(int id, boolean preDraw, boolean external) {
        return this.buildProgram(id, preDraw, external);
    }

    public Texture getLegacyProgram(int id, boolean external) {
        return this.buildLegacyProgram(id, external);
    }
}
