package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.opengl.GlContext;
import com.fennezo.editor.videostar.opengl.GlUtil;

/**
 * Animated overlay that uses the pow drawable as its texture.
 */
class PowOverlayFilter extends AnimatedOverlayFilter {

  PowOverlayFilter(GlContext context) {
    super(context, 43, 18);
  }

  @Override
  public void loadProgram(boolean force) {
    super.loadProgram(force);
    // The uniform lookup, the texture and the animation reset all follow each program load, in
    // this order.
    onAfterDraw();
    loadTexture();
    resetAnimation();
  }

  @Override
  protected void loadTexture() {
    texture = GlUtil.loadTextureFromResource(R.drawable.pow);
  }
}
