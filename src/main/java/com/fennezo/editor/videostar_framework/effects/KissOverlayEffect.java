/*
 * Overlay pass that shows the KISS theme resource through the shared overlay base. On each program
 * load it resolves the uniforms, swaps textureId for the loaded image and then calls resetState,
 * in that order.
 */
package com.fennezo.editor.videostar_framework.effects;

import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

class KissOverlayEffect extends OverlayBaseFilter {

  KissOverlayEffect(FrameBufferRenderer renderer) {
    super(renderer, 23, 18);
  }

  @Override
  public void loadProgram(boolean compatibleProgram) {
    super.loadProgram(compatibleProgram);
    fetchUniforms();
    loadTexture();
    resetState();
  }

  @Override
  protected void loadTexture() {
    textureId = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), MediaResource.KISS);
  }
}
