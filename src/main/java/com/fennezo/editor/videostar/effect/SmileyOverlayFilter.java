package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.opengl.GlContext;
import com.fennezo.editor.videostar.opengl.GlUtil;

class SmileyOverlayFilter extends AnimatedOverlayFilter {

  SmileyOverlayFilter(GlContext context) {
    super(context, 22, 18);
  }

  @Override
  public void loadProgram(boolean force) {
    super.loadProgram(force);
    onAfterDraw();
    loadTexture();
    resetAnimation();
  }

  @Override
  protected void loadTexture() {
    texture = GlUtil.loadTextureFromResource(R.drawable.smiley);
  }
}
