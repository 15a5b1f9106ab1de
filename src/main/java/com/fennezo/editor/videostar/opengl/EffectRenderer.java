package com.fennezo.editor.videostar.opengl;

import com.fennezo.editor.videostar_framework.gl.Texture;

/**
 * The compiled flavour or filter program of one live-preview cell.
 */
public class EffectRenderer {

    final Texture program;

    public EffectRenderer(Texture program) {
        this.program = program;
    }
}
