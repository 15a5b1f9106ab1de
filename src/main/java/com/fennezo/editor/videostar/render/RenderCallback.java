/*
 * Single-method callback that VideoRenderer hands to each effect pass it creates.
 */
package com.fennezo.editor.videostar.render;

public interface RenderCallback {

    void onFrameReady();

}
