/*
 * Overlay pass that shows the HEART theme resource through the shared overlay base. On each
 * program load it resolves the uniforms, replaces textureId with the loaded image and only then
 * calls resetState, in that order.
 */
package com.fennezo.editor.videostar_framework.effects;

import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;

class HeartOverlayEffect extends OverlayBaseFilter {

  HeartOverlayEffect(FrameBufferRenderer renderer) {
    super(renderer, 21, 18);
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
    textureId = ResourceFiles.loadTexture(ResourceFiles.getThemesPath(), MediaResource.HEART);
  }
}
