package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.opengl.GlContext;
import com.fennezo.editor.videostar.opengl.GlUtil;

/**
 * Animated overlay filter using the heart texture.
 */
class HeartOverlay extends AnimatedOverlayFilter {
  HeartOverlay(GlContext glContext) {
    super(glContext, 21, 18);
  }

  @Override
  public void loadProgram(boolean rebind) {
    super.loadProgram(rebind);

    // Once the base program is loaded, refresh the uniform lookups, reload the heart texture for
    // the current context, and restart the animation.
    onAfterDraw();
    loadTexture();
    resetAnimation();
  }

  @Override
  protected void loadTexture() {
    this.texture = GlUtil.loadTextureFromResource(R.drawable.heart);
  }
}
