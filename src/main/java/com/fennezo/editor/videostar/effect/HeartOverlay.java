/*
 * Supplies the heart texture to AnimatedOverlayFilter. loadProgram builds the program and then, in
 * order, looks up uniforms through onAfterDraw, loads the texture into oTexture and resets the
 * animation.
 */
package com.fennezo.editor.videostar.effect;

import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar_framework.gl.FrameBufferRenderer;
import com.fennezo.editor.videostar_framework.gl.GlUtils;

/**
 * Animated overlay filter using the heart texture.
 */
class HeartOverlay extends AnimatedOverlayFilter {
  HeartOverlay(FrameBufferRenderer glContext) {
    super(glContext, 21, 18);
  }

  @Override
  public void loadProgram(boolean rebind) {
    super.loadProgram(rebind);

    onAfterDraw();
    loadTexture();
    resetAnimation();
  }

  @Override
  protected void loadTexture() {
    this.oTexture = GlUtils.loadTexture(R.drawable.heart, DZDazzleApplication.getAppContext());
  }
}
