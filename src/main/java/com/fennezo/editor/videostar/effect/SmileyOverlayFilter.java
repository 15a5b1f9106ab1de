/*
 * Animated overlay that shows the smiley drawable. loadProgram calls, in order, the parent load,
 * the uniform lookups, the texture load and resetAnimation. As a result, every program reload
 * brings a new texture and restarts the animation.
 */
package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;

class SmileyOverlayFilter extends AnimatedOverlayFilter {

  SmileyOverlayFilter(FrameBufferRenderer context) {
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
    oTexture = GlUtils.loadTexture(R.drawable.smiley, DZDazzleApplication.getAppContext());
  }
}
